/*
 * Builds and maintains the areas drawn beside a 3D trajectory for a trim detector.
 * calculateTrajectoryBands reads the trajectory line and its CRS from the listener and projects
 * the line into a local metric CRS built around the line's bounds. updateBands then builds metric
 * areas on the left and right at horizontal distances from the path, shifted vertically by the
 * TrimDetection settings. It transforms only the areas that match the listener's trim type back
 * into the trajectory CRS as bands, and saves the two middle bands. refreshTrajectoryBands
 * rebuilds only the areas affected by one changed property and does nothing until a full
 * calculation has set metricCRS. hasFocus and showThisBand answer display questions from the focus
 * strings set by the caller.
 */
package com.torvibex.orbitx.interactive.path3D;

import com.torvibex.detection.util.trim.TrajectoryAreas;
import com.torvibex.detection.util.trim.TrimDetection;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.publics.ITrajectoryTrimManagerListener;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.HashMap;
import java.util.Properties;

public class TrajectoryTrimManager {
    
    /**
     * Source of the trajectory line, its CRS, the current trim type and the save directory; it is
     * queried on every calculation, so its answers at that moment decide the result.
     */
    private ITrajectoryTrimManagerListener listener;
    
    /**
     * Created once from the constructor's trim type; its getters supply every horizontal and
     * vertical value used by updateBands, and setTrimProperties changes them in place.
     */
    private TrimDetection trimDetection;
    /**
     * Name of the local metric CRS created by calculateTrajectoryBands; a non-null value means
     * bands exist, and refreshTrajectoryBands returns without doing anything while it is null.
     */
    private String metricCRS;
    /**
     * Trajectory in the metric CRS as returned by checkTrajectoryLine; every getMaxMinLines call
     * starts from it, so it must be set before any horizontal rebuild.
     */
    private SPath trajectoryPath;
    
    /**
     * Areas in metric CRS keyed by side plus kind, such as "LeftUp"; kinds are kept whether or not
     * the current trim type displays them, and a key is absent when its side or kind could not be
     * built.
     */
    private HashMap<String,SpatialArea> areas;
    /**
     * Areas transformed back to the trajectory CRS and filtered by trim type; cleared and refilled
     * on every updateBands, and handed out directly by getBands.
     */
    private HashMap<String,CRSSpatialObject> bands;
    
    /**
     * bandFocus is matched against band names by hasFocus, focusGained selects the visibility rule
     * in showThisBand; both are reset to null when an earlier calculation is discarded.
     */
    private String bandFocus,focusGained;
    
    /**
     * Areas and bands start empty and stay so until calculateTrajectoryBands succeeds.
     */
    public TrajectoryTrimManager(int trimType,ITrajectoryTrimManagerListener listener){
        this.listener = listener;
        this.trimDetection = TrimDetection.createTrimDetection(trimType);
        this.areas = new HashMap<String,SpatialArea>();
        this.bands = new HashMap<String,CRSSpatialObject>();
    }
    
    /**
     * Full recalculation: discards any previous result, builds a new metric CRS and path, then
     * rebuilds every area.
     */
    public void calculateTrajectoryBands(){
        Message.print("TrajectoryTrimManager","Start calculating trajectory bands");
        // An earlier result is cleared first. Its local CRS is dropped only when its name differs
        // from the listener's current trajectory CRS, so that CRS itself is never dropped by this
        // call.
        if(metricCRS!=null){
            areas.clear();
            bands.clear();
            bandFocus = null;
            focusGained = null;
            if(!Strings.equals(metricCRS,listener.getTrajectoryCRS()))LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(metricCRS),true);
            // Cleared before the early returns below, so a missing line or CRS leaves the manager
            // in the uncalculated state where refresh is a no-op.
            metricCRS = null;
        }
        SpatialLine trajectoryLine = listener.getTrajectoryLine();
        if(trajectoryLine==null)return;
        String trajectoryCRS = listener.getTrajectoryCRS();
        if(trajectoryCRS==null)return;
        SpatialBounds bounds = trajectoryLine.getBounds();
        // The local metric CRS is built from the trajectory CRS and the 3D centre of the line's
        // bounds; its name is stored for the back-transforms and for the later drop.
        metricCRS = LocalGeoGraphicPlane.createMetricCRS(trajectoryCRS,
                bounds.getCenter3D());
        Message.print("TrajectoryTrimManager","Use local metric CRS : "+metricCRS);
        SpatialLine metricTrajectoryLine = (SpatialLine)trajectoryLine.
                transformCRS(trajectoryCRS,metricCRS);
        trajectoryPath = TrajectoryAreas.checkTrajectoryLine(metricTrajectoryLine);
        
