/*
 * Turns an OGC filter element into an ObjectFilter by dispatching on the element's local name,
 * ignoring case. And, Or and Not recurse into their children. BBOX, Intersects and DWithin parse
 * GML geometry in the filter CRS into spatial filters. The PropertyIs comparisons become attribute
 * filters over the model's "Attributes" set. Each failure sets the shared readFailedKey flag and
 * also returns null. Because one flag is passed down the whole recursion, a failure anywhere in
 * the tree is visible to the caller at the top.
 */
package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.filter.ext.InvertFilter;
import com.torvibex.orbit.core.filter.ext.SpatialDistanceFilter;
import com.torvibex.orbit.core.filter.ext.SpatialObjectFilter;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.plugin.gml.model.GMLGeometryParser;
import com.torvibex.plugin.gml.model.GMLGeometryParserSettings;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This class parses a WFS filter into an ObjectFilter.
 */
public final class FilterParser
{
	/**
	 * This utility method parses a XML filter.
	 * 
	 * @param dataSet the dataset the filter applies to
	 * @param modelDef the model definition holding the attributes
	 * @param filterElem the filter element
	 * @param readFailedKey set to true when parsing fails
	 * @return the parsed filter, or null on failure
	 */
	public static ObjectFilter parseFilter(DataSet dataSet, ModelDefinition modelDef, Element filterElem, MBoolean readFailedKey, SpatialBounds filterBounds, String filterCRS, CRSPreferences crsPreferences)
	{
		// Dispatch uses only the local name, so a prefixed ogc:And and a bare And are handled
		// alike.
		String tag;
		tag = XMLUtil.stripPrefix(filterElem.getNodeName());

		// build an And filter if more than one child
		if (tag.equalsIgnoreCase("and"))
		{
			Element[] childElems;
			childElems = XMLUtil.getAllChildren(filterElem);
			// An And with no children is a parse failure rather than a match-all filter.
			if (childElems.length == 0)
			{
				readFailedKey.set(true);
				Message.printError("FilterParser", "'And' filter has no children.");
				return null;
			}
			ObjectFilter[] filters;
			filters = new ObjectFilter[childElems.length];
			// Every child is parsed even after one fails. The shared flag is checked only once the
			// loop ends, so one bad child makes the whole And return null.
			for (int i = 0; i < filters.length; i++)
			{
				filters[i] = parseFilter(dataSet, modelDef, childElems[i], readFailedKey, filterBounds, filterCRS, crsPreferences);
			}
			// The flag is never cleared here, so if the caller passed it already set, this returns
			// null even when every child parsed.
			if (readFailedKey.get())
				return null;
			// A single child is returned unwrapped. For example, an And holding one
			// PropertyIsEqualTo yields just that attribute filter.
			if (filters.length == 1)
			{
				return filters[0];
			}
			else
			{
				// 1 = AND
				return new CombinedObjectFilter(1, filters);
			}
		}
		else
			// build an Or filter if more than one child
			if (tag.equalsIgnoreCase("or"))
			{
				// The same rules as And apply: no children is a failure, all children are parsed
				// before the flag check, and a single child is returned unwrapped.
				Element[] childElems;
				childElems = XMLUtil.getAllChildren(filterElem);
				if (childElems.length == 0)
				{
					readFailedKey.set(true);
					Message.printError("FilterParser", "'Or' filter has no children.");
					return null;
				}
				ObjectFilter[] filters;
				filters = new ObjectFilter[childElems.length];
				for (int i = 0; i < filters.length; i++)
				{
					filters[i] = parseFilter(dataSet, modelDef, childElems[i], readFailedKey, filterBounds, filterCRS, crsPreferences);
				}
				if (readFailedKey.get())
					return null;
				if (filters.length == 1)
				{
					return filters[0];
				}
				else
				{
					// 2 = OR
					return new CombinedObjectFilter(2, filters);
				}
			}
			else
				if (tag.equalsIgnoreCase("not"))
				{
					ObjectFilter filter;
					Element[] notChildren;
					notChildren = XMLUtil.getAllChildren(filterElem);
					if (notChildren.length == 0)
					{
						readFailedKey.set(true);
						Message.printError("FilterParser", "'Not' filter has no children.");
						return null;
					}
					// Only the first child is negated; any further children of Not are not parsed.
					filter = parseFilter(dataSet, modelDef, notChildren[0], readFailedKey, filterBounds, filterCRS, crsPreferences);
					if (readFailedKey.get())
						return null;
					return new InvertFilter(filter);
				}
				else

					if (tag.equalsIgnoreCase("bbox"))
					{
						// Each child gets a fresh list, so geom ends up holding the first geometry
						// from the last child that yielded any. Every child, a PropertyName
						// included, is handed to the area parser.
						SPath geom;
						geom = null;
						for (Element childElem : XMLUtil.getAllChildren(filterElem))
						{
							// parse the geometry.
							GMLGeometryParserSettings settings;
							settings = new GMLGeometryParserSettings();
							settings.targetCRS = filterCRS;
							// 2D is enough because only the 2D bounding rectangle of the parsed
							// area is kept.
							settings.targetModel = CoordinateModel.CM_2D;
							settings.crsPreferences = crsPreferences;
							ArrayList geoms;
							geoms = new ArrayList();
							GMLGeometryParser.parseSpatialArea(filterCRS, childElem, geoms, settings);
							if (geoms.size() > 0)
							{
								geom = (SPath) geoms.get(0);
							}
						}
						if (geom != null)
						{
							// Only the envelope of the parsed area is used, so any shape is
							// reduced to its bounding rectangle.
							return new AreaFilter(SpatialBounds.fromRectangle(geom.getBounds2D()));
						}
						else
						{
							readFailedKey.set(true);
							Message.printError("FilterParser", "'bbox' filter has no bounds.");
							return null;
						}
					}
					else
						if (tag.equalsIgnoreCase("intersects"))
						{
							SpatialObject geom;
							geom = null;
							ArrayList geoms;
							geoms = new ArrayList();
							Element[] childElems;
							childElems = XMLUtil.getAllChildren(filterElem);
							for (Element childElem : childElems)
							{
								// ignore geometry property name
								String localname = XMLUtil.stripPrefix(childElem.getNodeName());
								// PropertyName children are skipped, so the named property does
								// not choose which geometry is tested here.
								if (!localname.equalsIgnoreCase("PropertyName"))
								{
									// A geometry wrapped in Literal is unwrapped to its first
									// element child. An empty Literal is passed to the parser as
									// it is.
									if (localname.equalsIgnoreCase("Literal"))
									{
										Element[] literalChildren = XMLUtil.getAllChildren(childElem);
										if (literalChildren.length > 0)
											childElem = literalChildren[0];
									}
									GMLGeometryParserSettings settings;
									settings = new GMLGeometryParserSettings();
									settings.targetModel = CoordinateModel.CM_3D;
									settings.targetCRS = filterCRS;
									settings.crsPreferences = crsPreferences;
									GMLGeometryParser.parseSpatialObject(filterCRS, childElem, geoms, settings);
									// This returns on the first child that yields a geometry, so
									// later children are not parsed.
									if (geoms.size() > 0)
									{
										geom = (SpatialObject) geoms.get(0);
										return new SpatialObjectFilter(filterCRS, geom);
									}
								}
							}

							// This is reached when no child produced a geometry, including when
							// the element has no children at all.
							readFailedKey.set(true);
							Message.printError("FilterParser", "'overlaps' filter has no geometry.");
							return null;
						}
						else
							if (tag.equalsIgnoreCase("dwithin"))
							{
								SpatialObject geom;
								geom = null;
								double distance;
								distance = Double.NaN;
								ArrayList geoms;
								geoms = new ArrayList();
								// Children may come in any order. The loop collects the distance
								// and the geometry separately and checks them only afterwards.
								for (Element childElem : XMLUtil.getAllChildren(filterElem))
								{
									String localName = XMLUtil.stripPrefix(childElem.getNodeName());
									if (localName.equalsIgnoreCase("PropertyName"))
									{
										continue;
									}
									if (localName.equalsIgnoreCase("Distance"))
									{
										String distanceString = XMLDocuments.getTextValue(childElem, null);
										try
										{
											// If the text lookup returns null, parseDouble throws
											// as well, so that case also ends as NaN.
											distance = Double.parseDouble(distanceString);
										}
										catch (RuntimeException e)
										{
											// An unreadable distance is treated as missing.
											distance = Double.NaN;
										}
									}
									else
									{
										// parse object
										GMLGeometryParserSettings settings;
										settings = new GMLGeometryParserSettings();
										settings.targetModel = CoordinateModel.CM_3D;
										settings.targetCRS = filterCRS;
										settings.crsPreferences = crsPreferences;
										// geoms is shared across children and never cleared. So
										// geom stays the first geometry found in document order,
										// even if several geometry children appear.
										GMLGeometryParser.parseSpatialObject(filterCRS, childElem, geoms, settings);
										if (geoms.size() > 0)
										{
											geom = (SpatialObject) geoms.get(0);
										}
									}
								}
								// The checks run in a fixed order: missing geometry, then
								// non-point geometry, then missing distance. Only the first check
								// that fails is reported.
								if (geom == null)
								{
									readFailedKey.set(true);
									Message.printError("FilterParser", "'dwithin' filter has no geometry.");
									return null;
								}
								else
									if (!(geom instanceof SpatialPoint))
									{
										readFailedKey.set(true);
										Message.printError("FilterParser", "'dwithin' filter is only implemented for point geometries.");
										return null;
									}
									else
										if (Double.isNaN(distance))
										{
											readFailedKey.set(true);
											Message.printError("FilterParser", "'dwithin' filter has no distance.");
											return null;
										}
										else
											{
												// These copies start as the inputs and are replaced
												// only when a local plane is built. An unknown CRS
												// or a projected one therefore leaves the geometry
												// and the CRS unchanged.
												String filterCRS2 = filterCRS;
												SpatialObject geometry2 = geom;
												double distance2 = distance;
												CRS crs;
												crs = CRSFactory.findCRS(filterCRS);
												if (crs != null)
												{
													// Only the horizontal part of a compound CRS decides
													// whether reprojection is needed. For example, a
													// geographic CRS combined with a height is treated
													// as geographic.
													if (crs.isCompound())
													{
														crs = crs.getHorizontalComponent();
													}
													if (!crs.isProjected())
													{
														// build a local projected plane around the centroid in WGS84
														Coordinate coord;
														coord = CRSTransform.transformCoordinate(geom.getCentroid(), filterCRS, "4326");
														double x;
														x = coord.getX();
														double y;
														y = coord.getY();
														// degrees to radians
														double crsLat;
														crsLat = 0.017453292519943295 * x;
														double crsLon;
														crsLon = 0.017453292519943295 * y;
														boolean insertAsPrincipal;
														insertAsPrincipal = true;
														CRS ncrs;
														// The new local CRS is inserted as principal and its
														// code becomes filterCRS2. The transformCRS call and
														// the later lookup then both refer to it by that
														// code.
														ncrs = LocalGeoGraphicPlane.createLocalCRS(null, CRSFactory.findCRS("4326"), crsLat, crsLon, insertAsPrincipal);
														filterCRS2 = "" + ncrs.getCode();
														// The point is reprojected into the local plane, so
														// the distance filter is built in that plane rather
														// than in the original geographic CRS.
														geometry2 = geom.transformCRS(filterCRS, filterCRS2);
													}
													else
													{
														Message.print("FilterParser", "Filter CRS is projected.");
													}
												}

												// The CRS is looked up again because filterCRS2 may
												// now name the local plane, whose axis units decide
												// the distance conversion.
												crs = CRSFactory.findCRS(filterCRS2);
												double distanceVal;
												distanceVal = distance2;
												if (crs != null && crs.getAxes() != null)
												{
													// convert the distance from metres to the units of the first axis
													Unit units0;
													units0 = CRSFactory.getUnit(crs.getAxes()[0].getUnitCode());
													Unit metre;
													metre = CRSFactory.findUnit("metre");
													// With a metre first axis the value passes through
													// unchanged. If no CRS or no axes are found, the
													// distance is used as given, in metres.
													distanceVal = units0.fromStandard(metre.toStandard(distance));
												}

												Message.print("FilterParser", "Filter CRS: " + filterCRS2);

												// The filter is built in filterCRS2 with the
												// converted distance, so the geometry, the CRS and
												// the distance units agree.
												return new SpatialDistanceFilter(filterCRS2, geometry2, distanceVal);
											}
							}
							else
								if (tag.equalsIgnoreCase("PropertyIsLike"))
								{
									String wildcard, singlechar, pname;
									// These defaults match this code's own pattern syntax, so
									// without wildCard and singleChar attributes the literal is
									// kept unchanged.
									wildcard = XMLUtil.getAttribute(filterElem, "wildCard", "*");
									singlechar = XMLUtil.getAttribute(filterElem, "singleChar", "?");
									pname = XMLUtil.getChildValue(filterElem, "PropertyName");
									String value0 = XMLUtil.getChildValue(filterElem, "Literal");
									if (pname == null)
									{
										Message.print("FilterParser", "Filter missing 'PropertyName' element.");
										readFailedKey.set(true);
										return null;
									}
									if (value0 == null)
									{
										Message.print("FilterParser", "Filter missing 'Literal' element.");
										readFailedKey.set(true);
										return null;
									}
									// modify the pattern.
									value0 = Strings.replace(value0, wildcard, "*");
									value0 = Strings.replace(value0, singlechar, "?");
									AttributeDefinition adef;
									// Names are looked up only in the model's "Attributes" set.
									adef = modelDef.findAttributeSet("Attributes").find(pname);
									if (adef == null)
									{
										Message.print("FilterParser", "Attribute '" + pname + "' not found.");
										readFailedKey.set(true);
										return null;
									}
									// 8 = STRING
									if (adef.getType() != 8)
									{
										Message.print("FilterParser", "Attribute '" + pname + "' must be of type STRING.");
										readFailedKey.set(true);
										return null;
									}
									// The rewritten pattern is passed with the == condition, so
									// matching of * and ? is left to AttributeFilter.
									return new AttributeFilter(dataSet.getDataSetName(), modelDef.getId(), "Attributes", pname, "==", new Object[]{
											                              value0});
								}
								else
									if (tag.equalsIgnoreCase("PropertyIsEqualTo"))
									{
										// Each binary comparison maps its tag to an operator
										// string for parseComparison; not-equal becomes <>.
										return parseComparison(dataSet, modelDef, filterElem, readFailedKey, "==");
									}
									else

										if (tag.equalsIgnoreCase("PropertyIsNotEqualTo"))
										{
											return parseComparison(dataSet, modelDef, filterElem, readFailedKey, "<>");
										}
										else
											if (tag.equalsIgnoreCase("PropertyIsLessThan"))
											{
												return parseComparison(dataSet, modelDef, filterElem, readFailedKey, "<");
											}
											else
												if (tag.equalsIgnoreCase("PropertyIsGreaterThan"))
												{
													return parseComparison(dataSet, modelDef, filterElem, readFailedKey, ">");
												}
												else
													if (tag.equalsIgnoreCase("PropertyIsLessThanOrEqualTo"))
													{
														return parseComparison(dataSet, modelDef, filterElem, readFailedKey, "<=");
													}
													else
														if (tag.equalsIgnoreCase("PropertyIsGreaterThanOrEqualTo"))
														{
															return parseComparison(dataSet, modelDef, filterElem, readFailedKey, ">=");
														}
														else
														{
															// Any other tag, including a spatial operator other
															// than BBOX, Intersects and DWithin, fails the whole
															// parse through the shared flag.
															Message.printError("FilterParser", "Unknown filter type '" + tag + "'");
															readFailedKey.set(true);
															return null;
														}
	}

