/*
 * Exports models to a KML or KMZ file. Each model becomes a Folder, and its legend may yield one
 * shared Style. Each of the model's objects becomes a Placemark that uses that style, with
 * geometry from createGeometry, optionally transformed to CRS 4326. While styles are built,
 * point-symbol images are gathered in a ResourcesList, and these are written into the archive only
 * for .kmz output. The file is first written to "<name>.part" and then renamed over the target.
 */
package com.torvibex.orbitx.driver.kml;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbitx.kml.AltitudeMode;
import com.torvibex.orbitx.kml.KMLDocument;
import com.torvibex.orbitx.kml.KMLFile;
import com.torvibex.orbitx.kml.KMLStorage;
import com.torvibex.orbitx.kml.feature.Folder;
import com.torvibex.orbitx.kml.feature.Placemark;
import com.torvibex.orbitx.kml.geometry.Geometry;
import com.torvibex.orbitx.kml.geometry.LineString;
import com.torvibex.orbitx.kml.geometry.LinearRing;
import com.torvibex.orbitx.kml.geometry.MultiGeometry;
import com.torvibex.orbitx.kml.geometry.Point;
import com.torvibex.orbitx.kml.geometry.Polygon;
import com.torvibex.orbitx.kml.style.Icon;
import com.torvibex.orbitx.kml.style.IconStyle;
import com.torvibex.orbitx.kml.style.LabelStyle;
import com.torvibex.orbitx.kml.style.LineStyle;
import com.torvibex.orbitx.kml.style.PolyStyle;
import com.torvibex.orbitx.kml.styleselector.Style;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Driver to export TorviBex data to KML 
 */
public class Write {

	/**
	 * Every Point, LineString and Polygon built here gets this altitude mode, which the static
	 * block below sets to absolute.
	 */
	private static final AltitudeMode altitudeMode;
	
	static {
		altitudeMode = AltitudeMode.absolute;
	}
	
	/**
	 * Maps a point object to a Point, or to a MultiGeometry of Points when it has several
	 * coordinates. Maps an area to a Polygon and a line to a LineString, or to a MultiGeometry
	 * when it has several parts. Returns null for a point with no coordinates or for any other
	 * spatial type.
	 */
	private static Geometry createGeometry(SpatialObject spatial, CRSTransform transform) {
		
		if(spatial instanceof SpatialPoint) {
			SpatialPoint sp = (SpatialPoint)spatial;
			if(sp.getCoordinateCount() > 1) {
				MultiGeometry g = new MultiGeometry();
				for(int i=0; i < sp.getCoordinateCount(); i++) {
					Coordinate c = ((SpatialPoint)spatial).getCoordinate(i);
					if(transform != null) {
						c = transform.transform(c);
					}
					g.geometry(createPoint(c));
				}
				return g;				
			} else if(sp.getCoordinateCount() == 1) {
				Coordinate c = ((SpatialPoint)spatial).getCoordinate(0);
				if(transform != null) {
					c = transform.transform(c);
				}
				return createPoint(c);
			}			
			
		} else if(spatial instanceof SpatialArea) {
			// The transform is applied to the copied path, which is the one read below.
			SPath path = spatial.getPath().copy(true);
			if(transform != null) {
				path.transform(transform, false);
			}
			// Only parts 0 and 1 are turned into rings and handed to Polygon.create, so any third
			// or later part is not written. Each missing part is passed as null.
			LinearRing lr0 = path.getPartCount() > 0 ? LinearRing.createFromCoordinates(path.getPart(0).toLinePart(0).listCoordinates()) : null;
			LinearRing lr1 = path.getPartCount() > 1 ? LinearRing.createFromCoordinates(path.getPart(1).toLinePart(0).listCoordinates()) : null;
			Polygon p = Polygon.create(lr0, lr1);
			p.altitudeMode(altitudeMode);
			return p;
		
		} else if(spatial instanceof SpatialLine) {
			List<Coordinate> coords = new ArrayList<Coordinate>();
			MultiGeometry mg = null;
			SPath path = spatial.getPath().copy(true);
			if(transform != null) {
				path.transform(transform, false);
			}
			// A MultiGeometry is made only for two or more parts, so a single-part line comes back
			// as a plain LineString.
			if(path.getPartCount() > 1) {
				mg = new MultiGeometry();
			}
			for(int p=0; p < path.getPartCount(); p++) {
				SPart part = path.getPart(p);
				LineSegmentIterator segIterator = LineSegmentIterator.fromPart(part, 0);
				while(segIterator.hasNext()) {
					LineSegment seg = segIterator.next();
					// Consecutive segments share an endpoint, so only the first segment adds both
					// of its points. For example, segments A-B and B-C give [A, B, C].
					if(coords.size() == 0) {
						coords.add(seg.getPoint0());
						coords.add(seg.getPoint1());
					} else {
						coords.add(seg.getPoint1());
					}
				}
				// In the multi-part case each part is closed into its own LineString and the list
				// is cleared. The clear makes the next part's first segment add both points again.
				if(mg != null) {
					mg.geometry(createLineString(coords));
					coords.clear();
				}
			}
			if(mg != null) {
				return mg;
			} else {
				return createLineString(coords);
			}			
		}
		return null;
	}
	
