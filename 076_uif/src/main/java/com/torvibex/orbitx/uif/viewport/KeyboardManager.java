package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * The KeyboardManager manages a set of keystrokes, per desktop, as well as a set of valid windows.
 */
public final class KeyboardManager implements AWTEventListener
{
	/**
	 * Marker interface. While the viewport's active function implements it, eventDispatched
	 * ignores every key press.
	 */
	public interface NoKeyEvents
	{
	}

	private UIFDesktop desktop;
        private ViewportFunctionManager viewportFunctionManager;
	private ArrayList<ToolAction> actions;
	/**
	 * Snapshot of actions, rebuilt under the actions lock on every change. eventDispatched and
	 * printKeystrokes read it without locking, so a concurrent add or remove never alters an array
	 * that is being iterated.
	 */
	private ToolAction[] actionArray;
	private Window window;
	private List<Window> validWindows;
        
	/**
	 * Modifier state of the last dispatched event. It is reset for every event and set only for
	 * KEY_PRESSED, so a release or typed event clears it.
	 */
	private boolean ctrlDown, shiftDown, altDown;

        
	/**
	 * Exactly one of desktop or viewportFunctionManager is set, depending on the constructor;
	 * resolveViewportManager picks whichever is present.
	 */
	public KeyboardManager(final UIFDesktop desktop)
	{
		this.desktop = desktop;
		actions = new ArrayList<>();
		actionArray = actions.toArray(new ToolAction[0]);
	}

        public KeyboardManager(final ViewportFunctionManager desktop)
	{
		this.viewportFunctionManager = desktop;
		actions = new ArrayList<>();
		actionArray = actions.toArray(new ToolAction[0]);
	}
        
	public final void addValidWindow(final Window w)
	{
		if (validWindows == null)
			validWindows = new ArrayList<>();
		
		validWindows.add(w);
	}
        
        /**
         * The desktop's manager is looked up on every call rather than cached, so a manager
         * swapped on the desktop is picked up.
         */
        private ViewportFunctionManager resolveViewportManager()
        {
            if (desktop != null)
                return desktop.getViewportFunctionManager();
            else
                return viewportFunctionManager;
        }
	
	/**
	 * Registers with the toolkit for key events of the whole application, not only the viewport.
	 * Pair it with stopListening, or this listener keeps receiving events.
	 */
	public final void startListening()
	{
		Toolkit toolkit = resolveViewportManager().getViewportComponent().getComponent().getToolkit();
		toolkit.addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
	}

	public final void stopListening()
	{
		Toolkit toolkit = resolveViewportManager().getViewportComponent().getComponent().getToolkit();
		toolkit.removeAWTEventListener(this);
	}

	/**
	 * Duplicates are ignored: an action already registered keeps its position instead of moving to
	 * the front. Earlier actions are tried first when a keystroke matches several.
	 */
	public final void addInFront(final ToolAction action)
	{
		synchronized(actions)
		{
			if (!actions.contains(action))
			{
				actions.add(0, action);
				actionArray = actions.toArray(new ToolAction[0]);
			}
		}
	}

	public final void add(final ToolAction action)
	{
		synchronized(actions)
		{
			if (!actions.contains(action))
			{
				actions.add(action);
				actionArray = actions.toArray(new ToolAction[0]);
			}
		}
	}

	public final void remove(final ToolAction action)
	{
		synchronized(actions)
		{
			actions.remove(action);
			actionArray = actions.toArray(new ToolAction[0]);
		}
	}

	public final void printKeystrokes()
	{
		ToolAction[] keystrokes = actionArray;
		Message.print("KeyboardManager", " * Number of keystrokes : "+keystrokes.length);
		for (int i = 0; i < keystrokes.length; i++)
		{
			ToolAction action = keystrokes[i];
			
			String mnemonic = action.getMnemonic();
			if (mnemonic != null)
				Message.print("KeyboardManager", "  - Checking action '"+action.getLabel()+"' mnemonic '"+mnemonic+"'");
		}
	}

