/*
 * Maps the files of a detection project onto two parallel trees, one for detected objects and one
 * for candidates, chosen by the analyse or analysis flag, and writes results into them. Every
 * getter goes through getFile, which roots the path in the chosen set directory, appends the names
 * and, when asked, creates the parent directories; getItemFile adds a per-object branch for a
 * non-negative id. The writers build their target file through these getters and hand vector data
 * to MultisetService, then add side files: a CSV copy of the attributes, 2D or 3D outlines, or
 * spatial attributes added to a shared dataset. writeCsvFile has package access because
 * MultisetServiceSimplified reuses it.
 */
package com.torvibex.detection.multiset;

import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectedSpatialAttribute;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Project layout of the 'advanced' mode: a project directory holds a 'detected' and a
 * 'candidates' set (analysis), each with the results file results_&lt;type&gt;.ovf, the
 * directories vector, raster, pointclouds, snapshots and report, and results_per_item/&lt;id&gt; for
 * the files of one detected object. The plain getters create the directories, the
 * WithoutCreateDirs getters only build the path.
 */
public final class MultisetServiceAdvanced {

	/**
	 * Returns a file of the 'detected' or 'candidates' set.
	 * 
	 * @param projectDirectory Project directory.
	 * @param analyse True for the candidates set.
	 * @param create True to create the parent directories.
	 * @param names Sub directories and file name.
	 * @return File.
	 */
	private static File getFile(File projectDirectory,boolean analyse,boolean create,String... names) {
		// Example: projectDirectory "/p", analyse false and names ("a", "b.ovf") give
		// "/p/<PROJECT_DETECTED_DIR>/a/b.ovf". Only the chain of parent directories is created,
		// never the file itself, and an existing parent is left as it is.
		File file=new File(projectDirectory,analyse ? MultisetService.PROJECT_CANDIDATES_DIR : MultisetService.PROJECT_DETECTED_DIR);
		for(int i=0;i<names.length;i++) file=new File(file,names[i]);
		if(create) {
			File parent=file.getParentFile();
			if(!parent.exists()) parent.mkdirs();
		}
		return file;
	}

	/**
	 * Returns a file of one detected object (results_per_item/&lt;id&gt;), or of the whole set for a
	 * negative id.
	 */
	private static File getItemFile(File projectDirectory,boolean analyse,boolean create,int objId,String directory,String name) {
		// Example: objId -1 gives <set>/<directory>/<name>, while objId 4 gives
		// <set>/<RESULTS_PER_ITEM_DIR>/4/<directory>/<name>. Only negative ids use the set level,
		// so 0 is a real object.
		if(objId<0) return getFile(projectDirectory,analyse,create,directory,name);
		return getFile(projectDirectory,analyse,create,MultisetService.RESULTS_PER_ITEM_DIR,""+objId,directory,name);
	}

	private static String getPointCloudName(String suffix,String extension) {
		// A null suffix gives FILENAME_POINTCLOUD, then "." and the extension; any other suffix is
		// joined with "_", so suffix "7" with "opc" gives FILENAME_POINTCLOUD followed by
		// "_7.opc".
		if(suffix==null) return MultisetService.FILENAME_POINTCLOUD+"."+extension;
		return MultisetService.FILENAME_POINTCLOUD+"_"+suffix+"."+extension;
	}

	// Results files

	public static File getDetectedFile(String featureType,File projectDirectory) {
		// The results file lies at the top of the detected set, named by
		// MultisetService.getProjectFileName for the feature type; the candidates getters below
		// differ only in the set.
		return getFile(projectDirectory,false,true,MultisetService.getProjectFileName(featureType));
	}

	public static File getDetectedFileWithoutCreateDirs(String featureType,File projectDirectory) {
		// The WithoutCreateDirs getters only build the path and leave the disk untouched, so they
		// suit reading or testing whether a file exists.
		return getFile(projectDirectory,false,false,MultisetService.getProjectFileName(featureType));
	}

	public static File getCandidatesFile(String featureType,File projectDirectory) {
		return getFile(projectDirectory,true,true,MultisetService.getProjectFileName(featureType));
	}

