/*
 * Adapts one project resource to the workspace's resource interface, in one of three modes fixed
 * at construction: a DEM loaded as a texture model, a basemap project, or a generic project. The
 * create factories set the identifiers, and open resolves the storage file through the session
 * manager or a context share before loading the model or the project. openView then builds one
 * GenericResourceView per viewer, keyed by viewer id in a sorted map, and replays any stored
 * legend states onto it. Legend setters store a LegendState and replay its values as synthetic
 * change events through the handle methods. Layer visibility combines the global legend, the
 * legend of each layer type and the reference flags. Most queries read project, which only open or
 * createFromProject set.
 */
package com.torvibex.orbitx.publisher.generic;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.ContextShareResource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.geomodel.TextureModel;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.vector.VectorDataModel;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbit.core.rendergl.vector.VectorRendering;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLegend;
import com.torvibex.orbitx.publisher.dataset.MeshLayer;
import com.torvibex.orbitx.publisher.mobile.MobileProjectFactory;
import com.torvibex.orbitx.publisher.publics.DEMResource;
import com.torvibex.orbitx.publisher.publics.M3DResource;
import com.torvibex.orbitx.publisher.publics.M3DResourceView;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.SessionManager;
import com.torvibex.orbitx.publisher.publics.SymbolLibraryUtil;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.publisher.publics.model.ChangeEvent;
import com.torvibex.orbitx.publisher.publics.model.ElevationStyle;
import com.torvibex.orbitx.publisher.publics.model.StateWorkspace;
import com.torvibex.orbitx.publisher.publics.model.ViewMetadata;
import com.torvibex.orbitx.publisher.publics.model.workspace.LegendModifier;
import com.torvibex.orbitx.publisher.publics.model.workspace.LegendState;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerPropertyChangeListener;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Images;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * GenericResource is an implementation of M3DResource for project file resources
 * which can be recognized by GenericProjectFactory.
 */
public class GenericResource implements DEMResource, M3DResource, ViewerPropertyChangeListener {

    /** TAG is used to mark console outputs */
    private static String TAG = "GenericResource";
    
    /** A link to the workspace */
    private M3DWorkspace workspace;

    /** The session manager gives access to resource files */
    private SessionManager sessionManager;

    /** The resource file name (full path) */
    private String fileName;

    /** The identifier of this resource */
    private Long resourceId;

    /** The generic project which represents the content of the map */
    private GenericProject project;

    /** A map of resource views for viewers */
    private TreeMap<String, GenericResourceView> resourceViews;

    /** Basic model for DEM */
    private TextureModel demModel;

    /**
     * Set to true only at the end of a successful open and back to false by close. While it is
     * true, open returns early, and getCRS only looks at views when it is set.
     */
    public boolean isOpen;

    /**
     * Fixed at construction and exclusive with isDEM, because the constructor throws when both are
     * given. It selects the ortho branch of open and the basemap visibility rule, which replaces
     * the legend-based rule in updateVisibility.
     */
    public boolean isBasemap;
    
    /**
     * Fixed at construction. A DEM loads demModel instead of a project, gets no resource view in
     * openView, and acts on viewers only through their global elevation model.
     */
    public boolean isDEM;

    /**
     * Only honoured for basemaps. In non-reference viewers it allows the basemap layers to show
     * when the render mode check against "3d" passes.
     */
    private boolean showBasemapOn3D = false;

    /**
     * Used only in reference viewers, where the matching layer type is shown only if its flag is
     * set. Non-reference viewers ignore all four flags. All three vector types share
     * referenceVectors.
     */
    private boolean referenceVectors = false;
    private boolean referencePointClouds = false;
    private boolean referenceImages = false;
    private boolean referenceMeshes = false;

    /**
     * Whether this DEM's model is pushed as the global elevation model of every viewer in the
     * group. It is false until setUseDEM changes it.
     */
    private boolean useDEM = false;

    /**
     * Each field holds the last LegendState passed to the matching setClient...Legend call, or
     * null before that. The handlers write incoming values into the same object through
     * setDefault, and openView replays the non-null ones onto every new view.
     */
    private LegendState pointCloudLegend = null;
    private LegendState imageLegend = null;
    private LegendState vectorPointLegend = null;
    private LegendState vectorLineLegend = null;
    private LegendState vectorAreaLegend = null;
    /**
     * Gates the other legends: updateVisibility changes a layer type only when both this legend
     * and that type's legend are set.
     */
    private LegendState globalLegend = null;
    private LegendState meshLegend = null;

    /** The time filter */
    private TimePeriod timePeriod;

    /** The tag filter */
    private String tagFilter;

    /** The resource declaration */
    private Resource resource;

    /**
     * Create a resource with a file name on local disk.
     */
    public static GenericResource createLocal(M3DWorkspace workspace, int resourceId, String fileName, boolean isBasemap, boolean isDEM) {
        // For a local file, only the id and file fields of the declaration are assigned here. open
        // therefore skips sessionManager.openResource because resource is non-null, and skips
        // getServerFileName because fileName is already set, unless the context-share branch
        // replaces it.
        GenericResource res = new GenericResource(workspace, isBasemap, isDEM);
        // The int id is widened to a Long and also stored in the declaration, so getResourceId and
        // hasResourceId agree.
        res.resourceId = new Long(Numbers.intToLong(resourceId));
        res.fileName = fileName;
        res.resource = new Resource();
        res.resource.id = res.resourceId;
        res.resource.file = fileName;
        return res;
    }

    /**
     * Create a resource with a resourceId from a context share.
     */
    public static GenericResource createContextShare(M3DWorkspace workspace, int resourceId, String fileName, boolean isBasemap, boolean isDEM)
    {
        // No declaration is built, so open fetches it by id from the session manager. The preset
        // fileName is overwritten when the fetched declaration names a context share.
        GenericResource res = new GenericResource(workspace, isBasemap, isDEM);
        res.resourceId = new Long(Numbers.intToLong(resourceId));
        res.fileName = fileName;
        return res;
    }

    /**
     * Create a resource from a resource declaration.
     */
    public static GenericResource createFromResource(M3DWorkspace workspace, Resource resource, boolean isBasemap, boolean isDEM) {
        // fileName stays null, so open resolves it either from a context share or through
        // getServerFileName(resource.file).
        GenericResource res = new GenericResource(workspace, isBasemap, isDEM);
        res.resourceId = resource.id;
        res.resource = resource;
        return res;
    }

    
    /**
     * Create a resource from a resource identifier.
     */
    public static GenericResource createFromResourceId(M3DWorkspace workspace, int resourceId, boolean isBasemap, boolean isDEM) {
        // Neither the declaration nor the file name is set, so open fills both from the session
        // manager using this id.
        GenericResource res = new GenericResource(workspace, isBasemap, isDEM);
        res.resourceId = new Long(Numbers.intToLong(resourceId));
        return res;
    }

    /**
     * Create a resource with a GenericProject that was already opened
     */
    public static GenericResource createFromProject(M3DWorkspace workspace, GenericProject project, boolean isBasemap, boolean isDEM) {
        // The project is already set, but isOpen stays false and fileName stays null. A later call
        // to open resolves the file name from the declaration and builds a new project in place of
        // this one.
        GenericResource res = new GenericResource(workspace, isBasemap, isDEM);
        res.project = project;
        res.resource = project.getResource();
        res.resourceId = project.getResource().id;
        return res;
    }
            
    /**
     * Private constructor. Use create functions to instanciate resources.
     */
    private GenericResource(M3DWorkspace workspace, boolean isBasemap, boolean isDEM)
    {
        this.workspace = workspace;
        // The session manager is read from the workspace once and cached. Every later open, close
        // and createProject call goes through it.
        this.sessionManager  = workspace.getSessionManager();
        this.isBasemap = isBasemap;
        this.isDEM = isDEM;
        isOpen = false;
        // The TreeMap keeps views sorted by viewer id. The "first view" used by getBoundingBox,
        // findAttributeDefinitions and searchAttributes is therefore the one with the smallest id
        // in string order.
        resourceViews = new TreeMap<String, GenericResourceView>();
        // The check runs after the fields are assigned, but the exception aborts construction, so
        // no factory can return a resource that is both DEM and basemap.
        if (isBasemap && isDEM) {
            throw new RuntimeException("A resource cannot be dem and basemap!");
        }

        // Make sure that the default symbol library is loaded!
        SymbolLibraryUtil.getDefaultSymbolLibrary();

    }

