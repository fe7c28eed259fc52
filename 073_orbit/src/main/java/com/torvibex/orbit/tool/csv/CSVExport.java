package com.torvibex.orbit.tool.csv;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Files;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitNaming;

import java.io.File;
import java.util.ArrayList;

/**
 * Export spatial information objects into CSV format, either as files or as
 * text copied into the clipboard.
 */
public class CSVExport {

	/**
	 * Get rows for the spatial component of an object.
	 * 
	 * @param object
	 *            Object to convert.
	 * @param transform
	 *            Optional coordinate transform, may be null.
	 * @return The rows, or null if the object has no spatial object or on
	 *         error.
	 */
	private static ArrayList<String[]> getSpatialComponentRows(
			SpatialInformationObject object, CRSTransform transform) {
		try {
			ArrayList<String[]> objectsArray = new ArrayList<String[]>();
			SpatialObject spatialObject = object.getSpatialObject();
			if (spatialObject == null) {
				return null;
			}
			long objectId = object.getObjectId();
			// Point object.
			if (spatialObject.getType() == SpatialPoint.TYPE) {
				// The object is copied before its coordinates are read. Any transform result
				// replaces only the local coord variable, never the coordinate stored in the
				// point.
				SpatialPoint point = (SpatialPoint) spatialObject.copy();
				for (int i = 0; i < point.getCoordinateCount(); i++) {
					Coordinate coord = point.getCoordinate(i);
					if (transform != null) {
						coord = transform.transform(coord);
					}
					String[] fields = new String[5];
					fields[0] = "" + objectId;
					fields[1] = "Point";
					fields[2] = "" + coord.getX();
					fields[3] = "" + coord.getY();
					fields[4] = "" + coord.getZ();
					objectsArray.add(fields);
				}
			} else if (spatialObject.getType() == SpatialArea.TYPE
					|| spatialObject.getType() == SpatialLine.TYPE) {
				// Path objects: one row per segment coordinate.
				SpatialPath path = (SpatialPath) spatialObject.copy();
				SPath sPath = path.getPath();
				for (SegmentIterator it = sPath.getSegmentIterator(); it
						.hasNext();) {
					Segment segment = it.next();
					String typeName = SegmentUtil.getTypeName(segment.getType());
					int nbCoord = segment.getCoordinateCount();
					for (int i = 0; i < nbCoord; i++) {
						Coordinate coord = segment.getCoordinate(i);
						if (transform != null) {
							coord = transform.transform(coord);
						}
						String[] fields = new String[5];
						fields[0] = "" + objectId;
						// The coordinate index is appended only when a segment has more than one
						// coordinate. For example, a three-coordinate segment gives the labels
						// typeName:0, typeName:1 and typeName:2, while a single-coordinate segment
						// gives typeName alone.
						fields[1] = typeName + (nbCoord > 1 ? ":" + i : "");
						fields[2] = "" + coord.getX();
						fields[3] = "" + coord.getY();
						fields[4] = "" + coord.getZ();
						objectsArray.add(fields);
					}
					// A segment with no coordinates still gets one row with empty X, Y and Z, so
					// it stays visible in the output.
					if (nbCoord == 0) {
						String[] fields = new String[5];
						fields[0] = "" + objectId;
						fields[1] = typeName;
						fields[2] = "";
						fields[3] = "";
						fields[4] = "";
						objectsArray.add(fields);
					}
				}
			}
			// Spatial types other than 1, 5 and 6 give an empty list, not null. Callers skip both
			// cases the same way.
			return objectsArray;
		} catch (Exception e) {
			Message.printError("CSVExport", e,
					"Error get spatial component rows.");
		}
		return null;
	}

	/**
	 * Convert a row into a CSV line.
	 * 
	 * @param fields
	 *            Values of the row.
	 * @return The values joined with commas.
	 */
	private static String toCsvLine(String[] fields) {
		String ret = "";
		for (int i = 0; i < fields.length; i++) {
			String value = fields[i];
			// The first value has no leading comma. Values are joined exactly as given, with no
			// quoting, and an empty array gives an empty line.
			if (i == 0) {
				ret = value;
			} else {
				ret += "," + value;
			}
		}
		return ret;
	}

