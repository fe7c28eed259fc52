package com.torvibex.app.ext.blurring.objects;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.blurring.function.BlurFunction;
import com.torvibex.app.ext.blurring.overlay.BlurImageOverlay;
import com.torvibex.app.ext.blurring.overlay.BlurOverlay;
import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.image.ImageViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.util.blurring.BlurManager;
import com.torvibex.app.ext.panorama.util.blurring.BlurZone;
import com.torvibex.app.ext.panorama.util.blurring.EraseManager;
import com.torvibex.app.ext.panorama.util.blurring.EraseZone;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * BlurViewer class associated with the window of the panorama.
 * It allows to get all the information to regenerate the blur and erase zones (list of blurZone and eraseZone).
 */
public final class BlurViewer
{
    private ControlCenter controlCenter;
    private IPhotoViewer photoViewer;
    private PanoramaPhotoData panoramaPhotoData;
    private Viewer viewer;
    private BlurOverlay blurOverlay;
    private BlurImageOverlay blurImageOverlay;
    private BlurFunction blurFunction;
    private ArrayList<BlurRegion> blurRegions;
    private BlurManager.BlurType blurType;
    private EraseManager.EraseType eraseType;

    /**
     * Constructor of BlurViewer class : initiate the panorama viewer, overlays and blur function.
     * It initiates the list of blur regions.
     *
     * @param controlCenter    the control center to link BlurViewer with the processes
     * @param photoViewer      the PhotoViewer is the window of a panoramic photo
     * @param panoramaPhotoData the panorama photo data used in the panorama photo viewer
     */
    public BlurViewer(ControlCenter controlCenter, IPhotoViewer photoViewer, PanoramaPhotoData panoramaPhotoData)
    {
        this.controlCenter = controlCenter;
        this.photoViewer = photoViewer;
        this.panoramaPhotoData = panoramaPhotoData;
        // The spatial viewer must be fetched before the dynamic overlay can be added to it.
        this.viewer = this.photoViewer.getSpatialViewer();
        Message.print("BlurViewer", "Add dynamic view overlay 'BlurOverlay'");
        this.blurOverlay = new BlurOverlay(this.controlCenter);
        this.viewer.getViewComponent().addDynamicViewOverlay(this.blurOverlay);
        Message.print("BlurViewer", "Add viewport overlay 'BlurImageOverlay'");
        this.blurImageOverlay = new BlurImageOverlay(this.controlCenter, this.photoViewer);
        ImageViewer imageViewer = this.photoViewer.getImageViewer();
        imageViewer.addOverlay(this.blurImageOverlay);
        this.blurFunction = new BlurFunction(this.controlCenter, this);
        // Starts empty. The two-argument clearBlurRegions and setBlurRegions replace this list
        // object rather than modifying it.
        this.blurRegions = new ArrayList<BlurRegion>();
    }

    /**
     * Closes the BlurViewer.
     */
    public final void closeViewer()
    {
        this.viewer.getViewComponent().removeDynamicViewOverlay(blurOverlay);
        this.photoViewer.getImageViewer().removeOverlay(blurImageOverlay);
        // Removes exactly the two overlay instances added in the constructor.
        this.blurFunction.closeThisFunction();
    }

