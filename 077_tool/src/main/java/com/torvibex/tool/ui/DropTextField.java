/*
 * Lets a JTextField accept a dropped string or a single dropped file. The constructor registers
 * this listener on the field, and drop writes the new text into the field and then asks the
 * TargetListener whether to keep it. If dropText returns false, the text held before the drop is
 * put back. The enter, exit, over and action-changed callbacks do nothing, so no drag is refused
 * before the drop itself.
 */
package com.torvibex.tool.ui;

import com.torvibex.tool.message.Message;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.JTextField;

/**
 * Listener that handles text and file drops on a JTextField
 */
public final class DropTextField implements DropTargetListener {

    private JTextField textField;
    private DropTextField.TargetListener targetListener;

    public DropTextField(JTextField textField, DropTextField.TargetListener targetListener) {
    	this.textField = textField;
        this.targetListener = targetListener;

        // The DropTarget is not kept here; creating it with the field as its component attaches it
        // to that field, which routes drop events to this listener.
        new DropTarget(this.textField, this);
    }

    @Override
    public final void dragEnter(DropTargetDragEvent dtde) {}

    @Override
    public final void dragExit(DropTargetEvent dtde) {}

    @Override
    public final void dragOver(DropTargetDragEvent dtde) {}

    @Override
    public final void drop(DropTargetDropEvent dtde) {
        Message.printDebug("DropTextField", "drop in textfield");
        // String data is tested first, so a transfer that offers both text and a file list is
        // handled as text.
        if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String currentValue = textField.getText();
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable tr = dtde.getTransferable();
                String s = (String) tr.getTransferData(DataFlavor.stringFlavor);
                // The candidate is written into the field before dropText runs because the
                // listener reads it from the field; currentValue, saved above, is what a refusal
                // restores.
                textField.setText(s);

                boolean accept = targetListener.dropText(textField);
                Message.print("DropTextField", "Drop text is OK? " + accept);
                if (!accept) {
                    textField.setText(currentValue);
                }

                // The drop is reported as complete even when the listener refused the text,
                // because the data itself was transferred.
                dtde.dropComplete(true);
                return;
            }catch (Exception e){
                Message.printError("DropTextField", e, "Error while drop text");
                dtde.rejectDrop();
                dtde.dropComplete(false);
                return;
            }
        }else if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
            try {
                String currentValue = textField.getText();
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable tr = dtde.getTransferable();
                List<File> s = (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
                // Only a list of exactly one file is used; an empty list or several files leave
                // the field untouched, yet the drop still ends as complete.
                if(s.size()==1) {
                    File file = s.get(0);
                    textField.setText(file.getPath());
                    boolean accept = targetListener.dropText(textField);
                    Message.print("DropTextField", "Drop text is OK? " + accept);
                    if (!accept) {
                        textField.setText(currentValue);
                    }
                }
                dtde.dropComplete(true);
                return;

            }catch (Exception e){
                Message.printError("DropTextField", e, "Error while drop text");
            }
        }
        // Reached when neither flavor is offered, or when the file branch threw and the error was
        // logged.
        dtde.rejectDrop();
        dtde.dropComplete(false);
    }

    @Override
    public final void dropActionChanged(DropTargetDragEvent dtde) {}

    public interface TargetListener{
        /**
         *
         * @param textField TextField that receive the drop
         * @return true if the drop is accepted
         */
       boolean dropText(JTextField textField);
    }

}
