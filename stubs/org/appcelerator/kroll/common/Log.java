// Stand-in for the Titanium runtime's logger: hands each line to android.util.Log.
package org.appcelerator.kroll.common;

public class Log {

  public static void d(String tag, String message) {
    android.util.Log.d(tag, message);
  }

  public static void i(String tag, String message) {
    android.util.Log.i(tag, message);
  }

  public static void e(String tag, String message) {
    android.util.Log.e(tag, message);
  }
}
