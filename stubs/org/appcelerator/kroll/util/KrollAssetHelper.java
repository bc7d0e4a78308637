// Stand-in for the Titanium runtime's asset reader, which reads a script asset through the
// installed decryption.
package org.appcelerator.kroll.util;

public class KrollAssetHelper {

  public interface AssetCrypt {
    String readAsset(String path);
  }

  private static AssetCrypt assetCrypt;

  public static void setAssetCrypt(AssetCrypt crypt) {
    assetCrypt = crypt;
  }

  /**
   * A null from the decryption passes straight through here; Titanium then reads the plain asset
   * file.
   */
  public static String readAsset(String path) {
    return assetCrypt.readAsset(path);
  }
}
