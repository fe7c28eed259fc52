/*
 * Collects files dropped onto components and hands their paths to a Target. Each component gets an
 * AWT DropTarget that reports back to this object. Drags are accepted as copies only when they
 * carry a file list, and a completed drop turns that list into path strings for the Target given
 * at construction. dropFiles is public, so other drop sources can feed their lists into the same
 * path.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewport.overview.DragOverview;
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
import java.util.List;

/**
 * Manages drag and drop of files on target components to open the corresponding
 * resources.
 */
public final class DragOpenResource implements DataSetList.DropListener, DragOverview.DropListener, DropTargetListener
{
    /**
     * Receives the dropped paths, one string per list element; the array may be empty.
     */
    public interface Target
    {
        void droppedFiles(String[] file_names);
    }

    private Target    manager;

    /**
     * Constructor.
     */
    public DragOpenResource(List<Component> target_components, Target manager)
    {
        this.manager = manager;

        for (Component c : target_components)
        {
            addTargetComponent(c);
        }
    }

    /**
     * Adds a target component.
     */
    public final void addTargetComponent(Component c)
    {
        // The DropTarget links itself to the component and this listener. No reference is kept
        // here, so targets can't be detached through this class.
        new DropTarget(c,this);
    }

    @Override
    public final void dragEnter(DropTargetDragEvent event)
    {
        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            event.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else
        {
            event.rejectDrag();
        }
    }

    @Override
    public final void dragExit(DropTargetEvent event)
    {
        Message.printDebug("DragOpenResource", "dragExit()");
    }

    @Override
    public final void dragOver(DropTargetDragEvent event)
    {
        // The flavor is checked again on every move, so a drag without a file list stays rejected.
        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            event.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else
        {
            event.rejectDrag();
        }
    }

    @Override
    public final void drop(DropTargetDropEvent event)
    {
        Message.printDebug("DragOpenResource", "drop()");

        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            try
            {
                // The drop is accepted before its data is fetched, as AWT expects when
                // getTransferData is called during a drop.
                event.acceptDrop(DnDConstants.ACTION_COPY);

                Transferable transferable = event.getTransferable();

                // The file list flavor yields a list of java.io.File objects.
                List files = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);

                dropFiles(files);

                event.dropComplete(true);
                // Returning here keeps a finished drop away from the reject calls below. Any
                // exception, including one from the Target, falls through to them instead.
                return;
            }
            catch (Exception exception)
            {
            }
        }

        event.rejectDrop();
        event.dropComplete(false);
    }

    @Override
    public final void dropActionChanged(DropTargetDragEvent event)
    {
        Message.printDebug("DragOpenResource", "dropActionChanged()");
    }

    public final void dropFiles(List files)
    {
        // A null list counts as zero files, and the Target is still called, with an empty array.
        int n = files == null ? 0 : files.size();

        Message.print("DragOpenResource","Dropped " + n + " files");

        String[] file_names = new String[n];

        for (int i = 0; i < n ; i++)
        {
              // Concatenation gives each File's path through toString; a null element becomes the
              // text null.
              file_names[i] = "" + files.get(i);
        }

        for (int i = 0; i < n; i++)
        {
             Message.print("DragOpenResource","File " + i + " is '" + file_names[i] + "'");
        }

        manager.droppedFiles(file_names);
    }
}
