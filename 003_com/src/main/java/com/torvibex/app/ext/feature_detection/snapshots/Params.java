/*
 * Holds the snapshot detector's settings. reset fills every field with a default,
 * getDetectionPropertyList turns the current field values into property definitions that carry
 * them as defaults, and setDetectionParameters copies values back from a key/value map. The static
 * key strings are shared by both directions, so a key used in a definition is the same key read
 * from the map. The constructor calls reset, so a new instance starts from defaults. Several
 * fields, such as the camera name, the photo dataset flags and the overlay settings, have no
 * definition here and are set only through the map.
 */
package com.torvibex.app.ext.feature_detection.snapshots;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionParameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.detector.model.SnapshotPointer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {

    /**
     * Set only from the map keys detector.project_location, detector.extension_directory and
     * detector.snapshot_pointers; reset clears all three to null.
     */
    protected String _projectPath;
    protected String _extensionDir;
    protected SnapshotPointer[] _snapshotPointers;
    protected boolean _usePlanarPhotoDataset;
    protected boolean _usePanoramaPhotoDataset;
    protected String  _cameraName;
    /**
     * Distance range offered with unit "m" in the definitions; reset sets 0 to 20.
     */
    protected double _distanceToPositionMin;
    protected double _distanceToPositionMax;
    /**
     * Pixel and meter sizes are kept side by side, and _resolutionInMeters picks which pair is
     * offered as the width and height defaults.
     */
    protected int _snapshotWidthPix;
    protected int _snapshotHeightPix;
    protected int _snapshotQuality;
    protected boolean _resolutionInMeters;
    protected double _snapshotWidthMeters;
    protected double _snapshotHeightMeters;
    protected int _nSnapshots;
    protected boolean _includeOverlays;
    protected Color _overlaysColor;
    protected float _overlaysStroke;
    protected boolean _useDrivingDirection;
    protected int _left;
    protected int _right;
    protected int _angleFromDrivingDirectionMax;
    /**
     * Holds one of TOP, MIDDLE or BOTTOM; _margin below is offered with unit "%".
     */
    protected int _focusPosition;
    protected double _margin;


    protected static String  USE_PLANAR_PHOTODATASET ="snapshot_detector.use_planar_photodataset";
    protected static String  USE_PANORAMA_PHOTODATASET ="snapshot_detector.use_panorama_photodataset";
    protected static String  CAMERA_NAME        ="snapshot_detector.camera_name";
    protected static String  DISTANCE_TO_POSITION_MIN        ="snapshot_detector.distance_to_position_min";
    protected static String  DISTANCE_TO_POSITION_MAX        ="snapshot_detector.distance_to_position_max";
    protected static String  SNAPSHOTS_NUMBER       ="snapshot_detector.snapshots_number";
    protected static String  SNAPSHOT_QUALITY       ="detector.snapshot_quality";

    protected static String  INCLUDE_OVERLAYS       ="detector.include_overlays";
    protected static String  OVERLAYS_COLOR       ="detector.overlays_color";
    protected static String  OVERLAYS_STROKE       ="detector.overlays_stroke";

    protected static String  SNAPSHOT_WIDTH       ="detector.snapshot_width";
    protected static String  SNAPSHOT_HEIGHT       ="detector.snapshot_height";
    protected static String  RESOLUTION_UNIT       ="detector.resolution_unit";
    /**
     * Item values for the RESOLUTION_UNIT choice; setDetectionParameters maps 0 to pixels and 1 to
     * meters.
     */
    protected static int     RESOLUTION_UNIT_PIX   =0;
    protected static int     RESOLUTION_UNIT_METER =1;

    protected static String USE_DRIVING_DIRECTION ="snapshot_detector.use_driving_direction";
    protected static String LEFT ="snapshot_detector.left";
    protected static String RIGHT  ="snapshot_detector.right";
    /**
     * Item values for the LEFT and RIGHT choices, listed in this order by createDirectionItems.
     */
    protected static int FORWARD=0;
    protected static int BACKWARD=1;
    protected static int NONE=2;
    protected static String ANGLE_FROM_DRIVING_DIRECTION_MAX  ="snapshot_detector.angle_from_drivingdir_max";

    protected static String FOCUS_POSITION="snapshot_detector.focus_position";
    /**
     * Item values for the FOCUS_POSITION choice.
     */
    protected static int TOP=0;
    protected static int MIDDLE=1;
    protected static int BOTTOM=2;
    protected static String MARGIN="snapshot_detector.focus_position_margin";


    public Params(){
        reset();
    }


    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Returns null; SnapshotDetector.getDetectionPropertyListPreferencePanel passes this
        // result on unchanged.
        return null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {

        List<DetectionPropertyDefinition> definitions=new ArrayList<DetectionPropertyDefinition>();

        // Every definition below shares these two category strings.
        String cat0="automated";
        String cat1="algorithm";

        String id ;
        List<ItemHolder> items;

        {
            String id1 = RESOLUTION_UNIT;
            List<ItemHolder> items1 = new ArrayList<ItemHolder>();

            items1.add(new ItemHolder(RESOLUTION_UNIT_PIX, "Pixels"));
            items1.add(new ItemHolder(RESOLUTION_UNIT_METER, "Meters"));

            // The unit default follows _resolutionInMeters.
            definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, id1, "10", _resolutionInMeters ? RESOLUTION_UNIT_METER : RESOLUTION_UNIT_PIX, null, true, false, items1, null));

        }

        // Width and height defaults come from the meter fields when meters are selected, and
        // from the pixel fields otherwise.
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, SNAPSHOT_WIDTH, "7", _resolutionInMeters ? (Object) _snapshotWidthMeters : (Object) _snapshotWidthPix, null, true, true, null, null));
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, SNAPSHOT_HEIGHT, "7", _resolutionInMeters ? (Object) _snapshotHeightMeters : (Object) _snapshotHeightPix, null, true, true, null, null));
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, SNAPSHOT_QUALITY, "4", _snapshotQuality, "%", true, false, null, null));

        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, SNAPSHOTS_NUMBER, "4", _nSnapshots, null, true, false, null, null));
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, DISTANCE_TO_POSITION_MIN, "7", _distanceToPositionMin, "m", true, false, null, null));
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, DISTANCE_TO_POSITION_MAX, "7", _distanceToPositionMax, "m", true, false, null, null));

        // The driving-direction toggle names LEFT, RIGHT and the angle limit in its last argument,
        // and each of those three names USE_DRIVING_DIRECTION in its third argument, which links
        // the four entries to each other.
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null,USE_DRIVING_DIRECTION, "1", _useDrivingDirection, null, true, false, null, new String[] { LEFT, RIGHT, ANGLE_FROM_DRIVING_DIRECTION_MAX }));
        // createDirectionItems is called once per entry, so LEFT and RIGHT each get their own item
        // list.
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, new String[] { USE_DRIVING_DIRECTION }, LEFT, "10", _left, null, true, true, createDirectionItems(), null));
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, new String[] { USE_DRIVING_DIRECTION }, RIGHT, "10", _right, null, true, true, createDirectionItems(), null));
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, new String[] { USE_DRIVING_DIRECTION }, ANGLE_FROM_DRIVING_DIRECTION_MAX, "7", _angleFromDrivingDirectionMax, null, true, true, null, null));

        id=FOCUS_POSITION;{
            items= new ArrayList<ItemHolder>();
            items.add(new ItemHolder(TOP, "Top"));
            items.add(new ItemHolder(MIDDLE, "Middle"));
            items.add(new ItemHolder(BOTTOM, "Bottom"));
        }
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, id, "10", _focusPosition, null, true, false, items, null));
        definitions.add(new DetectionPropertyDefinition(cat0, cat1, null, MARGIN, "7", _margin, "%", true, false, null, null));

        // The array always holds 13 entries, in the order they were added above.
        DetectionPropertyDefinition[] temp=new DetectionPropertyDefinition[definitions.size()];
        return  definitions.toArray(temp);

    }

    @Override
    public void setDetectionParameters(Map<String, Object> map) {

        // Every received key and value is logged before any parsing.
        Message.print(SnapshotDetector.MODULE, "Detection parameters received:");
        for(String s : map.keySet()){
            Message.print(SnapshotDetector.MODULE, "-- "+s+" > "+map.get(s));
        }

        // Each field is read in its own try block. A missing key makes map.get return null and
        // toString throw; the exception is dropped and the field keeps its current value, so one
        // bad entry does not stop the rest.
        try{ _projectPath=(map.get("detector.project_location").toString());}catch(Exception e){}
        try{ _extensionDir=(map.get("detector.extension_directory").toString());}catch(Exception e){}
        // A value that is not a SnapshotPointer array fails the cast and leaves the previous
        // pointers.
        try{ _snapshotPointers=(SnapshotPointer[])(map.get("detector.snapshot_pointers"));}catch(Exception e){}

        try{_usePlanarPhotoDataset=Numbers.getBoolean(map.get(USE_PLANAR_PHOTODATASET).toString(), _usePlanarPhotoDataset);}catch(Exception e){}
        try{_usePanoramaPhotoDataset=Numbers.getBoolean(map.get(USE_PANORAMA_PHOTODATASET).toString(), _usePanoramaPhotoDataset);}catch(Exception e){}
        try{
            // An empty camera name is ignored, keeping the current name.
            String temp=map.get(CAMERA_NAME).toString();
            if(temp!=null && !temp.isEmpty()){
                _cameraName=temp;
            }
        }catch(Exception e){}
        // getDouble is called without a fallback argument, so here only an exception leaves the
        // old value in place.
        try{_distanceToPositionMin= Numbers.getDouble(map.get(DISTANCE_TO_POSITION_MIN).toString());}catch(Exception e){}
        try{_distanceToPositionMax=Numbers.getDouble( map.get(DISTANCE_TO_POSITION_MAX).toString());}catch(Exception e){}

        // Width and height are read twice from the same keys: here truncated to int for the pixel
        // fields, and again below as doubles for the meter fields. For "2.5" the pixel width
        // becomes 2 and the meter width 2.5, whatever unit is selected.
        try{_snapshotWidthPix=(int) Numbers.getDouble( map.get(SNAPSHOT_WIDTH).toString());}catch(Exception e){}
        try{_snapshotHeightPix=(int) Numbers.getDouble( map.get(SNAPSHOT_HEIGHT).toString());}catch(Exception e){}
        try{_snapshotQuality=Numbers.getInteger( map.get(SNAPSHOT_QUALITY).toString(), _snapshotQuality);}catch(Exception e){}

        try{
            // Only 0 or 1 change _resolutionInMeters; any other number leaves it as it was.
            int rt=Numbers.getInteger( map.get(RESOLUTION_UNIT).toString(), 0);
            if(rt==RESOLUTION_UNIT_PIX)_resolutionInMeters=false;
            if(rt==RESOLUTION_UNIT_METER)_resolutionInMeters=true;
        }catch(Exception e){}
        try{_snapshotWidthMeters=Numbers.getDouble( map.get(SNAPSHOT_WIDTH).toString());}catch(Exception e){}
        try{_snapshotHeightMeters=Numbers.getDouble( map.get(SNAPSHOT_HEIGHT).toString());}catch(Exception e){}

        try{_nSnapshots=Numbers.getInteger( map.get(SNAPSHOTS_NUMBER).toString(),_nSnapshots);}catch(Exception e){}
        try{_includeOverlays=Numbers.getBoolean( map.get(INCLUDE_OVERLAYS).toString(),_includeOverlays);}catch(Exception e){}

        try{
            // A value of another type fails the cast, and a null is skipped; both keep the current
            // color.
            Color c= (Color) map.get(OVERLAYS_COLOR);
            if(c!=null){
                _overlaysColor=c;
            }
        }catch(Exception e){}

        try{ _overlaysStroke=Numbers.getFloat( map.get(OVERLAYS_STROKE).toString(),_overlaysStroke);}catch(Exception e){}

        try{_useDrivingDirection=Numbers.getBoolean( map.get(USE_DRIVING_DIRECTION).toString(),_useDrivingDirection);}catch(Exception e){}
        try{_left=Numbers.getInteger( map.get(LEFT).toString(),_left);}catch(Exception e){}
        try{_right=Numbers.getInteger( map.get(RIGHT).toString(),_right);}catch(Exception e){}
        try{_angleFromDrivingDirectionMax=Numbers.getInteger( map.get(ANGLE_FROM_DRIVING_DIRECTION_MAX).toString(),_angleFromDrivingDirectionMax);}catch(Exception e){}
        try{_focusPosition=Numbers.getInteger( map.get(FOCUS_POSITION).toString(),_focusPosition);}catch(Exception e){}
        try{_margin=Numbers.getDouble( map.get(MARGIN).toString());}catch(Exception e){}

    }


    /**
     * Restores every field to its default, including nulling the path, extension directory,
     * pointers and camera name. A detection run therefore uses these values for any key the map
     * lacks.
     */
    @Override
    public void reset() {

        _projectPath=null;
        _extensionDir=null;
        _snapshotPointers=null;

        _usePlanarPhotoDataset=true;
        _usePanoramaPhotoDataset=true;
        _cameraName=null;
        _distanceToPositionMin=0.0;
        _distanceToPositionMax=20.0;
        _snapshotWidthPix=800;
        _snapshotHeightPix=800;
        _snapshotQuality=90;
        _resolutionInMeters=false;
        _snapshotWidthMeters=2;
        _snapshotHeightMeters=2;
        _nSnapshots=3;
        _includeOverlays=true;
        _overlaysColor=DetectionParameters.OVERLAYS_COLOR_DEFAULT;
        _overlaysStroke=2;
        _useDrivingDirection=false;
        _left=FORWARD;
        _right=FORWARD;
        _angleFromDrivingDirectionMax=60;
        _focusPosition=MIDDLE;
        _margin=0;
    }

    /**
     * Builds a new list on each call, holding FORWARD, BACKWARD and NONE in that order.
     */
    private static List<ItemHolder> createDirectionItems(){
        List<ItemHolder> items = new ArrayList<ItemHolder>();
        items.add(new ItemHolder(FORWARD, "Forward"));
        items.add(new ItemHolder(BACKWARD, "Backward"));
        items.add(new ItemHolder(NONE, "None"));

        return  items;
    }

}