        // A null property name makes updateBands rebuild every area from scratch.
        updateBands(null,trajectoryCRS);
        Message.print("TrajectoryTrimManager","Calculating trajectory bands is done");
    }
    
    /**
     * Partial update after one detector property changed; the name passed selects which areas
     * updateBands rebuilds.
     */
    public void refreshTrajectoryBands(String propertyChanged){
        if(metricCRS==null)return;
        String trajectoryCRS = listener.getTrajectoryCRS();
        if(trajectoryCRS==null)return;
        updateBands(propertyChanged,trajectoryCRS);
    }
    
    /**
     * With a null name every area is rebuilt; a recognised property name rebuilds only the areas
     * that depend on it; any other name leaves areas unchanged, and bands are still rebuilt and
     * saved.
     */
    private void updateBands(String propertyChanged, String trajectoryCRS){
        // All six vertical values are read up front, even though most branches use only one or two
        // of them.
        double verUp = trimDetection.getVerUp();
        double verDown = trimDetection.getVerDown();
        double verHigh = trimDetection.getVerHigh();
        double verLow = trimDetection.getVerLow();
        double verOffset = trimDetection.getVerOffset();
        double verGroundOffset = trimDetection.getVerGroundOffset();
        if(propertyChanged==null){
            areas.clear();
            // The left limits are passed negated while the right ones are passed as is, which
            // places the left side at negative offsets. For example, left min 2 and max 5 give
            // getMaxMinLines(path, -2, -5).
            SPath[] maxMinLines = TrajectoryAreas.getMaxMinLines(trajectoryPath,-trimDetection.getHorLeftMin(),-trimDetection.getHorLeftMax());
            // A null result leaves this side without any area; the band step later skips the
            // missing keys.
            if(maxMinLines!=null){
                SPath maxLine = maxMinLines[0];
                SPath minLine = maxMinLines[1];
                // The middle area uses a null vertical value, and each other kind reuses the same
                // two lines with a shift. Down and OffsetLow are negated, so verUp 3 and verDown 2
                // give shifts 3 and -2.
                SpatialArea area = TrajectoryAreas.getMetricArea(maxLine,minLine,null);
                areas.put("LeftMiddle",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verUp);
                areas.put("LeftUp",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verDown);
                areas.put("LeftDown",area);
                // High and Low are built only when the detector allows them; otherwise their keys
                // stay absent, and lookups for them later return null.
                if(trimDetection.canUseHighLow()){
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verHigh);
                    areas.put("LeftHigh",area);
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verLow);
                    areas.put("LeftLow",area);
                }
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verOffset);
                areas.put("LeftOffsetHigh",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verOffset);
                areas.put("LeftOffsetLow",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verGroundOffset);
                areas.put("LeftGroundOffset",area);
            }
            maxMinLines = TrajectoryAreas.getMaxMinLines(trajectoryPath,trimDetection.getHorRightMin(),trimDetection.getHorRightMax());
            if(maxMinLines!=null){
                SPath maxLine = maxMinLines[0];
                SPath minLine = maxMinLines[1];
                SpatialArea area = TrajectoryAreas.getMetricArea(maxLine,minLine,null);
                areas.put("RightMiddle",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verUp);
                areas.put("RightUp",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verDown);
                areas.put("RightDown",area);
                if(trimDetection.canUseHighLow()){
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verHigh);
                    areas.put("RightHigh",area);
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verLow);
                    areas.put("RightLow",area);
                }
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verOffset);
                areas.put("RightOffsetHigh",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verOffset);
                areas.put("RightOffsetLow",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verGroundOffset);
                areas.put("RightGroundOffset",area);
            }
        }else if(propertyChanged.equals("detector.hor_left_min") || propertyChanged.equals("detector.hor_left_max")){
            areas.remove("LeftMiddle");
            areas.remove("LeftUp");
            areas.remove("LeftDown");
            areas.remove("LeftHigh");
            areas.remove("LeftLow");
            areas.remove("LeftOffsetHigh");
            areas.remove("LeftOffsetLow");
            areas.remove("LeftGroundOffset");
            SpatialArea area;
            SPath[] maxMinLines = TrajectoryAreas.getMaxMinLines(trajectoryPath,-trimDetection.getHorLeftMin(),-trimDetection.getHorLeftMax());
            if(maxMinLines!=null){
                SPath maxLine = maxMinLines[0];
                SPath minLine = maxMinLines[1];
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,null);
                areas.put("LeftMiddle",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verUp);
                areas.put("LeftUp",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verDown);
                areas.put("LeftDown",area);
                if(trimDetection.canUseHighLow()){
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verHigh);
                    areas.put("LeftHigh",area);
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verLow);
                    areas.put("LeftLow",area);
                }
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verOffset);
                areas.put("LeftOffsetHigh",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verOffset);
                areas.put("LeftOffsetLow",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verGroundOffset);
                areas.put("LeftGroundOffset",area);
            }
        }else if(propertyChanged.equals("detector.hor_right_min") || propertyChanged.equals("detector.hor_right_max")){            
            areas.remove("RightMiddle");
            areas.remove("RightUp");
            areas.remove("RightDown");
            areas.remove("RightHigh");
            areas.remove("RightLow");
            areas.remove("RightOffsetHigh");
            areas.remove("RightOffsetLow");
            areas.remove("RightGroundOffset");
            SpatialArea area;
            SPath[] maxMinLines = TrajectoryAreas.getMaxMinLines(trajectoryPath,trimDetection.getHorRightMin(),trimDetection.getHorRightMax());
            if(maxMinLines!=null){
                SPath maxLine = maxMinLines[0];
                SPath minLine = maxMinLines[1];
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,null);
                areas.put("RightMiddle",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verUp);
                areas.put("RightUp",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verDown);
                areas.put("RightDown",area);
                if(trimDetection.canUseHighLow()){
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verHigh);
                    areas.put("RightHigh",area);
                    area = TrajectoryAreas.getMetricArea(maxLine,minLine,verLow);
                    areas.put("RightLow",area);
                }
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verOffset);
                areas.put("RightOffsetHigh",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,-verOffset);
                areas.put("RightOffsetLow",area);
                area = TrajectoryAreas.getMetricArea(maxLine,minLine,verGroundOffset);
                areas.put("RightGroundOffset",area);
            }
        }else if(propertyChanged.equals("detector.ver_up") || propertyChanged.equals("detector.ver_down")){
            areas.remove("LeftUp");
            areas.remove("LeftDown");
            areas.remove("RightUp");
            areas.remove("RightDown");
            SpatialArea centerArea,newArea;
            if((centerArea=areas.get("LeftMiddle"))!=null){
                newArea = TrajectoryAreas.getMetricArea(centerArea,verUp);
                areas.put("LeftUp",newArea);
                newArea = TrajectoryAreas.getMetricArea(centerArea,-verDown);
                areas.put("LeftDown",newArea);
            }
            if((centerArea=areas.get("RightMiddle"))!=null){
                newArea = TrajectoryAreas.getMetricArea(centerArea,verUp);
                areas.put("RightUp",newArea);
                newArea = TrajectoryAreas.getMetricArea(centerArea,-verDown);
                areas.put("RightDown",newArea);
            }
        }else if(propertyChanged.equals("detector.ver_high") || propertyChanged.equals("detector.ver_low")){
            areas.remove("LeftHigh");
            areas.remove("LeftLow");
            areas.remove("RightHigh");
            areas.remove("RightLow");
            if(trimDetection.canUseHighLow()){
                SpatialArea centerArea,newArea;
                if((centerArea=areas.get("LeftMiddle"))!=null){
                    newArea = TrajectoryAreas.getMetricArea(centerArea,verHigh);
                    areas.put("LeftHigh",newArea);
                    newArea = TrajectoryAreas.getMetricArea(centerArea,verLow);
                    areas.put("LeftLow",newArea);
                }
                if((centerArea=areas.get("RightMiddle"))!=null){
                    newArea = TrajectoryAreas.getMetricArea(centerArea,verHigh);
                    areas.put("RightHigh",newArea);
                    newArea = TrajectoryAreas.getMetricArea(centerArea,verLow);
                    areas.put("RightLow",newArea);
                }
            }
        }else if(propertyChanged.equals("detector.ver_offset")){
            areas.remove("LeftOffsetHigh");
            areas.remove("LeftOffsetLow");
            areas.remove("RightOffsetHigh");
            areas.remove("RightOffsetLow");
            SpatialArea centerArea,newArea;
            if((centerArea=areas.get("LeftMiddle"))!=null){
                newArea = TrajectoryAreas.getMetricArea(centerArea,verOffset);
                areas.put("LeftOffsetHigh",newArea);
                newArea = TrajectoryAreas.getMetricArea(centerArea,-verOffset);
                areas.put("LeftOffsetLow",newArea);
            }
            if((centerArea=areas.get("RightMiddle"))!=null){
                newArea = TrajectoryAreas.getMetricArea(centerArea,verOffset);
                areas.put("RightOffsetHigh",newArea);
                newArea = TrajectoryAreas.getMetricArea(centerArea,-verOffset);
                areas.put("RightOffsetLow",newArea);
            }
        }else if(propertyChanged.equals("detector.ver_ground_offset")){
            areas.remove("LeftGroundOffset");
            areas.remove("RightGroundOffset");
            SpatialArea centerArea,newArea;
            if((centerArea=areas.get("LeftMiddle"))!=null){
                newArea = TrajectoryAreas.getMetricArea(centerArea,verGroundOffset);
                areas.put("LeftGroundOffset",newArea);
            }
            if((centerArea=areas.get("RightMiddle"))!=null){
                newArea = TrajectoryAreas.getMetricArea(centerArea,verGroundOffset);
                areas.put("RightGroundOffset",newArea);
            }
        }
        // The trim type comes from the listener, not from the constructor argument. Middle bands
        // are always included; the first matching mode in the order up/down, high/low, offset,
        // ground offset adds its group.
        int trimType = listener.getTrimType();
        bands.clear();
        SpatialArea area = areas.get("LeftMiddle");
        if(area!=null){
            // Each band is the metric area transformed back from the local metric CRS into the
            // trajectory CRS.
            CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
            bands.put("LeftMiddle",band);
        }
        area = areas.get("RightMiddle");
        if(area!=null){
            CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
            bands.put("RightMiddle",band);
        }
        if(TrimDetection.upDownActivated(trimType)){
            area = areas.get("LeftUp");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("LeftUp",band);
            }
            area = areas.get("LeftDown");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("LeftDown",band);
            }
            area = areas.get("RightUp");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("RightUp",band);
            }
            area = areas.get("RightDown");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("RightDown",band);
            }
        }else if(TrimDetection.highLowActivated(trimType)){
            area = areas.get("LeftHigh");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("LeftHigh",band);
            }
            area = areas.get("LeftLow");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("LeftLow",band);
            }
            area = areas.get("RightHigh");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("RightHigh",band);
            }
            area = areas.get("RightLow");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("RightLow",band);
            }
        }else if(TrimDetection.offsetActivated(trimType)){
            area = areas.get("LeftOffsetHigh");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("LeftOffsetHigh",band);
            }
            area = areas.get("LeftOffsetLow");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("LeftOffsetLow",band);
            }
            area = areas.get("RightOffsetHigh");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("RightOffsetHigh",band);
            }
            area = areas.get("RightOffsetLow");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("RightOffsetLow",band);
            }
        }else if(TrimDetection.groundOffsetActivated(trimType)){
            area = areas.get("LeftGroundOffset");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("LeftGroundOffset",band);
            }
            area = areas.get("RightGroundOffset");
            if(area!=null){
                CRSSpatialObject band = TrajectoryAreas.getTransformedArea(area,metricCRS,trajectoryCRS);
                bands.put("RightGroundOffset",band);
            }
        }
        
        // Only the middle bands are saved, as their SpatialArea objects in the trajectory CRS,
        // with null for a missing side; this runs on every update, including refreshes.
        CRSSpatialObject left = bands.get("LeftMiddle"), right = bands.get("RightMiddle");
        TrajectoryAreas.saveAreas(listener.getDirectoryToSaveAreas(), trajectoryCRS,
                left==null ? null : (SpatialArea)left.getObject(), right==null ? null : (SpatialArea)right.getObject());
    }
    
    /**
     * Returns the live map, which is cleared and refilled by each later update.
     */
    public HashMap<String,CRSSpatialObject> getBands(){
        return bands;
    }
    
    /**
     * A null name or null focus gives false; the focus "Offset" or "GroundOffset" matches every
     * band. Any other focus is a substring test, so "Up" matches "LeftUp" and "RightUp", and
     * "Left" matches every left band.
     */
    public boolean hasFocus(String bandName){
        if(bandName!=null && bandFocus != null){
            if(bandFocus.equals("Offset"))return true;
            if(bandFocus.equals("GroundOffset"))return true;
            return bandName.contains(bandFocus);
        }
        return false;
    }
    
    /**
     * Only the two middle names are treated specially. In ground offset mode the middle bands are
     * hidden and all others are shown, whatever the focus. Otherwise, the focus Up, Down, High,
     * Low or Offset shows the non-middle bands, while no focus or any other focus, such as
     * "GroundOffset", shows only the middle ones.
     */
    public boolean showThisBand(String bandName){
        if(bandName==null)return false;
        if(focusGained==null){
            if(TrimDetection.groundOffsetActivated(listener.getTrimType())){
                if(bandName.equals("LeftMiddle") || bandName.equals("RightMiddle"))return false;
                return true;
            }
            if(bandName.equals("LeftMiddle") || bandName.equals("RightMiddle"))return true;
            return false;
        }else{
            if(TrimDetection.groundOffsetActivated(listener.getTrimType())){
                if(bandName.equals("LeftMiddle") || bandName.equals("RightMiddle"))return false;
                return true;
            }
            if(focusGained.equals("Up") || focusGained.equals("Down")){
                if(bandName.equals("LeftMiddle") || bandName.equals("RightMiddle"))return false;
                return true;
            }
            if(focusGained.equals("High") || focusGained.equals("Low")){
                if(bandName.equals("LeftMiddle") || bandName.equals("RightMiddle"))return false;
                return true;
            }
            if(focusGained.equals("Offset")){
                if(bandName.equals("LeftMiddle") || bandName.equals("RightMiddle"))return false;
                return true;
            }
            if(bandName.equals("LeftMiddle") || bandName.equals("RightMiddle"))return true;
            return false;
        }
    }
    
    /**
     * Storing a focus does not trigger a rebuild; it only changes later hasFocus answers.
     */
    public void setBandFocus(String bandFocus){
        this.bandFocus = bandFocus;
    }
    
    /**
     * Read by showThisBand on each call, so the visible set changes as soon as this is set.
     */
    public void setFocusGained(String focus){
        this.focusGained = focus;
    }
    
    public String getFocusGained(){
        return focusGained;
    }
    
    public TrimDetection getTrimDetection(){
        return trimDetection;
    }
    
    /**
     * Delegates to the detector, which fills the given Properties for the requested trim type.
     */
    public void getTrimProperties(int trimType, Properties properties){
        trimDetection.getProperties(trimType,properties);
    }
    
    /**
     * Changes the detector's values without rebuilding anything; refreshTrajectoryBands with the
     * changed property name, or a full calculation, is needed before the bands reflect them.
     */
    public void setTrimProperties(Properties properties){
        trimDetection.setProperties(properties);
    }
    
}