	/**
	 * Convert the spatial component of objects to a CSV text.
	 * 
	 * @param objects
	 *            Objects to convert.
	 * @param transform
	 *            Optional coordinate transform, may be null.
	 * @param noHeader
	 *            If true, no header line is written.
	 * @return The CSV text.
	 */
	private static String spatialObjectsToCsv(
			SpatialInformationObject[] objects, CRSTransform transform,
			boolean noHeader) {
		StringBuilder ret = new StringBuilder();
		if (!noHeader) {
			// These five header columns match the five fields of every row built in
			// getSpatialComponentRows.
			ret.append(OrbitNaming.getSioIdText() + ","
					+ "Type" + "," + "X" + "," + "Y" + "," + "Z");
			ret.append("\n");
		}
		for (int i = 0; i < objects.length; i++) {
			SpatialInformationObject object = objects[i];
			ArrayList<String[]> rows = getSpatialComponentRows(object, transform);
			// Objects with no spatial object, no rows, or a conversion error are skipped. The
			// output can therefore have fewer rows than there are objects.
			if (rows == null || rows.size() == 0) {
				continue;
			}
			for (int j = 0; j < rows.size(); j++) {
				ret.append(toCsvLine(rows.get(j)));
				ret.append("\n");
			}
		}
		return ret.toString();
	}

	/**
	 * Copy the spatial component of the specified objects to the clipboard.
	 * 
	 * @param objects
	 *            Spatial objects
	 * @param noHeader
	 *            If true, no header line is written.
	 * @return false if there are no objects.
	 */
	public static boolean copySpatialComponentToClipboard(
			SpatialInformationObject[] objects, boolean noHeader) {
		if (objects == null || objects.length == 0) {
			return false;
		}
		// The clipboard text is never transformed, because the transform is always null here.
		String csv = spatialObjectsToCsv(objects, null, noHeader);
		ClipboardUtil.setString(csv);
		return true;
	}

	/**
	 * Get rows for the attribute sets of an object.
	 * 
	 * @param dataSet
	 * @param modelDefinition
	 * @param attributeSetDefinition
	 * @param object
	 * @return The rows, or null on error.
	 */
	private static ArrayList<String[]> getAttributeComponentRows(
			I_DataSet dataSet, ModelDefinition modelDefinition,
			AttributeSetDefinition attributeSetDefinition,
			SpatialInformationObject object) {
		try {
			ArrayList<String[]> objectsArray = new ArrayList<String[]>();
			long objectId = object.getObjectId();
			AttributeSet[] attributeSets = object.getAttributeSets(dataSet,
					modelDefinition, attributeSetDefinition);
			if (attributeSets != null) {
				for (int j = 0; j < attributeSets.length; j++) {
					AttributeSet attributeSet = attributeSets[j];
					Object[] fields = attributeSet.getRawObjects();
					// An attribute set with null raw objects adds no row at all.
					if (fields != null) {
						ArrayList<String> field = new ArrayList<String>();
						// The object id goes first, matching the first header column from
						// getAttributeSetHeader.
						field.add("" + objectId);
						for (int k = 0; k < fields.length; k++) {
							Object current = fields[k];
							// A null value becomes an empty cell, so the row keeps the same column
							// count as the header.
							if (current == null) {
								current = "";
							}
							field.add(current.toString());
						}
						objectsArray.add(field.toArray(new String[0]));
					}
				}
			}
			return objectsArray;
		} catch (Exception e) {
			Message.printError("CSVExport", e,
					"Error get attribute component rows.");
		}
		return null;
	}

	/**
	 * CSV header String (first line).
	 * 
	 * @param attributeSetDefinition
	 * @return The header line.
	 */
	private static String getAttributeSetHeader(
			AttributeSetDefinition attributeSetDefinition) {
		String header = OrbitNaming.getSioIdText();
		for (int i = 0; i < attributeSetDefinition.size(); i++) {
			header += "," + attributeSetDefinition.get(i).getName();
		}
		return header;
	}

	/**
	 * Convert the attributeSet component of objects to a CSV text.
	 * 
	 * @param dataSet
	 * @param modelDefinition
	 * @param objects
	 * @param noHeader
	 *            If true, no header lines are written.
	 * @return The CSV text.
	 */
	private static String attributeObjectsToCsv(I_DataSet dataSet,
			ModelDefinition modelDefinition,
			SpatialInformationObject[] objects, boolean noHeader) {
		StringBuilder ret = new StringBuilder();
		// One block is written per attribute set definition, each with its own header unless
		// noHeader is set. All blocks are concatenated into a single text.
		for (int i = 0; i < modelDefinition.getAttributeSetCount(); i++) {
			AttributeSetDefinition attributeSetDefinition = modelDefinition
					.getAttributeSet(i);
			if (!noHeader) {
				ret.append(getAttributeSetHeader(attributeSetDefinition));
				ret.append("\n");
			}
			for (int j = 0; j < objects.length; j++) {
				SpatialInformationObject object = objects[j];
				ArrayList<String[]> rows = getAttributeComponentRows(dataSet,
						modelDefinition, attributeSetDefinition, object);
				if (rows == null || rows.size() == 0) {
					continue;
				}
				for (int k = 0; k < rows.size(); k++) {
					ret.append(toCsvLine(rows.get(k)));
					ret.append("\n");
				}
			}
		}
		return ret.toString();
	}