	/**
	 * Copies the collected coordinates into an array for LineString.createFromCoordinates and
	 * applies the shared altitude mode.
	 */
	private static LineString createLineString(List<Coordinate> coords) {
		Coordinate[] ca = coords.toArray(new Coordinate[0]);
		LineString g = LineString.createFromCoordinates(ca);
		g.altitudeMode(altitudeMode);
		return g;
	}
	
	private static Point createPoint(Coordinate coordinate) {
		Point g = Point.createFromCoordinate(coordinate);
		g.altitudeMode(altitudeMode);
		return g;
	}

	/**
	 * Creates a KML file that contains the given models.
	 * @param targetCRS The CRS of the geometry data, which is transformed to '4326'. May be null.
	 * @throws Exception
	 */
	public static void writeModels(DataSet dataSet, String fullFileName, Legend legend, Model[] models, String targetCRS) throws Exception {

		final String fileName = fullFileName;
		// The extension is lower-cased, so "KMZ" counts as kmz. Any extension other than kml or
		// kmz is still written as plain KML.
		final String extension = Files.getExtension(fileName).toLowerCase();
		final String tempName = fileName + ".part";
		
		KMLFile kml = new KMLFile();
		KMLDocument doc = new KMLDocument();
		
		kml.feature(doc);

		CRSTransform crsTransform = null;
		if(targetCRS != null) {
			// One transform is built here and reused for every object of every model.
			crsTransform = new CRSTransform(targetCRS, "4326");
			Message.print("Write", "Transforming geometry data from '" + targetCRS + "' to '" + "4326" + "'");
		}

		ResourcesList resources = new ResourcesList();
		// Styles get the ids Style1, Style2 and so on across all models. The counter advances only
		// when a model actually yields a style.
		int styleCount = 1;

		for(Model model : models) {

			Folder folder = new Folder();
			doc.feature(folder);
			
			folder.name("Model " + model.getId() + " (" + model.getDefinition().getName() + ")");

			LegendSetup modelLegend = legend.getForModel(model.getId());
			Style style = null;
			if(modelLegend != null) {
				// Passing null makes createStyle start from no style, so each model gets its own
				// Style object.
				style = createStyle(resources, folder, null, modelLegend);
				if(style != null) {
					Message.print("Write", "Found style for model " + model.getId());
					style.id("Style" + (styleCount++));
					doc.style(style);
				}
			} else {
				Message.print("Write", "No legend found for model '" + model.getId() + "'");
			}

			for(SpatialInformationObject spatialObject : model.getObjects()) {

				Placemark placemark = new Placemark();

				if(style != null) {
					// The placemark refers by "#id" to the style registered on the document.
					placemark.styleUrl("#" + style.getId());
				}

				folder.feature(placemark);

				AttributeSetDefinition attDef = model.getDefinition().findAttributeSet("Attributes");
				AttributeSet[] atts = spatialObject.getNamedAttributeSets(null, model.getDefinition(), "Attributes");

				// An object without an "Attributes" set gets only an id of the form model/object,
				// such as "3/17", and has no name or description.
				if(atts.length > 0) {
					
					AttributeSet att = atts[0];

					placemark.id(att.getString(spatialObject, attDef, "kml_id", null));
					
					// If we have an active label renderer, we use it to determine our name
					if(style != null && style.getLabelStyle() != null) {
						// These two names were stored on the LabelStyle by the text-renderer
						// branch of createStyle. The "" + prefix turns a null attribute value into
						// the text "null".
						String setName = style.getLabelStyle()._labelAttributeSetName;
						String attributeName = style.getLabelStyle()._labelAttributeName;
						placemark.name("" + spatialObject.getNamedAttributeValue(dataSet, model.getDefinition(), setName, attributeName));
					} else {
						placemark.name(att.getString(spatialObject, attDef, "kml_name", null));
					}
					
					placemark.description(att.getString(spatialObject, attDef, "kml_description", null));
					placemark.snippet(att.getString(spatialObject, attDef, "kml_snippet", null));

				} else {
					placemark.id(model.getId() + "/" + spatialObject.getObjectId());
				}

				Geometry g = createGeometry(spatialObject.getSpatialObject(), crsTransform);
				placemark.geometry(g);				
			}
		}
		
		if(extension.equals("kml")) {
			KMLStorage.saveKML(kml, tempName);
		} else if(extension.equals("kmz")) {			
			// With keepOpen set to true the zip stream is returned still open. This lets the
			// symbol images be added as further entries before it is closed here.
			ZipOutputStream zip = KMLStorage.saveKMZ(kml, tempName, true);
			resources.write(zip);
			zip.close();
		} else {
			KMLStorage.saveKML(kml, tempName);
		}
		
		File kmlFile = new File(fileName);
		// Any existing target is removed before the rename. If the rename fails, an exception is
		// thrown and the .part file stays in place.
		if(kmlFile.exists()) {
			kmlFile.delete();
		}
		if(!new File(tempName).renameTo(kmlFile)) {
			throw new RuntimeException("Write : Failed to rename file '" + tempName + "' to '" + fileName + "'");
		}
	}
	
