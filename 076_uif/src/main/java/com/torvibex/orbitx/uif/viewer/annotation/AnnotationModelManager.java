/*
 * Static converter between annotation items and the JSON annotation text, built on DataKey trees.
 * Saving asks each item for its geometry and view position in the "4326" CRS, writes the geometry
 * as WKT, and writes every non-null graphic attribute as a text child. Loading reverses this: it
 * converts the geometry to MeasureManager.INTERN_CRS, fills a fresh GraphicAttributes whose
 * defaults cover missing keys, and registers icon, tag and model resources with the
 * MeasureManager. The file methods wrap the text methods and log failures instead of throwing. An
 * unreadable entry is skipped while the others still load.
 */
package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.tool.ogc.WellKnownText;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.MeasureUrlManager;
import com.torvibex.tool.Colors;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Reads and writes the annotation format (o3a): a JSON document with a "crs" (4326) and one
 * "annotations" entry per item holding id, mode, WKT geometry, view position, bookmark and the
 * graphic attributes, in the style of the o3m measurement export.
 */
final class AnnotationModelManager {

    /**
     * Used as the CRS for saving and as the default when a loaded document has no "crs" entry.
     */
    private static final String CRS = "4326";

    /**
     * Private constructor: the class has only static methods.
     */
    private AnnotationModelManager() {
    }

