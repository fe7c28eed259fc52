/*
 * Holds the drawing settings of one measurement or annotation and turns them into Java2D objects:
 * an AlphaComposite from a 0–100 transparency or a 0–255 alpha, a BasicStroke from a width, and a
 * Font from the label settings. The constructor loads four handle images and then calls reset,
 * which fills in the defaults and then applies the label settings kept in the static snapshot set
 * by setSpecialAttributes, so every later instance starts with those labels. While the extern
 * color, fill color, strokes, composites and handle image are non-null or non-negative, the
 * drawing getters return them instead of the stored values; reset clears them to null or -1. copy
 * duplicates every setting field but shares the referenced objects.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Image;
import java.awt.Stroke;

/**
 * The graphic attributes of a measurement or an annotation: colors, transparencies (0 invisible to
 * 100 opaque), widths, label and text settings, icon, tag, image, 3D model and hyperlink. The
 * "extern" values, set by a tool that draws with the measure functions (for instance a path
 * editor), override the line and fill settings until reset.
 */
public final class GraphicAttributes {

    /**
     * The line and outline default; reset assigns this same object to both lineColor and
     * outlineAreaColor, while the fill default is a separate object with the same RGB.
     */
    public static final Color DEFAULT_LINE_COLOR = new Color(0, 200, 0);
    public static final Color FILL_COLOR_DEFAULT = new Color(0, 200, 0);
    /**
     * These fixed colors are static and final, so neither reset nor the extern values change them.
     */
    public static final Color CIRCLE_COLOR_DEFAULT = new Color(255, 200, 0);
    public static final Color COLOR_HORIZONTAL_CURVE = new Color(0, 160, 255);
    public static final Color COLOR_PERPENDICULAR_AREA = new Color(255, 0, 255);
    public static final Color COLOR_REF_LINEAR = new Color(255, 128, 0);
    /**
     * Returned by getHelpColor whatever the instance settings are.
     */
    private static final Color HELP_COLOR = Color.YELLOW;
    private static final Color PERPENDICULAR_COLOR = Color.MAGENTA;

    /** Label settings kept over a reset, see setSpecialAttributes. */
    private static GraphicAttributes special = null;

    /**
     * The stored line color; getLineColor returns externColor instead while that is non-null.
     */
    private Color lineColor;
    /**
     * 0 to 100, where 100 is opaque; toComposite clamps values outside that range when building
     * the composite, but the field keeps them as set.
     */
    private int lineTransparency;
    /**
     * Stroke width in user-space units; getLineStroke ignores it while externStroke is 0 or more.
     */
    private int lineWidth;
    private Color outlineAreaColor;
    private int outlineAreaWidth;
    private Color fillAreaColor;
    /**
     * Defaults to 30 in reset, which gives a fill alpha of 0.3.
     */
    private int fillTransparency;
    private int iconTransparency;
    private int labelTransparency;
    private boolean showLabels;
    private boolean showLengthValue;
    private boolean showAreaValue;
    private boolean showCoordinateValue;
    private boolean showAngleValuesLine;
    private boolean showAngleValuesArea;
    private boolean showFirstArrowhead;
    private boolean showLastArrowhead;
    private boolean showCircleRadius;
    private boolean showCircleCircumference;
    private Color textColorLabels;
    private Color fillColorLabels;
    /**
     * 0 to 100 like the other transparencies; reset sets 80, and the special snapshot does not
     * restore it.
     */
    private int fillTransparencyLabels;
    private Color outlineColorLabels;
    private int outlineTransparencyLabels;
    private int outlineWidthLabels;
    private String textFontnameLabels;
    private int textSizeLabels;
    /**
     * A java.awt.Font style constant such as Font.PLAIN, passed unchanged to the Font constructor
     * in getFontLabels.
     */
    private int textStyleLabels;
    private ImageSymbol imageSymbolIcon;
    /**
     * Kept as the decimal text of a whole number; setImageIconSize stores only values clamped to
     * 8..256, and reset sets "32".
     */
    private String imageIconSize;
    private String imageIconUrl;
    private boolean imageIconPin;
    private String textTag;
    private int textSizeTag;
    private ImageSymbol imageSymbolTag;
    private String imageTagUrl;
    private Color outlineColorTag;
    private int outlineWidthTag;
    private Color fillColorTag;
    private String textText;
    private int textSizeText;
    private Color textColorText;
    private String symbolPlacementId;
    private String imagePhotoId;
    private String imagePhotoOverlay;
    private boolean hyperlinkDirectLink;
    private String modelResourceId;
    private String hyperlinkUrl;
    private String hyperlinkTooltip;
    private String hyperlinkLabel;
    private String hyperlinkDescription;
    private boolean drawText;
    /**
     * Three pixel positions that are stored and returned as they are; reset clears all three to
     * null.
     */
    private Coord2dDouble imagePhotoPixel1;
    private Coord2dDouble imagePhotoPixel2;
    private Coord2dDouble imagePhotoPixel3;

