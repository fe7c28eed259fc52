package module_service_wms_publishing;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the WMS publishing service module.
 */
public final class ModuleResources extends ResourceLoader 
{
	/** 
	 * Construct a resource loader on a particular basePath. 
	 */
	public ModuleResources() 
	{
		super("service_wms_publishing");
	}
	
	/**
	 * Get any resource as a stream.
	 */
	public final InputStream getResourceAsStream(String name) 
	{
		Class<? extends ModuleResources> clazz = getClass();
		return clazz.getResourceAsStream(name);
	}
	
	/**
	 * Get an image.
	 */
	public final InputStream getImageResource(String name) 
	{
		return getResourceAsStream("/resources_service_wms_publishing/image/" + name);
	}
}
