package com.torvibex.orbitx.uif.datasetlist.state;

import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manager for dataset list views states.
 */
public class DataSetListStateManager {
	
	public static final String MODULE = "DataSetListStateManager";
	
	/**
	 * Listener.
	 */
	public interface Listener {
		
		/**
		 * The views were reset.
		 * @param count	Number of views after reset.
		 */
		void viewsReset(int count);
		
		/**
		 * A view was added.
		 * @param index	Index of the new view.
		 */
		void viewAdded(int index);
		
		/**
		 * View was removed.
		 * @param index	Index of removed view.
		 */
		void viewRemoved(int index);
		
		/**
		 * View was moved in the list.
		 * @param index
		 */
		void viewMoved(int index);
		
		/**
		 * View was renamed.
		 * @param index	Index of renamed view.
		 * @param newName
		 */
		void viewRenamed(int index, String newName);
	}

	/** List of states. */
	private List<DataSetListState> views;
	
	/** List of listeners. */
	private List<Listener> listeners;

	/**
	 * Creates a manager with the given listener.
	 */
	public DataSetListStateManager(Listener listener) {
		this.listeners = new ArrayList<Listener>();
		// Every notification goes to this listener.
		this.listeners.add(listener);
		this.views = new ArrayList<DataSetListState>();
	}

	private String defaultViewName(int number) {
		// Number 3 gives "View 3". The prefix comes from the language setting, or "View" if unset.
		return Settings.getLanguage("datasetlist.view.prefix", "View") + " " + number;
	}
	
	/** Clears all views and creates a new, empty, view. */
	public void reset() {
		// The views are cleared first, so the new view is named with a count of 0, giving "View
		// 1".
		clearViews();
		
		DataSetListState view = new DataSetListState(defaultViewName(views.size() + 1));
		this.views.add(view);
		
		notifyViewsReset();
	}

	/**
	 * Sets the list of views.
	 * @param views
	 */
	public void setViews(DataSetListState[] views) {
		// A null argument is ignored and leaves the current views unchanged.
		if (views == null) {
			return;
		}
		clearViews();
		// The given state objects are stored as they are, not cloned.
		this.views.addAll(Arrays.asList(views));
		
		// Notify
		notifyViewsReset();
	}

	/**
	 * Sets this to a one-view manager.
	 * @param view
	 */
	public void setView(DataSetListState view) {
		if (view == null) {
			return;
		}
		clearViews();
		this.views.add(view);
		
		// Notify
		notifyViewsReset();
	}

	/**
	 * Gets the list of views.
	 * @return
	 */
	public DataSetListState[] getViews() {
		// The array is new, but the states in it are the live ones.
		return this.views.toArray(new DataSetListState[0]);
	}
	
	/**
	 * Gets the name of a view.
	 * @param viewIndex
	 * @return
	 */
	public String getViewName(int viewIndex) {
		if (viewIndex < 0 || viewIndex > views.size()-1) { throw new IllegalArgumentException("Illegal view index."); };
		
		DataSetListState view = views.get(viewIndex);
		return view.getName();
	}
	
	/**
	 * Renames a view.
	 * @param viewIndex
	 * @param newName
	 */
	public void setViewName(int viewIndex, String newName) {
		DataSetListState view = views.get(viewIndex);
		String resolvedViewName = (newName != null && findViewByName(newName) == viewIndex) ? newName : resolveViewName(newName);
		view.setName(resolvedViewName);
		
		// Notify listeners
		for (Listener l : this.listeners) {
			l.viewRenamed(viewIndex, resolvedViewName);
		}
	}
	
	/**
	 * Get a view (without setting it active).
	 * @param viewIndex
	 * @return
	 */
	public DataSetListState getView(int viewIndex)  {
		if (viewIndex < 0 || viewIndex > views.size()-1) { throw new IllegalArgumentException("Illegal view index."); };
		return views.get(viewIndex);
	}

