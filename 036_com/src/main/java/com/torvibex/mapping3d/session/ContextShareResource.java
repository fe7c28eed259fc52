/*
 * Holds one opened reality data resource: its project and resource ids, the service's instance
 * description, and a file store that reaches the resource's files online. createFileStore must run
 * before getFileStore or getAbsoluteMainFileName return anything useful. It asks the owning
 * plugin's service for a file access key, splits the key URL into a base and a query, and wraps an
 * online store in a caching store. getFileStore recreates the store when the key check reports
 * expiry, and close drops every reference and closes the store.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.platform.bentley.contextshare.FileAccessKey;
import com.torvibex.platform.bentley.contextshare.RealityDataInstance;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.io.CachingFileStore;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.OnlineFileStore;
import com.torvibex.tool.message.Message;

/**
 * Properties and resources for one ContextShare connected resource
 */
public final class ContextShareResource
{

    private ContextSharePlugin plugin;

    private String projectId;
    private String resourceId;

    private RealityDataInstance realityDataInstance;

    private FileAccessKey fileAccessKey;
    private FileStore fileStore;


    public ContextShareResource(ContextSharePlugin plugin, String projectid, String resourceid,
			RealityDataInstance dataInstance)
    {
        this.plugin = plugin;
        this.projectId = projectid;
        this.resourceId = resourceid;
        this.realityDataInstance = dataInstance;
        this.fileAccessKey = null;
        this.fileStore = null;
    }


    public final void close()
    {
        this.plugin = null;
        this.projectId = null;
        this.resourceId = null;
        this.realityDataInstance = null;
        this.fileAccessKey = null;
        if(this.fileStore != null)
        {
            this.fileStore.close();
            this.fileStore = null;
        }
    }


    public final String getProjectId()
    {
        return this.projectId;
    }


    public final String getResourceId()
    {
        return this.resourceId;
    }


    public final RealityDataInstance getRealityDataInstance()
    {
        return this.realityDataInstance;
    }


    public final ContextShareResource createFileStore()
			throws Exception
    {
        Message.print("ContextShareResource", "Requestion file access to ContextShare resource '" + this.resourceId + "'");

        FileAccessKey acckey = this.plugin.getService().getRealityDataFileAccessKey(this.projectId, this.resourceId, false);
        if(acckey == null)
        {
            throw new RuntimeException("ContextShareResource : Failed to get ContextShare file access key for '" + this.resourceId + "'");
        }
        // The root directory comes from the resource id; for example, id 'abc' gives
        // '/ContextShare/abc/data/'.
        String dtmrootdir = "/ContextShare/" + this.resourceId + "/data/";
        Message.print("ContextShareResource", "Mapping the ContextShare resource to root directory '" + dtmrootdir + "'");

        String fakurl = acckey.getURL();
        int qmark = Strings.indexOf(fakurl, "?");
        if(qmark < 0)
        {
            throw new RuntimeException("ContextShareResource : The ContextShare file access key url '" + fakurl + "' should contain a query part");
        }
        // The URL is split at the first '?'. For 'B?q' the base becomes 'B/' and the query is
        // taken from the '?' onward; both go to the online store separately.
        String baseurl = Strings.substring(fakurl, 0, qmark) + "/";
        String urlquery = Strings.substringFrom(fakurl, qmark);
        OnlineFileStore onlinestore = new OnlineFileStore(dtmrootdir, null, baseurl, urlquery, null);

        // Create a caching file store
        CachingFileStore cachestore = new CachingFileStore(onlinestore, CachingFileStore.getSystemCacheModel());

        Message.print("ContextShareResource", "Created the file store for the ContextShare resource");
        // Key and store are assigned only after every step succeeded, so a failed renewal leaves
        // the previous key and store in place.
        this.fileAccessKey = acckey;
        this.fileStore = cachestore;

        return this;
    }


    // Get the file store for this resource
    public final FileStore getFileStore()
    {
        if(this.fileAccessKey != null)
        {
            // Check if expired
            if(this.fileAccessKey.hasBecomeExpired(Times.currentTime(), 5.0 * 60.0) == true)
            {
                try
                {
                    Message.print("ContextShareResource", "Renewing ContextShare resource file store '" + this.resourceId + "' (background)");
                    createFileStore();
                }
                catch(Exception ex)
                {
                    // A failed renewal is only logged; the previous store is still returned below.
                    Message.printError("ContextShareResource", ex, "Error while renewing ContextShare resource file store '" + this.resourceId + "'");
                }
            }
        }
        return this.fileStore;
    }


    // Get the main index file name
    public final String getRelativeMainFileName()
    {
        return this.realityDataInstance.getRootDocument();
    }


    public final String getAbsoluteMainFileName()
    {
        // Throws NullPointerException if createFileStore has not run or close was already called,
        // since fileStore is then null.
        return this.fileStore.getFileNamePrefix() + this.realityDataInstance.getRootDocument();
    }


}