    /** Writes the items to a file; errors are logged. */
    static void save(String fileName, ArrayList<AnnotationItem> items) {
        try {
            // Written as UTF-8 with the default Files.write options, so an existing file is
            // replaced.
            Files.write(Paths.get(fileName), getSavedBuffer(items).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no signal that the save failed.
            Message.printError("AnnotationModelManager", e, "Error while saving annotations to '" + fileName + "'");
        }
    }

    /** The items as o3a (JSON) text. */
    static String getSavedBuffer(ArrayList<AnnotationItem> items) {
        // Each item becomes a repeated child named "annotations", which openWithDocumentText reads
        // back with getChildren("annotations").
        DataKey root = new DataKey("root", "");
        root.addChild(new DataKey("crs", CRS));
        for (AnnotationItem item : items) {
            SpatialObject so = item.getSpatialObject(CRS);
            // Points map to 1, lines to 5 and areas to 6. Any other object, including null from
            // getSpatialObject, gives 0 and the item is not written.
            int type = so instanceof SpatialPoint ? 1 : so instanceof SpatialLine ? 5 : so instanceof SpatialArea ? 6 : 0;
            if (type == 0) {
                continue;
            }
            DataKey key = new DataKey("annotations", "");
            key.addChild(new DataKey("id", "" + item.getId()));
            key.addChild(new DataKey("mode", "" + item.getMode()));
            key.addChild(new DataKey("wkt", WellKnownText.writeObject(type, so, true, false)));
            Coordinate view = item.getViewPosition(CRS);
            if (view != null) {
                // Stored as "x,y,z", the three-part form that parse expects when loading.
                key.addChild(new DataKey("view", view.getX() + "," + view.getY() + "," + view.getZ()));
            }
            // Bookmark and attributes are optional children, written only when present.
            if (item.getBookmark() != null) {
                key.addChild(new DataKey("bookmark", item.getBookmark()));
            }
            if (item.getGraphicAttributes() != null) {
                key.addChild(attributesToDataKey(item.getGraphicAttributes()));
            }
            root.addChild(key);
        }
        return JSON.encode(root);
    }

    static ArrayList<AnnotationItem> openWithFileName(MeasureManager manager, String fileName) {
        try {
            // Read as UTF-8. Any failure, such as a missing file, returns an empty list, exactly
            // as an empty document would.
            return openWithDocumentText(manager, new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Message.printError("AnnotationModelManager", e, "Error while reading annotations from '" + fileName + "'");
            return new ArrayList<AnnotationItem>();
        }
    }

    /** Items of an o3a text; geometries and view positions are converted to the internal CRS. */
    static ArrayList<AnnotationItem> openWithDocumentText(MeasureManager manager, String text) {
        ArrayList<AnnotationItem> items = new ArrayList<AnnotationItem>();
        // Null text, or text that JSON.decode cannot turn into a root, gives an empty list.
        DataKey root = text == null ? null : JSON.decode(text);
        if (root == null) {
            return items;
        }
        String crs = root.getChildValue("crs", CRS);
        DataKey[] children = root.getChildren("annotations");
        // A document without "annotations" children yields no items.
        for (int i = 0; children != null && i < children.length; i++) {
            DataKey key = children[i];
            try {
                int id = key.getChildIntValue("id", 0);
                int mode = key.getChildIntValue("mode", -1);
                SpatialObject so = WellKnownText.readObject(key.getChildValue("wkt", null));
                // Entries need a positive id, a non-negative mode and readable WKT. A missing id
                // defaults to 0 and a missing mode to -1, so either one drops the entry.
                if (id <= 0 || mode < 0 || so == null) {
                    continue;
                }
                // Only the geometry is transformed to the internal CRS here.
                CRSSpatialObject object = new CRSSpatialObject(crs, so).transformTo(MeasureManager.INTERN_CRS);
                CRSCoordinate view = null;
                double[] v = parse(key.getChildValue("view", null));
                if (v != null) {
                    // The view position is created in the document's CRS; this method does not
                    // transform it.
                    view = new CRSCoordinate(crs, new com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble(v[0], v[1], v[2]));
                }
                // New attributes start from their defaults, so keys absent from the file keep
                // those defaults.
                GraphicAttributes attributes = new GraphicAttributes();
                DataKey attributeKey = key.getChild("attributes");
                if (attributeKey != null) {
                    dataKeyToAttributes(manager, attributeKey, attributes);
                }
                items.add(new AnnotationItem(id, mode, object, view, attributes, key.getChildValue("bookmark", null)));
            } catch (Exception e) {
                Message.printError("AnnotationModelManager", e, "Skipping unreadable annotation");
            }
        }
        return items;
    }

    /**
     * Needs exactly three comma-separated parts: "1.5,2,30" gives [1.5, 2.0, 30.0], while "1,2"
     * gives null. A non-numeric part throws NumberFormatException, which the caller's catch turns
     * into a skipped entry.
     */
    private static double[] parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 3) {
            return null;
        }
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])};
    }

    /**
     * Colours go through Colors.toString, 2D coordinates become "x,y", and other values use
     * toString. Null values are omitted, so on load those keys keep their defaults.
     */
    private static void add(DataKey key, String name, Object value) {
        if (value instanceof Color) {
            key.addChild(new DataKey(name, Colors.toString((Color) value)));
        } else if (value instanceof Coord2dDouble) {
            key.addChild(new DataKey(name, ((Coord2dDouble) value).getX() + "," + ((Coord2dDouble) value).getY()));
        } else if (value != null) {
            key.addChild(new DataKey(name, value.toString()));
        }
    }

    /**
     * The key names must match those read in dataKeyToAttributes, or the values will not survive a
     * save and reload.
     */
    private static DataKey attributesToDataKey(GraphicAttributes a) {
        DataKey key = new DataKey("attributes", "");
        add(key, "lineColor", a.getLineColor());
        add(key, "lineTransparency", a.getLineTransparency());
        add(key, "lineWidth", a.getLineWidth());
        add(key, "outlineAreaColor", a.getOutlineAreaColor());
        add(key, "outlineAreaWidth", a.getOutlineAreaWidth());
        add(key, "fillAreaColor", a.getFillAreaColor());
        add(key, "fillTransparency", a.getFillTransparency());
        add(key, "iconTransparency", a.getIconTransparency());
        add(key, "labelTransparency", a.getLabelTransparency());
        add(key, "showLabels", a.getShowLabels());
        add(key, "showLengthValue", a.getShowLengthValue());
        add(key, "showAreaValue", a.getShowAreaValue());
        add(key, "showCoordinateValue", a.getShowCoordinateValue());
        add(key, "showAngleValuesLine", a.getShowAngleValuesLine());
        add(key, "showAngleValuesArea", a.getShowAngleValuesArea());
        add(key, "showFirstArrowhead", a.getShowFirstArrowhead());
        add(key, "showLastArrowhead", a.getShowLastArrowhead());
        add(key, "showCircleRadius", a.getShowCircleRadius());
        add(key, "showCircleCircumference", a.getShowCircleCircumference());
        add(key, "imageIconSize", a.getImageIconSize());
        add(key, "imageIconUrl", a.getImageIconUrl());
        add(key, "imageIconPin", a.getImageIconPin());
        add(key, "textTag", a.getTextTag());
        add(key, "textSizeTag", a.getTextSizeTag());
        add(key, "imageTagUrl", a.getImageTagUrl());
        add(key, "outlineColorTag", a.getOutlineColorTag());
        add(key, "outlineWidthTag", a.getOutlineWidthTag());
        add(key, "fillColorTag", a.getFillColorTag());
        add(key, "textText", a.getTextText());
        add(key, "textSizeText", a.getTextSizeText());
        add(key, "textColorText", a.getTextColorText());
        add(key, "hyperlinkUrl", a.getHyperlinkUrl());
        add(key, "hyperlinkTooltip", a.getHyperlinkTooltip());
        add(key, "hyperlinkLabel", a.getHyperlinkLabel());
        add(key, "hyperlinkDescription", a.getHyperlinkDescription());
        add(key, "hyperlinkDirectLink", a.getHyperlinkDirectLink());
        add(key, "modelResourceId", a.getModelResourceId());
        add(key, "imagePhotoId", a.getImagePhotoId());
        add(key, "imagePhotoOverlay", a.getImagePhotoOverlay());
        add(key, "imagePhotoPixel1", a.getCoordImagePhotoPixel1());
        add(key, "imagePhotoPixel2", a.getCoordImagePhotoPixel2());
        add(key, "imagePhotoPixel3", a.getCoordImagePhotoPixel3());
        return key;
    }

    /**
     * Expects "x,y", as written by add for Coord2dDouble. A missing key or a value with a
     * different number of parts gives null.
     */
    private static Coord2dDouble pixel(DataKey key, String name) {
        String text = key.getChildValue(name, null);
        if (text == null || text.split(",").length != 2) {
            return null;
        }
        String[] parts = text.split(",");
        return new Coord2dDouble(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private static void dataKeyToAttributes(MeasureManager manager, DataKey k, GraphicAttributes a) {
        // Each current value is passed as the fallback, so a missing key leaves the attribute
        // unchanged.
        a.setLineColor(k.getChildColorValue("lineColor", a.getLineColor()));
        a.setLineTransparency(k.getChildIntValue("lineTransparency", a.getLineTransparency()));
        a.setLineWidth(k.getChildIntValue("lineWidth", a.getLineWidth()));
        a.setOutlineAreaColor(k.getChildColorValue("outlineAreaColor", a.getOutlineAreaColor()));
        a.setOutlineAreaWidth(k.getChildIntValue("outlineAreaWidth", a.getOutlineAreaWidth()));
        a.setFillAreaColor(k.getChildColorValue("fillAreaColor", a.getFillAreaColor()));
        a.setFillTransparency(k.getChildIntValue("fillTransparency", a.getFillTransparency()));
        a.setIconTransparency(k.getChildIntValue("iconTransparency", a.getIconTransparency()));
        a.setLabelTransparency(k.getChildIntValue("labelTransparency", a.getLabelTransparency()));
        a.setShowLabels(k.getChildBooleanValue("showLabels", a.getShowLabels()));
        a.setShowLengthValue(k.getChildBooleanValue("showLengthValue", a.getShowLengthValue()));
        a.setShowAreaValue(k.getChildBooleanValue("showAreaValue", a.getShowAreaValue()));
        a.setShowCoordinateValue(k.getChildBooleanValue("showCoordinateValue", a.getShowCoordinateValue()));
        a.setShowAngleValuesLine(k.getChildBooleanValue("showAngleValuesLine", a.getShowAngleValuesLine()));
        a.setShowAngleValuesArea(k.getChildBooleanValue("showAngleValuesArea", a.getShowAngleValuesArea()));
        a.setShowFirstArrowhead(k.getChildBooleanValue("showFirstArrowhead", a.getShowFirstArrowhead()));
        a.setShowLastArrowhead(k.getChildBooleanValue("showLastArrowhead", a.getShowLastArrowhead()));
        a.setShowCircleRadius(k.getChildBooleanValue("showCircleRadius", a.getShowCircleRadius()));
        a.setShowCircleCircumference(k.getChildBooleanValue("showCircleCircumference", a.getShowCircleCircumference()));
        a.setImageIconSize(k.getChildValue("imageIconSize", a.getImageIconSize()));
        a.setImageIconPin(k.getChildBooleanValue("imageIconPin", a.getImageIconPin()));
        a.setTextTag(k.getChildValue("textTag", a.getTextTag()));
        a.setTextSizeTag(k.getChildIntValue("textSizeTag", a.getTextSizeTag()));
        a.setOutlineColorTag(k.getChildColorValue("outlineColorTag", a.getOutlineColorTag()));
        a.setOutlineWidthTag(k.getChildIntValue("outlineWidthTag", a.getOutlineWidthTag()));
        a.setFillColorTag(k.getChildColorValue("fillColorTag", a.getFillColorTag()));
        a.setTextText(k.getChildValue("textText", a.getTextText()));
        a.setTextSizeText(k.getChildIntValue("textSizeText", a.getTextSizeText()));
        a.setTextColorText(k.getChildColorValue("textColorText", a.getTextColorText()));
        a.setHyperlinkUrl(k.getChildValue("hyperlinkUrl", a.getHyperlinkUrl()));
        a.setHyperlinkTooltip(k.getChildValue("hyperlinkTooltip", a.getHyperlinkTooltip()));
        a.setHyperlinkLabel(k.getChildValue("hyperlinkLabel", a.getHyperlinkLabel()));
        a.setHyperlinkDescription(k.getChildValue("hyperlinkDescription", a.getHyperlinkDescription()));
        a.setHyperlinkDirectLink(k.getChildBooleanValue("hyperlinkDirectLink", a.getHyperlinkDirectLink()));
        a.setImagePhotoId(k.getChildValue("imagePhotoId", a.getImagePhotoId()));
        a.setImagePhotoOverlay(k.getChildValue("imagePhotoOverlay", a.getImagePhotoOverlay()));
        // Unlike the other attributes, the photo pixels are set to null when their key is missing,
        // rather than keeping their previous value.
        a.setImagePhotoPixel1(pixel(k, "imagePhotoPixel1"));
        a.setImagePhotoPixel2(pixel(k, "imagePhotoPixel2"));
        a.setImagePhotoPixel3(pixel(k, "imagePhotoPixel3"));
        // The icon URL is also registered with the manager, whose result becomes the symbol icon.
        // Without a manager, only the URL is set.
        String iconUrl = k.getChildValue("imageIconUrl", null);
        if (iconUrl != null) {
            a.setImageIconUrl(iconUrl);
            if (manager != null) {
                a.setImageSymbolIcon(manager.addNewUrlLink(MeasureUrlManager.PREFIX_ICON, iconUrl));
            }
        }
        // Tag images follow the same pattern as icons, but register under the tag prefix.
        String tagUrl = k.getChildValue("imageTagUrl", null);
        if (tagUrl != null) {
            a.setImageTagUrl(tagUrl);
            if (manager != null) {
                a.setImageSymbolTag(manager.addNewUrlLink(MeasureUrlManager.PREFIX_TAG, tagUrl));
            }
        }
        // The model resource id is applied only with a manager, since setModelResourceId needs its
        // model manager; otherwise the id is dropped.
        String modelId = k.getChildValue("modelResourceId", null);
        if (modelId != null && manager != null) {
            a.setModelResourceId(modelId, manager.getMeasureModelManager());
        }
    }
}
