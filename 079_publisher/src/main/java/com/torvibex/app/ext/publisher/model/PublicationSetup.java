/*
 * Value object fixed at construction that describes one publication for the publisher service. Its
 * only changeable part is the projects list, which is shared with the caller rather than copied.
 */
package com.torvibex.app.ext.publisher.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup of a publication on the publisher server: its name, the workspace it belongs to, the CRS
 * its positions are given in, the projects it publishes and whether a user may open it from one
 * seat at a time only.
 */
public final class PublicationSetup {

	/** Name of the publication */
	public final String name;
	/** CRS of the publication; null or blank for the CRS of its workspace */
	public final String publicationCRS;

	private final String workspaceName;
	private final List<PublicationProject> projects;
	private final boolean uniqueUserSessions;

	/**
	 * @param name Name of the publication.
	 * @param workspaceName Workspace of the publication.
	 * @param publicationCRS CRS of the publication, null for the CRS of the workspace.
	 * @param projects Published projects (a null gives none).
	 * @param uniqueUserSessions True if a user may have one session (seat) at a time only.
	 */
	public PublicationSetup(String name, String workspaceName, String publicationCRS, List<PublicationProject> projects,
			boolean uniqueUserSessions) {
		this.name = name;
		this.workspaceName = workspaceName;
		// Stored as given; a null or blank value is kept and not replaced by the workspace CRS
		// here.
		this.publicationCRS = publicationCRS;
		// A null list becomes a new empty list. Any other list is kept itself, so the caller's
		// later changes to it show through getProjects.
		this.projects = (projects == null) ? new ArrayList<PublicationProject>() : projects;
		this.uniqueUserSessions = uniqueUserSessions;
	}

	/**
	 * Returns the same value as the public field name.
	 */
	public final String getName() {
		return name;
	}

	public final String getWorkspaceName() {
		return workspaceName;
	}

	/**
	 * @return The published projects (the list held, not a copy).
	 */
	public final List<PublicationProject> getProjects() {
		return projects;
	}

	/**
	 * @return True if a user may have one session (seat) at a time only.
	 */
	public final boolean getUniqueUserSessions() {
		return uniqueUserSessions;
	}
}
