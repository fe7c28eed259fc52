/*
 * Turns a project's list of reality data instances into an array of Resource objects, one per
 * instance and in the list's order, and keeps the project id beside them. toResource does the copy
 * for one instance and can also be called on its own, while findResource searches the built array
 * by reality data id.
 */
package com.torvibex.app.ext.contextshare.model;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.platform.bentley.contextshare.RealityDataInstance;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * The reality data of a ContextShare project, as resources: id2 is the reality data id, file its
 * root document, num_bytes its size (in the units of the service), and the metadata holds its
 * content type and owner.
 */
public final class RealityDataRequest {

	private String projectId;
	private Resource[] resources;

	/**
	 * Creates the request of a project from the reality data the service listed.
	 * @param projectId
	 * @param instances
	 */
	public RealityDataRequest(String projectId, ArrayList<RealityDataInstance> instances) {
		this.projectId = projectId;
		// The array is sized once from the list, so an empty list gives an empty array, and
		// findResource on it then always returns null.
		resources = new Resource[instances.size()];
		for (int i = 0; i < resources.length; i++) {
			resources[i] = toResource(instances.get(i));
		}
	}

	public final String getProjectId() {
		return projectId;
	}

	public final Resource[] getResources() {
		return resources;
	}

	/**
	 * The resource of a reality data id, or null.
	 * @param id
	 * @return
	 */
	public final Resource findResource(String id) {
		for (Resource resource : resources) {
			// A linear scan in array order: the first resource with an equal id2 wins, a resource
			// without id2 is skipped, and a null id matches nothing because equals(null) is false.
			if (resource.id2 != null && resource.id2.equals(id)) return resource;
		}
		return null;
	}

	/**
	 * The resource of a reality data.
	 * @param instance
	 * @return
	 */
	public static Resource toResource(RealityDataInstance instance) {
		Resource resource = new Resource();
		resource.id2 = instance.getId();
		resource.name = instance.getName();
		resource.description = instance.getDescription();
		resource.type = instance.getType();
		resource.file = instance.getRootDocument();
		resource.num_bytes = Numbers.parseLong(instance.getSize());
		resource.created_at = instance.getCreatedTimestamp();
		resource.modified_at = instance.getModifiedTimestamp();
		// Values the service does not give stay out of the metadata
		if (instance.getContentType() != null) resource.resource_metadata.setProperty("ContentType", instance.getContentType());
		if (instance.getOwnedBy() != null) resource.resource_metadata.setProperty("Owner", instance.getOwnedBy());
		return resource;
	}

}
