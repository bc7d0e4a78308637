/*
 * Exercises AcaModule as a script would, through the module the started app's runtime hands out,
 * and judges it only by what it leaves behind. That means the JSON logged after "crash event: " or
 * "feature event " under the APSAnalytics tag, the lines under the ACA and TiExceptionHandler
 * tags, and the crash marker in the "aca" preferences. Helpers build the uncaught-error message,
 * parse the newest crash record and turn key-value pairs into nested maps like a script's
 * dictionaries.
 */
package com.solroro.aca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.calremex.conoceeltec.ConoceElTecApplication;
import com.solroro.aps.APSAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.appcelerator.kroll.KrollException;
import org.appcelerator.kroll.KrollExceptionHandler.ExceptionMessage;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Drives the module as a script does: required through the runtime of the started app. */
@RunWith(RobolectricTestRunner.class)
public class AcaModuleTest {

  /**
   * This script stack has no leading error line, so the record is expected to put the message
   * above it (compare the last test).
   */
  private static final String SCRIPT_STACK = "at showCampus (app.js:20:12)";
  /**
   * The preferences key expected to hold the current session id after an uncaught error, and to be
   * gone once the next app load has read it.
   */
  private static final String MARKER = "_lastSessionCrash";

  /**
   * The runtime keeps one module per name, so repeated calls within a test return the same
   * AcaModule and see its earlier metadata.
   */
  private static AcaModule aca() throws Exception {
    return (AcaModule) ((V8Runtime) KrollRuntime.getInstance()).require("com.solroro.aca");
  }

  private static void dispatch(String jsStack) {
    // The lineOffset 12 is what places the caret in the expected record: eleven spaces and then ^,
    // under the c of campus in "var name = campus.name;".
    KrollRuntime.dispatchException(new ExceptionMessage("Runtime Error", "campus is undefined", "app.js", 20, "var name = campus.name;", 12, jsStack, null));
  }

  private static List<String> logs(String tag) {
    return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
  }

  private static JSONObject lastCrash() throws Exception {
    // Takes the newest crash line, strips its prefix and parses the rest as JSON; with no crash
    // sent, get(-1) throws IndexOutOfBoundsException.
    final List<String> crashes = logs("APSAnalytics").stream().filter(msg -> msg.startsWith("crash event: ")).collect(Collectors.toList());
    return new JSONObject(crashes.get(crashes.size() - 1).substring("crash event: ".length()));
  }

  private static SharedPreferences preferences() {
    // Opens the same "aca" file in private mode, where the tests look for the crash marker.
    return RuntimeEnvironment.getApplication().getSharedPreferences("aca", Context.MODE_PRIVATE);
  }

  /**
   * Arguments are key, value pairs; keys must be Strings, an odd count throws
   * ArrayIndexOutOfBoundsException and a repeated key keeps its last value.
   */
  private static HashMap<String, Object> dict(Object... keysAndValues) {
    final HashMap<String, Object> dict = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      dict.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return dict;
  }

  @Test
  public void uncaughtErrorSendsTheCrashRecord() throws Exception {
    // Metadata set before the crash must travel in the record's meta object.
    aca().setMetadata("campus", "Monterrey");
    dispatch(SCRIPT_STACK);

    final JSONObject crash = lastCrash();
    assertEquals("campus is undefined", crash.getString("message"));
    final JSONArray stack = crash.getJSONArray("stack");
    // The first stack entry is file:line, the source line, the caret line and the message, and
    // then the script stack.
    assertEquals("app.js:20\nvar name = campus.name;\n           ^\ncampus is undefined\n" + SCRIPT_STACK, stack.getString(0));
    // Although the message carries a null javaStack, the record's second entry is a Java stack
    // whose top frame is the dispatch helper.
    assertTrue(stack.getString(1).startsWith("com.solroro.aca.AcaModuleTest.dispatch("));
    assertFalse(crash.getJSONObject("meta").getBoolean("handled"));
    assertEquals("Monterrey", crash.getJSONObject("meta").getString("campus"));
    // An uncaught error leaves the current session id behind as the marker.
    assertEquals(APSAnalytics.getInstance().getCurrentSessionId(), preferences().getString(MARKER, null));
    // The regular handler still receives the error, so Aca's handling runs beside it instead of
    // replacing it.
    assertEquals("Runtime Error: campus is undefined at app.js:20", logs("TiExceptionHandler").get(0));
  }

