package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.AbstractDataType;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**
 * Base point cloud datatype. 
 * 
 */
public final class PointCloudDataType extends AbstractDataType implements DataType {
    /**
     * Identifier shared by getDataTypeIdentifier and the factory.
     */
    public static final String TYPE = "pointcloud";    
    
    private Properties props;
    private PointCloudLayer.RenderParameters renderParameters;
    private PointCloudLayerControlPanel controlPanel;    
    
    private I_OrbitClient client;
    
    private ArrayList<DataSet> dataSets;
    private String imageFileName;
        
    /**
     * Create a point cloud from a location that is an OrbIt file
     * @param location Location
     * @param props Properties (not used)
     * @throws Exception
     */
    public PointCloudDataType(DataSetLocation location, Properties props) throws Exception {
        super(location);
        this.props = props;
        Message.print("PointCloudDataType", "Creating pointcloud datatype '"+location.getLocation()+"'");
        
        //
        //  Create OrbIt client
        //
        client = OrbitClientFactory.create();
        // The client must be open before addPointCloudDataSet(String), which opens datasets
        // through it.
        client.open();
        
        //
        //  Load
        //
        renderParameters = new PointCloudLayer.RenderParameters();
        
        String loc = location.getLocation();
        this.dataSets = new ArrayList<DataSet>();
        addPointCloudDataSet(loc);
        // User name is the location without path and extension, for example "/data/scan.laz" gives
        // "scan".
        location.setUserName(Files.trimPathAndExtension(loc));     
    }
    
    /**
     * Create a point cloud from a location that does not exist
     * @param location Location
     * @param dataSet One dataset to use as CRS reference, or null
     * @param props Properties (not used)
     * @throws Exception
     */
    public PointCloudDataType(DataSetLocation location, DataSet dataSet, Properties props) throws Exception {
        super(location);
        this.props = props;
        
        //
        //  Create OrbIt client
        //
        client = OrbitClientFactory.create();
        client.open();
        
        //
        //  Load
        //
        renderParameters = new PointCloudLayer.RenderParameters();
        dataSets = new ArrayList<DataSet>();
        if (dataSet != null) {
            addPointCloudDataSet(dataSet);
        }
    }    
    
    /**
     * Get render parameters
     * @return Render parameters
     */
    public final PointCloudLayer.RenderParameters getRenderParameters() {
       return renderParameters;
    }
    
    public final PointCloudLayerControlPanel getRenderParameterControlPanel(Component parent, boolean setLastRange, String legendFile) {
        // The panel is built once and cached, so later calls ignore setLastRange and legendFile.
        if (controlPanel == null) {
            JFrame frame = (JFrame)Components.getParentFrame(parent);
            controlPanel = new PointCloudLayerControlPanel(1, frame, renderParameters, this, true, true);
            // A user legend file takes precedence over the initial colorization.
            boolean haveLegend = controlPanel.setUserPointCloudLegendFile(legendFile);
            if (haveLegend) {
                controlPanel.refreshComponents();                
            } else {
                controlPanel.setInitialColorization(setLastRange); 
            }
            // getLocationOnScreen throws when the component is not showing, hence the check. The
            // dialog is placed 30 px right and down of the parent.
            if (parent.isShowing()) {
                Point p = parent.getLocationOnScreen();
                controlPanel.getDialog().setLocation(p.x + 30, p.y + 30);
            }
        }
        return controlPanel;
    }
    
    // ------------------------------    
   
    /**
     * Get the datasets
     * @return Datasets
     */
    public final DataSet[] getPointCloudDataSets() {
        // Returns a new array, so changing it does not change the held list.
        return dataSets.toArray(new DataSet[] {});
    }
    
    /**
     * Add a pointcloud dataset to the type
     * @param dataSet DataSet, must have the same CRS as the first dataset
     */
    public final void addPointCloudDataSet(DataSet dataSet) throws Exception {
        Message.print("PointCloudDataType", "Adding pointcloud dataset '"+dataSet.getDataSetName()+"'");
        // The first dataset's CRS is the reference. Every later dataset must match its string
        // exactly or an exception is thrown and the dataset is not added.
        if (dataSets.size() > 0) {
            String crs0 = dataSets.get(0).getDataSetDescription().getCRS();
            String crs1 = dataSet.getDataSetDescription().getCRS();
            if (!crs1.equals(crs0)) {
                throw new RuntimeException("PointCloudDataType : New pointcloud dataset CRS "+crs1+" does not match first CRS "+crs0+" ("+dataSets.get(0).getDataSetName()+")");
            }
        }
        dataSets.add(dataSet);
    }
    
    /**
     * Remove a pointcloud dataset from the type
     * @param dataSet DataSet 
     * @param close Close dataset in Orbit
     * @return True if dataset removed
     */
    public final boolean removePointCloudDataSet(DataSet dataSet, boolean close) throws Exception {
        // Returns true whether or not the dataset was held. If the first dataset is removed, the
        // next one becomes the CRS reference.
        dataSets.remove(dataSet);
        if (close) {
            dataSet.close();
        }
        return true;
    }
    
