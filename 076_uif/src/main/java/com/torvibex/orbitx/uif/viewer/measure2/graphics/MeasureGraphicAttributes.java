/*
 * Holds the drawing settings for measurement graphics and exposes them through string keys, so a
 * caller can read and write each setting by name. setValueAttribute parses a loosely typed value
 * for a key and passes it to the wrapped GraphicAttributes object. getValueAttribute reads the
 * setting back, turning colors into text and symbols into their names. Alongside that wrapped
 * object, the class keeps its own view state: the visible names, the angle, radius and
 * circumference readout flags, the ground height default, and three box dimensions kept as text.
 * Symbol names are resolved through the shared symbol library registry by the two static helpers
 * at the end.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Wraps one GraphicAttributes instance, which setGraphicAttributes can swap out; the
 * MeasureManager given to the constructor is read only when a model resource id is set.
 */
public class MeasureGraphicAttributes
{    
    public final static String NAME_LINE = "line";
    public final static String NAME_AREA = "area";
    public final static String NAME_ICON = "icon";
    public final static String NAME_TAG = "tag";
    public final static String NAME_LABELS = "labels";
    public final static String NAME_GLOBAL = "global";
    public final static String NAME_NOTES = "notes";
    public final static String NAME_OBJECT = "object";
    public final static String NAME_TEXT = "text";
    public final static String NAME_IMAGE = "image";
        
    /**
     * Every key from here to HYPERLINK_DIRECT_LINK is handled by both setValueAttribute and
     * getValueAttribute. The setter ignores a name outside this list, and the getter returns null
     * for it.
     */
    public final static String ICON_TRANSPARENCY = "icon_transparency";
    public final static String LINE_TRANSPARENCY = "line_transparency";
    public final static String FILL_TRANSPARENCY = "fill_transparency";
    public final static String LABEL_TRANSPARENCY = "label_transparency";    
        
    public final static String SHOW_LENGTH_VALUE = "show_length_value";
    public final static String SHOW_AREA_VALUE = "show_area_value";
    public final static String SHOW_COORDINATE_VALUE = "show_coordinate_value";
    public final static String SHOW_ANGLE_VALUES_LINE = "show_angle_values_line";
    public final static String SHOW_ANGLE_VALUES_AREA = "show_angle_values_area";
    
    /**
     * The symbol-name keys store a looked-up ImageSymbol, but reading them back gives only that
     * symbol's name, or null when none is set.
     */
    public final static String ICON_SYMBOL_NAME = "icon_symbol_name";
    public final static String ICON_SYMBOL_SIZE = "icon_symbol_size";
    public final static String ICON_SYMBOL_URL = "icon_symbol_url";
    public final static String ICON_SYMBOL_PIN = "icon_symbol_pin";
    
    /**
     * Color keys take and return text: the setter parses it with Colors.parseColor and the getter
     * formats it with Colors.toString.
     */
    public final static String LINE_COLOR = "line_color";
    public final static String LINE_WIDTH = "line_width";
    public final static String LINE_ARROWHEAD_FIRST = "line_arrowhead_first";
    public final static String LINE_ARROWHEAD_LAST = "line_arrowhead_last";
    
    public final static String AREA_OUTLINE_COLOR = "area_outline_color";
    public final static String AREA_OUTLINE_WIDTH = "area_outline_width";
    public final static String AREA_FILL_COLOR = "area_fill_color";
    
    public final static String TAG_TEXT = "tag_text";
    public final static String TAG_TEXTSIZE = "tag_textsize";
    public final static String TAG_SYMBOL_NAME = "tag_symbol_name";
    public final static String TAG_SYMBOL_URL = "tag_symbol_url";
    public final static String TAG_OUTLINE_COLOR = "tag_outline_color";
    public final static String TAG_OUTLINE_WIDTH = "tag_outline_width";
    public final static String TAG_FILL_COLOR = "tag_fill_color";
    
    public final static String SHOW_CIRCLE_RADIUS_VALUE = "show_circle_radius_value";
    public final static String SHOW_CIRCLE_CIRCUMFERENCE_VALUE = "show_circle_circumference_value";
    
    public final static String TEXT_TEXT = "text_text";
    public final static String TEXT_TEXTSIZE = "text_textsize";
    public final static String TEXT_TEXT_COLOR = "text_text_color";
        
    public final static String MODEL_RESOURCE_ID = "model_resource_id";
        
