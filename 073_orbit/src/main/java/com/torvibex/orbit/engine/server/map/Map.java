/*
 * A configured map that renders its layer lists into an image file with a georeference file beside
 * it. read fills the fields from a DataKey. writeImage works out the pixel size and centre, from a
 * boundary dataset when one is found and otherwise from the configured values. It then builds a
 * ViewDefinition, collects visible layers from the named MapLayerLists of the MapRenderer, and
 * renders them through a ViewportImage. Both the image and the georeference file get the
 * ViewportImage's geo transform.
 */
package com.torvibex.orbit.engine.server.map;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.tool.image.ViewportImage;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Properties;

final class Map {
	private String name;
	private int width;
	private int height;
	private double dpi;
	private Color background;
	private String crs;
	private double centerX;
	private double centerY;
	/**
	 * Stored as a ratio: "1/1000" is read as 0.001.
	 */
	private double scale;
	private String boundaryDataSet;
	private String[] layerLists;
	
	private LayerList buildLayerList(MapRenderer mapRenderer,ViewDefinition viewDefinition) throws Exception {
		LayerList layerList=new LayerList();
		// Names are visited in configured order and each list appends its layers for this view; a
		// name the renderer does not know is skipped.
		for (String layerListName:layerLists) {
			MapLayerList mapLayerList=mapRenderer.getLayerList(layerListName);
			if (mapLayerList==null) {
				continue;
			}
			mapLayerList.addLayers(layerList,viewDefinition);
		}
		return layerList;
	}
	
	final void writeImage(MapRenderer mapRenderer,String fileName) throws Exception {
		Point2D.Double mapCenter=new Point2D.Double(centerX,centerY);
		Point2D.Double mapSize=new Point2D.Double(width,height);
		// Converts dots per inch to dots per metre: dpi/2.54 gives dots per cm, and ×100 gives
		// dots per metre; 254 dpi gives 10000.
		double viewDpm=dpi/2.54*100.0;
		if ((boundaryDataSet!=null)&&(boundaryDataSet.length()>0)) {
			DataSet boundaryDataSetInstance=mapRenderer.getDataSet(boundaryDataSet);
			if (boundaryDataSetInstance!=null) {
				String targetCrs=crs;
				double mapScale=scale;
				SpatialBounds bounds=boundaryDataSetInstance.getBounds().copy();
				// Bounds are moved from the dataset's CRS to the map CRS, so size and centre are
				// in map units.
				bounds.transformCRS(boundaryDataSetInstance.getDataSetDescription().getCRS(),targetCrs);
				Message.print("Map","Boundary dataset bounds are "+bounds);
				// Pixels = extent × scale × dots per metre; for example, 5000 map metres at 1/1000
				// and 10000 dpm gives 5000×0.001×10000 = 50000 pixels.
				mapSize.x=bounds.getSizeX()*mapScale*viewDpm;
				mapSize.y=bounds.getSizeY()*mapScale*viewDpm;
				Message.print("Map","Map size is "+mapSize+" pixels");
				mapCenter.x=bounds.getCenterX();
				mapCenter.y=bounds.getCenterY();
				Message.print("Map","Map center position is "+mapCenter);
			} else {
				Message.printWarning("Map","Map boundary dataset '"+boundaryDataSet+"' not found");
			}
		}
		// The sizes are truncated to int. The configured width and height apply when no boundary
		// dataset is set or found.
		ViewDefinition viewDefinition=new ViewDefinition((int)mapSize.x,(int)mapSize.y,0,viewDpm);
		viewDefinition.setBackground(background);
		viewDefinition.setCRS(crs);
		viewDefinition.setPointSystemArea(mapCenter.x,mapCenter.y,scale,0);
		Message.print("Map","Creating layer list for view ("+viewDefinition.getViewWidth()+","+viewDefinition.getViewHeight()+")");
		LayerList layers=buildLayerList(mapRenderer,viewDefinition);
		Message.print("Map","Rendering "+layers.size()+" layers");
		ViewportImage viewportImage=new ViewportImage(mapRenderer.getClient(),viewDefinition,layers,null);
		AffineTransform transform=viewportImage.getGeoTransform();
		Message.print("Map","Writing map '"+name+"' to '"+fileName+"'");
		Properties properties=new Properties();
		ImageWriteManager.setTransform(properties,transform);
		// The check is case-insensitive, so ".OMI" also gets the uncompressed setting.
		if (fileName.toLowerCase().endsWith(".omi")) {
			properties.setProperty("compression","none");
		}
		ImageWriteManager.write(fileName,viewportImage,properties,null);
		GeoreferenceFile.write(fileName,transform);
		// The image is closed only after both files are written; an exception on the way skips the
		// close.
		viewportImage.close(true);
	}

	/**
	 * Missing keys fall back to their defaults. Only a negative width makes read return null; zero
	 * width, height or dpi are kept. Scale "1/N" is read as 1/N and any other value as a plain
	 * number, and a non-numeric value throws NumberFormatException.
	 */
	static Map read(String name,DataKey key) throws Exception {
		Map map=new Map();
		map.name=name;
		map.width=key.getChildIntValue("Width",0);
		map.height=key.getChildIntValue("Height",0);
		map.dpi=key.getChildDoubleValue("Dpi",0.0);
		map.background=Colors.parseColor(key.getChildValue("BackgroundColor",null),Color.WHITE);
		map.crs=key.getChildValue("Crs","").trim();
		map.centerX=key.getChildDoubleValue("CenterX",0.0);
		map.centerY=key.getChildDoubleValue("CenterY",0.0);
		String scaleString=key.getChildValue("Scale","1/1000");
		if (scaleString.startsWith("1/")) {
			map.scale=1.0/Double.parseDouble(scaleString.substring(2));
		} else {
			map.scale=Double.parseDouble(scaleString);
		}
		map.boundaryDataSet=key.getChildValue("BoundaryDataSet","").trim();
		map.layerLists=Strings.split(key.getChildValue("LayerLists","").trim(),",");
		if (map.width<0) {
			Message.printWarning("Map","Invalid map width "+map.width);
			return null;
		}
		return map;
	}
}
