package com.torvibex.app.torvibex.tool.util;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.mapping.util.GeoreferenceMappingListener;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.app.torvibex.tool.georeference.GeoreferenceSidePanel;
import com.torvibex.app.torvibex.tool.image.ConvertImageFormatSidePanel;
import com.torvibex.app.torvibex.tool.image.MakeMultiresolutionImageSidePanel;
import com.torvibex.app.torvibex.tool.mesh.OptimizeMeshSidePanel;
import com.torvibex.app.torvibex.tool.pointcloud.ConvertPointCloudSidePanel;
import com.torvibex.app.torvibex.tool.pointcloud.OptimizePointCloudSidePanel;
import com.torvibex.app.torvibex.tool.vector_data.ConvertVectorDataSidePanel;
import com.torvibex.app.torvibex.tool.vector_data.OptimizeVectorDataSidePanel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.c3dtiles.tools.CCGenerateLOD;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.pointcloud.format.las.file.LASReader;
import com.torvibex.orbitx.pointcloud.format.vortex.VortexProvider;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Manage tool panel (format conversion, data optimization, etc) - using tabs
 *
 */
public class BrowseManagePanel implements GeoreferenceMappingListener, ChangeListener {

    /**
     * Manage panel type for format conversion tools
     */
    public static final String TYPE_CONVERT = "CONVERT";
    /**
     * Manage panel type for data optimization tools
     */
    public static final String TYPE_OPTIMIZE = "OPTIMIZE";
    /**
     * Manage panel type for georeference tools
     */
    public static final String TYPE_GEOREFERENCE = "GEOREFERENCE";
    /**
     * Application instance
     */
    private Application application;
    /**
     * Type of tool
     */
    private String type;
    /**
     * Panel and tabs
     */
    private JPanel panel;
    private OTabPanel tabPanel;
    /**
     * Only the side panels and tabs of the chosen type are created; the rest stay null. The
     * setters and navigate methods below check for null, so a call that does not match the type
     * does nothing.
     */
    private ConvertImageFormatSidePanel imageConvertSidePanel;
    private ConvertVectorDataSidePanel vectorConvertSidePanel;
    private ConvertPointCloudSidePanel pointCloudConvertSidePanel;
    private MakeMultiresolutionImageSidePanel imageOptimizeSidePanel;
    private OptimizeVectorDataSidePanel vectorOptimizeSidePanel;
    private OptimizePointCloudSidePanel pointCloudOptimizeSidePanel;
    private OptimizeMeshSidePanel meshOptimizeSidePanel;
    private GeoreferenceSidePanel imageGeoreferenceSidePanel;
    private GeoreferenceSidePanel vectorGeoreferenceSidePanel;
    private GeoreferenceSidePanel pointCloudGeoreferenceSidePanel;
    private JPanel imageTab;
    private JPanel vectorTab;
    private JPanel pointCloudTab;
    private JPanel meshTab;
    /**
     * Plug-in panels (only used in case of georeference tool)
     */
    private PluginPanel imagePluginPanel, vectorPluginPanel, pointCloudPluginPanel;