    public final static String HYPERLINK_URL = "hyperlink_url";
    public final static String HYPERLINK_COMMENT = "hyperlink_comment";
    public final static String HYPERLINK_LABEL = "hyperlink_label";
    public final static String HYPERLINK_DESCRIPTION = "hyperlink_description";
    public final static String HYPERLINK_DIRECT_LINK = "hyperlink_direct_link";  
    
    
    /**
     * Read only in the MODEL_RESOURCE_ID branch of setValueAttribute.
     */
    private MeasureManager measureManager;
    /**
     * Never null: the constructor creates one, and setGraphicAttributes ignores a null argument.
     */
    private GraphicAttributes graphicAttributes;
    private boolean showGenericSettings;
    /**
     * May hold the same name more than once, because setNamesVisible appends without checking;
     * isVisible only asks whether any copy is present.
     */
    private ArrayList<String> visibleNames;
    private boolean showAngleComponent;
    private boolean showRadiusComponent;
    private boolean showCircumferenceComponent;
    private boolean useGroundHeightAsDefault;
    private boolean keep3DRatio;
    /**
     * The three box dimensions are kept as entered text and start as "0.0"; nothing in this class
     * parses or checks them.
     */
    private String objectLength;
    private String objectWidth;
    private String objectHeight;
    private boolean showBoxSizes;

    
    /**
     * Starts with a fresh GraphicAttributes and no visible names. The angle, radius and
     * circumference readouts and ratio keeping start on; generic settings, ground height default
     * and box sizes start off.
     */
    public MeasureGraphicAttributes(MeasureManager measureManager)
    {
        this.measureManager = measureManager;
        graphicAttributes = new GraphicAttributes();
        showGenericSettings = false;
        visibleNames = new ArrayList<String>();
        showAngleComponent = true;
        showRadiusComponent = true;
        showCircumferenceComponent = true;
        
        useGroundHeightAsDefault = false;
        keep3DRatio = true;
        objectLength = "0.0";
        objectWidth = "0.0";
        objectHeight = "0.0";
        showBoxSizes = false;
    }

    public GraphicAttributes getGraphicAttributes()
    {
        return graphicAttributes;
    }
    
    public void resetGraphicAttributes()
    {
        // Resets the current object in place, so a caller still holding the reference from
        // getGraphicAttributes sees the reset too.
        graphicAttributes.reset();
    }

    public void setGraphicAttributes(GraphicAttributes graphicAttributes)
    {
        // A null argument keeps the previous object, which is what keeps getGraphicAttributes from
        // ever returning null.
        if(graphicAttributes == null)
            return;
        this.graphicAttributes = graphicAttributes;
    }