    /**
     * Add a pointcloud dataset to the type
     * @param dsName DataSet name
     * @return Loaded point cloud dataset
     */
    public final DataSet addPointCloudDataSet(String dsName) throws Exception {
        Message.print("PointCloudDataType", "Adding pointcloud dataset '"+dsName+"'");
        I_DataSet dataSet = client.openDataSet(dsName);
        addPointCloudDataSet(dataSet);
        return dataSet;
    }
    
    /**
     * Remove a pointcloud dataset from the type
     * @param dsName Dataset name
     * @param close Close dataset in Orbit
     * @return True if dataset removed
     */
    public final boolean removePointCloudDataSet(String dsName, boolean close) throws Exception {
        // Returns false only when the client finds no dataset by that name.
        I_DataSet dataSet = client.findDataSet(dsName);
        if (dataSet == null) {
            return false;
        }
        return removePointCloudDataSet(dataSet, close);
    }

    // ------------------------------    
    
    /**
     * Get the image used as preview or null if none. May be used to display the datatype
     * @return Image file name or null
     */
    public final String getImageFileName() {
        return imageFileName;
    }
    
    /**
     * Set the image used as a preview in displays
     * @param imageFileName Image name
     */
    public final void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
    
    // ------------------------------
    
    @Override
    public final String getDataTypeIdentifier() {
        return TYPE;
    }
    
    @Override
    public final String getCRS() throws Exception {
        // Throws when no dataset has been added.
        return dataSets.get(0).getDataSetDescription().getCRS();
    }

    @Override
    public final SpatialBounds getSpatialBounds() throws Exception {
        // Union of all dataset bounds. With no datasets this is a fresh, empty SpatialBounds.
        SpatialBounds bounds = new SpatialBounds();
        for (DataSet dataSet : dataSets) {
            bounds.add(dataSet.getBounds());
        }        
        return bounds;
    }

    @Override
    public final DataType[] getEmbeddedDataTypes() {
        return new DataType[] {};
    }

    @Override
    public final Layer[] createLayers(Object renderContext) {
        // Every layer shares this type's renderParameters, so a change made through one layer
        // applies to all.
        return new Layer[] {
            new PointCloudLayer(this, getLocation(), renderParameters)
        };
    }

    @Override
    public final boolean hasCreatedLayer(Layer layer) {
        if (!(layer instanceof PointCloudLayer)) {
            return false;
        }
        PointCloudLayer pcl = (PointCloudLayer)layer;
        // Layers are matched to this type by location, not by identity.
        return pcl.getDataTypeLocation().same(getLocation());
    }

    @Override
    public final void editLayerParameters(Layer layer, Component parent, LayerUseContext renderContext) {
        if (!(layer instanceof PointCloudLayer)) {
            return;
        }
        PointCloudLayer pcl = (PointCloudLayer)layer;
        // Uses the layer's own control panel, not the one cached by
        // getRenderParameterControlPanel.
        PointCloudLayerControlPanel panel = pcl.getParameterControlPanel(parent, false, null);
        panel.setLayerUseContext(pcl, renderContext, false);
        panel.setVisible(true);
    }

    @Override
    public final MouseGesture[] getLayerMouseGestures(Layer layer) {
        return new MouseGesture[] {};
    }

    @Override
    public final ViewOverlay[] getLayerOverlays(Layer layer) {
        return new ViewOverlay[] {};
    }

    @Override
    public final void addLayerActions(Layer layer, JPopupMenu popup) {
        // None
    }
    
    // ------------------------------  
    
    @Override
    public final void closeGroup() throws Exception {
        // Each close has its own try block, so one failure does not stop the rest or the client
        // close.
        for (DataSet dataSet : dataSets) {
            try {
                dataSet.close();
            } catch (Exception ex) {
                Message.printError("PointCloudDataType", ex, "Error while closing dataset");
            }
        }  
        dataSets.clear();
        
        if (client != null) {
            try {
                client.close();
            } catch (Exception ex) {
                Message.printError("PointCloudDataType", ex, "Error while closing orbit client");  
            }
        }
        // After this, datasets can no longer be opened by name.
        client = null;
        
        // Parent cleanup runs after this type's datasets and client are released.
        super.closeGroup();
    }
    
    // ------------------------------
    
    /**
     * Check the point cloud has color
     * @return True if color
     */
    public final boolean hasColor() throws Exception {
        // Only the first dataset is sampled. An empty type reports no color.
        if (dataSets.size() == 0) {
            return false;
        }
        return HasColorCheck.hasColor(dataSets.get(0));
    }
    
    /**
     * Check the point cloud has intensity
     * @return True if intensity
     */
    public final boolean hasIntensity() throws Exception {
        // Only the first dataset is sampled. An empty type reports no intensity.
        if (dataSets.size() == 0) {
            return false;
        }
        return HasColorCheck.hasIntensity(dataSets.get(0));
    }
}