	/**
	 * Saves dataset list state to a view.
	 * @param viewIndex
	 * @param list
	 */
	public void saveView(int viewIndex, DataSetList list) {
		if (viewIndex < 0 || viewIndex > views.size()-1) { throw new RuntimeException("Illegal view index."); };
		DataSetListState view = views.get(viewIndex);
		// This overwrites the view's items from the list. Listeners are not notified.
		view.extract(list);
		
		// Remove, and re-insert at the same index
		views.remove(viewIndex);
		views.add(viewIndex, view);
	}

	/**
	 * Applies a view to a dataset list.
	 * @param viewIndex
	 * @param list
	 */
	public void loadView(int viewIndex, DataSetList list) {
		if (viewIndex < 0 || viewIndex > views.size()-1) { throw new RuntimeException("Illegal view index."); };
		DataSetListState view = views.get(viewIndex);
		view.apply(list);
	}
	
	/**
	 * Adds a new view based on an already existing view (or empty).
	 * @param name
	 * @param baseIndex		-1 creates an empty view, other indices are used to base the new view on an existing view.
	 */
	public void addViewCopy(String name, int baseIndex) {
		DataSetListState view;
		// -1 means an empty view. Any other index must name an existing view.
		if (baseIndex == -1) {
			// Just add empty view
			view = new DataSetListState(resolveViewName(name));
		} else {
			if (baseIndex < 0 || baseIndex > views.size()-1) {
				throw new IllegalArgumentException("Invalid view index for copy.");
			}
			
			// Copy view and add as new view
			DataSetListState existingView = this.views.get(baseIndex);
			// This is a deep copy, so the new view's items are independent of the base view.
			view = new DataSetListState(existingView);
			view.setName(resolveViewName(name));
		}
		
		// The view is appended at the end, and listeners receive its index, views.size()-1.
		views.add(view);
		
		// Notify
		notifyViewAdded(views.size()-1);
	}
	
	/**
	 * Adds view.
	 * @param view
	 */
	public void addView(DataSetListState view) {
		views.add(view);
		
		// Notify
		notifyViewAdded(views.size()-1);
	}
	
	/**
	 * Removes a view.
	 * @param viewIndex
	 */
	public void removeView(int viewIndex) {
		if (viewIndex < 0 || viewIndex >= views.size()) {
			throw new RuntimeException("Failed to remove view : Invalid index '" + viewIndex + "'");
		}
		views.remove(viewIndex);
		
		// Notify
		notifyViewRemoved(viewIndex);
	}

	/**
	 * Gets number of views.
	 * @return
	 */
	public int getViewCount() {
		return this.views.size();
	}

	/**
	 * Finds the index of a view with given name.
	 * @param name
	 * @return -1 if not found.
	 */
	public int findViewByName(String name) {
		for (int i=0; i<views.size(); i++) {
			DataSetListState view = views.get(i);
			// The comparison ignores case, so "view 1" matches "View 1".
			if (view.getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}	
	
	//
	// Privates
	//
	
	/**
	 * Empties list of views.
	 */
	private void clearViews() {
		this.views.clear();
	}
	
	/**
	 * Creates a unique view name (from possibly invalid or null input).
	 * @param name
	 * @return
	 */
	private String resolveViewName(String name) {
		String supposedName = name;
		String resolved = supposedName;
		// A null name, or one that already exists ignoring case, is replaced by the default
		// numbered name. Any other name is kept as given.
		if (supposedName == null || findViewByName(supposedName) != -1) {
			// Invalid name, create new
			resolved = null;
			int number = views.size() + 1;
			while (resolved == null) {
				// Create new name, check if it does not exists
				resolved = defaultViewName(number++);
				if (findViewByName(resolved) != -1) {
					resolved = null;
				}
			}
		}
		return resolved;
	}
	
	//
	// Notifications
	//
	
	private void notifyViewsReset() {
		for (Listener l : this.listeners) {
			l.viewsReset(this.views.size());
		}
	}
	private void notifyViewAdded(int index) {
		for (Listener l : this.listeners) {
			l.viewAdded(index);
		}
	}
	private void notifyViewRemoved(int index) {
		for (Listener l : this.listeners) {
			l.viewRemoved(index);
		}
	}
}
