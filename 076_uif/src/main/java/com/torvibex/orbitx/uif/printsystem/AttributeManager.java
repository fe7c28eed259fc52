package com.torvibex.orbitx.uif.printsystem;

import java.util.HashMap;

/**
 * Combines objects that manage information related to a print job.
 * 
 * A print job has various attributes such as print system, printer, default page attributes, etc. This class contains a <code>JobManager</code> attribute that manages
 * job attributes and a <code>PageManager</code> that manages default page attributes. These attributes are used while printing. 
 * A print renderer or a print system can use specific attributes that are put in <code>privateData</code> variable.
 *
 * @see com.torvibex.orbitx.uif.printsystem.JobManager
 * @see com.torvibex.orbitx.uif.printsystem.PageManager
 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
 * @see com.torvibex.orbitx.uif.printsystem.PageRenderer
 */
public final class AttributeManager { 

	/**
	 * Attribute manager for job information.
	 */
	private JobManager jobManager;

	/**
	 * Attribute manager for default page properties.
	 */
	private PageManager pageManager;

	/**
	 * User defined data. They can contain additionnal settings used by a page renderer or a print system.
	 * Its temporary and is not saved in a file.
	 */
	private HashMap<String, Object> privateData;

	/**
	 * Constructor
	 */
	public AttributeManager() {
		// Both managers get this object before the constructor ends, and privateData is still null
		// at that point. Their constructors only store the reference, and they must not reach
		// privateData through it.
		jobManager = new JobManager(this);	
		pageManager = new PageManager(this);
		// A HashMap takes null keys and values, so getPrivateData returns null both for an absent
		// key and for a key stored with null.
		privateData = new HashMap<String, Object>();
	}

	/**
	 * Returns the attribute manager for job information.
	 */
	public final JobManager getJobManager() { return jobManager; }

	/**
	 * Returns the attribute manager for default page properties.
	 */
	public final PageManager getPageManager() { return pageManager; }

	/**
	 * Returns user defined data stored under the given key.
	 */
	public final Object getPrivateData(String key) { return privateData.get(key); }

	/**
	 * Sets user defined data under the given key.
	 */
	public final void setPrivateData(String key, Object value) { privateData.put(key, value); }

}
