package com.torvibex.orbitx.c3dtiles;

import com.torvibex.tool.datakey.DataKey;

/**
 * Factory for creating volumes
 */
public class VolumeFactory {

	/**
	 * Converts the key to a volume object
	 */
	public static Volume create(DataKey dkVolume) {

		// The checks run in the order box, region, sphere, and the first match wins. A null key,
		// or one that matches none of them, gives null.
		if (dkVolume == null)
			return null;

		// box
		VolumeBox box = VolumeBox.checkVolume(dkVolume);
		if (box != null)
			return box;

		// region
		VolumeRegion region = VolumeRegion.checkVolume(dkVolume);
		if (region != null)
			return region;

		// sphere
		VolumeSphere sphere = VolumeSphere.checkVolume(dkVolume);
		if (sphere != null)
			return sphere;

		return null;

	}

}