    /**
     * Gets the list of blur and erase types found for the given data path.
     * The first type of each kind is the one used for manual additions.
     *
     * @param filePath  the data path folder where the information of the types has to be found
     *
     * @return list of all blur and erase types for this panorama dataset
     */
    public final ArrayList<BlurList> getBlurLists(String filePath)
    {
        ArrayList<BlurList> blurLists = new ArrayList<BlurList>();

        try {
            // Get the list of blur types for the panorama dataset
            BlurManager.BlurType[] blurTypes = BlurManager.getBlurTypes(filePath);
            if (blurTypes != null) {
                for (int i = 0; i < blurTypes.length; i++) {
                    BlurManager.BlurType blurType = blurTypes[i];
                    boolean automaticDisplay = false;
                    if (i == 0) {
                        this.blurType = blurType;
                        automaticDisplay = true;
                    }
                    ArrayList<BlurZone> blurZones = blurType.getZones(filePath);
                    blurLists.add(new BlurList("blur", blurType.getDescription(), automaticDisplay, blurZones, null));
                }
            }
            // Get the list of erase types for the panorama dataset
            EraseManager.EraseType[] eraseTypes = EraseManager.getEraseTypes(filePath);
            if (eraseTypes != null) {
                for (int i = 0; i < eraseTypes.length; i++) {
                    EraseManager.EraseType eraseType = eraseTypes[i];
                    boolean automaticDisplay = false;
                    if (i == 0) {
                        this.eraseType = eraseType;
                        automaticDisplay = true;
                    }
                    ArrayList<EraseZone> eraseZones = eraseType.getZones(filePath);
                    blurLists.add(new BlurList("erase", eraseType.getDescription(), automaticDisplay, null, eraseZones));
                }
            }
        } catch (Exception ex) {
            Message.printError("BlurViewer", ex, "Error while getting blur lists");
        }

        // Never null. When no types are found the list is empty, and blurType and eraseType keep
        // their earlier values.
        return blurLists;
    }

    /**
     * Saves the blur zones of each blur type.
     *
     * @param timeStamp     the time stamp of the panoramic photo
     * @param name          the name of the panoramic photo
     * @param dataSetPath   the absolute path of the panoramic photo dataset
     * @param localCRSWKT   the coordinate of the panoramic photo
     */
    public final void saveBlurZones(String timeStamp, String name, String dataSetPath, CRSCoordinate localCRSWKT)
    {
        try
        {
            // Get the list of blur types for the panorama dataset
            BlurManager.BlurType[] blurTypes = BlurManager.getBlurTypes(dataSetPath);
            // With no blur types nothing is written. Regions whose description matches no type are
            // never saved.
            if (blurTypes == null || blurTypes.length == 0) {
                return;
            }
            Message.print("BlurViewer", "Number of blur-types : " + blurTypes.length);

            // Get description of all the different blur-types
            for (int i = 0; i < blurTypes.length; i++) {
                BlurManager.BlurType blurType = blurTypes[i];
                String description = blurType.getDescription();
                Message.print("BlurViewer", "Description of the blur-type : " + description);

                // Get the blur zones ordered in an arraylist according to the description.
                ArrayList<BlurZone> blurZoneList = new ArrayList<BlurZone>();
                // A region is saved under a type only when its type is "blur" and its description
                // equals the type's description. A type with no matching region is saved with an
                // empty list.
                for (int j = 0; j < this.blurRegions.size(); j++) {
                    BlurRegion blurRegion = this.blurRegions.get(j);
                    String currentBlurType = blurRegion.getType();
                    if (currentBlurType.equals("blur")) {
                        if (description.equals(blurRegion.getDescription())) {
                            Rectangle blurZoneRectangle = blurRegion.getPhotoRectangle();
                            // Create the blur zone.
                            BlurZone blurZone = new BlurZone(blurZoneRectangle);
                            // Add the blur zone in the arraylist.
                            blurZoneList.add(blurZone);
                        }
                    }
                }
                Message.print("BlurViewer", "Number of blur-zones : " + blurZoneList.size());
                // Save the blur zones with this description.
                blurType.saveZones2(timeStamp, name, dataSetPath, localCRSWKT, blurZoneList, false);
            }
            
        } catch (Exception ex) {
            Message.printError("BlurViewer", ex, "Error while getting blur zones");
        }
    }

