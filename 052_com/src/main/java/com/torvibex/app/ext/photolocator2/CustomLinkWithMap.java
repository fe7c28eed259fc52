/*
 * Keeps the photo list and the map selection in step in both directions. The constructor registers
 * it as a listener on both sides. A list selection finds the matching map elements and selects the
 * first one. A map selection reads the object's "Image" attribute, picks that file's parent folder
 * in the shared combo box model, then selects the matching photo in the list. Two guard flags stop
 * the echo when one side's update notifies the other, and nothing happens until setEnabled(true)
 * is called.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.ext.photolocator.dataset.I_MapInterface;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.tool.message.Message;

import javax.swing.DefaultComboBoxModel;

public class CustomLinkWithMap implements I_MapInterface.SelectionListener<ObjectHolder>,  
	PhotoList.Listener<Photo> {
    
    
    /**
     * Map side of the link: it finds photos for list selections and supplies the "Image" attribute
     * for map selections.
     */
    private I_MapInterface mapInterface;
    private PhotoList<Photo> photoList;
    
    // variables for looping events
    private boolean updatingFromList = false;
    /**
     * Each flag is set only inside one handler's try block and cleared in its finally block, so an
     * exception cannot leave the other direction muted.
     */
    private boolean updatingFromMap = false;
    
    // overall enabled state
    private boolean enabled = false;
    
    /**
     * Shared with the folder combo box of the owning panel, so selecting an item here changes what
     * that combo shows and fires its item listeners.
     */
    private DefaultComboBoxModel comboModel; 
    
    /**
     * Constructs a CustomLinkWithMap instance.
     * 
     * @param mapInterface
     * @param clientPhotoList
     * @param myComboModel
     */
	public CustomLinkWithMap(I_MapInterface mapInterface, PhotoList<Photo> clientPhotoList, 
			DefaultComboBoxModel myComboModel) {
	    
	    this.comboModel = myComboModel;
	    
		this.mapInterface = mapInterface;
		this.photoList = clientPhotoList;

		// Registering here means events arrive from construction on; the enabled flag, false by
		// default, is what keeps the link inactive until switched on.
		this.mapInterface.addSelectionListener(this);
		this.photoList.addListener(this);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

    @Override
    public void photoAdded(PhotoList<Photo> list, Photo photo) {
    }

    @Override
    public void photoRemoved(PhotoList<Photo> list, Photo photo) {
    }

    @Override
    public void photoChanged(PhotoList<Photo> list, Photo photo) {
    }

    @Override
    public void photoSelectionChanged(PhotoList<Photo> list) {
        if (!enabled) {
            return;
        }
        
        // A list change caused by photoSelected below arrives while updatingFromMap is set;
        // returning here stops it from selecting on the map again.
        if (updatingFromMap) {
            return;
        }
        
        try {
            this.updatingFromList = true;
            
            // Get the element
            Object[] bezienElt = this.mapInterface.findPhoto(list.getSelectedPhoto());
            
            // Select the first match
            if (bezienElt.length > 0) {
                // Only the first of possibly several matching map elements is selected; with no
                // match the map selection is left unchanged.
                this.mapInterface.select(bezienElt[0]);    
            }    
        } catch (Exception ex) {
            // A failed lookup is only logged, and the list selection stays as the user made it.
            Message.printError("CustomLinkWithMap", ex, "Error while finding photo.");
        } finally {
            this.updatingFromList = false; 
        }
    }
    
    @Override
    public void photoSelectionDoubleclicked(PhotoList<Photo> list) {
    }
    
    @Override
    public void photoSelectionRightclicked(PhotoList<Photo> list) {
    }

    
    @Override
    public void photosCleared(PhotoList<Photo> list) {
    }

    @Override
    public void photoSelected(ObjectHolder object) {
        if (!enabled) {
            return;
        }
        
        // If the select call above notifies this listener while it runs, updatingFromList is still
        // set and the echo returns here.
        if(updatingFromList) {
            return;
        }
        
        // Dan gaan we nu best selecteren natuurlijk.
        try {
            this.updatingFromMap = true;   
            
            try {
                String mapping = null;
                // An object without an "Image" attribute returns early; the outer finally still
                // clears updatingFromMap.
                if((mapping = this.mapInterface.getAttribute(object, "Image")) == null) return;
                
                // Replace backslash by forward slashes
                mapping = mapping.replace("\\", "/");                
                
                // Get folder of this photo from mapping
                String[] mapSplit = mapping.split("/");
                // The second-to-last path part is the folder, e.g. "D:\foto\harbour\img1.jpg"
                // becomes "D:/foto/harbour/img1.jpg", splits into [D:, foto, harbour, img1.jpg]
                // and gives "harbour".
                String imageFolder = mapSplit[mapSplit.length - 2];
                
                int comboBoxArrayPosition;
                // A folder that is not in the combo model cannot be shown, so the list selection
                // is cleared instead.
                if((comboBoxArrayPosition = this.comboModel.getIndexOf(imageFolder)) == -1) {
                    this.photoList.deselect();
                    return;
                }
                
                if (comboBoxArrayPosition != -1) {
                    // This fires the panel's item listener, which sets that folder as the import
                    // directory before the photo is looked up below.
                    this.comboModel.setSelectedItem(imageFolder);
    
                    // try to find the photo in the photolist and select it.
                    Photo bezienElt = null;
                    // The lookup searches only the photos currently listed; scrolling before
                    // selecting brings the photo into view.
                    if ((bezienElt = this.mapInterface.findPhoto(object, photoList.listPhotos())) != null) {
                        this.photoList.scrollTo(bezienElt);
                        this.photoList.select(bezienElt);
                        return;
                    }
                }
                
                // Reached when the folder is known but no listed photo matches the map object.
                this.photoList.deselect();
                return;
            }catch (Exception ex) {
                // Catches failures from the attribute read, the split, the combo and the lookup.
                // For example, a path with no separator splits into one element, so index -1 lands
                // here.
                this.photoList.deselect();
                Message.printError("CustomLinkWithMap", ex, "Error bij ophalen van het 'image' attribuut van het geselecteerde object.");
            }
        } catch (Exception ex) {
            Message.printError("CustomLinkWithMap", ex, "Error while finding photo.");
        } finally {
            this.updatingFromMap = false;
        }
    }


    @Override
    public void photoHovered(PhotoList<Photo> list) {
    }

}
