/*
 * Writes annotation records into an orbit dataset file, one point object per
 * AnnotatedDataSetObject. writeDataSet opens one client. If the file is missing, it defines a
 * single model with id 1 and six attributes, writes the .ord descriptor and legend, saves, and
 * calls addObjects when adding; otherwise it hands the existing file to addOrDeleteObjects. It
 * then closes the client. Both helpers reopen the dataset by its path, use model 1 and its default
 * attribute set, transform coordinates into the dataset CRS, and save and close it. Each method
 * logs its errors through Message instead of throwing them.
 */
package com.torvibex.detection.detector.dataset;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObjects;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * Annotated dataset.
 * <p>
 * 生成annotations.ovf数据集
 *
 */
public final class AnnotatedDataSet {
	
	/**
	 * Default type set by the four-argument AnnotatedDataSetObject constructor. The type is part
	 * of the key used to find stored records.
	 */
	public final static String TYPE_IMAGE = "image";
	public final static String TYPE_POINTCLOUD = "pointcloud";
	public final static String TYPE_SEGMENTATION = "segmentation";

	/** 活动照片创建图片名称属性 */
	private final static String fileNameAttribute = PhotoAttributes.FILE_NAME.getName();
	/** 活动照片创建摄像头名称属性 */
	private final static String cameraNameAttribute = PhotoAttributes.CAMERA_NAME.getName();
	