    /**
     * Saves the erase zones of each erase type.
     *
     * @param timeStamp the time stamp of the panoramic photo
     * @param name the name of the panoramic photo
     * @param dataSetPath the absolute path of the panoramic photo dataset
     * @param localCRSWKT the coordinate of the panoramic photo
     */
    public final void saveEraseZones(String timeStamp, String name, String dataSetPath, CRSCoordinate localCRSWKT)
    {
        try
        {
            // Get the list of erase types for the panorama dataset
            EraseManager.EraseType[] eraseTypes = EraseManager.getEraseTypes(dataSetPath);
            if (eraseTypes == null || eraseTypes.length == 0) {
                return;
            }
            Message.print("BlurViewer", "Number of erase-types : " + eraseTypes.length);

            // Get description of all the different erase-types
            for (int i = 0; i < eraseTypes.length; i++) {
                EraseManager.EraseType eraseType = eraseTypes[i];
                String description = eraseType.getDescription();
                Message.print("BlurViewer", "Description of the erase-type : " + description);

                // Get the erase zones ordered in an arraylist according to the description.
                ArrayList<EraseZone> eraseZoneList = new ArrayList<EraseZone>();
                // Same matching rule as in saveBlurZones, applied to "erase" regions.
                for (int j = 0; j < this.blurRegions.size(); j++) {
                    BlurRegion blurRegion = this.blurRegions.get(j);
                    String currentEraseType = blurRegion.getType();
                    if (currentEraseType.equals("erase")) {
                        if (description.equals(blurRegion.getDescription())) {
                            Rectangle eraseZoneRectangle = blurRegion.getPhotoRectangle();
                            // Create the erase zone.
                            EraseZone eraseZone = new EraseZone(eraseZoneRectangle);
                            // Add the erase zone in the arraylist.
                            eraseZoneList.add(eraseZone);
                        }
                    }
                }
                Message.print("BlurViewer", "Number of erase-zones : " + eraseZoneList.size());
                // Save the erase zones with this description.
                eraseType.saveZones2(timeStamp, name, dataSetPath, localCRSWKT, eraseZoneList, false);
            }
        } catch (Exception ex) {
            Message.printError("BlurViewer", ex, "Error while getting erase zones");
        }
    }

    /**
     * Gets the PhotoViewer.
     *
     * It is the window of a panoramic photo
     *
     * @return the photoViewer
     */
    public final IPhotoViewer getPhotoViewer()
    {
        return photoViewer;
    }

    /**
     * Gets the spatial viewer of the photo viewer.
     *
     * @return the viewer
     */
    public final Viewer getViewer()
    {
        return viewer;
    }

    /**
     * Gets the viewport image.
     *
     * It is the photo viewer inside the window of a panoramic photo
     *
     * @return the image viewer
     */
    public final ImageViewer getImageViewer()
    {
        return this.photoViewer.getImageViewer();
    }

    /**
     * Calls all view components to render to the canvas.
     */
    public final void render()
    {
        // The spatial view is rendered with true, the image view with no argument.
        if (this.viewer.getViewComponent() != null) {
            this.viewer.getViewComponent().render(true);
        }

        if (this.photoViewer != null) {
            this.getImageViewer().getViewComponent().render();
        }
    }

    /**
     * Gets the description used for manual additions of the given type.
     *
     * @param type the type using its open string of the blur item typically "blur" or "erase"
     *
     * @return the description of a blur type
     */
    public final String getManualDescription(String type)
    {
        // Falls back to the type string itself when getBlurLists has found no type of that kind or
        // has not run yet.
        if (type.equals("blur")) {
            return this.blurType == null ? "blur" : this.blurType.getDescription();
        } else if (type.equals("erase")) {
            return this.eraseType == null ? "erase" : this.eraseType.getDescription();
        } else {
            // Any type other than "blur" or "erase" throws.
            throw new RuntimeException("BlurViewer : Unable to get the description blurring");
        }
    }

    /**
     * Gets the type of blurring for the given type.
     * If this method is called with an unknown type it generates a runtime exception.
     *
     * @param type the type of the blur item ("blur" or "erase")
     *
     * @return the blurring type
     */
    public final int getBlurringType(String type)
    {
        // Both known types map to 1. Any other type throws.
        if (type.equals("blur")) {
            return 1;
        } else if (type.equals("erase")) {
            return 1;
        } else {
            throw new RuntimeException("BlurViewer : Unable to get the rectangle type");
        }
    }

    /**
     * Gets the panoramaPhotoData of this BlurViewer.
     *
     * @return the panoramaPhotoData
     */
    public final PanoramaPhotoData getPanoramaPhotoData()
    {
        return panoramaPhotoData;
    }

