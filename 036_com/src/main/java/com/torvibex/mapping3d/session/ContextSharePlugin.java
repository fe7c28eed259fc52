/*
 * Tracks the resources opened on a reality data service and holds that service's connection
 * settings. The URL, access token, token loader and authentication type all live on one
 * RealityDataService, and the accessors here only pass through to it. openResource checks those
 * settings, fetches the reality data instance, builds a resource with its file store and appends
 * it to the open list. closeResource, findResourceById and findResourceByFile then search that
 * list in insertion order, the last one by file name prefix.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.platform.bentley.contextshare.RealityDataInstance;
import com.torvibex.platform.bentley.contextshare.RealityDataService;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.AsyncValueLoader;

import java.util.ArrayList;

/**
 * Plugin to access ContextShare online resources
 *
 */
public final class ContextSharePlugin
{

    private RealityDataService dataService;

    private ArrayList<ContextShareResource> resourceList;


    public ContextSharePlugin()
    {
        // Both constructor arguments are null, so the URL and a token or token loader must be set
        // through the setters before openResource, which otherwise throws.
        this.dataService = new RealityDataService(null, null);
        this.resourceList = new ArrayList<ContextShareResource>();
    }


    public final RealityDataService getService()
    {
        return this.dataService;
    }


    public final String getServiceURL()
    {
        return this.dataService.getServiceURL();
    }


    public final void setServiceURL(String contextshareurl)
    {
        this.dataService.setServiceURL(contextshareurl);
    }


    public final String getToken()
    {
        return this.dataService.getAccessToken();
    }


    public final void setToken(String authorization)
    {
        this.dataService.setAccessToken(authorization);
    }


    public final AsyncValueLoader<String> getTokenLoader()
    {
        return this.dataService.getAccessTokenLoader();
    }


    public final void setTokenLoader(AsyncValueLoader<String> loader)
    {
        this.dataService.setAccessTokenLoader(loader);
    }


    public final String getAuthenticationType()
    {
        return this.dataService.getAuthenticationType();
    }


    public final void setAuthenticationType(String authtype)
    {
        this.dataService.setAuthenticationType(authtype);
    }


    /**
     * Returns the field itself, so callers that add or remove entries change what the find and
     * close methods see.
     */
    public final ArrayList<ContextShareResource> getResourceList()
    {
        return this.resourceList;
    }


    public final ContextShareResource openResource(String projectid, String resourceid)
			throws Exception
    {
        Message.print("ContextSharePlugin", "Opening ContextShare resource '" + resourceid + "' with project '" + projectid + "'");

        // Check settings
        if(getServiceURL() == null)
        {
            throw new RuntimeException("ContextSharePlugin : The ContextShare service URL has not been set");
        }
        // Either a fixed token or a loader is enough; opening fails here only when both are null.
        if(getToken() == null && getTokenLoader() == null)
        {
            throw new RuntimeException("ContextSharePlugin : The ContextShare service access token or access token loader have not been set");
        }
        if(resourceid == null)
        {
            throw new RuntimeException("ContextSharePlugin : The ContextShare resource identifier is null");
        }

        // Get the reality data instance of the resource
        RealityDataInstance instance = this.dataService.getRealityData(projectid, resourceid);
        if(instance == null)
        {
            throw new RuntimeException("ContextSharePlugin : The requested ContextShare resource was not found");
        }
        Message.print("ContextSharePlugin", "Found the ContextShare resource");
        instance.printInfo();

        // Create a context share resource
        ContextShareResource resource = (new ContextShareResource(this, projectid, resourceid, instance)).createFileStore();
        this.resourceList.add(resource);
        Message.print("ContextSharePlugin", "Opened resource '" + resourceid + "' (" + resourceList.size() + " open)");

        return resource;
    }


    /**
     * Removes only the first entry whose resource id matches, then closes it, which nulls all its
     * fields. Returns false when nothing matched.
     */
    public final boolean closeResource(String resourceid)
    {
        for(int i = 0; i < this.resourceList.size(); i++)
        {
            ContextShareResource conres = this.resourceList.get(i);
            if(Strings.equals(conres.getResourceId(), resourceid) == true)
            {
                this.resourceList.remove(i);
                conres.close();
                Message.print("ContextSharePlugin", "Closed resource '" + resourceid + "'");
                return true;
            }
        }
        return false;
    }


    public final ContextShareResource findResourceById(String resourceid)
    {
        for(ContextShareResource conres : this.resourceList)
        {
            if(Strings.equals(conres.getResourceId(), resourceid) == true)
            {
                return conres;
            }
        }
        return null;
    }


    /**
     * The first resource whose store prefix begins the file name wins. For example, with prefix
     * 'P/' a name 'P/tile.bin' matches. Calling getFileStore here may also renew an expired store.
     */
    public final ContextShareResource findResourceByFile(String filename)
    {
        for(ContextShareResource conres : this.resourceList)
        {
            FileStore store = conres.getFileStore();
            if(store != null)
            {
                String prefix = store.getFileNamePrefix();
                if(Strings.startsWith(filename, prefix) == true)
                {
                    return conres;
                }
            }
        }
        return null;
    }


    /**
     * The matching resource's store is fetched a second time through getFileStore, so an expired
     * access key can be renewed on this call too.
     */
    public final FileStore hasResourceFile(String filename)
    {
        ContextShareResource resource = findResourceByFile(filename);
        if(resource == null)
        {
            return null;
        }

        // Found !
        return resource.getFileStore();
    }


}