    /**
     * Constructor
     *
     * @param application
     * @param type
     */
    public BrowseManagePanel(Application application, String type) {

        this.application = application;
        this.type = type;

        BrowseManagePanel t = this;
        t.panel = OrbitComponents.createPanel(new BorderLayout());
        t.tabPanel = OrbitComponents.createTabPanel(0.5f);
        t.tabPanel.setSmallTabs(true);

        /**
         * Add this as change listener to be able to listen to change events,
         * e.g. tab changes
         */
        t.tabPanel.addChangeListener(this);

        // type is compared with equals, so a null type throws here. An unknown type leaves every
        // tab null, and the tab panel is added empty.
        if (t.type.equals(TYPE_CONVERT)) {

            /**
             * Open manage panel in tab convert
             */
            t.imageConvertSidePanel = new ConvertImageFormatSidePanel(this);
            t.imageTab = t.imageConvertSidePanel.getPanel();
            t.vectorConvertSidePanel = new ConvertVectorDataSidePanel(this);
            t.vectorTab = t.vectorConvertSidePanel.getPanel();
            t.pointCloudConvertSidePanel = new ConvertPointCloudSidePanel(this);
            t.pointCloudTab = t.pointCloudConvertSidePanel.getPanel();

        } else if (t.type.equals(TYPE_OPTIMIZE)) {

            /**
             * Open manage panel in tab optimizes
             */
            t.imageOptimizeSidePanel = new MakeMultiresolutionImageSidePanel(this);

            // In the simplified application, the image and vector optimize side panels are still
            // created, so their setters run, but they get no tab. Navigating to those tabs then
            // does nothing.
            if (!Start.isSimplifiedApplication()) {
                t.imageTab = t.imageOptimizeSidePanel.getPanel();
            }

            t.vectorOptimizeSidePanel = new OptimizeVectorDataSidePanel(this);

            if (!Start.isSimplifiedApplication()) {
                t.vectorTab = t.vectorOptimizeSidePanel.getPanel();
            }

            t.pointCloudOptimizeSidePanel = new OptimizePointCloudSidePanel(this);
            t.pointCloudTab = t.pointCloudOptimizeSidePanel.getPanel();

            /**
             * Check to see if 'CCGenerateLOD' (i.e. tool for mesh LOD
             * generation) is available
             */
            boolean meshToolIsAvailable = CCGenerateLOD.isAvailable();
            Message.print("BrowseManagePanel", "Tool 'CCGenerateLOD' available? " + meshToolIsAvailable);

            // The mesh tab is always added for OPTIMIZE, even when CCGenerateLOD is not available.
            // Only the side panel receives the availability flag.
            t.meshOptimizeSidePanel = new OptimizeMeshSidePanel(this, meshToolIsAvailable);
            t.meshTab = t.meshOptimizeSidePanel.getPanel();

        } else if (t.type.equals(TYPE_GEOREFERENCE)) {

            /**
             * Open manage panel in tab geo-reference (0 = image, 1 = vector,
             * 2 = point cloud)
             */
            t.imageGeoreferenceSidePanel = new GeoreferenceSidePanel(application, 0);
            t.imageTab = t.imageGeoreferenceSidePanel.getSidebarPanel();

            t.vectorGeoreferenceSidePanel = new GeoreferenceSidePanel(application, 1);
            t.vectorTab = t.vectorGeoreferenceSidePanel.getSidebarPanel();

            t.pointCloudGeoreferenceSidePanel = new GeoreferenceSidePanel(application, 2);
            t.pointCloudTab = t.pointCloudGeoreferenceSidePanel.getSidebarPanel();

            String tabName = Settings.getLanguage("torvibex.tools.browse.tab.geo", "Georeference");

            /**
             * Create plug-in panel
             */
            String fullTabName = tabName + " " + Settings.getLanguage("torvibex.tools.browse.tab.image", "Image");
            // getTabPanel may return null. In that case no plug-in panel exists for this data
            // type, and refreshTabPanel never shows one for it.
            JPanel geoReferenceTabPanel = t.imageGeoreferenceSidePanel.getTabPanel();
            if (geoReferenceTabPanel != null) {
                t.imagePluginPanel = new PluginPanel(null, geoReferenceTabPanel).setLabel(fullTabName);
            }

            /**
             * Create plug-in panel
             */
            String vectorTabName = tabName + " " + Settings.getLanguage("torvibex.tools.browse.tab.vector", "Vector");
            JPanel vectorTabPanel = t.vectorGeoreferenceSidePanel.getTabPanel();
            if (vectorTabPanel != null) {
                t.vectorPluginPanel = new PluginPanel(null, vectorTabPanel).setLabel(vectorTabName);
            }

            /**
             * Create plug-in panel
             */
            String pointCloudTabName = tabName + " " + Settings.getLanguage("torvibex.tools.browse.tab.point_cloud", "Point Cloud");
            JPanel pointCloudTabPanel = t.pointCloudGeoreferenceSidePanel.getTabPanel();
            if (pointCloudTabPanel != null) {
                t.pointCloudPluginPanel = new PluginPanel(null, pointCloudTabPanel).setLabel(pointCloudTabName);
            }

        }


        /**
         * Add tabs
         */
        if (t.imageTab != null) {
            // Tabs are added in a fixed order: image, vector, point cloud, mesh. Null tabs are
            // skipped, so a tab's index depends on the type and on simplified mode; select tabs by
            // component, not by index.
            t.tabPanel.addTab(Resources.getImageIcon("DSItem-Type-Image.gif"), t.imageTab, OrbitNaming.getTextImage());
        }

        if (t.vectorTab != null) {
            t.tabPanel.addTab(Resources.getImageIcon("DSItem-Type-Hybrid.gif"), t.vectorTab, OrbitNaming.getTextVector());
        }

        if (t.pointCloudTab != null) {
            t.tabPanel.addTab(Resources.getImageIcon("DSItem-Type-PointCloud.gif"), t.pointCloudTab, OrbitNaming.getTextPointCloud());
        }

        if (t.meshTab != null) {
            t.tabPanel.addTab(Resources.getImageIcon("DSItem-Type-Mesh.png"), t.meshTab, OrbitNaming.getTextMesh());
        }

        t.panel.add(t.tabPanel, BorderLayout.CENTER);

        /**
         * Set this as mapping listener
         */
        if (this.type.equals(TYPE_GEOREFERENCE)) {
            // Only georeference manage panels register for georeference mapping events.
            CreateGeoreferenceFile.addGeoreferenceMappingListener(this);
        }

    }

