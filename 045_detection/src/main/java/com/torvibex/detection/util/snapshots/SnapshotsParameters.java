package com.torvibex.detection.util.snapshots;

import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Names and helpers shared by the snapshot, measure, texture and object files of a measurement
 * dataset.
 */
public final class SnapshotsParameters {
	
	// MEASUREMENT DATASET
	
	public static final String DIR_IMAGERY = "imagery";
	/**
	 * Read from the imagery directory by getDetectedSnapshots.
	 */
	public static final String FILENAME_LINK_PHOTOS = "link_photos.xml";
	
	// XML
	
	/**
	 * Element name for the records.
	 */
	public static final String ELEMENT_RECORDS = "RECORDS";
	/**
	 * Element name for a record.
	 */
	public static final String ELEMENT_RECORD = "RECORD";
	/**
	 * Identifier for record identifier.
	 */
	public static final String PARAMETER_ID = "ID";
	/**
	 * Identifier for record name.
	 */
	public static final String PARAMETER_NAME = "NAME";
	/**
	 * Identifier for record PAN.
	 */
	public static final String PARAMETER_PAN = "PAN";
	/**
	 * Identifier for record TILT.
	 */
	public static final String PARAMETER_TILT = "TILT";
	/**
	 * Identifier for record FOV.
	 */
	public static final String PARAMETER_FOV = "FOV";
	/**
	 * Identifier for record COORD_X.
	 */
	public static final String PARAMETER_COORD_X = "COORD_X";
	/**
	 * Identifier for record COORD_Y.
	 */
	public static final String PARAMETER_COORD_Y = "COORD_Y";
	/**
	 * Identifier for record COORD_Z.
	 */
	public static final String PARAMETER_COORD_Z = "COORD_Z";
	/**
	 * Identifier for record COORD_CRS.
	 */
	public static final String PARAMETER_COORD_CRS = "COORD_CRS";
	/**
	 * Identifier for record TYPE.
	 */
	public static final String PARAMETER_TYPE = "TYPE";
	
	/*****************************************/
    /** Parameters used for the snapshots.
    /*****************************************/
	
	/**
	 * Height of the snapshot.
	 */
	public static final String SNAPSHOT_HEIGHT = "Snapshot_Height";
	/**
	 * Height in pixels of the snapshot.
	 */
	public static final String SNAPSHOT_HEIGHT_PX = "Snapshot_Height_Px";
	/**
	 * Height in meters of the snapshot.
	 */
	public static final String SNAPSHOT_HEIGHT_M = "Snapshot_Height_M";
	/**
	 * Width of the snapshot.
	 */
	public static final String SNAPSHOT_WIDTH = "Snapshot_Width";
	/**
	 * Width in pixels of the snapshot.
	 */
	public static final String SNAPSHOT_WIDTH_PX = "Snapshot_Width_Px";
	/**
	 * Width in meters of the snapshot.
	 */
	public static final String SNAPSHOT_WIDTH_M = "Snapshot_Width_M";
	
