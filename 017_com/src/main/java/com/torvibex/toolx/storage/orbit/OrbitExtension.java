/*
 * Hooks the Orbit store into the tool's extension and store-factory mechanism. Registering builds
 * one store per matching configuration file, and the factory makes 'orbit' stores from the given
 * properties, or from the store's ini file when they are null. Unregistering does nothing.
 */
package com.torvibex.toolx.storage.orbit;

import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileStoreFactory;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * Extension defining file store over ORBIT Cloud
 */
public final class OrbitExtension extends FileStoreFactory implements Extension
{
	@Override
	public final String getDescription()
	{
		return "Orbit Cloud Storage extension to the tool storage API";
	}
    
	@Override
	public final void register() throws Exception
	{
		try
		{
			OrbitCloudFileStore.createStores();
		}
		catch (NoClassDefFoundError e)
		{
			// A NoClassDefFoundError from a missing dependency is logged, so register returns
			// normally instead of failing.
			Message.printError("OrbitExtension", "Missing class '" + e.getMessage() + "' while loading orbit cloud storage");
		}
	}
    
	@Override
	public final void unregister() throws Exception
	{}
    
	@Override
	public final String getStoreType()
	{
		return "orbit";
	}
    
	@Override
	public final FileStore createFileStore(String storeName, Properties properties) throws Exception
	{
		return new OrbitCloudFileStore(storeName, properties);
	}   
}
