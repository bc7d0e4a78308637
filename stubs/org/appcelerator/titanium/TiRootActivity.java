// Stand-in for the Titanium runtime's root activity, which has the application verify its
// custom modules as it opens.
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TiApplication.getInstance().verifyCustomModules(this);
  }
}
