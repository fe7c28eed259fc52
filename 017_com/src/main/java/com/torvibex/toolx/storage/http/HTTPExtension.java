/*
 * Plugs the HTTP store into the tool's extension and store-factory mechanism. Registering builds
 * the single global HTTP store. The factory builds further stores of type 'http' from the given
 * properties, and unregistering does nothing.
 */
package com.torvibex.toolx.storage.http;

import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileStoreFactory;

import java.util.Properties;

/**
 * Extension defining file store over HTTP (standard or HTTPS)
 */
public final class HTTPExtension extends FileStoreFactory implements Extension
{
	@Override
	public final String getDescription()
	{
		return "HTTP storage extension to the tool storage API";
	}
    
	@Override
	public final void register() throws Exception
	{
		// Calling register again is harmless because createStores returns early after its first
		// run.
		HTTPFileStore.createStores();
	}
    
	@Override
	public final void unregister() throws Exception
	{}
    
	@Override
	public final String getStoreType()
	{
		return "http";
	}
    
	@Override
	public final FileStore createFileStore(String storeName, Properties properties) throws Exception
	{
		return new HTTPFileStore(storeName, properties);
	}
        
}