    /**
     * Extern overrides: null, or -1 for the int values, means that no override is set; reset
     * restores these markers.
     */
    private Image externImageOverlay;
    private Color externColor;
    private Color externFillColor;
    /**
     * A width of 0 or more replaces lineWidth in getLineStroke; -1 means unset.
     */
    private int externStroke;
    private int externOutlineStroke;
    /**
     * Holds an alpha of 0 to 255, unlike the 0 to 100 transparencies, which is why
     * getLineComposite converts it with toAlphaComposite.
     */
    private int externComposite;
    private int externFillComposite;

    /**
     * Loaded once per instance in the constructor; reset and copy never assign these fields.
     */
    private Image handler;
    private Image vertexHandlerGray;
    private Image vertexHandlerGreen;
    private Image imageReferencePlane;

    public GraphicAttributes() {
        handler = Resources.getImage("measure_handle.png");
        vertexHandlerGray = Resources.getImage("measure_vertex_gray.png");
        vertexHandlerGreen = Resources.getImage("measure_vertex_green.png");
        imageReferencePlane = Resources.getImage("measure_reference_plane.png");
        // reset runs after the image loads because it does not touch the images; it also applies
        // the current special snapshot to the new instance.
        reset();
    }

    /**
     * Keeps the label settings of the given attributes: a later reset restores them instead of the
     * defaults.
     */
    public static void setSpecialAttributes(GraphicAttributes attributes) {
        // A copy is kept so that later changes to the passed object do not alter what reset
        // restores; passing null makes reset use the plain defaults again.
        special = (attributes == null) ? null : attributes.copy();
    }

    /**
     * Sets the default values, with the special label settings, and removes the extern values.
     */
    public final void reset() {
        // The defaults are assigned first and the special label values overwrite some of them at
        // the end, so the order of the two blocks matters.
        lineColor = DEFAULT_LINE_COLOR;
        lineTransparency = 100;
        lineWidth = 2;
        outlineAreaColor = DEFAULT_LINE_COLOR;
        outlineAreaWidth = 2;
        fillAreaColor = FILL_COLOR_DEFAULT;
        fillTransparency = 30;
        iconTransparency = 100;
        labelTransparency = 100;
        showLabels = true;
        showLengthValue = true;
        showAreaValue = true;
        showCoordinateValue = false;
        showAngleValuesLine = false;
        showAngleValuesArea = false;
        showFirstArrowhead = false;
        showLastArrowhead = false;
        showCircleRadius = true;
        showCircleCircumference = false;
        textColorLabels = Color.BLACK;
        fillColorLabels = Color.WHITE;
        fillTransparencyLabels = 80;
        outlineColorLabels = Color.DARK_GRAY;
        outlineTransparencyLabels = 100;
        outlineWidthLabels = 1;
        textFontnameLabels = "Dialog";
        textSizeLabels = 12;
        textStyleLabels = Font.PLAIN;
        imageSymbolIcon = null;
        imageIconSize = "32";
        imageIconUrl = null;
        imageIconPin = false;
        textTag = null;
        textSizeTag = 12;
        imageSymbolTag = null;
        imageTagUrl = null;
        outlineColorTag = Color.DARK_GRAY;
        outlineWidthTag = 1;
        fillColorTag = Color.WHITE;
        textText = null;
        textSizeText = 12;
        textColorText = Color.BLACK;
        symbolPlacementId = null;
        imagePhotoId = null;
        imagePhotoOverlay = null;
        hyperlinkDirectLink = true;
        modelResourceId = null;
        hyperlinkUrl = null;
        hyperlinkTooltip = null;
        hyperlinkLabel = null;
        hyperlinkDescription = null;
        drawText = true;
        imagePhotoPixel1 = null;
        imagePhotoPixel2 = null;
        imagePhotoPixel3 = null;
        externImageOverlay = null;
        externColor = null;
        externFillColor = null;
        // -1 is the unset marker because the getters test for a value of 0 or more, so 0 stays a
        // real override, for example an alpha of 0 that draws nothing.
        externStroke = -1;
        externOutlineStroke = -1;
        externComposite = -1;
        externFillComposite = -1;
        // Only these nine label fields come from the snapshot; for example, fillTransparencyLabels
        // stays at 80 even if the snapshot holds 50.
        if (special != null) {
            showLabels = special.showLabels;
            showLengthValue = special.showLengthValue;
            showAreaValue = special.showAreaValue;
            showCoordinateValue = special.showCoordinateValue;
            textColorLabels = special.textColorLabels;
            fillColorLabels = special.fillColorLabels;
            textSizeLabels = special.textSizeLabels;
            textFontnameLabels = special.textFontnameLabels;
            textStyleLabels = special.textStyleLabels;
        }
    }

