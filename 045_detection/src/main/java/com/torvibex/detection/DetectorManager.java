package com.torvibex.detection;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseRequest;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Management of detectors that detect features in datasets.
 * A detector has a type of feature and so is able to detect
 * one or more types of features.
 * The manager can list all detectors, find a detector that
 * can detect an object with a given feature type and/or
 * find a detector by type.
 *
 */
public final class DetectorManager {

    // types of features
    public static String FEATURETYPE_CABLE = "cable";
    public static String FEATURETYPE_POLE = "pole";
    public static String FEATURETYPE_RAIL = "rail";
    public static String FEATURETYPE_RIDGE = "ridge";
    public static String FEATURETYPE_ROAD_MARK = "road mark";
    public static String FEATURETYPE_SURFACE = "surface";
    public static String FEATURETYPE_TRAFFIC_SIGN = "traffic sign";
    public static String FEATURETYPE_ROAD_CLEARANCE = "road clearance";
    public static String FEATURETYPE_FEATURE_WINDOW = "FeatureWindow";
    public static String FEATURETYPE_FENCE = "fence";
    public static String FEATURETYPE_BREAKLINE = "breakline";
    public static String FEATURETYPE_MULTIPLE_RIDGE = "multiple_ridge";
    public static String FEATURETYPE_TEMPLATE_3D = "template_3D";
    public static String FEATURETYPE_TEMPLATE_2D = "template_2D";
    public static String FEATURETYPE_CROSSWALK = "crosswalk";
    public static String FEATURETYPE_GUARDRAIL = "guardrail";
    public static String FEATURETYPE_RUTTING = "rutting";
    public static String FEATURETYPE_WALL = "wall";
    public static String FEATURETYPE_POLE_ATTACHMENT = "pole_attachment";
    public static String FEATURETYPE_MULTIPLE_CABLE = "multiple_cable";
    public static String FEATURETYPE_TREE = "tree";
    public static String FEATURETYPE_LIGHT_CONE = "light_cone";
    public static String FEATURETYPE_CLASH_DETECTION = "clash_detection";
    public static String FEATURETYPE_BOX = "box";
    public static String FEATURETYPE_ANTENNA = "antenna";
    public static String FEATURETYPE_FLOORPLAN = "floorplan";
    public static String FEATURETYPE_POINT_CLOUD_CHANGE = "point_cloud_change";
    public static String FEATURETYPE_PIXEL_COORDINATE_CONVERT = "pixel_coordinate_convert";
    public static String FEATURETYPE_ROOFTOP = "rooftop";
    public static String FEATURETYPE_PIPELINE = "pipeline";
    public static String FEATURETYPE_VOLUME = "volume";
    public static String FEATURETYPE_GROUND = "ground";
    public static String FEATURETYPE_IMAGE_COVERAGE = "image_coverage";
    public static String FEATURETYPE_CONTOUR_LINE = "contour_line";
    public static String FEATURETYPE_REFLECTOR = "reflector";
    public static String FEATURETYPE_SNAPSHOT = "snapshot";
    public static String FEATURETYPE_VOXEL_FROM_POINTCLOUD = "voxel_from_pointcloud";
    public static String FEATURETYPE_SEGMENTATION_CONVERT = "segmentation_convert";
    public static String FEATURETYPE_CENTERLINE = "centerline";
    public static String FEATURETYPE_CROSS_SECTION = "cross_section";
    public static String FEATURETYPE_SEED_POINT = "seed_point";

