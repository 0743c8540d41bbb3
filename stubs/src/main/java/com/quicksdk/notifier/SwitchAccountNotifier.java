// Stand-in for the QuickSDK channel SDK's callback interface.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo info);

    void onFailed(String msg, String code);

    void onCancel();
}
