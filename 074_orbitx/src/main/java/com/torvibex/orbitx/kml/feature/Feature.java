/*
 * Holds the properties shared by every KML feature and converts them to and from DOM nodes.
 * Builder-style setters each return this so calls can be chained, and any property left null is
 * left out when writing. serialize lets the superclass create the node, then appends name,
 * description, Snippet, styleUrl and visibility as text children, followed by the view, the time
 * primitive and each style, which serialize themselves. deserialize reads the same children back,
 * choosing concrete view, time and style classes through the subtype maps handed to ReadUtilities.
 * getSubtypeMap supplies the equivalent table for the feature kinds.
 */
package com.torvibex.orbitx.kml.feature;

import com.torvibex.orbitx.kml.DefaultKMLElement;
import com.torvibex.orbitx.kml.I_KMLElement;
import com.torvibex.orbitx.kml.KMLDocument;
import com.torvibex.orbitx.kml.ReadUtilities;
import com.torvibex.orbitx.kml.styleselector.StyleSelector;
import com.torvibex.orbitx.kml.time.TimePrimitive;
import com.torvibex.orbitx.kml.time.TimeStamp;
import com.torvibex.orbitx.kml.view.AbstractView;
import com.torvibex.orbitx.kml.view.LookAt;
import com.torvibex.tool.XMLDocuments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;

public class Feature extends DefaultKMLElement {
    private AbstractView abstractView;
    private String name;
    private String description;
    private String snippet;
    private TimePrimitive timePrimitive;
    private String styleUrl;
    /**
     * Boxed so that null can mean "not set", which makes serialize skip the visibility element.
     */
    private Boolean visibility;
    /**
     * Stays null until the first style() call or a deserialize, and deserialize always installs a
     * new list, even when no styles are found.
     */
    private List<StyleSelector> styleSelectors;

    /**
     * Passes null to the DefaultKMLElement constructor. Every field starts as null, so a bare
     * instance serializes with none of its optional children.
     */
    public Feature() {
        super(null);
    }

    public AbstractView getAbstractView() {
        return abstractView;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSnippet() {
        return snippet;
    }

    public TimePrimitive getTimePrimitive() {
        return timePrimitive;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public Boolean getVisibility() {
        return visibility;
    }

    /**
     * Returns the internal list itself, not a copy, and it may be null.
     */
    public List<StyleSelector> getStyleSelectors() {
        return styleSelectors;
    }

    public Feature timestamp(TimeStamp timeStamp){
        this.timePrimitive = timeStamp;
        return this;
    }


    /**
     * The conversion from the long value is left to TimeStamp.createUnix, and the result replaces
     * any time primitive set earlier.
     */
    public Feature timestampUnix(long unixTime){
        this.timePrimitive = TimeStamp.createUnix(unixTime);
        return this;
    }

    public Feature snippet(String snippet){
        this.snippet = snippet;
        return this;
    }

    public Feature name(String name){
        this.name = name;
        return this;
    }

    /**
     * The primitive argument is autoboxed, so once this has been called visibility can no longer
     * go back to null through this method.
     */
    public Feature visibility(boolean visibility){
        this.visibility = visibility;
        return this;
    }

    public Feature description(String description){
        this.description = description;
        return this;
    }

    public Feature styleUrl(String styleUrl){
        this.styleUrl = styleUrl;
        return this;
    }

    /**
     * A LookAt fills the general abstractView slot, replacing any view set earlier.
     */
    public Feature lookAt(LookAt lookAt){
        this.abstractView = lookAt;
        return this;
    }

    /**
     * Creates the list on first use and then appends. The same selector added twice is stored
     * twice, and null is not rejected.
     */
    public Feature style(StyleSelector styleSelector){
        if(styleSelectors == null){
            styleSelectors = new ArrayList<StyleSelector>();
        }
        styleSelectors.add(styleSelector);
        return this;
    }

    @Override
    public Node serialize(Node parent) {
        // The superclass builds and attaches the node, and the children below are appended to it
        // in this fixed order.
        Node node = super.serialize(parent);
        if(name != null){
            XMLDocuments.appendElement(node,"name",name);
        }
        if(description != null){
            XMLDocuments.appendElement(node,"description",description);
        }
        if(snippet != null){
            XMLDocuments.appendElement(node,"Snippet",""+snippet);
        }
        if(styleUrl != null){
            XMLDocuments.appendElement(node,"styleUrl",""+styleUrl);
        }
        // The Boolean is written through string concatenation, so the text is "true" or "false",
        // unlike the 1/0 flags the geometry classes write.
        if(visibility != null){
            XMLDocuments.appendElement(node,"visibility",""+visibility);
        }
        if(abstractView != null){
            abstractView.serialize(node);
        }
        if(timePrimitive != null){
            timePrimitive.serialize(node);
        }
        if(styleSelectors != null){
            for(StyleSelector styleSelector : styleSelectors){
                styleSelector.serialize(node);
            }
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        name = XMLDocuments.getChildValue(node,"name",null);
        description = XMLDocuments.getChildValue(node,"description",null);
        snippet = XMLDocuments.getChildValue(node,"Snippet",null);
        styleUrl = XMLDocuments.getChildValue(node,"styleUrl",null);
        // Replacing the list rather than clearing it means styles from an earlier deserialize or
        // style() call do not survive.
        styleSelectors = new ArrayList<StyleSelector>();
        for(I_KMLElement e : ReadUtilities.readChildListMap(node,StyleSelector.getSubtypeMap())){
            styleSelectors.add((StyleSelector)e);
        }
        // The subtype map lets ReadUtilities pick a concrete view class from the child element's
        // name. The result is cast to AbstractView.
        abstractView = (AbstractView)ReadUtilities.readChildMap(node,AbstractView.getSubtypeMap());
        timePrimitive = (TimePrimitive)ReadUtilities.readChildMap(node,TimePrimitive.getSubtypeMap());
        // true is passed as the default argument for this read. A source without a visibility
        // element can therefore come back with visibility set, and it will then be written out on
        // the next serialize.
        visibility = ReadUtilities.readChildBooleanValue(node,"visibility",true);
    }

    /**
     * Builds a new map on each call, so callers may change it freely. Both "KMLDocument" and
     * "Document" map to the KMLDocument class name.
     */
    public static HashMap<String,String> getSubtypeMap(){
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("Folder", Folder.class.getCanonicalName());
        map.put("KMLDocument", KMLDocument.class.getCanonicalName());
        map.put("Document", KMLDocument.class.getCanonicalName());
        map.put("Placemark", Placemark.class.getCanonicalName());
        map.put("GroundOverlay", GroundOverlay.class.getCanonicalName());
        map.put("NetworkLink", NetworkLink.class.getCanonicalName());
        return map;
    }
}
