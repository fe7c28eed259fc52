package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.MouseAction;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.cursor.HasCustomCursor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A view function manager is responsible for storing and tracking the active function,
 * maintain the various tools for snapping and hover-over, and synchronize cursor between
 * the various components.
 */
public final class ViewportFunctionManager implements CursorManager.I_CursorSetter, MouseListener {

	/** Logging tag for this manager */
	private static final String	LOG_TAG	= "ViewportFunctionManager";

	/** Parent application */
	private UIFApplication application = null; 
	
	/** Preference manager */
	private PreferenceManager preferenceManager;
	
	/** Viewport component holding this manager */
	private I_ViewportComponent viewportComponent;

	/** Viewport transform manager */
	private TransformManager transformManager;
	
	/** Snap manager */
	private SnapManager snapManager;
	
	/** Hover-over manager */
	private Hover3DManager hover3DManager;
	
	/** Keyboard manager */
	private KeyboardManager keyboardManager;

	/** List of registered functions */
	private ArrayList<ViewportFunctionGroup> groups;

	/** Active function */
	private ViewportFunction activeFunction;

	/** Default view function */
	private ViewportFunction defaultFunction;
	
	/** List of function listeners */
	private ArrayList<FunctionListener> listeners;
	
	/** List of custom popup menu items */
	private ArrayList<JMenuItem> popupMenuItems;
	
	/** List of custom last popup menu items */
	private ArrayList<JMenuItem> lastPopupMenuItems;
	
	/** True if popup menu is enabled, false otherwise */
	private boolean popupMenuEnabled;

	/** Current context button-2 action */
	private MouseAction contextMenuButton2Action;
	
	/** Current context button-3 action */
	private MouseAction contextMenuButton3Action;
	
	/** Base popup event
	 *  This is set on mouse-press events and cleared on mouse-release events */
	private MouseEvent pressEvent;
	
	/** Current popup menu */
	private JPopupMenu popupMenu;
	
	/** The last popup menu location */
	private Point lastPopupLocation;
	
	/**
	 * Constructs a new function manager
	 */
	public ViewportFunctionManager(I_ViewportComponent viewportComponent) {
		// This constructor creates its own preference manager and leaves the application null. It
		// registers the mouse listener without the null check the other constructor does.
		this.preferenceManager = new PreferenceManager();
		this.viewportComponent = viewportComponent;
		
		transformManager = new TransformManager(this);
		snapManager = new SnapManager(preferenceManager, this);
		hover3DManager = new Hover3DManager(preferenceManager);
		keyboardManager = new KeyboardManager(this);
		
		groups = new ArrayList<ViewportFunctionGroup>();
		listeners = new ArrayList<ViewportFunctionManager.FunctionListener>();
		popupMenuItems = new ArrayList<JMenuItem>();
		lastPopupMenuItems = new ArrayList<JMenuItem>();
		
		// Add self to cursor primary cursor setters 
		CursorManager.addCursorSetter(this);
		
		contextMenuButton2Action = new MouseAction("contextmenu", "button2");
		contextMenuButton3Action = new MouseAction("contextmenu", "button3");
		
		popupMenuEnabled = true;
		
		viewportComponent.getComponent().addMouseListener(this);

		// register this function manager
		this.viewportComponent.setFunctionManager(this);
	}
	
	public ViewportFunctionManager(PreferenceManager prefManager, I_ViewportComponent viewportComponent){
		// Delegates with no parent application, so getApplication() returns null.
		this(null, prefManager, viewportComponent);
	}

