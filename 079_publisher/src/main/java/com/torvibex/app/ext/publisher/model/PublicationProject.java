/*
 * Immutable value holding one published project's name on the server, set once in the constructor
 * and only read afterwards.
 */
package com.torvibex.app.ext.publisher.model;

/**
 * A project published in a publication, named as the project (or run group) on the server.
 */
public final class PublicationProject {

	private final String projectName;

	public PublicationProject(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @return Name of the project on the server.
	 */
	public final String getProjectName() {
		return projectName;
	}
}
