/*
 * Wraps one TileMatrix of a tile matrix set and reads its scale, origin and grid sizes from child
 * text on each call. Only getTopLeftCorner takes a CRS; it swaps the two coordinates when CRSUtil
 * reports a reversed axis order under the given preferences. The size getters parse with
 * Integer.parseInt, while the scale and the corner go through Numbers.getDouble with a 0 fallback.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;

import java.awt.geom.Point2D;

import org.w3c.dom.Element;

public class WMTSTileMatrix {
    
    private Element element;
    private WSCVersion version;
    
    public WMTSTileMatrix( Element element, WSCVersion version )
    {
        this.element = element;
        this.version = version;
    }
    public Element getElement()
    {
        return( element );
    }
    public WSCVersion getVersion()
    {
        return( version );
    }
    public String getIdentifier()
    {
        return( XMLUtil.getChildValue( element, "Identifier" ) );
    }
    public String getTitle()
    {
        return( XMLUtil.getChildValue( element, "Title" ) );
    }
    public String getAbstract()
    {
        return( XMLUtil.getChildValue( element, "Abstract" ) );
    }
    public String getKeywords()
    {
        return( XMLUtil.getChildValue( element, "Keywords" ) );
    }
    public double getScaleDenominator()
    {
        String value = XMLUtil.getChildValue( element, "ScaleDenominator" );
        return( Numbers.getDouble( value, 0.0 ) );
    }
    public Point2D.Double getTopLeftCorner( String crs, CRSPreferences prefs )
    {
    	String[] fields;
    	String value;
    	
        value = XMLUtil.getChildValue( element, "TopLeftCorner" );
        // A null value becomes an empty array. Otherwise "  -20037508.34  20037508.34 " is trimmed
        // and split on runs of whitespace into two fields, and any fields past the second are
        // ignored.
        fields = ( value == null ) ? new String[0] : value.trim().split( "\\s+" );
        if( fields.length < 2 )
        	return( null );
        
        // A null crs skips the swap, so the corner comes back in file order; when the axis order
        // is reversed, the fields "a b" give x = b and y = a.
        if( crs != null && CRSUtil.isAxisOrderReversed( null, crs, prefs ) )
        {
        	value = fields[0];
        	fields[0] = fields[1];
        	fields[1] = value;
        }
        
        return( new Point2D.Double( 
                Numbers.getDouble( fields[0], 0. ),
                Numbers.getDouble( fields[1], 0. ) ) );
    }
    public int getTileWidth()
    {
        // Integer.parseInt throws NumberFormatException on null or non-integer text, and the other
        // three size getters behave the same way.
        return( Integer.parseInt( XMLUtil.getChildValue( element, "TileWidth" ) ) );
    }
    public int getTileHeight()
    {
        return( Integer.parseInt( XMLUtil.getChildValue( element, "TileHeight" ) ) );
    }
    public int getMatrixWidth()
    {
        return( Integer.parseInt( XMLUtil.getChildValue( element, "MatrixWidth" ) ) );
    }
    public int getMatrixHeight()
    {
        return( Integer.parseInt( XMLUtil.getChildValue( element, "MatrixHeight" ) ) );
    }
}