    /**
     * Set an attribute defined by its name with a value as Object
     * @param name
     * @param value 
     */
    public void setValueAttribute(String name, Object value)
    {
        // A null value returns at once, so this method cannot clear an attribute. The name must be
        // non-null, since name.equals is called on it.
        if(value == null)
            return;
        
        // Keys are compared in order with String.equals, and the first branch whose name matches
        // and whose type test passes runs. An unknown name does nothing.
        if(name.equals(ICON_TRANSPARENCY))
        {
            int num;
            // Integer keys are parsed twice. Numbers.getInteger, with -1 as its fallback, decides
            // whether to store; only a result of zero or more lets Integer.parseInt store the
            // number. When Numbers.getInteger gives a negative number or its -1 fallback, the old
            // setting stays.
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setIconTransparency(Integer.parseInt(value.toString()));
        }
        else if(name.equals(LINE_TRANSPARENCY))
        {
            int num;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setLineTransparency(Integer.parseInt(value.toString()));
        }
        else if(name.equals(FILL_TRANSPARENCY))
        {
            int num;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setFillTransparency(Integer.parseInt(value.toString()));
        }
        else if(name.equals(this.LABEL_TRANSPARENCY))
        {
            int num = -1;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setLabelTransparency(Integer.parseInt(value.toString()));
        }
        else if(name.equals(this.SHOW_LENGTH_VALUE)){
            // Boolean keys read the text with Numbers.getBoolean, passing false as the fallback,
            // and always store whatever it returns.
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowLengthValue(val);
        }
        else if(name.equals(this.SHOW_AREA_VALUE)){
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowAreaValue(val);
        }
        else if(name.equals(this.SHOW_COORDINATE_VALUE)){
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowCoordinateValue(val);
        }
        else if(name.equals(this.SHOW_ANGLE_VALUES_LINE)){
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowAngleValuesLine(val);
        }
        else if(name.equals(this.SHOW_ANGLE_VALUES_AREA)){
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowAngleValuesArea(val);
        }
        else if(name.equals(this.ICON_SYMBOL_NAME) && value instanceof String){
            // Looks the name up in a fixed icon library. If that library or the name is not found,
            // null is stored as the icon symbol.
            ImageSymbol iconSymbol = findImageSymbol("OGX_AnnotationsIcon", value.toString());
            graphicAttributes.setImageSymbolIcon(iconSymbol);
        }
        else if(name.equals(this.ICON_SYMBOL_SIZE)&& value instanceof String){
                // The size is stored as the given text, without parsing.
                graphicAttributes.setImageIconSize(value.toString());
        }
        else if(name.equals(this.ICON_SYMBOL_URL)&& value instanceof String)
            graphicAttributes.setImageIconUrl(value.toString());
        else if(name.equals(this.ICON_SYMBOL_PIN))
        {
            boolean pinType = Numbers.getBoolean(value.toString(), false);    
            graphicAttributes.setImageIconPin(pinType);
        }
        else if(name.equals(this.LINE_COLOR)){
            // Colors.parseColor gets null as its fallback, and its result is stored unchecked.
            graphicAttributes.setLineColor(Colors.parseColor(value.toString(), null));     
        }
        else if(name.equals(this.LINE_WIDTH))
        {
            int num;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setLineWidth(Integer.parseInt(value.toString()));
        }
        else if(name.equals(this.LINE_ARROWHEAD_FIRST)){
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowFirstArrowhead(val);
        }
        else if(name.equals(this.LINE_ARROWHEAD_LAST)){
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowLastArrowhead(val);
        }
        else if(name.equals(this.AREA_OUTLINE_COLOR)){
            graphicAttributes.setOutlineAreaColor(Colors.parseColor(value.toString(), null));
        }
        else if(name.equals(this.AREA_OUTLINE_WIDTH))
        {
            int num;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setOutlineAreaWidth(Integer.parseInt(value.toString()));
        }
        else if(name.equals(this.AREA_FILL_COLOR)){
            graphicAttributes.setFillAreaColor(Colors.parseColor(value.toString(), null));
        }
        else if(name.equals(this.TAG_TEXT) && value instanceof String){
            graphicAttributes.setTextTag(value.toString());
        }
        else if(name.equals(this.TAG_TEXTSIZE))
        {
            int num;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setTextSizeTag(Integer.parseInt(value.toString()));
        }
        else if(name.equals(this.TAG_SYMBOL_NAME) && value instanceof String){
            // Tag symbols come from a different fixed library than icon symbols, so the same name
            // can resolve differently for the two keys.
            ImageSymbol tagSymbol = findImageSymbol("OGX_AnnotationsTag", value.toString());
            graphicAttributes.setImageSymbolTag(tagSymbol);
        }
        else if(name.equals(this.TAG_SYMBOL_URL) && value instanceof String)
            graphicAttributes.setImageTagUrl(value.toString());
        else if(name.equals(this.TAG_OUTLINE_COLOR)){
            graphicAttributes.setOutlineColorTag(Colors.parseColor(value.toString(), null));
        }
        else if(name.equals(this.TAG_OUTLINE_WIDTH))
        {
            int num;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setOutlineWidthTag(Integer.parseInt(value.toString()));
        }
        else if(name.equals(this.TAG_FILL_COLOR)){
            graphicAttributes.setFillColorTag(Colors.parseColor(value.toString(), null));
        }
        else if(name.equals(this.SHOW_CIRCLE_RADIUS_VALUE)){
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowCircleRadius(val);
        }
        else if(name.equals(this.SHOW_CIRCLE_CIRCUMFERENCE_VALUE))
        {
            boolean val = Numbers.getBoolean(value.toString(), false);
            graphicAttributes.setShowCircleCircumference(val);
        }
        else if(name.equals(this.TEXT_TEXT) && value instanceof String){
            graphicAttributes.setTextText(value.toString());
        }
        else if(name.equals(this.TEXT_TEXTSIZE))
        {
            int num;
            if ((num = Numbers.getInteger(value.toString(), -1)) >= 0)
                graphicAttributes.setTextSizeText(Integer.parseInt(value.toString()));
        }
        else if(name.equals(this.TEXT_TEXT_COLOR)){
            graphicAttributes.setTextColorText(Colors.parseColor(value.toString(), null));
        }
        else if(name.equals(this.MODEL_RESOURCE_ID) && value instanceof String)
        {
            // This is the only branch that uses the MeasureManager: its model manager is passed
            // along with the id.
            graphicAttributes.setModelResourceId(value.toString(),
                measureManager.getMeasureModelManager());
        }
        else if(name.equals(this.HYPERLINK_URL) && value instanceof String)
        {
            // The hyperlink keys pass the original object rather than its text, though each branch
            // runs only for a String.
            graphicAttributes.setHyperlinkUrl(value);
        }
        else if(name.equals(this.HYPERLINK_COMMENT) && value instanceof String)
        {
            graphicAttributes.setHyperlinkTooltip(value);
        }
        else if(name.equals(this.HYPERLINK_LABEL) && value instanceof String)
            graphicAttributes.setHyperlinkLabel(value);
        else if(name.equals(this.HYPERLINK_DESCRIPTION) && value instanceof String)
            graphicAttributes.setHyperlinkDescription(value);
        else if(name.equals(this.HYPERLINK_DIRECT_LINK))
            graphicAttributes.setHyperlinkDirectLink(Numbers.getBoolean(
                    value.toString(), true));
    }
    
