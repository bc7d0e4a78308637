/*
 * Exposes a crash-reporting module to JavaScript that turns runtime exceptions into crash payloads
 * for the shared APSAnalytics instance. The constructor reads and clears a crash marker kept in
 * private preferences, then init registers krollExceptionHandler only when the application reports
 * analytics as enabled. Each handled exception is flattened into a message, a formatted JavaScript
 * stack and a Java stack. It is then merged with metadata gathered through setMetadata and
 * setUsername and sent by sendCrash. The initialized, opt-out and crash flags are static and
 * shared by every instance, while metadata belongs to one instance.
 */
package com.solroro.aca;

import android.content.SharedPreferences;

import com.solroro.aps.APSAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollException;
import org.appcelerator.kroll.KrollExceptionHandler;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiExceptionHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Kroll.module(name = "Aca")
public class AcaModule extends KrollModule {

  // Standard Debugging variables
  private static final String TAG = "ACA";
  /**
   * Preference key whose presence means an unhandled error was recorded in an earlier session; its
   * value is that session's analytics id.
   */
  private static final String PROPERTY_LAST_SESSION_CRASH = "_lastSessionCrash";

  /**
   * Set by init only after the handler is registered; while false, the send methods and
   * logHandledException do nothing.
   */
  private static boolean initialized = false;
  private static TiApplication application = null;
  private static SharedPreferences preferences = null;
  private static final APSAnalytics analytics = APSAnalytics.getInstance();

  // opt-out status
  private static boolean optOutStatus = false;

  // checks for previous crashed session
  private static boolean didCrashPreviousSession = false;
  
  // custom metadata
  private JSONObject metadata = new JSONObject();

  public AcaModule() {
    super();
    application = TiApplication.getInstance();
    preferences = application.getSharedPreferences("aca", android.content.Context.MODE_PRIVATE);
    
    // if the property exists, then we actually crashed
    if (preferences.contains(PROPERTY_LAST_SESSION_CRASH)) {
      // The marker is removed at once, so the flag reports only the launch directly after a crash,
      // not every later one.
      preferences.edit().remove(PROPERTY_LAST_SESSION_CRASH).apply();
      didCrashPreviousSession = true;
    }
    
    init();
  }
  
  /**
   * Returns count spaces, used to place the caret under the error column; for count 3 the result
   * is three spaces.
   */
  private static final String fill(final int count) {
    
    final char[] string = new char[count];
    Arrays.fill(string, ' ');
    
    return new String(string);
  
  }

  /**
   * Copies every key of source into destination, overwriting existing values, except that two
   * JSONObjects under the same key are merged recursively. For example, source {a:{x:1}} into
   * {a:{y:2},b:3} gives {a:{x:1,y:2},b:3}. A JSONException stops the copy quietly, and keys
   * already copied stay.
   */
  private final static void mergeJSON(JSONObject source, JSONObject destination) {
  
    try {
      
      final Iterator<String> keys = source.keys();
      
      while (keys.hasNext()) {
        
        final String key = keys.next();
        final Object value = source.opt(key);
        
        if (value instanceof JSONObject) { 
          JSONObject destinationValue = destination.optJSONObject(key);
          if (destinationValue != null) {
            AcaModule.mergeJSON((JSONObject)value, destinationValue);
            continue;
          }
        }
        
        destination.put(key, value);
        
      }
      
    } catch (JSONException e) {
    }
  }
  
  /**
   * Converts a KrollDict to a JSONObject by recursing into nested HashMap values and turning
   * Object arrays into JSONArrays. Other values are stored as they are, and a key whose put fails
   * is logged and skipped while the rest continue.
   */
  private final JSONObject toJSON(KrollDict dict) {
  
    final JSONObject json = new JSONObject();
    
    for (String key : dict.keySet()) {
      
      Object value = dict.get(key);
      
      if (value instanceof HashMap) {
        value = toJSON(new KrollDict((HashMap) value));
      }
      
      else if (value instanceof Object[]) {
        Object[] objectArray = (Object[]) value;
        JSONArray jsonArray = new JSONArray();
        for (Object object : objectArray) {
          jsonArray.put(object);
        }
        value = jsonArray;
      }
      
      try {
        json.put(key, value);
      } catch (JSONException e) {
        Log.d(TAG, "could not convert KrollDict to JSONObject");
      }
    
    }
    
    return json;
  
  }