    public final GraphicAttributes copy() {
        // The new instance loads its own images and runs reset, which applies the special
        // snapshot, but every setting is then overwritten below, so the result matches this object
        // and not the snapshot.
        GraphicAttributes copy = new GraphicAttributes();
        // References are assigned, not cloned, so the Colors, ImageSymbols, Coord2dDouble points
        // and the extern image are shared with the original.
        copy.lineColor = lineColor;
        copy.lineTransparency = lineTransparency;
        copy.lineWidth = lineWidth;
        copy.outlineAreaColor = outlineAreaColor;
        copy.outlineAreaWidth = outlineAreaWidth;
        copy.fillAreaColor = fillAreaColor;
        copy.fillTransparency = fillTransparency;
        copy.iconTransparency = iconTransparency;
        copy.labelTransparency = labelTransparency;
        copy.showLabels = showLabels;
        copy.showLengthValue = showLengthValue;
        copy.showAreaValue = showAreaValue;
        copy.showCoordinateValue = showCoordinateValue;
        copy.showAngleValuesLine = showAngleValuesLine;
        copy.showAngleValuesArea = showAngleValuesArea;
        copy.showFirstArrowhead = showFirstArrowhead;
        copy.showLastArrowhead = showLastArrowhead;
        copy.showCircleRadius = showCircleRadius;
        copy.showCircleCircumference = showCircleCircumference;
        copy.textColorLabels = textColorLabels;
        copy.fillColorLabels = fillColorLabels;
        copy.fillTransparencyLabels = fillTransparencyLabels;
        copy.outlineColorLabels = outlineColorLabels;
        copy.outlineTransparencyLabels = outlineTransparencyLabels;
        copy.outlineWidthLabels = outlineWidthLabels;
        copy.textFontnameLabels = textFontnameLabels;
        copy.textSizeLabels = textSizeLabels;
        copy.textStyleLabels = textStyleLabels;
        copy.imageSymbolIcon = imageSymbolIcon;
        copy.imageIconSize = imageIconSize;
        copy.imageIconUrl = imageIconUrl;
        copy.imageIconPin = imageIconPin;
        copy.textTag = textTag;
        copy.textSizeTag = textSizeTag;
        copy.imageSymbolTag = imageSymbolTag;
        copy.imageTagUrl = imageTagUrl;
        copy.outlineColorTag = outlineColorTag;
        copy.outlineWidthTag = outlineWidthTag;
        copy.fillColorTag = fillColorTag;
        copy.textText = textText;
        copy.textSizeText = textSizeText;
        copy.textColorText = textColorText;
        copy.symbolPlacementId = symbolPlacementId;
        copy.imagePhotoId = imagePhotoId;
        copy.imagePhotoOverlay = imagePhotoOverlay;
        copy.hyperlinkDirectLink = hyperlinkDirectLink;
        copy.modelResourceId = modelResourceId;
        copy.hyperlinkUrl = hyperlinkUrl;
        copy.hyperlinkTooltip = hyperlinkTooltip;
        copy.hyperlinkLabel = hyperlinkLabel;
        copy.hyperlinkDescription = hyperlinkDescription;
        copy.drawText = drawText;
        copy.imagePhotoPixel1 = imagePhotoPixel1;
        copy.imagePhotoPixel2 = imagePhotoPixel2;
        copy.imagePhotoPixel3 = imagePhotoPixel3;
        // The extern values are copied too, so a copy made while a tool has overrides set draws
        // with those overrides until it is reset.
        copy.externImageOverlay = externImageOverlay;
        copy.externColor = externColor;
        copy.externFillColor = externFillColor;
        copy.externStroke = externStroke;
        copy.externOutlineStroke = externOutlineStroke;
        copy.externComposite = externComposite;
        copy.externFillComposite = externFillComposite;
        return copy;
    }

