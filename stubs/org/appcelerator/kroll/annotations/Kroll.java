// Stand-in for the Titanium runtime's annotations that expose module members to scripts.
package org.appcelerator.kroll.annotations;

public @interface Kroll {

  @interface module { String name(); }

  @interface method {}

  @interface getProperty {}

  @interface setProperty {}

  @interface argument { boolean optional() default false; }
}
