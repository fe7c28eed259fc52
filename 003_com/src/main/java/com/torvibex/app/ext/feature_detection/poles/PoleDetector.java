/*
 * Finds poles in point-cloud datasets and writes them out as features, candidates, selection files
 * and point cloud files. Each entry point first calls initialize to reset the parameters and the
 * two pole lists. It then reads the detection parameters and runs a Detector built over this
 * instance on each dataset in turn. In the code shown, addPole and addCandidatePole are the only
 * methods that add to detectedPoles and candidatePoles. detectFeatures turns those lists into
 * returned DetectedFeature objects and files through prepareResults, while detectObjects writes
 * them into a project dataset under the target directory.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PoleDetector extends StandardDetector implements FeatureDetector {
	/**
	 * Prefix for every Message.print call in this class.
	 */
	protected static String MODULE              = "PoleDetector";
	/**
	 * The only feature type canDetectFeatures accepts.
	 */
	protected static String TYPE                = DetectorManager.FEATURETYPE_POLE;
	/**
	 * The two method names canDetectFeatures accepts. Semi-automated also changes clipping in
	 * detectFeatures and ends prepareResults early.
	 */
	protected static String METHOD_AUTOMATED       = "automated";
	protected static String METHOD_SEMI_AUTOMATED       = "semi_automated";
	
	/**
	 * Poles accepted as detections. addPole gives them 1-based IDs by list position when they are
	 * appended, and detectObjects renumbers them the same way before writing.
	 */
	protected List<Pole> detectedPoles;
	/**
	 * Poles kept as candidates only. Each is marked not detected and is kept only when it did not
	 * merge into an overlapping candidate or detected pole.
	 */
	protected List<Pole> candidatePoles;
	/**
	 * Replaced by a fresh Params on every initialize, then filled from the parameter map of the
	 * current call.
	 */
	protected Params params;
    /**
     * Rebuilt at each detectFeatures or detectObjects call from that call's parameter map.
     */
    protected CandidatesToDeliver candidatesToDeliver;
    /**
     * Set only through setSeedPointModel and not cleared by initialize, so it persists across
     * runs. Whether it is null picks the attribute set and, in detectObjects, the semi-automated
     * model definitions.
     */
    protected Model         seedPointModel;

    /**
     * Delegates to PointCloudUtils with the current point cloud, both CRSs, the given bounds and
     * the classification include and exclude lists from params.
     */
    protected List<Coord3dDouble> getPointsBounds(SpatialBounds bounds) {
		return PointCloudUtils.getCoordinatesBounds2D(this.pointCloud, POINTCLOUD_CRS, DETECTOR_CRS, bounds, 
				0.0, this.params.classificationInclude, this.params.classificationExclude);
	}
	
	/**
	 * Adds a detection or merges it into an existing one. Width, inclination and bottom coordinate
	 * are computed for the first pole and after every merge.
	 */
	protected void addPole(Pole pole) {
		// Ground margin handed to getBottomCoordinate when computing a pole's bottom.
		double bottomMarge = this.params._groundMargin;
		Utils.debugprint(false, "[add pole] start");
		// The first pole always becomes feature 1 with no overlap check.
		if (this.detectedPoles.isEmpty()) {
			pole.setFeatureID(1);
			pole.calculateWidthAndInclination(this.params._poleSliceZRange);
			pole.getBottomCoordinate(bottomMarge);
			Utils.debugprint(false, "[add pole] alles goed");
			this.detectedPoles.add(pole);
		} else {
			boolean done = false;
			for (Pole existingPole: this.detectedPoles) {
				// Only successful existing poles can absorb the new one, and only when their 3D
				// bounds overlap. The first merge that succeeds ends the scan.
				if (existingPole.isSuccessFul() && existingPole.getBounds().hasOverlap3D(pole.getBounds())) {
					if (existingPole.merge(pole, true)) {
						done = true;
						// Recomputed on the existing pole so its width, inclination and bottom
						// reflect the merged result.
						existingPole.calculateWidthAndInclination(this.params._poleSliceZRange);
						existingPole.getBottomCoordinate(bottomMarge);
						break;
					}
				}
			}
			// No merge happened, so the pole is appended with the next ID. With three poles in the
			// list it becomes feature 4.
			if (done == false) {
				pole.calculateWidthAndInclination(this.params._poleSliceZRange);
				pole.setFeatureID(this.detectedPoles.size()+1);				
				this.detectedPoles.add(pole);
			}						
		}
	}

	/**
	 * Files a candidate. It is first tried against overlapping candidates, then against
	 * overlapping detected poles, and is appended only when neither merge succeeds, so a candidate
	 * absorbed by a detection never shows up in candidatePoles.
	 */
	protected void addCandidatePole(Pole pole) {
		// Marked not detected before any merge, so the flag holds whichever list it ends up in.
		pole.setNotDetected();
		
		if (this.candidatePoles.isEmpty()) {
			this.candidatePoles.add(pole);
		} else {
			boolean done = false;
			for (Pole existingPole: this.candidatePoles) {
				if (existingPole.getBounds().hasOverlap3D(pole.getBounds())) {
					if (existingPole.merge(pole, true)) {
						done = true;
						break;
					}
				}
			}
			
			// Detected poles are tried only after no candidate absorbed it, and with false as the
			// merge flag instead of true. Poles without bounds are skipped.
			if (done == false && this.detectedPoles != null) {
				for (Pole existingPole: this.detectedPoles) {
					if (existingPole.getBounds() != null) {
						if (existingPole.getBounds().hasOverlap3D(pole.getBounds())) {
							if (existingPole.merge(pole, false)) {
								done = true;
								break;
							}
						}
					}
				}			
			}
			
			if (done == false) {
				this.candidatePoles.add(pole);
			}						
		}		
	}
	
	/**
	 * initialize runs here too, so params is set and the property-list getters work before any
	 * detection call.
	 */
	public PoleDetector() {
        super();
        initialize();
    }
	
    /**
     * Called at the start of detectFeatures and detectObjects so results from an earlier run never
     * leak into the next.
     */
    private void initialize() {
    	this.params = new Params();
		this.detectedPoles = new ArrayList<Pole>();
		this.candidatePoles = new ArrayList<Pole>();
    }
    
	protected void setSeedPointModel(Model seedPointModel) {
        this.seedPointModel = seedPointModel;
    }

    /**
     * Writes the detection results and returns the detected features.
     */
    private ArrayList<DetectedFeature> prepareResults(String method) {
    	// Works from detectedPoles and candidatePoles as left by the detection loop, and must run
    	// after the point cloud and CRS fields are set.
    	Message.print(MODULE, "Printing results...");
    	this.startNewTaskMonitor("Preparing results");
    	
    	// Local copies of the output settings for this run.
    	boolean getSelection                    = this.params._getSelection;
        boolean getPointCloud                   = this.params._getPointCloud;
        String targetDirPath                    = this.params._targetDirPath;
        String extensionDir                     = this.params._extensionDir;
        double bottomMarge                      = this.params._groundMargin;
        String inputSelection1                  = this.params._pointCloudSelection;
        String targetSelectionPathMF            = this.params._targetSelectionPathMF;

        ArrayList<DetectedFeature> featureResults = new ArrayList<>();
        List<DetectedFeature> sioList = new ArrayList<DetectedFeature>();
        
        if (targetDirPath != null) {
            new File(targetDirPath).mkdirs();
        }
        
        // Base directory for per-pole selection files when no merged-selection path is given.
        String selectionPerFeatureDirPath = targetDirPath + "//" + this.params._selection_perfeature_dirpath;
        ArrayList<String> detectedSelectionFiles = new ArrayList<String>();
        List<String> detectedPointCloudFiles = new ArrayList<String>();        
        
        Message.print(MODULE, "Number of detected poles: " + this.detectedPoles.size());
        Message.print(MODULE, "Number of detected pole candidates: " + this.candidatePoles.size());

        // A cancel before any output returns an empty list rather than null.
        if (this.monitorCancel()) return new ArrayList<DetectedFeature>();

        //create modeldefinitions for pole mode and autmated mode
        boolean isSemiAutomated = Strings.areEqual(method, METHOD_SEMI_AUTOMATED);
        // The detector model backs the returned features, and the attributes model backs the list
        // written to the features OVF.
        ModelDefinition mdDetectoror = Pole.getModelDefinition(DetectionFeature.MODEL_TYPE_DETECTOR, null, isSemiAutomated);
        ModelDefinition mdAttributes = Pole.getModelDefinition(DetectionFeature.MODEL_TYPE_ATTRIBUTES, null, isSemiAutomated);

        // Progress fraction per pole. With 4 poles it is 0.25, so the monitor moves to 0, 0.25,
        // 0.5 and 0.75. With no poles the loop body never runs.
        double percStep = 1.0/(1.0*this.detectedPoles.size());
        for (int ii = 0; ii < this.detectedPoles.size(); ii++) {
        	// A cancel here keeps the poles processed so far, but the later cancel checks then
        	// return an empty list.
        	if (this.monitorCancel()) break;
        	this.updateMonitorTo(ii * percStep);
        	
        	Pole pole;
        	pole = this.detectedPoles.get(ii);
        	pole.setFeatureLegend(this.DETECTOR_CRS, this.POINTCLOUD_CRS);
        	pole.getBottomCoordinate(this.params._groundMargin);
            featureResults.add(pole.getFeature(mdDetectoror, DetectionFeature.MODEL_TYPE_DETECTOR, this.DETECTOR_CRS, this.POINTCLOUD_CRS, isSemiAutomated));
            sioList.add(pole.getFeature(mdAttributes, DetectionFeature.MODEL_TYPE_ATTRIBUTES, this.DETECTOR_CRS, this.POINTCLOUD_CRS, isSemiAutomated));

            // Example: a merged path out/all.ops and feature 7 give out/all_7.ops, otherwise the
            // path is the per-feature directory plus 7.ops. The merged path must contain a dot for
            // the substring to work.
            if (getSelection || getPointCloud) {
            	String outputSelectionPath = null;
            	// With a merged-selection path each pole gets its own file next to it, merged into
            	// that one file after the loop; otherwise each pole gets its own "<featureID>.ops"
            	// in the per-feature directory.
            	if (targetSelectionPathMF != null) {
            		//selection in one merged file is required
            		outputSelectionPath = targetSelectionPathMF.substring(0, targetSelectionPathMF.lastIndexOf(".")) + "_" + pole.getFeatureID() + ".ops";
            	} else {
            		//selection in one file per feature is required
            		outputSelectionPath = selectionPerFeatureDirPath+ "//" + pole.getFeatureID() + ".ops";
            	}
            	
                // One classifier per pole marks that pole's points in the selection file. It is
                // closed whether or not creation threw, and the path is recorded either way.
                PoleClassifier classification = new PoleClassifier(pole, inputSelection1, this.POINTCLOUD_CRS, this.DETECTOR_CRS);
                try {
                    OPCFile.createSelectionFile(this.pointCloud.getFileName(), outputSelectionPath, PoleClassifier.ATTRIBUTE, classification, this.getProgressMonitor());
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
                classification.closePointCloudSelectionFormula();
                classification.close();
                detectedSelectionFiles.add(outputSelectionPath);

                if (getPointCloud) {
                	//create pointcloud file per pole
                	String outputPointCloudPath = outputSelectionPath.substring(0, outputSelectionPath.lastIndexOf("."))+".opc";
                	try {
                		// Any exception here is discarded, and the .opc path is still added to the
                		// list.
                		FileUtils.createOPCfromOPS(this.pointCloud.getFileName(), outputSelectionPath, outputPointCloudPath, extensionDir, this.getProgressMonitor());
                	} catch (Exception ie) {
                	}
                	detectedPointCloudFiles.add(outputPointCloudPath);

                	//delete selection file if not required
                	if (!getSelection) {
                		FileUtils.deleteFile(outputSelectionPath);
                		//remove selection file from list of selection files
                		detectedSelectionFiles.remove(outputSelectionPath);
                	} 
                }
            }
        }
        
        // In merged-selection mode, per-pole files are merged into the given path, and the point
        // clouds into the same base name with .opc, so out/all.ops yields out/all.opc.
        if (targetSelectionPathMF != null && !this.monitorCancel()) {
        	try {
        		if (getSelection && !detectedSelectionFiles.isEmpty()) {
        			OPCFile.mergeSelectionFiles(this.pointCloud.getFileName(), 
        					detectedSelectionFiles, targetSelectionPathMF, this.getProgressMonitor());
        		}
        		if (getPointCloud && !detectedPointCloudFiles.isEmpty()) {
        			FileUtils.mergePointCloudFiles(this.pointCloud.getFileName(), 
        					targetSelectionPathMF.substring(0, targetSelectionPathMF.lastIndexOf("."))+".opc", detectedPointCloudFiles, this.getProgressMonitor());
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        // Semi-automated runs end here: per-pole files are written, but no feature or candidate
        // OVF and no merged files other than the merged-selection path.
        if (Strings.areEqual(method, METHOD_SEMI_AUTOMATED)) {
        	//for semi-automated mode, don't have to do anything else
        	return featureResults;
        } 
                
        // Automated runs check for cancel again before writing the features and candidate OVF
        // files.
        if (this.monitorCancel()) return new ArrayList<DetectedFeature>();

        // save detected features
        if (targetDirPath != null) {
            // The features OVF is written only when a target directory is set, using the
            // attributes-model objects gathered in the loop.
            String detectedFeaturesPath = targetDirPath + "//" + this.params._detected_features_ovfpath;
            FileUtils.printFeatures2(sioList, extensionDir, detectedFeaturesPath, this.POINTCLOUD_CRS);
        }
        
        //write candidates to ovf
        if (!this.candidatePoles.isEmpty()) {
            // Each candidate becomes a 3D point at its bottom coordinate in the point-cloud CRS,
            // with object IDs counting from 0 in list order.
            String targetOvfFileCandidates = targetDirPath + "//" + this.params._candidates_ovfpath;
        	
        	Coord3dDouble point;
        	Coord3dDouble point1;
        	
            Model model = Pole.getCandidatePoleModel();
            AttributeSet as;
            SpatialPoint sp;
            int ii = 0;
            for (int iii = 0; iii < this.candidatePoles.size(); iii++) {
                // Stop or cancel ends the loop, and whatever candidates were added so far are
                // still written.
                if (this.monitorStopOrCancel()) {
                    break;
                }

                Pole pole = this.candidatePoles.get(iii);

                pole.getBottomCoordinate(this.params._groundMargin);
            	point = pole.getBottomCoordinate(bottomMarge);
            	
            	// Bottom coordinates are in the detector CRS, while the candidate file is written
            	// in the point-cloud CRS, so each point is transformed first.
            	point1 = CRSTransform.transformCoordinate(point, this.DETECTOR_CRS, this.POINTCLOUD_CRS);
                sp = SpatialPoint.create(CoordinateModel.CM_3D, point1);
                as = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0,  pole.getModelLegendCandidate(), true);
                SpatialInformationObject sio_candidate_pole = SpatialInformationObject.create(ii, sp, as);
                model.addObject(sio_candidate_pole, true);
                ii++;
            }
            try {
                // A failure while writing the candidate file is discarded.
                FileUtils.createOVFFile2(model, extensionDir, targetOvfFileCandidates, this.POINTCLOUD_CRS);
            } catch (Exception ie) {
            }
        }        
        
        // Cancel discards everything, while stop returns the features but skips the all-features
        // merges below.
        if (this.monitorCancel()) return new ArrayList<DetectedFeature>();
        if (this.monitorStop()) return featureResults;
        
        // Merges every per-pole selection into the single all-features selection file under the
        // target directory.
        if (getSelection && !detectedSelectionFiles.isEmpty()) {
            //create main ops selection file, containing selection of all detected features
        	String outputSelectionPathMergedFiles = targetDirPath + "//" + this.params._selection_allfeatures_opspath;
        	try {
				OPCFile.mergeSelectionFiles(this.pointCloud.getFileName(), 
						detectedSelectionFiles, outputSelectionPathMergedFiles, this.getProgressMonitor());
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        if (getPointCloud && !detectedPointCloudFiles.isEmpty()) {
        	//in first steps (create pointcloud file per pole) opc-files have been created. Now merge these files to one point cloud file
        	String outputPointCloudPathMergedFiles = targetDirPath + "//" + this.params._selection_allfeatures_opspath;
        	// The merged point cloud shares the base name of the all-features selection path with
        	// .opc, so all.ops becomes all.opc.
        	outputPointCloudPathMergedFiles = outputPointCloudPathMergedFiles.substring(0, outputPointCloudPathMergedFiles.lastIndexOf("."))+".opc"; 
        	try {
				FileUtils.mergePointCloudFiles(this.pointCloud.getFileName(), 
						outputPointCloudPathMergedFiles, detectedPointCloudFiles, this.getProgressMonitor());
			} catch (Exception e) {
			}
        }
        
        Message.print(MODULE, "Number of detected features returned: " + featureResults.size());
        return featureResults;
    }
    
	@Override
	public boolean canDetectFeatures(String featuretype, String method) {
		if (!Strings.equals(featuretype, this.TYPE)) {
			return false;
		}
		if (!Strings.equals(method, this.METHOD_AUTOMATED) && !Strings.equals(method, this.METHOD_SEMI_AUTOMATED)) {
			return false;
		}
		return true;
	}

	@Override
	public ArrayList<DetectedFeature> detectFeatures(String featuretype, String method, ArrayList<I_DataSet> dataSets,
			Object seedPointModel, String seedPointCRS, Map<String, Object> parametersAutomatedDetection, Map<String, Object> params,
			ProgressMonitor progressMonitor) throws Exception {
		initialize();
		if (dataSets == null || dataSets.size() == 0) {
			Message.print(MODULE, "No dataset found.");
			return null;
		}
		
		this.params.setDetectionParameters(parametersAutomatedDetection);
		this.setProgressMonitor(progressMonitor);
        this.candidatesToDeliver = new CandidatesToDeliver(this, parametersAutomatedDetection);

		Detector detector = new Detector(this);

		for (int ii = 0; ii < dataSets.size(); ii++) {
            I_DataSet dataSet = dataSets.get(ii);;
    		String pcFile = dataSet.getDataSetName();
    		this.setPointCloudAndLocalCRS(pcFile);
    		
    		// Only semi-automated runs clip to the configured point-cloud selection before
    		// detection.
    		if (Strings.areEqual(method, METHOD_SEMI_AUTOMATED)) {
    			this.clipToSelection(this.params._pointCloudSelection);
    		}
    		
    		if (pcFile == null) {
    			Message.print(MODULE, "DataSet " +ii+ ": dataset name is null.");
    		}

    		detector.detectPoles(method, seedPointModel, seedPointCRS, params);
		}

        // On cancel the caller's params map is cleared, not this.params, and no results are
        // prepared.
        if (this.monitorCancel()) { // cancel
            params.clear();
            return null;
        }
        
		ArrayList<DetectedFeature> result = this.prepareResults(method);
		// Called only after prepareResults, so the monitor finishes once all outputs are written.
		this.finishTaskMonitorFinal();
				
		return result;
	}

	@Override
	public boolean displayProgressbar() {
		// Always asks the host to show a progress bar.
		return true;
	}

	@Override
	public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
		// The attribute set depends only on whether a seed point model is set; spatialType is not
		// used.
		return Pole.getAttributeDefinitionList(this.seedPointModel != null);
	}

	@Override
	public String getName() {
    	// Localised name, with the English default when no translation is set.
    	return Settings.getLanguage("feature_detection.pole.name", "Pole Detector");
	}

	@Override
	public String getFeatureName() {
    	return Settings.getLanguage("feature_detection.pole.feature_name", "Pole");
	}

	@Override
	public String getFeaturesName() {
    	return Settings.getLanguage("feature_detection.pole.features_name", "Poles");
	}

	@Override
	public ArrayList<AttachmentObject> getAttachments(File workingDirectory) {
		// No attachments are provided, and null is returned.
		return null;
	}

	@Override
	public String getFeatureType() {
		return DetectorManager.FEATURETYPE_POLE;
	}

	
	@Override
	public boolean createSelectionFile(I_DataSet dataset, File outputFile, SpatialBox selectionBox, ViewDefinition viewDef,
			Map<String, Object> params, ProgressMonitor progressMonitor) throws Exception {
		return false;
	}

	@Override
	public boolean clearGround(File inputFile, File outputFile, ViewDefinition viewDef,
			Map<String, Object> params, ProgressMonitor monitor) throws Exception {
		// Always returns false, without clearing any ground.
		return false;
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
		return this.params.getDetectionPropertyListMeasureFunction();
	}
	
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		return this.params.getDetectionPropertyList();
	}

	@Override
	public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
		// Always returns null for any list of detected features.
		return null;
	}

	/**
	 * Runs a semi-automated detection on one dataset with fixed settings and prints the elapsed
	 * seconds. It exits with 0 after success and with 1 after any exception.
	 */
	public static void main(String[] args) throws Exception {
		try{
			Arguments arguments = new Arguments(args);
			Start.init(arguments);

			PoleDetector detector = new PoleDetector();
			long t = System.currentTimeMillis();
			
			String filepath = "D:\\DATA\\demo_trackB\\pointcloud\\point_cloud.opc";
			String datasetname = filepath;
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			try {
				orbitClient.open();
			
				I_DataSet dataset = orbitClient.openDataSet(datasetname);
				ArrayList<I_DataSet> datasets = new ArrayList<I_DataSet>();
				datasets.add(dataset);						

				String detectionMethod = METHOD_SEMI_AUTOMATED;

				Map<String, Object> detectionPropertiesValues = new TreeMap<String, Object>(); 
				Map<String, Object> params = new TreeMap<String, Object>();

				detectionPropertiesValues.put(ParamsDefinition.POLEMAXZRANGE, 15);

				//parameters for poles with selection
				detectionPropertiesValues.put(ParamsDefinition.SEED_POINTS, "D:\\DEV\\issues\\20220530_trajectory_areas\\demo_poles\\seedpoints.ovf");
				detectionPropertiesValues.put(ParamsDefinition.TARGET_DIRPATH, "D:\\DEV\\issues\\20220530_trajectory_areas\\demo_poles\\seedpoints_result");


				// Goes through detectObjects with no progress monitor, so results land in the
				// project dataset under the target directory.
				detector.detectObjects(TYPE, detectionMethod, datasets, detectionPropertiesValues, params, null);

								
				System.out.println(
						" **** processing time  = " + ((System.currentTimeMillis() - t)/1000.0) + "");
				Start.exit(0);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        Start.exit(1);
	}

	/**
	 * Writes detections, their selection and point cloud files, and candidates into the project
	 * dataset under the target directory, using that directory's standard file names.
	 */
	@Override
	public boolean detectObjects( String featureType, String detectionMethod, ArrayList<I_DataSet> datasets,
    		Map<String, Object> detectionPropertiesValues, Map<String, Object> params, ProgressMonitor pm) throws Exception {
    	// Returns false only when there are no datasets or no target directory. A cancel still
    	// returns true, with nothing written.
    	initialize();
		if (datasets == null || datasets.size() == 0) {
			Message.print(MODULE, "No dataset found.");
			return false;
		}

		// Parameters are read before the target-directory check, because that path comes from
		// them.
		this.params.setDetectionParameters(detectionPropertiesValues);
		if (this.params._targetDirPath == null) {
			Message.print(MODULE, "No target directory given.");
			return false;
		}
		this.setProgressMonitor(pm);
        this.candidatesToDeliver = new CandidatesToDeliver(this, detectionPropertiesValues);

		Detector detector = new Detector(this);

		for (int ii = 0; ii < datasets.size(); ii++) {
            I_DataSet dataSet = datasets.get(ii);;
    		String pcFile = dataSet.getDataSetName();
    		this.setPointCloudAndLocalCRS(pcFile);
    		
			// Unlike detectFeatures, every dataset is clipped to the selection here, whatever the
			// method.
			this.clipToSelection(this.params._pointCloudSelection);
    		
    		if (pcFile == null) {
    			Message.print(MODULE, "DataSet " +ii+ ": dataset name is null.");
    		}

    		// No seed point model or CRS is passed, whatever the method.
    		detector.detectPoles(detectionMethod, null, null, params);
		}

        if (this.monitorCancel()) { // cancel
            params.clear();
            return true;
        }

        String targetCRS = this.params._targetCRS;
        boolean getSelection                    = this.params._getSelection;
        boolean getPointCloud                   = this.params._getPointCloud;
        String targetDirPath                    = this.params._targetDirPath;
        String extensionDir                     = this.params._extensionDir;
        Coord3dDouble testCoordinate            = this.params._testCoordinate;
        String inputSelection1                  = this.params._pointCloudSelection;

		Message.print(MODULE, "Number of detected poles: " + this.detectedPoles.size());
        Message.print(MODULE, "Number of detected candidates: " + this.candidatePoles.size());

        // Output falls back to the point-cloud CRS when no target CRS is given.
        if (targetCRS == null) {
        	targetCRS = POINTCLOUD_CRS;
        }
        
        File targetDirFile = new File(targetDirPath);
        if (!targetDirFile.exists()) {
            targetDirFile.mkdirs();
        }
       
        //create modeldefinitions for pole mode and autmated mode
        boolean isSemiAutomated = (this.seedPointModel != null);
        ModelDefinition mdAttributes = Pole.getModelDefinition(DetectionFeature.MODEL_TYPE_ATTRIBUTES, this.seedPointModel,
        		isSemiAutomated);
        DetectedProject poleProject = new DetectedProject(mdAttributes, targetCRS);
        poleProject.setExtensionDirectory(extensionDir);
						        
        //results as .csv or as .ovf
        if (testCoordinate != null) {
        	//results as .ovf
        	poleProject.setCreateCsvOutput(false);
        } else {
        	//results as .csv
        	poleProject.setCreateCsvOutput(true);
        }
		
        ArrayList<String> selectionFiles = new ArrayList<String>();
        ArrayList<String> pointCloudFiles = new ArrayList<String>();
        //features
		for (int ii = 0; ii < this.detectedPoles.size(); ii++) {
            Pole feature = this.detectedPoles.get(ii);           
            // IDs are reassigned from 1 in list order so the project objects and the per-feature
            // file names agree.
            feature.setFeatureID(ii+1);
           	
        	feature.setFeatureLegend(this.DETECTOR_CRS, targetCRS);
                	            	
        	//add feature 
        	poleProject.addObject(feature.getSpatialInformationObject(mdAttributes, this.DETECTOR_CRS, targetCRS, isSemiAutomated));
        	
        	// Every pole becomes a project object, but only successful ones get selection and
        	// point cloud files.
        	if (feature.isSuccessFul()) {
                if (getSelection || getPointCloud) {
    				//create selection file
    				File selectionFile = MultisetWriteAdvanced.getProjectSelectionFile(targetDirFile, false, feature.getFeatureID());
    				
    				PoleClassifier classification = new PoleClassifier(feature, inputSelection1, 
                			this.POINTCLOUD_CRS, this.DETECTOR_CRS);
    				try {
						OPCFile.createSelectionFile(this.pointCloud.getFileName(), selectionFile.getAbsolutePath(), PoleClassifier.ATTRIBUTE, classification, this.getProgressMonitor());
					} catch (Exception ie) {
						ie.printStackTrace();
					}
					classification.closePointCloudSelectionFormula();
					classification.close();
					
					// The path is recorded even when creating the selection file threw.
					selectionFiles.add(selectionFile.getAbsolutePath());
					
					if (getPointCloud) {
						//create pointcloud file
						File pointCloudFile = MultisetWriteAdvanced.getProjectPointCloudFile(targetDirFile, false, feature.getFeatureID());
						try {
							FileUtils.createOPCfromOPS(this.pointCloud.getFileName(), selectionFile.getAbsolutePath(), pointCloudFile.getAbsolutePath(), 
									extensionDir, this.getProgressMonitor());
						} catch (Exception e) {
						}
						pointCloudFiles.add(pointCloudFile.getAbsolutePath());
					}
					
					// The deleted path stays in selectionFiles, but that list is merged only when
					// getSelection is true, so it is never read.
					if (!getSelection) {
	            		FileUtils.deleteFile(selectionFile.getAbsolutePath());
					}
                }
            }
        }

	    //write features to the project data set
		MultisetWriteAdvanced.addResultsToProjectDataSet(this.TYPE, targetDirFile, false, poleProject);
									
        if (getSelection && !selectionFiles.isEmpty()) {
            //create main ops selection file, containing selection of all detected features
    		File mainSelectionFile = MultisetWriteAdvanced.getProjectMainSelectionFile(targetDirFile, false);
    		try {
				OPCFile.mergeSelectionFiles(this.pointCloud.getFileName(), selectionFiles, mainSelectionFile.getAbsolutePath(), this.getProgressMonitor());
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        // Merges the per-pole point clouds into the project's main point cloud file. Any failure
        // is discarded.
        if (getPointCloud && !pointCloudFiles.isEmpty()) {
        	//create main opc file
    		File pointCloudMainFile = MultisetWriteAdvanced.getProjectMainPointCloudFile(targetDirFile, false);
			try {
				FileUtils.mergePointCloudFiles(this.pointCloud.getFileName(), pointCloudMainFile.getAbsolutePath(), pointCloudFiles, this.getProgressMonitor());
			} catch (Exception e) {
			}
        }
        
        //write candidates
        if (!this.candidatePoles.isEmpty()) {
            //create project for the candidates
        	ModelDefinition mdCandidates = Pole.getModelDefinitionCandidates();
            DetectedProject detectedProjectCandidates = new DetectedProject(mdCandidates, targetCRS);
            detectedProjectCandidates.setExtensionDirectory(extensionDir);
            			
            for (int ii = 0; ii < this.candidatePoles.size(); ii++) {
                Pole feature = this.candidatePoles.get(ii);           
                feature.setFeatureID(ii+1);
               	
            	feature.setFeatureLegend(this.DETECTOR_CRS, targetCRS);          	            	
            	//add candidate to the project
            	detectedProjectCandidates.addObject(feature.getSpatialInformationObjectCandidate(mdCandidates, this.DETECTOR_CRS, targetCRS));
        	}
            
            MultisetWriteAdvanced.addResultsToProjectDataSet(this.TYPE, targetDirFile, true, detectedProjectCandidates);
        }
		
		this.finishTaskMonitorFinal();
		
		return true;
	}

	@Override
	public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
			ArrayList<SpatialInformationObject> objectsPoint, ArrayList<SpatialPoint> spObjects,
			ArrayList<SpatialLine> slObjects, ArrayList<SpatialArea> saObjects) {
	     for (Pole feature: this.detectedPoles) {
	            feature.getIntermediateResults(spObjects, this.DETECTOR_CRS, this.POINTCLOUD_CRS);
	     }
	     	        	
		return this.POINTCLOUD_CRS;
	}
	
}