    /**
     * Get panel
     *
     * @return
     */
    public JPanel getPanel() {
        return panel;
    }

    public UIFDesktop getDesktop() {
        return application.getDesktop();
    }

    /**
     * Removes the georeference plug-in panels from the tab area and shows the
     * one matching the selected tab
     */
    public void refreshTabPanel() {

        // All plug-in panels present are removed first, and then at most one is added back. So
        // after a refresh this class leaves no more than one georeference plug-in panel in the tab
        // area.
        TabArea tabArea = application.getWorkspace().getTabArea();

        /**
         * Remove 'image', if present
         */
        if (imagePluginPanel != null && tabArea.findPanelByComponent(imageGeoreferenceSidePanel.getTabPanel()) != null) {
            // The presence check looks up the side panel's tab component, so removePanel is only
            // called for a panel actually in the tab area.
            tabArea.removePanel(imagePluginPanel);
        }

        /**
         * Remove 'vector', if present
         */
        if (vectorPluginPanel != null && tabArea.findPanelByComponent(vectorGeoreferenceSidePanel.getTabPanel()) != null) {
            tabArea.removePanel(vectorPluginPanel);
        }

        /**
         * Remove 'point cloud', if present
         */
        if (pointCloudPluginPanel != null && tabArea.findPanelByComponent(pointCloudGeoreferenceSidePanel.getTabPanel()) != null) {
            tabArea.removePanel(pointCloudPluginPanel);
        }

        // A panel is re-added only while the manage panel is showing. A refresh while it is hidden
        // just removes them all.
        if (panel.isShowing() && type.equals(TYPE_GEOREFERENCE)) {

            JComponent selectedComponent = tabPanel.getSelectedComponent();

            /**
             * Update image panel
             */
            if (selectedComponent == imageTab && imagePluginPanel != null) {

                tabArea.addPanel(imagePluginPanel);
                tabArea.showPanel(imagePluginPanel);

                /**
                 * Update vector panel
                 */
            } else if (selectedComponent == vectorTab && vectorPluginPanel != null) {

                tabArea.addPanel(vectorPluginPanel);
                tabArea.showPanel(vectorPluginPanel);

                /**
                 * Update point cloud panel
                 */
            } else if (selectedComponent == pointCloudTab && pointCloudPluginPanel != null) {

                /**
                 * Set the view CRS, if not yet set
                 */
                pointCloudGeoreferenceSidePanel.setViewCRSIfNull();

                tabArea.addPanel(pointCloudPluginPanel);
                tabArea.showPanel(pointCloudPluginPanel);

            }

        }

    }

