package com.torvibex.detection.util.point_cloud;

/**
 * When ConvertPointCloudToObject dispatches, the source argument is the receiving listener itself.
 */
public interface IConvertPointCloudToObjects {
	
	/**
	 * set the point cloud selection file
	 * @param source
	 * @param dsLocation
	 * @param pclName
	 */
	public void setPointCloudSelectionFile(IConvertPointCloudToObjects source, String dsLocation, String pclName) ;

	/**
	 * set the point cloud directory
	 * @param source
	 * @param dsLocation
	 * @param pclName
	 */
	public void setPointCloudDirectory(IConvertPointCloudToObjects source, String dsLocation, String pclName);
}