  /**
   * Returns true once a crash.breadcrumb event naming the breadcrumb is handed to analytics, and
   * false only when the module is uninitialized or opted out.
   */
  private boolean sendBreadcrumb(String event) {
    
    boolean result = false;
    
    // ensure we're initialized and we're not opted out
    if (initialized && !optOutStatus) {
      
      final JSONObject payload = new JSONObject();
      
      // prepare the payload
      try {
        payload.put("name", event);
      } catch (Exception e) {
      }
      
      analytics.sendAppFeatureEvent("crash.breadcrumb", payload);
      
      // set result to true since we send the payload
      result = true;
    
    }
    
    return result;
  
  }

  private boolean sendCrash(JSONObject data) {
    
    boolean result = false;
    
    // ensure we're initialized and we're not opted out
    if (initialized && !optOutStatus) {
      
      if (data == null) {
        data = new JSONObject();
      }
      
      // prepare the payload
      try {
        
        // When meta is a JSONObject, the module metadata is merged into it and wins on matching
        // keys; a meta value of another type is replaced by the metadata object.
        Object meta = data.get("meta");
        
        if (meta instanceof JSONObject) {
          AcaModule.mergeJSON(metadata, (JSONObject)meta);
        } else {
          meta = metadata;
        }
        
        data.put("meta", meta);
        
        Log.d(TAG, "ACA crash.report: " + data.toString(1));
      
      } catch (Exception e) {
      }
      
      // The send sits outside the try, so a failure while merging or logging does not stop the
      // report.
      analytics.sendCrashEvent(data);
      
      // set result to true since we send the payload
      result = true;
    
    }
    
    return result;
  
  }
  
  /**
   * Builds {meta:{handled}, message, stack} from the runtime's error dictionary, with stack
   * holding a formatted JavaScript trace and a Java trace. It then records the crash marker, sends
   * the report, and passes the error on to the default handler.
   */
  private final TiExceptionHandler krollExceptionHandler = new TiExceptionHandler() {
    @Override
      public void handleException(KrollExceptionHandler.ExceptionMessage error) {
        
        final JSONObject data = new JSONObject();
        final JSONArray stack = new JSONArray();
        final KrollDict dict = TiExceptionHandler.getErrorDict(error);
        
        try {
          
          final String title = dict.getString("title");
          final String message = dict.getString("message");
          final String sourceName = dict.getString("sourceName");
          final int lineNumber = dict.getInt("line");
          final String lineSource = dict.getString("lineSource");
          final int lineOffset = dict.getInt("lineOffset");
          
          String jsStack = dict.getString("javascriptStack");
          final String javaStack = dict.getString("javaStack");
          
          String jsStackFormatted = new String();
          
          if (sourceName != null) {
            // Produces source:line, then the source line with a caret under the column; a
            // lineOffset of 5 puts four spaces before the caret.
            jsStackFormatted += sourceName + ":" + lineNumber + "\n"; 
          }
          
          if (lineSource != null) {
            jsStackFormatted += lineSource + "\n";
            jsStackFormatted += AcaModule.fill(lineOffset - 1) + "^\n"; 
          }
          
          if (jsStack != null) {
            // The message is added only when the stack lacks an Error: line, so a stack that
            // already names the error does not repeat it.
            if (!jsStack.contains("Error:")) {
              jsStackFormatted += message + "\n";
            }
            jsStackFormatted += jsStack + "\n";
          } else {
            jsStackFormatted += message + "\n";
          }
          
          // override the jsStack variable
          jsStack = jsStackFormatted;
          
          final List<String> formattedLines = new ArrayList<>();
          final String[] lines = jsStack.split("\n");
          
          for (String line : lines) {
            // Caret lines keep their leading spaces because those spaces carry the column
            // position; every other line is trimmed.
            if (!line.endsWith("^")) {
              line = line.trim();
            }
            formattedLines.add(line);
          }
          
          // Rejoining with newlines drops the trailing newline, since split discards trailing
          // empty strings; "a.js:3\n  foo()\n" becomes "a.js:3\nfoo()".
          if (formattedLines.size() > 0) {
            
            jsStack = formattedLines.get(0);
            
            for (String line : formattedLines.subList(1, formattedLines.size())) {
              jsStack += "\n" + line;
            }
            
          }
          
          if (!jsStack.isEmpty()) {
            stack.put(jsStack);
          }

          if (javaStack == null || javaStack.isEmpty()) {

            // Without a Java stack from the runtime, one is taken from a new Error. Frames up to
            // and including the first dispatchException or logHandledException are skipped,
            // leaving startIndex on the frame after it.
            StackTraceElement[] trace = new Error().getStackTrace();
            
            int startIndex = 0;
            
            for (StackTraceElement element : trace) {
              
              startIndex++;
              
              // try to get the caller of the calling function
              if (element.getMethodName().equals("dispatchException") || element.getMethodName().equals("logHandledException")) {
                break;
              }
              
            }
            
            // trim the stack to the top 10 last frames
            String trimmedJavaStack = trace[startIndex].toString();
            
            // Ten frames from startIndex are joined only when the trace has at least startIndex +
            // 10 elements; otherwise just the frame at startIndex is kept.
            int endIndex = startIndex + 10;
            
            for (int i = startIndex + 1; trace.length >= endIndex && i < endIndex; i++) {
              trimmedJavaStack += "\n" + trace[i].toString();
            }
            
            if (!trimmedJavaStack.isEmpty()) {
              stack.put(trimmedJavaStack);
            }
            
          } else {
            stack.put(javaStack);
          }
          
          final JSONObject meta = new JSONObject();
          
          // True for titles starting with Handled, which is the title logHandledException passes.
          meta.put("handled", title.startsWith("Handled"));
          
          // store meta object
          data.put("meta", meta);
          
          // setup the message
          data.put("message", message);
          
          // setup stack
          data.put("stack", stack);
        
        } catch (JSONException e) {
          Log.d(TAG, e.getMessage());
        }
        
        // remember the crashed session, only the first one is stored; a handled error is no crash
        if (!error.title.startsWith("Handled") && !preferences.contains(PROPERTY_LAST_SESSION_CRASH)) {
          // Stores the analytics session id current when the error occurred.
          preferences.edit().putString(PROPERTY_LAST_SESSION_CRASH, analytics.getCurrentSessionId()).apply();
        }
        
        // send the crash record
        sendCrash(data);
          
        // Runs after the report is sent, so the runtime's usual error handling still follows.
        super.handleException(error);

      }
    };