    /**
     * Navigates to point cloud tab
     */
    public void navigateToPointCloudTab() {

        if (pointCloudTab != null) {
            tabPanel.setSelectedComponent(pointCloudTab);
        }

    }

    /**
     * Set tool to convert the point cloud data set with index.
     *
     * @param dataSet
     * @param boundingBox
     * @param filesSetName
     */
    public void setConvertPointCloudDataSet(I_DataSet dataSet, SpatialBox boundingBox, String filesSetName) {

        if (pointCloudConvertSidePanel != null) {
            // This does nothing unless this is a CONVERT panel. The tab switch happens only after
            // the data set has been passed on.
            pointCloudConvertSidePanel.setPointCloudDataSet(dataSet, boundingBox, filesSetName);
            navigateToPointCloudTab();
        }

    }

    /**
     * Set 'optimize' tab to point cloud tab and also add path to tab
     *
     * @param pathToPodIndexFile
     */
    public void setOptimizePointCloudSourceFile(String pathToPodIndexFile) {

        if (pointCloudOptimizeSidePanel != null) {
            pointCloudOptimizeSidePanel.setSourceFile(pathToPodIndexFile);
            navigateToPointCloudTab();
        }

    }

    /**
     * Navigates to image tab
     */
    public void navigateToImageTab() {

        if (imageTab != null) {
            tabPanel.setSelectedComponent(imageTab);
        }

    }

    /**
     * Sets the data set path to convert
     *
     * @param dataSet
     */
    public void setConvertImageDataSet(I_DataSet dataSet) {

        if (imageConvertSidePanel != null) {
            imageConvertSidePanel.setImageDataSet(dataSet);
            navigateToImageTab();
        }

    }

    /**
     * Set image source path
     *
     * @param filePath
     */
    public void setOptimizeImageSourceFile(String filePath) {

        if (imageOptimizeSidePanel != null) {
            imageOptimizeSidePanel.setSourceFile(filePath);
            navigateToImageTab();
        }

    }

    /**
     * Navigates to vector tab
     */
    public void navigateToVectorTab() {

        if (vectorTab != null) {
            tabPanel.setSelectedComponent(vectorTab);
        }

    }

    /**
     * Set source of vector data set to convert
     *
     * @param dataSet
     */
    public void setConvertVectorDataDataSet(I_DataSet dataSet) {

        if (vectorConvertSidePanel != null) {
            vectorConvertSidePanel.setVectorDataDataSet(dataSet);
            navigateToVectorTab();
        }

    }

    /**
     * Calls 'tryToSetThisTab' on ConvertVectorDataSidePanel to handle incoming
     * file
     *
     * @param filePath
     */
    public void setConvertVectorSourceFile(String filePath) {

        // Navigation depends on the side panel accepting the file. If tryToSetThisTab returns
        // false, or this is not a CONVERT panel, the selected tab is left unchanged.
        boolean giveControl = false;

        if (vectorConvertSidePanel != null) {
            giveControl = vectorConvertSidePanel.tryToSetThisTab(new File(filePath));
        }

        if (giveControl) {
            navigateToVectorTab();
        }

    }

    /**
     * Sets the vector optimization file path and navigates to the vector tab
     *
     * @param filePath
     */
    public void setOptimizeVectorSourceFile(String filePath) {

        if (vectorOptimizeSidePanel != null) {
            vectorOptimizeSidePanel.setSourceFile(filePath);
            navigateToVectorTab();
        }

    }

    /**
     * Navigates to mesh tab
     */
    public void navigateToMeshTab() {

        if (meshTab != null) {
            tabPanel.setSelectedComponent(meshTab);
        }

    }

    /**
     * Sets the mesh source file and navigates to mesh tab.
     *
     * @param filePath
     */
    public void setOptimizeMeshSourceFile(String filePath) {

        if (meshOptimizeSidePanel != null) {
            meshOptimizeSidePanel.setSourceFile(filePath);
            navigateToMeshTab();
        }

    }