    /**
     * Sets the panoramaPhotoData of this BlurViewer.
     *
     * @param panoramaPhotoData the new panoramaPhotoData
     */
    public final void setPanoramaPhotoData(PanoramaPhotoData panoramaPhotoData)
    {
        this.panoramaPhotoData = panoramaPhotoData;
    }

    /**
     * Gets the BlurFunction.
     *
     * @return the BlurFunction of this BlurViewer
     */
    public final BlurFunction getBlurFunction()
    {
        return blurFunction;
    }

    /**
     * Gets the next id depending of the selected blur type and the existing blur regions.
     *
     * @param type the blur type to be added (blur or erase)
     *
     * @return the next free id number for this type
     */
    public final int getNextId(String type)
    {
        // The next id is one more than the highest id of that type, starting at 1. Example: "blur"
        // ids 1 and 4 give 5. Ids of the other type are ignored, and a gap such as 2 is not
        // reused.
        if (blurRegions.size() == 0) {
            return 1;
        } else {
            int nextMinimumBlurId = 1;
            for (int i = 0; i < blurRegions.size(); i++) {
                BlurRegion blurRegion = blurRegions.get(i);
                String currentType = blurRegion.getType();
                if (type.equals(currentType)) {
                    int currentId = blurRegion.getId();
                    if (currentId >= nextMinimumBlurId) {
                        nextMinimumBlurId = currentId + 1;
                    }
                }
            }
            return nextMinimumBlurId;
        }
    }

    /**
     * Gets the number of blur regions of this BlurViewer.
     *
     * @param type the blur type to be found
     *
     * @return the number of the current blur regions
     */
    public final int sizeBlurRegions(String type)
    {
        int count = 0;
        for (int i = 0; i < this.blurRegions.size(); i++) {
            BlurRegion blurRegion = this.blurRegions.get(i);
            String currentType = blurRegion.getType();
            if (currentType.equals(type)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Gets the number of blur regions of this BlurViewer.
     *
     * @return the number of the current blur regions
     */
    public final int sizeBlurRegions()
    {
        return this.blurRegions.size();
    }

    /**
     * Gets the blur regions of this BlurViewer.
     *
     * @return the list of blur regions of this BlurViewer (blur, erase)
     */
    public final ArrayList<BlurRegion> getBlurRegions()
    {
        return blurRegions;
    }

    /**
     * Adds the blur element to the list of blur regions of this BlurViewer.
     *
     * @param blurRegion the blur region to be added
     */
    public final void addBlurRegion(BlurRegion blurRegion)
    {
        this.blurRegions.add(blurRegion);
    }

    /**
     * Removes the blur element from the list of blur regions of this BlurViewer.
     *
     * @param blurRegion the blur region to be removed
     */
    public final void removeBlurRegion(BlurRegion blurRegion)
    {
        this.blurRegions.remove(blurRegion);
    }

    /**
     * Clears all the regions of the given type from the list of blur regions.
     *
     * @param type the blur type to be erased (blur or erase)
     */
    public final void clearBlurRegions(String type)
    {
        ArrayList<BlurRegion> blurRegionsToBeDel = new ArrayList<BlurRegion>();

        // Builds a new list holding only the regions whose type differs from the given one. A list
        // obtained earlier from getBlurRegions is left unchanged.
        for (int i = 0; i < blurRegions.size(); i++) {
            BlurRegion blurRegion = blurRegions.get(i);
            String currentType = blurRegion.getType();

            if (!currentType.equals(type)) {
                blurRegionsToBeDel.add(blurRegion);
            }
        }
        this.blurRegions
                = blurRegionsToBeDel;
    }

    /**
     * Clears all the blur and erase regions from the list of blur regions.
     */
    public final void clearBlurRegions()
    {
        // Clears in place, so a list obtained from getBlurRegions is emptied as well.
        this.blurRegions.clear();
    }

    /**
     * Sets the list of blur regions of this BlurViewer.
     *
     * @param blurRegions the list of blur regions to set
     */
    public final void setBlurRegions(ArrayList<BlurRegion> blurRegions)
    {
        // Stored by reference; later changes through this class modify the caller's list.
        this.blurRegions = blurRegions;
    }
}
