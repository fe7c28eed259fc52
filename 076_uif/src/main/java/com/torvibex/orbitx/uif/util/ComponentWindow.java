package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A window (dialog or frame) showing the component of a content.
 */
public final class ComponentWindow
implements CursorManager.I_CursorSetter {
	/**
	 * Represents the content of a component window showing the
	 * visual component and all other owners parameters.
	 */
	public interface Content {
		/**
		 * Called when the content has been added in a component window.
		 */
		public void addedToWindow(ComponentWindow componentWindow);
		/**
		 * Gets the component window holding the content.
		 */
		public ComponentWindow getComponentWindow();
		/**
		 * Gets the window title.
		 */
		public String getWindowTitle();
		/**
		 * Gets the window component.
		 */
		public JComponent getWindowComponent();
		/**
		 * Gets the cursor to display when window is ready. If
		 * null default cursor is used.
		 */
		public Cursor getWindowCursor();
	};//End of Content
	/**
	 * A simple content class.
	 */
	public static class SimpleContent
	implements Content {
		/** The window title */
		private String windowTitle;
		/** The window component */
		private JComponent windowComponent;

		/**
		 * Create a SimpleContent.
		 * @param windowTitle The window title.
		 * @param windowComponent The window component.
		 */
		public SimpleContent(String windowTitle, JComponent windowComponent){
			this.windowTitle = windowTitle;
			this.windowComponent = windowComponent;
		}

		@Override
		public void addedToWindow(ComponentWindow componentWindow){
		}
		@Override
		public ComponentWindow getComponentWindow() {
			// Keeps no reference to its window, so this is always null.
			return null;
		}
		@Override
		public String getWindowTitle() {
			return windowTitle;
		}
		@Override
		public JComponent getWindowComponent() {
			return windowComponent;
		}
		@Override
		public Cursor getWindowCursor() {
			return null;
		}
	}//End of SimpleContent
	
	/** The window title */
	private String windowTitle;
	/** The content of the window */
	private Content content;
	/** The window created from the content */
	private Window window;

	/**
	 * Create a dialog containing a visual component.
	 * @param invoker The invoker when the dialog is created or null.
	 * @param windowTitle The window title.
	 * @param content The content of the dialog.
	 * @param modal Modal dialog if true.
	 */
	public ComponentWindow(Component invoker,
			String windowTitle,
			Content content,
			boolean modal){
		// Rejected before any window is built or cursor setter registered.
		if(content==null){
			throw new IllegalArgumentException("ComponentWindow : Content is null");
		}
		this.windowTitle = windowTitle;
		this.content = content;
		// A null title falls back to the content's own title.
		if(windowTitle==null){
			this.windowTitle = content.getWindowTitle();
		}
		window = MessageDialog.createDialog(invoker, this.windowTitle, modal, content.getWindowComponent());
		// Registered only after the window is assigned, because the cursor callbacks use it.
		CursorManager.addCursorSetter(this);
		// Called last so the content sees a fully built window.
		this.content.addedToWindow(this);
	}

	/**
	 * Create a dialog containing a visual component.
	 * @param invoker The invoker when the dialog is created or null.
	 * @param content The content of the dialog.
	 * @param resizable True if the dialog is resizable.
	 */
	public ComponentWindow(Component invoker,
			Content content,
			boolean resizable){
		// Resizable is applied after creation, and only to Dialog or Frame windows.
		this(invoker, content);
		if(window instanceof Dialog){
			((Dialog)window).setResizable(resizable);
		}else if(window instanceof Frame){
			((Frame)window).setResizable(resizable);
		}
	}

	/**
	 * Create a non-modal dialog containing a visual component.
	 * @param invoker The invoker when the dialog is created or null.
	 * @param content The content of the dialog.
	 */
	public ComponentWindow(Component invoker,
			Content content){
		// A null title here makes the content's title be used. The dialog is not modal.
		this(invoker, null, content, false);
	}

	/**
	 * Create the window from a Content.
	 * @param content The content to open in the window.
	 */
	public ComponentWindow(Content content){
		this(content, content.getWindowTitle());
	}
	
	/**
	 * Create the window from a Content.
	 * @param content The content to open in the window.
	 * @param windowTitle The window name.
	 */
	public ComponentWindow(Content content, String windowTitle){
		if(content==null){
			throw new IllegalArgumentException("ComponentWindow : Content is null");
		}
		this.content = content;
		this.windowTitle = windowTitle;
		if(windowTitle==null){
			this.windowTitle = content.getWindowTitle();
		}
		
		window = MessageDialog.createFrame(this.windowTitle, content.getWindowComponent());
		CursorManager.addCursorSetter(this);
		this.content.addedToWindow(this);
	}

	/**
	 * Close the window.
	 */
	public final void close(){
		// A second close does nothing.
		if(window==null){
			return;
		}
		// With content cleared, later cursor calls return early.
		content = null;
		window.dispose();
		window = null;
		CursorManager.removeCursorSetter(this);
	}

	/**
	 * Gets the content of the component window.
	 * @return The content of the component window.
	 */
	public final Content getContent() {
		return content;
	}

	/**
	 * Gets the dialog or null if not initialized.
	 * @return The dialog or null.
	 */
	public final Window getWindow() {
		return window;
	}

	/**
	 * Modify the window title.
	 * @param windowTitle The new window title.
	 */
	public final void setWindowTitle(String windowTitle) {
		if(windowTitle==null){
			return;
		}
		// Any window that is not a JDialog is cast to JFrame.
		if(window instanceof JDialog){
			((JDialog)window).setTitle(windowTitle);
		}else{
			((JFrame)window).setTitle(windowTitle);
		}
	}

	@Override
	public final void setBusyCursor() {
		// Content is null only after close, which also clears the window. This guard keeps the
		// window from being used after that.
		if(content==null){
			return;
		}
		window.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

	@Override
	public final void clearBusyCursor() {
		if(content==null){
			return;
		}
		// Restores the content's cursor, or the default cursor when it gives none.
		Cursor cursor = content.getWindowCursor();
		if(cursor==null){
			cursor = Cursor.getDefaultCursor();
		}
		window.setCursor(cursor);
	}


}
