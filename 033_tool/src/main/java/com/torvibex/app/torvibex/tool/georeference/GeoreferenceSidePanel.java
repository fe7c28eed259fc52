/*
 * Builds a sidebar panel and a tab panel for one georeferencing kind, chosen by the type constant,
 * and rebuilds their content when the desktop switches between 2D and 3D map views. The
 * constructor creates only the helper that matches the type, fills both panels from it, and then
 * registers for workspace events. In 3D view only the point-cloud kind shows its panels, and in 2D
 * view only the image and vector kinds do. Any other combination gets an explanatory label in the
 * sidebar and an empty tab panel. The point-cloud forwarding methods do nothing unless that helper
 * exists.
 */
package com.torvibex.app.torvibex.tool.georeference;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.georeferencing.GeoreferenceImage;
import com.torvibex.app.torvibex.tool.georeferencing.GeoreferencePointCloud;
import com.torvibex.app.torvibex.tool.georeferencing.GeoreferenceVector;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

public class GeoreferenceSidePanel implements WorkspaceElementListener {

    // Constants
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VECTOR = 1;
    public static final int TYPE_POINT_CLOUD = 2;

    // Attributes
    private JPanel sidebarPanel;
    private JPanel tabPanel;
    private Application application;
    /**
     * Expected to be one of the three TYPE constants. Any other value leaves every helper null;
     * the sidebar then shows only a label and the tab panel stays empty.
     */
    private int type;
    private GeoreferenceImage image;
    private GeoreferenceVector vector;
    private GeoreferencePointCloud pointCloud;
    /**
     * Starts empty; PointTableModel reads its rows from this list by index.
     */
    private ArrayList<GeoPoint> points;

    // Constructors

    public GeoreferenceSidePanel(Application application, int type) {
        this.application = application;
        this.type = type;
        points = new ArrayList<GeoPoint>();
        // Only one helper is created and the other two stay null, which is why the update methods
        // branch on type and the forwarders check pointCloud for null.
        if(this.type == TYPE_IMAGE) {
            image = new GeoreferenceImage(this.application, true);
        }
        else if(this.type == TYPE_VECTOR) {
            vector = new GeoreferenceVector(this.application, true);
        }
        else if(this.type == TYPE_POINT_CLOUD) {
            pointCloud = new GeoreferencePointCloud(this.application, true);
        }
        // Both containers must exist before updateSidebar and updateTabPanel run, because those
        // methods call removeAll on them.
        sidebarPanel = OrbitComponents.createPanel(new BorderLayout());
        tabPanel = OrbitComponents.createPanel(new BorderLayout());
        updateSidebar();
        updateTabPanel();
        // Registered last, so any later view-switch event finds both panels already built.
        this.application.getWorkspace().addElementListener(this);
    }

    // Private methods

    private void updateSidebar() {
        sidebarPanel.removeAll();
        if(application.getDesktop().isView3D()) {
            if(type == TYPE_POINT_CLOUD) {
                sidebarPanel.add(pointCloud.getSidebarPanel(), BorderLayout.CENTER);
            }
            else {
                JPanel pnl = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
                pnl.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.georeference.sidebar.label.map2D", "Map 2D is required")));
                sidebarPanel.add(pnl, BorderLayout.CENTER);
            }
        }
        else {
            if(type == TYPE_IMAGE) {
                sidebarPanel.add(image.getSidebarPanel(), BorderLayout.CENTER);
            }
            else if(type == TYPE_VECTOR) {
                sidebarPanel.add(vector.getSidebarPanel(), BorderLayout.CENTER);
            }
            else {
                JPanel pnl = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
                pnl.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.georeference.sidebar.label.map3D", "Map 3D is required")));
                sidebarPanel.add(pnl, BorderLayout.CENTER);
            }
        }
        // Swing does not lay out and redraw a shown container after its children change, so both
        // calls are needed after the swap.
        sidebarPanel.revalidate();
        sidebarPanel.repaint();
    }

    /**
     * Mirrors updateSidebar but adds no placeholder, so a kind that does not fit the current view
     * leaves the tab panel empty.
     */
    private void updateTabPanel() {
        tabPanel.removeAll();
        if(application.getDesktop().isView3D()) {
            if(type == TYPE_POINT_CLOUD) {
                tabPanel.add(pointCloud.getTabPanel(), BorderLayout.CENTER);
            }
        }
        else {
            if(type == TYPE_IMAGE) {
                tabPanel.add(image.getTabPanel(), BorderLayout.CENTER);
            }
            else if(type == TYPE_VECTOR) {
                tabPanel.add(vector.getTabPanel(), BorderLayout.CENTER);
            }
        }
        tabPanel.revalidate();
        tabPanel.repaint();
    }
    
    /**
     * Read-only two-column view of points: the name and the mean fault.
     */
    private final class PointTableModel extends AbstractTableModel {

        @Override
        public final int getRowCount() {
            return points.size();
        }
        
        @Override
        public final int getColumnCount() {
            return 2;
        }
        
        @Override
        public final String getColumnName(int column) {
            if(column == 0) {
                return Settings.getLanguage("torvibex_tools.georeference.table.model.name", "Name");
            }
            if(column == 1) {
                return Settings.getLanguage("torvibex_tools.georeference.table.model.mean_fault", "Mean Fault");
            }
            // An unexpected index falls back to the index itself as text; column 2, for example,
            // is titled "2".
            return column + "";
        }
            
        @Override
        public final Object getValueAt(int row, int column) {
            // JTable only asks for rows below getRowCount, which keeps this index within the list.
            GeoPoint pt = points.get(row);
            String value = "";
            if(column == 0) {value = pt.getName();}
            // The mean fault is turned into text through string concatenation, so the initial
            // value shows as "0.0". Any column other than 0 or 1 yields an empty string.
            if(column == 1) {value = pt.getMeanFault()+"";}
            return value;
        }
        
        @Override
        public final boolean isCellEditable(int row, int column) {
            return false;
        }
        
    }

    // Public methods

    public JPanel getSidebarPanel() {
        return sidebarPanel;
    }

    public JPanel getTabPanel() {
        return tabPanel;
    }

    /**
     * Does something only for the point-cloud kind; for image or vector panels pointCloud is null
     * and this is a no-op.
     */
    public void setViewCRSIfNull() {
        if(pointCloud != null) {
            pointCloud.setViewCRSIfNull();
        }
    }

    /**
     * Like setViewCRSIfNull, this only forwards when a point-cloud helper exists; the helper hands
     * the CRS to the module before loading the file.
     */
    public void openGeoRefDataWithProjectFile(File projectFile) {
        if(pointCloud != null) {
            pointCloud.openGeoRefDataWithProjectFile(projectFile);
        }
    }
    
    // Override methods of WorkspaceElementListener

    @Override
    public void changedWorkspaceElement(ToolWorkspace workspace, String messageType, String elementName) {
        // Only visibility changes of the four map elements matter here. The null check on
        // elementName keeps the equals calls from failing, and both panels are rebuilt because
        // each depends on isView3D.
        if(messageType.equals("setElementVisible") && (elementName != null)) {
            if(elementName.equals("torvibex_map") || elementName.equals("torvibex_map2D") || elementName.equals("torvibex_map3D") || elementName.equals("torvibex_mapGL")) {
                updateSidebar(); // view switch between 2D and 3D requires sidebar modifications (visibility of tabpanel changes)
                updateTabPanel();
            }
        }
    }
}