	public static File getCandidatesFileWithoutCreateDirs(String featureType,File projectDirectory) {
		return getFile(projectDirectory,true,false,MultisetService.getProjectFileName(featureType));
	}

	// Raster and vector files

	public static File getProjectRasterFile(File projectDirectory,boolean analyse,String name) {
		return getFile(projectDirectory,analyse,true,MultisetService.RASTER_DIR,name);
	}

	public static File getProjectRasterFileWithoutCreateDirs(File projectDirectory,boolean analyse,String name) {
		return getFile(projectDirectory,analyse,false,MultisetService.RASTER_DIR,name);
	}

	/**
	 * The objId overloads go through getItemFile, so a negative id gives the same file as the
	 * overload without an id above.
	 */
	public static File getProjectRasterFile(File projectDirectory,boolean analyse,int objId,String name) {
		return getItemFile(projectDirectory,analyse,true,objId,MultisetService.RASTER_DIR,name);
	}

	public static File getProjectRasterFileWithoutCreateDirs(File projectDirectory,boolean analyse,int objId,String name) {
		return getItemFile(projectDirectory,analyse,false,objId,MultisetService.RASTER_DIR,name);
	}

	public static File getProjectVectorFile(File projectDirectory,boolean analyse,String name) {
		return getFile(projectDirectory,analyse,true,MultisetService.VECTOR_DIR,name);
	}

	public static File getProjectVectorFileWithoutCreateDirs(File projectDirectory,boolean analyse,String name) {
		return getFile(projectDirectory,analyse,false,MultisetService.VECTOR_DIR,name);
	}

	public static File getProjectVectorFile(File projectDirectory,boolean analyse,int objId,String name) {
		return getItemFile(projectDirectory,analyse,true,objId,MultisetService.VECTOR_DIR,name);
	}

	public static File getProjectVectorFileWithoutCreateDirs(File projectDirectory,boolean analyse,int objId,String name) {
		return getItemFile(projectDirectory,analyse,false,objId,MultisetService.VECTOR_DIR,name);
	}

	/**
	 * Cluster point and outline files always create their directories; no WithoutCreateDirs
	 * getters exist for them.
	 */
	public static File getProjectClusterPointsFile(File projectDirectory,boolean analyse,int objId) {
		return getItemFile(projectDirectory,analyse,true,objId,MultisetService.VECTOR_DIR,MultisetService.FILE_CLUSTER_POINTS);
	}

	public static File getProjectOutline2DFile(File projectDirectory,boolean analyse,int objId) {
		return getItemFile(projectDirectory,analyse,true,objId,MultisetService.VECTOR_DIR,MultisetService.FILE_OUTLINE_2D);
	}

	public static File getProjectOutline3DFile(File projectDirectory,boolean analyse,int objId) {
		return getItemFile(projectDirectory,analyse,true,objId,MultisetService.VECTOR_DIR,MultisetService.FILE_OUTLINE_3D);
	}

	// Snapshots and report

	public static File getProjectSnapshotFile(File projectDirectory,boolean analyse,int objId) {
		// Snapshots are not split per object: they all lie in the set's snapshots directory with
		// the id in the name. Id 12 gives FILENAME_SNAPSHOT followed by "_12.jpg", and a negative
		// id goes into the name as it is, e.g. "_-1.jpg".
		return getFile(projectDirectory,analyse,true,MultisetService.SNAPSHOTS_DIR,MultisetService.FILENAME_SNAPSHOT+"_"+objId+".jpg");
	}