    /**
     * Null for a DEM opened through open, and for a mobile basemap whose ortho sibling file was
     * not found.
     */
    public GenericProject getProject() {
        return this.project;
    }
    
    @Override
    public Long getResourceId() {
        return resourceId;
    }

    /**
     * Reads the declaration, so a resource from createContextShare or createFromResourceId can
     * answer only after open has fetched it.
     */
    public String getResourceName()
    {
        return resource.name;
    }

    @Override
    public ArrayList<String> getResourceLocations() {
        // Always returns a one-element list holding the project location, so a project must exist.
        ArrayList<String> locations = new ArrayList<>();
        locations.add(project.getLocation());
        return locations;
    }

    /**
     * Null until open resolves it for resources created from a declaration or an id.
     */
    @Override
    public String getResourceFileName() {
        return fileName;
    }
    
    /**
     * Null when no DEM model was loaded: for every non-DEM resource, and for a mobile DEM whose
     * dtm sibling file was missing.
     */
    public String getDEMFileName() {
        if (demModel == null) return null;
        return demModel.getFileName();
    }    
    
    @Override
    public ArrayList<String> getPhotoResourceTags(String photoIdentifier, String prefix)
    {
        // This resource type has no photo tags, so callers receive null rather than an empty list.
        return null;
    }

    @Override
    public ArrayList<String> getTags(String tagPrefixFilter, boolean recursive) {
        // Tags and time periods both come back as null, not as an empty list, while there is no
        // project. This includes a DEM opened by open, which loads only demModel.
        if (this.project == null) return null;
        return this.project.getTags(tagPrefixFilter, recursive);
    }
    
    @Override
    public ArrayList<TimePeriod> getTimePeriods(boolean recursive) {
        if (this.project == null) return null;
        return this.project.getTimePeriods(recursive);
        
    }

    @Override
    public void setTagFilter(String selectedTag, boolean isChecked)
    {
        // The filter is stored so that views created later by createResourceView start with the
        // same tag. Every existing view is updated before visibility is recomputed.
        this.tagFilter = selectedTag;
        for (String viewerId : resourceViews.keySet()) {
            GenericResourceView resourceView = resourceViews.get(viewerId);
            resourceView.setTagFilter(selectedTag);
        }
        // Recomputes the visibility of every ready view, because a filter change can show or hide
        // layers.
        updateVisibility();
    }

    @Override
    public void setTimeFilter(String viewerId, TimePeriod period, boolean isSelected) {

        // If the viewerId is not given, we set the time
        // filter for every view
        if (viewerId == null) this.timePeriod = period;

        // Apply every time period that has the specific
        // viewer id (or all of them if applying everything).
        String[] viewerIds = this.resourceViews.keySet().toArray(new String[0]);
        for (String id : viewerIds) {
            if (viewerId == null || Strings.equals(id, viewerId)) {
                GenericResourceView resourceView = this.resourceViews.get(id);
                resourceView.setTimeFilter(period);
            }
        }

        // Update visibility
        updateVisibility();
    }
    
    @Override
    public M3DResource open() throws Exception {
       
        // Calling open twice is harmless while the resource is open; it returns this so that calls
        // can be chained.
        if (isOpen) {
            return this;
        }

        // Only resources built without a declaration fetch it here, using resourceId.
        if (resource == null) {
            resource = sessionManager.openResource(this.resourceId);
        }

        // Check if file is in a context share and it has been already opened
        if (Strings.equals(resource.storage_space_type, "contextshare"))
        {
            // An already opened share that holds the declared file is reused, and its main file
            // path becomes the storage file name.
            ContextShareResource csResource = sessionManager.findContextShareResourceByFile(resource.file);
            if (csResource != null) {
                this.fileName = csResource.getAbsoluteMainFileName();
            }
            else {
                String[] splitted = Strings.split(Strings.substringFrom(resource.file, Strings.getLength("context-share://")), "/");
                String shareName = splitted[0];
                // This local shadows the field. The field is set below only from the main file
                // name of the share that the server opens.
                String fileName = splitted[1];

                // Ask server to open context share resource
                ContextShareResource share = sessionManager.openContextShareResource(shareName, fileName);
                this.fileName = share.getAbsoluteMainFileName();
            }
        }

        // Resolve the filename if it was not done by the context share
        if (this.fileName == null) {
            this.fileName = sessionManager.getServerFileName(resource.file);
        }

        Message.print(TAG, "Storage filename: " + this.fileName);

        // Depending on the resource state we will either load a model file
        // or an omi project file.
        if(isDEM) {
            Message.print(TAG, "Opening DEM...");
            // A mobile project keeps its DEM as dtm/dtm.omi next to the resource file. If that
            // sibling does not exist, demModel stays null and the resource opens without elevation
            // data.
            if (MobileProjectFactory.isMobileProjectResource(fileName))
            {
                Message.print(TAG, "We have mobile resource...");
                String omiName = "dtm/dtm.omi";
                String demProjectFile = FileSystem.getSiblingFile(fileName, omiName);
                Message.print(TAG, "DEM location: " + demProjectFile);
                // waitFor blocks until the asynchronous existence check completes, so open stays
                // synchronous.
                Boolean demExists = FileSystem.existsAsync(demProjectFile).waitFor();
                Message.print(TAG, "DEM exists? " + demExists);
                if (demExists)
                    this.demModel = TextureModel.openFile(1, demProjectFile);
            }
            else {
                // Any other DEM file is opened directly as the texture model.
                this.demModel = TextureModel.openFile(1, this.fileName);
            }
        }
        else if(isBasemap) {
            // Load an ortho project (the OMI may be a sibling of this fileName)
            Message.print(TAG, "Opening Ortho...");
            // The basemap mirrors the DEM branch with ortho/ortho.omi. When that sibling is
            // missing, project stays null even though open still marks the resource open.
            if (MobileProjectFactory.isMobileProjectResource(fileName))
            {
                Message.print(TAG, "We have mobile resource...");
                String omiName = "ortho/ortho.omi";
                String orthoProjectFile = FileSystem.getSiblingFile(fileName, omiName);
                Message.print(TAG, "Ortho location: " + orthoProjectFile);
                Boolean orthoExists = FileSystem.existsAsync(orthoProjectFile).waitFor();
                Message.print(TAG, "Ortho exists? " + orthoExists);
                if (orthoExists)
                    this.project = createProject(orthoProjectFile);
            }
            else {
                this.project = createProject(this.fileName);
            }
        }
        else {
            Message.print(TAG, "Opening Generic resource...");
            // Every non-DEM, non-basemap resource becomes a generic project opened from the
            // resolved file name. createProject blocks until it is ready.
            this.project = createProject(this.fileName);

        }
        // Reached only when every step succeeded. An exception leaves isOpen false, with resource
        // and fileName possibly already filled in, so open can be called again.
        isOpen = true;
        return this;
    }

    @Override
    public M3DResourceView openView(M3DView view) throws Exception {
        // A DEM creates no resource view. It only applies or clears its model as the global
        // elevation model of all viewers, depending on useDEM.
        if (isDEM) {
            updateDEMUse();
        }
        else if(isBasemap) {
            // Basemap and generic resources both get a resource view keyed by viewer id. A second
            // openView for the same viewer replaces the map entry.
            GenericResourceView vectorLayer = createResourceView(view);
            resourceViews.put(view.getViewerId(), vectorLayer);
        } else {
            GenericResourceView vectorLayer = createResourceView(view);
            resourceViews.put(view.getViewerId(), vectorLayer);
        }

        // Make sure to update the basemap visibility when the
        // rendering mode changes.
        view.getMapViewer().addPropertyListener(this);

        // Wait shortly for layer views to be ready.
        GenericResourceView resourceView = resourceViews.get(view.getViewerId());
        // Blocks until the view is ready so that the legend replays below find a usable view. For
        // a DEM there is no view, this is skipped, and the method returns null.
        if (resourceView != null) resourceViews.get(view.getViewerId()).isReady().waitFor();

        // Set legend on the resource view
        if (globalLegend != null) {
            // Stored legend states are replayed onto the new view, with the global legend first.
            // The mesh legend is not replayed here.
            setClientGlobalLegend(view, globalLegend);
        }
        if (imageLegend != null) {
            setClientImageLegend(view, imageLegend);
        }
        if (pointCloudLegend != null) {
            setClientPointCloudLegend(view, pointCloudLegend);
        }
        if (vectorPointLegend != null) {
            setClientVectorPointLegend(view, vectorPointLegend);
        }
        if (vectorLineLegend != null) {
            setClientVectorLineLegend(view, vectorLineLegend);
        }
        if (vectorAreaLegend != null) {
            setClientVectorAreaLegend(view, vectorAreaLegend);
        }

        return resourceView;
    }    
    