    /**
     * Get an attribute defined by its name
     * @param name
     * @return 
     */
    public Object getValueAttribute(String name)
    {
        // Mirrors the key list of setValueAttribute. Primitive settings come back boxed, for
        // example as Integer or Boolean, and the name must be non-null.
        if(name.equals(ICON_TRANSPARENCY))
            return graphicAttributes.getIconTransparency();
        else if(name.equals(LINE_TRANSPARENCY))
            return graphicAttributes.getLineTransparency();
        else if(name.equals(FILL_TRANSPARENCY))
            return graphicAttributes.getFillTransparency();
        else if(name.equals(this.LABEL_TRANSPARENCY))
            return graphicAttributes.getLabelTransparency();
        else if(name.equals(this.SHOW_LENGTH_VALUE))
            return graphicAttributes.getShowLengthValue();
        else if(name.equals(this.SHOW_AREA_VALUE))
            return graphicAttributes.getShowAreaValue();
        else if(name.equals(this.SHOW_COORDINATE_VALUE))
            return graphicAttributes.getShowCoordinateValue();
        else if(name.equals(this.SHOW_ANGLE_VALUES_LINE))
            return graphicAttributes.getShowAngleValuesLine();
        else if(name.equals(this.SHOW_ANGLE_VALUES_AREA))
            return graphicAttributes.getShowAngleValuesArea();
        else if(name.equals(this.ICON_SYMBOL_NAME)){
            // Returns the stored symbol's own name, which is the string that finds the same symbol
            // again when passed back to setValueAttribute.
            return graphicAttributes.getImageSymbolIcon()!=null?graphicAttributes.getImageSymbolIcon().getName():null;
        }
        else if(name.equals(this.ICON_SYMBOL_SIZE))
            return graphicAttributes.getImageIconSize();
        else if(name.equals(this.ICON_SYMBOL_URL))
            return graphicAttributes.getImageIconUrl();
        else if(name.equals(this.ICON_SYMBOL_PIN))
            return graphicAttributes.getImageIconPin();
        else if(name.equals(this.LINE_COLOR))
            return Colors.toString(graphicAttributes.getLineColor());
        else if(name.equals(this.LINE_WIDTH))
            return graphicAttributes.getLineWidth();
        else if(name.equals(this.LINE_ARROWHEAD_FIRST))
            return graphicAttributes.getShowFirstArrowhead();
        else if(name.equals(this.LINE_ARROWHEAD_LAST))
            return graphicAttributes.getShowLastArrowhead();
        else if(name.equals(this.AREA_OUTLINE_COLOR))
            return Colors.toString(graphicAttributes.getOutlineAreaColor());
        else if(name.equals(this.AREA_OUTLINE_WIDTH))
            return graphicAttributes.getOutlineAreaWidth();
        else if(name.equals(this.AREA_FILL_COLOR))
            return Colors.toString(graphicAttributes.getFillAreaColor());
        else if(name.equals(this.TAG_TEXT))
            return graphicAttributes.getTextTag();
        else if(name.equals(this.TAG_TEXTSIZE))
            return graphicAttributes.getTextSizeTag();
        else if(name.equals(this.TAG_SYMBOL_NAME)){
            return graphicAttributes.getImageSymbolTag()!=null?graphicAttributes.getImageSymbolTag().getName():null;
        }
        else if(name.equals(this.TAG_SYMBOL_URL))
            return graphicAttributes.getImageTagUrl();
        else if(name.equals(this.TAG_OUTLINE_COLOR))
            return Colors.toString(graphicAttributes.getOutlineColorTag());
        else if(name.equals(this.TAG_OUTLINE_WIDTH))
            return graphicAttributes.getOutlineWidthTag();
        else if(name.equals(this.TAG_FILL_COLOR))
            return Colors.toString(graphicAttributes.getFillColorTag());
        else if(name.equals(this.SHOW_CIRCLE_RADIUS_VALUE))
            return graphicAttributes.getShowCircleRadius();
        else if(name.equals(this.SHOW_CIRCLE_CIRCUMFERENCE_VALUE))
            return graphicAttributes.getShowCircleCircumference();
        else if(name.equals(this.TEXT_TEXT))
            return graphicAttributes.getTextText();
        else if(name.equals(this.TEXT_TEXTSIZE))
            return graphicAttributes.getTextSizeText();
        else if(name.equals(this.TEXT_TEXT_COLOR))
            return Colors.toString(graphicAttributes.getTextColorText());
        else if(name.equals(this.MODEL_RESOURCE_ID))
            return graphicAttributes.getModelResourceId();
        else if(name.equals(this.HYPERLINK_URL))
            return graphicAttributes.getHyperlinkUrl();
        else if(name.equals(this.HYPERLINK_COMMENT))
            return graphicAttributes.getHyperlinkTooltip();
        else if(name.equals(this.HYPERLINK_LABEL))
            return graphicAttributes.getHyperlinkLabel();
        else if(name.equals(this.HYPERLINK_DESCRIPTION))
            return graphicAttributes.getHyperlinkDescription();
        else if(name.equals(this.HYPERLINK_DIRECT_LINK))
            return graphicAttributes.getHyperlinkDirectLink();
        // Unknown names end here. Null is also returned by the two symbol-name keys when no symbol
        // is set, so null alone does not mean the key was unknown.
        return null;
    }
    
