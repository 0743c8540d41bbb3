// Stand-in for the QuickSDK channel SDK's application class: the real SDK is served by no registry.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