	/**
	 * Get the prefix name for the measure files
	 * @param dataSetName
	 * @return
	 */
	public static String getMeasurePrefixName(String dataSetName) {
		// Example: dataset "site" gives "site_measure". The other prefix helpers follow the same
		// pattern.
		return dataSetName + "_measure";	
	}
	/**
	 * Get the prefix name for the texture files
	 * @param dataSetName
	 * @return
	 */
	public static String getTexturePrefixName(String dataSetName) {
		return dataSetName + "_texture";	
	}
	/**
	 * Get the prefix name for the snapshot files
	 * @param dataSetName
	 * @return
	 */
	public static String getSnapshotPrefixName(String dataSetName) {
		return dataSetName + "_snapshot";	
	}
	/**
	 * Is the file is a snapshot file
	 * @param dataSetName
	 * @return
	 */
	public static boolean isSnapshotFile(String dataSetName, File file) {
		String prefixName = SnapshotsParameters.getSnapshotPrefixName(dataSetName);
		
		// Only the start of the name is compared, so with dataset "site" both "site_snapshot.png"
		// and "site_snapshot_2.png" match. The file must not be null.
		return file.getName().startsWith(prefixName);
	}
	/**
	 * Get the prefix name for the object files
	 * @param dataSetName
	 * @return
	 */
	public static String getObjectPrefixName(String dataSetName) {
		return dataSetName + "_object";	
	}
	/**
	 * Is the file is a object file
	 * @param dataSetName
	 * @return
	 */
	public static boolean isObjectFile(String dataSetName, File file) {
		String prefixName = SnapshotsParameters.getObjectPrefixName(dataSetName);
		
		return file.getName().startsWith(prefixName);
	}
	/**
	 * Get the imagery directory of the measurement dataset 
	 * @param snapshotPath
	 * @return
	 */
	public static File getImageryDirWithSnapshots(String snapshotPath) {
		if (snapshotPath == null || snapshotPath.trim().length() == 0) {
			return null;
		}
		// The snapshot path must exist. The imagery directory is taken as the "imagery" sibling of
		// it, and null is returned if that directory is missing.
		File snapshotAbsFile = new File(snapshotPath);
		if (snapshotAbsFile.exists() == false) {
			return null;
		}
		// A bare name has no parent, so "imagery" is then resolved against the working directory.
		File miFile = snapshotAbsFile.getParentFile();
		File imageryFile = new File(miFile, SnapshotsParameters.DIR_IMAGERY);
		if (imageryFile.exists() == false) {
			return null;
		}
		
		return imageryFile;
	}
	/**
	 * Get the identifier of the object
	 * @param infos
	 * @return
	 */
	public static Object getIDObject(HashMap<String, Object> infos) {
		String name = DetectionAttributes.getFD(FeatureAttributes.ID);
		// Returns null when the map has no ID entry.
		return infos.get(name);
	}
	/**
	 * get the id value of the selectedObject
	 * @return
	 */
	public static int getIDValue(I_DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject selectedObject) throws Exception {
		
		// Only the first attribute set definition containing the ID field is read; later sets are
		// never examined.
		for (int index = 0; index < modelDefinition.getAttributeSetCount(); index++) {
			AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(index);
			int pos;
			if ((pos = attributeSetDefinition.indexOf(DetectionAttributes.getFD(FeatureAttributes.ID))) < 0) {
				continue;
			}
			AttributeSet attributes = selectedObject.getAttributeSet(dataSet, modelDefinition, attributeSetDefinition);
			if (attributes == null) {
				// -1 is returned when no set holds the field, the set cannot be loaded, or the
				// value is null.
				return -1;
			}
			Object object;
			if ((object = attributes.getObject(selectedObject, attributeSetDefinition, DetectionAttributes.getFD(FeatureAttributes.ID), null)) == null) {
				return -1;
			}
			
			// A value that cannot be read as an integer also gives -1.
			return Numbers.getInteger(object.toString(), -1);
		}
		
		return -1;
	}
	/**
	 * get all detected snapshots.
	 * @param imageryDir
	 * @return
	 */
	public static ArrayList<DetectedSnapshot> getDetectedSnapshots(File imageryDir) {
		
		// This method never returns null. On any failure it returns the records already read,
		// possibly none.
		ArrayList<DetectedSnapshot> snapshots = new ArrayList<DetectedSnapshot>();
		
		try {
			
			if (imageryDir == null || imageryDir.exists() == false) {
				return snapshots;
			}
			
			File photosFile = new File(imageryDir, SnapshotsParameters.FILENAME_LINK_PHOTOS);
			if (photosFile.exists() == false) {
				return snapshots;
			}

			Document document;
			if ((document = XMLDocuments.readDocument(photosFile.getAbsolutePath())) == null) {
				return snapshots;
			}
			
			/**
			 * Read value of root tag
			 */
			Node rootNode;
			if ((rootNode = XMLDocuments.getChild(document, SnapshotsParameters.ELEMENT_RECORDS)) == null) {
				return snapshots;
			}
			
			Node[] recordsNodes;
			if ((recordsNodes = XMLDocuments.getChildren(rootNode, SnapshotsParameters.ELEMENT_RECORD)) == null
				|| recordsNodes.length == 0) {
				return snapshots;
			}
			
			// Every child element is required. A missing one gives a null node, and a malformed
			// number throws. Either case ends the loop, keeping earlier records and dropping this
			// one and all after it.
			for (Node node : recordsNodes) {
				
				/**
				 * Read the identifier
				 */
				Node idNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_ID);
				int id = Integer.parseInt(idNode.getTextContent());
				
				/**
				 * Read the name
				 */
				Node nameNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_NAME);
				String name = nameNode.getTextContent();
				/**
				 * Read the PAN
				 */
				Node panNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_PAN);
				double pan = Double.parseDouble(panNode.getTextContent());
				/**
				 * Read the TILT
				 */
				Node tiltNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_TILT);
				double tilt = Double.parseDouble(tiltNode.getTextContent());
				/**
				 * Read the FOV
				 */
				Node fovNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_FOV);
				double fov = Double.parseDouble(fovNode.getTextContent());
				
				/**
				 * Read the COORD X
				 */
				Node coordXNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_COORD_X);
				double coordX = Double.parseDouble(coordXNode.getTextContent());
				/**
				 * Read the COORD Y
				 */
				Node coordYNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_COORD_Y);
				double coordY = Double.parseDouble(coordYNode.getTextContent());
				/**
				 * Read the COORD Z
				 */
				Node coordZNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_COORD_Z);
				double coordZ = Double.parseDouble(coordZNode.getTextContent());
				/**
				 * Read the COORD CRS
				 */
				Node coordCRSNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_COORD_CRS);
				String coordCRS = coordCRSNode.getTextContent();
				
				/**
				 * Read the TYPE
				 */
				Node typeNode = XMLDocuments.getChild(node, SnapshotsParameters.PARAMETER_TYPE);
				String type = typeNode.getTextContent();
				
				DetectedSnapshot ds = new DetectedSnapshot(id, name, pan, tilt, fov, coordX, coordY, coordZ, coordCRS, type);		
				snapshots.add(ds);
			}

		}
		catch (Exception e) {
			// The error is logged instead of thrown, so callers cannot tell a partial list from a
			// complete one.
			Message.printError("SnapshotsParameters", e, "Error while get detected snapshots.");
		}
		
		return snapshots;
	}
	/**
	 * Draw a cross-point
	 * @param g2d
	 * @param centerX
	 * @param centerY
	 * @param color
	 * @param strokeSize
	 */
	public static void drawCrossPoint(Graphics2D g2d, double centerX, double centerY, Color color, float strokeSize) {
		// The caller's colour and stroke are saved and restored at the end, so the Graphics2D is
		// left as it was given.
		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();
		
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke(strokeSize));
		
		SPath cross = new SPath(CoordinateModel.CM_2D);
		// Each arm reaches 4 units either side of the centre. Example: centre (10, 10) draws from
		// (6, 10) to (14, 10) and from (10, 6) to (10, 14).
		cross.moveTo(new Coord2dDouble(centerX - 4.0, centerY));
		cross.lineTo(new Coord2dDouble(centerX + 4.0, centerY));
		
		// A new moveTo starts a separate subpath, so the two arms are not joined by a line.
		cross.moveTo(new Coord2dDouble(centerX, centerY - 4.0));
		cross.lineTo(new Coord2dDouble(centerX, centerY + 4.0));
		
		g2d.draw(cross);
		
		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}
}
