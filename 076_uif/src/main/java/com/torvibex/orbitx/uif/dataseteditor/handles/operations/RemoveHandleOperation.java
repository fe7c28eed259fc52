package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handle Operation to remove a Point from a Handle group.
 */
public final class RemoveHandleOperation implements HandleOperation {
	private HandleGroup[] groups;
	private Listener      listener;
private Component component;
	   
	/**
	 * Creates a new instance of RemoveHandleOperation for one HandleGroup.
	 * Adds the callback function.
	 * The Handle, not the Coordinate, is returned.
	 * 
	 * @param hgroup HandleGroup
	 * @param l callback
	 * @param component parent component
	 */
	public RemoveHandleOperation(HandleGroup hgroup, Listener l, Component component) {
		this(new HandleGroup[] { hgroup }, l, component);
	}

	/**
	 * Creates a new instance of RemoveHandleOperation for 1..n HandleGroups.
	 * Adds the callback function.
	 * 
	 * @param hgroups HandleGroups
	 * @param l callback
	 * @param component parent component
	 */
	public RemoveHandleOperation(HandleGroup[] hgroups, Listener l, Component component) {
		groups   = hgroups;
		listener = l;
		this.component=component;
	}

	/**
	 * See HandleOperation interface.
	 * 
	 * @return handle groups
	 */
	public final HandleGroup[] getHandleGroups() {
		return groups;
	}
	
	/**
	 * Handles mouse pressed event and pass it under a listener object
	 * if there are enough points in the group.
	 * 
	 * @param ev HandleEvents
	 * @return true if Handles are modified
	 */
	public final boolean pressed(HandleEvent[] ev) {
		// Check if needed conditions are satisfied...
		for (int i = 0; i < ev.length; i++) {
			// Validation runs over all events before anything is removed, so one rejected event
			// leaves every group unchanged.
			if (ev[i].getHandle() == null) {
				// Only point handles shall generate input for this operation.
				return false;
			}

			// Is event on managed group?
                    HandleGroup hg = ev[i].getGroup();
                    boolean inh = false;
                    if (hg!=null) {
                        for (int ig=0; ig<this.groups.length; ig++) {
                            if (this.groups[ig]==hg) { inh = true; break; }
                        }
                    }
                    if (!inh) { return false; }

			Handle lasth = ev[i].getHandle();
			HandleGroup hgr = ev[i].getGroup();

			// Do we have enough points in the group
			// for point removal to be still enabled?
			Handle[] hnds = hgr.getHandles();
			int len = hnds.length;
			for (int j = 0; j < ev.length; j++) {
				if (j != i && ev[j].getGroup() == hgr) { len--; }
			}
			boolean closed = hgr.isClosed();
			String hnd_type = lasth.getType();



			// A closed group keeps at least 3 handles and an open non-point group more than 2. A
			// "POINT_POINT" handle is never removable when only one group is managed.
			if (
                (closed && (len <= 3)) ||
                (!closed && !hnd_type.equals("POINT_POINT") && (len<=2)) ||
                (hnd_type.equals("POINT_POINT") && (groups.length==1))
            ) {
				Message.print("RemoveHandleOperation",
							  "There is a point with <= 1 points (Point) or a " +
							  "part with 2 points (Line) or 3 points (area)");
				return false;
			}
		}

		// Everything is OK => remove handle from the HandleGroups.
		Handle[] hs = new Handle[ev.length];

		for (int i = 0; i < ev.length; i++) {
			HandleGroup hgr = ev[i].getGroup();
			Handle lasth = ev[i].getHandle();

			Handle[] hnds = hgr.getHandles();
			// Arrays.asList is fixed-size, so it is copied before removing. remove drops the first
			// element equal to lasth. Handles are re-read per event, so several events on one
			// group each see the previous removal.
			List oldl = Arrays.asList(hnds);
			List neww = new ArrayList();
			neww.addAll(oldl);
			neww.remove(lasth);

			hgr.setHandles((Handle[]) neww.toArray(new Handle[0]));
                    // hs matches ev index by index.
                    hs[i] = ev[i].getHandle();
		}

		// Unlike MoveLineOperation, there is no null check here, so a listener is required.
		listener.removePoint(ev, hs);

		return true;
	}

	/**
	 * Does nothing.
	 * 
	 * @param e HandleEvents
	 */
	public final void dragged(HandleEvent[] e) {
		;
	}

    /**
     * Does nothing.
     * 
     * @param e HandleEvents
     */
    public final void released(HandleEvent[] e) {
    	;
    }
	
	/**
	 * Callback interface for RemoveHandleOperation.
	 */
	public interface Listener {
		/**
		 * Called if operation was performed. Parameters let l function
		 * decide to perform undo operation by adding the Point.
		 * 
		 * @param ev HandleEvents
		 * @param points Handles of removed points
		 */
		void removePoint(HandleEvent[] ev, Handle[] points);
	}
}
