// Stand-in for the bootstrap of the hyperloop module; the module it creates is plain.
package hyperloop;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.runtime.v8.V8Runtime;

public class HyperloopBootstrap implements V8Runtime.ModuleBootstrap {

  public KrollModule createModule() {
    return new KrollModule();
  }
}
