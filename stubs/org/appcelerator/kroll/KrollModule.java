// Stand-in for the Titanium runtime's base class of native modules.
package org.appcelerator.kroll;

import org.appcelerator.kroll.common.Log;

public class KrollModule {

  private static final String TAG = "KrollModule";

  public static void addCustomModuleInfo(KrollModuleInfo info) {
    Log.i(TAG, "Added module info: " + info.name + " (" + info.id + ") " + info.version);
  }
}
