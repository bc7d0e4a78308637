/*
 * Supplies fixed application metadata to the Titanium runtime through ITiAppInfo: every getter
 * returns a hard-coded constant, and the constructor keeps nothing from the application it
 * receives. ConoceElTecApplication creates one instance at startup and publishes it before the
 * script runtime starts.
 */
package com.calremex.conoceeltec;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class ConoceElTecAppInfo
    implements ITiAppInfo
{
    private static final String LCAT = "AppInfo";

    public ConoceElTecAppInfo(TiApplication app)
    {
    }

    public String getDeployType()
    {
        // Fixed value; nothing in this class reads a build setting that could change it.
        return "production";
    }

    public String getId()
    {
        return "com.calremex.conoceeltec";
    }

    public String getName()
    {
        return "Conoce el Tec";
    }

    public String getVersion()
    {
        return "1.0.1";
    }

    public String getPublisher()
    {
        return "not specified";
    }

    public String getUrl()
    {
        return "unspecified";
    }

    public String getCopyright()
    {
        return "not specified";
    }

    public String getDescription()
    {
        return "not specified";
    }

    public String getIcon()
    {
        return "icon.png";
    }

    public boolean isAnalyticsEnabled()
    {
        // Constant true, so no setting in this class can turn analytics off.
        return true;
    }

    public String getGUID()
    {
        return "00000000-0000-0000-0000-000000000000";
    }

    public boolean isFullscreen()
    {
        return false;
    }
    public String getBuildType(){
        return "";
    }        
}
