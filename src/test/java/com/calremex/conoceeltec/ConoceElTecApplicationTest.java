/*
 * Robolectric checks of the app as the manifest starts it: the application class, the launcher
 * activity opening without finishing itself, the runtime serving both registered modules, and the
 * asset decryption installed at startup.
 */
package com.calremex.conoceeltec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solroro.aca.AcaModule;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConoceElTecApplicationTest {

  @Test
  public void startsFromTheManifestAndServesBothModules() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof ConoceElTecApplication);
    // The launch intent comes from the manifest's launcher entry for this package; with no such
    // entry it would be null and the next line would throw.
    final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calremex.conoceeltec");
    assertEquals(ConoceElTecActivity.class.getName(), launch.getComponent().getClassName());
    // setup() takes the activity through create, start and resume, so a finish during any of those
    // shows up in the next assertion.
    final Activity activity = Robolectric.buildActivity(ConoceElTecActivity.class, launch).setup().get();
    assertFalse(activity.isFinishing());

    // Starting the application must already have handed KrollRuntime a V8Runtime; otherwise this
    // cast fails or require runs on null.
    final V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
    assertNotNull(runtime.require("hyperloop"));
    final Object aca = runtime.require("com.solroro.aca");
    assertTrue(aca instanceof AcaModule);
    assertTrue(ShadowLog.getLogsForTag("ACA").stream().anyMatch(item -> item.msg.equals("ACA started")));
    // Exactly two module-info lines are expected, so registering one module more or fewer at
    // startup breaks this count.
    assertEquals(2, ShadowLog.getLogsForTag("KrollModule").size());
  }

  @Test
  public void installsAssetDecryptionThatDecryptsNothing() {
    // With the shown reader, null here can only come from the installed AssetCryptImpl; with no
    // decryption installed the call would throw instead.
    assertNull(KrollAssetHelper.readAsset("app.js"));
  }
}