    private static Composite toComposite(int transparency) {
        // Clamps to 0..100, then divides by 100: 30 gives alpha 0.3, 150 gives 1.0 and -5 gives
        // 0.0; SRC_OVER blends the drawing over what is already there.
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, Math.min(100, transparency)) / 100f);
    }

    private static Composite toAlphaComposite(int alpha) {
        // Clamps to 0..255, then divides by 255: 128 gives an alpha of about 0.502 and 300 gives
        // 1.0.
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, Math.min(255, alpha)) / 255f);
    }

    //--- extern values

    public final void setExternImageOverlay(Image image) {
        this.externImageOverlay = image;
    }

    public final void setExternColor(Color color) {
        this.externColor = color;
    }

    public final void setExternFillColor(Color color) {
        this.externFillColor = color;
    }

    public final void setExternStroke(int width) {
        // Any negative width switches the override off, because getLineStroke tests externStroke
        // >= 0.
        this.externStroke = width;
    }

    public final void setExternOutlineStroke(int width) {
        this.externOutlineStroke = width;
    }

    /** @param alpha 0 (invisible) to 255 (opaque) */
    public final void setExternComposite(int alpha) {
        // A negative value turns the override off, and getLineComposite goes back to
        // lineTransparency.
        this.externComposite = alpha;
    }

    /** @param alpha 0 (invisible) to 255 (opaque) */
    public final void setExternFillComposite(int alpha) {
        this.externFillComposite = alpha;
    }

    //--- derived drawing values

    public final boolean showLabels() {
        return showLabels;
    }

    public final Composite getLineComposite() {
        // The extern alpha wins whenever it is 0 or more: externComposite 0 draws the line
        // invisibly, while -1 falls back, for example to lineTransparency 100, which gives alpha
        // 1.0.
        return (externComposite >= 0) ? toAlphaComposite(externComposite) : toComposite(lineTransparency);
    }

    public final Stroke getLineStroke() {
        // Builds a new stroke on every call, with round caps and joins; the int width widens to
        // float, so 2 gives a 2.0 stroke.
        return new BasicStroke((externStroke >= 0) ? externStroke : lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    public final Stroke getOutlineAreaStroke() {
        // Follows the same rule as getLineStroke, with externOutlineStroke overriding
        // outlineAreaWidth.
        return new BasicStroke((externOutlineStroke >= 0) ? externOutlineStroke : outlineAreaWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    public final Composite getFillComposite() {
        // With no extern alpha, the default fillTransparency of 30 gives a composite with alpha
        // 0.3.
        return (externFillComposite >= 0) ? toAlphaComposite(externFillComposite) : toComposite(fillTransparency);
    }

    public final Composite getHandlerComposite() {
        // Handles use iconTransparency, the same as icons, and no extern value changes this.
        return toComposite(iconTransparency);
    }

    public final Composite getIconComposite() {
        return toComposite(iconTransparency);
    }

    public final Composite getLabelComposite() {
        // labelTransparency defaults to 100, so labels are drawn opaque.
        return toComposite(labelTransparency);
    }

    public final Composite getFillCompositeLabels() {
        return toComposite(fillTransparencyLabels);
    }

    public final Composite getOutlineCompositeLabels() {
        return toComposite(outlineTransparencyLabels);
    }

    public final Stroke getOutlineStrokeLabels() {
        // This constructor uses BasicStroke's default square caps and miter joins, unlike the
        // round ones in the line strokes.
        return new BasicStroke(outlineWidthLabels);
    }

    public final Font getFontLabels() {
        // A new Font on every call; the reset defaults give Dialog, plain, 12 points, unless the
        // special snapshot changes them.
        return new Font(textFontnameLabels, textStyleLabels, textSizeLabels);
    }

    public final Font getTextFont() {
        // Uses the label font name but is always plain, with textSizeText as its size, so
        // textStyleLabels does not affect free text.
        return new Font(textFontnameLabels, Font.PLAIN, textSizeText);
    }

    public final Color getHelpColor() {
        return HELP_COLOR;
    }

    public final Color getPerpendicularColor() {
        return PERPENDICULAR_COLOR;
    }

    /** The image of a measure handle: the extern image when set, may be null. */
    public final Image getHandler() {
        // Only the move handle is replaced by the extern image; the vertex handles and the
        // reference plane image keep their loaded images.
        return (externImageOverlay != null) ? externImageOverlay : handler;
    }

    public final Image getVertexHandlerGray() {
        return vertexHandlerGray;
    }

    public final Image getVertexHandlerGreen() {
        return vertexHandlerGreen;
    }

    public final Image getImageReferencePlane() {
        return imageReferencePlane;
    }

    /**
     * The stored flag is only returned by getDrawText; reset sets it back to true.
     */
    public final void setDrawText(boolean drawText) {
        this.drawText = drawText;
    }

    public final boolean getDrawText() {
        return drawText;
    }

    //--- 3D model

    public final String getModelResourceId() {
        return modelResourceId;
    }

    /** Sets the 3D model and lets the model manager load its symbol. */
    public final void setModelResourceId(String resourceId, MeasureModelManager modelManager) {
        // The id is stored before any load, and with a null id or a null manager it is stored
        // without a load request.
        this.modelResourceId = resourceId;
        if (resourceId != null && modelManager != null) {
            modelManager.loadSymbol(resourceId);
        }
    }

    //--- image photo

    public final void setImagePhotoPixel1(Coord2dDouble pixel) {
        // Stored without a check; reset clears all three points to null.
        this.imagePhotoPixel1 = pixel;
    }

    public final void setImagePhotoPixel2(Coord2dDouble pixel) {
        this.imagePhotoPixel2 = pixel;
    }

    public final void setImagePhotoPixel3(Coord2dDouble pixel) {
        this.imagePhotoPixel3 = pixel;
    }

    public final Coord2dDouble getCoordImagePhotoPixel1() {
        return imagePhotoPixel1;
    }

    public final Coord2dDouble getCoordImagePhotoPixel2() {
        return imagePhotoPixel2;
    }

    public final Coord2dDouble getCoordImagePhotoPixel3() {
        return imagePhotoPixel3;
    }

    //--- hyperlink

    private static String text(Object value) {
        // Lets the Object setters accept any value through its toString, while null stays null.
        return (value == null) ? null : value.toString();
    }

    public final String getHyperlinkUrl() {
        return hyperlinkUrl;
    }

    public final void setHyperlinkUrl(String url) {
        this.hyperlinkUrl = url;
    }

    public final void setHyperlinkUrl(Object url) {
        // The compiler picks the String overload for a String argument, so this one runs for other
        // static types, for example a number is stored as its decimal text.
        this.hyperlinkUrl = text(url);
    }

    public final boolean hasHyperlinkUrl() {
        // Text that is only whitespace counts as absent: "  " gives false, while " x " gives true.
        return hyperlinkUrl != null && hyperlinkUrl.trim().length() > 0;
    }

    public final String getHyperlinkTooltip() {
        return hyperlinkTooltip;
    }

    public final void setHyperlinkTooltip(String tooltip) {
        this.hyperlinkTooltip = tooltip;
    }

    public final void setHyperlinkTooltip(Object tooltip) {
        this.hyperlinkTooltip = text(tooltip);
    }

    public final boolean hasHyperlinkTooltip() {
        // Uses the same test as hasHyperlinkUrl, so a tooltip that is only spaces counts as
        // absent.
        return hyperlinkTooltip != null && hyperlinkTooltip.trim().length() > 0;
    }

    public final String getHyperlinkLabel() {
        return hyperlinkLabel;
    }

    public final void setHyperlinkLabel(String label) {
        this.hyperlinkLabel = label;
    }

    public final void setHyperlinkLabel(Object label) {
        this.hyperlinkLabel = text(label);
    }

    public final boolean hasHyperlinkLabel() {
        return hyperlinkLabel != null && hyperlinkLabel.trim().length() > 0;
    }

    public final String getHyperlinkDescription() {
        return hyperlinkDescription;
    }

    public final void setHyperlinkDescription(String description) {
        this.hyperlinkDescription = description;
    }

    public final void setHyperlinkDescription(Object description) {
        // Stores null for a null argument and otherwise the toString of the value.
        this.hyperlinkDescription = text(description);
    }

    //--- plain values

    public final Color getLineColor() {
        // The extern color wins while it is non-null; setLineColor changes only the stored value,
        // which is used again after the override is cleared.
        return (externColor != null) ? externColor : lineColor;
    }

    public final void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public final int getLineTransparency() {
        // Returns the stored value even while an extern alpha drives getLineComposite.
        return lineTransparency;
    }

    public final void setLineTransparency(int lineTransparency) {
        this.lineTransparency = lineTransparency;
    }

    public final int getLineWidth() {
        // Returns the stored width, not externStroke, even while getLineStroke uses the override.
        return lineWidth;
    }

    public final void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public final Color getOutlineAreaColor() {
        // No extern value applies here; setExternColor affects the line color only.
        return outlineAreaColor;
    }

    public final void setOutlineAreaColor(Color outlineAreaColor) {
        this.outlineAreaColor = outlineAreaColor;
    }

    public final int getOutlineAreaWidth() {
        return outlineAreaWidth;
    }

    public final void setOutlineAreaWidth(int outlineAreaWidth) {
        this.outlineAreaWidth = outlineAreaWidth;
    }

    public final Color getFillAreaColor() {
        // Same rule as getLineColor, with externFillColor overriding fillAreaColor.
        return (externFillColor != null) ? externFillColor : fillAreaColor;
    }

    public final void setFillAreaColor(Color fillAreaColor) {
        this.fillAreaColor = fillAreaColor;
    }

    public final int getFillTransparency() {
        return fillTransparency;
    }

    public final void setFillTransparency(int fillTransparency) {
        this.fillTransparency = fillTransparency;
    }

    public final int getIconTransparency() {
        return iconTransparency;
    }

    public final void setIconTransparency(int iconTransparency) {
        this.iconTransparency = iconTransparency;
    }

    public final int getLabelTransparency() {
        return labelTransparency;
    }

    public final void setLabelTransparency(int labelTransparency) {
        this.labelTransparency = labelTransparency;
    }

    public final boolean getShowLabels() {
        // Returns the same field as showLabels().
        return showLabels;
    }

    public final void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public final boolean getShowLengthValue() {
        // Part of the label settings that the special snapshot restores on reset, with
        // showAreaValue and showCoordinateValue.
        return showLengthValue;
    }

    public final void setShowLengthValue(boolean showLengthValue) {
        this.showLengthValue = showLengthValue;
    }

    public final boolean getShowAreaValue() {
        return showAreaValue;
    }

    public final void setShowAreaValue(boolean showAreaValue) {
        this.showAreaValue = showAreaValue;
    }

    public final boolean getShowCoordinateValue() {
        return showCoordinateValue;
    }

    public final void setShowCoordinateValue(boolean showCoordinateValue) {
        this.showCoordinateValue = showCoordinateValue;
    }

    public final boolean getShowAngleValuesLine() {
        // Not restored from the special snapshot, so reset always sets it to false.
        return showAngleValuesLine;
    }

    public final void setShowAngleValuesLine(boolean showAngleValuesLine) {
        this.showAngleValuesLine = showAngleValuesLine;
    }

    public final boolean getShowAngleValuesArea() {
        return showAngleValuesArea;
    }

    public final void setShowAngleValuesArea(boolean showAngleValuesArea) {
        this.showAngleValuesArea = showAngleValuesArea;
    }

    public final boolean getShowFirstArrowhead() {
        return showFirstArrowhead;
    }

    public final void setShowFirstArrowhead(boolean showFirstArrowhead) {
        this.showFirstArrowhead = showFirstArrowhead;
    }

    public final boolean getShowLastArrowhead() {
        return showLastArrowhead;
    }

    public final void setShowLastArrowhead(boolean showLastArrowhead) {
        this.showLastArrowhead = showLastArrowhead;
    }

    public final boolean getShowCircleRadius() {
        // reset sets this to true and showCircleCircumference to false.
        return showCircleRadius;
    }

    public final void setShowCircleRadius(boolean showCircleRadius) {
        this.showCircleRadius = showCircleRadius;
    }

    public final boolean getShowCircleCircumference() {
        return showCircleCircumference;
    }

    public final void setShowCircleCircumference(boolean showCircleCircumference) {
        this.showCircleCircumference = showCircleCircumference;
    }

    public final Color getTextColorLabels() {
        // The text color, fill color, font name, size and style of labels are the values that
        // reset takes from the special snapshot when one is set.
        return textColorLabels;
    }

    public final void setTextColorLabels(Color textColorLabels) {
        this.textColorLabels = textColorLabels;
    }

    public final Color getFillColorLabels() {
        return fillColorLabels;
    }

    public final void setFillColorLabels(Color fillColorLabels) {
        this.fillColorLabels = fillColorLabels;
    }

    public final int getFillTransparencyLabels() {
        // Returns the stored 0 to 100 value; only getFillCompositeLabels clamps it.
        return fillTransparencyLabels;
    }

    public final void setFillTransparencyLabels(int fillTransparencyLabels) {
        this.fillTransparencyLabels = fillTransparencyLabels;
    }

    public final Color getOutlineColorLabels() {
        return outlineColorLabels;
    }

    public final void setOutlineColorLabels(Color outlineColorLabels) {
        this.outlineColorLabels = outlineColorLabels;
    }

    public final int getOutlineTransparencyLabels() {
        return outlineTransparencyLabels;
    }

    public final void setOutlineTransparencyLabels(int outlineTransparencyLabels) {
        this.outlineTransparencyLabels = outlineTransparencyLabels;
    }

    public final int getOutlineWidthLabels() {
        return outlineWidthLabels;
    }

    public final void setOutlineWidthLabels(int outlineWidthLabels) {
        this.outlineWidthLabels = outlineWidthLabels;
    }

    public final String getTextFontnameLabels() {
        return textFontnameLabels;
    }

    public final void setTextFontnameLabels(String textFontnameLabels) {
        this.textFontnameLabels = textFontnameLabels;
    }

    public final int getTextSizeLabels() {
        // Used as the point size in getFontLabels; the free text size is separate, in
        // textSizeText.
        return textSizeLabels;
    }

    public final void setTextSizeLabels(int textSizeLabels) {
        this.textSizeLabels = textSizeLabels;
    }

    public final int getTextStyleLabels() {
        return textStyleLabels;
    }

    public final void setTextStyleLabels(int textStyleLabels) {
        this.textStyleLabels = textStyleLabels;
    }

    public final ImageSymbol getImageSymbolIcon() {
        return imageSymbolIcon;
    }

    public final void setImageSymbolIcon(ImageSymbol imageSymbolIcon) {
        this.imageSymbolIcon = imageSymbolIcon;
    }

    public final String getImageIconSize() {
        return imageIconSize;
    }

    /**
     * Sets the icon size (pixels) from user text: a whole number from 8 to 256 is kept, other text
     * leaves the size as it was. Returns the size now in use, to show in place of the input.
     */
    public final String setImageIconSize(String imageIconSize) {
        try {
            // Parses a decimal and rounds it, so "12.6" gives 13; text that does not parse, and
            // null, which fails at trim, both throw and are caught.
            int size = (int) Math.round(Double.parseDouble(imageIconSize.trim()));
            // Clamps the result, so "300" is stored as "256" and "4" as "8".
            this.imageIconSize = "" + Math.max(8, Math.min(256, size));
        } catch (Exception e) {
            // Keep the current size.
        }
        // Returns the stored size in both cases, so a caller can show "256" in place of the typed
        // "300", or the old size after bad input.
        return this.imageIconSize;
    }

    public final String getImageIconUrl() {
        return imageIconUrl;
    }

    public final void setImageIconUrl(String imageIconUrl) {
        this.imageIconUrl = imageIconUrl;
    }

    public final boolean getImageIconPin() {
        return imageIconPin;
    }

    public final void setImageIconPin(boolean imageIconPin) {
        // reset sets the pin flag back to false.
        this.imageIconPin = imageIconPin;
    }

    public final String getTextTag() {
        return textTag;
    }

    public final void setTextTag(String textTag) {
        // reset sets this to null, so callers must allow a missing tag text.
        this.textTag = textTag;
    }

    public final int getTextSizeTag() {
        return textSizeTag;
    }

    public final void setTextSizeTag(int textSizeTag) {
        // Stored as given; reset sets 12.
        this.textSizeTag = textSizeTag;
    }

    public final ImageSymbol getImageSymbolTag() {
        return imageSymbolTag;
    }

    public final void setImageSymbolTag(ImageSymbol imageSymbolTag) {
        this.imageSymbolTag = imageSymbolTag;
    }

    public final String getImageTagUrl() {
        return imageTagUrl;
    }

    public final void setImageTagUrl(String imageTagUrl) {
        this.imageTagUrl = imageTagUrl;
    }

    public final Color getOutlineColorTag() {
        return outlineColorTag;
    }

    public final void setOutlineColorTag(Color outlineColorTag) {
        this.outlineColorTag = outlineColorTag;
    }

    public final int getOutlineWidthTag() {
        return outlineWidthTag;
    }

    public final void setOutlineWidthTag(int outlineWidthTag) {
        this.outlineWidthTag = outlineWidthTag;
    }

    public final Color getFillColorTag() {
        return fillColorTag;
    }

    public final void setFillColorTag(Color fillColorTag) {
        this.fillColorTag = fillColorTag;
    }

    public final String getTextText() {
        return textText;
    }

    public final void setTextText(String textText) {
        // reset sets this to null, and the free text color to black.
        this.textText = textText;
    }

    public final int getTextSizeText() {
        return textSizeText;
    }

    public final void setTextSizeText(int textSizeText) {
        // Used as the point size in getTextFont.
        this.textSizeText = textSizeText;
    }

    public final Color getTextColorText() {
        return textColorText;
    }

    public final void setTextColorText(Color textColorText) {
        this.textColorText = textColorText;
    }

    public final String getSymbolPlacementId() {
        return symbolPlacementId;
    }

    public final void setSymbolPlacementId(String symbolPlacementId) {
        // Stored as given; reset clears it to null.
        this.symbolPlacementId = symbolPlacementId;
    }

    public final String getImagePhotoId() {
        return imagePhotoId;
    }

    public final void setImagePhotoId(String imagePhotoId) {
        // reset clears the photo id and its overlay to null, as it does the photo pixel points.
        this.imagePhotoId = imagePhotoId;
    }

    public final String getImagePhotoOverlay() {
        return imagePhotoOverlay;
    }

    public final void setImagePhotoOverlay(String imagePhotoOverlay) {
        this.imagePhotoOverlay = imagePhotoOverlay;
    }

    public final boolean getHyperlinkDirectLink() {
        return hyperlinkDirectLink;
    }

    public final void setHyperlinkDirectLink(boolean hyperlinkDirectLink) {
        // reset sets this flag back to true.
        this.hyperlinkDirectLink = hyperlinkDirectLink;
    }

}
