/*
 * Chooses which concrete resource class to build for a file name. Each create method logs the
 * request, tests the name first as a mobile project and then as a generic resource, and returns
 * null when neither test matches, so callers must check for null. The three variants differ only
 * in how the resource is created: from a local file, from a context share, or from an existing
 * resource id. Map object resources skip the name test.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbitx.publisher.generic.GenericProjectFactory;
import com.torvibex.orbitx.publisher.generic.GenericResource;
import com.torvibex.orbitx.publisher.mapobject.MapObjectResource;
import com.torvibex.orbitx.publisher.mobile.MobileProjectFactory;
import com.torvibex.orbitx.publisher.mobile.MobileResource;
import com.torvibex.tool.message.Message;

public class M3DResourceFactory
{

	public static M3DResource createMapObjectResource(M3DWorkspace workspace)
	{
		return new MapObjectResource(workspace); 
	}
	
	public static M3DResource createLocalResource(M3DWorkspace workspace, int resourceId, String fileName)
	{
		Message.print("M3DResourceFactory", "Creating local resource " + fileName);
		// Order matters: a name that passes both tests becomes a MobileResource, because the
		// mobile check runs first.
		if (MobileProjectFactory.isMobileProjectResource(fileName))
			return MobileResource.createLocal(workspace, resourceId, fileName);
		if (GenericProjectFactory.isGenericResource(fileName))
			return GenericResource.createLocal(workspace, resourceId, fileName, false, false);
		return null;
	}
	
	public static M3DResource createContextShareResource(M3DWorkspace workspace, int resourceId, String fileName)
	{
		Message.print("M3DResourceFactory", "Creating contextshare resource " + fileName);
		if (MobileProjectFactory.isMobileProjectResource(fileName))
			return MobileResource.createContextShare(workspace, resourceId, fileName);
		if (GenericProjectFactory.isGenericResource(fileName))
			return GenericResource.createContextShare(workspace, resourceId, fileName, false, false);
		return null;
	}

	/**
	 * Parameter order differs from the other two create methods, with the file name first. Here
	 * the name only selects the class, and only the id is passed on.
	 */
	public static M3DResource createResource(M3DWorkspace workspace, String fileName, int resourceId)
	{
		Message.print("M3DResourceFactory", "Opening resource " + resourceId + " (" + fileName + ")");
		if (MobileProjectFactory.isMobileProjectResource(fileName))
			return MobileResource.createFromResourceId(workspace, resourceId);
		if (GenericProjectFactory.isGenericResource(fileName))
			return GenericResource.createFromResourceId(workspace, resourceId, false, false);
		return null;
	}
	
}
