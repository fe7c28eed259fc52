/*
 * Wraps a Mapping3DUser and keeps the cloud resources and symbols fetched for that user, plus the
 * last response text. User details and storage spaces are read through the user on each call.
 * Storage spaces become combo items titled with the first comma-separated part of the space name.
 * Resources are filtered for the tab by the user's rights and for the sidebar by upload type,
 * status and filter text, with the per-resource decisions made in CloudUploadControl. Both storage
 * checks return false when the user's storage amount is unknown.
 */
package com.torvibex.app.ext.cloud3dm.model;

import com.torvibex.app.ext.cloud3dm.control.CloudUploadControl;
import com.torvibex.app.ext.cloud3dm.control.CloudUploadPanel;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.tool.Strings;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

import javax.swing.JComboBox;

public final class Mapping3DRequest {

	private Mapping3DUser mapping3DUser;
	private String response;
	
	private ArrayList<Mapping3DResource> mapping3DResources;
	private ArrayList<Mapping3DSymbol> mapping3DSymbols;
	
	public Mapping3DRequest(Mapping3DUser mapping3DUser) {
		this.mapping3DUser = mapping3DUser;
		mapping3DResources = new ArrayList<Mapping3DResource>();
		mapping3DSymbols = new ArrayList<Mapping3DSymbol>();
	}

	public Mapping3DUser getMapping3DUser() {
		return mapping3DUser;
	}
	
	public String getAccessToken() {
		return mapping3DUser.getAccessToken();
	}
	
	public Long getUserId() {
		return mapping3DUser.getUserId();
	}

	public String getUserName() {
		return mapping3DUser.getUserName();
	}

	public Long getOrganisationId() {
		return mapping3DUser.getOrganisationId();
	}

	/**
	 * Returns the first comma-separated part of the matching space's name. It returns the id as
	 * text when that part is missing, or <no name> when no space has the id.
	 */
	public String getStorageSpaceName(Long id) {
		StorageSpace[] storageSpaces = mapping3DUser.getStorageSpaces();
		for (int i=0; i<storageSpaces.length; i++) {
			StorageSpace storageSpace = storageSpaces[i];
			if (storageSpace.id == id) {
				String name = firstPart(storageSpace.name);
				if (name == null) {
					name = "" + storageSpace.id;
				}
				return name;
			}
		}
		return "<no name>";
	}

