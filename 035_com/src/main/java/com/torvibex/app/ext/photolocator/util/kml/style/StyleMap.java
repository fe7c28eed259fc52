/*
 * Builds a KML StyleMap that pairs the keys normal and highlight with references to other style
 * selectors by id. Each Pair element holds the key and a styleUrl made of # followed by the
 * selector's id.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StyleMap extends StyleSelector implements I_Xml {
    
    private Map<String, String> styleUrls;

    public StyleMap(final String id) {
        super(id);
        // A map means calling normal or highlight again replaces the earlier entry, so there is at
        // most one Pair per key.
        styleUrls = new HashMap<String, String>();
    }
    
    // key "normal"
    public StyleMap normal(final StyleSelector styleSelector){
        styleUrls.put("normal", styleSelector.getId());
        return this;
    }    
    
    // key "highlight"
    public StyleMap highlight(final StyleSelector styleSelector){
        styleUrls.put("highlight", styleSelector.getId());
        return this;
    }
    
    
    @Override
    public String getElementName() {
        return "StyleMap";
    }
    
    @Override
    public Node addToNode(Node node) {
        Element se = (Element) super.addToNode(node);
        
        // HashMap gives no ordering guarantee, so the two Pairs may come out in either order.
        Iterator<String> it = styleUrls.keySet().iterator();
        
        while (it.hasNext()){
            String k = it.next();
            Element re = XMLDocuments.appendElement(se, "Pair", null);
            
            XMLDocuments.appendElement(re, "key", k);
            XMLDocuments.appendElement(re, "styleUrl", "#" + styleUrls.get(k));
        }
        
        return se;
    }
}
