// Stand-in for the Titanium runtime's regular handling of script errors: logs the error.
package org.appcelerator.titanium;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollExceptionHandler;
import org.appcelerator.kroll.common.Log;

public class TiExceptionHandler implements KrollExceptionHandler {

  private static final String TAG = "TiExceptionHandler";

  public static KrollDict getErrorDict(ExceptionMessage error) {
    final KrollDict dict = new KrollDict();
    dict.put("title", error.title);
    dict.put("message", error.message);
    dict.put("sourceName", error.sourceName);
    dict.put("line", error.line);
    dict.put("lineSource", error.lineSource);
    dict.put("lineOffset", error.lineOffset);
    dict.put("javascriptStack", error.jsStack);
    dict.put("javaStack", error.javaStack);
    return dict;
  }

  /**
   * Only logs here; Titanium's handler can also show the error to the user.
   */
  public void handleException(ExceptionMessage error) {
    Log.e(TAG, error.title + ": " + error.message + " at " + error.sourceName + ":" + error.line);
  }
}
