/*
 * Each createModule call builds a new AcaModule with no shared state, so whoever calls it decides
 * whether one instance is kept and reused.
 */
package com.solroro.aca;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.runtime.v8.V8Runtime;

/**
 * Bootstrap of the "com.solroro.aca" module: creates the AcaModule when a script requires it.
 */
public class AcaBootstrap implements V8Runtime.ModuleBootstrap {

  public KrollModule createModule() {
    return new AcaModule();
  }
}
