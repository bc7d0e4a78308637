// Stand-in for the Titanium runtime's dictionary: a script object's keys and values.
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

public class KrollDict extends HashMap<String, Object> {

  public KrollDict() {
    super();
  }

  public KrollDict(Map<? extends String, ? extends Object> map) {
    super(map);
  }

  public String getString(String key) {
    final Object value = get(key);
    return value == null ? null : value.toString();
  }

  public int getInt(String key) {
    // Non-numbers throw here; Titanium's getInt converts them, parsing strings too.
    return ((Number) get(key)).intValue();
  }
}