	public ViewportFunctionManager(UIFApplication application, PreferenceManager prefManager, I_ViewportComponent viewportComponent){
		this.application = application;
		this.preferenceManager = prefManager;
		this.viewportComponent = viewportComponent;
		
		transformManager = new TransformManager(this);
		snapManager = new SnapManager(this.preferenceManager, this);
		hover3DManager = new Hover3DManager(this.preferenceManager);
		keyboardManager = new KeyboardManager(this);
		
		groups = new ArrayList<ViewportFunctionGroup>();
		listeners = new ArrayList<ViewportFunctionManager.FunctionListener>();
		popupMenuItems = new ArrayList<JMenuItem>();
		lastPopupMenuItems = new ArrayList<JMenuItem>();
		
		// Add self to cursor primary cursor setters 
		CursorManager.addCursorSetter(this);
		
		contextMenuButton2Action = new MouseAction("contextmenu", "button2");
		contextMenuButton3Action = new MouseAction("contextmenu", "button3");
		
		popupMenuEnabled = true;
		
		// A viewport with no Swing component yet gets no mouse listener, so popups never show for
		// it.
		if(this.viewportComponent.getComponent() != null)
			this.viewportComponent.getComponent().addMouseListener(this);

		// register this function manager
		this.viewportComponent.setFunctionManager(this);
	}
	
	
	/** Returns the parent application */
	public final UIFApplication getApplication(){
		return this.application;
	}
	