	/**
	 * Copy the AttributeComponent of the specified objects to the clipboard.
	 * 
	 * @param dataSet
	 * @param modelDefinition
	 * @param objects
	 * @param noHeader
	 *            If true, no header lines are written.
	 * @return false if an argument is missing or there are no objects.
	 */
	public static boolean copyAttributeComponentToClipboard(I_DataSet dataSet,
			ModelDefinition modelDefinition,
			SpatialInformationObject[] objects, boolean noHeader) {
		if (dataSet == null || modelDefinition == null) {
			return false;
		}
		if (objects == null || objects.length == 0) {
			return false;
		}
		String csv = attributeObjectsToCsv(dataSet, modelDefinition, objects,
				noHeader);
		ClipboardUtil.setString(csv);
		return true;
	}

	/**
	 * Export the objects into a spatial CSV file and an attribute CSV file
	 * beside it.
	 * 
	 * @param dataSet
	 * @param modelDefinition
	 * @param objects
	 * @param fileName
	 * @param transform
	 * @return true on success.
	 */
	public static boolean exportObjects(I_DataSet dataSet,
			ModelDefinition modelDefinition,
			SpatialInformationObject[] objects, String fileName,
			CRSTransform transform) {
		if (dataSet == null || modelDefinition == null) {
			return false;
		}
		try {
			if (objects == null || objects.length == 0) {
				return false;
			}
			Message.print("CSVExport", "Export objects to csv file : "
					+ fileName);
			// spatial object.
			String csv = spatialObjectsToCsv(objects, transform, false);
			// The spatial file is written first. If the attribute part fails afterwards, the
			// spatial file remains and the method returns false.
			Files.writeText(new File(fileName), csv);
			// attribute object.
			String[] p3 = Files.split3(fileName);
			// The attribute file name is split3 part 1, then ".attributes", then part 2. Part 0 is
			// not used, because the folder comes from getParentFile instead.
			String attributeFileName = p3[1] + ".attributes" + p3[2];
			csv = attributeObjectsToCsv(dataSet, modelDefinition, objects,
					false);
			// With a bare file name, getParentFile is null, and the attribute file resolves the
			// same way the name alone would.
			Files.writeText(new File(new File(fileName).getParentFile(),
					attributeFileName), csv);
			return true;
		} catch (Exception e) {
			Message.printError("CSVExport", e,
					"Error while export objects.");
		}
		return false;
	}

	/**
	 * Write all models of a dataSet into the specified file name.
	 * 
	 * @param dataSet
	 * @param fileName
	 * @param transform
	 * @return true on success.
	 */
	public static boolean exportObjects(final I_DataSet dataSet,
			String fileName, CRSTransform transform) {
		if (dataSet == null) {
			return false;
		}
		try {
			Message.print("CSVExport",
					"Exporting objects from dataset : " + dataSet.getDataSetName());
			File folder = new File(fileName).getParentFile();
			ModelDefinition[] arrayResult = dataSet.getModelDefinitions();
			// Read model.
			ModelDefinition[] arrayModels = arrayResult;
			for (ModelDefinition modelDefinition : arrayModels) {
				ArrayList<SpatialInformationObject> result = new ArrayList<SpatialInformationObject>();
				// Read result.
				ModelIterator it = dataSet.getModel(modelDefinition.getId(),
						null, true, true, null);
				// Iterate objects.
				Model model = null;
				// Blocks are read until nextBlock returns null. All objects of one model are held
				// in memory before anything is written.
				while (true) {
					model = it.nextBlock();
					if (model == null) {
						break;
					}
					for (int i = 0; i < model.getObjectCount(); i++) {
						SpatialInformationObject object = model.getObject(i);
						result.add(object);
					}
				}
				it.close();
				SpatialInformationObject[] objects = result
						.toArray(new SpatialInformationObject[0]);
				String fileNameResult = fileName;
				// Several models: prefix the file name with the model id.
				if (arrayResult.length != 1) {
					String[] p3 = Files.split3(fileName);
					String name = modelDefinition.getId() + "_" + p3[1] + p3[2];
					fileNameResult = new File(folder, name).getPath();
				}
				// The result is ignored. A model with no objects writes no file, and a failed
				// model does not stop the later models or change the returned true.
				exportObjects(dataSet, modelDefinition, objects, fileNameResult,
						transform);
			}
			return true;
		} catch (Exception e) {
			Message.printError("CSVExport", e,
					"Error while export objects.");
		}
		return false;
	}
}
