/*
 * Runs the app end to end as a launcher would and prints what happened instead of asserting it. It
 * resolves the package's launch intent, builds that activity by class name, requires the Aca
 * module from the running runtime, replays the script's calls and one uncaught error, and then
 * dumps every log line Robolectric captured.
 */
package com.calremex.conoceeltec;

import android.app.Activity;
import android.content.Intent;

import com.solroro.aca.AcaModule;

import java.util.HashMap;

import org.appcelerator.kroll.KrollException;
import org.appcelerator.kroll.KrollExceptionHandler.ExceptionMessage;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command, left out of the test run: starts the app from the manifest under
 * Robolectric, opens its launcher activity, plays the app's script for the Aca calls and prints
 * the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    // The package name comes from the running application, so the lookup follows whatever package
    // the manifest declares; a manifest with no launcher entry gives null and fails on the next
    // line.
    final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // asSubclass throws ClassCastException if the launcher entry names a class that is not an
    // Activity.
    Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    System.out.println("Opened " + launch.getComponent().getClassName());

    // The app's script: require("com.solroro.aca") and its calls.
    final AcaModule aca = (AcaModule) ((V8Runtime) KrollRuntime.getInstance()).require("com.solroro.aca");
    aca.setUsername("ana");
    // The single key and value form of setMetadata.
    aca.setMetadata("campus", "Monterrey");
    final HashMap<String, Object> device = new HashMap<>();
    device.put("os", "android");
    final HashMap<String, Object> metadata = new HashMap<>();
    metadata.put("device", device);
    // The dictionary form, with null as the second argument; the nested device map is merged into
    // the metadata rather than replacing it.
    aca.setMetadata(metadata, null);
    aca.leaveBreadcrumb("opened campus map");
    // A handled error carries its file, its line as the string "12" and its own script stack.
    aca.logHandledException(new KrollException("map tiles missing", "app.js", "12", "at loadMap (app.js:12:5)"));
    KrollRuntime.dispatchException(new ExceptionMessage("Runtime Error", "campus is undefined", "app.js", 20, "var name = campus.name;", 12, "at showCampus (app.js:20:12)", null));

    // Prints tag and message of each captured line in order, so the runtime's startup lines appear
    // ahead of the Aca and analytics output.
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      System.out.println(item.tag + ": " + item.msg);
    }
  }
}