	/**
	 * Returns the preference manager
	 */
	public final PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}
	
	/**
	 * Returns the viewport component
	 */
	public final I_ViewportComponent getViewportComponent() {
		return viewportComponent;
	}
	
	/**
	 * Returns the viewport
	 */
	public final I_Viewport getViewport() {
		return getViewportComponent().getViewport();
	}
	
	/**
	 * Returns the view definition
	 */
	public final ViewDefinition getViewDefinition() {
		return getViewportComponent().getViewDefinition();
	}
		
	/**
	 * Returns the transform manager
	 */
	public final TransformManager getTransformManager() {
		return transformManager;
	}

	/**
	 * Returns the snap manager
	 */
	public final SnapManager getSnapManager() {
		return snapManager;
	}
	
	/**
	 * Returns the hover-over manager
	 */
	public final Hover3DManager getHover3DManager() {
		return hover3DManager;
	}
	
	/**
	 * Returns the keyboard manager
	 */
	public final KeyboardManager getKeyboardManager() {
		return keyboardManager;
	}
	/** Sets the active keyboard manager */
	public final void setKeyboardManager(KeyboardManager manager){
		this.keyboardManager = manager;
	}

	/** Adds a new function group */
	public final ViewportFunctionGroup add(ViewportFunctionGroup group) {
		if (group == null) {
			// Null is ignored and returned, so the caller can tell nothing was added.
			return null;
		}
		synchronized (groups) {
			// Duplicates are allowed. remove() drops only the first occurrence.
			groups.add(group);
		}
		return group;
	}

	/** Removes the given function group */
	public final void remove(ViewportFunctionGroup group) {
		if (group == null) {
			return;
		}
		synchronized (groups) {
			groups.remove(group);
		}
	}

	/** Returns number of function groups */
	public final int size() {
		int v;
		synchronized (groups) {
			v = groups.size();
		}
		return v;
	}

	/** Returns function group by index */
	public final ViewportFunctionGroup get(int index) {
		ViewportFunctionGroup v;
		synchronized (groups) {
			// Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
			v = groups.get(index);
		}
		return v;
	}

	/**
	 * Returns a copy of the function group list
	 */
	public final ViewportFunctionGroup[] list() {
		ViewportFunctionGroup[] v;
		synchronized (groups) {
			// A snapshot copy, so callers can iterate without holding the lock. Later add or
			// remove calls do not affect it.
			v = groups.toArray(new ViewportFunctionGroup[0]);
		}
		return v;
	}

	/**
	 * Finds a function group by name, returns null if not found. <br>
	 * If no match found the method returns null.
	 */
	public final ViewportFunctionGroup findFunctionGroup(String name) {
		if (name == null) {
			Message.printWarning(LOG_TAG, "Function group name is 'null'");
			return null;
		}

		ViewportFunctionGroup g;
		for (int i = 0; i < groups.size(); i++) {
			g = groups.get(i);
			if (name.equals(g.getName())) {
				return g;
			}
		}

		// error
		Message.printWarning(LOG_TAG, "Unable to find function group '" + name + "'");
		// On a miss, every registered group name is logged to help find the typo.
		for (int i = 0; i < groups.size(); i++) {
			g = groups.get(i);
			Message.print(LOG_TAG, "Group " + i + " : '" + g.getName() + "'");
		}

		return null;
	}

	/**
	 * Finds a function by name. If no match found the method returns null.
	 */
	public final ViewportFunction findFunction(String groupName, String functionName) {
		ViewportFunctionGroup g = findFunctionGroup(groupName);
		if (g == null) {
			Message.printWarning(LOG_TAG, "Unable to find function group '" + groupName + "' of function '" + functionName + "'");
			return null;
		}

		ViewportFunction[] fes = g.getFunctions();
		ViewportFunction fe;
		for (int i = 0; i < fes.length; i++) {
			fe = fes[i];
			if ((fe != null) && functionName.equals(fe.getName())) {
				return fe;
			}
		}
		Message.printWarning(LOG_TAG, "Unable to find function '" + functionName + "' of group '" + groupName + "'");
		// Null entries are skipped here as in the search loop above.
		for (int i = 0; i < fes.length; i++) {
			fe = fes[i];
			if (fe != null) {
				Message.print(LOG_TAG, "Function " + i + " : '" + fe.getName() + "'");
			}
		}

		return null;
	}

	/**
	 * Finds a function by class name. <br>
	 * If no match found the method returns null.
	 */
	public final ViewportFunction findFunctionByClassName(String className) {
		ViewportFunction fe;
		String name;
		for (ViewportFunctionGroup g : groups) {
			for (ViewportFunction f : g.getFunctions()) {
				fe = f;
				if (fe == null) continue;
				// Matches the exact runtime class name only, so a subclass does not match. The
				// first match in group order wins.
				name = fe.getClass().getName();
				if (name.equals(className)) {
					return fe;
				}
			}
		}
		Message.printWarning(LOG_TAG, "Unable to find function by class '" + className + "'");
		return null;
	}

	/**
	 * Finds a function by class. If no match found the method returns null.
	 */
	public final ViewportFunction findFunction(@SuppressWarnings("rawtypes") Class type) {
		ViewportFunction fe;
		for (ViewportFunctionGroup g : groups) {
			for (ViewportFunction f : g.getFunctions()) {
				fe = f;
				// Exact class equality. A subclass of type is not returned.
				if ((fe != null) && fe.getClass().equals(type)) {
					return fe;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves cursor based on active handle and active function
	 */
	private Cursor resolveCursor() {

		// component has priority touching cursor
		if (viewportComponent instanceof HasCustomCursor) {
			Cursor b = ((HasCustomCursor) viewportComponent).getCustomCursor();
			if (b != null) {
				return b;
			}
		}

		// try with active function
		if (activeFunction != null) {
			ViewportFunctionGroup fg = activeFunction.getGroup();
			HandleBoxManager hm = (fg == null ? null : fg.getHandleBoxManager());
			if (hm != null) {
				Cursor c = hm.getLastMouseMoveCursor();
				if (c != null) {
					return c;
				}
			}
			Cursor c = activeFunction.getActiveCursor();
			if (c != null) {
				return c;
			}
		}

		// default
		return new Cursor(Cursor.DEFAULT_CURSOR);
	}

	/**
	 * Deactivates active function, if any
	 */
	private void deactivateActiveFunction() {
		if (activeFunction == null) {
			return;
		}
		try {
			Message.print(LOG_TAG, "Deactivating function '" + activeFunction.getName() + "'");
			// Listeners hear "deactivating" before deactivate() runs, while getActiveFunction()
			// still returns the outgoing function.
			notifyListeners(1);
			activeFunction.deactivate();
		} catch (RuntimeException e) {
			Message.printError(LOG_TAG, e, "Error while deactivating function");
		}
		// The function is cleared even if deactivate() threw, so a failing function cannot stay
		// stuck as active.
		activeFunction = null;

		// Resets to the plain arrow. The caller resolves the new function's cursor after
		// activation.
		viewportComponent.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Clears active function
	 */
	public final void clearActiveFunction() {
		deactivateActiveFunction();
		// "Activated" is sent even when nothing was active. Listeners then see getActiveFunction()
		// return null.
		notifyListeners(0);
	}

	/**
	 * Returns true if the given function is active
	 */
	public final boolean isActiveFunction(ViewportFunction f) {
		// Identity comparison. A null argument is true whenever no function is active.
		if (f == activeFunction) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns active function
	 */
	public final ViewportFunction getActiveFunction() {
		return activeFunction;
	}

	/**
	 * Sets active function and triggers necessary actions<br>
	 * Previous function is deactivated and current function activated
	 */
	public final void setActiveFunction(ViewportFunction fe) {

		// Reselecting the active function only sends a trigger event and does not reactivate it.
		// Passing null while nothing is active also lands here, because null equals null.
		if (isActiveFunction(fe)) {
			// trigger event
			notifyListeners(2);
			return;
		}

		// clear-up
		deactivateActiveFunction();

		// A null argument only deactivates, and, unlike clearActiveFunction, sends no "activated"
		// event.
		if (fe == null) {
			return;
		}

		// select and activate
		activeFunction = fe;
		Message.print(LOG_TAG, "Activated function '" + activeFunction.getName() + "'");
		// A failed activate() is logged but the function stays active, and listeners still get
		// both events.
		try {
			activeFunction.activate();
		} catch (Exception e) {
			Message.printError(LOG_TAG, e, "Error during function activation");
		}
		// Listeners always see "activated" before "trigger", for a function that is already set as
		// active.
		notifyListeners(0);

		// trigger event
		notifyListeners(2);

		// refresh cursor
		this.getViewportComponent().render(false);
		this.resetCursor();
	}

	/**
	 * Sets active function and triggers necessary actions. <br>
	 * Previous function is deactivated and current function activated
	 */
	public final void setActiveFunction(String groupName, String functionName) {
		ViewportFunction fe = findFunction(groupName, functionName);
		if (fe == null) {
			return;
		}
		setActiveFunction(fe);
	}

	/**
	 * Returns the default function
	 */
	public final ViewportFunction getDefaultFunction() {
		return defaultFunction;
	}

	/**
	 * Sets the default function
	 */
	public final void setDefaultFunction(ViewportFunction f) {
		defaultFunction = f;
	}

	/**
	 * Enables/disables all function groups
	 */
	public final void setEnabled(boolean flag) {
		
		// change function group status
		ViewportFunctionGroup fg;
		ViewportFunctionGroup[] fgs = list();
		for (int i = 0; i < fgs.length; i++) {
			fg = fgs[i];
			fg.setEnabled(flag);
		}
	}

	/**
	 * Builds popup menu for the view panel
	 */
	private JPopupMenu buildPopupMenu() {

		// One popup instance is reused and emptied on each build. Items added to it afterwards,
		// such as the context item, are gone on the next build.
		if (popupMenu == null) {
			// create menu
			popupMenu = OrbitComponents.createPopupMenu();
		}
		popupMenu.removeAll();

		// custom popup items
		for (JMenuItem menuItem : popupMenuItems) {
			if (menuItem.isVisible()) {
				popupMenu.add(menuItem);
			}
		}

		// add function entries from the last group to the first
		ViewportFunctionGroup fg;
		ViewportFunction fe;
		ViewportFunction[] fes;
		ViewportFunctionGroup[] fgs = list();
		// Order is custom items, then functions from the last registered group to the first, then
		// the "last" custom items. Hidden items are skipped.
		for (int i = fgs.length - 1; i >= 0; i--) {
			fg = fgs[i];

			// add to popup
			fes = fg.getFunctions();
			for (int ii = 0; ii < fes.length; ii++) {
				fe = fes[ii];
				if ((fe != null) && (fe.isVisibleInPopup())) {
					fe.addToPopup(popupMenu);
				}
			}
		}

		// custom popup items
		for (JMenuItem menuItem : lastPopupMenuItems) {
			if (menuItem.isVisible()) {
				popupMenu.add(menuItem);
			}
		}

		// Null means there is nothing to show, and callers then display no menu at all.
		if (popupMenu.getComponentCount() == 0) {
			return null;
		}

		return popupMenu;
	}

	/**
	 * Returns true if popup menu is enabled
	 */
	public final boolean isPopupMenuEnabled() {
		return popupMenuEnabled;
	}

	/**
	 * Enables or disables popup menu
	 */
	public final void setPopupMenuEnabled(boolean flag) {
		popupMenuEnabled = flag;
	}

	/**
	 * Returns last popup menu location
	 */
	public final Point getLastPopupMenuLocation() {
		return lastPopupLocation;
	}

	/**
	 * Sets busy (wait) cursor
	 */
	public final void setBusyCursor() {
		viewportComponent.getComponent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Clears busy (wait) cursor
	 */
	public final void clearBusyCursor() {
		// Restores whatever cursor applies now, not the cursor that was there before
		// setBusyCursor.
		Cursor c = resolveCursor();
		viewportComponent.getComponent().setCursor(c);
	}

	/**
	 * Returns the popup menu, or null if it has not been built yet
	 */
	public final JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * Shows a menu
	 */
	public final void showMenu(MouseEvent e) {

		// consume
		e.consume();
		lastPopupLocation = new Point(e.getX(), e.getY());

		// build
		JPopupMenu m = buildPopupMenu();
		if (m == null) {
			return;
		}

		// show
		Message.print(LOG_TAG, "Showing view popup menu");
		m.show(viewportComponent.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Shows a context menu with the given item placed first. <br>
	 * Popup menu visibility and active function are both taken into consideration when deciding
	 * if the context menu should be displayed or not.
	 */
	public final void showContextMenu(MouseEvent e, JMenuItem contextItem) {
		// A ViewerComponent never shows a context menu, whatever the other settings.
		if (viewportComponent instanceof ViewerComponent) {
			return;
		}
		if (!popupMenuEnabled) {
			return;
		}
		if (activeFunction == null) {
			return;
		}

		// consume
		e.consume();
		lastPopupLocation = new Point(e.getX(), e.getY());

		// build
		JPopupMenu m = buildPopupMenu();
		if (m == null) {
			return;
		}

		// add context action if any
		if (contextItem != null) {
			// Index 0 puts the context item above even the custom first-place items.
			m.add(contextItem, 0);
		}

		// show
		Message.print(LOG_TAG, "Showing view popup menu");
		m.show(viewportComponent.getComponent(), e.getX(), e.getY());
	}

	
	/**
	 * Shows default popup menu if active function allows for it
	 */
	private void showDefaultPopup(MouseEvent e) {
		if (viewportComponent instanceof ViewerComponent) {
			return;
		}
		if (!popupMenuEnabled) {
			return;
		}
		if (activeFunction == null) {
			return;
		}
		if (!activeFunction.allowsDefaultPopup()) {
			return;
		}
		showMenu(e);
	}

	/**
	 * Mouse button pressed
	 */
	public final void mousePressed(MouseEvent e) {
		
		// The popup trigger is tested on both press and release because platforms differ in which
		// of the two events carries it.
		if (e.isPopupTrigger()) {
				showDefaultPopup(e);
			return;
		}

		// Only a non-popup press is remembered; any release clears it.
		pressEvent = e;
	}

	/**
	 * Mouse button released
	 */
	public final void mouseReleased(MouseEvent e) {
		
		if (e.isPopupTrigger()) {
			showDefaultPopup(e);
		}

		// Cleared even when the release showed a popup.
		pressEvent = null;
	}

	/**
	 * Mouse clicked -- not interesting
	 */
	public final void mouseClicked(MouseEvent e) {
	}

	/**
	 * Mouse entered -- not interesting
	 */
	public final void mouseEntered(MouseEvent e) {
	}

	/**
	 * Mouse exited -- not interesting
	 */
	public final void mouseExited(MouseEvent e) {
	}

	/**
	 * Asks any layer modifiers of this function manager to modify the given layer list.
	 */
	public final void modifyLayerList(LayerList list) {

		// trigger any layer modifiers
		ViewportFunctionGroup[] fgs = list();
		for (int i = 0; i < fgs.length; i++) {
			ViewportFunction[] fes = fgs[i].getFunctions();
			for (int ii = 0; ii < fes.length; ii++) {
				if (fes[ii] != null) {
					// Functions modify the list first. Snap layers are always added after them.
					fes[ii].modifyLayerList(list);
				}
			}
		}

		// trigger snap manager
		snapManager.addSnapLayers(list);
	}

	/**
	 * Collects the hidden objects of all functions
	 */
	public final ObjectReference[] getHiddenObjects() {

		// create list
		ArrayList<ObjectReference> list = new ArrayList<ObjectReference>();

		// query each function
		ObjectReference[] refs;
		ViewportFunctionGroup[] fgs = list();
		for (int i = 0; i < fgs.length; i++) {
			ViewportFunction[] fes = fgs[i].getFunctions();
			for (int ii = 0; ii < fes.length; ii++) {
				if (fes[ii] != null) {
					refs = fes[ii].getHiddenObjects();
					// Functions may return null for "none". Duplicates across functions are kept.
					// The result is never null, only possibly empty.
					if (refs != null) {
						for (int iii = 0; iii < refs.length; iii++) {
							list.add(refs[iii]);
						}
					}
				}
			}
		}
		return list.toArray(new ObjectReference[0]);
	}

	/**
	 * Adds a function listener to the list of current listeners
	 */
	public final void addListener(FunctionListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			// The same listener can be added twice and is then notified twice. removeListener
			// drops one copy.
			listeners.add(listener);
		}
	}

	/**
	 * Removes a function listener from the list of current listeners
	 */
	public final void removeListener(FunctionListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Removes all function listeners from the current listener list
	 */
	public final void removeAllListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**
	 * Implements cursor setter method
	 */
	public final void resetCursor() {
		Cursor c = resolveCursor();
		viewportComponent.getComponent().setCursor(c);
	}

	/**
	 * Notify listeners
	 */
	private void notifyListeners(int message) {
		FunctionListener[] l;
		synchronized (listeners) {
			l = listeners.toArray(new FunctionListener[0]);
		}
		for (int i = 0; i < l.length; i++) {
			try {
				if (message == 0) {
					// activate
					l[i].activatedFunction(this);
				} else if (message == 1) {
					// deactivate
					l[i].deactivatingFunction(this);
				} else if (message == 2) {
					// trigger
					l[i].triggeringFunction(this);
				}
			} catch (Exception e) {
				Message.printError(LOG_TAG, e, "Error while sending event");
			}
		}
	}

	/**
	 * Adds a custom menu item to the popup menu.
	 */
	public final void addPopupMenuItem(JMenuItem item) {
		popupMenuItems.add(item);
	}
	
	/**
	 * Adds a custom menu item to at the first place to the popup menu.
	 */
	public final void addPopupMenuItemFirstPlace(JMenuItem item) {
		// Each call goes in front, so the most recently added first-place item appears at the top.
		popupMenuItems.add(0, item);
	}

	/**
	 * Removes a custom menu item from the popup menu.
	 */
	public final void removePopupMenuItem(JMenuItem item) {
		popupMenuItems.remove(item);
	}

	/**
	 * Adds a custom last menu item to the popup menu.
	 */
	public final void addLastPopupMenuItem(JMenuItem item) {
		lastPopupMenuItems.add(item);
	}

	/**
	 * Removes a custom last menu item from the popup menu.
	 */
	public final void removeLastPopupMenuItem(JMenuItem item) {
		lastPopupMenuItems.remove(item);
	}
	
	/**
	 * Interface of a view function listener
	 */
	public interface FunctionListener {
		void activatedFunction(ViewportFunctionManager fm) throws Exception;
		void deactivatingFunction(ViewportFunctionManager fm) throws Exception;
		void triggeringFunction(ViewportFunctionManager fm) throws Exception;
	}
	
}
