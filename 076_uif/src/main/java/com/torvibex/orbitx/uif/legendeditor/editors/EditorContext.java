/*
 * Holds what editors share at run time: an optional LegendEditorManager, the viewport they work
 * against, and the listeners that fireModifierChange notifies. The deprecated constructors fill
 * viewport and leave viewportComponent null, and the others do the reverse. Each access to the
 * listener list synchronizes on the list itself.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class EditorContext {
	
	private LegendEditorManager manager;
	private I_Viewport viewport;
	private I_ViewportComponent viewportComponent;
	/**
	 * The same listener may be added twice, and it is then notified once per entry.
	 */
	private ArrayList<I_ModifierSetEditorListener> listeners;
	
	@Deprecated
	public EditorContext(I_Viewport viewport) {
		this(null, viewport);
	}

	@Deprecated
	public EditorContext(LegendEditorManager manager, I_Viewport viewport) {
		this.manager = manager;
		this.viewport = viewport;
		listeners = new ArrayList<I_ModifierSetEditorListener>();
	}
	
	public EditorContext(I_ViewportComponent viewportComponent) {
		this(null, viewportComponent);
	}
	
	public EditorContext(LegendEditorManager manager, I_ViewportComponent viewportComponent) {
		this.manager = manager;
		this.viewportComponent = viewportComponent;
		listeners = new ArrayList<I_ModifierSetEditorListener>();
	}
	
	public final LegendEditorManager getManager() {
		return manager;
	}
	
	public final I_ViewportComponent getViewportComponent() {
		return viewportComponent;
	}

	/**
	 * @deprecated Please use {@link #getViewportComponent()} instead
	 */
	@Deprecated
	public final I_Viewport getViewport() {
		return viewport;
	}
	
	public final void addListener(I_ModifierSetEditorListener listener) {
		if(listener == null) {
			return;
		}
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Removes only the first occurrence when the listener was added more than once.
	 */
	public final void removeListener(I_ModifierSetEditorListener listener) {
		if(listener == null) {
			return;
		}
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	public final void removeAllListeners() {
		synchronized (listeners) {
			listeners.clear();			
		}
	}
	
	public final int getListenerCount() {
		synchronized (listeners) {
			return listeners.size();
		}
	}
	
	/**
	 * Copies the listeners under the lock and calls them outside it, so a listener may add or
	 * remove listeners while being notified; a RuntimeException from one listener is logged and
	 * the rest are still called.
	 */
	public final void fireModifierChange(I_ModifierSetEditor editor, String parameterName) {
		I_ModifierSetEditorListener[] l;
		synchronized (listeners) {
			l = listeners.toArray(new I_ModifierSetEditorListener[0]);
		}
		for (int i=0; i<l.length; i++) {
			try {
				l[i].modifierChanged(editor, parameterName);
			}
			catch(RuntimeException e) {
				Message.printError("EditorContext", e, "Error while firing modifier change event");
			}
		}
	}

}