  /**
   * When analytics is disabled, initialized stays false, and every send method and
   * logHandledException becomes a no-op.
   */
  private void init() {

    if (application != null && application.isAnalyticsEnabled()) {
      
      KrollRuntime.addAdditionalExceptionHandler(krollExceptionHandler, "aca");
      
      Log.i(TAG, "ACA started");
      initialized = true;
    
    } 
    
    else {
      Log.e(TAG, "analytics is disabled, skipping Appcelerator Crash Analytics...");
    }
  
  }

  @Kroll.getProperty
  @Kroll.method
  public boolean didCrashOnLastAppLoad() {
    // Reflects the marker read in the constructor; once set, it stays true for the rest of the
    // process.
    return didCrashPreviousSession;
  }

  @Kroll.method
  public void leaveBreadcrumb(String breadcrumb) {
    
    // The log appears only when the module is uninitialized or opted out, because the analytics
    // call returns no failure result.
    if (!sendBreadcrumb(breadcrumb)) {
      Log.d(TAG, "failed to send breadcrumb event: " + breadcrumb);
    }
  
  }

  @Kroll.method
  public void setMetadata(Object keyOrData, @Kroll.argument(optional = true) Object value) {
  
    try {
      
      // A string key stores value under that key and replaces any earlier value. A map is
      // converted by toJSON and merged, so nested objects combine. Metadata goes only into crash
      // reports, not breadcrumbs.
      if (keyOrData instanceof String) {
        metadata.put((String) keyOrData, value);
      } else if (keyOrData instanceof HashMap) {
        AcaModule.mergeJSON(this.toJSON(new KrollDict((HashMap) keyOrData)), metadata);
      } else {
        Log.d(TAG, "could not add metadata, invalid arguments!");
      }
    
    } catch (JSONException e) {
      Log.d(TAG, "could not add metadata");
    }
  
  }
  
  @Kroll.method
  public void logHandledException(KrollException e) {
    if (initialized) {
      // Sends a script-caught exception through the same handler titled Handled Error, so it is
      // reported with handled true and never sets the crash marker. Integer.parseInt throws if the
      // line number is not numeric.
      krollExceptionHandler.handleException(new KrollExceptionHandler.ExceptionMessage("Handled Error", e.getMessage(), e.getFileName(), Integer.parseInt(e.getLineNumber()), null, 0, e.getStack(), null));
    }
  }

  @Kroll.method
  public void setUsername(String username) {
  
    try {
      // Shares the metadata object and overwrites any earlier username in later crash reports.
      metadata.put("username", username);
    } catch (JSONException e) {
      Log.d(TAG, "failed to add username");
    }
  
  }
  
  @Kroll.setProperty
  @Kroll.method
  public void setOptOutStatus(Boolean optOut) {
    // Opting out only blocks sending; the handler stays registered and still writes the crash
    // marker.
    optOutStatus = optOut;
  }
  
  @Kroll.getProperty
  @Kroll.method
  public Boolean getOptOutStatus() {
    return optOutStatus;
  }
  
}