	/**
	 * Builds an AttributeFilter for one binary comparison. Unlike PropertyIsLike, it accepts any
	 * attribute type and lets the attribute definition turn the literal into a value.
	 */
	private static ObjectFilter parseComparison(DataSet dataSet, ModelDefinition modelDef, Element filterElem, MBoolean readFailedKey, String condition)
	{
		String matchCaseValue;
		matchCaseValue = XMLUtil.getAttribute(filterElem, "matchCase", null);
		boolean matchCase;
		// matchCase defaults to true when the attribute is absent. A false value only triggers the
		// warning below.
		matchCase = Numbers.getBoolean(matchCaseValue, true);
		if (!matchCase)
			Message.printWarning("FilterParser", "Binary comparison filter has matchCase set to false, but this is not implemented.");

		String propertyName;
		propertyName = XMLUtil.getChildValue(filterElem, "PropertyName");
		String literal;
		literal = XMLUtil.getChildValue(filterElem, "Literal");
		// PropertyName is checked before Literal, so when both are missing only the PropertyName
		// message appears.
		if (propertyName == null)
		{
			Message.print("FilterParser", "Filter missing 'PropertyName' element.");
			readFailedKey.set(true);
			return null;
		}
		if (literal == null)
		{
			Message.print("FilterParser", "Filter missing 'Literal' element.");
			readFailedKey.set(true);
			return null;
		}
		AttributeDefinition adef;
		adef = modelDef.findAttributeSet("Attributes").find(propertyName);
		if (adef == null)
		{
			Message.print("FilterParser", "Attribute '" + propertyName + "' not found.");
			readFailedKey.set(true);
			return null;
		}
		Object value;
		// The literal is converted by the attribute's own definition, so the comparison value is
		// not passed on as raw text.
		value = adef.valueFromString(literal);

		return new AttributeFilter(dataSet.getDataSetName(), modelDef.getId(), "Attributes", propertyName, condition, new Object[]{
				                               value});
	}

}