    /**
     * Handle change listener events - here, we have a change listener on
     * neighboring tab panel (e.g. 'image', 'vector', 'point cloud' tabs, etc.).
     *
     * @param e
     */
    @Override
    public void stateChanged(ChangeEvent e) {

        // Only events from this panel's own tab panel count, and only georeference panels react. A
        // tab switch there swaps which plug-in panel is shown.
        if (tabPanel == e.getSource()) {
            if (type.equals(TYPE_GEOREFERENCE)) {
                refreshTabPanel();
            }
        }

    }

    /**
     * Shows a dialog to choose the output coordinate system
     *
     * @param desktop
     * @param view_crs Input CRS. Use desktop default CRS if null.
     * @return the output coordinate system, or null if the dialog has been
     * cancelled
     */
    public static String chooseCRS(
            UIFDesktop desktop, String view_crs) {

        // A null or blank input, for example "  ", falls back to the viewport's CRS, and then to
        // 3395 if that is also null. The result is whatever CRSChooser.editCRS returns.
        if (view_crs == null || view_crs.trim().length() == 0) {
            view_crs = desktop.getViewport().getViewDefinition().getCRS();
        }
        if (view_crs == null) {
            view_crs = "3395";
        }

        view_crs = CRSChooser.editCRS(
                desktop,
                desktop.getViewportComponent().getComponent(), view_crs);
        return view_crs;
    }

    /**
     * Get default current CRS
     *
     * @param viewport
     * @return
     */
    public static String getDefaultCRS(I_Viewport viewport) {

        /**
         * Retrieve CRS in settings
         */
        String crs;

        // The order is: the preference default, then the viewport CRS, then 3395. The first
        // non-null value wins.
        if ((crs = PreferenceManager.getDefaultCRS()) != null) {
            return crs;
        }

        /**
         * Use viewport CRS code
         */
        if ((crs = viewport.getViewDefinition().getCRS()) != null) {

            /**
             * Rectify CRS code if compound
             */
            CRS crso;

            // A viewport code that CRSFactory cannot resolve is ignored, and 3395 is returned. A
            // compound CRS is replaced by its encoded string code, and a dynamic CRS by 3395. Any
            // other code is returned as it is.
            if ((crso = CRSFactory.findCRS(crs)) != null) {

                if (crso.isCompound()) {
                    crs = CRS.encodeCRSCode(crso.getStringCode());
                } else if (CRSFactory.isDynamicCRS(crso.getCode())) {
                    crs = "3395";
                }

                return crs;

            }

        }

        /**
         * Default to WGS 84 Mercator
         */
        return "3395";

    }

    /**
     * Get the source CRS
     *
     * @param filePath Path to file
     * @param viewport Used only if source CRS isn't found, and also if CRS
     * cannot be found just set to 3395 - WGS 84 / World Mercator
     * @return
     */
    public static String getSourceCRS(String filePath, I_Viewport viewport) {

        // Sources are tried in this order: resource CRS, .prj file, LAS header, POD file, mesh.
        // The first non-null result is returned. An exception in any step skips all later steps
        // and falls through to the default CRS.
        try {

            String strCRS;

            if ((strCRS = CRS.encodeCRSCode(DataSetCRS.getResourceCRS(filePath))) != null) {
                return strCRS;
            }

            /**
             * Trying to use "*_.prj" file for projection
             */
            CRS prjCRS;

            // The .prj path is built from filePath by Files.replaceExtension. The code of the CRS
            // returned is used.
            if ((prjCRS = CRSFactory2.addFileCRS(Files.replaceExtension(filePath, "prj"))) != null) {
                return "" + prjCRS.getCode();
            }

            /**
             * Trying to extract CRS from Header of LAS file
             */
            if (filePath.endsWith(".las")) {

                LASReader lasReader = new LASReader(filePath);

                CRS headereCRS = lasReader.getHeaderRecord().getFileCRS();

                // This print is diagnostic only and does not affect the CRS returned.
                Message.print("BrowseManagePanel", "GPS-time ? " + PointAttribute.hasAttribute(lasReader.getPointAttributes(), StandardAttributes.GPS_TIME));

                // The reader is closed before the header CRS is checked, so it is not left open
                // when this returns.
                lasReader.close();

                if (headereCRS != null) {
                    return "" + headereCRS.getCode();
                }

            }

            /**
             * Trying to use internal file for projection
             */
            if (filePath.endsWith(".pod")) {

                CRS gmxCRS = VortexProvider.getFileCRS(filePath);

                if (gmxCRS != null) {
                    return "" + gmxCRS.getCode();
                }

            }

            /**
             * Trying to extract CRS from mesh file
             */
            String strNodeCRS = MeshUtils.getCRS(filePath);
            // The mesh step is tried for every file type, including LAS and POD files whose own
            // steps found nothing.
            if (strNodeCRS != null) {
                return strNodeCRS;
            }

        } catch (Exception e) {
            Message.printError("BrowseManagePanel", e, "Error while get source CRS");
        }

        /**
         * Fall back to default CRS
         */
        String selectedCRS = getDefaultCRS(viewport);
        Message.printWarning("BrowseManagePanel", "We use default CRS '" + selectedCRS + "'!");

        return selectedCRS;

    }