    /**
     * Returns null for a viewer without a view of this resource, which includes every viewer of a
     * DEM.
     */
    @Override
    public M3DResourceView findView(M3DView view) {
        return resourceViews.get(view.getViewerId());
    }

    @Override
    public void closeView(M3DView view) {
        // Undoes the listener registration made in openView, so render-mode changes in this viewer
        // no longer reach the basemap rule.
        view.getMapViewer().removePropertyListener(this);

        // Remove DEM background model from MapViewer
        if (isDEM && demModel == view.getMapViewer().getGlobalElevationModel()) {
            view.getMapViewer().setGlobalElevationModel(null);
        }

        // Find view on the resource
        GenericResourceView rv = resourceViews.get(view.getViewerId());
        if (rv != null) {
            // The view is closed with the render manager's last GL frame when a manager exists,
            // otherwise with null.
            GLGraphics lastFrame = null;
            ViewRenderManager m = view.getMapViewer().getViewComponent().getGLRenderManager();
            if (m != null) lastFrame = m.getLastFrameGL();
            rv.close(lastFrame);
        }
        // The entry is removed even if no view was registered, and the repaint shows the viewer
        // without this resource.
        resourceViews.remove(view.getViewerId());
        view.getMapViewer().repaint(true);
    }

    @Override
    public void close() {
        // Iterates over a copy of the keys because closeView removes entries from resourceViews
        // during the loop.
        for (String viewId : resourceViews.keySet().toArray(new String[0])) {
            closeView(resourceViews.get(viewId).getView());
        }
        if (project != null) project.close();
        // The session manager is told to close the resource by id whether or not a project was
        // ever opened.
        sessionManager.closeResource(this.resourceId);
        isOpen = false;
    }

    @Override
    public M3DResource waitForReady() {
        // Blocks on each view's readiness promise in viewer-id order, and returns at once when
        // there are no views.
        for (String viewerId : resourceViews.keySet()) {
            GenericResourceView view = resourceViews.get(viewerId);
            view.isReady().waitFor();
        }
        return this;
    }

    @Override
    public M3DResource waitForViewerReady(M3DView view) {
        // Viewers without a view of this resource return at once instead of blocking.
        if (resourceViews != null && resourceViews.containsKey(view.getViewerId())) {
            GenericResourceView rv = resourceViews.get(view.getViewerId());
            rv.isReady().waitFor();
        }
        return this;
    }

    @Override
    public void setQueryPosition(CRSCoordinate position)
    {
        return;
    }

    public void setShowBasemapOn3D(boolean value)
    {
        // Has no effect on non-basemap resources. For a basemap, the new value is applied to every
        // ready view immediately.
        if (this.isBasemap) {
            this.showBasemapOn3D = value;
            updateBasemapVisibilities();
        }
    }

    public void updateBasemapVisibilities()
    {
        // Only basemaps change here. Image, point cloud and the three vector layer types are
        // switched together, and meshes are left untouched.
        if (this.isBasemap) {

            for (String viewerId : resourceViews.keySet()) {
                GenericResourceView rv = resourceViews.get(viewerId);
                // Views still loading are skipped. The then-hook added in createResourceView runs
                // updateVisibility once they resolve.
                if (rv.isReady().isResolved()) {
                    // Reference viewers always show the basemap. Other viewers show it only with
                    // showBasemapOn3D set and a render mode that passes the "3d" check, so a
                    // non-reference 2d viewer hides every layer type.
                    boolean isVisible = rv.getViewer().isReference() ||
                            (this.showBasemapOn3D && rv.getViewer().getRenderMode() == "3d");
                    rv.setImageVisible(isVisible);
                    rv.setPointCloudVisible(isVisible);
                    rv.setVectorLineVisible(isVisible);
                    rv.setVectorPointVisible(isVisible);
                    rv.setVectorAreaVisible(isVisible);
                    rv.getViewer().repaint(true);
                }
            }
        }
    }

    @Override
    public void setReferenceVisibilities(boolean referenceImages, boolean referencePointClouds, boolean referenceVectors, boolean referenceMeshes)
    {
        // Stores which layer types stay visible in reference viewers, then recomputes, because
        // these flags only take effect through updateVisibility.
        this.referenceVectors = referenceVectors;
        this.referencePointClouds = referencePointClouds;
        this.referenceImages = referenceImages;
        this.referenceMeshes = referenceMeshes;
        updateVisibility();
    }

    public void updateVisibility()
    {
        // Recomputes visibility from the stored state rather than toggling it, so repeated calls
        // give the same result.
        for (String viewerId : resourceViews.keySet())  {

            GenericResourceView rv = resourceViews.get(viewerId);
            // Views not yet resolved are skipped, and readiness is checked once per view.
            if (rv.isReady().isResolved())
            {
                // Basemaps apply their own rule, which scans all views, and the loop then moves on
                // without applying any legend.
                if (isBasemap) {
                    updateBasemapVisibilities();
                    continue;
                }

                // A layer type is shown when the global legend is visible for this viewer and the
                // type's own legend is visible. In a reference viewer the matching reference flag
                // must also be set. For example, both legends visible in a reference viewer with
                // referenceVectors false gives hidden.
                if (this.globalLegend != null && this.vectorPointLegend != null) {
                    boolean isVisible = this.globalLegend.isVisible(viewerId) && this.vectorPointLegend.visibility;
                    if (rv.getViewer().isReference()) isVisible = this.referenceVectors && isVisible;
                    rv.setVectorPointVisible(isVisible);
                    rv.getViewer().repaint(true);
                }
                if (this.globalLegend != null && this.vectorLineLegend != null) {
                    boolean isVisible = this.globalLegend.isVisible(viewerId) && this.vectorLineLegend.visibility;
                    if (rv.getViewer().isReference()) isVisible = this.referenceVectors && isVisible;
                    rv.setVectorLineVisible(isVisible);
                    rv.getViewer().repaint(true);
                }
                if (this.globalLegend != null && this.vectorAreaLegend != null) {
                    boolean isVisible = this.globalLegend.isVisible(viewerId) && this.vectorAreaLegend.visibility;
                    if (rv.getViewer().isReference()) isVisible = this.referenceVectors && isVisible;
                    rv.setVectorAreaVisible(isVisible);
                    rv.getViewer().repaint(true);
                }
                if (this.globalLegend != null && this.pointCloudLegend != null) {
                    boolean isVisible = this.globalLegend.isVisible(viewerId) && this.pointCloudLegend.visibility;
                    if (rv.getViewer().isReference()) isVisible = this.referencePointClouds && isVisible;
                    rv.setPointCloudVisible(isVisible);
                    rv.getViewer().repaint(true);
                }
                // Meshes follow the same rule but use referenceMeshes in reference viewers.
                if (this.globalLegend != null && this.meshLegend != null) {
                    boolean isVisible = this.globalLegend.isVisible(viewerId) && this.meshLegend.visibility;
                    if (rv.getViewer().isReference()) isVisible = this.referenceMeshes && isVisible;
                    rv.setMeshVisible(isVisible);
                    rv.getViewer().repaint(true);
                }
                // Images use referenceImages in reference viewers.
                if (this.globalLegend != null && this.imageLegend != null) {
                    boolean isVisible = this.globalLegend.isVisible(viewerId) && this.imageLegend.visibility;
                    if (rv.getViewer().isReference()) isVisible = this.referenceImages && isVisible;
                    rv.setImageVisible(isVisible);

                }

            }

        }
    }

    public void setUseDEM(boolean value) {
        // Only a DEM reacts. Other resources ignore the call and keep useDEM false.
        if (isDEM)
        {
            this.useDEM = value;
            updateDEMUse();
        }
    }