	public static File getProjectMainStatisticsFile(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,true,MultisetService.REPORT_DIR,MultisetService.FILE_STATISTICS);
	}

	public static File getProjectMainStatisticsFileWithoutCreateDirs(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,false,MultisetService.REPORT_DIR,MultisetService.FILE_STATISTICS);
	}

	// Point cloud files

	public static File getProjectMainPointCloudFile(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD);
	}

	public static File getProjectMainPointCloudFileWithoutCreateDirs(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,false,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD);
	}

	public static File getProjectMainAttributeFile(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_ATTRIBUTE);
	}

	public static File getProjectMainAttributeFileWithoutCreateDirs(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,false,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_ATTRIBUTE);
	}

	public static File getProjectMainSelectionFile(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_SELECTION);
	}

	public static File getProjectMainSelectionFileWithoutCreateDirs(File projectDirectory,boolean analyse) {
		return getFile(projectDirectory,analyse,false,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_SELECTION);
	}

	public static File getProjectPointCloudFile(File projectDirectory,boolean analyse,int objId) {
		// The id always becomes a name suffix, so even -1 gives a name ending in "_-1.opc"; only
		// the String overloads, given a null type, produce the name without a suffix. The opa and
		// ops getters below follow the same rule.
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(""+objId,"opc"));
	}

	public static File getProjectPointCloudFile(File projectDirectory,boolean analyse,String type) {
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(type,"opc"));
	}

	public static File getProjectPointCloudFileWithoutCreateDirs(File projectDirectory,boolean analyse,String type) {
		return getFile(projectDirectory,analyse,false,MultisetService.POINTCLOUDS_DIR,getPointCloudName(type,"opc"));
	}

	public static File getProjectAttributeFile(File projectDirectory,boolean analyse,int objId) {
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(""+objId,"opa"));
	}

	public static File getProjectAttributeFileWithoutCreateDirs(File projectDirectory,boolean analyse,int objId) {
		return getFile(projectDirectory,analyse,false,MultisetService.POINTCLOUDS_DIR,getPointCloudName(""+objId,"opa"));
	}

	public static File getProjectSelectionFile(File projectDirectory,boolean analyse,int objId) {
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(""+objId,"ops"));
	}

	public static File getProjectSelectionFileWithoutCreateDirs(File projectDirectory,boolean analyse,int objId) {
		return getFile(projectDirectory,analyse,false,MultisetService.POINTCLOUDS_DIR,getPointCloudName(""+objId,"ops"));
	}

	public static File getProjectTypeSelectionFile(File projectDirectory,boolean analyse,String type) {
		return getFile(projectDirectory,analyse,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(type,"ops"));
	}

	// Writing

	/**
	 * Writes the objects of a detected project to the results file of the detected or candidates
	 * set, with a CSV copy of their attributes when the project asks for it.
	 * 
	 * @param featureType Feature type.
	 * @param projectDirectory Project directory.
	 * @param analysis True for the candidates set.
	 * @param project Detected project.
	 * @return True when written.
	 */
	public static boolean addResultsToProjectDataSet(String featureType,File projectDirectory,boolean analysis,DetectedProject project) {
		// Null arguments return false without touching the disk; the getter on the next line
		// creates the directories of the results file before anything is written.
		if(featureType==null || projectDirectory==null || project==null) return false;
		File file=analysis ? getCandidatesFile(featureType,projectDirectory) : getDetectedFile(featureType,projectDirectory);
		Message.print("MultisetServiceAdvanced","Write "+project.getObjects().size()+" result(s) to '"+file.getPath()+"'");
		// The CSV copy is written only after the vector data went in; a CSV failure is logged
		// inside writeCsvFile and the method still returns true.
		if(!MultisetService.addVectorDataToProject(file,project)) return false;
		if(project.getCreateCsvOutput()) writeCsvFile(file,project);
		return true;
	}

	/**
	 * Writes the outlines of detected objects: outline_3d.ovf when projectPoints is set, else
	 * outline_2d.ovf, for the whole set (negative object id) or for one object. With
	 * projectPolygons the outlines are written in 2D.
	 * 
	 * @param featureType Feature type.
	 * @param projectDirectory Project directory.
	 * @param objectId Object id, or a negative value for the whole set.
	 * @param projectPolygons True to write the outlines in 2D.
	 * @param projectPoints True for the 3D outline file.
	 * @param project Detected project with the outlines.
	 * @return True when written.
	 */
	public static boolean addOutlinesToProject(String featureType,File projectDirectory,int objectId,boolean projectPolygons,boolean projectPoints,DetectedProject project) {
		// featureType is used only in the log line, so a null feature type is accepted here,
		// unlike in addResultsToProjectDataSet.
		if(projectDirectory==null || project==null) return false;
		// Outlines always go to the detected set (analyse false), never to the candidates.
		File file=projectPoints ? getProjectOutline3DFile(projectDirectory,false,objectId) : getProjectOutline2DFile(projectDirectory,false,objectId);
		Message.print("MultisetServiceAdvanced","Write "+project.getObjects().size()+" outline(s) of '"+featureType+"' to '"+file.getPath()+"'");
		// Without projectPolygons, the project is written with its own coordinate model.
		DetectedProject outlines=project;
		if(projectPolygons) {
			// The 2D switch is made on the result of copy(), not on the project's own definition;
			// the new project keeps the CRS and the extension directory.
			ModelDefinition md=project.getModelDefinition().copy();
			md.setCoordinateModel(CoordinateModel.CM_2D);
			outlines=new DetectedProject(md,project.getCRS());
			outlines.setExtensionDirectory(project.getExtensionDirectory());
			for(int i=0;i<project.getObjects().size();i++) {
				SpatialInformationObject object=project.getObjects().get(i);
				// Each geometry is dropped to 2D on its copy; the object id is kept and only the
				// first attribute set is carried over.
				SpatialObject spatialObject=object.getSpatialObject().copy();
				spatialObject.changeCoordinateModel(CoordinateModel.CM_2D);
				outlines.addObject(SpatialInformationObject.create(object.getObjectId(),spatialObject,object.getAttributeSetAt(0)));
			}
		}
		return MultisetService.addVectorDataToProject(file,outlines);
	}

	/**
	 * Adds spatial attributes of one detected object (top, bottom, ... coordinates) to the shared
	 * spatial attributes file of the set, in the detection CRS. Points, lines and areas go to models
	 * 1, 2 and 3, and each object carries the id of the detected object.
	 * 
	 * @param featureType Feature type.
	 * @param projectDirectory Project directory.
	 * @param analysis True for the candidates set.
	 * @param objId Id of the detected object.
	 * @param spatialAttributes Spatial attributes.
	 * @return True when written.
	 */
	public static boolean addSpatialAttributesToProject(String featureType,File projectDirectory,boolean analysis,int objId,ArrayList<DetectedSpatialAttribute> spatialAttributes) {
		if(projectDirectory==null || spatialAttributes==null) return false;
		try {
			// Every call for a set writes to the same file, VECTOR_DIR/FILE_SPATIAL_ATTRIBUTES, so
			// the attributes of all detected objects gather in one dataset.
			File file=getFile(projectDirectory,analysis,true,MultisetService.VECTOR_DIR,MultisetService.FILE_SPATIAL_ATTRIBUTES);
			I_OrbitClient client=OrbitClientFactory.create();
			client.open();
			I_DataSet dataSet=client.openDataSet(file.getPath());
			AttributeSetDefinition asd=MultisetService.getSpatialAttributesAttributeSetDefinition();
			// Models 1, 2 and 3 are taken from the dataset when it already holds them, so new
			// objects are added to earlier ones; a missing model is built from the shared
			// attribute definition, as on the first call for a new file.
			Model[] models=new Model[] {dataSet.getModel(1L),dataSet.getModel(2L),dataSet.getModel(3L)};
			if(models[0]==null) models[0]=MultisetService.getPointModel(asd);
			if(models[1]==null) models[1]=MultisetService.getLineModel(asd);
			if(models[2]==null) models[2]=MultisetService.getAreaModel(asd);
			for(int i=0;i<spatialAttributes.size();i++) {
				DetectedSpatialAttribute attribute=spatialAttributes.get(i);
				SpatialObject spatialObject;
				try {
					// Every geometry is requested in DETECTION_CRS, which is also the CRS given to
					// the ord file written at the end.
					spatialObject=attribute.getSpatialObject(DetectionAttributes.DETECTION_CRS);
				} catch(Exception e) {
					// An attribute without a geometry is left out
					continue;
				}
				Model model;
				int type=spatialObject.getType();
				// Type 5 goes to models[1], type 6 to models[2], and any other type to models[0];
				// per the description above these are the line, area and point models.
				if(type==5) model=models[1];
				else if(type==6) model=models[2];
				else model=models[0];
				spatialObject=spatialObject.copy();
				// The coordinate model is changed on the copy, so every geometry stored in the
				// file is 3D.
				spatialObject.changeCoordinateModel(CoordinateModel.CM_3D);
				// The values are positional: detected object id, attribute type, FD attribute
				// names, color. The objId value is what ties each geometry to its detected object.
				AttributeSet set=AttributeSet.create(model.getDefinition().getAttributeSet(0),0,
						new Object[] {objId,attribute.getType(),attribute.getFDAttributeNames(),attribute.getColorString()},false);
				// Every new object is passed with id 0L, so the link to the detected object lies
				// only in the objId attribute.
				model.addNewObject(SpatialInformationObject.create(0L,spatialObject,set),false);
			}
			// setModels comes before save so that models created above are part of the saved
			// dataset; the client is closed only after saving.
			dataSet.setModels(models);
			dataSet.save();
			client.close();
			// The ord file for the same path is written after the client is closed, with
			// DETECTION_CRS.
			MultisetService.createOrdFile(null,file.getPath(),DetectionAttributes.DETECTION_CRS);
			return true;
		} catch(Exception e) {
			// An exception from opening, reading or saving is logged and gives false.
			Message.printError("MultisetServiceAdvanced",e,"Error while add spatial attributes to the project.");
			return false;
		}
	}

	/**
	 * Writes the attributes of the objects of a project to a CSV file next to the results file
	 * (same name, extension csv), one line per object, separated by semicolons. Objects of detector
	 * models give their detector values (FD_ names), other models their attributes.
	 * 
	 * @param resultsFile Results file.
	 * @param project Detected project.
	 */
	static void writeCsvFile(File resultsFile,DetectedProject project) {
		// Example: ".../results_x.ovf" gives ".../results_x.csv" next to it, and PrintWriter
		// overwrites an existing file of that name.
		File csvFile=new File(Files.replaceExtension(resultsFile.getPath(),"csv"));
		try(PrintWriter writer=new PrintWriter(csvFile,"UTF-8")) {
			ModelDefinition md=project.getModelDefinition();
			ArrayList<SpatialInformationObject> objects=project.getObjects();
			AttributeSetDefinition asd=md.getAttributeSet(0);
			// A model counts as a detector model when its first attribute set contains
			// ELEMENT_DETECTOR.
			boolean detector=asd.indexOf(DetectionAttributes.ELEMENT_DETECTOR)>=0;
			String[] names;
			if(detector) {
				// The detector column names come from the first object, and every later object is
				// read with those same names; a name that an object's detector list lacks gives an
				// empty field. With no objects there are no columns and the file holds a single
				// empty line.
				names=objects.size()>0 ? DetectionAttributes.getDetectorXMLParameters(md,objects.get(0)) : new String[0];
			} else {
				names=new String[asd.size()];
				for(int i=0;i<names.length;i++) names[i]=asd.get(i).getName();
			}
			StringBuilder line=new StringBuilder();
			// The header line goes through csvValue too, so a name that contains ";" is quoted
			// like any value.
			for(int i=0;i<names.length;i++) line.append(i==0 ? "" : ";").append(csvValue(names[i]));
			writer.println(line);
			for(int j=0;j<objects.size();j++) {
				SpatialInformationObject object=objects.get(j);
				HashMap<String,Object> values=detector ? DetectionAttributes.getDetectorList(md,object) : null;
				line=new StringBuilder();
				for(int i=0;i<names.length;i++) {
					// For other models each value is read by the attribute set name and the column
					// name from the project's model definition.
					Object value=detector ? values.get(names[i]) : object.getAttribute(md,asd.getName(),names[i]);
					line.append(i==0 ? "" : ";").append(csvValue(value));
				}
				writer.println(line);
			}
		} catch(Exception e) {
			Message.printError("MultisetServiceAdvanced",e,"Error while write csv file '"+csvFile.getPath()+"'");
		}
	}

	/**
	 * Returns a value for a CSV line, quoted when it holds a separator, quote or line break.
	 */
	private static String csvValue(Object value) {
		// Null gives an empty field. Example: a;b becomes "a;b", and say "hi" becomes "say ""hi"""
		// with the inner quotes doubled, while 3.5 stays 3.5.
		if(value==null) return "";
		String text=value.toString();
		if(text.indexOf(';')<0 && text.indexOf('"')<0 && text.indexOf('\n')<0) return text;
		return "\""+text.replace("\"","\"\"")+"\"";
	}

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private MultisetServiceAdvanced() {
	}
}
