package com.torvibex.orbit.core.render;

import java.util.TreeMap;

/**
 * Options for view rendering<br>
 * Those options are shared between all the render sessions and render threads.
 * 
 */

public final class ViewRenderOptions {
	/**
	 * One map for the whole process. TreeMap is not thread-safe, so every access locks on it.
	 */
	private static final TreeMap<String,String> options;
	
	private ViewRenderOptions() {
		
	}
	
	/**
	 * Get an option
	 * @param name option name
	 * @param defVal default value
	 * @return option value
	 */
	
	public static String getOption(String name,String defVal) {
		synchronized (options) {
			// The lookup and the read run under one lock, so a concurrent remove cannot land
			// between them.
			if (options.containsKey(name)) return options.get(name);
			else return defVal;
		}
	}
	
	/**
	 * Set an option
	 * Set null as value to reset to default value
	 * @param name option name
	 * @param value option value
	 */
	
	public static void setOption(String name,String value) {
		// Null or empty names are silently ignored.
		if ((name==null)||(name.length()==0)) return;
		// Removing the entry makes getOption fall back to the caller's default.
		if (value==null) {
			synchronized (options) {options.remove(name);}
		} else {
			synchronized (options) {options.put(name,value);}
		}
		
	}
	
	static {
		options=new TreeMap<String,String>();
	}
}
