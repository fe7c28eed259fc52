/*
 * Holds a user's session with a sliding lease: the constructor stamps created_at and starts the
 * lease, touch() pushes expires_at forward, and toDataKey() writes the set fields as GMT
 * timestamps in Mapping3D's shared format.
 */
package com.torvibex.mapping3d.model;

import com.torvibex.mapping3d.model.user.User;
import com.torvibex.tool.datakey.DataKey;

import java.util.Date;

public class Session
{
	/**
	 * Lease time in seconds (15 minutes).
	 */
	public static final long LEASE_TIME = 15 * 60L;
	
	public String identifier;
	public Date created_at;
	public Date expires_at;
	
	public User user;
	
	public Session(String identifier, User user)
	{
		this.identifier = identifier;
		this.user = user;
		this.created_at = new Date();
		touch();
	}
	
	/**
	 * Set the expires_at value to now plus LEASE_TIME seconds.
	 */
	public void touch()
	{
		// LEASE_TIME is in seconds, so 900 × 1000 adds 900000 ms to the current time.
		this.expires_at = new Date(new Date().getTime() + LEASE_TIME * 1000L);
	}
	
	/**
	 * Null fields are skipped, not written as empty children.
	 */
	public void toDataKey(DataKey dk)
	{
		if (identifier != null)
			dk.addChild(new DataKey("identifier", "" + identifier));
		if (created_at != null)
			dk.addChild(new DataKey("created_at", Mapping3D.TIMESTAMP_FORMAT.format(created_at)));
		if (expires_at != null)
			dk.addChild(new DataKey("expires_at", Mapping3D.TIMESTAMP_FORMAT.format(expires_at)));
	}
}
