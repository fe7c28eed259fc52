/*
 * Exposes depth-image creation as a feature detector. detectObjects resets params, applies the
 * parameter map, then sets each data set in turn as the point cloud and lets one shared Creator
 * fill depthImage; after several data sets, depthImage holds only the last one's result. The other
 * FeatureDetector methods here return only null or false. main is a command-line driver: it opens
 * a mobile-mapping project, finds photos near a fixed point, picks the one whose description
 * contains a camera name, and runs detectObjects on one point-cloud data set.
 */
package com.torvibex.app.ext.feature_detection.depth_image;

import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepthImageCreator extends StandardDetector implements FeatureDetector{

    /**
     * Settings for the current run, replaced with fresh defaults by initParams at construction and
     * again at the start of each detectObjects call.
     */
    protected Params params;

    /**
     * The depth image that the last createDepthImage run made, by photo row and column: the
     * distance from the camera for each pixel, or -999 where no depth was found.
     */
    protected double[][] depthImage;

    public DepthImageCreator(){
        initParams();
    }

    private void initParams(){
        params = new Params();
    }

    public String getName() {
        return null;
    }

    public String getFeatureName() {
        return null;
    }

    public String getFeaturesName() {
        return null;
    }

    public String getFeatureType() {
        return null;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return null;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        return null;
    }

    public boolean canDetectFeatures(String featureType, String detectionMethod) {
        return false;
    }

    /**
     * Returns null without detecting anything; depth images are produced only through
     * detectObjects.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod,
            ArrayList<I_DataSet> dataSets, Object geoInput, String sourceCRS,
            Map<String, Object> detectionAttributes, Map<String, Object> commonDetectionOptions,
            ProgressMonitor progress) throws Exception {
        return null;
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> features,
            ArrayList<SpatialInformationObject> soArray,
            ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines,
            ArrayList<SpatialArea> polygons) {
        return null;
    }

    public boolean displayProgressbar() {
        return false;
    }

    public ArrayList<AttachmentObject> getAttachments(File projectFile) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> fdArray) {
        return null;
    }
        
    public static void main(String[] args) throws Exception{
            
        try{
            
            // Initialises the tool runtime from the command-line arguments. Start.exit ends the
            // run with 0 after success or 1 after any exception caught below.
            Start.init(new Arguments(args));
            long time = System.currentTimeMillis();
            
            DetectorExtension ext = new DetectorExtension();
            ext.register();
            
            FeatureDetector detector = new DepthImageCreator();
            
            String project_path = "D:\\DATA\\survey_trackB\\orbit_mm_run.omr";
            String pointcloud_path = "D:\\DATA\\survey_trackB\\pointcloud\\point_cloud.opc";
            String camera_name = "Track_B-CAM2-3_2018.07.04_01.48.51(550)"; 
            // Search point for nearby photos, given in the CRS named by crs; both data-set
            // searches use a radius of 1.0.
            OPoint3D center = new OPoint3D(836921.773, 822313.321, 52.245, true);
            String crs = "3395";
            
            Project project = MobileMapping.openProject(project_path);
            List<PhotoImage> photoImages = new ArrayList<>();
            // Each data-set search has its own try, so an exception in one still leaves the photos
            // found by the other.
            try{// search in planar object photos
                photoImages.addAll(Utils.getImages(project, project.getDataSet("Planar"), null, center, crs, 1.0));
            }catch(Exception e){
                System.out.println("*******");
                e.printStackTrace();
            }
            try{// search in panorama object photos
                photoImages.addAll(Utils.getImages(project, project.getDataSet("Panorama"), null, center, crs, 1.0));
            }catch(Exception e){
                System.out.println("*******");
                e.printStackTrace();
            }

            System.out.println(" *** Number of images = "+photoImages.size());
            PhotoImage pi = null;
            // Takes the first photo whose toString contains camera_name. pi stays null if none
            // matches and is passed on as the photo parameter anyway.
            for(PhotoImage _pi : photoImages){
                String s = _pi.toString();
                System.out.println(" **** "+s);
                if(Strings.contains(s, camera_name)){
                    System.out.println("**** Found photo");
                    pi = _pi;
                    break;
                }
            }
            
            Map<String, Object> parameters = new HashMap<String, Object>();
            // Only TARGET_DIR and PHOTO_IMAGE are set, so Params keeps its defaults for all
            // distance and cluster settings.
            parameters.put(Params.TARGET_DIR, "D:\\DEV\\64 depth image\\1.0\\test0");
            parameters.put(Params.PHOTO_IMAGE, pi);
            
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            
            I_DataSet dataset= client.openDataSet(pointcloud_path);
            ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
            dataSets.add(dataset);
            detector.detectObjects("depth_image", "automated", dataSets , parameters, null, null);
            
            long time2 = System.currentTimeMillis();             
            // Elapsed wall time in seconds; for example, 12345 ms prints 12.345.
            double d_ms = time2-time;
            double d = d_ms/1000.0;
            
            System.out.println(" **** Execution time: "+d);
            
            Start.exit(0);
        }catch(Exception e){
            e.printStackTrace();
            Start.exit(1);
        }
    }

    @Override
    public boolean detectObjects(String layerName, String constraint_type,
            ArrayList<I_DataSet> tables,  Map<String, Object> parameters,
            Map<String, Object> environment, ProgressMonitor progress) throws
            Exception {
        
        // Fresh Params are created before the map is applied, so settings from an earlier call do
        // not carry over, and keys absent from the map keep their defaults.
        initParams();
        setProgressMonitor(progress);
        params.setDetectionParameters(parameters);
        Creator creator = new Creator(this);
        
        for (int i=0;i<tables.size();i++){
            // Sets pointCloud and the CRS fields from the data set name before each run; each run
            // overwrites depthImage.
            setPointCloudAndLocalCRS(tables.get(i).getDataSetName());
            creator.createDepthImage();
        }
                        
        pointCloud.close();
        
        //------ final
        if(monitorCancel())
            return true;
        
        //finish task and monitor
        if(monitorCancel())
            return true;
        // Reached only when neither cancel check fired; every normal return of this method reports
        // true.
        finishTaskMonitorFinal();
        
        return true;
    }

    public boolean createSelectionFile(I_DataSet dataSet, File selectionFile, 
            SpatialBox box, ViewDefinition viewDefinition, Map<String, 
            Object> parameters, ProgressMonitor progress) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File input, File output, ViewDefinition 
            viewDefinition, Map<String, Object> parameters, ProgressMonitor 
            progress) throws Exception {
        return false;
    }
}