    /**
     * Try to set the file on another tab than the given one
     *
     * @param notThisTab Don't try to set this panel/tab, if provided
     * @param file
     */
    public void tryToSetOtherTab(JPanel notThisTab, File file) {

        // A null notThisTab returns at once, without trying any tab.
        if (notThisTab == null) {
            return;
        }

        /**
         * Try the other tabs of this manage panel, in order
         */
        if (type.equals(TYPE_CONVERT)) {

            if (notThisTab != imageTab) {

                Message.print("BrowseManagePanel", "Try to show 'image' tab (CONVERT)");

                boolean isSet = imageConvertSidePanel.tryToSetThisTab(file);

                if (isSet) {
                    navigateToImageTab();
                    return;
                }

            }

            if (notThisTab != vectorTab) {

                Message.print("BrowseManagePanel", "Try to show 'vector' tab (CONVERT)");

                boolean isSet = vectorConvertSidePanel.tryToSetThisTab(file);

                if (isSet) {
                    navigateToVectorTab();
                    return;
                }

            }

            if (notThisTab != pointCloudTab) {

                Message.print("BrowseManagePanel", "Try to show 'point cloud' tab (CONVERT)");

                boolean isSet = pointCloudConvertSidePanel.tryToSetThisTab(file);

                if (isSet) {
                    navigateToPointCloudTab();
                    return;
                }

            }

        } else if (type.equals(TYPE_OPTIMIZE)) {

            if (notThisTab != imageTab) {

                Message.print("BrowseManagePanel", "Try to show 'image' tab (OPTIMIZE)");

                boolean isSet = imageOptimizeSidePanel.tryToSetThisTab(file);

                if (isSet) {
                    navigateToImageTab();
                    return;
                }

            }

            if (notThisTab != vectorTab) {

                Message.print("BrowseManagePanel", "Try to show 'vector' tab (OPTIMIZE)");

                boolean isSet = vectorOptimizeSidePanel.tryToSetThisTab(file);

                if (isSet) {
                    navigateToVectorTab();
                    return;
                }

            }

            if (notThisTab != pointCloudTab) {

                Message.print("BrowseManagePanel", "Try to show 'point cloud' tab (OPTIMIZE)");

                boolean isSet = pointCloudOptimizeSidePanel.tryToSetThisTab(file);

                if (isSet) {
                    navigateToPointCloudTab();
                    return;
                }

            }

            if (notThisTab != meshTab) {

                Message.print("BrowseManagePanel", "Try to show 'mesh' tab (OPTIMIZE)");

                boolean isSet = meshOptimizeSidePanel.tryToSetThisTab(file);

                if (isSet) {
                    navigateToMeshTab();
                    return;
                }

            }

        }

    }

    /**
     * Set 'geo reference' project file on the point cloud georeference panel
     */
    public void setGeoreferenceProjectFile(File prjFile) {

        // The point cloud georeference side panel exists only for GEOREFERENCE panels. For other
        // types this does nothing.
        if (pointCloudGeoreferenceSidePanel != null) {

            Message.print("BrowseManagePanel", "Set new Project File = " + prjFile);
            pointCloudGeoreferenceSidePanel.openGeoRefDataWithProjectFile(prjFile);

        }

    }

}
