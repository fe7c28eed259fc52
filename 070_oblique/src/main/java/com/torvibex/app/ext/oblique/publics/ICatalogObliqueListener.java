package com.torvibex.app.ext.oblique.publics;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;

/**
 * Interface used to notify the catalog when projects are changed or removed.
 */
public interface ICatalogObliqueListener {

	/**
	 * This method is called when projects were added or changed.
	 */
	void changeProjects(IObliqueViewer obliqueViewer, ProjectDeclaration[] declarations);

	/**
	 * This method is called when projects were removed.
	 */
	void removeProjects(IObliqueViewer obliqueViewer, ProjectDeclaration[] declarations);
}
