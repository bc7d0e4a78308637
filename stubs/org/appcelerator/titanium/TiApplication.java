// Stand-in for the Titanium runtime's application: publishes the app info and answers whether
// analytics is enabled.
package org.appcelerator.titanium;

import android.app.Application;

import org.appcelerator.kroll.common.Log;

public class TiApplication extends Application {

  private static final String TAG = "TiApplication";
  private static TiApplication instance;

  protected ITiAppInfo appInfo;

  public static TiApplication getInstance() {
    return instance;
  }

  /**
   * Only records the instance here; Titanium's onCreate also sets up the application's own state.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  protected void postAppInfo() {
    Log.i(TAG, "App: " + appInfo.getName() + " (" + appInfo.getId() + ") " + appInfo.getVersion());
  }

  protected void postOnCreate() {
  }

  public boolean isAnalyticsEnabled() {
    return appInfo.isAnalyticsEnabled();
  }

  public void verifyCustomModules(TiRootActivity rootActivity) {
  }
}
