package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.WellKnownText;
import com.torvibex.orbitx.gltf.GLTFWriteOptions;
import com.torvibex.tool.datakey.DataKey;

/**
 * WebReadyScalableMesh helpers for adapting GLTF output
 * and adding tree meta data.
 */
public final class WebReadyScalableMesh {

	private WebReadyScalableMesh() {}

	//////////////////////////////////////////////////////////////////////////
	// WEB-READY SCALABLE MESH MODELS
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Enables normal and index attributes in the GLTF write options.
	 */
	public static void updateGltfWriteOptions(GLTFWriteOptions options) {
		options.normalAttribute = true;
		options.indexAttribute = true;
	}


	/**
	 * Adds a master header (with the CRS as WKT, if known) to the root tile
	 */
	public static void addTreeConfigurationProperties(DataKey dkRoot, String crs) {

		// add master header to root tile
		dkRoot = dkRoot.getChild("root");
		// The header goes on the root entry of the tile-set JSON, not on the top-level key. It
		// stays empty, without a GCS child, when the CRS name does not resolve.
		DataKey dkProperties = dkRoot.addChild(new DataKey("SMMasterHeader", ""));

		CRS crsObject = CRS.findCRS(crs);
		if (crsObject != null) {
			String wkt = WellKnownText.writeSpatialReferenceSystem(
				crsObject, null);
			dkProperties.addChild(new DataKey("GCS", wkt));
		}

	}

}