	public final boolean getCtrlStatus()
	{
		return ctrlDown;
	}

	public final boolean getShiftStatus()
	{
		return shiftDown;
	}

	public final boolean getAltStatus()
	{
		return altDown;
	}
	
	/**
	 * The order of checks decides precedence. Editing widgets, modal dialogs, NoKeyEvents
	 * functions, menu accelerators and Escape all take a key press before any registered
	 * ToolAction sees it.
	 */
	@Override
	public final void eventDispatched(final AWTEvent e)
	{
		ctrlDown = false;
		shiftDown = false;
		altDown = false;
		
		if (!(e instanceof KeyEvent))
			return;
		
		KeyEvent ke = (KeyEvent)e;
		int id = ke.getID();
		if (id != KeyEvent.KEY_PRESSED)
			return;
		
		ctrlDown = ke.isControlDown();
		shiftDown = ke.isShiftDown();
		altDown = ke.isAltDown();
		
		boolean discard = false;
		
		// Get the component that went and dispatched the event
		Component comp = ke.getComponent();
		// These components use keys for editing or navigation themselves, so presses inside them
		// are never routed to actions.
		if (comp instanceof TextComponent ||
		    comp instanceof JComboBox ||
		    comp instanceof JSpinner ||
		    comp instanceof JTable ||
		    comp instanceof JTree ||
		    comp instanceof JTextComponent)
		{
			// If the component that consumed the event belongs to a group where
			// the keystrokes must be discarded, acknowledge
			discard = true;
		}
		
		if (discard)
		{
			Message.printWarning("KeyboardManager", "Certain component types are discarded : "+comp);
			return;
		}
		
		
		// Check if the event landed in the parentWindow to which this toolbox is associated
		if (window == null)
		{
			// The owning window is resolved once and cached. If the viewport has no parent window
			// yet, the event is dropped and the lookup is retried on the next event.
			window = Components.getParentWindow(resolveViewportManager().getViewportComponent().getComponent());
			if (window == null)
				return;
		}

		
		// Get the parentWindow to which the component where the event happened belongs to
		Component c = ke.getComponent();
		Window parentWindow = Components.getParentWindow(c);
		if (parentWindow == null)
			return;
		

		boolean validWindow = parentWindow == window;
		if (!validWindow && parentWindow instanceof Dialog)
		{
			validWindow = parentWindow.getOwner() == window;
		}
		
		// Otherwise the window must be one of the valid windows
		if (!validWindow && validWindows != null)
		{
			validWindow = validWindows.contains(parentWindow);
		}
		if (!validWindow)
			return;
		
		
		
		
		// Ignore keystrokes in modal dialogs
		if (parentWindow instanceof Dialog && ((Dialog)parentWindow).isModal())
			return;


		
		// If the current active function is a NoKeyEvents function, ignore any
		// keystrokes.
                if (resolveViewportManager().getActiveFunction() instanceof NoKeyEvents)
			return;
		
		// From here on, we are safely dealing with keystrokes that either belong
		// to the top level parentWindow, or to valid subpanels of the current ToolBox.
		
		
		// Create a a KeyStroke from the KeyEvent
		KeyStroke keystroke = KeyStroke.getKeyStrokeForEvent(ke);
		// A keystroke that cannot be built cannot match anything, so dispatch stops.
		if (keystroke == null)
			return;
		
		
		// First, see if the keystroke is an accelerator in the MenuBar
		// If it is, the menubar will deal with the keystroke so it will not be passed to any ToolAction listener
		// (except the listener associated to the menu itself, of course)
		boolean menubarWillHandleThis = false;
		
		// Only a JFrame's menu bar is examined, and only the direct items of each menu. Items
		// inside nested submenus are not scanned.
		if (parentWindow instanceof JFrame)
		{
			JMenuBar menubar = ((JFrame)parentWindow).getJMenuBar();
			if (menubar != null)
			{
				// For each element in the menubar...
				for (int i = 0; i < menubar.getMenuCount(); i++)
				{
					// Get the menu
					JMenu menu = menubar.getMenu(i);
					if (menu == null)
						continue;
					
					// See if the keystroke is associated with an accelerator to one of the menu
					// items
					for (int j = 0; j < menu.getItemCount(); j++)
					{
						JMenuItem item = menu.getItem(j);
						// Separators come back as null items and are skipped.
						if (item == null)
							continue;
						
						KeyStroke stroke = item.getAccelerator();
						if (stroke == null)
							continue;
						
						// KeyStroke extends AWTKeyStroke, so equality compares key code, modifiers
						// and press/release kind.
						if (stroke.equals(keystroke))
							menubarWillHandleThis = true;
						
						if (menubarWillHandleThis)
							break;
					}
					
					if (menubarWillHandleThis)
						break;
				}
			}
		}

		
		// If the menubar will consume the keystroke, then onward with your business!
		if (menubarWillHandleThis)
		{
			Message.print("KeyboardManager", "The menubar will handle keystroke '"+keystroke+"'");
			return;
		}
		
		
		// OK, the execution gets here only when there is no active modal dialog and
		// when the menubar is not interested in capturing the current keystroke.
		// This means that the keyboard interception is likely to be aimed at the main
		// desktop.
		// Therefore we will be listing here all keyboard interceptions which are intended
		// to override the default OS and Java behavior:
		// * Escape, interrupts current editing and brings the current function to pan
		
		// If the mnemonic is the escape key (key code 27), then try to turn the pan
		// tool back on
		if (ke.getKeyChar() == 27)
		{
			Message.print("KeyboardManager", "Activate pan function when click 'Escape' button");
			if (desktop != null)
				NavigationActions.activatePanFunction(desktop);
			else
			{
				// Built on a function manager: its own 2D or 3D pan function
				ViewportFunction pan = viewportFunctionManager.findFunction(PanFunction.class);
				if (pan == null)
					pan = viewportFunctionManager.findFunction(PanFunction3D.class);
				if (pan != null && !viewportFunctionManager.isActiveFunction(pan))
					viewportFunctionManager.setActiveFunction(pan);
			}
			return;
		}

		
		// Now, try to find a ToolAction that might consume the current keystroke
 		ToolAction[] ka = actionArray;
		
		// Find all the keystrokes registered to this ToolBox which are enabled and match
		// the current keystroke
		ArrayList<ToolAction> lka = new ArrayList<ToolAction>();
		// Matches are collected in registration order. A disabled action is skipped even if it
		// accepts the keystroke.
		for (int i = 0; i < ka.length; i++)
		{
			ToolAction action = ka[i];
			boolean enabled = false;
			
			enabled = action.isEnabled();
			
			boolean accepts = action.accepts(keystroke);
			
			
			if (enabled && accepts)
				lka.add(action);
		}
		
		// Several matches are only logged; all of them are still tried in order below.
		if (lka.size() > 1)
		{
			Message.printWarning("KeyboardManager", "Multiple actions ("+lka.size()+") intercept keystroke "+KeyEvent.getKeyText(ke.getKeyCode()));
			
			for (ToolAction action : lka)
			{
				Message.print("KeyboardManager", "Action '"+action.getCommand()+"', '"+action.getLabel()+"', "+action.getClass().getName());
			}
		}
		
		// Try the actions, one by one
		for (ToolAction action : lka)
                {
			Message.print("KeyboardManager", "Applying keystroke '"+keystroke+"' to action '"+action.getCommand()+"', '"+action.getLabel()+"', "+action.isEnabled()+", "+action.getClass().getName());
			// Returning true stops dispatch, so later matches never run. Returning false passes
			// the keystroke to the next matching action.
			if (action.doAction2())
			{
				Message.print("KeyboardManager", "Action consumed");
				break;
			}
			else
				Message.print("KeyboardManager", "Action not consumed");			
		}
	}
}
