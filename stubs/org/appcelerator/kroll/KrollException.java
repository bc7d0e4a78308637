// Stand-in for the Titanium runtime's script error, as a script hands it to native code.
package org.appcelerator.kroll;

public class KrollException extends RuntimeException {

  private final String fileName;
  private final String lineNumber;
  private final String stack;

  public KrollException(String message, String fileName, String lineNumber, String stack) {
    super(message);
    this.fileName = fileName;
    this.lineNumber = lineNumber;
    this.stack = stack;
  }

  public String getFileName() {
    return fileName;
  }

  public String getLineNumber() {
    return lineNumber;
  }

  public String getStack() {
    return stack;
  }
}