	/**
	 * Add objects.
	 */
	private static void addObjects(I_OrbitClient orbitClient, File file,
			ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects,
			String name, ProgressMonitor pm) {
		try {
			// The file path serves as the dataset name for both open and close. The dataset CRS
			// read here is the target each object's coordinate is transformed into.
			String datasetName = file.getPath();
			I_DataSet annotatedDataSet =
				orbitClient.openDataSet(datasetName);
			String currentCRS = annotatedDataSet.getDataSetDescription()
				.getCRS();
			
			// Model 1 is the single model that writeDataSet defines when it creates the file.
			Model annotatedModel = annotatedDataSet.getModel(1L);
			ModelDefinition annotatedModelDefinition =
				annotatedModel.getDefinition();
			AttributeSetDefinition annotatedDefaultAttributeSetDefinition =
				annotatedModelDefinition.findAttributeSetId(
					AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
			CoordinateModel coordinateModel =
				annotatedModelDefinition.getCoordinateModel();
			
			/* 增加目标 */
			int size = annotatedDataSetObjects.size();
			
			/*添加pm任务*/
			if (pm != null) {
				// Progress runs from 0 to size and is set to i + 1 before each object, so it
				// reaches size on the last one.
				pm.newTask("Add objects to " + name, 0.0, size);
			}
			for (int i = 0; i < size; i++) {
				if (pm != null) {
					pm.positionWithMessage(
						(i + 1), "Add objects to " + name + " " + (i + 1) + "/"
						+ size);
				}
				
				AnnotatedDataSetObject annotatedDataSetObject =
					annotatedDataSetObjects.get(i);
				
				/* 增加目标对象 */
				long objectId = annotatedModel.getObjectCount() + 1;
				// The id comes from the object count, read again on each pass after the previous
				// addNewObject. For example, with three objects present the next id is 4.
				SpatialInformationObject spatialInformationObject =
					new SpatialInformationObject(objectId, null, null);
				/* 添加目标属性 */
				spatialInformationObject.addAttributeSet(AttributeSet.create(
					annotatedDefaultAttributeSetDefinition, 0L,
					annotatedDataSetObject.getValues(), true));
				/* 添加目标空间信息 */
				spatialInformationObject.setSpatialObject(SpatialPoint.create(
					coordinateModel,
					annotatedDataSetObject.getCoordinate(currentCRS)));
				// getValues supplies file name, camera name, type, user, date and count in the
				// same order the attributes are added to the definition in writeDataSet, so the
				// two must stay aligned.
				annotatedModel.addNewObject(spatialInformationObject, false);
			}
			
			// Objects are persisted only by this save. An exception earlier skips both save and
			// close.
			annotatedDataSet.save();
			/* 关闭数据集 */
			orbitClient.closeDataSet(datasetName);
			
		} catch (Exception e) {
			Message.printError("AnnotatedDataSet", e,
					"Error while add objects to new created dataset");
		}
	}

	/**
	 * Add or delete objects.
	 */
	private static void addOrDeleteObjects(I_OrbitClient orbitClient,
			boolean add, File file,
			ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects,
			String name, ProgressMonitor pm) {
		try {
			String datasetName = file.getPath();
			I_DataSet annotatedDataSet =
				orbitClient.openDataSet(datasetName);
			String currentCRS = annotatedDataSet.getDataSetDescription()
				.getCRS();
			
			Model annotatedModel = annotatedDataSet.getModel(1L);
			ModelDefinition annotatedModelDefinition =
				annotatedModel.getDefinition();
			AttributeSetDefinition annotatedDefaultAttributeSetDefinition =
				annotatedModelDefinition.findAttributeSetId(
					AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
			CoordinateModel coordinateModel =
				annotatedModelDefinition.getCoordinateModel();
			
			// Adding merges with stored data: each incoming object is matched on file name, camera
			// name and TYPE. A new record is created when nothing matches, and otherwise every
			// match is updated.
			if (add) { /* 添加目标对象 */
				int size = annotatedDataSetObjects.size();
				
				/* 添加pm任务 */
				if (pm != null) {
					pm.newTask("Add objects to " + name, 0.0, size);
				}
				for (int i = 0; i < size; i++) {
					if (pm != null) {
						pm.positionWithMessage(
							(i + 1), "Add objects to " + name + " "
							+ (i + 1) + "/" + size);
					}
					
					AnnotatedDataSetObject annotatedDataSetObject =
						annotatedDataSetObjects.get(i);
					
					/* 查找cameraName和fileName属性为新添加对象属性的目标*/
					AttributeRestriction attributes =
						new AttributeRestriction(
							annotatedModelDefinition.getId());
					attributes.add(new AttributeRestrictionItem(
						annotatedDefaultAttributeSetDefinition.getName(),
						fileNameAttribute,
						new Object[] {
							annotatedDataSetObject.getOrbitFileName()
						}, false));
					attributes.add(new AttributeRestrictionItem(
						annotatedDefaultAttributeSetDefinition.getName(),
						cameraNameAttribute,
						new Object[] {
							annotatedDataSetObject.getOrbitCameraName()
						}, false));
					attributes.add(new AttributeRestrictionItem(
						annotatedDefaultAttributeSetDefinition.getName(),
						"TYPE", new Object[] {
							annotatedDataSetObject.getType()
						}, false));

					/* 通过查找语句，寻找符合要求的目标 */
					ObjectHolder[] objectHolders =
						annotatedDataSet.findObjects(attributes);
					
					if (objectHolders.length == 0) {
						/* 增加新目标 */
						long objectId = annotatedModel.getMaxObjectId() + 1L;
						// The id is one above the highest id in use. For example, with ids 1, 2
						// and 5 present, the next is 6.
						SpatialInformationObject spatialInformationObject =
							new SpatialInformationObject(objectId, null, null);
						/* 增加属性 */
						spatialInformationObject.addAttributeSet(
							AttributeSet.create(
								annotatedDefaultAttributeSetDefinition, 0L,
								annotatedDataSetObject.getValues(), true));
						/* 增加空间信息 */
						spatialInformationObject.setSpatialObject(
							SpatialPoint.create(
								coordinateModel,
								annotatedDataSetObject
									.getCoordinate(currentCRS)));
						
						annotatedModel.addNewObject(spatialInformationObject,
							false);

					} else {
						/* 更新目标属性 */
						for (int s = 0; s < objectHolders.length; s++) {
							// Matched records keep their point, file name, camera name and type.
							// Only USER, CR_DATE and COUNT are rewritten, each located by its
							// index in the default attribute set.
							SpatialInformationObject spatialInformationObject =
								annotatedModel.findObject(
									objectHolders[s].getObjectId());
							
							AttributeSet attributeSet = spatialInformationObject
								.getAttributeSet(annotatedDataSet,
									annotatedModelDefinition,
									annotatedDefaultAttributeSetDefinition);
							/* 更新user属性 */
							attributeSet.setObject(
									annotatedDefaultAttributeSetDefinition,
									annotatedDefaultAttributeSetDefinition
										.indexOf("USER"),
									annotatedDataSetObject.getUser());
							/* 更新date属性 */
							attributeSet.setObject(
									annotatedDefaultAttributeSetDefinition,
									annotatedDefaultAttributeSetDefinition
										.indexOf("CR_DATE"),
									annotatedDataSetObject.getDate());
							/* 更新count属性 */
							int oldCount = Numbers.getInteger(
								"" + attributeSet.getObject(
									spatialInformationObject,
									annotatedDefaultAttributeSetDefinition,
									"COUNT", null),
								0);
							// COUNT is stored as text, so the old value is turned into a string
							// and parsed with 0 as the fallback. For example, a stored 5 plus an
							// object with 3 items gives 8, written back as the string 8.
							int newCount = oldCount
								+ annotatedDataSetObject.getNumberOfItems();
							
							attributeSet.setObject(
									annotatedDefaultAttributeSetDefinition,
									annotatedDefaultAttributeSetDefinition
										.indexOf("COUNT"),
									"" + newCount);
						}
					}
				}

			} else {	/* 删除目标对象 */
				// Deletion collects the ids of every stored object matching any incoming object on
				// file name, camera name and TYPE, then removes them all in one change.
				ArrayList<Long> objectIds = new ArrayList<Long>();
				int size = annotatedDataSetObjects.size();
				
				/* 添加pm任务  */
				if (pm != null) {
					pm.newTask("Delete objects from " + name, 0.0, size);
				}
				for (int i = 0; i < size; i++) {
					if (pm != null) {
						// Unlike the add paths, progress here is set to i, so it ends at size - 1.
						pm.positionWithMessage(i,
							"Delete objects from " + name + " " + (i + 1) + "/"
							+ size);
					}
					
					AnnotatedDataSetObject annotatedDataSetObject =
						annotatedDataSetObjects.get(i);
					

					/* 查找cameraName、fileName和type属性与该对象相同的目标*/
					AttributeRestriction attributes =
						new AttributeRestriction(
							annotatedModelDefinition.getId());
					attributes.add(new AttributeRestrictionItem(
						annotatedDefaultAttributeSetDefinition.getName(),
						fileNameAttribute,
						new Object[] {
								annotatedDataSetObject.getOrbitFileName()
						}, false));
					attributes.add(new AttributeRestrictionItem(
						annotatedDefaultAttributeSetDefinition.getName(),
						cameraNameAttribute,
						new Object[] {annotatedDataSetObject.getOrbitCameraName()
						}, false));
					attributes.add(new AttributeRestrictionItem(
						annotatedDefaultAttributeSetDefinition.getName(),
						"TYPE", new Object[] {annotatedDataSetObject.getType()
						}, false));

					/* 通过查找语句，寻找符合要求的目标 */
					ObjectHolder[] objectHolders =
						annotatedDataSet.findObjects(attributes);
					
					for (int s = 0; s < objectHolders.length; s++) {
						objectIds.add(objectHolders[s].getObjectId());
					}
				}
				
				// With no matches no change is sent, but the dataset is still saved below.
				if (objectIds.size() > 0) {
					/* 传递删除命令 */
					long objectsIdsParam[] = new long[objectIds.size()];
					for (int i = 0; i < objectsIdsParam.length; i++) {
						objectsIdsParam[i] = objectIds.get(i);
					}

					// The collected Long ids are unboxed into the primitive array that
					// RemoveObjects takes, scoped to this model's id.
					RemoveObjects removeObjects =
						new RemoveObjects(annotatedModelDefinition.getId(),
							objectsIdsParam);
					annotatedDataSet.change(
						new DataSetChangeList(removeObjects), true);
				}
			}
			
			annotatedDataSet.save();
			orbitClient.closeDataSet(datasetName);
			
		} catch (Exception e) {
			Message.printError("AnnotatedDataSet", e,
					"Error while add or delete objects to existing dataset");
		}
	}
	
	/**
	 * Write dataset.
	 */
	public static void writeDataSet(boolean add, File file,
			ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects,
			String name, String previousDataSet, ProgressMonitor pm) {
		try {
			// Create orbit client.
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			// Open orbit client.
			orbitClient.open();

			// A missing file is built from scratch in the block below. An existing one is modified
			// in place by addOrDeleteObjects.
			if (!file.exists()) {	/* 创建annotations.ovf文件*/
				/* 得到crs信息 */
				String currentCRS;
				// A new dataset takes its CRS from the first object. With an empty list it falls
				// back to 4326 further down.
				if (annotatedDataSetObjects.size() > 0) {
					currentCRS = annotatedDataSetObjects.get(0).getCRS();
				} else {
					currentCRS = null;
				}
				
				try {
					/* open dataSet */
					String datasetName = file.getPath();
					I_DataSet annotatedDataSet =
						orbitClient.openDataSet(datasetName);
					
					/* 创建模型 */
					CoordinateModel coordinateModel = CoordinateModel.CM_3D;
					// Id 1 here is what both helpers look up with getModel(1L).
					ModelDefinition annotatedModelDefinition =
						new ModelDefinition(1L, "Model", coordinateModel,
							1, 0);
					/* 创建目标属性 */
					AttributeSetDefinition annotatedDefaultAttributeSetDefinition =
						new AttributeSetDefinition(
							AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
							"Attributes");
					/* 创建目标属性-fileName */
					AttributeDefinition fileNameAttribute =
						new AttributeDefinition(AnnotatedDataSet.fileNameAttribute,
							null, 8, null);
					// The local fileNameAttribute shadows the static field of the same name, which
					// is why the name above is qualified with the class.
					fileNameAttribute.setUserName("FileName");
					annotatedDefaultAttributeSetDefinition.add(fileNameAttribute);
					/* 创建目标属性-cameraName */
					AttributeDefinition cameraNameAttribute =
						new AttributeDefinition(
							AnnotatedDataSet.cameraNameAttribute, null,
							8, null);
					cameraNameAttribute.setUserName("CameraName");
					annotatedDefaultAttributeSetDefinition.add(cameraNameAttribute);
					/* 创建目标属性-type */
					AttributeDefinition typeAttribute = new AttributeDefinition(
						"TYPE", null, 8,
						null);
					// TYPE, USER, CR_DATE and COUNT are found by these literal names in
					// addOrDeleteObjects, so renaming one here breaks those lookups.
					typeAttribute.setUserName("Type");
					annotatedDefaultAttributeSetDefinition.add(typeAttribute);
					/* 创建目标属性-user */
					AttributeDefinition userAttribute = new AttributeDefinition(
						"USER", null, 8,
						null);
					userAttribute.setUserName("User");
					annotatedDefaultAttributeSetDefinition.add(userAttribute);
					/* 创建目标属性-cr_date */
					AttributeDefinition crDateAttribute =
						new AttributeDefinition(
							"CR_DATE", null,
							8, null);
					crDateAttribute.setUserName("Created Date");
					annotatedDefaultAttributeSetDefinition.add(crDateAttribute);
					/* 创建目标属性-count */
					AttributeDefinition countAttribute = new AttributeDefinition(
						"COUNT", null, 8,
						null);
					countAttribute.setUserName("Count");
					// Six attributes now exist, added in the same order as the values returned by
					// AnnotatedDataSetObject.getValues.
					annotatedDefaultAttributeSetDefinition.add(countAttribute);
					
					/* 设置完整模型属性 */
					annotatedModelDefinition.addAttributeSet(
						annotatedDefaultAttributeSetDefinition);
					
					/* 创建模型 */
					Model annotatedModel = Model.create(annotatedModelDefinition);
					/* 设置数据集模型 */
					annotatedDataSet.setModels(
						new Model[] {annotatedModel});
					
					/* 设置数据信息 */
					DataSetDescription annotatedDataSetDescription =
						new DataSetDescription(datasetName);
					annotatedDataSetDescription.setUserName(name);
					if (currentCRS != null) {
						annotatedDataSetDescription.setCRS(currentCRS);
					} else {
						annotatedDataSetDescription.setCRS("4326");
					}

					/* 写数据 */
					ResourceDescriptor.writeFile(
						Files.replaceExtension(datasetName, "ord"),
						annotatedDataSetDescription,
						new ModelDefinition[] {
								annotatedModelDefinition
						});
					
					/* 设置照片legend */
					DefaultLegends.setLegend(file, previousDataSet, true);
					
					/* 保存数据集数据 */
					annotatedDataSet.save();
					/* 关闭数据集 */
					orbitClient.closeDataSet(datasetName);

				} catch (Exception e) {
					// A failure while creating is logged and processing continues, so addObjects
					// may still run against the same path.
					Message.printError("AnnotatedDataSet", e,
							"Error while create annotated dataset");
				}

				/* 添加objects目标 */
				if (add) {
					// Objects go into a new file only when add is true. A delete request against a
					// missing file leaves just the new empty dataset.
					addObjects(orbitClient, file, annotatedDataSetObjects,
						name + " DataSet", pm);
				}
			} else {
				/* 增加目标或删除目标 */
				addOrDeleteObjects(orbitClient, add, file,
					annotatedDataSetObjects, name + " DataSet", pm);
			}
			
			// Reached only if nothing above threw out of this outer try; the helpers catch their
			// own exceptions.
			orbitClient.close();

		} catch (Exception e) {
			Message.printError("AnnotatedDataSet", e,
					"Error while write dataset");
		}
	}	
	
	/**
	 * Get sum of items.
	 * @param annotatedDataSetObjects
	 * @return
	 * 
	 */
	public static int getSumItems(
			ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects) {
		// A null list counts as zero items; otherwise the counts are summed. For example, objects
		// with 2 and 3 items give 5.
		if (annotatedDataSetObjects == null) {
			return 0;
		}
		
		int sumItems = 0;
		for (int i = 0; i < annotatedDataSetObjects.size(); i++) {
			AnnotatedDataSetObject annotatedDataSetObject =
				annotatedDataSetObjects.get(i);
			sumItems += annotatedDataSetObject.getNumberOfItems();
		}
		
		return sumItems;
	}

	/**
	 * Get photo coordinate.
	 * @param currentCRS
	 * @param spatialInformationObject
	 * @return
	 */
	public static CRSCoordinate getPhotoCoord(String currentCRS,
			SpatialInformationObject spatialInformationObject) {
		// The result is the 3D center of the object's spatial bounds, tagged with currentCRS
		// without any transformation.
		Coord3dDouble coord =
			spatialInformationObject.getSpatialObjectBounds().getCenter3D();
		CRSCoordinate crsCoord = new CRSCoordinate(currentCRS, coord);
		return crsCoord;
	}
}
