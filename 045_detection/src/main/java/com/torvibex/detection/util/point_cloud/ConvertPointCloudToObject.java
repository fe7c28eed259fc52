package com.torvibex.detection.util.point_cloud;

import java.util.ArrayList;

/**
 * Static registry shared by the whole program. Every change and every dispatch locks the list
 * itself, so adding, removing and notifying never overlap.
 */
public final class ConvertPointCloudToObject {
	
	private static ArrayList<IConvertPointCloudToObjects> listeners;
	static {
		listeners = new ArrayList<IConvertPointCloudToObjects>();
	}
	
	/**
	 * If some listeners has been added return true
	 * @return
	 */
	public static boolean hasListeners() {
		if (listeners.size() > 0) {
			return true;
		}
		return false;
	}
	/**
	 * add a new listener
	 * @param listener
	 */
	public static void addListener(IConvertPointCloudToObjects listener) {
		if (listener == null) {
			return;
		}
		
		synchronized (listeners) {
			// The contains check keeps each listener once, so a repeated add does not cause a
			// second notification.
			if (listeners.contains(listener) == false) {
				listeners.add(listener);
			}
		}
	}
	/**
	 * remove a listener
	 * @param listener
	 */
	public static void removeListener(IConvertPointCloudToObjects listener) {
		if (listener == null) {
			return;
		}
		
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	/**
	 * Pass the point cloud selection file to all listeners
	 * @param dsLocation
	 * @param pclName
	 */
	public static void setPointCloudSelectionFile(String dsLocation, String pclName) {
		// Callbacks run while the lock is held. Another thread that adds or removes a listener
		// waits until every listener has been notified.
		synchronized (listeners) {
			for (int cpt = 0; cpt < listeners.size(); cpt++) {
				IConvertPointCloudToObjects listener = listeners.get(cpt);
				// The listener is passed as its own source argument.
				listener.setPointCloudSelectionFile(listener, dsLocation, pclName);
			}
		}
	}
	/**
	 * Pass the point cloud directory to all listeners
	 * @param dsLocation
	 * @param pclName
	 */
	public static void setPointCloudDirectory(String dsLocation, String pclName) {
		synchronized (listeners) {
			for (int cpt = 0; cpt < listeners.size(); cpt++) {
				IConvertPointCloudToObjects listener = listeners.get(cpt);
				listener.setPointCloudDirectory(listener, dsLocation, pclName);
			}
		}
	}
}
