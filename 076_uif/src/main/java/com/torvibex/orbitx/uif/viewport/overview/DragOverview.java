package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Drop target that accepts string and file-list drags as copies. Strings are looked up in the data
 * set list, and file lists are handed to the registered DropListeners.
 */
public class DragOverview implements DropTargetListener
{
	private DropTarget target;
	private DataSetList dataSetList;

	/**
	 * Constructor.
	 * 
	 * @param component
	 *            The component that accepts drops
	 * @param dataSetList
	 *            The list in which dropped data set ids are looked up
	 */
	protected DragOverview(JComponent component,
			DataSetList dataSetList)
	{
		this.dataSetList = dataSetList;
		this.target = new DropTarget(component,
				this);
	}

	protected void addTargetComponent(Component cmp)
	{
		// This DropTarget is not kept. It stays attached to cmp and sends its events to this same
		// listener.
		new DropTarget(cmp, this);
	}

	/**
	 * Retrieve the drop target.
	 * 
	 * @return the drop target of the main component
	 */
	public DropTarget getTarget()
	{
		return this.target;
	}

	/**
	 * Called on drag enter. We accept strings and file lists.
	 */
	@Override
	public void dragEnter(DropTargetDragEvent event)
	{
		// Same flavor test as dragOver. Keep both in step so a drag accepted on enter is not
		// rejected while it moves.
		if (event.isDataFlavorSupported(DataFlavor.stringFlavor)
				|| event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			event.acceptDrag(DnDConstants.ACTION_COPY);
		}
		else
		{
			event.rejectDrag();
		}
	}

	@Override
	public void dragExit(DropTargetEvent arg0)
	{
	}

	@Override
	public void dragOver(DropTargetDragEvent event)
	{
		if (event.isDataFlavorSupported(DataFlavor.stringFlavor)
				|| event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			event.acceptDrag(DnDConstants.ACTION_COPY);
		}
		else
		{
			event.rejectDrag();
		}
	}

	/**
	 * Called on drag and drop action. If the transferable is a string, the
	 * matching data set item is made visible in the overview. If it
	 * is a file list, the files are passed to the registered listeners.
	 * 
	 * @param event
	 */
	@Override
	public void drop(DropTargetDropEvent event)
	{
		Transferable transferable;
		if (event.isDataFlavorSupported(DataFlavor.stringFlavor))
		{
			// acceptDrop comes before getTransferData, and each path then calls dropComplete
			// exactly once.
			event.acceptDrop(DnDConstants.ACTION_COPY);
			String s;
			DataSetItem item = null;
			try
			{
				transferable = event.getTransferable();
				s = (String) transferable
						.getTransferData(DataFlavor.stringFlavor);
				// Look up the DataSetItem for the dropped string
				item = this.dataSetList.find(s);
				// Success is reported even when find returns null. A string that matches no item
				// is simply ignored below.
				event.dropComplete(true);
			}
			catch (Exception e)
			{
				Message.printError("DragOverview", e,
						"Error while processing drop");
				event.dropComplete(false);
			}
			// Items without a data set are skipped. Other items are made visible in the overview.
			if (item != null && item.getDataSet() != null)
			{
				// Make the item visible in the overview
				item.setVisibleInOverview(true);
			}
		}
		else if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			event.acceptDrop(DnDConstants.ACTION_COPY);
			List fileList = null;
			try
			{
				transferable = event.getTransferable();
				fileList = (List) transferable
						.getTransferData(DataFlavor.javaFileListFlavor);
				event.dropComplete(true);
			}
			catch (Exception e)
			{
				event.dropComplete(false);
				Message.printError("DragOverview", e,
						"Error while retrieving transferrable!");
			}
			// listeners stays null until the first addListener, so a file drop with no listeners
			// does nothing. Listeners run after dropComplete and outside the try.
			if (fileList != null && this.listeners != null)
			{
				for (DropListener listener : this.listeners)
				{
					listener.dropFiles(fileList);
				}
			}
		}
		else
		{
			// Neither flavor is present: reject the drop and report failure.
			event.rejectDrop();
			event.dropComplete(false);
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent arg0)
	{
	}

	public static interface DropListener
	{
		void dropFiles(List fileList);
	}

	/**
	 * Created lazily by addListener. Duplicates are not filtered, so a listener added twice is
	 * called twice.
	 */
	private List<DropListener> listeners;

	public void addListener(DropListener listener)
	{
		if (listeners == null)
		{
			listeners = new ArrayList<DropListener>();
		}
		listeners.add(listener);
	}
}
