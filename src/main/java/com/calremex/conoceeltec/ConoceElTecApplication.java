/*
 * Startup sequence that prepares the Titanium application before any script runs. It publishes the
 * app info, installs asset decryption, and registers the hyperloop and com.solroro.aca native
 * bindings with a V8 runtime. Only then does it initialize the runtime and record metadata for
 * both modules. The order matters: bindings must be added to v8Runtime before KrollRuntime.init
 * receives it.
 */
package com.calremex.conoceeltec;

import android.util.Log;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class ConoceElTecApplication extends TiApplication
{
    private static final String TAG = "ConoceElTecApplication";

    public void onCreate() {
        super.onCreate();
        // appInfo must be set before postAppInfo, which publishes it.
        appInfo = new ConoceElTecAppInfo(this);
        postAppInfo();
        // Installed before the runtime starts, so script assets are read through this decryptor.
        KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());     
        V8Runtime v8Runtime = new V8Runtime();
        try {                   
            String hyperloopModuleBinding = "hyperloop.HyperloopBootstrap";
            // The binding class is loaded by name at runtime. A missing class, or any other
            // failure here, is rethrown unchecked and aborts application creation instead of
            // starting without the module.
            Class hyperloopModuleClass = Class.forName(hyperloopModuleBinding);
            v8Runtime.addExternalModule("hyperloop",hyperloopModuleClass);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to add external module: hyperloop.HyperloopBootstrap");
            throw (e instanceof RuntimeException) ? (RuntimeException)e : new RuntimeException(e);
        }
        try {                   
            String moduleBinding = "com.solroro.aca.AcaBootstrap";
            Class moduleClass = Class.forName(moduleBinding);
            v8Runtime.addExternalModule("com.solroro.aca",moduleClass);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to add external module: com.solroro.aca.AcaBootstrap");
            throw (e instanceof RuntimeException) ? (RuntimeException)e : new RuntimeException(e);
        }

        
        // The runtime starts only after both external modules are attached to v8Runtime.
        KrollRuntime.init(this, v8Runtime);
        postOnCreate();
        KrollModule.addCustomModuleInfo(new KrollModuleInfo("hyperloop-android","hyperloop","bdaca69f-b316-4ce6-9065-7a61e1dafa39","4.0.2","hyperloop-android","Appcelerator","Appcelerator Commercial License",
            "Copyright (c) 2017 Appcelerator, Inc."));
        KrollModule.addCustomModuleInfo(new KrollModuleInfo("aca","com.solroro.aca","ec713280-46fb-46ad-b9af-4435dfca143b","1.3.0","App Crash Reporting","Axway","Proprietary",
            "Copyright (c) 2019 by Axway, Inc."));
    }    

    /**
     * Overridden with an empty body, so no check of custom modules runs from here.
     */
    public void verifyCustomModules(TiRootActivity rootActivity)  {
    }
}
