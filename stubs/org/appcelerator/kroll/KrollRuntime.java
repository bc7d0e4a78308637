// Stand-in for the Titanium runtime: holds the started script runtime and hands script errors
// to the exception handlers registered on it.
package org.appcelerator.kroll;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class KrollRuntime {

  private static KrollRuntime instance;
  private static final Map<String, KrollExceptionHandler> exceptionHandlers = new LinkedHashMap<>();

  /**
   * Only stores the runtime and ignores the context; Titanium's init also starts the runtime.
   */
  public static void init(Context context, KrollRuntime runtime) {
    instance = runtime;
  }

  public static KrollRuntime getInstance() {
    return instance;
  }

  public static void addAdditionalExceptionHandler(KrollExceptionHandler handler, String key) {
    exceptionHandlers.put(key, handler);
  }

  /** How the runtime hands an uncaught script error to the handlers. */
  public static void dispatchException(KrollExceptionHandler.ExceptionMessage error) {
    for (KrollExceptionHandler handler : exceptionHandlers.values()) {
      handler.handleException(error);
    }
  }
}
