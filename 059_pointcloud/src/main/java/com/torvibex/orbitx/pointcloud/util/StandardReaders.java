package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.format.e57.E57PointCloudProvider;
import com.torvibex.orbitx.pointcloud.format.las.file.LASReader;
import com.torvibex.orbitx.pointcloud.format.laszip.LasLibReader;
import com.torvibex.orbitx.pointcloud.format.ocp.file.OCPReader;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.vortex.VortexProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;

/**
 * Static utility methods to handle the most common point cloud formats.
 */
public final class StandardReaders {

	private StandardReaders () {}

	/**
	 * Get true if the file has one of the formats handled by the standard readers.
	 */
	public static boolean canOpen (String fileURI) {

		// Extensions are compared case-insensitively.
		String lower = fileURI.toLowerCase();

		if (lower.endsWith(".opc"))
			return true;

		if (lower.endsWith(".las"))
			return true;

		if (lower.endsWith(".laz"))
			return true;

		if (lower.endsWith(".ocp"))
			return true;

		// This is true for URIs that findReader returns null for; findProvider tests
		// TestGridProvider first for that reason.
		if (TestGridProvider.canOpen(fileURI))
			return true;

		return false;
	}

	/**
	 * Get true if fastest possible reading of the underlying format is implemented.
	 */
	public static boolean isFastFormat (String fileURI) {

		String lower = fileURI.toLowerCase();

		if (lower.endsWith(".opc"))
			return true;

		return false;
	}

	/**
	 * Get a reader able to open a file.
	 * This method supports a few standard formats, check the code if you need to know what formats are supported.
	 * Returns null on failure.
	 * 
	 * @param fileURI name of a point cloud file
	 * @return null if the format of the URI can't be recognized
	 */
	public static PointCloudReader findReader (String fileURI) throws Exception {

		String lower = fileURI.toLowerCase();

		if (lower.endsWith(".opc"))
			return OPCFile.createReader(fileURI);

		if (lower.endsWith(".ocp"))
			return new OCPReader(fileURI);

		if (lower.endsWith(".laz"))
			return new LasLibReader(fileURI);

		// This must come before the plain ".las" check, otherwise such files would go to
		// LASReader.
		if (lower.endsWith(".las") && LasLibReader.isLazFile(fileURI))
			return new LasLibReader(fileURI);

		if (lower.endsWith(".las"))
			return new LASReader(fileURI);

		// Unknown extensions give null; getReader turns that into an exception.
		return null;
	}

	/**
	 * Open a {@link PointCloudReader} of the given file.
	 * @param fileURI name of a point cloud file
	 * @return the reader of the point cloud file
	 * @throws Exception if no suitable reader is found
	 */
	public static PointCloudReader getReader (String fileURI) throws Exception {
		PointCloudReader reader;
		if ((reader = findReader(fileURI)) == null)
			throw new RuntimeException("PointCloudDataSet : No reader for point cloud file '" + fileURI + "'");
		return reader;
	}

	/**
	 * Open an array of {@link PointCloudReader}, one for each of the point cloud files
	 * @param fileURIs names of point cloud files
	 * @return the readers of the point cloud files
	 * @throws Exception if no suitable reader is found
	 */
	public static PointCloudReader[] getReaders (String[] fileURIs) throws Exception {
		final PointCloudReader[] readers = new PointCloudReader[fileURIs.length];
		for (int i = 0; i < fileURIs.length; i++) {
			// The first URI without a reader throws, and readers already opened in the array are
			// not closed here.
			readers[i] = getReader(fileURIs[i]);
		}
		return readers;
	}

	/**
	 * Get a {@link PointCloudProvider} able to read a point cloud file.
	 * 
	 * @param fileURI name of a point cloud file
	 * @param request selection filters that should be applied
	 * @return null if no provider handles the file
	 */
	public static PointCloudProvider findProvider (String fileURI, ReadRequest request) throws Exception {
		// Tested before canOpen, because canOpen also accepts these URIs while findReader would
		// return null for them.
		if (TestGridProvider.canOpen(fileURI))
			return TestGridProvider.open(fileURI);
		if (canOpen(fileURI))
			return StandardProvider.create(findReader(fileURI), true, request);
		if (E57PointCloudProvider.canOpen(fileURI))
			return new E57PointCloudProvider(fileURI);
		if (TextFileProvider.canOpen(fileURI))
			return TextFileProvider.open(fileURI);
		if (VortexProvider.canOpen(fileURI))
			return VortexProvider.open(fileURI);
		// Loaded by name, the SLPK provider lives in another module
		if (fileURI.toLowerCase().endsWith(".slpk"))
			return (PointCloudProvider) Class.forName("com.torvibex.orbitx.i3s.PointCloudProviderSLPK").getConstructor(String.class).newInstance(fileURI);
		return null;
	}

	/**
	 * Get a {@link PointCloudProvider} able to read a point cloud file.
	 * 
	 * @param fileURI name of a point cloud file
	 * @param request selection filters that should be applied
	 */
	public static PointCloudProvider getProvider (String fileURI, ReadRequest request) throws Exception {
		PointCloudProvider provider;
		if ((provider = findProvider(fileURI, request)) == null)
			throw new RuntimeException("PointCloudDataSet : No provider for point cloud file '" + fileURI + "'");
		return provider;
	}

}
