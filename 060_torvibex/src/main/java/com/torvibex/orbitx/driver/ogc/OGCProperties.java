/*
 * Holds the key names read from an OGC connection properties file. OGCDataSet reads the GEN_ keys
 * for every server type, and WFS_AllowFilters, WFS_StaticContent and WFS_FetchUsingDefaultSRS only
 * in its WFS branch.
 */
package com.torvibex.orbitx.driver.ogc;

public final class OGCProperties {
	/**
	 * The private constructor stops instances, since the class only holds constants.
	 */
	private OGCProperties() {
	}
	public final static String GEN_ServerType = "ServerType";
	public final static String GEN_ServerName = "ServerName";
	public final static String GEN_ServerURL = "ServerURL";
	public final static String GEN_UserName = "UserName";
	public final static String GEN_Password = "Password";
	public final static String GEN_DataSetName = "DataSetName";
	public final static String WFS_AllowFilters = "AllowFilters";
	public final static String WFS_StaticContent = "StaticContent";
	public final static String WFS_FetchUsingDefaultSRS = "FetchUsingDefaultSRS";	
	public final static String WFS_FallbackGeometryGeometryType = "FallbackGeometryPropertyType";
	public final static String WFS_Cache_TileSize = "CacheTileSize";
	public final static String WFS_FLAG_REMOVE_NAMESPACES = "RemoveNamespaces";
	public final static String WFS_FLAG_IGNORE_DCP = "IgnoreDCP";
	public final static String WFS_FLAG_IS3D = "Is3D";
}
