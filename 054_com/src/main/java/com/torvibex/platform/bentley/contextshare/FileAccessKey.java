/*
 * Holds one container access key returned by the reality data service, with the time it was
 * requested and how long it stays valid. Getters read URL, type and permissions from the JSON
 * details, whose layout depends on the API version: version 2 keeps them at top level or under
 * _links, other versions under properties.
 */
package com.torvibex.platform.bentley.contextshare;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class FileAccessKey {
	private int apiVersion;
	private DataKey details;
	private double requestTime;
	private double validTime;
	/**
	 * Starts false; set by setExpired or by the first hasBecomeExpired call past the deadline.
	 */
	private boolean expired;

	public FileAccessKey(int _apiVersion, DataKey _details, double _requestTime, double _validTime)
	{
		apiVersion = _apiVersion;
		details = _details;
		requestTime = _requestTime;
		validTime   = _validTime; 
		requestTime = _requestTime; 
		expired = false;
		// Construction logs every field, so each getter runs once here.
		printInfo();
	}

	public int getApiVersion()
	{ return apiVersion; }

	// time when the key was requested
	public double getRequestTime()
	{ return requestTime; }

	// duration for which the key is valid
	public double getValidTime()
	{ return validTime; }

	// time when the key expires
	public double getExpireTime()
	{ return requestTime+validTime; }

	public boolean getExpired()
	{ return expired; }

	public void setExpired(boolean isExpired)
	{ expired = isExpired; }

	// returns true if the file access key has expired since it was previously checked
	public boolean hasBecomeExpired(double currentTime, double timeGap)
	{
		// Reports the transition once: with request 100, valid 50 and gap 10, a check at 141
		// returns true and sets expired, and later calls return false until setExpired(false).
		if (!expired && (currentTime+timeGap) > (requestTime+validTime)) {
			expired = true; return true;
		} else return false;
	}

	public void printInfo()
	{
		Message.print("FileAccessKey","FileAccessKey object:");
		Message.print("FileAccessKey"," id          : '"+getId()+"'");
		Message.print("FileAccessKey"," url         : '"+getURL()+"'");
		Message.print("FileAccessKey"," type        : '"+getType()+"'");
		Message.print("FileAccessKey"," permissions : '"+getPermissions()+"'");
	}

	public String getId()
	{ 
		if (apiVersion == 2) {
			// file access key is container URL, there is no ID
			return null;
		} else {
			return details.getChildValue("instanceId",null); 
		}
	}

	public String getURL()
	{ 
		if (apiVersion == 2) {
			// Version 2 nests the URL as _links.containerUrl.href.
			DataKey link = details.getChild("_links");
			DataKey container = link.getChild("containerUrl");
			DataKey href = container.getChild("href");
			return href.getValue();
		} else {
			DataKey props = details.getChild("properties");
			return props.getChildValue("Url",null); 
		}
	}

	public String getType()
	{ 
		if (apiVersion == 2) {
			return details.getChildValue("type",null); 
		} else {
			DataKey props = details.getChild("properties");
			return props.getChildValue("Type",null); 
		}
	}

	public String getPermissions()
	{ 
		if (apiVersion == 2) {
			return details.getChildValue("access",null);
		} else {
			DataKey props = details.getChild("properties");
			return props.getChildValue("Permissions",null); 
		}
	}

	public String getETag()
	{ 
		if (apiVersion == 2) {
			// no ETag in API version 2
			return null;
		} else {
			return details.getChildValue("eTag",null); 
		}
	}
}