	/**
	 * Returns the position of the user's default storage space among the given items, or 0 when
	 * none matches. Every item must wrap a StorageSpace.
	 */
	public int indexDefaultStorageSpace(ItemHolder[] dataCenters) {
		Long id = mapping3DUser.getDefaultStorageSpaceId();
		Message.print("Mapping3DRequest", "Default Storage Space id : " +  id);
		for (int i=0; i<dataCenters.length; i++) {
			ItemHolder dataCenter = dataCenters[i];
			StorageSpace storageSpace = (StorageSpace) dataCenter.getObject();
			Message.print("Mapping3DRequest", "Check Storage Space id : " +  storageSpace.id);
			if (storageSpace.id == id) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Returns null for null or blank text, or when splitting on commas yields nothing; otherwise
	 * returns the first piece of that split.
	 */
	private static String firstPart(String text) {
		if (text == null) {
			return null;
		}
		if (text.trim().length() == 0) {
			return null;
		}
		String[] parts = Strings.split(text, ",");
		if (parts == null) {
			return null;
		}
		if (parts.length == 0) {
			return null;
		}
		return parts[0];
	}
	
	/**
	 * Builds one item per storage space in the user's order. A name with no usable first part
	 * falls back to the id and logs a warning.
	 */
	public ItemHolder[] getDataCenters() {
		ArrayList<ItemHolder> dataCenterItems = new ArrayList<ItemHolder>();
		StorageSpace[] storageSpaces = mapping3DUser.getStorageSpaces();
		for (int i=0; i<storageSpaces.length; i++) {
			StorageSpace storageSpace = storageSpaces[i];
			String name = firstPart(storageSpace.name);
			if (name == null) {
				Message.printWarning("Mapping3DRequest", "No correct datacenter name : " + storageSpace.name);
				name = "" + storageSpace.id;
			}
			ItemHolder itemHolder = new ItemHolder(storageSpace, name);
			dataCenterItems.add(itemHolder);
		}
		return dataCenterItems.toArray(new ItemHolder[]{});
	}

	/**
	 * Requires a selected ItemHolder in the combo that wraps a StorageSpace.
	 */
	public Long getSelectedStorageSpaceId(JComboBox combo) {
		ItemHolder itemHolder = (ItemHolder) combo.getSelectedItem();
		StorageSpace storageSpace = (StorageSpace) itemHolder.getObject();
		return storageSpace.id;
	}
	
	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void addMapping3DResource(Mapping3DResource mapping3DResource) {
		mapping3DResources.add(mapping3DResource);
	}

	public void clearMapping3DResources() {
		mapping3DResources.clear();
	}

	public int size() {
		return mapping3DResources.size();
	}

	public Mapping3DResource getMapping3DResource(int index) {
		return mapping3DResources.get(index);
	}

	/**
	 * Administrators get every stored resource. Other users get only those that
	 * CloudUploadControl.showResourceInTab accepts, in stored order.
	 */
	public Mapping3DResource[] getMapping3DResourcesForTab() {
		if (mapping3DUser.isAdministrator()) {
			return mapping3DResources.toArray(new Mapping3DResource[] {});
		}
		ArrayList<Mapping3DResource> filteredResources =
				new ArrayList<Mapping3DResource>();
		for (int i=0; i<mapping3DResources.size(); i++) {
			Mapping3DResource mapping3DResource = mapping3DResources.get(i);
			if (CloudUploadControl.showResourceInTab(mapping3DUser, mapping3DResource)) {
				filteredResources.add(mapping3DResource);
			}
		}
		
		return filteredResources.toArray(new Mapping3DResource[]{});
	}

	/**
	 * Skips resources whose status is deleting or deleted. For Mapping Run it keeps the omr and
	 * oop types in any case, and for Reference it keeps every other type. Each kept resource must
	 * also pass showResourceInSidebar with the filter text, and any other upload type yields an
	 * empty array.
	 */
	public Mapping3DResource[] getMapping3DResources(String uploadType,
			String filterText) {
		ArrayList<Mapping3DResource> filteredResources =
				new ArrayList<Mapping3DResource>();
		for (int i=0; i<mapping3DResources.size(); i++) {
			Mapping3DResource mapping3DResource = mapping3DResources.get(i);
			String resourceType = mapping3DResource.getResourceType();
			String status = mapping3DResource.getResourceStatus();
			// Every resource must have a non-null status and type, since equals and
			// equalsIgnoreCase are called on them.
			if ((status.equals("deleting"))
					|| (status.equals("deleted"))) {
				Message.print("Mapping3DRequest",
						"Cloud resource '" +
						mapping3DResource.getResourceName() +
						"' has status 'deleted' or 'deleting'.");
				continue;
			}
			if (uploadType.equals("Mapping Run")) {
				if ((resourceType.equalsIgnoreCase("omr"))
						|| (resourceType.equalsIgnoreCase("oop"))) {
					if (CloudUploadControl.showResourceInSidebar(filterText,
							mapping3DUser,
							mapping3DResource)) {
						filteredResources.add(mapping3DResource);
					}
				}
			} else if (uploadType.equals("Reference")) {
				if ((resourceType.equalsIgnoreCase("omr") == false)
						&& (resourceType.equalsIgnoreCase("oop")) == false) {
					if (CloudUploadControl.showResourceInSidebar(filterText,
							mapping3DUser,
							mapping3DResource)) {
						filteredResources.add(mapping3DResource);
					}
				}
			}
		}
		
		return filteredResources.toArray(new Mapping3DResource[]{});
	}

	/**
	 * The first resource with this id maps to Mapping Run when its type is omr or oop in any case,
	 * and to Reference otherwise. An unknown id also gives Reference.
	 */
	public String getUploadType(long resourceID) {
		for (int i=0; i<mapping3DResources.size(); i++) {
			Mapping3DResource mapping3DResource = mapping3DResources.get(i);
			if (resourceID == mapping3DResource.getResourceId()) {
				String uuid = mapping3DResource.getResourceType();
				if (uuid.equalsIgnoreCase("omr")) {
					return "Mapping Run";
				} else if (uuid.equalsIgnoreCase("oop")) {
					return "Mapping Run";
				}
				return "Reference";
			}
		}
		return "Reference";
	}
	
	public void addMapping3DSymbol(Mapping3DSymbol mapping3DSymbol) {
		mapping3DSymbols.add(mapping3DSymbol);
	}

	public void clearMapping3DSymbols() {
		mapping3DSymbols.clear();
	}

	public Mapping3DSymbol[] getMapping3DSymbols() {
		return mapping3DSymbols.toArray(new Mapping3DSymbol[] {});
	}

	/**
	 * True only when a known storage amount is smaller than the given size: amount 100 with size
	 * 150 gives true, and with size 100 gives false.
	 */
	public boolean storageExceeded(Long storageSize) {
		Long storageAmount = mapping3DUser.getStorageAmount();
		if (storageAmount == null) {
			return false;
		}
		
		if (storageAmount < storageSize) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Free space is the storage amount minus total used storage, and the extra need is the new
	 * volume minus the previous one. The change is allowed only when the extra is strictly below
	 * the free space. For example, amount 1000, used 700, new 250 and previous 50 give free 300
	 * and extra 200, so true; a new volume of 350 gives extra 300, so false.
	 */
	public boolean checkAvailableStorageVolume(Long newStorageVolume, 
			Long previousStorageVolume) {
		Message.print("Mapping3DRequest", "Check available storage volume");
		
		Long totalUsedStorage = CloudUploadPanel.getTotalUsedStorage(mapping3DUser);
		if (totalUsedStorage == null) {
			return false;
		}
		
		Message.print("Mapping3DRequest", "Total used storage : " + totalUsedStorage);
		
		Long storageAmount = mapping3DUser.getStorageAmount();
		if (storageAmount == null) {
			return false;
		}
		
		Message.print("Mapping3DRequest", "Storage amount : " + storageAmount);

		long availableStorage = storageAmount - totalUsedStorage;
		Message.print("Mapping3DRequest", "Storage available : " + availableStorage);
		
		// A smaller new volume gives a negative extra, which passes whenever free space is zero or
		// more.
		long storageVolume = newStorageVolume - previousStorageVolume;
		Message.print("Mapping3DRequest", "Check value : " + storageVolume);
		
		if (storageVolume < availableStorage) {
			return true;
		}
		
		return false;
	}
}
