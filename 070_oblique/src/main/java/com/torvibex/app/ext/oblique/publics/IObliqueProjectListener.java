package com.torvibex.app.ext.oblique.publics;

/**
 * Interface used to notify when the current project has changed.
 */
public interface IObliqueProjectListener {

	/**
	 * This method is called when a project was opened or closed.
	 */
	void changedProject(IObliqueViewer obliqueViewer);
}