    /**
     * List of types of features detectable
     */
    public static String[] FEATURETYPES = new String[] {
            FEATURETYPE_CABLE,
            FEATURETYPE_POLE,
            FEATURETYPE_RAIL,
            FEATURETYPE_RIDGE,
            FEATURETYPE_ROAD_MARK,
            FEATURETYPE_TRAFFIC_SIGN,
            FEATURETYPE_ROAD_CLEARANCE,
            FEATURETYPE_FEATURE_WINDOW,
            FEATURETYPE_FENCE,
            FEATURETYPE_BREAKLINE,
            FEATURETYPE_TEMPLATE_3D,
            FEATURETYPE_TEMPLATE_2D,
            FEATURETYPE_CROSSWALK,
            FEATURETYPE_GUARDRAIL,
            FEATURETYPE_RUTTING,
            FEATURETYPE_WALL,
            FEATURETYPE_POLE_ATTACHMENT,
            FEATURETYPE_TREE,
            FEATURETYPE_LIGHT_CONE,
            FEATURETYPE_CLASH_DETECTION,
            FEATURETYPE_BOX,
            FEATURETYPE_ANTENNA,
            FEATURETYPE_FLOORPLAN,
            FEATURETYPE_POINT_CLOUD_CHANGE,
            FEATURETYPE_PIXEL_COORDINATE_CONVERT,
            FEATURETYPE_ROOFTOP,
            FEATURETYPE_PIPELINE,
            FEATURETYPE_GROUND,
            FEATURETYPE_IMAGE_COVERAGE,
            FEATURETYPE_CONTOUR_LINE,
            FEATURETYPE_REFLECTOR,
            FEATURETYPE_SNAPSHOT,
            FEATURETYPE_VOXEL_FROM_POINTCLOUD,
            FEATURETYPE_SEGMENTATION_CONVERT,
            FEATURETYPE_CENTERLINE,
            FEATURETYPE_CROSS_SECTION,
            FEATURETYPE_SEED_POINT
    };

    /**
     * List of detector class names
     */
    private static ArrayList<String> detectors = new ArrayList<String>();

    /**
     * Whether the semi-automated features of the detectors may be used;
     * returned by isSemiAutomatedAvailable() when the license request succeeds.
     */
    public static boolean CAN_USE_SEMI_AUTOMATED = false;

    /**
     * Make the constructor private, so only the static functions can be used
     */
    private DetectorManager() {}