    /**
     * Sets whether the attributebox is in generic settings mode.
     * @param show 
     */
    public void setShowGenericSettings(boolean show){
        // Only stored here; no other method of this class reads it.
        this.showGenericSettings = show;
    }
    
    /**
     * Returns true if the attributebox is in generic settings mode.
     * @return 
     */
    public boolean getShowGenericSettings()
    {
        return showGenericSettings;
    }
    
    /**
     * Returns true if the name is in the list with visible names.
     * @param name
     * @return 
     */
    public boolean isVisible(String name)
    {
        // List lookup by String.equals. A name stays visible until clearVisibleNames runs, since
        // nothing removes single entries.
        return visibleNames.contains(name);
    }
    
    /**
     * Set some name to visible.
     * @param names 
     */
    public void setNamesVisible(String[] names)
    {
        // A null array is ignored, and a null element inside it is added as it is.
        if(names == null)
            return;
        
        // Names are appended to those already present rather than replacing them. To set a new
        // list, call clearVisibleNames first.
        for(int i = 0; i < names.length; i++)
            visibleNames.add(names[i]);
    }
    
    /**
     * Clear all known visible names
     */
    public void clearVisibleNames()
    {
        // Empties the list, after which isVisible is false for every name.
        visibleNames.clear();
    }

    /**
     * Show the angle value in the drawings
     * @param show 
     */
    public void setShowAngleComponent(boolean show)
    {
        // Only stored and returned here; the radius and circumference flags below behave the same
        // way.
        showAngleComponent = show;
    }
    
    /**
     * Get the showAngleValue status
     * @return 
     */
    public boolean getShowAngleComponent()
    {
        return showAngleComponent;
    }
    
    /**
     * Show the radius value in the drawings
     * @param show 
     */
    public void setShowRadiusComponent(boolean show)
    {
        showRadiusComponent = show;
    }
    
    /**
     * Get the showRadiusValue status
     * @return 
     */
    public boolean getShowRadiusComponent()
    {
        return showRadiusComponent;
    }
    
    /**
     * Show the circumference value in the drawings
     * @param show 
     */
    public void setShowCircumferenceComponent(boolean show)
    {
        showCircumferenceComponent = show;
    }
    
    /**
     * Get the showCircumferenceValue status
     * @return 
     */
    public boolean getShowCircumferenceComponent()
    {
        return showCircumferenceComponent;
    }
    
    /**
     * Set use ground height as default
     * @param use 
     */
    public void setUseGroundHeightAsDefault(boolean use)
    {
        // Stored flag only; this class does not use it itself.
        useGroundHeightAsDefault = use;
    }
    
