package com.torvibex.mapping3d.session.upload.tool;

import java.util.Properties;

/**
 * Interface used to dynamically provide metadata key=value pairs for a resource as property list
 * as files are added to resources.
 */
public interface MetaDataProvider
{
	/**
	 * Return the meta data as a Properties.
	 * @param resource the resource (e.g. the folder relative path)
	 * @param props existing properties
	 */
	public Properties getResourceMetaData(String resource, Properties props);
}
