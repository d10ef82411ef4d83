/*
 * Names a file in the app's assets and reports whether it is there.
 */
package via.rider.components.icons;

import java.io.IOException;
import java.util.Arrays;

import via.rider.ViaRiderApplication;

public class AssetFile {
	private String assetName;

	public AssetFile(String assetName) {
		this.assetName = assetName;
	}

	public String getAssetName() {
		return assetName;
	}

	public boolean assetExists() {
		boolean assetExists = false;

		try {
			// Only the assets root is listed, so a name with a folder path is never found. An
			// IOException leaves the result false.
			String[] files = ViaRiderApplication.getInstance().getResources().getAssets().list("");
			if (files != null && Arrays.asList(files).contains(getAssetName())) {
				assetExists = true;
			}
		}
		catch (IOException e) {
		}

		return assetExists;
	}
}
