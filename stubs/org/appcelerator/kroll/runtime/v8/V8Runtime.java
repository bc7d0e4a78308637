// Stand-in for the V8 script runtime: keeps the external modules by name and serves a script's
// require of one with the module that its bootstrap class creates, once per runtime.
package org.appcelerator.kroll.runtime.v8;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;

public class V8Runtime extends KrollRuntime {

  /** What a module's bootstrap class implements. */
  public interface ModuleBootstrap {
    KrollModule createModule();
  }

  private final Map<String, Class> externalModules = new HashMap<>();
  private final Map<String, KrollModule> requiredModules = new HashMap<>();

  public void addExternalModule(String name, Class bootstrapClass) {
    externalModules.put(name, bootstrapClass);
  }

  public KrollModule require(String name) throws ReflectiveOperationException {
    KrollModule module = requiredModules.get(name);
    if (module == null) {
      module = ((ModuleBootstrap) externalModules.get(name).getDeclaredConstructor().newInstance()).createModule();
      requiredModules.put(name, module);
    }
    return module;
  }
}
