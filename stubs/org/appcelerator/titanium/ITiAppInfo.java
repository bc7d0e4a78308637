// Stand-in for the Titanium runtime's app metadata: the getters that TiApplication reads.
package org.appcelerator.titanium;

public interface ITiAppInfo {

  String getId();

  String getName();

  String getVersion();

  boolean isAnalyticsEnabled();
}
