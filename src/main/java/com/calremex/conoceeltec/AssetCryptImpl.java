/*
 * Supplies the runtime's asset-decryption hook with a reader that ignores the path it is given and
 * answers null for every asset.
 */
package com.calremex.conoceeltec;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Asset decryption installed at startup. No encrypted assets ship, so it decrypts nothing.
 */
public final class AssetCryptImpl
    implements KrollAssetHelper.AssetCrypt
{
    public String readAsset(String path)
    {
        return null;
    }
}
