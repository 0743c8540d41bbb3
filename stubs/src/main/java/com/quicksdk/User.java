// Stand-in for the QuickSDK channel SDK's sign-in: a plain dialog asks for the account.
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        final EditText account = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle("Sign in").setView(account)
                .setPositiveButton("OK", (dialog, which) -> {
                    String name = account.getText().toString();
                    QuickSDK.getInstance().loginNotifier.onSuccess(new UserInfo(name, name));
                })
                .setNegativeButton("Cancel", (dialog, which) -> QuickSDK.getInstance().loginNotifier.onCancel())
                .show();
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean createRole) {
        Log.d(Sdk.TAG, "setGameRoleInfo " + role + " " + createRole);
    }
}