  @Test
  public void crashIsSeenOnTheNextAppLoad() throws Exception {
    aca();
    dispatch(SCRIPT_STACK);
    ((ConoceElTecApplication) RuntimeEnvironment.getApplication()).onCreate();

    // The marker left by the crash is read on that load and then removed, which the next assertion
    // checks.
    assertTrue(aca().didCrashOnLastAppLoad());
    assertFalse(preferences().contains(MARKER));
  }

  @Test
  public void breadcrumbIsSent() throws Exception {
    aca().leaveBreadcrumb("opened campus map");
    // A breadcrumb goes out as the feature event "crash.breadcrumb" with its name in JSON; get(0)
    // also requires that requiring the module sends nothing first.
    assertEquals("feature event crash.breadcrumb: {\"name\":\"opened campus map\"}", logs("APSAnalytics").get(0));
  }

  @Test
  public void metadataIsDeepMergedIntoTheNextCrashRecord() throws Exception {
    final AcaModule aca = aca();
    aca.setUsername("ana");
    aca.setMetadata(dict("device", dict("os", "android")), null);
    // The second device map adds model beside os rather than replacing the first one, and the
    // Object array ends up as a JSON array.
    aca.setMetadata(dict("device", dict("model", "Pixel"), "tags", new Object[] {"new", "student"}), null);
    // A plain number with no key is rejected with the ACA log line checked below, and it changes
    // nothing.
    aca.setMetadata(42, null);
    dispatch(SCRIPT_STACK);

    final JSONObject meta = lastCrash().getJSONObject("meta");
    assertEquals("ana", meta.getString("username"));
    // The expected key order, os then model, relies on Android's JSONObject keeping keys in
    // insertion order.
    assertEquals("{\"os\":\"android\",\"model\":\"Pixel\"}", meta.getJSONObject("device").toString());
    assertEquals("[\"new\",\"student\"]", meta.getJSONArray("tags").toString());
    assertTrue(logs("ACA").contains("could not add metadata, invalid arguments!"));
  }

  @Test
  public void handledExceptionIsMarkedHandledAndLeavesNoCrashMarker() throws Exception {
    // A KrollException gives its line number as the string "12" rather than an int.
    aca().logHandledException(new KrollException("map tiles missing", "app.js", "12", "at loadMap (app.js:12:5)"));

    final JSONObject crash = lastCrash();
    assertTrue(crash.getJSONObject("meta").getBoolean("handled"));
    // A handled record has no source line or caret: file:line, the message and the script stack,
    // and then a Java stack from this test method.
    assertEquals("app.js:12\nmap tiles missing\nat loadMap (app.js:12:5)", crash.getJSONArray("stack").getString(0));
    assertTrue(crash.getJSONArray("stack").getString(1).startsWith("com.solroro.aca.AcaModuleTest.handledExceptionIsMarkedHandledAndLeavesNoCrashMarker("));
    // Only uncaught errors leave a marker, so a handled one must not mark the session as crashed.
    assertFalse(preferences().contains(MARKER));
  }

  @Test
  public void optOutStopsEverySend() throws Exception {
    final AcaModule aca = aca();
    // Reset in the finally block so the opted-out state cannot outlast this test when an assertion
    // fails.
    aca.setOptOutStatus(true);
    try {
      assertTrue(aca.getOptOutStatus());
      aca.leaveBreadcrumb("opened campus map");
      dispatch(SCRIPT_STACK);
      // With opt-out on, neither the breadcrumb nor the crash may reach APSAnalytics at all.
      assertTrue(logs("APSAnalytics").isEmpty());
      // A refused breadcrumb is still reported, under the ACA tag, with its name.
      assertTrue(logs("ACA").contains("failed to send breadcrumb event: opened campus map"));
    } finally {
      aca.setOptOutStatus(false);
    }
  }

  @Test
  public void scriptStackWithItsOwnErrorLineIsNotPrefixedWithTheMessage() throws Exception {
    aca();
    // When the script stack already starts with its own error line, the record is expected to use
    // it as is, with no extra "campus is undefined" line.
    dispatch("ReferenceError: campus is not defined\n" + SCRIPT_STACK);
    assertEquals("app.js:20\nvar name = campus.name;\n           ^\nReferenceError: campus is not defined\n" + SCRIPT_STACK, lastCrash().getJSONArray("stack").getString(0));
  }
}
