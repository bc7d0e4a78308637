// Stand-in for the Titanium runtime's handler of script errors and the error it is handed.
package org.appcelerator.kroll;

public interface KrollExceptionHandler {

  void handleException(ExceptionMessage error);

  class ExceptionMessage {

    public final String title, message, sourceName, lineSource, jsStack, javaStack;
    public final int line, lineOffset;

    public ExceptionMessage(String title, String message, String sourceName, int line, String lineSource, int lineOffset, String jsStack, String javaStack) {
      this.title = title;
      this.message = message;
      this.sourceName = sourceName;
      this.line = line;
      this.lineSource = lineSource;
      this.lineOffset = lineOffset;
      this.jsStack = jsStack;
      this.javaStack = javaStack;
    }
  }
}
