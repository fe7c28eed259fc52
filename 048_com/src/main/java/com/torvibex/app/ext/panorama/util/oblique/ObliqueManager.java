package com.torvibex.app.ext.panorama.util.oblique;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.ImageResource;
import com.torvibex.tool.resource.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * The oblique requests manager.<p>
 * This class manages all requests of oblique images.<p>
 * This class is not a component and allows the creation of multiple instances.<p><ul>
 * <li>Call the {@link #open(Project)} method to initialize the lists of photos by direction and camera.
 * </ul><p>
 * To determine the oblique direction of an image, its absolute pan is compared with the reference pan of the project.<p>
 * In any case, an {@link ImageObliqueButton} is associated to the north, south, east, or west direction.<p>
 *
 */
public final class ObliqueManager {
    /** Oblique-dataset-name "Planar". */
    private static final String OBL_PLA = "Planar";
    /** Direction-code N (North). */
    public static final String OBL_N = "N";
    /** Direction-code S (South). */
    public static final String OBL_S = "S";
    /** Direction-code W (West). */
    public static final String OBL_W = "W";
    /** Direction-code E (East). */
    public static final String OBL_E = "E";
    /** List of photo IDs of photos in the N direction. */
    private ArrayList<String> nPhotoIds;
    /** List of photo IDs of photos in the S direction. */
    private ArrayList<String> sPhotoIds;
    /** List of photo IDs of photos in the W direction. */
    private ArrayList<String> wPhotoIds;
    /** List of photo IDs of photos in the E direction. */
    private ArrayList<String> ePhotoIds;
    /** List of cameras. */
    private ArrayList<CameraObject> cameras;

    /**
     * Create the objects.
     */
    public ObliqueManager() {
        // The lists are created once here and never reassigned. open only clears and refills them,
        // so references held elsewhere stay the same objects.
        nPhotoIds = new ArrayList<>();
        sPhotoIds = new ArrayList<>();
        wPhotoIds = new ArrayList<>();
        ePhotoIds = new ArrayList<>();
        cameras = new ArrayList<>();
    }

    /**
     * Open the project and collect all useful data.
     * @param project Project
     */
    public void open(Project project) {
        try {
            // The lists are cleared first so that calling open again replaces the data instead of
            // appending to it. Because of this, a missing dataset or an exception part way through
            // leaves the lists empty or only partly filled, and nothing restores the earlier
            // state.
            nPhotoIds.clear();
            sPhotoIds.clear();
            wPhotoIds.clear();
            ePhotoIds.clear();
            cameras.clear();

            double refPan = project.getReferencePan();
            Message.print("ObliqueManager", "Reference pan : " + refPan);
            double margin = project.getNearMargin();
            Message.print("ObliqueManager", "Near margin : " + margin);
            // These sums are not wrapped into 0..360. For example, a reference of 300 gives S =
            // 480 and E = 390. This is acceptable only because isNear folds the difference.
            double refPanS = refPan + 180;
            double refPanW = refPan - 90;
            double refPanE = refPan + 90;
            // Retrieve the oblique-dataset
            I_DataSet dsOPla = project.getDataSet(OBL_PLA);
            if (dsOPla == null) {
                Message.printWarning("ObliqueManager", "No planar dataset available!");
                return;
            }
            Model[] models = dsOPla.getModels();
            Message.print("ObliqueManager", "Number of planar-models =  : " + models.length);

            // Store each oblique-object
            for (int indexModel = 0; indexModel < models.length; indexModel++) {
                Model objModel = models[indexModel];
                ModelDefinition objModelDef = objModel.getDefinition();
                if (objModelDef == null) {
                    Message.printWarning("ObliqueManager", "No planar model definition available!");
                    continue;
                }
                Message.print("ObliqueManager", "Number of planar-objects =  : " + objModel.getObjectCount());
                for (int i = 0; i < objModel.getObjectCount(); i++) {
                    // Direction N, S, W, E of oblique photo
                    SpatialInformationObject spaObj = objModel.getObject(i);
                    DataSetObject dsObj = new DataSetObject(dsOPla, objModelDef, spaObj);
                    String oblId = PhotoProject.getPhotoId(dsObj);
                    double pan = PhotoProject.getAbsolutePan(dsObj);
                    // The checks run in the order N, S, W, E and the first match wins. Each photo
                    // ID therefore lands in at most one direction list, even when a margin above
                    // 45 makes the ranges overlap. Every later lookup depends on this, because it
                    // assumes one list per photo.
                    if (isNear(pan, refPan, margin)) {
                        nPhotoIds.add(oblId);
                    } else if (isNear(pan, refPanS, margin)) {
                        sPhotoIds.add(oblId);
                    } else if (isNear(pan, refPanW, margin)) {
                        wPhotoIds.add(oblId);
                    } else if (isNear(pan, refPanE, margin)) {
                        ePhotoIds.add(oblId);
                    } else {
                        // A photo outside every range is only logged and appears in no direction
                        // list. The camera step below still runs for it, so camera lists can hold
                        // IDs that have no direction.
                        Message.printError("ObliqueManager", "Pan " + pan + " (" + oblId + ") outside valid range for reference " + refPan);
                    }

                    // Camera name
                    String camName = PhotoProject.getCameraName(dsObj);
                    // Cameras are matched by name with a linear search. The description is read
                    // only from the first photo of each camera; later photos only add their ID.
                    CameraObject camera = findCamera(cameras, camName);
                    if (camera == null) {
                        String desc = PhotoProject.getCameraDescription(dsObj);
                        camera = new CameraObject(camName, desc);
                        camera.addPhotoId(oblId);
                        cameras.add(camera);
                    } else {
                        camera.addPhotoId(oblId);
                    }
                }
            }
            Message.print("ObliqueManager", "Photo count direction N = " + nPhotoIds.size());
            Message.print("ObliqueManager", "Photo count direction S = " + sPhotoIds.size());
            Message.print("ObliqueManager", "Photo count direction W = " + wPhotoIds.size());
            Message.print("ObliqueManager", "Photo count direction E = " + ePhotoIds.size());
            Message.print("ObliqueManager", "Number of camera-objects = " + cameras.size());
        } catch (Exception e) {
            // Any failure while reading the project is only logged. The lists keep whatever had
            // been collected up to that point, and the caller is not told.
            Message.printError("ObliqueManager", e, "Create the lists.");
        }
    }

    /**
     * Is the identifier a oblique identifier?
     * @param identifier Identifier
     * @return True or False
     */
    public static boolean startsWith(String identifier) {
        // A null identifier is treated as not oblique instead of failing. The prefix must stay
        // identical to the one built in getDirectionIdentifier.
        if (identifier == null) {
            return false;
        }
        return identifier.startsWith("oblique_");
    }

    /**
     * Get the direction identifier.
     * @param direction Direction
     * @return Direction with oblique-prefix
     */
    public static String getDirectionIdentifier(String direction) {
        // The result always starts with "oblique_", so startsWith accepts it. A null direction
        // produces "oblique_null".
        return "oblique_" + direction;
    }

    /**
     * Get the direction without the oblique-prefix.
     * @param identifier Oblique-direction-identifier
     * @return Direction
     */
    public static String getDirectionFromIdentifier(String identifier) {
        // Every occurrence of the prefix is removed, not only a leading one. For example,
        // "oblique_N" gives "N". A null identifier throws NullPointerException.
        return identifier.replace("oblique_", "");
    }

    /**
     * Get the direction code.
     * @param direction Direction
     * @return Direction code (N, S, W, or E) or null
     */
    private static String toDirectionCode(String direction) {
        // Only the exact lowercase English names are mapped. Any other text yields null, so the
        // button is created without a direction code. A null direction throws
        // NullPointerException.
        if (direction.equals("north")) {
            return OBL_N;
        }
        if (direction.equals("south")) {
            return OBL_S;
        }
        if (direction.equals("west")) {
            return OBL_W;
        }
        if (direction.equals("east")) {
            return OBL_E;
        }
        return null;
    }

    /**
     * Returns the arrow for the compass (according to the background color).
     * @param viewDef ViewDefinition (BackgroundColor)
     * @return Image
     */
    private static BufferedImage getArrowImage(ViewDefinition viewDef) {
        Color backColor = viewDef.getBackground();
        if (backColor == null) {
            return ImageUtil.toBufferedImage(Resources.getImage("oblique_arrow_white.png"));
        }
        // The dark variant is used only for a background exactly equal to Color.WHITE, which also
        // requires full alpha. A null background, or any other color including near-white, uses
        // the white variant.
        if (backColor.equals(Color.WHITE)) {
            return ImageUtil.toBufferedImage(Resources.getImage("oblique_arrow.png"));
        }
        return ImageUtil.toBufferedImage(Resources.getImage("oblique_arrow_white.png"));
    }

    /**
     * Returns the circle for the compass (according to the background color).
     * @param viewDef ViewDefinition (BackgroundColor)
     * @return Image
     */
    private static BufferedImage getCircleImage(ViewDefinition viewDef) {
        Color backColor = viewDef.getBackground();
        // The same background rule as getArrowImage applies here. Both should be changed together
        // so that the circle matches the arrow.
        if (backColor == null) {
            return ImageUtil.toBufferedImage(Resources.getImage("oblique_circle_white.png"));
        }
        if (backColor.equals(Color.WHITE)) {
            return ImageUtil.toBufferedImage(Resources.getImage("oblique_circle.png"));
        }
        return ImageUtil.toBufferedImage(Resources.getImage("oblique_circle_white.png"));
    }

    /**
     * Returns the oblique direction image for the compass (according to the background color).
     * @param viewDef ViewDefinition (BackgroundColor)
     * @param direction Direction (north, south, west, east)
     * @return Image
     */
    private static BufferedImage getDirectionImage(ViewDefinition viewDef, String direction) {
        Color backColor = viewDef.getBackground();
        // The same background rule as getArrowImage applies here. The resource name is derived
        // from the direction name by ImageResource.
        if (backColor == null) {
            return ImageUtil.toBufferedImage(Resources.getImage(ImageResource.getObliqueWhite(direction)));
        }
        if (backColor.equals(Color.WHITE)) {
            return ImageUtil.toBufferedImage(Resources.getImage(ImageResource.getOblique(direction)));
        }
        return ImageUtil.toBufferedImage(Resources.getImage(ImageResource.getObliqueWhite(direction)));
    }

    /**
     * Returns the relative pan for the rotation according to the reference pan of the panorama<p>
     * If the photo is the reference, the rotation is 0;
     * otherwise the absolute pan of the photo is subtracted from the reference pan.<p>
     * @param objWrapper ObjectWrapper of a photo
     * @param referencePan Reference pan of the panorama
     * @param isReference Is reference?
     * @return Value in °
     */
    private static double getRelativePan(ObjectWrapper objWrapper, double referencePan, boolean isReference) {
        if (isReference) {
            return 0;
        } else {
            DataSetObject dsObj = new DataSetObject(objWrapper.getDataSet(), objWrapper.getModelDefinition(), objWrapper.getObject()); 
            double pan = PhotoProject.getAbsolutePan(dsObj);
            // The result is not normalized to 0..360 and may be negative. It becomes the base of
            // the arrow pans, which add 0, 90, 180 or 270 to it.
            return -(pan - referencePan);
        }
    }

    /**
     * Create a oblique arrow-button at the top position of the panel.
     * @param viewDef ViewDefinition
     * @param width Panel-width
     * @param referencePan Relative pan of the photo
     * @param direction Direction of the arrow (not used)
     * @return Button
     */
    private static ImageObliqueButton createArrowButtonTop(ViewDefinition viewDef, int width, double referencePan, double direction) {
        BufferedImage image = getArrowImage(viewDef);
        // Integer division centers the image. For example, width 200 and image width 32 give x =
        // 100 - 16 = 84. An odd remainder shifts the image one pixel to the left.
        int dirX = (width / 2) - (image.getWidth() / 2);
        int dirY = 0;
        // The arrow's pan is the relative pan plus the side's fixed offset: 0 at the top, 90 on
        // the right, 180 at the bottom and 270 on the left. The direction parameter does not
        // affect the result.
        double dirPan = referencePan + 0;
        ImageObliqueButton arrowBtn = new ImageObliqueButton(null, image, dirX, dirY, dirPan);
        return arrowBtn;
    }

    /**
     * Create a oblique circle-button at the top position of the panel.
     * @param viewDef ViewDefinition
     * @param width Panel-width
     * @return Button
     */
    private static ImageObliqueButton createCircleButtonTop(ViewDefinition viewDef, int width) {
        BufferedImage image = getCircleImage(viewDef);
        int dirX = (width / 2) - (image.getWidth() / 2);
        int dirY = 0;
        double dirPan = 0;
        ImageObliqueButton circleBtn = new ImageObliqueButton(null, image, dirX, dirY, dirPan);
        return circleBtn;
    }

    /**
     * Create a oblique direction-button at the top position of the panel.
     * @param viewDef ViewDefinition
     * @param direction Direction (north, south, west, east)
     * @param width Panel-width
     * @return Button
     */
    private static ImageObliqueButton createDirectionButtonTop(ViewDefinition viewDef, String direction, int width) {
        BufferedImage image = getDirectionImage(viewDef, direction);
        int dirX = (width / 2) - (image.getWidth() / 2);
        int dirY = 0;
        double dirPan = 0;
        ImageObliqueButton northBtn = new ImageObliqueButton(toDirectionCode(direction), image, dirX, dirY, dirPan);
        return northBtn;
    }

    /**
     * Create a oblique arrow-button at the right position of the panel.
     * @param viewDef ViewDefinition
     * @param width Panel-width
     * @param height Panel-height
     * @param referencePan Relative pan of the photo
     * @param direction Direction of the arrow (not used)
     * @return Button
     */
    private static ImageObliqueButton createArrowButtonRight(ViewDefinition viewDef, int width, int height, double referencePan, double direction) {
        BufferedImage image = getArrowImage(viewDef);
        // The image is aligned flush with the right edge. If the panel is narrower than the image,
        // x becomes negative.
        int dirX = width - image.getWidth();
        int dirY = (height / 2) - (image.getHeight() / 2);
        double dirPan = referencePan + 90;
        ImageObliqueButton arrowBtn = new ImageObliqueButton(null, image, dirX, dirY, dirPan);
        return arrowBtn;
    }

    /**
     * Create a oblique direction-button at the right position of the panel.
     * @param viewDef ViewDefinition
     * @param direction Direction (north, south, west, east)
     * @param width Panel-width
     * @param height Panel-height
     * @return Button
     */
    private static ImageObliqueButton createDirectionButtonRight(ViewDefinition viewDef, String direction, int width, int height) {
        BufferedImage image = getDirectionImage(viewDef, direction);
        int dirX = width - image.getWidth();
        int dirY = (height / 2) - (image.getHeight() / 2);
        double dirPan = 0;
        ImageObliqueButton eastBtn = new ImageObliqueButton(toDirectionCode(direction), image, dirX, dirY, dirPan);
        return eastBtn;
    }

    /**
     * Create a oblique arrow-button at the bottom position of the panel.
     * @param viewDef ViewDefinition
     * @param width Panel-width
     * @param height Panel-height
     * @param referencePan Relative pan of the photo
     * @param direction Direction of the arrow (not used)
     * @return Button
     */
    private static ImageObliqueButton createArrowButtonBottom(ViewDefinition viewDef, int width, int height, double referencePan, double direction) {
        BufferedImage image = getArrowImage(viewDef);
        int dirX = (width / 2) - (image.getWidth() / 2);
        int dirY = height - image.getHeight();
        double dirPan = referencePan + 180;
        ImageObliqueButton arrowBtn = new ImageObliqueButton(null, image, dirX, dirY, dirPan);
        return arrowBtn;
    }

    /**
     * Create a oblique direction-button at the bottom position of the panel.
     * @param viewDef ViewDefinition
     * @param direction Direction (north, south, west, east)
     * @param width Panel-width
     * @param height Panel-height
     * @return Button
     */
    private static ImageObliqueButton createDirectionButtonBottom(ViewDefinition viewDef, String direction, int width, int height) {
        BufferedImage image = getDirectionImage(viewDef, direction);
        int dirX = (width / 2) - (image.getWidth() / 2);
        int dirY = height - image.getHeight();
        double dirPan = 0;
        ImageObliqueButton southBtn = new ImageObliqueButton(toDirectionCode(direction), image, dirX, dirY, dirPan);
        return southBtn;
    }

    /**
     * Create a oblique arrow-button at the left position of the panel.
     * @param viewDef ViewDefinition
     * @param height Panel-height
     * @param referencePan Relative pan of the photo
     * @param direction Direction of the arrow (not used)
     * @return Button
     */
    private static ImageObliqueButton createArrowButtonLeft(ViewDefinition viewDef, int height, double referencePan, double direction) {
        BufferedImage image = getArrowImage(viewDef);
        // The left-side x is offset from the panel edge by 5 plus half the image width. It does
        // not depend on the panel width, unlike the right side.
        int dirX = 5 + (image.getWidth() / 2);
        int dirY = (height / 2) - (image.getHeight() / 2);
        double dirPan = referencePan + 270;
        ImageObliqueButton arrowBtn = new ImageObliqueButton(null, image, dirX, dirY, dirPan);
        return arrowBtn;
    }

    /**
     * Create a oblique direction-button at the left position of the panel.
     * @param viewDef ViewDefinition
     * @param direction Direction (north, south, west, east)
     * @param height Panel-height
     * @return Button
     */
    private static ImageObliqueButton createDirectionButtonLeft(ViewDefinition viewDef, String direction, int height) {
        BufferedImage image = getDirectionImage(viewDef, direction);
        int dirX = 5 + (image.getWidth() / 2);
        int dirY = (height / 2) - (image.getHeight() / 2);
        double dirPan = 0;
        ImageObliqueButton westBtn = new ImageObliqueButton(toDirectionCode(direction), image, dirX, dirY, dirPan);
        return westBtn;
    }

    /**
     * Returns a compass-panel (with north, south, etc.) for an oblique photo.
     * @param viewDef ViewDefinition (BackgroundColor)
     * @param size Size of the panel
     * @param objWrapper ObjectWrapper of a photo
     * @param direction Identifier looked up in the direction lists
     * @param isReference Is reference?
     * @return Button-array
     */
    public ImageObliqueButton[] getDirectionImages(
            ViewDefinition viewDef, Dimension size, ObjectWrapper objWrapper, String direction, boolean isReference
    ) {
        // The direction argument is really a photo ID, because it is looked up in the
        // per-direction ID lists. A null value returns null. An ID found in no list returns an
        // empty array, not null.
        if (direction == null) {
            return null;
        }
        
        int height = size.height;
        int width = size.width;

        double referencePan = 0;
        ArrayList<ImageObliqueButton> buttons = new ArrayList<>();
        if (nPhotoIds.contains(direction)) {
            // The second argument is fixed per branch (N 0, S 180, E 90, W 270), not the project
            // reference pan. For example, a south photo with absolute pan 200 gets -(200 - 180) =
            // -20. A reference photo always gets 0.
            referencePan = getRelativePan(objWrapper, 0, isReference);
            if (isReference) {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createCircleButtonTop(viewDef, width));
                buttons.add(createDirectionButtonTop(viewDef, "north", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));
                buttons.add(createDirectionButtonRight(viewDef, "east", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));
                buttons.add(createDirectionButtonBottom(viewDef, "south", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));
                buttons.add(createDirectionButtonLeft(viewDef, "west", height));
            } else {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createCircleButtonTop(viewDef, width));
                buttons.add(createDirectionButtonTop(viewDef, "north", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));
                buttons.add(createDirectionButtonRight(viewDef, "east", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));
                buttons.add(createDirectionButtonBottom(viewDef, "south", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));
                buttons.add(createDirectionButtonLeft(viewDef, "west", height));
            }
        } else if (sPhotoIds.contains(direction)) {
            referencePan = getRelativePan(objWrapper, 180, isReference);
            // For the reference photo the labels stay fixed, with north at the top. The circle is
            // placed on the side of the photo's direction: bottom for S, right for E, left for W.
            // In the N branch both sub-branches produce the same buttons.
            if (isReference) {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createDirectionButtonTop(viewDef, "north", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));
                buttons.add(createDirectionButtonRight(viewDef, "east", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));

                // Circle button at the bottom position
                BufferedImage image = getCircleImage(viewDef);
                int dirX = (width / 2) - (image.getWidth() / 2);
                int dirY = height - image.getHeight();
                double dirPan = 0;
                buttons.add(new ImageObliqueButton(null, image, dirX, dirY, dirPan));

                buttons.add(createDirectionButtonBottom(viewDef, "south", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));
                buttons.add(createDirectionButtonLeft(viewDef, "west", height));
            } else {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createCircleButtonTop(viewDef, width));
                buttons.add(createDirectionButtonTop(viewDef, "south", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));
                buttons.add(createDirectionButtonRight(viewDef, "west", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));
                buttons.add(createDirectionButtonBottom(viewDef, "north", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));
                buttons.add(createDirectionButtonLeft(viewDef, "east", height));
            }
        } else if (ePhotoIds.contains(direction)) {
            referencePan = getRelativePan(objWrapper, 90, isReference);
            if (isReference) {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createDirectionButtonTop(viewDef, "north", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));

                // Circle button at the right position
                BufferedImage image = getCircleImage(viewDef);
                int dirY = (height / 2) - (image.getHeight() / 2);
                int dirX = width - image.getWidth();
                double dirPan = 0;
                buttons.add(new ImageObliqueButton(null, image, dirX, dirY, dirPan));

                buttons.add(createDirectionButtonRight(viewDef, "east", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));
                buttons.add(createDirectionButtonBottom(viewDef, "south", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));
                buttons.add(createDirectionButtonLeft(viewDef, "west", height));
            } else {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createCircleButtonTop(viewDef, width));
                buttons.add(createDirectionButtonTop(viewDef, "east", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));
                buttons.add(createDirectionButtonRight(viewDef, "south", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));
                buttons.add(createDirectionButtonBottom(viewDef, "west", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));
                buttons.add(createDirectionButtonLeft(viewDef, "north", height));
            }
        } else if (wPhotoIds.contains(direction)) {
            referencePan = getRelativePan(objWrapper, 270, isReference);
            if (isReference) {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createDirectionButtonTop(viewDef, "north", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));
                buttons.add(createDirectionButtonRight(viewDef, "east", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));
                buttons.add(createDirectionButtonBottom(viewDef, "south", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));

                // Circle button at the left position
                BufferedImage image = getCircleImage(viewDef);
                int dirY = (height / 2) - (image.getHeight() / 2);
                int dirX = 5 + (image.getWidth() / 2);
                double dirPan = 0;
                buttons.add(new ImageObliqueButton(null, image, dirX, dirY, dirPan));

                buttons.add(createDirectionButtonLeft(viewDef, "west", height));
            } else {
                buttons.add(createArrowButtonTop(viewDef, width, referencePan, 0));
                buttons.add(createCircleButtonTop(viewDef, width));
                buttons.add(createDirectionButtonTop(viewDef, "west", width));
                buttons.add(createArrowButtonRight(viewDef, width, height, referencePan, 90));
                buttons.add(createDirectionButtonRight(viewDef, "north", width, height));
                buttons.add(createArrowButtonBottom(viewDef, width, height, referencePan, 180));
                buttons.add(createDirectionButtonBottom(viewDef, "east", width, height));
                buttons.add(createArrowButtonLeft(viewDef, height, referencePan, 270));
                buttons.add(createDirectionButtonLeft(viewDef, "south", height));
            }
        }
        return buttons.toArray(new ImageObliqueButton[0]);
    }

    /**
     * Get the direction of the oblique image.
     * @param project Project
     * @param selObjWrapper Selected photo object
     * @return Direction of the photo or null
     */
    public String getImageDirection(Project project, ObjectWrapper selObjWrapper) throws Exception {
        // A missing selection or an unknown photo ID yields null. The lists are checked in the
        // order N, S, E, W, but since each ID sits in one list only, the order does not change the
        // result.
        if (selObjWrapper == null) {
            return null;
        }
        String selId = project.getPhotoId(selObjWrapper);
        if (selId == null) {
            return null;
        }
        if (nPhotoIds.contains(selId)) {
            return OBL_N;
        } else if (sPhotoIds.contains(selId)) {
            return OBL_S;
        } else if (ePhotoIds.contains(selId)) {
            return OBL_E;
        } else if (wPhotoIds.contains(selId)) {
            return OBL_W;
        }
        return null;
    }
    
    /**
     * Check the image directions of each photo.
     * @param project Project
     * @param directions Directions of the photos
     * @param objWrappers ObjectWrappers of photos
     * @return ObjectWrappers with the given direction (identifier)
     */
    public ObjectWrapper[] checkImageDirections(Project project, String[] directions, ObjectWrapper[] objWrappers) throws Exception {
        // A null filter returns the input array itself, unfiltered. This differs from
        // checkImageDirection, which returns an empty array for a null direction.
        if (directions == null) {
            return objWrappers;
        }
        
        ArrayList<ObjectWrapper> obliques = new ArrayList<>();
        Message.print("ObliqueManager", "Check the image directions of " + objWrappers.length + " photos");
        for (int oriI = 0; oriI < objWrappers.length; oriI++) {
            ObjectWrapper objWrapper = objWrappers[oriI];
            String id = project.getPhotoId(objWrapper);
            // A wrapper is added once for each matching code. Repeating a code in directions
            // therefore duplicates that wrapper in the result. Codes must equal OBL_N, OBL_S,
            // OBL_E or OBL_W exactly; any other value, such as "north" or "n", matches nothing. A
            // null entry throws NullPointerException.
            for (int i = 0; i < directions.length; i++) {
                String direction = directions[i];
                if (direction.equals(OBL_N) && nPhotoIds.contains(id)) {
                    Message.print("ObliqueManager", "Direction N found for " + id);
                    obliques.add(objWrapper);
                }
                else if (direction.equals(OBL_S) && sPhotoIds.contains(id)) {
                    Message.print("ObliqueManager", "Direction S found for " + id);
                    obliques.add(objWrapper);
                }
                else if (direction.equals(OBL_E) && ePhotoIds.contains(id)) {
                    Message.print("ObliqueManager", "Direction E found for " + id);
                    obliques.add(objWrapper);
                } 
                else if (direction.equals(OBL_W) && wPhotoIds.contains(id)) {
                    Message.print("ObliqueManager", "Direction W found for " + id);
                    obliques.add(objWrapper);
                }
            }
        }
        // The result keeps the order of the input wrappers, and within one wrapper the order of
        // the codes.
        return obliques.toArray(new ObjectWrapper[0]);
    }
    
    /**
     * Check the image direction of each photo.
     * @param project Project
     * @param direction Direction of the photos
     * @param objWrappers ObjectWrappers of photos
     * @return ObjectWrappers with the given direction (identifier)
     */
    public ObjectWrapper[] checkImageDirection(Project project, String direction, ObjectWrapper[] objWrappers) throws Exception {
        // A null direction yields an empty array. Each wrapper is added at most once, because only
        // one code is tested.
        if (direction == null) {
            return new ObjectWrapper[0];
        }
        
        ArrayList<ObjectWrapper> obliques = new ArrayList<>();
        Message.print("ObliqueManager", "Check the image direction " + direction + " of " + objWrappers.length + " photos");
        for (int oriI = 0; oriI < objWrappers.length; oriI++) {
            ObjectWrapper objWrapper = objWrappers[oriI];
            String id = project.getPhotoId(objWrapper);
            if (direction.equals(OBL_N) && nPhotoIds.contains(id)) {
                Message.print("ObliqueManager", "Direction N found for " + id);
                obliques.add(objWrapper);
            }
            else if (direction.equals(OBL_S) && sPhotoIds.contains(id)) {
                Message.print("ObliqueManager", "Direction S found for " + id);
                obliques.add(objWrapper);
            }
            else if (direction.equals(OBL_E) && ePhotoIds.contains(id)) {
                Message.print("ObliqueManager", "Direction E found for " + id);
                obliques.add(objWrapper);
            } 
            else if (direction.equals(OBL_W) && wPhotoIds.contains(id)) {
                Message.print("ObliqueManager", "Direction W found for " + id);
                obliques.add(objWrapper);
            }
        }

        return obliques.toArray(new ObjectWrapper[0]);
    }

    /**
     * Is the angle near (or equal) respect to the reference?
     * @param angle Angle to check
     * @param reference Reference angle
     * @param margin Margin-angle
     * @return True or False
     */
    public static boolean isNear(double angle, double reference, double margin) {
        // The difference is folded into the range -180 to 180 so that angles on both sides of
        // 0/360 compare correctly. For example, angle 350 and reference 10 give a raw difference
        // of 340, which folds to -20, so with a margin of 30 the angle counts as near. The loops
        // also absorb references outside 0..360, such as refPan + 180. The test is strict, so a
        // difference exactly equal to the margin is not near, and a margin of zero or less never
        // matches. A NaN angle skips both loops and fails the test, so it returns false.
        double diff = angle - reference;
        while (diff < -180) {
            diff += 360;
        }
        while (diff > 180) {
            diff -= 360;
        }
        if (Math.abs(diff) < margin) {
            return true;
        }
        return false;
    }

    /**
     * Find a camera in the list by its name.
     * @param cameras List of cameras
     * @param camName Name of the camera
     * @return Camera or null
     */
    private static CameraObject findCamera(ArrayList<CameraObject> cameras, String camName) {
        // The first camera whose isCamera accepts the name is returned. This keeps one
        // CameraObject per name as long as open only adds cameras after this lookup fails.
        for (int i = 0; i < cameras.size(); i++) {
            CameraObject camera = cameras.get(i);
            if (camera.isCamera(camName)) {
                return camera;
            }
        }
        return null;
    }
    
}