    public void updateDEMUse()
    {
        if (!isDEM) return;
        // Every viewer in the workspace group gets the model or null, not only the viewers passed
        // to openView, so one toggle affects the whole group.
        for(MapViewer viewer : workspace.getViewerGroup().getViewers()) {
            viewer.setGlobalElevationModel(useDEM ? this.demModel : null);
            viewer.repaint(true);
        }
    }

    public OPoint3D getHeightModelIntersection(ViewDefinition view, OLine3D line3D) {
        // Returns null when no DEM model is loaded or either argument is null, before delegating
        // to the model.
        if (demModel == null) return null;
        if (view == null || line3D == null) return null;
        return this.demModel.getHeightModelIntersection(view, line3D);
    }

    @Override
    public double getSuggestedGroundHeight(M3DView view)
    {
        // Falls back to 0 when the viewer has no view of this resource or the view reports no
        // height.
        GenericResourceView rv = resourceViews.get(view.getViewerId());
        if (rv != null) {
            Double value = rv.getSuggestedGroundHeight();
            if (value != null) return value.doubleValue();
        }
        return 0;
    }

    @Override
    public String getTimestampPhoto(M3DView view) {
        return null;
    }

    @Override
    public void showTopViewFor(M3DView view) {
        // In a reference viewer with a basemap, the top view uses the basemap's CRS for that view.
        // Otherwise null is passed to the resource view.
        String destinationCRS = null;
        if (view.isReference() && view.getBasemap() != null) {
            destinationCRS = view.getBasemap().getCRS(view);
        }
        MapViewer viewer = view.getMapViewer();

        GenericResourceView rv = resourceViews.get(viewer.getViewerId());
        if (rv != null)
        {
            rv.showTopView(destinationCRS);
        }
        // Repaints even when this resource has no view in that viewer.
        viewer.repaint(true);
    }

    @Override
    public String getCRS(M3DView view)
    {
        String returnValue = null;
        MapViewer viewer = view.getMapViewer();

        // Returns null while the resource is closed or has no view in that viewer, otherwise the
        // CRS of that view.
        if (this.isOpen) {
            GenericResourceView rv = resourceViews.get(viewer.getViewerId());
            if (rv != null)
                return rv.getCRS();
        }
        
        return returnValue;
    }

    @Override
    public CRSSpatialBounds getBoundingBox(String destinationCRS)
    {
        // A null target is rejected up front because every layer's bounds are merged in that CRS.
        if (destinationCRS == null) {
            throw new RuntimeException("TargetCRS cannot be null.");
        }

        // Only the view with the smallest viewer id is used. With no views, or with no layer
        // bounds, the result is null.
        if (this.resourceViews.size() == 0) return null;

        String firstViewerId = null;
        for (String viewerId : resourceViews.keySet()) {
            firstViewerId = viewerId;break;
        }

        ArrayList<CRSSpatialBounds> rvBounds = this.resourceViews.get(firstViewerId).getLayerBounds(destinationCRS);
        if (rvBounds.size() == 0) return null;

        // Starts from the first layer's bounds and adds each further layer after
        // transformTo(destinationCRS). For example, three layers yield their union, labeled with
        // destinationCRS.
        SpatialBounds result = rvBounds.get(0).getBounds();
        for (int i=1;i<rvBounds.size();i++)
        {
            result.add(rvBounds.get(i).transformTo(destinationCRS).getBounds());
        }
        return new CRSSpatialBounds(destinationCRS, result);
    }
    
    /**
     * Request the refresh of all Mapviewers.
     */
    @Override
    public void renderViewers() {
        // render(false) is called on every viewer in the group, including viewers without a view
        // of this resource.
        for (MapViewer viewer : this.workspace.getViewerGroup().getViewers()) {
            viewer.getViewComponent().render(false);
        }
    }

    /**
     * Give access to parameters that cannot be changed by the user.
     */
    @Override
    public void checkStateWorkspace(StateWorkspace stateWorkspace)
    {
        // The spatial types are null without a project, and then no vector flag is set.
        int[] spatialTypes = getSpatialTypes();
        if (spatialTypes != null) {
            // Only the first code found in the order 10, 40, 30 sets a vector flag. For example,
            // types {30, 40} call only setVectorDataLines.
            if (Numbers.listContains(spatialTypes, 10))
                stateWorkspace.setVectorDataPoints();
            else
                if (Numbers.listContains(spatialTypes, 40))
                    stateWorkspace.setVectorDataLines();
                else
                    if (Numbers.listContains(spatialTypes, 30))
                        stateWorkspace.setVectorDataAreas();
        }

        // Set point cloud attributes
        boolean pointCloudRGB = this.project.getFileProjects().size() > 0;
        // These flags start true only when the project has at least one file, and any file lacking
        // a point cloud model or an attribute clears them. With no files they start false and no
        // point cloud is reported.
        boolean pointCloudIntensity = this.project.getFileProjects().size() > 0;
        boolean pointCloudTime = this.project.getFileProjects().size() > 0;
        boolean hasPointCloudData = this.project.getFileProjects().size() > 0;
        // The Z range starts at plus and minus infinity so that the first file's bounds replace
        // it. It ends up spanning every file that has a point cloud model.
        double minZ = Double.POSITIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (GenericProjectFile file : this.project.getFileProjects()) {
            // A single file without a point cloud model clears all four flags, so point clouds are
            // reported only when every file has one.
            if (file.getPointCloudDataModel() == null) {
                pointCloudRGB = false;
                pointCloudIntensity = false;
                pointCloudTime = false;
                hasPointCloudData = false;
                continue;
            }
            // An error while reading attributes clears the three attribute flags but keeps
            // hasPointCloudData, and that file's Z bounds still count.
            try {
                if (!file.getPointCloudDataModel().hasPointAttribute(StandardAttributes.COLOR))
                    pointCloudRGB = false;
                if (!file.getPointCloudDataModel().hasPointAttribute(StandardAttributes.INTENSITY))
                    pointCloudIntensity = false;
                if (!file.getPointCloudDataModel().hasPointAttribute(StandardAttributes.GPS_TIME))
                    pointCloudTime = false;
            }
            catch (Exception e) {
                Message.printError(TAG, e, "Error checking pointcloud attributes!");
                pointCloudRGB = false;
                pointCloudIntensity = false;
                pointCloudTime = false;
            }

            minZ = Math.min(minZ, file.getPointCloudDataModel().getFileBounds().getMinZ());
            maxZ = Math.max(maxZ, file.getPointCloudDataModel().getFileBounds().getMaxZ());
        }
        // The workspace state is changed only when point cloud data exists. Otherwise its point
        // cloud fields keep their earlier values.
        if (hasPointCloudData) {
            stateWorkspace.setPointCloud();
            stateWorkspace.pointCloudRGB = pointCloudRGB;
            stateWorkspace.pointCloudIntensity = pointCloudIntensity;
            stateWorkspace.pointCloudTime = pointCloudTime;
            stateWorkspace.pointCloudMinZ = minZ;
            stateWorkspace.pointCloudMaxZ = maxZ;
        }

        // Mesh detection uses only the resource file name, independent of the project files.
        if (MeshLayer.isMeshLayer(this.getResourceFileName())) {
            stateWorkspace.setMesh();
        }

    }

    @Override
    public boolean checkViewMetadata(M3DView view, ViewMetadata metadata, String crs) {
        return false;
    }

    @Override
    public void checkPlayFunction(M3DView view) {
    }

    private GenericResourceView getResourceView(MapViewer viewer) {
        // Returns null for viewers where openView was never called or closeView already ran.
        return resourceViews.get(viewer.getViewerId());
    }

    public void propertyChanged(MapViewer viewer, String propertyId, Object oldValue, Object newValue) {
        // Registered on each viewer in openView. The render-mode property feeds the basemap rule,
        // which is re-applied to all views.
        if (propertyId == "RenderMode") {
            updateBasemapVisibilities();
        }
    }

    /**
     * Creates a generic project with the given fileName
     */
    private GenericProject createProject(String fileName) throws Exception {
        Message.print(TAG, "Creating generic project layer");
        // The project is opened with empty properties, the session and the workspace id, and it
        // reads this.resource, so the declaration must be set first, as open does.
        GenericProject project = GenericProjectFactory.openResource(this.resource, fileName, new Properties(), sessionManager.getSession(), sessionManager.getWorkspaceId());
        // Blocks until the project is ready, so open returns only with a loaded project.
        project.isReady().waitFor();
        Message.print(TAG, "Created generic project '" + fileName + "'");
        return project;
    }

