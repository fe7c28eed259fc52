package com.torvibex.platform.bentley.contextshare;

import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFileServer;
import com.torvibex.platform.bentley.connectclient.ConnectClient;
import com.torvibex.tool.Times;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;
import com.torvibex.toolx.storage.azure.AzureCloudFileStore;

public final class ContextShareResource extends ResourceFileServer implements Timer.Listener {

	public final static String PREFIX = "context-share://";

	private String resourceIdentifier = null;
	private String projectId = null;
	private String instanceId = null;
	private RealityDataService dataService = null;
	private RealityDataInstance realityDataInstance = null;
	private boolean readOnly = false;
	private FileAccessKey fileAccessKey = null;
	private AzureCloudFileStore azureStore = null;


	public final boolean canOpenResource(String resourceIdentifier)
	{
		// Case-sensitive prefix test; a null identifier throws.
		return resourceIdentifier.startsWith(PREFIX);
	}

	public final String openResource(String resourceIdentifier, boolean enablePermanentResourceCache, boolean requestReadOnly) throws Exception
	{
		Message.print("ContextShareResource","Opening contextshare resource '"+resourceIdentifier+"' (readOnly? "+requestReadOnly+")");

		// extract project and instance identifiers
		String[] tokens = resourceIdentifier.substring(PREFIX.length()).split("/");
		String projectId = tokens[0];
		String instanceId = tokens[1];
		Message.print("ContextShareResource","The project id is '"+projectId+"'");
		Message.print("ContextShareResource","The instance id is '"+instanceId+"'");

		// URL to reality data service (RDS)
		String buddiUrl = ConnectClient.GetBuddiUrl("RealityDataServices");
		Message.print("ContextShareResource","Reality data service URL is '"+buddiUrl+"'");

		// get token
		String token = ConnectClient.GetSerializedDelegateSecurityToken(buddiUrl);

		// service for specified project
		dataService = new RealityDataService(buddiUrl,token);

		// read-write flag
		this.readOnly = requestReadOnly;

		// load reality data description
		realityDataInstance = dataService.getRealityData(projectId,instanceId); 
		realityDataInstance.printInfo();

		// retrieve container access key
		fileAccessKey = dataService.getRealityDataFileAccessKey(projectId,realityDataInstance.getId(),!readOnly);  

		// azure connection
		Message.print("ContextShareResource","Connecting to azure container");
		// The key was requested with write set to !readOnly, and the store is opened with the same
		// read-only flag.
		azureStore = AzureCloudFileStore.fromContainerSAS(fileAccessKey.getURL(),requestReadOnly,false);
		// Registration with FileSystem happens only when the permanent cache is requested.
		if (enablePermanentResourceCache) FileSystem.addStore(azureStore);

		// re-new token on timer events
		SystemTimer.getTimer5().addListener(this);

		// store details 
		this.resourceIdentifier = resourceIdentifier;
		// Identifiers are saved only after every remote step succeeded, so a failed open leaves
		// resourceIdentifier null and closeResource then does nothing.
		this.projectId = projectId;
		this.instanceId = instanceId;

		// select a main resource
		String mainResource = azureStore.getFileNamePrefix() + realityDataInstance.getRootDocument();
		Message.print("ContextShareResource","The main file is '"+mainResource+"'");

		return mainResource;
	}

	public final String getResourceIdentifier() 
	{ 
		return resourceIdentifier;
	}

	public final void closeResource()
	{
		// Guards against closing twice or closing a resource that never opened.
		if (resourceIdentifier != null) {
			Message.print("ContextShareResource","Closing contextshare resource '"+resourceIdentifier+"'");

			// remove from timer events
			SystemTimer.getTimer5().removeListener(this);

			// remove FS
			FileSystem.removeStore(azureStore);

			// clear
			resourceIdentifier = null;
		}
	}

	public final FileStore getFileStore()
	{
		return azureStore; 
	}

	// renews the access key when it expires within ten minutes
	public final void timerEvent(Timer timer)
	{

		double time = Times.currentTime();
		// E.g. a key requested at 1000 and valid for 3600 expires at 4600, so renewal starts once
		// the current time passes 4000 and repeats on each tick until a new key moves the expiry
		// forward.
		if (time > (fileAccessKey.getExpireTime() - 10*60)) {
			try {
				// update credential token
				Message.print("ContextShareResource","Renewing access token of contextshare resource'"+resourceIdentifier+"'");
				fileAccessKey = dataService.getRealityDataFileAccessKey(projectId,realityDataInstance.getId(),!readOnly);  
				azureStore.updateContainerSAS(fileAccessKey.getURL());
			} catch (Exception ex) {
				Message.printError("ContextShareResource",ex,"Error while renewing contextshare access token");
			}
		}
	}

}
