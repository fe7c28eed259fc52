/*
 * Caches views in a map keyed by the File built from each path, so requests for one file share a
 * view.
 */
package com.torvibex.app.ext.orbit.publics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one document view per document file, for the modules of the orbit client.
 */
public final class DocumentViewManager {

	private final Map<File, DocumentView> views = new HashMap<File, DocumentView>();

	/**
	 * The view of the file, made on the first request; it is shown with {@link DocumentView#show()}.
	 * The module and the options are those of the caller; the view depends on the file only.
	 */
	public DocumentView get(I_OrbitModuleClient module, String title, byte fileType, String filePath,
			String groupName, Object options) {
		File file = new File(filePath);
		// Keys compare by path string, so two spellings of one file give two views, and the title
		// of a later request is ignored.
		DocumentView view = views.get(file);
		if (view == null) {
			view = new DocumentView(title, fileType, file, groupName);
			views.put(file, view);
		}
		return view;
	}
}
