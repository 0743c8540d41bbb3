// Stand-in for the QuickSDK channel SDK's callback interface.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onFailed(String cpOrderID, String msg, String code);

    void onCancel(String cpOrderID);
}