	/**
	 * Creates a style from the given legend.
	 */
	public static Style createStyle(ResourcesList resources, Folder folder, Style style, LegendSetup legend) {

		// The base renderer is applied first, then each layout renderer in order. All of them are
		// folded into the same Style, so later ones can replace sub-styles set earlier.
		style = createStyle(resources, folder, style, legend.getRenderer(), legend.getModifierSet());
		
		for(int i=0; i < legend.getLayoutSetupCount(); i++) {
			LayoutSetup layout = legend.getLayoutSetup(i);
			style = createStyle(resources, folder, style, layout.getRenderer(), layout.getModifierSet());
		}

		return style;
	}

	/**
	 * Creates a style from the given renderer/modifier set.
	 */
	public static Style createStyle(ResourcesList resources, Folder folder, Style style, Renderer renderer, ModifierSet modifierSet) {
		
		// A path renderer sets line and polygon styles and the folder's visibility, a text
		// renderer sets a label style, and a point renderer sets an icon style. A new Style is
		// created only inside these branches, so an unsupported renderer or a failed symbol leaves
		// the incoming style, possibly null, unchanged.
		if(LegendUtil.isPathRenderer(renderer)) {

			if(style == null) {
				style = new Style();
			}
			
			// Each path renderer overwrites the folder's visibility, so the last one applied wins.
			folder.visibility(LegendUtil.getBasicVisibility(renderer, modifierSet));
			
			Boolean outlineVisible = LegendUtil.getOutlineVisibility(renderer, modifierSet);
			if(outlineVisible) {
				LineStyle lineStyle = new LineStyle();
				lineStyle.color(LegendUtil.getOutlineColor(renderer, modifierSet));
				lineStyle.width(LegendUtil.getOutlineWidth(renderer, modifierSet).floatValue());
				style.lineStyle(lineStyle);
			}
			Boolean fillVisible = LegendUtil.getFillVisibility(renderer, modifierSet);
			if(fillVisible) {
				PolyStyle polyStyle = new PolyStyle();
				// The polygon outline is drawn only when the outline itself is visible.
				polyStyle.outline(outlineVisible);
				polyStyle.fill(true);
				polyStyle.color(LegendUtil.getFillColor(renderer, modifierSet));
				style.polyStyle(polyStyle);
			}			
			
		} else if(LegendUtil.isTextRenderer(renderer)) {

			if(style == null) {
				style = new Style();
			}
			
			LabelStyle labelStyle = new LabelStyle();
			labelStyle.scale(1f);
			// These fields are not part of the KML output. writeModels reads them to name
			// placemarks from an attribute value.
			labelStyle._labelAttributeSetName = LegendUtil.getTextAttributeSetName(renderer, modifierSet);
			labelStyle._labelAttributeName = LegendUtil.getTextAttributeName(renderer, modifierSet);
			style.labelStyle(labelStyle);
			
		} else if(LegendUtil.isPointRenderer(renderer)) {

			String symbolLibrary = LegendUtil.getPointSymbolLibrary(renderer, modifierSet);
			String symbolName = LegendUtil.getPointSymbolName(renderer, modifierSet);

			// Symbols are always rendered 32 pixels wide with a black fill and a white outline,
			// whatever the legend colours.
			Integer pixelWidth = 32;

			Color fillColor = Color.BLACK;
			Color outlineColor = Color.WHITE;
			
			try {
				byte[] symbolData = LegendUtil.getSymbol(symbolLibrary, symbolName, pixelWidth, fillColor, outlineColor);
				
				// The entry name comes from the symbol name, so the icon href points to that path
				// inside the KMZ archive. Two symbols with the same name map to the same entry.
				String resourceName = "files/" + symbolName + ".png";
				
				resources.addResource(resourceName, symbolData);
				
				if(style == null) {
					style = new Style();
				}
				
				IconStyle iconStyle = new IconStyle();
				iconStyle.scale((float)1);
				iconStyle.icon(Icon.createHref(resourceName));
				style.iconStyle(iconStyle);

			} catch(Exception e) {
				// If rendering fails, the error is reported and no icon style is added.
				Message.printError("Write", e, "Error while rendering symbol.");
			}
			
		} else {
			Message.print("Write", "Renderer not supported : " + renderer);
		}
		return style;
	}
	
}
