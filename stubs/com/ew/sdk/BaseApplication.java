// Stand-in for the ad SDK's BaseApplication, the Application class the app extends. It adds nothing.
package com.ew.sdk;

import android.app.Application;

public class BaseApplication extends Application {
}
