/*
 * Photo function that opens the selected photo's file through Document.openDocument, and it is
 * offered only in the popup menu because addToToolbar adds nothing. Its single action is created
 * with this object as listener, so actionPerformed runs when the action fires. updateEnabled turns
 * the action on only when the map is ready and a photo is selected.
 */
package com.torvibex.app.ext.photolocator2.function;

import com.torvibex.app.ext.photolocator.function.I_PhotoFunction;
import com.torvibex.app.ext.photolocator.function.PhotoFunctionGroup;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.IOException;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ShowPhotoFunction implements I_PhotoFunction, ToolAction.Listener {

    public static final String NAME = "ShowPhoto";

    private ToolAction action;

    private PhotoFunctionGroup photoFunctionGroup;

    public ShowPhotoFunction(PhotoFunctionGroup photoFunctionGroup) {
        this.photoFunctionGroup = photoFunctionGroup;

        // create action

        action = ToolActionFactory.create("photolocator.popup.name", "photolocator.popup.action", "Show photo", "Show the photo.", this);
    }

    public void updateEnabled() {

        // update enabled for action

        Photo photo = photoFunctionGroup.getPhotoBrowser().getSelectedPhoto();
        // Both conditions must hold: a selected photo while the map is not ready still leaves the
        // action disabled.
        action.setEnabled(photoFunctionGroup.getMap().isReady() && photo != null);
    }

    public void addToToolbar(JToolBar bar, boolean includeText) {
    }

    public void addToPopup(JPopupMenu menu) {
        action.addTo(menu);
    }

    public String getName() {
        return NAME;
    }

    public ToolAction getAction() {
        return action;
    }

    public void actionPerformed(ToolAction actionEvent) {

        // show action

        if (actionEvent == action) {
            Photo photo;
            // Here the selection is read from the browser's photo list, and with no selected photo
            // the action does nothing.
            if ((photo = photoFunctionGroup.getPhotoBrowser().getPhotoList().getSelectedPhoto()) == null) {
                return;
            }
            String path = photo.getFile().getPath();

            try {
                // The path is turned into a canonical absolute path before opening; an IOException
                // raised here is logged and the action ends.
                Document.openDocument(new File(path).getCanonicalPath());
            } catch (IOException exception) {
                Message.printError("ShowPhotoFunction", exception, "Error bij openen foto.");
                return;
            }

            return;
        }
    }

}
