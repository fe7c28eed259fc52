/*
 * Serialises a bounding-box filter as an OGC BBOX element holding a GML Envelope, optionally
 * naming the spatial property it applies to. The order of the values in each envelope corner
 * depends on whether the CRS preferences report reversed axis order for the server's form of the
 * CRS.
 */
package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.plugin.schema.model.SchemaElement;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.tool.message.Message;

public final class FilterBBox extends Filter
{
	private String crs;
	private SpatialBounds bounds;
	private SchemaElement spatialProperty;

	public FilterBBox(SchemaElement spatialProperty, String crs, SpatialBounds bounds)
	{
		this.spatialProperty = spatialProperty;
		this.crs = crs;
		this.bounds = bounds;
	}

	@Override
	public final String toXML(String servertypeId, CRSPreferences crsPreferences)
	{
		// The preference lookup uses the parsed form of the CRS, while srsName below writes the
		// raw crs string as given.
		String servercrs = CRSUtil.parseOrbitCRS(crs);
		boolean swapAxis;
		// Without preferences, or when the lookup gives anything but TRUE, coordinates are written
		// in x then y order.
		if (crsPreferences != null)
			swapAxis = crsPreferences.isAxisOrderReversed(servercrs) == Boolean.TRUE;
		else
			swapAxis = false;

		Message.print("FilterBBox","Swap axis? "+swapAxis);

		final StringBuilder b;
		b=new StringBuilder();
		b.append("<ogc:BBOX>");
		if (spatialProperty!=null)
			b.append("<ogc:PropertyName>"+spatialProperty.getName()+"</ogc:PropertyName>");
		b.append("<gml:Envelope srsName=\""+crs+"\">");
		// Example: bounds with minX 5, minY 50, maxX 6 and maxY 51 give a lowerCorner of 50 then 5
		// and an upperCorner of 51 then 6 when swapped, and 5 then 50 and 6 then 51 otherwise.
		if (swapAxis)
		{
			b.append("<gml:lowerCorner>"+bounds.getMinY()+" "+bounds.getMinX()+"</gml:lowerCorner>");
			b.append("<gml:upperCorner>"+bounds.getMaxY()+" "+bounds.getMaxX()+"</gml:upperCorner>");
		}
		else
		{
			b.append("<gml:lowerCorner>"+bounds.getMinX()+" "+bounds.getMinY()+"</gml:lowerCorner>");
			b.append("<gml:upperCorner>"+bounds.getMaxX()+" "+bounds.getMaxY()+"</gml:upperCorner>");
		}
		b.append("</gml:Envelope>");
		b.append("</ogc:BBOX>");
		return b.toString();
	}

	@Override
	public final String toString()
	{
		return "[FilterBBox:crs="+crs+",bbox="+bounds+",spatialProperty="+spatialProperty+"]";
	}
}