    /**
     * Gets value for use ground height as default
     * @return 
     */
    public boolean getUseGroundHeightAsDefault()
    {
        return useGroundHeightAsDefault;
    }
    
    /**
     * Sets if the text must be drawn in the canwas
     * @param b 
     */
    public void setDrawText(boolean b){
        // Passes the flag straight to the wrapped object without keeping it here, so a later
        // setGraphicAttributes does not carry it over.
        if(graphicAttributes != null)
            graphicAttributes.setDrawText(b);
    }
    
    /**
     * Clears the entered texts for tag annotations and notes
     */
    public void clearTextAttributes()
    {
        // Sets the two texts to null directly on the wrapped object, which setValueAttribute
        // cannot do because it returns early on null values.
        if(graphicAttributes != null)
        {
            graphicAttributes.setTextTag(null);
            graphicAttributes.setTextText(null);
        }
    }
    
    /**
     * Returns a symbol library
     * @param symbolClassName
     * @return 
     */
    public static SymbolLibrary getSymbolLibrary(String symbolClassName){
        // Returns null both when no library is registered under the name and when the lookup
        // throws; in the second case the exception is printed with Message.printError.
        SymbolLibrary library = null;
        try
        {
            SymbolLibraryWrapper symbols = SymbolLibraryManager.findLibrary(symbolClassName);   
            if(symbols == null)
                return null;
            // The registry hands back a wrapper, and the library itself is taken from it.
            library = symbols.getLibrary();
        }
        catch(Exception ex){
            Message.printError("MeasureGraphicAttributes", ex, "Error while get symbol library");
        }
        return library;
    }
    
    /**
     * Finds a symbol in a symbol library by the name
     * @param symbolClassName
     * @param symbolName
     * @return 
     */
    private static ImageSymbol findImageSymbol(String symbolClassName, String symbolName){
        // Scans the library's symbol names in order and returns the first symbol whose name equals
        // symbolName exactly, case included. Returns null when the library is missing or nothing
        // matches.
        SymbolLibrary library = null;
        if((library = getSymbolLibrary(symbolClassName)) != null)
        {
            String[] symbolNames = library.getSymbolNames();
            for(int i = 0; i < symbolNames.length; i++){
                Symbol symbol = library.findSymbol(symbolNames[i]);
                // Each symbol is cast to ImageSymbol, so this expects the library to hold image
                // symbols only.
                ImageSymbol iSymbol = (ImageSymbol)symbol;
                // The match is made on the symbol's own name, the same value getValueAttribute
                // returns for the symbol keys.
                String name = iSymbol.getName();
                if(name.equals(symbolName))
                    return iSymbol;
            }
        }
        return null;
    }
    
    /**
     * Set keepRatio3D value
     * @param newValue 
     */
    public void setKeep3DRatio(boolean newValue)
    {
        // Starts as true from the constructor.
        keep3DRatio = newValue;
    }
    
    /**
     * Get ketepRatio3D value
     * @return 
     */
    public boolean getKeep3DRatio()
    {
        return keep3DRatio;
    }
    
    /**
     * Set object length for the 3D box
     * @param newValue 
     */
    public void setObjectLength(String newValue)
    {
        // Stored as given, null included; no number check happens here, and the width and height
        // setters behave the same way.
        objectLength = newValue;
    }
    
    /**
     * Get object length for the 3D box
     * @return 
     */
    public String getObjectLength()
    {
        return objectLength;
    }
    
    /**
     * Set object width for the 3D box
     * @param newValue 
     */
    public void setObjectWidth(String newValue)
    {
        objectWidth = newValue;
    }
    
    /**
     * Get object width for the 3D box
     * @return 
     */
    public String getObjectWidth()
    {
        return objectWidth;
    }
    
    /**
     * Set object height for the 3D box
     * @param newValue 
     */
    public void setObjectHeight(String newValue)
    {
        objectHeight = newValue;
    }
    
    /**
     * Get object height for the 3D box
     * @return 
     */
    public String getObjectHeight()
    {
        return objectHeight;
    }
    
    /**
     * Set if box sizes must be shown in the views
     * @param newValue 
     */
    public void setShowBoxSizes(boolean newValue)
    {
        // Starts as false from the constructor; the stored value is only returned by
        // getShowBoxSizes.
        showBoxSizes = newValue;
    }
    
    /**
     * Get if box sizes must be shown in the views
     * @return 
     */
    public boolean getShowBoxSizes()
    {
        return showBoxSizes;
    }
}