    /**
     * Check if this feature is ready to use as a preset configuration
     */
    public static boolean readyToUseAsPresetConfiguration(String featureType)
    {
        // The setting is read again on every call. When it reads as true, every type counts as
        // ready. When it is absent, false is used. featureType must not be null because it is
        // dereferenced below.
        boolean addAllFeatures = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN2, null), false);

        // A type listed in neither group gets false here, so a new detector type stays out of the
        // preset list until it is added below.
        if (addAllFeatures) return true;
        if (featureType.equals(FEATURETYPE_CABLE)) return true;
        if (featureType.equals(FEATURETYPE_RAIL)) return true;
        if (featureType.equals(FEATURETYPE_RIDGE)) return true;
        if (featureType.equals(FEATURETYPE_ROAD_MARK)) return true;
        if (featureType.equals(FEATURETYPE_FENCE)) return true;
        if (featureType.equals(FEATURETYPE_BREAKLINE)) return true;
        if (featureType.equals(FEATURETYPE_CROSSWALK)) return true;
        if (featureType.equals(FEATURETYPE_GUARDRAIL)) return true;
        if (featureType.equals(FEATURETYPE_POLE_ATTACHMENT)) return true;
        if (featureType.equals(FEATURETYPE_TREE)) return true;

        if (featureType.equals(FEATURETYPE_BOX)) return true;

        if (featureType.equals(FEATURETYPE_ANTENNA)) return true;

        if (featureType.equals(FEATURETYPE_PIPELINE)) return true;

        if (featureType.equals(FEATURETYPE_TRAFFIC_SIGN)) return true;
        if (featureType.equals(FEATURETYPE_POLE)) return true;

        return false;
    }

    /**
     * Check if this feature is not ready to use in the Preference Panel
     */
    public static boolean notReadyToUseInPreferencePanelDetectors(String featureType)
    {
        // The same setting as in readyToUseAsPresetConfiguration, used the other way round: when
        // it is true, nothing is hidden, not even the reflector or any other type listed below.
        // featureType must not be null.
        boolean addAllFeatures = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN2, null), false);

        if (addAllFeatures) return false;
        if (featureType.equals(FEATURETYPE_SURFACE)) return true;
        if (featureType.equals(FEATURETYPE_ROAD_CLEARANCE)) return true;
        if (featureType.equals(FEATURETYPE_FEATURE_WINDOW)) return true;
        if (featureType.equals(FEATURETYPE_TEMPLATE_3D)) return true;
        if (featureType.equals(FEATURETYPE_RUTTING)) return true;
        if (featureType.equals(FEATURETYPE_WALL)) return true;
        if (featureType.equals(FEATURETYPE_LIGHT_CONE)) return true;
        if (featureType.equals(FEATURETYPE_CLASH_DETECTION)) return true;
        if (featureType.equals(FEATURETYPE_FLOORPLAN)) return true;
        if (featureType.equals(FEATURETYPE_POINT_CLOUD_CHANGE)) return true;
        if (featureType.equals(FEATURETYPE_PIXEL_COORDINATE_CONVERT)) return true;
        if (featureType.equals(FEATURETYPE_ROOFTOP)) return true;
        if (featureType.equals(FEATURETYPE_VOLUME)) return true;
        if (featureType.equals(FEATURETYPE_IMAGE_COVERAGE)) return true;
        
        if (featureType.equals(FEATURETYPE_CONTOUR_LINE)) return true;
        
        // the reflectors are only shown when started with the beta extension
        if (featureType.equals(FEATURETYPE_REFLECTOR)) 
        {
        	// This is the only entry that depends on how the program was started, so the answer
        	// for the reflector can differ between sessions.
        	if (Start.isStartupBeta("Reflectors Analysis extension"))
        	{
        		return false;
        	}
        	return true;
        }
        
        if (featureType.equals(FEATURETYPE_VOXEL_FROM_POINTCLOUD)) return true;
        
        if (featureType.equals(FEATURETYPE_SEGMENTATION_CONVERT)) return true;
                
        if (featureType.equals(FEATURETYPE_CENTERLINE)) return true;
        if (featureType.equals(FEATURETYPE_CROSS_SECTION)) return true;
        
        if (featureType.equals(FEATURETYPE_SEED_POINT)) return true;

        // Types not listed, including ones unknown to this class, count as ready for the
        // preference panel.
        return false;
    }

    /**
     * Check if this feature is always added to the list of features
     */
    public static boolean alwaysBeAdded(String featureType)
    {
        // featureType must not be null. Only box and ground give true.
        if (featureType.equals(FEATURETYPE_BOX)) return true;
        if (featureType.equals(FEATURETYPE_GROUND)) return true;
        return false;
    }

    /**
     * Check if semi-automated features are available.
     * The license request must succeed and CAN_USE_SEMI_AUTOMATED must be set.
     * 
     * @return TRUE when available, FALSE otherwise
     */
    public static boolean isSemiAutomatedAvailable()
    {
        try
        {
        	// The request object is thrown away. Only whether its constructor throws matters, and
        	// any exception means not licensed.
        	new LicenseRequest("289", "Semi-Automated Detector", null);
            // A successful license alone is not enough. The flag also has to be true, and it
            // starts as false.
            return CAN_USE_SEMI_AUTOMATED;
        }
        catch (Exception ex)
        {
            // Every failure is silent here. Callers cannot tell a missing license from any other
            // error.
            return false;
        }
    }

    /**
     * Return the semi-automated license request, or NULL when not available
     */
    public static LicenseRequest getSemiAutomatedLicenseRequest()
    {
        try
        {
        	return new LicenseRequest("289", "Detection Semi-Automated", null);
        }
        catch (Exception ex)
        {
            // Unlike isSemiAutomatedAvailable, a failure is logged, and callers must handle the
            // null.
            Message.printWarning("DetectorManager", "Failed to load the license of the 'Detection Semi-Automated'");
            return null;
        }
    }

    /**
     * Check if full-automated features are available.
     * The license request must succeed.
     * 
     * @return TRUE when available, FALSE otherwise
     */
    public static boolean isFullAutomatedAvailable()
    {
        try
        {
            new LicenseRequest("289", "Full-Automated Detector", null);
            // Unlike the semi-automated check, no extra flag is needed once the request succeeds.
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Return the full-automated license request, or NULL when not available
     */
    public static LicenseRequest getFullAutomatedLicenseRequest()
    {
        try
        {
            return new LicenseRequest("289", "Detection Full-Automated", null);
        }
        catch (Exception ex)
        {
            Message.printWarning("DetectorManager", "Failed to load the license of the 'Detection Full-Automated'");
            return null;
        }
    }

    /**
     * Add a new detector
     * @param name Detector class name of fully qualified loadable class
     */
    public static void addDetector(String name)
    {
        if (name==null)
        {
            return;
        }

        // Every access to the list locks on the list itself, so adding, removing and listing never
        // interleave.
        synchronized (detectors)
        {
            // Duplicates are ignored, and insertion order is kept. That order decides which
            // detector findDetector returns when several match.
            if (detectors.contains(name)==false)
            {
                detectors.add(name);
            }
        }
    }

    /**
     * Remove a detector with a given name
     * @param name Detector class name of fully qualified loadable class
     */
    public static void removeDetector(String name)
    {
        if (name==null)
        {
            return;
        }

        synchronized (detectors)
        {
            // Since addDetector never stores duplicates, this removes the only entry with that
            // name, if there is one.
            detectors.remove(name);
        }
    }

    /**
     * Check if a detector is available
     * @param name Detector class name of fully qualified loadable class
     */
    public static boolean hasDetector(String name)
    {
        synchronized (detectors)
        {
           // A null name gives false, because null is never stored.
           return detectors.contains(name);
        }
    }

    /**
     * Clear all detectors
     */
    public static void clearDetectors()
    {
        synchronized (detectors)
        {
            detectors.clear();
        }
    }

    /**
     * List all detector class names
     */
    public static String[] listDetectors()
    {
        synchronized (detectors)
        {
            // A copy is returned so that callers can iterate without the lock. A concurrent add or
            // remove then cannot disturb an iteration in progress.
            return detectors.toArray(new String[0]);
        }
    }

    /**
     * Create a feature detector for a given type of feature
     * and method of detection.<BR>
     * Possible detection methods are: 'automated' and
     * 'semi_automated'.
     * @param type Type of the feature
     * @param method 'automated' or 'semi_automated'
     * @return The detector, or NULL when not available
     */
    public static FeatureDetector getFeatureDetector(String type,String method)
    {
        try
        {
            // Every lookup is logged, including successful ones.
            Message.print("DetectorManager", "Get feature detector with type '" + type + "' and method '" + method + "'");
            FeatureDetector detector = findDetector(type, method);
            if (detector!=null)
            {
                return detector;
            }
            Message.printError("DetectorManager", "No feature detector found!");
        }
        catch (Exception ex)
        {
            Message.printError("DetectorManager", ex, "Error while get feature detector from type '" + type + "'.");
        }
        // Null means either no match or an exception. Only the log tells them apart.
        return null;
    }

    /**
     * Returns the first available feature detector that supports
     * the feature type and automation type.<BR>
     * Possible detection methods are: 'automated' and
     * 'semi_automated'.
     * @param featureType Type of the feature
     * @param method 'automated' or 'semi_automated'
     * @return The detector, or NULL when not available
     */
    public static FeatureDetector findDetector(String featureType,String method) throws Exception
    {
        // for all classes
        for (String name : listDetectors())
        {
            // Each call creates a new instance of every registered class until one matches, so
            // detector constructors run often. A name that cannot be loaded or instantiated throws
            // and ends the search, so detectors registered after it are never tried.
            Object object = Class.forName(name).newInstance();
            // Registered classes that are not FeatureDetector are skipped silently.
            if (object instanceof FeatureDetector)
            {
                // check this detector
                FeatureDetector detector = (FeatureDetector)object;
                // The first match in registration order wins. For example, if two detectors both
                // accept ("pole", "automated"), the one added first is returned.
                if (detector.canDetectFeatures(featureType, method)==true)
                {
                    // return this detector
                    return detector;
                }
            }
        }
        // no detector
        return null;
    }

    /**
     * Return the features detectors currently installed
     */
    public static ArrayList<FeatureDetector> getDetectors() throws Exception
    {
        // This holds a fresh instance per registered name, in registration order. One name that
        // cannot be loaded makes the whole call throw.
        ArrayList<FeatureDetector> result = new ArrayList<FeatureDetector>();
        // for all classes
        for (String name : listDetectors())
        {
            Object object = Class.forName(name).newInstance();
            if (object instanceof FeatureDetector)
            {
                result.add((FeatureDetector)object);
            }
        }

        return result;
    }

    /**
     * Return an instance of the given detector class when it has a public
     * no-argument constructor and supports automated detection, or NULL otherwise
     * @param detectorClassName Detector class name to check
     */
    public static FeatureDetector isAutomatedDetector(String detectorClassName) throws Exception
    {
        if (detectorClassName==null) return null;

        Class clazz = Class.forName(detectorClassName);

        boolean constructorFound = false;
        // getConstructors returns only public constructors. This check lets a class without a
        // public no-argument constructor give null instead of making newInstance throw.
        Constructor<?>[] allConstructors = clazz.getConstructors();
        for (Constructor<?> ctor : allConstructors)
        {
            Class<?>[] pType  = ctor.getParameterTypes();
            if (pType.length==0)
            {
                constructorFound = true;
                break;
            }
        }
        if (constructorFound==false) return null;

        // A class that is not a FeatureDetector is still instantiated once before it is rejected.
        Object object = clazz.newInstance();

        if (object instanceof FeatureDetector)
        {
            FeatureDetector detector = (FeatureDetector) object;
            // The detector is asked about its own feature type, so no type has to be passed in.
            if (detector.canDetectFeatures(detector.getFeatureType(), "automated"))
            {
                return detector;
            }
        }

        return null;
    }

    /**
     * Is semi-automated detection possible for a given type of features
     * @param featureType Feature type to check
     */
    public static FeatureDetector isSemiAutomatedDetection(String featureType) throws Exception
    {
        if (featureType==null) return null;
        return findDetector(featureType, "semi_automated");
    }

    /**
     * Is automated detection possible for a given type of features
     * @param featureType Feature type to check
     */
    public static FeatureDetector isAutomatedDetection(String featureType) throws Exception
    {
        if (featureType==null) return null;
        return findDetector(featureType, "automated");
    }

    /**
     * Return the spatial type
     * @param featureType Feature type to check
     * @param defaultType Default spatial type
     */
    public static int getSpatialType(String featureType, int defaultType)
    {
        // A null type gives the default without comparing.
        if (featureType == null) return defaultType;

        // return the result
        if (FEATURETYPE_CABLE.equals(featureType)) return 5;
        // Types not listed, and several listed ones such as surface or the templates, fall back to
        // defaultType, so the caller's default decides their result.
        if (FEATURETYPE_POLE.equals(featureType)) return 1;
        if (FEATURETYPE_RAIL.equals(featureType)) return 5;
        if (FEATURETYPE_RIDGE.equals(featureType)) return 5;
        if (FEATURETYPE_ROAD_MARK.equals(featureType)) return 5;
        if (FEATURETYPE_SURFACE.equals(featureType)) return defaultType;
        if (FEATURETYPE_TRAFFIC_SIGN.equals(featureType)) return 1;
        if (FEATURETYPE_ROAD_CLEARANCE.equals(featureType)) return defaultType;
        if (FEATURETYPE_FEATURE_WINDOW.equals(featureType)) return defaultType;
        if (FEATURETYPE_FENCE.equals(featureType)) return 5;
        if (FEATURETYPE_BREAKLINE.equals(featureType)) return 5;
        if (FEATURETYPE_MULTIPLE_RIDGE.equals(featureType)) return 5;
        if (FEATURETYPE_TEMPLATE_3D.equals(featureType)) return defaultType;
        if (FEATURETYPE_TEMPLATE_2D.equals(featureType)) return defaultType;
        if (FEATURETYPE_CROSSWALK.equals(featureType)) return 6;
        if (FEATURETYPE_GUARDRAIL.equals(featureType)) return 5;
        if (FEATURETYPE_RUTTING.equals(featureType)) return defaultType;
        if (FEATURETYPE_WALL.equals(featureType)) return 6;
        if (FEATURETYPE_POLE_ATTACHMENT.equals(featureType)) return 1;

        if (FEATURETYPE_MULTIPLE_CABLE.equals(featureType)) return 5;
        if (FEATURETYPE_TREE.equals(featureType)) return 1;
        if (FEATURETYPE_LIGHT_CONE.equals(featureType)) return 1;

        if (FEATURETYPE_CLASH_DETECTION.equals(featureType)) return defaultType;

        if (FEATURETYPE_ANTENNA.equals(featureType)) return 5;
        
        if (FEATURETYPE_ROOFTOP.equals(featureType)) return 6;
        
        if (FEATURETYPE_PIPELINE.equals(featureType)) return 5;


        // no detector found
        return defaultType;
    }
    
    /**
     * Return the possible spatial types
     * @param featureTypeToCheck Feature type to check
     */
    public static Integer[] getPossibleSpatialTypes(String featureTypeToCheck)
    {
        // Callers must treat null as "no alternatives". Every type except rail, including null,
        // gives null.
        if (featureTypeToCheck == null) return null;

        // return the result
        if (FEATURETYPE_RAIL.equals(featureTypeToCheck))
        {
        	// The first entry matches what getSpatialType returns for rail, so the default comes
        	// first. For example, getSpatialType("rail", 0) gives 5, and this array is {5, 1}.
        	return new Integer[] {5,1}; 
        }

        // there is no detector found
        return null;
    }

    /**
     * Returns the first available feature detector that supports
     * the feature type.
     * @param featureType Type of the feature
     * @return The detector, or NULL when not available
     */
    public static FeatureDetector findDetector(String featureType) throws Exception
    {
        // for all classes
        for (String name : listDetectors())
        {
            // Each detector is instantiated during the search, just as in findDetector(type,
            // method). A load failure throws and stops the search.
            Object object = Class.forName(name).newInstance();
            if (object instanceof FeatureDetector)
            {
                // check this detector
                FeatureDetector detector = (FeatureDetector)object;
                // A detector whose getFeatureType returns null makes this throw. A null
                // featureType never matches, so the result is null.
                if (detector.getFeatureType().equals(featureType)==true)
                {
                    // return this detector
                    return detector;
                }
            }
        }
        // no detector
        return null;
    }

    /**
     * Find the name of the detector that supports the feature type
     * @param featureType Feature type to search
     */
    public static String findDetectorName(String featureType) throws Exception
    {
        FeatureDetector detector = findDetector(featureType);
        if (detector!=null)
        {
            return detector.getName();
        }
        // This gives a fixed placeholder, not the type, unlike findFeatureName and
        // findFeaturesName.
        return "No name";
    }

   /**
    * Find the feature name of the detectable feature type
    * @param featureType Feature type to search
    */
    public static String findFeatureName(String featureType) throws Exception
    {
        FeatureDetector detector = findDetector(featureType);
        if (detector!=null)
        {
            return detector.getFeatureName();
        }
        // Without a detector, the raw type string is used as the display name.
        return featureType;
    }

   /**
    * Find the features name of the detectable feature type
    * @param featureType Feature type to search
    */
    public static String findFeaturesName(String featureType) throws Exception
    {
        FeatureDetector detector = findDetector(featureType);
        if (detector!=null)
        {
            return detector.getFeaturesName();
        }
        return featureType;
    }

    /**
     * Return the features name for the content type of the dataset, or NULL
     * @param dataSet Dataset to check
     */
    public static String getNameContentType(I_DataSet dataSet)
    {
        // check if the dataset is closed or NULL
        if (dataSet==null) return null;
        // A closed dataset is rejected before its description is read.
        if (dataSet.isClosed()) return null;

        // Any failure while looking up the description or the detector is swallowed, and the
        // method returns null as if no name were known.
        try
        {
            DataSetDescription dsDescription = dataSet.getDataSetDescription();
            if (dsDescription==null) return null;

            // get the data type
            String dataType = dsDescription.getDataType();
            if (dataType==null) return null;

            // find the feature detector that generates this type of features
            FeatureDetector detector = DetectorManager.findDetector(dataType);
            if (detector==null) return null;

            // return the features name of the detector
            return detector.getFeaturesName();
        }
        catch (Exception ex) {}

        // no name specified
        return null;
    }

}