    /**
     * Creates a resource view for this GenericResource and the given view
     */
    private GenericResourceView createResourceView(M3DView view) throws Exception {
        Message.print(TAG, "Creating generic project layer");
        // A new view starts with the resource's current time and tag filters, so it matches the
        // views that received a global filter earlier.
        GenericResourceView resourceView = new GenericResourceView(this, view, null, isBasemap);
        resourceView.setTimeFilter(this.timePeriod);
        resourceView.setTagFilter(this.tagFilter);

        // For basemaps, once the view resolves, updateVisibility applies the basemap rule to every
        // ready view. updateBasemapVisibilities skips the view until then.
        if (this.isBasemap) {
            // On resolve we update all basemaps
            resourceView.isReady().then(new APromise.Fulfill<M3DResourceView, M3DResourceView>() {
                @Override
                public M3DResourceView fulfilled(M3DResourceView value) throws Exception {
                    GenericResource.this.updateVisibility();
                    return value;
                }
            }, null);
        }
        return resourceView;
    }

    public boolean hasPointCloudData() {
        // Delegates to the project, so a project must exist.
        return this.project.hasPointCloudData();
    }
    
    public boolean hasMeshData() {
        return this.project.hasMeshData();
        
    }
        
    /**
     * Returns true if the project layer has vector data.
     */
    @Override
    public boolean hasVectorData(boolean checkVisibility) {
        return this.project.hasVectorData(checkVisibility);
    }

    /**
     * Returns a set of global identifiers for the spatial content of this resource.
     */
    public int[] getSpatialTypes() {

        if (this.project != null) {
            // Null without a project, which checkStateWorkspace treats as no vector types.
            return this.project.getSpatialTypes();
        }
        return null;
    }

    /**
     * Returns a set of global identifiers for the spatial geometries of this resource.
     */
    public int[] getSpatialGeometryTypes() {
        // Unlike getSpatialTypes, there is no null check here, so a project must exist.
        return this.project.getSpatialGeometryTypes();
    }

    /**
     * Returns null if no symbol library was found on this resource.
     */
    public String getSymbolLibraryName() {
        // Returns the name of the first symbol library found, scanning the project files in order.
        // Libraries of later files are not considered.
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet dataSet = f.getVectorDataSet();
            if (dataSet != null)
            {
                SymbolLibrary library = dataSet.getSymbolLibrary();
                if (library != null) return library.getName();
            }
        }
        return null;
    }

    public ArrayList<String> getSymbolNames() {
        // Collects the names from every file's symbol library, so a name present in two libraries
        // appears twice.
        ArrayList<String> symbolNames = new ArrayList<>();
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet dataSet = f.getVectorDataSet();
            if (dataSet != null)
            {
                SymbolLibrary library = dataSet.getSymbolLibrary();
                if (library != null) {
                    for (String name : library.getSymbolNames()) {
                        symbolNames.add(name);
                    }
                }
            }
        }
        return symbolNames;
    }

    public String getSymbolDataURL(String symbolName, int size, Color outlineColor, Color fillColor) {

        // Null colors fall back to the style defaults before any symbol is rendered.
        if (outlineColor == null) outlineColor = SymbolStyle._OUTLINECOLOR.getDefaultColor();
        if (fillColor == null) fillColor = SymbolStyle._FILLCOLOR.getDefaultColor();

        ArrayList<String> symbolNames = new ArrayList<>();
        // Only the first file with a symbol library is used. The index of symbolName in that
        // library selects the texture, which is rendered at size and encoded as a data URL.
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet dataSet = f.getVectorDataSet();
            if (dataSet != null)
            {
                SymbolLibrary library = dataSet.getSymbolLibrary();
                if (library != null) {
                    int symbolIndex = library.getSymbolIndex(symbolName);
                    BufferedImage bitmap = VectorRendering.getSymbolTexture(library, symbolIndex, size, 0, outlineColor, fillColor);
                    return Images.toDataURL(bitmap);
                }
            }
        }
        return null;
    }


    @Override
    public void setClientCoverageLegend(M3DView view, LegendState state)
    {
        // Not implemented
    }
    
    @Override
    public void setClientPointCloudLegend(M3DView view, LegendState state) {
        // The state is stored first, so the handler's setDefault writes into the same object it
        // later reads values from.
        this.pointCloudLegend = state;
        // Simulate change event for all values
        for (String paramName : state.getParameterNames()) {
            // Each parameter's current default is replayed as an update event with a null
            // oldValue, so the viewer's point cloud legend is rebuilt from the full state.
            String val = state.find(paramName).defaultValue;
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = state;
            event.name = paramName;
            event.oldValue = null;
            event.newValue = val;
            handlePointCloudLegendChange(view.getMapViewer(), event);
        }
        // Visibility is replayed last as its own event, which also makes the handler recompute
        // visibility across views.
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = state;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + state.visibility;
        handlePointCloudLegendChange(view.getMapViewer(), event);
    }

    @Override
    public void setClientPhotoLegend(M3DView view, LegendState state)
    {
        // Not implemented
    }

    @Override
    public void setClientImageLegend(M3DView view, LegendState state)
    {
        // The state is stored before the replay. Only transparency and visibility events change
        // the image layer in the handler.
        this.imageLegend = state;
        // Simulate change event for all values
        for (String paramName : state.getParameterNames()) {
            String val = state.find(paramName).defaultValue;
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = state;
            event.name = paramName;
            event.oldValue = null;
            event.newValue = val;
            handleImageLegendChange(view.getMapViewer(), event);
        }
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = state;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + state.visibility;
        handleImageLegendChange(view.getMapViewer(), event);
    }

    @Override
    public void setClientVectorPointLegend(M3DView view, LegendState state)
    {
        // Only visibility is replayed as an event. The other parameters become renderer modifiers
        // through applyLegendState with geometry type 0.
        this.vectorPointLegend = state;
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = state;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + state.visibility;
        handleVectorPointLegendChange(view.getMapViewer(), event);
        applyLegendState(state, 0);
    }

    @Override
    public void setClientVectorLineLegend(M3DView view, LegendState state)
    {
        // The same pattern as the point legend, with geometry type 1 for applyLegendState.
        this.vectorLineLegend = state;
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = state;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + state.visibility;
        handleVectorLineLegendChange(view.getMapViewer(), event);
        applyLegendState(state, 1);
    }

    @Override
    public void setClientVectorAreaLegend(M3DView view, LegendState state)
    {
        // The same pattern as the point legend, with geometry type 2 for applyLegendState.
        this.vectorAreaLegend = state;
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = state;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + state.visibility;
        handleVectorAreaLegendChange(view.getMapViewer(), event);
        applyLegendState(state, 2);
    }

    private void applyClipDistance(double clipDistance)
    {
        // Set the clip distance on all layers
        for (String viewerId : resourceViews.keySet()) {
            GenericResourceView rv = resourceViews.get(viewerId);
            // Reference viewers keep their clip distance, so only the other views receive the
            // value.
            if (rv.getViewer().isReference()) continue;
            rv.setClipDistanceVectorLayers(clipDistance);
        }
    }

    private void applyDepthRendering(boolean enable)
    {
        // Set depth rendering on 3d views
        for (String viewerId : resourceViews.keySet()) {
            GenericResourceView rv = resourceViews.get(viewerId);
            // Views whose render mode equals "2d" always get depth rendering on, and the other
            // views take the legend's value.
            if ("2d".equals(rv.getView().getRenderMode())) {
                rv.setDepthRenderingVectorLayers(true);
            }
            else {
                rv.setDepthRenderingVectorLayers(enable);
            }
        }
    }

    public int getLoadState() {
        // A view reporting 2 returns 2 at once. Otherwise the result is 3 if any view reported 3,
        // else 1, which also covers having no views. For example, {1, 3, 1} gives 3 and {3, 2}
        // gives 2.
        int result = 0;
        for (String viewerId : resourceViews.keySet()) {
            GenericResourceView rv = resourceViews.get(viewerId);
            int viewState = rv.getLoadState();
            if (viewState == 2) return 2;
            if (viewState == 3) result = 3;
        }
        if (result == 3) return 3;
        return 1;
    }

    public boolean getUseWebGL()
    {
        // True when at least one view reports WebGL use, and false when there are no views.
        boolean result = false;
        for (String viewerId : resourceViews.keySet()) {
            GenericResourceView rv = resourceViews.get(viewerId);
            if (rv.getUseWebGL()) result = true;
        }
        return result;
    }

    /**
     * Check if a spatial object type can be edited by attribute. Attribute queries are not
     * supported and will not show up in the UI if this function returns false.
     */
    @Override
    public boolean getCanEditSpatialObjectType(int objectType) {
        // Starts true and turns false at the first model with this geometry whose legend modifier
        // set holds an attribute query. The break leaves only the model loop, and the flag can
        // never return to true.
        boolean canEdit = true;
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet dataSet = f.getVectorDataSet();
            if (dataSet != null)
            {
                for (VectorDataModel model : (ArrayList<VectorDataModel>) (ArrayList) dataSet.getModels()) {
                    if (model.getModelDefinition().getSpatialGeometry() == objectType)
                    {
                        // Expects the legend to have a setup for every model of the data set.
                        ModifierSet modifiers = dataSet.getLegend().getForModel(model.getModelId()).getModifierSet();
                        if (modifiers.hasAttributeQuery()) {
                            canEdit = false;
                            break;
                        }
                    }
                }
            }
        }
        return canEdit;
    }

    /**
     * Apply vector legend parameters
     */
    private void applyLegendState(LegendState state, int geometryType)
    {
        // Apply the legend state to every matching model

        if (project == null || !project.isReady().isResolved()) return;

        // clipDistance and depthRendering act on the views directly and run before the edit check,
        // so they apply even when modifiers are blocked.
        if (state.find("clipDistance") != null) {
            applyClipDistance(state.getDouble("clipDistance"));
        }

        if (state.find("depthRendering") != null) {
            applyDepthRendering(state.getBoolean("depthRendering"));
        }

        // When any model with this geometry uses an attribute query, no modifiers are written to
        // any model.
        if (!getCanEditSpatialObjectType(geometryType)) {
            return;
        }
        
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet dataSet = f.getVectorDataSet();
            if (dataSet != null)
            {
                for (VectorDataModel model : (ArrayList<VectorDataModel>) (ArrayList) dataSet.getModels()) {
                    if (model.getModelDefinition().getSpatialGeometry() == geometryType)
                    {
                        // Set modifiers in a modifier set
                        ModifierSet modifiers = dataSet.getLegend().getForModel(model.getModelId()).getModifierSet();

                        // Set all modifiers
                        for(LegendModifier m : state.modifiers)
                        {
                            // Skip generic parameters
                            if (Strings.equals(m.parameterName, "clipDistance") || 
                                    Strings.equals(m.parameterName, "depthRendering") ) continue;

                            // Apply value as modifier onto the vector data set
                            ParameterDescription parameter = findParameterDescription(dataSet, model, m.parameterName);
                            // A parameter unknown to this model's renderer is logged and skipped,
                            // and the remaining modifiers are still applied.
                            if (parameter == null)
                            {
                                Message.printWarning(TAG, "Failed to apply parameter " + m.parameterName + " because a description was not found.");
                                continue;
                            }
                            // The value is turned into a string and parsed by the parameter
                            // description into its typed form before the modifier is built.
                            Object value = parameter.valueFromString("" + m.defaultValue);
                            Modifier modifier = Modifier.create(parameter, value);
                            modifiers.add(modifier);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the global legend
     */
    @Override
    public LegendState getClientGlobalLegend()
    {
        // Only contains visibility
        return this.globalLegend;
    }

    /**
     * Set the global legend
     */
    @Override
    public void setClientGlobalLegend(M3DView view, LegendState state)
    {
        // Only contains visibility
        this.globalLegend = state;

        // Replays the global visibility. The handler fans it out to each stored layer legend with
        // that layer's own visibility.
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = state;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + state.visibility;
        this.handleGlobalLegendChange(view.getMapViewer(), event);
    }



    @Override
    public void setClientMeshLegend(M3DView view, LegendState state)
    {
        // The state is stored before the replay. Only transparency and visibility events change
        // the mesh layer in the handler.
        this.meshLegend = state;
        // Simulate change event for all values
        for (String paramName : state.getParameterNames()) {
            String val = state.find(paramName).defaultValue;
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = state;
            event.name = paramName;
            event.oldValue = null;
            event.newValue = val;
            handleMeshLegendChange(view.getMapViewer(), event);
        }
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = state;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + state.visibility;
        handleMeshLegendChange(view.getMapViewer(), event);
    }

    /**
     * This function looks for the given parameter on the given layer and dataSet and
     * returns a parameter description.
     */
    private static ParameterDescription findParameterDescription(VectorDataSet layer, VectorDataModel dataSet, String modifyParameter)
    {
        // Returns null when the layer has no legend or no setup for the model, which lets
        // applyLegendState skip the parameter.
        Legend legend = layer.getLegend();
        if (legend == null) return null;
        LegendSetup setup = legend.getForModel(dataSet.getModelId());
        if (setup == null) return null;
        return setup.getRenderer().getParameterManager().find(modifyParameter);
    }

    /**
     * This function returns a string that has a parsable value as output.
     */
    public String getDefaultParameterValue(int geometryType, String parameterName) throws Exception {
        // Returns the first match across files and model definitions with the requested geometry:
        // the raw value of an existing modifier for the parameter, otherwise the renderer's
        // default formatted by valueToString. Returns null when nothing matches.
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet dataSet = f.getVectorDataSet();
            if (dataSet != null)
            {
                ModelDefinition[] definitions = dataSet.getDataSet().getModelDefinitions();
                for (ModelDefinition definition : definitions)
                    if (definition.getSpatialGeometry() == geometryType)
                    {
                        LegendSetup setup = dataSet.getLegend().getForModel(definition.getId());
                        // Definitions without a legend setup or without this parameter are passed
                        // over, and the search continues.
                        if (setup == null) continue;
                        ParameterDescription description = setup.getRenderer().getParameterManager().find(parameterName);
                        if (description == null) continue;
                        Modifier modifier = setup.getModifierSet().find(parameterName, null);
                        if (modifier == null) {
                            return description.valueToString(description.getDefaultValue());
                        } else {
                            return modifier.getRawDefaultValue();
                        }
                    }

            }
        }
        return null;
    }

    public static void applyPointCloudLegendChange(LegendState state, PointCloudLegend pcLegend, String varName) {
        // The raw value is read once for every variable, but only the string-valued branches use
        // it.
        String legendValue = state.getValue(varName);

        if (varName.equals("color")) {
            // Starts from the current color mode, so an unrecognized name leaves the mode
            // unchanged.
            int pcLegendColor = pcLegend.getColor();
            if (legendValue.equals("fixed")) {
                pcLegendColor = PointCloudLegend.COLOR_FIXED;
            }
            if (legendValue.equals("rgb")) {
                pcLegendColor = PointCloudLegend.COLOR_RGB;
            }
            if (legendValue.equals("intensity")) {
                pcLegendColor = PointCloudLegend.COLOR_INTENSITY;
            }
            if (legendValue.equals("height")) {
                pcLegendColor = PointCloudLegend.COLOR_HEIGHT;
            }
            if (legendValue.equals("distance")) {
                pcLegendColor = PointCloudLegend.COLOR_DISTANCE;
            }
            if (legendValue.equals("level")) {
                pcLegendColor = PointCloudLegend.COLOR_LEVEL;
            }
            pcLegend.setColor(pcLegendColor);
        }
        else if (varName.equals("eyedomeLighting")) {
            pcLegend.setEDL(state.getBoolean(varName));
        }
        else if (varName.equals("colorMap")) {
            // A "fixed" color map is skipped here because a fixed color comes through colorFixed.
            // An unknown map name gives null and leaves the current map in place.
            if (!Strings.equals(legendValue, "fixed")) {
                Color[] colorMap = ElevationStyle.getNamedMap(legendValue);
                if(colorMap != null)
                    pcLegend.setColorMap(colorMap);
            }
        }
        else if (varName.equals("colorFixed")) {
            // Applies only while the color mode is "fixed". The parsed color fills both ends of a
            // two-entry map, which gives a uniform color.
            String color = state.find("color").defaultValue;
            if (Strings.equals(color, "fixed")) {
                Color[] colorMap = new Color[2];
                colorMap[0] = Colors.parseColor(legendValue, null);
                colorMap[1] = Colors.parseColor(legendValue, null);
                pcLegend.setColorMap(colorMap);
            }
        }
        else if (varName.equals("tresholdEnabled")) {
            pcLegend.setTresholdEnabled(state.getBoolean(varName));
        }
        else if (varName.equals("tresholdZ")) {
            pcLegend.setTresholdZ(state.getDouble(varName));
        }
        else if (varName.equals("tresholdColor")) {
            pcLegend.setTresholdColor(Colors.parseColor(state.getValue(varName), null));
        }
        else if (varName.equals("tresholdAboveMode")) {
            pcLegend.setTresholdAboveMode(state.getInt(varName));
        }
        else if (varName.equals("tresholdBelowMode")) {
            pcLegend.setTresholdBelowMode(state.getInt(varName));
        }
        else if (varName.equals("hidePoints")) {
            pcLegend.setHidePoints(state.getBoolean(varName));
        }
        else if (varName.equals("intensityModulation")) {
            pcLegend.setIntensityModulation(state.getBoolean(varName));
        }
        else if (varName.equals("distanceModulation")) {
            pcLegend.setDistanceModulation(state.getBoolean(varName));
        }
        else if (varName.equals("pointSize")) {
            pcLegend.setSizeModifier(state.getInt(varName));
        }
        else if (varName.equals("brightness")) {
            pcLegend.setBrightness(state.getDouble(varName));
        }
        else if (varName.equals("clipDistance")) {
            pcLegend.setClipDistance(state.getDouble(varName));
        }
        else if (varName.equals("rgbAboveIntensity")) {
            // The enable flag comes from a separate parameter, and when it is off, 0 is set
            // instead of the stored value.
            boolean enabled = state.getBoolean("rgbAboveIntensityEnabled");
            if (enabled)
                pcLegend.setRgbAboveIntensity(state.getDouble("rgbAboveIntensity"));
            else
                pcLegend.setRgbAboveIntensity(0);
        }
        else if (varName.equals("transparency")) {
            pcLegend.setTransparency(state.getDouble(varName));
        }
        else if (varName.equals("rampStyle")) {
            // Concatenating with "" turns a null value into "null", so no branch matches and the
            // ramp style is unchanged. "view", "global" and "range" map to 0, 1 and 2.
            String value = "" + legendValue;
            if (value.equals("view")) {
                pcLegend.setRampStyle(0);
            }
            if (value.equals("global")) {
                pcLegend.setRampStyle(1);
            }
            if (value.equals("range")) {
                pcLegend.setRampStyle(2);
            }
        }
        else if (varName.equals("rampRangeOffset")) {
            pcLegend.setRampRangeOffset(state.getDouble(varName));
        }
        else if (varName.equals("rampRangeSize")) {
            // Values of 0 or below are ignored, so the ramp range size only ever receives a
            // positive value.
            double value = state.getDouble(varName);
            if (value > 0) {
                pcLegend.setRampRangeSize(value);
            }
        }
        else if (varName.equals("globalMin")) {
            // A global range is kept only for intensity or height coloring, and any other color
            // mode clears both ends. For example, color "rgb" with globalMin 10 clears the range.
            String colorType = state.getValue("color");
            if (!Strings.equals(colorType, "intensity") && !Strings.equals(colorType, "height")) {
                pcLegend.clearGlobalMinMax();
            }
            else {
                pcLegend.setGlobalMin(state.getDouble(varName));
            }
        }
        else if (varName.equals("globalMax")) {
            // Set global max only for intensity or height coloring
            String colorType = state.getValue("color");
            // The mirror of the globalMin branch, so the two bounds are set or cleared under the
            // same rule.
            if (Strings.equals(colorType, "intensity") || Strings.equals(colorType, "height")) {
                pcLegend.setGlobalMax(state.getDouble(varName));
            }
            else {
                pcLegend.clearGlobalMinMax();
            }
        }
    }

    /**
     * Handles ChangeEvents for the point cloud legend.
     */
    public void handlePointCloudLegendChange(MapViewer viewer, ChangeEvent event)
    {
        if (event.type != "update") return;

        //
        // 1. If the viewer does not exist, we ignore the event
        //
        GenericResourceView rv = getResourceView(viewer);
        // The viewer may have no view of this resource, for example every viewer of a DEM.
        if (rv == null) return;

        //
        // 2. Check if the point cloud legend exist
        // If not, we cannot apply legend changes to it
        //
        PointCloudLegend pcLegend = rv.getPointCloudLegend();
        // Past this point the new value is written into the stored state first, because
        // applyPointCloudLegendChange reads values from that state rather than from the event.
        if(pcLegend == null) return;

        //
        // 3. Update legend visibility (this doesn't change the pointcloud itself)
        //
        if (pointCloudLegend != null) pointCloudLegend.setDefault(event.name, event.newValue);
        
        //
        // 4. Apply all changes
        //
        applyPointCloudLegendChange(pointCloudLegend, pcLegend, event.name);

        //
        // 5. Update visibility if needed
        //
        if(event.name.equals("visibility")) {
            // Only visibility events recompute layer visibility across all views. Other events
            // change the legend object, which is then handed back to the view.
            updateVisibility();
        }

        //
        // 6. Update the point cloud with the new legend.
        //
        rv.setPointCloudLegend(pcLegend);

        //
        // 7. Repaint viewer
        //
        viewer.repaint(true);
    }

    /**
     * Handles ChangeEvents for the image legend.
     */
    public void handleImageLegendChange(MapViewer viewer, ChangeEvent event)
    {
        if (event.type != "update") return;

        //
        // 1. If the viewer does not exist, we ignore the event
        //
        GenericResourceView rv = getResourceView(viewer);
        // Image events for a viewer without a view of this resource are ignored without a log
        // message.
        if (rv == null) return;

        //
        // 2. Update image legend
        //
        if (imageLegend != null) imageLegend.setDefault(event.name, event.newValue);

        //
        // 3. Apply visibility
        //
        if (event.name == "visibility") updateVisibility();

        //
        // 4. Apply image layer settings if needed.
        //
        if(event.name.equals("transparency")) {
            // Transparency is read back from imageLegend, where setDefault has just stored the
            // event's value.
            double transparency = imageLegend.getDouble("transparency");
            Message.print(TAG, "Set transparency = " + transparency);
            rv.setImageTransparency(transparency);
        }

        //
        // 5. Repaint viewer
        //
        viewer.repaint(true);
    }

    /**
     * Handles ChangeEvents for the mesh legend.
     */
    public void handleMeshLegendChange(MapViewer viewer, ChangeEvent event)
    {
        if (event.type != "update") return;

        //
        // 1. If the viewer does not exist, we ignore the event
        //
        GenericResourceView rv = getResourceView(viewer);
        // Mesh events for a viewer without a view of this resource are ignored without a log
        // message.
        if (rv == null) return;

        //
        // 2. Update mesh legend
        //
        if (meshLegend != null) meshLegend.setDefault(event.name, event.newValue);

        //
        // 3. Apply visibility
        //
        if (event.name == "visibility") updateVisibility();

        //
        // 4. Apply mesh layer settings if needed.
        //
        if(event.name.equals("transparency")) {
            // Transparency is read back from meshLegend after setDefault stored the event's value.
            double transparency = meshLegend.getDouble("transparency");
            Message.print(TAG, "Set transparency = " + transparency);
            rv.setMeshTransparency(transparency);
        }

        //
        // 5. Repaint viewer
        //
        viewer.repaint(true);
    }

    /**
     * Handles ChangeEvents for the vector point legend.
     */
    public void handleVectorPointLegendChange(MapViewer viewer, ChangeEvent event)
    {
        if (event.type != "update") return;

        // 1. If the viewer does not exist, we ignore the event
        //
        GenericResourceView rv = getResourceView(viewer);
        // Unlike the point cloud, image and mesh handlers, a missing view is logged as a warning.
        if (rv == null) {
            Message.printWarning(TAG, "Project layer not found.");
            return;
        }

        //
        // 2. Update vector point legend
        //
        if (vectorPointLegend != null) vectorPointLegend.setDefault(event.name, event.newValue);

        //
        // 3. Update vector point layer visibility
        //
        if (event.name.equals("visibility")) {
            // Visibility is the point legend's flag, combined with the global flag for this viewer
            // when a global legend exists, and with referenceVectors in reference viewers. Other
            // events only update the stored state and repaint.
            boolean visible = vectorPointLegend.getBoolean(event.name);
            if (globalLegend != null) visible = visible && globalLegend.isVisible(viewer.getViewerId());
            if (rv.getViewer().isReference()) {
                rv.setVectorPointVisible(referenceVectors && visible);
            }
            else {
                rv.setVectorPointVisible(visible);
            }
        }

        //
        // 4. Repaint viewer
        //
        viewer.repaint(true);
    }

    /**
     * Handles ChangeEvents for the vector line legend.
     */
    public void handleVectorLineLegendChange(MapViewer viewer, ChangeEvent event)
    {
        if (event.type != "update") return;

        // 1. If the viewer does not exist, we ignore the event
        //
        GenericResourceView rv = getResourceView(viewer);
        if (rv == null) {
            Message.printWarning(TAG, "Project layer not found.");
            return;
        }

        //
        // 2. Update vector line legend
        //
        if (vectorLineLegend != null) vectorLineLegend.setDefault(event.name, event.newValue);

        //
        // 3. Update vector line layer visibility
        //
        if (event.name.equals("visibility")) {
            // The same rule as for vector points, applied to the line layer.
            boolean visible = vectorLineLegend.getBoolean(event.name);
            if (globalLegend != null) visible = visible && globalLegend.isVisible(viewer.getViewerId());
            if (rv.getViewer().isReference()) {
                rv.setVectorLineVisible(referenceVectors && visible);
            }
            else {
                rv.setVectorLineVisible(visible);
            }
        }

        //
        // 4. Repaint viewer
        //
        viewer.repaint(true);
    }

    /**
     * Handles ChangeEvents for the vector area legend.
     */
    public void handleVectorAreaLegendChange(MapViewer viewer, ChangeEvent event)
    {
        if (event.type != "update") return;

        // 1. If the viewer does not exist, we ignore the event
        //
        GenericResourceView rv = getResourceView(viewer);
        if (rv == null) {
            Message.printWarning(TAG, "Project layer not found.");
            return;
        }

        //
        // 2. Update vector area legend
        //
        if (vectorAreaLegend != null) vectorAreaLegend.setDefault(event.name, event.newValue);

        //
        // 3. Update vector area layer visibility
        //
        if (event.name.equals("visibility")) {
            // The same rule as for vector points, applied to the area layer.
            boolean visible = vectorAreaLegend.getBoolean(event.name);
            if (globalLegend != null) visible = visible && globalLegend.isVisible(viewer.getViewerId());
            if (rv.getViewer().isReference()) {
                rv.setVectorAreaVisible(referenceVectors && visible);
            }
            else {
                rv.setVectorAreaVisible(visible);
            }
        }

        //
        // 4. Repaint viewer
        //
        viewer.repaint(true);
    }

    /**
     * Handles changes in the global legend which is everything regarding visibility.
     */
    public void handleGlobalLegendChange(MapViewer viewer, ChangeEvent event)
    {
        if (event.type != "update") return;

        // Update all non-null legends that have a visibilty setting
        if (pointCloudLegend != null) {            
            // The same event object is reused: its name stays as received and newValue is
            // overwritten with each layer legend's own visibility, so every handler combines that
            // flag with the global one.
            event.newValue = "" + pointCloudLegend.visibility;
            handlePointCloudLegendChange(viewer, event);
        }
        if (imageLegend != null) {
            event.newValue = "" + imageLegend.visibility;
            handleImageLegendChange(viewer, event);
        }
        if (meshLegend != null) {
            event.newValue = "" + meshLegend.visibility;
            handleMeshLegendChange(viewer, event);
        }
        if (vectorPointLegend != null) {
            event.newValue = "" + vectorPointLegend.visibility;
            handleVectorPointLegendChange(viewer, event);
        }
        if (vectorLineLegend != null) {
            event.newValue = "" + vectorLineLegend.visibility;
            handleVectorLineLegendChange(viewer, event);
        }
        if (vectorAreaLegend != null) {
            event.newValue = "" + vectorAreaLegend.visibility;
            handleVectorAreaLegendChange(viewer, event);
        }
        viewer.repaint(true);
    }

    /**
     * Return a list of definitions of attributes for this dataset, taken
     * from the first resource view.
     */
    @Override
    public ArrayList<String> findAttributeDefinitions() {
        ArrayList<String> result = new ArrayList<String>();

        // We use the first viewer available
        String firstViewerId = null;
        // In TreeMap order the first key is the smallest viewer id. With no views, the result is
        // an empty list.
        for (String viewerId : resourceViews.keySet()) {
            firstViewerId = viewerId;break;
        }

        if (firstViewerId != null) {
            GenericResourceView resourceView = resourceViews.get(firstViewerId);
            ArrayList<String> definitions = resourceView.findAttributeDefinitions();
            Message.print(TAG, "Found " + definitions.size() + " attribute definitions (generic).");
            for (String objectDefinition : definitions) {
                result.add(objectDefinition);
            }
        }
        Message.print(TAG, "Found " + result.size() + " attribute definitions in all layers.");
        return result;
    }

    @Override
    public ArrayList<DataSetObject> searchAttributes(String attributeName, String[] values, String operator) {
        
        ArrayList<DataSetObject> result = new ArrayList<>();
        
        if (resourceViews.size() > 0)
        {

            // We use the first viewer available
            for (GenericResourceView rv : this.resourceViews.values()) {
                // Only the first view in viewer-id order is searched, because the break ends the
                // loop after one pass.
                ArrayList<DataSetObject> objects = rv.findByAttribute(attributeName, values, operator);
                Message.print(TAG, "Found " + objects.size() + " dataset objects (generic).");
                for (DataSetObject o : objects) {
                    result.add(o);
                }
                break;
            }
        } 
        // The selection manager receives the result list even when it is empty.
        this.workspace.getSelectionManager().setObjectListWithDataSetObjects(result);
       
        return result;
    }
    
    @Override
    public CRSCoordinate getDemIntersection(String crs, OLine3D ray, boolean clipOnBoundaries) {
        if (demModel == null) return null;
        
        // Returns null when no DEM is loaded or the ray does not hit the model. A hit is returned
        // in the requested CRS.
        OPoint3D result = demModel.getHeightModelIntersection2(crs, ray);
        if (result != null) return new CRSCoordinate(crs, result.getCoordinate());
        
        return null;
    }   

    @Override
    public CRSCoordinate getDemHeightValue(CRSCoordinate point, boolean clipOnBoundaries) {
        
        // Build a line from the given point to down below

        if (demModel == null) return null;
        
        // Both points come from the same coordinate, and the end is moved 5 down in Z. For
        // example, a point at z 100 gives a ray from 100 toward 95 that is intersected with the
        // DEM.
        OPoint3D begin = OPoint3D.fromCoordinate(point.getCoordinate(), false);
        OPoint3D end = OPoint3D.fromCoordinate(point.getCoordinate(), true);

        end.setZ(end.getZ() - 5.0);
        
        OLine3D ray = OLine3D.fromPoints(begin, end);
        OPoint3D result = demModel.getHeightModelIntersection2(point.getCRS(), ray);
        
        if (result != null) return new CRSCoordinate(point.getCRS(), result.getCoordinate());
        
        return null;
    }   

    @Override
    public Double getReferenceZ(CRSCoordinate point3d)
    {
        return null;
    }
    
    @Override
    public ArrayList<DataSet> getLinearReferencingDataSets() {
        
        // Collects one data set per project file that has vector data, in file order, and requires
        // a project.
        ArrayList<DataSet> result = new ArrayList<DataSet>();
 
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet v = f.getVectorDataSet();
            if (v != null) {
                result.add(v.getDataSet());
            }
        }
        return result;
    }           

    /**
     * Returns the dataset for the matching name.
     */
    @Override
    public DataSet findDataSetByName(String dataSetName)
    {
        // Returns the first vector data set in file order whose name matches, or null when none
        // does.
        for (GenericProjectFile f : this.project.getFileProjects()) {
            VectorDataSet v = f.getVectorDataSet();
            if (v != null) {
                if (Strings.equals(v.getDataSet().getDataSetName(), dataSetName)) {
                    return v.getDataSet();
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasResourceId(Long resourceId)
    {
        // Compares with the declaration's id, so the declaration must be set, either by a factory
        // or by open.
        return Numbers.equalsLong(this.resource.id, resourceId);
    }

}
