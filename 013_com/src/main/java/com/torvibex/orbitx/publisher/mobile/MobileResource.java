package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.ContextShareResource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.vector.VectorDataModel;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLegend;
import com.torvibex.orbitx.publisher.generic.GenericResource;
import com.torvibex.orbitx.publisher.publics.DEMResource;
import com.torvibex.orbitx.publisher.publics.M3DResource;
import com.torvibex.orbitx.publisher.publics.M3DResourceUtil;
import com.torvibex.orbitx.publisher.publics.M3DResourceView;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.PhotoIdentifier;
import com.torvibex.orbitx.publisher.publics.SessionManager;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.publisher.publics.model.ChangeEvent;
import com.torvibex.orbitx.publisher.publics.model.PlayActionEventListener;
import com.torvibex.orbitx.publisher.publics.model.StateWorkspace;
import com.torvibex.orbitx.publisher.publics.model.ViewMetadata;
import com.torvibex.orbitx.publisher.publics.model.workspace.LegendState;
import com.torvibex.orbitx.publisher.util.RenderModeUtil;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Images;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.cache.ThumbnailCache;
import com.torvibex.tool.image.tile.TileDataReader;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

public class MobileResource implements MobileProjectGroupListener, PlayActionListener, DEMResource, M3DResource {

    private static String LOG_TAG = "MobileResource";

    // session manager
    private SessionManager sessionManager;

    // server filename
    private String fileName;

    // storage space identifier
    private Long resourceId;

    // resource from the database
    private Resource resource;

    // has resource data been opened
    public boolean isOpen;

    // the mobile project
    private MobileProject mobileProject;

    // views
    private TreeMap<String, MobileResourceView> views;

    // navigation
    private ArrayList<PlayActionEventListener> playActionListeners;

    // content type of the resource
    private String contentTypeOverride = null;

    // legend states
    private TreeMap<String, LegendState> pointCloudLegends = null;
    private LegendState imageLegend = null;
    private LegendState photoLegend = null;
    private LegendState meshLegend = null;
    private LegendState coverageLegend = null;
    private LegendState globalLegend = null;

    // workspace this resource belongs to
    M3DWorkspace workspace;

    // open views
    private ArrayList<M3DView> openViews;

    // focus photo
    private PhotoObject focusPhoto;

    // filter settings for the views
    private String tagFilter;
    private TimePeriod timeFilter;

    // resource stores reference visibilities for content
    private boolean timeFilterResourceGroupUseChildren;
    private boolean tagFilterResourceGroupUseChildren;
    private boolean referenceImageVisible;
    private boolean referencePointCloudVisible;
    private boolean referenceCoverageVisible;
    private boolean referenceMeshVisible;

    /**
     * Constructor.
     * @param _workspace 
     */
    private MobileResource( M3DWorkspace _workspace ) {
        workspace = _workspace;
        sessionManager = workspace.getSessionManager();
        isOpen = false;
        openViews = new ArrayList<M3DView>();

        // create structure for views
        views = new TreeMap<String, MobileResourceView>();

        // create structure for listeners
        this.playActionListeners = new ArrayList<PlayActionEventListener>();

        // create map for pointcloud legends
        this.pointCloudLegends = new TreeMap<String, LegendState>();
    }

    /**
     * Creates an instance of this object for a local file.
     * @param _wspace
     * @param _resourceId
     * @param _fileName
     * @return a mobile resource
     */
    public static MobileResource createLocal( M3DWorkspace _wspace, int _resourceId, String _fileName) {
        MobileResource resource = new MobileResource(_wspace);

        resource.resourceId = new Long( Numbers.intToLong(_resourceId) );
        resource.fileName = _fileName;

        // temporary settings
        resource.resource = new Resource();
        resource.resource.id = resource.resourceId;
        resource.resource.file = _fileName;

        return resource;
    }

    /**
     * Creates an instance of this object for a contextshare resource id.
     * @param _wspace
     * @param _resourceId
     * @param _fileName
     * @return a mobile resource
     */
    public static MobileResource createContextShare( M3DWorkspace _wspace, int _resourceId, String _fileName) {
        MobileResource resource = new MobileResource(_wspace);

        resource.resourceId = new Long( Numbers.intToLong(_resourceId) );
        resource.fileName = _fileName;
        return resource;
    }

    /**
     * Creates a reference to a storage space resource identified by an identifier
     * @param _workspace
     * @param _resourceId
     * @return a mobile resource
     */
    public static MobileResource createFromResourceId( M3DWorkspace _workspace, int _resourceId ) {
        // Both the Resource and the file name are left null, so open() resolves both through the
        // session manager.
        MobileResource filerResource = new MobileResource(_workspace);

        filerResource.resourceId = new Long( Numbers.intToLong(_resourceId) );
        return filerResource;
    }

    /**
     * Creates a reference to a storage space resource from existing mobile project.
     * @param _workspace
     * @param _mobileProject
     * @return a mobile resource
     */
    public static MobileResource createFromProject( M3DWorkspace _workspace, MobileProject _mobileProject ) {
        MobileResource filerResource = new MobileResource(_workspace);

        // The resource id, the Resource and the mobile project all come from the project, so
        // open() creates nothing.
        filerResource.resourceId = _mobileProject.getResource().id;
        filerResource.mobileProject = _mobileProject;
        filerResource.resource = _mobileProject.getResource();
        return filerResource;
    }

    /**
     * Modifies the maximum search distance in meters
     * @param _maxDistance
     */
    public void setMaxSearchDistance( double _maxDistance ) {
        mobileProject.setMaxSearchDistance(_maxDistance);
    }

    /**
     * Gets the time periods for this storage space resource with and without all children.
     * @param _allChildren
     * @return a list of time periods
     */
    @Override
    public ArrayList<TimePeriod> getTimePeriods( boolean _allChildren ) {
        if ( mobileProject == null ) return null;

        return mobileProject.getTimePeriods(_allChildren);
    }

    /**
     * Check with photo if the mobile project photos are visible
     * @param _viewerId
     */
    public void checkViewPhotoVisibility(String _viewerId) {
        views.get(_viewerId).checkVisibilityWithPhotoObject();
    }

    /**
     * Sets the search period.
     * If no viewer id is provided, the filter will be changed for all views.
     * @param _viewerId
     * @param _period time period or null
     * @param _allChildren true if change is for all children, false if change can be for one children or none.
     */
    @Override
    public void setTimeFilter(String _viewerId, TimePeriod _period, boolean _allChildren) {
        // store variables
        this.timeFilterResourceGroupUseChildren = _allChildren;

        // set the time period filter
        if ( _viewerId == null ) timeFilter = _period;
        // Only the filter stored for all views, set when no viewer id is given, is passed on to
        // views opened later. A per-viewer filter does not change it.
        for ( String viewerId : views.keySet() ) {
            if ( _viewerId == null || Strings.equals(viewerId, _viewerId) ) {
                MobileResourceView resourceView = views.get(viewerId);
                resourceView.setTimeFilter( _period );
            }
        }
        // update the visibility of the views for legends
        updateLegendVisibility();

        // update the visibility of the views for the photos
        for ( String viewerId : views.keySet() ) {
            if ( _viewerId == null || Strings.equals(viewerId, _viewerId) ) {
                MobileResourceView resourceView = views.get(viewerId);
                resourceView.checkVisibilityWithPhotoObject();
            }
        }
    }

    /**
     * Gets the timestamp use children filter.
     *   This method indicates if the search includes all timestamps.
     * @return true if all children filter selected, otherwise false.
     */
    public boolean getTimeFilterResourceGroupUseChildren() {
        return timeFilterResourceGroupUseChildren; 
    }

    /**
     * Returns the time period that is used to filter query points.
     * @return time period or null
     */
    public TimePeriod getTimeFilter() {
        return timeFilter;
    }

    /**
     * Gets the resource id.
     * @return a resource id
     */
    @Override
    public Long getResourceId() {
        return resourceId;
    }

    /**
     * Gets the resource name.
     * @return a resource name
     */
    public String getResourceName() {
        if ( resource == null ) return null;
        return resource.name;
    }

    /**
     * Gets the count of resources for this storage space resource,
     *   which is set by the resource locations.
     * This can be more than the currently opened subresources.
     * @return a resource count
     */
    public int getResourceCount() {
        // A group reports its own count, which can exceed the open subresources. Otherwise the
        // count is the number of resource locations, which is 0 when no project exists.
        if ( mobileProject instanceof MobileProjectGroup ) {
            MobileProjectGroup mobileProjectGroup = (MobileProjectGroup)mobileProject;

            return mobileProjectGroup.getResourceCount();
        }
        return getResourceLocations().size();
    }

    /**
     * UAV view: Enable planar render mode for open views
     */
    public void updateRenderModeStreetlevelPlanarEnabled() {
        for ( M3DResourceView resourceView : views.values() ) {
            MobileResourceView mobileResourceView = (MobileResourceView)resourceView;

            mobileResourceView.setRenderModeStreetlevelPlanarEnabled( workspace.isRenderModeStreetlevelPlanarEnabled() );
        }
    }

    /**
     * UAV view: Show nearby photos in streetlevel photo view
     */
    public void updateShowNearbyPhotosInStreetlevelPhotoView() {
        for ( M3DResourceView resourceView : views.values() ) {
            MobileResourceView mobileResourceView = (MobileResourceView)resourceView;

            mobileResourceView.setShowNearbyPhotosInStreetlevelPhotoView( workspace.getShowNearbyPhotosInStreetlevelPhotoView() );
        }
    }

    /**
     * UAV view: Show pixel detection annotations
     */
    public void updateShowPixelDetectionAnnotations() {
        for ( M3DResourceView resourceView : views.values() ) {
            MobileResourceView mobileResourceView = (MobileResourceView)resourceView;

            mobileResourceView.setShowPixelDetectionAnnotations( workspace.getShowPixelDetectionAnnotations(), workspace.getShowPixelDetectionAnnotationTags() );
        }
    }

    /**
     * Gets the locations that defines this temporary resource.
     * @return a list of resource locations
     */
    @Override
    public ArrayList<String> getResourceLocations() {
        ArrayList<String> resourceLocations = new ArrayList<String>();

        // add resource locations
        if ( mobileProject != null ) {
            for ( String resourceLocation : mobileProject.getResourceLocations() ) {
                resourceLocations.add(resourceLocation);
            }
        }
        return resourceLocations;
    }

    /**
     * Gets the opening subresources count.
     * @return an integer.
     */
    public int getOpeningSubResourcesCount() {
        // get the mobile project as a mobile project group
        int count = 0;
        // Resources that are not groups always report 0 opening subresources.
        if ( mobileProject instanceof MobileProjectGroup ) {
            MobileProjectGroup mobileProjectGroup = (MobileProjectGroup)mobileProject;

            count += mobileProjectGroup.getOpeningSubResourcesCount();
        }
        return count;
    }

    /**
     * Get the resource filename.
     * @return
     */
    @Override
    public String getResourceFileName() {
        return fileName;
    }

    /**
     * Get photo tags for a resource.
     * @param photoIdentifier
     * @param prefix
     * @return list of photo tags.
     */
    @Override
    public ArrayList<String> getPhotoResourceTags(String photoIdentifier, String prefix) {
        if (mobileProject == null ) return null;
        else return mobileProject.getPhotoResourceTags(photoIdentifier, prefix);
    }

    /**
     * Get values of tag
     * @param prefix
     * @param includeChildren
     * @return list of tag values
     */
    @Override
    public ArrayList<String> getTags( String prefix, boolean includeChildren) {
        if ( mobileProject == null ) return null;
        else return mobileProject.getTags(prefix, includeChildren);
    }

    /**
     * Set the filter for the UAV photos.
     * @param tag
     * @param allChildren
     */
    @Override
    public void setTagFilter(String tag, boolean allChildren) {
        // store the filter
        this.tagFilter = tag;
        this.tagFilterResourceGroupUseChildren = allChildren;

        // set the tag filter
        for ( String viewerId : this.views.keySet() ) {
            MobileResourceView resourceView = this.views.get(viewerId);
            resourceView.setTagFilter( tag );
        }

        // fix the legend visibility
        updateLegendVisibility();

        // check visibility for the tag
        // disable certain photos if the tag is wrong.
        for ( String viewerId : this.views.keySet() ) {
            MobileResourceView resourceView = this.views.get( viewerId );
            resourceView.checkVisibilityWithPhotoObject();
        }
    }

    /**
     * Get the tag filter for the UAV photos.
     */
    public String getTagFilter() {
        return this.tagFilter;
    }

    /**
     * Get the tag use children filter for UAV photos
     * @return
     */
    public boolean getTagFilterResourceGroupUseChildren() {
        return this.tagFilterResourceGroupUseChildren;
    }

    /**
     * Get the content type for this resource.
     * @return
     */
    public String getContentType() {
        return mobileProject.getContentType();
    }

    /**
     * Sets the contentTypeOverride to define the processor that is used to open the resource.
     * Note that this setting has to be done before calling open().
     * @param _value
     */
    public void setContentTypeOverride(String _value) {
        contentTypeOverride = _value;
    }

    /**
     * Open this temporary resource.
     * Open should be called prior to opening a view.
     * If this object has already been opened, no action will take place.
     * @return this resource object
     * @throws Exception, if open fails
     */
    @Override
    public M3DResource open() throws Exception {
        // check if this resource has already been opened
        if ( isOpen ) return this;

        // open resource
        if ( mobileProject == null ) {

            // get resource
            if ( resource == null )
                resource = sessionManager.openResource(resourceId);

            // get filename
            if ( Strings.equals( resource.storage_space_type, "contextshare" ) ) {
                // is in resource list?
                ContextShareResource contextShareResource = sessionManager.findContextShareResourceByFile(resource.file);
                // A context share known to the session manager supplies the file name directly.
                // Otherwise the share is opened by name.
                if ( contextShareResource != null ) {
                    // use filename from workspace information
                    fileName = contextShareResource.getAbsoluteMainFileName();
                }
                else {
                    // parse the resource id (context-sharename/name)
                    String[] parts = Strings.split( Strings.substringFrom(resource.file, Strings.getLength("context-share://" )), "/");
                    String contextShareName = parts[0];
                    String resourceName = parts[1];

                    // open context share resource
                    ContextShareResource WResource = sessionManager.openContextShareResource(contextShareName, resourceName);

                    // get the main filename
                    fileName = WResource.getAbsoluteMainFileName();
                }
            }
            // The server file name is looked up only when no earlier step set it. createLocal and
            // createContextShare preset it, although the context share branch above overwrites it.
            if ( fileName == null ) {
                // get fileName
                fileName = sessionManager.getServerFileName(resource.file);
            }

            // message
            Message.print(LOG_TAG, "Storage filename: " + fileName);

            // open resource
            if ( MobileProjectFactory.isMobileProjectResource( fileName ) ) {
                Message.print(LOG_TAG, "Opening resource..." );

                // create project
                MobileProject mp = createMobileProject(this);

                // set the mobile project
                mobileProject = mp;

                // message
                Message.print(LOG_TAG, "Resources is open.");
            }
        }

        // listen for events from resource group
        if ( (mobileProject instanceof MobileProjectGroup) ) {
            MobileProjectGroup mobileProjectGroup = (MobileProjectGroup)mobileProject;

            if ( mobileProjectGroup.isDynamic() ) {
                mobileProjectGroup.addListener( this );
            }
        }

        isOpen = true;
        return this;
    }

    private static MobileProject createMobileProject(MobileResource self) throws Exception {

        // message
        Message.print(LOG_TAG, "Creating mobile project '" + self.fileName + "'");

        // configuration settings
        Properties props = new Properties();
        // The content type override must be set before open(), because it is read only here.
        if ( self.contentTypeOverride != null ) props.setProperty( "content.type", self.contentTypeOverride );

        // create the mobile project
        MobileProject mobileProject = MobileProjectFactory.openResource( self.resource, self.fileName, props, self.sessionManager.getSession(), self.sessionManager.getWorkspaceId()).isReady().waitFor();

        // message
        Message.print(LOG_TAG, "Created mobile project '" + self.fileName + "'");
        Message.print(LOG_TAG, "The photo spatial bounds are " + mobileProject.getPhotoBounds() );
        return mobileProject;
    }

    /**
     * Creates a view of this temporary resource.
     * The view will occur to the user as it has been opened and ready for user interaction.
     * @throws Exception, if open fails
     * @return the created view
     */
    @Override
    public M3DResourceView openView(M3DView view) throws Exception {
        Message.print(LOG_TAG, "openView("+view.getViewerId()+")");

        // create mobile resource view
        MobileResourceView mobileResourceView = new MobileResourceView(this, view, null, this.tagFilter, this.timeFilter);

        // to change states of the resource
        mobileResourceView.addPlayActionListener(this);

        // The view is registered before the legends are replayed, because every legend handler
        // finds its view through this map and does nothing when the view is missing.
        views.put(view.getViewerId(), mobileResourceView );

        // add to list of open views
        openViews.add(view);

        // make sure that resource view is ready to be used
        views.get(view.getViewerId()).isReady().waitFor();

        // send legend events
        if ( globalLegend != null ) this.setClientGlobalLegend(view, globalLegend);
        if ( imageLegend != null ) this.setClientImageLegend(view, imageLegend);
        if ( photoLegend != null ) this.setClientPhotoLegend(view, photoLegend);
        if ( meshLegend != null ) this.setClientMeshLegend(view, meshLegend);
        if ( pointCloudLegends.containsKey(view.getViewerId()) ) this.setClientPointCloudLegend(view, pointCloudLegends.get(view.getViewerId()) );
        if ( coverageLegend != null ) this.setClientCoverageLegend(view, coverageLegend);

        // configure the view
        mobileResourceView.setRenderModeStreetlevelPlanarEnabled( workspace.isRenderModeStreetlevelPlanarEnabled() );
        mobileResourceView.setShowNearbyPhotosInStreetlevelPhotoView( workspace.getShowNearbyPhotosInStreetlevelPhotoView() );
        mobileResourceView.setShowPixelDetectionAnnotations( workspace.getShowPixelDetectionAnnotations(), workspace.getShowPixelDetectionAnnotationTags() );

        // return the view
        return mobileResourceView;
    }

    /**
     * Tries to find the resource view that has been opened.
     * If view is null, null will be returned.
     * If view is unknown, null will be returned.
     * @param view
     * @return resource view or null
     */
    @Override
    public M3DResourceView findView(M3DView view) {
        if ( view == null ) return null;

        return views.get(view.getViewerId());
    }

    /**
     * Tries to find the resource view that has been opened.
     * @param _viewer
     * @return resource view
     */
    public MobileResourceView findViewForMapViewer(MapViewer _viewer) {
        // Until a mobile project exists, no view is returned, so legend changes made earlier have
        // no effect on views.
        if ( mobileProject != null ) {
            return views.get(_viewer.getViewerId());
        }
        return null;
    }

    /**
     * Closes the view, which means that the client is no longer interested in the view.
     * If view was not opened, this method does nothing.
     * @param view
     */
    @Override
    public void closeView(M3DView view) {
        // remove from list of views
        openViews.remove(view);

        // remove pointcloud legend
        pointCloudLegends.remove(view.getViewerId());

        // get view
        MobileResourceView mobileResourceView = views.get(view.getViewerId());
        if ( mobileResourceView == null ) return;

        // remove all graphics
        GLGraphics glGraphics = null;
        // The last GL frame is handed to the view for removing its graphics. It is null when the
        // viewer has no GL render manager.
        ViewRenderManager renderManager = view.getMapViewer().getViewComponent().getGLRenderManager();
        if ( renderManager != null ) {
            glGraphics = renderManager.getLastFrameGL();
        }

        // close the view part
        mobileResourceView.close(glGraphics);

        // remove from views
        views.remove(view.getViewerId());

        // repaint the mapviewer
        view.getMapViewer().repaint(true);

        // close photo
        this.setFocusPhoto(null);
    }

    /**
     * Closes this temporary resource and all its opened views.
     * Calling open() af a closed object shall reopen the resource.
     */
    @Override
    public void close() {
        // remove listener events
        if ( (mobileProject instanceof MobileProjectGroup) ) {
            MobileProjectGroup mobileProjectGroup = (MobileProjectGroup)mobileProject;

            if ( mobileProjectGroup.isDynamic() ) {
                mobileProjectGroup.removeListener( this );
            }
        }

        // close open views, iterating over a copy because closeView removes from the list
        ArrayList<M3DView> viewsCopy = new ArrayList<M3DView>( openViews );
        for ( M3DView view : viewsCopy ) {
            this.closeView(view);
        }

        // close mobile project
        mobileProject.close();

        // close resource
        sessionManager.closeResource(resourceId);

        // The mobile project reference is cleared, so a later open() creates a new one.
        mobileProject = null;
        isOpen = false;
    }

    /**
     * Resends the legends to all open views when a resource has been opened.
     * @param mobileProject
     */
    @Override
    public void handleResourceOpened(MobileProject mobileProject) {
        // send legend events
        for ( M3DView view : openViews ) {
            if ( globalLegend != null ) this.setClientGlobalLegend(view, globalLegend);
            if ( imageLegend != null ) this.setClientImageLegend(view, imageLegend);
            if ( photoLegend != null ) this.setClientPhotoLegend(view, photoLegend);
            if ( meshLegend != null ) this.setClientMeshLegend(view, meshLegend);
            if ( pointCloudLegends.containsKey(view.getViewerId()) ) this.setClientPointCloudLegend(view, pointCloudLegends.get(view.getViewerId()) );
            if ( coverageLegend != null ) this.setClientCoverageLegend(view, coverageLegend);
        }
    }

    @Override
    public void handleResourceClosed(MobileProject mobileProject) {}

    /**
     * Waits until the resource is open and ready.
     * Note that this will also wait for the main resource, i.e. the image layer or the point cloud layer.
     * @param view that has previously been opened, must correspond to the view object that has been returned by openView()
     * @return this resource
     */
    @Override
    public M3DResource waitForViewerReady(M3DView view) {
        if ( views != null && views.containsKey(view.getMapViewer().getViewerId()) ) {
            // The lookup uses the map viewer's id. A view that was never opened is not waited for.
            views.get(view.getMapViewer().getViewerId()).isReady().waitFor();
        }

        return this;
    }

    /**
     * Waits until the resource is open and ready.
     * Note that this will also wait for all main resources, i.e. the image layer or the point cloud layer.
     * @return this resource
     */
    @Override
    public M3DResource waitForReady() {
        for ( String viewerId : views.keySet() ) {
            views.get(viewerId).isReady().waitFor();
        }
        return this;
    }

    /**
     * Returns true if the resource has the specified resource id.
     * @param resourceId
     * @return bool if this resource has id, otherwise false
     */
    @Override
    public boolean hasResourceId(Long resourceId) {
        return mobileProject.hasResourceId(resourceId);
    }

    /**
     * Sets the query point position.
     * The nearby resources of the view will be updated.
     * @param coord
     */
    @Override
    public void setQueryPosition(CRSCoordinate coord) {
        if ( mobileProject instanceof MobileProjectGroup ) {
            MobileProjectGroup mobileProjectGroup = (MobileProjectGroup)mobileProject;

            // set query position to be the query point
            mobileProjectGroup.setFocusPosition( "user", coord );

            // update resources
            mobileProjectGroup.updateDynamicResources();

            // message
            Message.print(LOG_TAG, "Resource group adjusted to query position." );
        }
    }

    /**
     * Gets the suggested ground height relative to the specified reference.
     * @param view
     * @return a suggested ground height for markers, walkway etc
     */
    @Override
    public double getSuggestedGroundHeight(M3DView view) {
        // get view
        MobileResourceView mobileResourceView = views.get(view.getViewerId());
        // An unknown view, or a view without a suggested height, gives 0.0.
        if ( mobileResourceView == null ) return 0.0;

        // get suggested ground height
        Double height = mobileResourceView.getSuggestedGroundHeight();
        if ( height == null ) return 0.0;

        return height.doubleValue();
    }

    /**
     * Gets the timestamp photo object.
     * @param view
     * @return timestamp photo object.
     */
    @Override
    public String getTimestampPhoto(M3DView view) {
        // get view
        MobileResourceView mobileResourceView = views.get(view.getViewerId());
        if ( mobileResourceView == null ) return null;

        // get timestamp
        return mobileResourceView.getTimestampPhotoObject();
    }

    /**
     * Shows the top view for the view.
     * @param view
     */
    @Override
    public void showTopViewFor(M3DView view) {
        // default crs null means mobile project crs
        String crs = null;

        // get crs from reference
        if ( view.isReference() && view.getBasemap() != null ) {
            crs = view.getBasemap().getCRS(view);
        }

        // show the top view
        showTopViewOn( view.getMapViewer(), crs );
    }

    /**
     * Shows the top view on the viewer.
     * @param _viewer the view that needs to be refreshed
     * @param _crs to align to, or null
     */
    private void showTopViewOn(MapViewer _viewer, String _crs) {
        // get view
        MobileResourceView resourceView = views.get(_viewer.getViewerId());
        if ( resourceView != null ) {
            resourceView.showTopView(_crs);
        }

        // repaint mapviewer
        _viewer.repaint(true);
    }

    /**
     * Always returns null.
     * @param view
     * @return the crs
     */
    @Override
    public String getCRS(M3DView view) {
        view.getMapViewer();
        return null;
    }

    /**
     * Get the bounds of this resource.
     * @param crs, or null
     * @return a bounding box
     */
    @Override
    public CRSSpatialBounds getBoundingBox(String crs) {
        // There are no bounds until a mobile project exists. The envelope is transformed only when
        // a CRS is given.
        if ( mobileProject == null ) return null;

        // get geometry
        CRSSpatialBounds spatialBounds = mobileProject.getEnvelope();

        // convert crs
        if ( crs != null ) {
            spatialBounds = spatialBounds.transformTo(crs);
        }

        return spatialBounds;
    }

    /**
     * Shows the top view on all viewers.
     */
    public void showTopView() {
        // for all openviews
        for ( MapViewer viewer : workspace.getViewerGroup().getViewers() ) {
            // show the top view
            showTopViewOn( viewer, null );
        }
    }

    /**
     * Render all the viewers, without synchronization.
     */
    @Override
    public void renderViewers() {
        for ( MapViewer viewer  : workspace.getViewerGroup().getViewers() ) {
            viewer.getViewComponent().render(false);
        }
    }

    /**
     * Check the state of the workspace for the resource.
     *   The method correct some content to know exactly if this type is active for this resource
     * @param _stateWorkspace
     */
    @Override
    public void checkStateWorkspace( StateWorkspace _stateWorkspace ) {
        // check the mobile project is open
        if ( mobileProject == null ) return;

        // get list of point cloud data models
        ArrayList<PointCloudDataModel> modelList = mobileProject.getPointCloudDataModels();

        // check _stateWorkspace element
        boolean mobProj_hasPointCloud = (modelList.size() > 0);
        // The three attribute flags start true only when at least one model exists, and each model
        // that lacks an attribute clears that flag. So one model without color makes the whole
        // resource report no color.
        boolean mobProj_hasColor = ( modelList.size() > 0 );
        boolean mobProj_hasIntensity = ( modelList.size() > 0 );
        boolean mobProj_hasGPSStartTime = ( modelList.size() > 0 );
        // Both limits start unbounded, so the reported range is the range over all models. For
        // example, models with heights from 12 to 40 report a minimum of 12 and a maximum of 40.
        double minPointCloudHeight = Double.POSITIVE_INFINITY;
        double maxPointCloudHeight = Double.NEGATIVE_INFINITY;
        for ( PointCloudDataModel model : modelList ) {
            // Check the point attributes
            try {
                if ( !model.hasPointAttribute(StandardAttributes.COLOR) )
                    mobProj_hasColor = false;
                if ( !model.hasPointAttribute(StandardAttributes.INTENSITY) )
                    mobProj_hasIntensity = false;
                if ( !model.hasPointAttribute(StandardAttributes.GPS_TIME) )
                    mobProj_hasGPSStartTime = false;
            }
            catch (Exception e) {
                // signal error
                Message.printError(LOG_TAG, e, "Error checking pointcloud attributes!");
                // If the attribute check of any model fails, all three attribute flags are
                // cleared, even those already confirmed by earlier models.
                mobProj_hasColor = false;
                mobProj_hasIntensity = false;
                mobProj_hasGPSStartTime = false;
            }
            // get min height
            minPointCloudHeight = Math.min( minPointCloudHeight, model.getFileBounds().getMinZ() );
            maxPointCloudHeight = Math.max( maxPointCloudHeight, model.getFileBounds().getMaxZ() );
        }
        // The point cloud part of the state is written only when models exist. The mesh and DEM
        // flags below are written in every case.
        if ( mobProj_hasPointCloud ) {
            _stateWorkspace.setPointCloud();

            _stateWorkspace.pointCloudRGB = mobProj_hasColor;
            _stateWorkspace.pointCloudIntensity = mobProj_hasIntensity;
            _stateWorkspace.pointCloudTime = mobProj_hasGPSStartTime;
            _stateWorkspace.pointCloudMinZ = minPointCloudHeight;
            _stateWorkspace.pointCloudMaxZ = maxPointCloudHeight;
        }

        // check mesh
        _stateWorkspace.hasMesh = mobileProject.isMeshAvailable();

        // check dem
        _stateWorkspace.hasDEM = mobileProject.isDEMAvailable();
    }

    /**
     * Check the state of the current view to the _viewMetadata element and save data into it.
     *   The method correct some content to know exactly if this type is active for this resource.
     * @param _view
     * @param _viewMetadata
     * @param _crs
     * @return always true
     */
    @Override
    public boolean checkViewMetadata( M3DView _view, ViewMetadata _viewMetadata, String _crs ) {
        _view.checkViewMetadata(_viewMetadata, _crs);

        // check resource view is open
        if ( views == null ) return true;

        // get the resource view for the current view
        MobileResourceView resourceView = views.get(_view.getViewerId());
        if ( resourceView != null ) {
            resourceView.checkViewMetadata(_viewMetadata, _crs);
        }
        return true;
    }

    /**
     * Check the possibility to go to play navigation mode.
     * @param view
     */
    @Override
    public void checkPlayFunction( M3DView view ) {
        // get view
        MobileResourceView resourceView = views.get(view.getViewerId());
        if ( resourceView == null ) return;

        // check the current mode
        if ( resourceView.isInPlayMode() ) {

            // stop playing and tell the listeners
            resourceView.stopNavigation();
            resourceView.notifyPlayActionListeners();
        }
    }

    /**
     * Get the list of active photos.
     * @return list of photo objects
     */
    public ArrayList<PhotoObject> getActivePhotos() {
        // Each view adds at most one photo, in viewer id order. The same photo may appear more
        // than once when several views show it.
        ArrayList<PhotoObject> photos = new ArrayList<PhotoObject>();

        // get all the mobile resource views
        Iterator<String> iter = views.keySet().iterator();
        while ( iter.hasNext() ) {
            String viewerId = iter.next();

            // get mobile resource view
            MobileResourceView view = views.get(viewerId);

            // get active photo object
            PhotoObject object = view.getPhotoObject();
            if ( object != null ) photos.add(object);
        }
        return photos;
    }

    /**
     * Get the list of relevant photos of all views.
     * @return list of photo objects
     */
    public ArrayList<PhotoObject> getRelevantPhotos() {
        ArrayList<PhotoObject> photos = new ArrayList<PhotoObject>();

        // get all the mobile resource views
        Iterator<String> iter = views.keySet().iterator();
        while ( iter.hasNext() ) {
            String viewerId = iter.next();

            // get mobile resource view
            MobileResourceView view = views.get(viewerId);

            // get relevant photos
            ArrayList<PhotoObject> list = view.getRelevantPhotos();
            if ( list == null ) continue;

            // add entries, if the list are unique
            M3DResourceUtil.addUniquePhotos(list, photos, 0);
        }
        return photos;
    }

    /**
     * The function gets the photo object, which is the current focus.
     * Note that this will only work, if the user has selected a photo for view.
     * @return a photo object or null
     */
    public PhotoObject getFocusPhoto() {

        // return a photo
        return focusPhoto;
    }

    /**
     * The function sets the photo object, which is the current focus.
     * @param _photo
     */
    public void setFocusPhoto(PhotoObject _photo) {
        // save the photo
        if ( focusPhoto != _photo ) {
            focusPhoto = _photo;

            // get the mobile resource views
            Iterator<String> iter = views.keySet().iterator();
            while ( iter.hasNext() ) {
                String viewerId = iter.next();

                // get mobile resource view
                MobileResourceView view = views.get(viewerId);

                // remove the planar pyramid layer
                view.clearLastViewPlanarPyramidMobileLayer();

                // refresh the view
                view.getViewer().repaint(true);
            }
        }
    }

    /**
     * Synchronize the view
     * @param viewer 
     */
    public void doSynchronizeViewsAction(MapViewer viewer) {
        workspace.doSynchronizeViewsAction(viewer,false);
    }

    /**
     * Gets the mobile project for this object
     * @return mobile project
     */
    public MobileProject getMobileProject() {
        return mobileProject;
    }

    /**
     * Start navigation mode.
     * @param viewerId, or null
     * @param navigateMode
     * @param quality
     * @param doPlayAction
     */
    public void startNavigation(String viewerId, int navigateMode, int quality, boolean doPlayAction) {
        // get view
        MobileResourceView resourceView = views.get(viewerId);
        if ( resourceView != null ) {
            // set the navigation quality
            resourceView.setNavigationQuality(quality);

            // start the navigation
            resourceView.startNavigation(navigateMode, doPlayAction);
        }
    }

    /**
     * Stop navigation mode.
     * @param viewerId, or null
     */
    public void stopNavigation(String viewerId) {
        // get view
        MobileResourceView resourceView = views.get(viewerId);
        if ( resourceView != null ) {
            // stop the navigation
            resourceView.stopNavigation();
        }
    }

    /**
     * Exit navigation mode.
     * @param viewerId, or null
     */
    public void exitNavigation(String viewerId) {
        // get view
        MobileResourceView resourceView = views.get(viewerId);
        if ( resourceView != null ) {
            // exit the navigation
            resourceView.exitNavigation();
        }
    }

    /**
     * Start a play backward navigation.
     * @param viewerId, or null
     * @param steps
     * @param quality
     */
    public void playBackwardNavigation(String viewerId, int steps, int quality) {
        // get view
        MobileResourceView resourceView = views.get(viewerId);
        if ( resourceView != null ) {
            // set the navigation quality
            resourceView.setNavigationQuality(quality);
            // start the navigation
            resourceView.playBackwardNavigation(steps);
        }
    }

    /**
     * Start a play forward navigation.
     * @param viewerId, or null
     * @param steps
     * @param quality
     */
    public void playForwardNavigation(String viewerId, int steps, int quality) {
        // get view
        MobileResourceView resourceView = views.get(viewerId);
        if ( resourceView != null ) {
            // set the navigation quality
            resourceView.setNavigationQuality(quality);
            // start the navigation
            resourceView.playForwardNavigation(steps);
        }
    }

    /**
     * Gets the action mode navigation.
     * @param viewerId, or null
     * @return action mode navigation
     */
    public String getActionModeNavigation(String viewerId) {
        // get view
        MobileResourceView resourceView = views.get(viewerId);
        if ( resourceView != null ) {
            return resourceView.getActionModeNavigation();
        }
        return null;
    }

    /**
     * Gets the play mode navigation.
     * @param viewerId, or null
     * @return play mode navigation
     */
    public String getPlayModeNavigation(String viewerId) {
        // get view
        MobileResourceView resourceView = views.get(viewerId);
        if ( resourceView != null ) {
            return resourceView.getPlayModeNavigation();
        }
        return null;
    }

    /**
     * Adds a listener to the playactionevent for all views.
     * @param listener
     */
    public void addPlayActionEventListener(PlayActionEventListener listener) {
        playActionListeners.add(listener);
    }

    /**
     * Removes a listener to the playactionevent for all views.
     * @param listener
     */
    public void removePlayActionEventListener(PlayActionEventListener listener) {
        playActionListeners.remove(listener);
    }

    /**
     * Send changed play action state
     */
    @Override
    public void changedPlayActionState() {
        for ( PlayActionEventListener listener : playActionListeners )
            listener.changedPlayActionState();
    }

    /**
     * Close the photo of the view and restore the point cloud visibility.
     */
    public void closePhoto( M3DView _view ) {
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView != null ) {
            LegendState pcLegend = pointCloudLegends.get( _view.getViewerId() );
            // Before the photo is closed, point cloud visibility is restored from this viewer's
            // point cloud legend combined with the global legend.
            resourceView.setPointCloudVisible( pcLegend.visibility && globalLegend.isVisible( _view.getViewerId() ) );
            resourceView.closePhoto();

            // set the focus photo to null
            this.setFocusPhoto(null);
        }
    }

    /**
     * Show the point cloud layer for _view.
     * @param _view 
     */
    public boolean showPointCloud( M3DView _view ) {
        // get view
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView != null ) {
            LegendState pcLegend = pointCloudLegends.get( _view.getViewerId() );
            resourceView.setPointCloudVisible( pcLegend.visibility && globalLegend.isVisible( _view.getViewerId() ) );

            return resourceView.showPointCloud();
        }
        return false; 
    }

    /**
     * Gets if resource is visible for viewerid.
     * @param viewerId, or null for global view
     * @return true if visible, false if not
     */
    public boolean isResourceVisiblePerViewer(String viewerId) {
        // check if no viewer id was specified
        if ( viewerId == null ) {
            // A null viewer id counts as visible. A viewer id given before the global legend
            // exists counts as hidden.
            return true;
        }

        // check viewer visibility
        if ( globalLegend == null ) {
            // global legend has not been set
            return false;
        }

        // return value from viewer
        return globalLegend.isVisible(viewerId);
    }

    /**
     * Tells if there are point cloud data in this resource.
     * @return bool
     */
    public boolean isPointCloudAvailable() {
        // test if mobile object has pointcloud
        if ( mobileProject != null ) {
            if ( mobileProject.isPointCloudAvailable() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the active photo.
     * @param _view
     * @param photoId
     * @return photo
     */
    public PhotoObject getPhoto(M3DView _view, String photoId) {
        return getPhotoObject(_view.getMapViewer());
    }

    /**
     * Gets the total count of photos visible from active photo.
     * @param _view
     * @return count of relevant photos
     */
    public int getRelevantPhotoCount( M3DView _view ) {
        // get resourceview
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView != null ) {
            return resourceView.getRelevantPhotoCount();
        }
        return 0;
    }

    /**
     * Gets the position of photo, which can be used to find the previous and next photos.
     * @param _view
     * @return position of photo or -1
     */
    public int getRelevantPhotoIndex( M3DView _view ) {
        // get resourceview
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView != null ) {
            return resourceView.getRelevantPhotoIndex();
        }
        return -1;
    }

    /**
     * Gets the active photo.
     * @return a photo or null
     */
    public PhotoObject getPhotoObject(MapViewer viewer) {
        // get resource view.
        MobileResourceView resourceView = views.get( viewer.getViewerId() );
        if ( resourceView != null ) {
            return resourceView.getPhotoObject();
        }
        return null;
    }

    /**
     * Gets the thumbnail of the photo, for planar and panorama photos.
     * The target view is the viewer that will be used for showing the thumbnail.
     * @param photo
     * @param targetView
     * @param focalPoint
     * @return a photo image
     * @throws Exception 
     */
    public BufferedImage getThumbnail( PhotoObject photo, M3DView targetView, CRSCoordinate focalPoint ) throws Exception {
        // A null photo gives a null thumbnail and touches no cache.
        if ( photo == null ) return null;

        // get the image source
        String imageSource = photo.run.getPhotoImageFileName(photo, true);

        // create image buffer
        BufferedImage bufferImage = ThumbnailCache.INSTANCE.getThumbnail( imageSource );
        int width = bufferImage.getWidth();
        int height = bufferImage.getHeight();

        // find the projection for the photo
        PhotoProjection photoProjection = photo.run.getPhotoProjection(photo, true);

        // match the photo to the CRS to a metric one
        String srcCRS = LocalGeoGraphicPlane.createMetricCRS(
                photoProjection.getPositionCRS(),
                photoProjection.getPosition().getCoordinate() );

        PhotoCamera srcCamera = photoProjection.getCamera();
        if ( srcCamera instanceof PlanarCamera ) {
            PlanarCamera planarCamera = (PlanarCamera) srcCamera;
            // The width, height and pixel size changes below are applied to the result of copy(),
            // not to the camera taken from the projection.
            planarCamera = planarCamera.copy();
            // The thumbnail keeps the camera's field of view by growing the pixel size in step
            // with the shrink in width. For example, a 4000 pixel wide camera shown as a 400 pixel
            // thumbnail gives a scale of 10, so a pixel size of 0.005 becomes 0.05.
            double scale = planarCamera.getWidth() / width;
            planarCamera.setPixelSize( planarCamera.getPixelSize() * scale);
            planarCamera.setWidth( width );
            planarCamera.setHeight( height );
            srcCamera = planarCamera;
        }
        else if ( srcCamera instanceof PanoramaCamera ) {
            PanoramaCamera phericalCamera = (PanoramaCamera) srcCamera;
            phericalCamera = phericalCamera.copy();
            phericalCamera.setWidth( width );
            phericalCamera.setHeight( height );
            srcCamera = phericalCamera;
        }
        else {
            // Only planar and panorama cameras can be resized. Any other camera type stops the
            // thumbnail with an exception, before any rendering.
            throw new RuntimeException(LOG_TAG + ": Failed to resize photo camera: unrecognized type.");
        }

        // keep the original projection for the image type
        PhotoProjection sourceProjection = photoProjection;

        photoProjection = new PhotoProjection(
                srcCamera,
                photoProjection.getPositionCRS(),
                photoProjection.getVehicleFrame(),
                photoProjection.getCameraMountFrame());
        // The projection is moved into a metric plane centred on the photo position, so positions
        // and distances in the render step are in meters.
        photoProjection = photoProjection.transformToCRS(srcCRS);

        // set the image type
        photo.setImageType( PlanarPhotos.getImageTypeByTilt( sourceProjection.getTilt() ) );

        // create projection for rendering
        ViewProjection renderProjection = null;

        // handle spherical photo
        if ( ( photoProjection.getCamera() instanceof PanoramaCamera ) ) {
            // create raster scaling method
            ViewRasterPerspective raster = new ViewRasterPerspective(1, width, height,
                    0.5*width, 0.5*height, MapViewer.getPixelSize(width, 130 ));

            // create the render projection for the spherical camera
            renderProjection = new ViewProjection(
                        photoProjection.getPosition(),
                        photoProjection.getPositionCRS(),
                        photoProjection.getPan(),
                        photoProjection.getTilt(),
                        photoProjection.getRoll(),
                        raster );

            // calculate the position of the projection center
            if ( focalPoint != null ) {
                // Without a z component the focal point cannot be placed in depth, so only the pan
                // is turned toward it and the tilt and roll are kept. With a z component, the
                // whole projection is aimed at the point.
                if (focalPoint.getCoordinate().getComponent("z") == null) {
                    // transform focus point
                    OPoint3D focus = OPoint3D.fromCoordinate( focalPoint.transformTo(renderProjection.getCRS()).getCoordinate(), true);

                    // change angle pan
                    OPoint3D relFocus = focus.subtract(renderProjection.getOrigin());
                    double pan = ViewProjection.getPanAngle(relFocus);

                    // rotate projection
                    renderProjection = renderProjection.changeAngles(pan, renderProjection.getTilt(), renderProjection.getRoll());
                }
                else {
                    // center the image on the focus point
                    renderProjection = renderProjection.focusTo( OPoint3D.fromCoordinate( focalPoint.transformTo(renderProjection.getCRS()).getCoordinate(), false ) );
                }
            }
        }

        // handle planar camera
        if ( ( photoProjection.getCamera() instanceof PlanarCamera ) ) {
            // get planar roll of photo
            double roll = PlanarPhotos.getPlanarRoll(photo.run, targetView.getMapViewer(), photo, photoProjection);

            // create raster scaling method
            double pixelSize = MapViewer.getPixelSize(width, photoProjection.getCamera().getFOV());
            ViewRasterPerspective raster = new ViewRasterPerspective(1, width, height,
                    0.5*width, 0.5*height, pixelSize);

            // create the render projection for the planar camera
            renderProjection = new ViewProjection(
                        photoProjection.getPosition(),
                        photoProjection.getPositionCRS(),
                        photoProjection.getPan(),
                        photoProjection.getTilt(),
                        roll, raster );

            // calculate the position of the projection center
            if ( focalPoint != null ) {
                // center the image on the focus point
                OPoint3D pt = OPoint3D.fromCoordinate( focalPoint.transformTo(renderProjection.getCRS()).getCoordinate(), true );

                // transform the coordinate
                renderProjection.worldToView(pt, pt);

                // only if point is in front of plane
                if ( pt.getZ() > 0.0 ) {
                    // get focal length
                    double focal = raster.getFocal();

                    // scale to plane
                    pt._scale(focal / pt.getZ());

                    // calculate the new origin of the raster
                    double factor = raster.getPixelSize();
                    // The offsets are in pixels, and y is negated before it is applied. For
                    // example, a point at plane (0.002, 0.001) with a pixel size of 0.0001 gives x
                    // = 20 and y = -10. For a 400 by 300 thumbnail, the origin moves from (200,
                    // 150) to (180, 160).
                    double x = pt.getX() / factor;
                    double y = -(pt.getY() / factor);
                    int ox = (int)Math.round(x);
                    int oy = (int)Math.round(y);

                    // create new raster object
                    raster = new ViewRasterPerspective(1, width, height, 0.5*width-ox, 0.5*height-oy, factor );

                    // set the new raster
                    renderProjection.setRaster( raster);
                }
            }
        }

        // image buffer from image
        int[] pixelBuffer = Images.getImageIntBuffer( bufferImage );
        int[][] bandBuffer = { pixelBuffer };
        PhotoImageBuffer photoBuffer = new PhotoImageBuffer(bandBuffer, photoProjection);
        photoBuffer.setPixelInterpolationMethod( 1 );

        // create buffer
        ColorBuffer imageBuffer2 = new ColorBuffer( new int[width * height], width, height, 0, 0 );
        photoBuffer.render(renderProjection, imageBuffer2 );

        return imageBuffer2.getImageARGB();
    }

    /**
     * Gets the image of a photo.
     * @param photo
     * @param tile
     * @param progress
     * @return a buffered image or null
     * @throws Exception 
     */
    public static BufferedImage getPhotoImage( PhotoObject photo, int tile, ProgressMonitor progress) throws Exception {
        String imageSource = photo.run.getPhotoImageFileName(photo, true);

        BufferedImage image = null;

        // Null is returned when no tiled reader handles the image source. The reader is opened,
        // read at the given tile and closed for each call.
        TiledImageSet tiledImageReader = TiledImageFactory.getImageReader(imageSource);

        if (tiledImageReader != null) {
            tiledImageReader = tiledImageReader.openFileAsync( imageSource ).waitFor();

            try {
                // image settings
                TiledImage tiledImage = tiledImageReader.getTiledImage( tile );

                // read the image data
                image = TileDataReader.readImageLevel( tiledImageReader, tiledImage, progress );
            } finally {
                // close the reader
                tiledImageReader.closeFile();
            }
        }
        return image;
    }

    /**
     * Tells if this temporary object is a mobile project.
     * Mobile project has a navigation mode.
     * @return true if mobile project, otherwise false
     */
    public boolean isMobileProject() {
        // test if mobile project exists
        if ( mobileProject != null ) {
            return true;
        }
        return false;
    }

    /**
     * Tells if mobile object has a planar camera.
     * @return true if planar camera, otherwise false
     */
    public boolean hasPlanarCamera() {
        // test if mobile object has planar camera
        if ( mobileProject != null ) {
            if ( mobileProject.hasPlanarCamera() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells if this mobile object has a spherical camera.
     * @return true if spherical camera, otherwise false
     */
    public boolean hasSphericalCamera() {
        // test if mobile object has spherical camera
        if ( mobileProject != null ) {
            if ( mobileProject.hasSphericalCamera() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells if object has a simplified trajectory
     * @return true if simplified trajectory, otherwise false
     */
    public boolean isSimplifiedTrajectoryAvailable() {
        // test if mobile project exists
        if ( mobileProject != null ) {
            // check if trajectory is available
            if ( mobileProject.isSimplifiedTrajectoryAvailable() ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the layer for opening mobile project photo.
     * @param view of the resource for the photo
     * @param photo to be opened
     * @param photoMode defined how planar photos will be displayed
     * @param focusCoord, or null for no focus adjustment
     * @param customRasterPixelSize for use instead of standard photo pixel size, or null
     * @return resource view of the photo
     */
    public ViewLayer openMobileProjectPhoto(M3DView view, PhotoObject photo, String photoMode, CRSCoordinate focusCoord, Double customRasterPixelSize) throws Exception {
        Message.print(LOG_TAG, "openMobileProjectPhoto()");

        // get mobile resource object
        MobileProject mobileProject = this.mobileProject;
        if ( mobileProject == null ) return null;

        // get the resourceview for the given viewer
        MobileResourceView resourceView = views.get(view.getViewerId());
        if ( resourceView == null ) return null;

        // clear relevance photos of the mobile project
        resourceView.clearRelevancePhotosWithCheck(photo);

        // check if custom pixel size should be used
        if ( customRasterPixelSize == null && view.hasFixedProjection() ) {
            customRasterPixelSize = new Double(view.getFixedProjectionRasterPixelSize());
        }

        // show the photo
        ViewLayer photoLayer = resourceView.showPhoto(photo, null, customRasterPixelSize, focusCoord, null, photoMode);

        // When the photo fails to open, the photos of other resources stay open.
        if ( photoLayer == null ) {
            // found the photo, but could not open it
            String photoId = PhotoIdentifier.createFromObject(photo).toString();
            Message.printError(LOG_TAG, null, "Found a photo (" + photoId + "), but failed to open it.");
            return null;
        }

        Message.printDebug(LOG_TAG, "Photo is ready for use.");

        // close the photos of all other resources in all views
        workspace.closePhotos(view, resourceId);
        return photoLayer;
    }

    /**
     * Set the relevant photos of the view.
     * @param targetView
     * @param relevantPhotos
     */
    public void setRelevantPhotos(M3DView targetView, ArrayList<PhotoObject> relevantPhotos) {
        // get mobile resource object
        MobileProject mobileProject = this.mobileProject;
        if ( mobileProject == null ) return;

        // get the resourceview for the given viewer
        MobileResourceView resourceView = views.get(targetView.getViewerId());
        if ( resourceView == null ) return;

        // set photos to view
        resourceView.setRelevantPhotos(relevantPhotos);
    }

    /**
     * Opens the previous photo of the current one in the photo sequence.
     * @param _view
     */
    public void openPreviousPhotoInSequence(M3DView _view) {
        MobileResourceView resourceView = views.get(_view.getViewerId());

        // do the move
        PanoramaPlayAction.doMove(true, new PhotoSpatialViewer( resourceView, _view.getMapViewer() ), -1);
    }

    /**
     * Opens the next photo of the current one in the photo sequence.
     * @param _view
     */
    public void openNextPhotoInSequence(M3DView _view) {
        MobileResourceView resourceView = views.get(_view.getViewerId());

        // do the move
        PanoramaPlayAction.doMove(true, new PhotoSpatialViewer( resourceView, _view.getMapViewer() ), 1);
    }

    /**
     * Get the previous photo of the current one in the relevance photos.
     * @param _view
     * @return a photo object
     */
    public PhotoObject getPreviousPhotoRelevance(M3DView _view) {
        // get resourceview
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView == null ) return null;

        // get active photo
        PhotoObject activePhoto = resourceView.getPhotoObject();
        if ( activePhoto == null ) {
            return null;
        }

        // get list of relevant photos
        ArrayList<PhotoObject> relevantPhotos = resourceView.getRelevantPhotos();
        if ( relevantPhotos == null || relevantPhotos.size() == 0 ) {
            return null;
        }

        // find the photo place in this list
        int pos = relevantPhotos.indexOf(activePhoto);
        // A photo that is not in the relevance list falls back to the first entry.
        if (pos < 0) {
            pos = 0;

            // return it
            return relevantPhotos.get(pos);
        }
        else {
            // get previous
            pos--;

            // check range
            if ( pos < 0 ) {
                pos = relevantPhotos.size()-1;
            }

            // get the relevant photo
            PhotoObject prevPhoto = relevantPhotos.get(pos);

            Message.print(LOG_TAG, "Previous relevance photo = " + prevPhoto.photoId);

            // return relevant photo
            return prevPhoto;
        }
    }

    /**
     * Get the next photo of the current one in the relevance photos.
     * @param _view
     * @return a photo object
     */
    public PhotoObject getNextPhotoRelevance(M3DView _view) {
        // get resourceview
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView == null ) return null;

        // get active photo
        PhotoObject activePhoto = resourceView.getPhotoObject();
        if ( activePhoto == null ) {
            return null;
        }

        // get list of relevant photos
        ArrayList<PhotoObject> relevantPhotos = resourceView.getRelevantPhotos();
        if ( relevantPhotos == null || relevantPhotos.size() == 0 ) {
            return null;
        }

        // find the photo place in this list
        int pos = relevantPhotos.indexOf(activePhoto);
        if (pos < 0) {
            pos = 0;

            // return it
            return relevantPhotos.get(pos);
        }
        else {
            // get next
            pos++;

            // check range
            if (pos >= relevantPhotos.size()) {
                pos = 0;
            }

            // get the relevant photo
            PhotoObject nextPhoto = relevantPhotos.get(pos);

            Message.print(LOG_TAG, "Next relevance photo = " + nextPhoto.photoId);

            // return relevant photo
            return nextPhoto;
        }
    }

    /**
     * Searches to all opened views if a photo is opened.
     * @param renderMode, or null, for filtering by rendermode
     * @param sphericalPhotos
     * @param planarPhotos 
     * @param exceptViewer, or null, if this viewer should always be excepted of the search, used for filtering on render mode
     * @param _photos list of photos that will be filled with the found photo objects
     */
    public void getOpenedPhotos(String renderMode, boolean sphericalPhotos, boolean planarPhotos, MapViewer exceptViewer, ArrayList<PhotoObject> _photos) {
        if ( _photos == null ) return;

        // iterate over open views
        for ( int i=0; i<openViews.size(); i++) {
            M3DView view = openViews.get(i);
            MapViewer viewer2 = view.getMapViewer();

            // check exceptviewer
            if ( exceptViewer != null ) {
                // skip the excepted viewer
                if ( Strings.equals(viewer2.getViewerId(), exceptViewer.getViewerId() ) ) {
                    continue;
                } else {
                    // check if rendermode matches
                    if ( renderMode != null && !Strings.equals(viewer2.getRenderMode(),renderMode) ) {
                        continue;
                    }
                }
            }

            // get resource view
            MobileResourceView resourceView = views.get(view.getViewerId());
            if ( resourceView == null ) continue;

            // get active photo
            PhotoObject activePhoto = resourceView.getPhotoObject();
            if ( activePhoto == null ) continue;

            // check if photo type should be added
            if ( !(planarPhotos && activePhoto.isPlanarPhoto()) && !( sphericalPhotos && !activePhoto.isPlanarPhoto() ) ) {
                continue;
            }

            // check if photo was already added
            if ( M3DResourceUtil.photoAlreadyInList(_photos, activePhoto) ) continue;

            // add active photo to list
            _photos.add( activePhoto );
        }
    }

    /**
     * Get workspace
     * @return 
     */
    public M3DWorkspace getWorkspace() {
        return workspace;
    }

    /**
     * Rotate photo left
     * @param _view 
     */
    public void rotatePhotoLeft(M3DView _view) throws Exception {
        // get view
        MobileResourceView resourceView = views.get(_view.getViewerId());
        if ( resourceView != null ) {
            resourceView.rotatePhotoLeft();

            // synchronized the views
            // necessary because other views may have a misleading photo right/left/forward/backward image
            workspace.doSynchronizeViewsAction(_view.getMapViewer(),false);
        }
    }

    /**
     * Rotate photo right
     * @param _view 
     */
    public void rotatePhotoRight(M3DView _view) throws Exception {
        // get view
        MobileResourceView resourceView = views.get(_view.getViewerId());
        if ( resourceView != null ) {
            resourceView.rotatePhotoRight();

            // synchronized the views
            // necessary because other views may have a misleading photo right/left/forward/backward image
            workspace.doSynchronizeViewsAction(_view.getMapViewer(),false);
        }
    }

    /**
     * Gets the left photo
     * @param _view 
     */
    public PhotoObject getLeftPlanarPhoto(M3DView _view) {
        // get view
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView == null ) return null;

        // get active photo
        PhotoObject activePhoto = resourceView.getPhotoObject();
        if ( activePhoto == null ) return null;

        // find photo
        PhotoObject photoLeft = PlanarPhotos.findLeftRightPlanarPhoto(resourceView.getProject(), activePhoto, false);
        return photoLeft;
    }

    /**
     * Gets the right photo
     * @param _view 
     */
    public PhotoObject getRightPlanarPhoto(M3DView _view) {
        // get view
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView == null ) return null;

        // get active photo
        PhotoObject activePhoto = resourceView.getPhotoObject();
        if ( activePhoto == null ) return null;

        // find photo
        PhotoObject photoRight = PlanarPhotos.findLeftRightPlanarPhoto(resourceView.getProject(), activePhoto, true);
        return photoRight;
    }

    /**
     * Gets the forward photo
     * @param _view 
     */
    public PhotoObject getForwardPlanarPhoto(M3DView _view) {
        // get view
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView == null ) return null;

        // get active photo
        PhotoObject activePhoto = resourceView.getPhotoObject();
        if ( activePhoto == null ) return null;

        // find photo
        PhotoObject photoForward = PlanarPhotos.findForwardBackwardPlanarPhoto(resourceView.getProject(), activePhoto, true);
        return photoForward;
    }

    /**
     * Gets the backward photo
     * @param _view 
     */
    public PhotoObject getBackwardPlanarPhoto(M3DView _view) {
        // get view
        MobileResourceView resourceView = views.get( _view.getViewerId() );
        if ( resourceView == null ) return null;

        // get active photo
        PhotoObject activePhoto = resourceView.getPhotoObject();
        if ( activePhoto == null ) return null;

        // find photo
        PhotoObject photoBackward = PlanarPhotos.findForwardBackwardPlanarPhoto(resourceView.getProject(), activePhoto, false);
        return photoBackward;
    }

    /**
     * Sets the rotate image to force north up (0,1) in mobile project
     * @param setting (true or false) as string
     */
    public void setSettingRotateImageToForceNorthUp(String setting) {
        // the MobileProject stores the information for rendering
        mobileProject.setSettingRotateImageToForceNorthUp(setting);

        // reload the view roll of the planar viewers
        MobileResource res = this;

        Message.print(LOG_TAG, "Reload the view roll of the planar viewers");

        for (int i = 0; i < res.openViews.size(); i++) {
            // get mapviewer
            M3DView view = res.openViews.get(i);
            MapViewer viewer2 = view.getMapViewer();

            // check if rendermode matches
            if ( !RenderModeUtil.isInUAVRenderMode(viewer2) ) continue;

            // get resource view
            MobileResourceView resourceView = res.views.get(view.getViewerId());
            if ( resourceView == null ) continue;

            // get active photo
            PhotoObject activePhoto = resourceView.getPhotoObject();
            if ( activePhoto == null ) continue;

            // find projection
            PhotoProjection projection = resourceView.getPhotoProjection();

            // find view roll of photo object for viewer
            double roll = PlanarPhotos.getPlanarRoll(res.mobileProject, viewer2, activePhoto, projection);

            // set the roll for the viewer
            viewer2.setViewRoll(roll);
        }
    }

    /**
     * Sets the open nearby image at image edge in mobile project
     * @param setting (true or false) as string
     */
    public void setSettingOpenNearbyImageAtImageEdge(String setting) {
        // the MobileProject stores the information for rendering
        mobileProject.setSettingOpenNearbyImageAtImageEdge(setting);
    }

    /**
     * Finds the parameters used for the specific modifier.
     * @param dataSet
     * @param model
     * @param parameterName name of parameter
     * @return parameter
     */
    private static ParameterDescription findParameterDescription(VectorDataSet dataSet, VectorDataModel model, String parameterName) {
        Legend legend = dataSet.getLegend();
        LegendSetup legendStyle = legend.getForModel(model.getModelId());
        ParameterManager manager = legendStyle.getRenderer().getParameterManager();
        ParameterDescription parameter = manager.find(parameterName);
        return parameter;
    }

    /**
     * Gets the coverage legend as state.
     * @return coverage legend state
     */
    public LegendState getClientCoverageLegend() {
        return coverageLegend;
    }

    @Override
    public boolean getCanEditSpatialObjectType( int id ) {
        return true;
    }

    @Override
    public void setClientCoverageLegend(M3DView view, LegendState legend) {
        coverageLegend = legend;

        // send all parameters as change events to the mobile resource
        // note that the default value will be used, because oldValue is null
        for ( String parameterName : coverageLegend.getParameterNames() ) {
            String parameterValue = coverageLegend.find(parameterName).defaultValue;

            // create an imaginary event
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = coverageLegend;
            event.name = parameterName;
            event.oldValue = null;
            event.newValue = parameterValue;

            // handle the defined event
            handleCoverageLegendChange( view.getMapViewer(), event );
        }
        // set the visibility name
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = coverageLegend;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + coverageLegend.visibility;

        // handle the defined event
        handleCoverageLegendChange( view.getMapViewer(), event );
    }

    @Override
    public void setClientVectorPointLegend(M3DView view, LegendState legend) {
    }

    @Override
    public void setClientVectorLineLegend(M3DView view, LegendState legend) {
    }

    @Override
    public void setClientVectorAreaLegend(M3DView view, LegendState legend) {
    }

    @Override
    public void setClientPointCloudLegend(M3DView view, LegendState legend) {
        pointCloudLegends.put(view.getViewerId(), legend);

        // send all parameters as change events to the mobile resource
        // note that the default value will be used, because oldValue is null
        for ( String parameterName : legend.getParameterNames() ) {
            String parameterValue = legend.find(parameterName).defaultValue;

            // create an imaginary event
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = legend;
            event.name = parameterName;
            event.oldValue = null;
            event.newValue = parameterValue;

            // handle the defined event
            handlePointCloudLegendChange( view.getMapViewer(), event );
        }
        // set the visibility name
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = legend;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + legend.visibility;

        // handle the defined event
        handlePointCloudLegendChange( view.getMapViewer(), event );
    }

    @Override
    public LegendState getClientGlobalLegend() {
        return globalLegend;
    }
    
    @Override
    public void setClientGlobalLegend(M3DView view, LegendState legend) {
        // Only visibility is replayed for the global legend. The sub-legend handlers combine their
        // own visibility with this one.
        globalLegend = legend;

        // we only set the global visibility
        // set the visibility name
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = globalLegend;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + globalLegend.visibility;

        // handle the defined event
        handleGlobalLegendChange( view.getMapViewer(), event );
    }

    @Override
    public void setReferenceVisibilities(boolean imageVisible, boolean pointCloudVisible, boolean coverageVisible, boolean meshVisible) {
        referenceCoverageVisible = coverageVisible;
        referencePointCloudVisible = pointCloudVisible;
        referenceImageVisible = imageVisible;
        referenceMeshVisible = meshVisible;

        // update the visibility
        updateLegendVisibility();
    }

    /**
     * Applies the legend visibilities to all views.
     */
    private void updateLegendVisibility() {

        // Nothing is applied until both the global and the coverage legend have been received.
        if ( globalLegend == null ) return;
        if ( pointCloudLegends == null ) return;
        if ( coverageLegend == null ) return;

        // iterate over all views
        for ( String viewerId : views.keySet() ) {

            // find view
            MobileResourceView resourceView = views.get(viewerId);

            // global visibility
            boolean globalVisibility = globalLegend.isVisible(viewerId);

            // pointcloud visibility
            boolean pointCloudVisibility = globalVisibility;
            if ( pointCloudLegends.containsKey(viewerId) ) {
                LegendState pointCloudLegend = pointCloudLegends.get(viewerId);
                pointCloudVisibility = globalVisibility && pointCloudLegend.visibility;
            }

            // mesh visibility
            boolean meshVisibility = globalVisibility && ( meshLegend == null || meshLegend.visibility );

            // check if viewer is a reference
            if ( resourceView.getViewer().isReference() ) {
                pointCloudVisibility = referencePointCloudVisible && pointCloudVisibility;
                meshVisibility = referenceMeshVisible && meshVisibility;
            }

            // pointcloud
            resourceView.setPointCloudVisible( pointCloudVisibility );

            // mesh
            resourceView.setMeshVisible( meshVisibility );

            // coverage visibility
            resourceView.setCoverageVisibility( globalVisibility && coverageLegend.visibility, 
                    coverageLegend.getDouble("imagePhotoTransparency"),
                    coverageLegend.getBoolean("envelopeVisibility"),
                    coverageLegend.getBoolean("photoVisibility") );
        }
    }

    @Override
    public void setClientImageLegend(M3DView view, LegendState legend) {
        imageLegend = legend;

        // send all parameters as change events to the mobile resource
        // note that the default value will be used, because oldValue is null
        for ( String parameterName : imageLegend.getParameterNames() ) {
            String parameterValue = imageLegend.find(parameterName).defaultValue;

            // create an imaginary event
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = imageLegend;
            event.name = parameterName;
            event.oldValue = null;
            event.newValue = parameterValue;

            // handle the defined event
            handleImageLegendChange( view.getMapViewer(), event );
        }
        // set the visibility name
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = imageLegend;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + imageLegend.visibility;

        // handle the defined event
        handleImageLegendChange( view.getMapViewer(), event );
    }

    @Override
    public void setClientPhotoLegend(M3DView view, LegendState legend) {
        photoLegend = legend;

        // send all parameters as change events to the mobile resource
        // note that the default value will be used, because oldValue is null
        for ( String parameterName : photoLegend.getParameterNames() ) {
            String parameterValue = photoLegend.find(parameterName).defaultValue;

            // create an imaginary event
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = photoLegend;
            event.name = parameterName;
            event.oldValue = null;
            event.newValue = parameterValue;

            // handle the defined event
            handlePhotoLegendChange( view.getMapViewer(), event );
        }
        // set the visibility name
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = photoLegend;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + photoLegend.visibility;

        // handle the defined event
        handlePhotoLegendChange( view.getMapViewer(), event );
    }

    @Override
    public void setClientMeshLegend(M3DView view, LegendState legend) {
        meshLegend = legend;

        // send all parameters as change events to the mobile resource
        // note that the default value will be used, because oldValue is null
        for ( String parameterName : meshLegend.getParameterNames() ) {
            String parameterValue = meshLegend.find(parameterName).defaultValue;

            // create an imaginary event
            ChangeEvent event = new ChangeEvent();
            event.type = "update";
            event.object = meshLegend;
            event.name = parameterName;
            event.oldValue = null;
            event.newValue = parameterValue;

            // handle the defined event
            handleMeshLegendChange( view.getMapViewer(), event );
        }
        // set the visibility name
        ChangeEvent event = new ChangeEvent();
        event.type = "update";
        event.object = meshLegend;
        event.name = "visibility";
        event.oldValue = null;
        event.newValue = "" + meshLegend.visibility;

        // handle the defined event
        handleMeshLegendChange( view.getMapViewer(), event );
    }

    /**
     * Gets the resource color defined by coverage, which is used for all footprints, envelopes and trajectories.
     * @return resource color
     */
    public Color getResourceColor() {
        Color resourceColor = MobileProject.DefaultFootprintColor;
        if ( coverageLegend != null ) {
            String resourceColorString = coverageLegend.getValue("color");
            // An unparsable or missing color string falls back to the default footprint color.
            resourceColor = Colors.parseColor(resourceColorString, resourceColor);
        }
        return resourceColor;
    }

    /**
     * Gets the name of the child resource that contains the photo.
     * @param photo
     * @return resource name or null
     */
    public String getChildResourceName(PhotoObject photo) {
        if ( mobileProject instanceof MobileProjectGroup ) {
            MobileProjectGroup mobileProjectGroup = (MobileProjectGroup)mobileProject;

            Resource runResource = mobileProjectGroup.getRunResourceFromPhotoObject(photo);
            if ( runResource != null ) {
                return runResource.name;
            }
        }
        return null;
    }

    /**
     * Gets the photo image size.
     * @return image size.
     */
    public double getPhotoImageSize() {
        return coverageLegend.getDouble( "imagePhotoSize" );
    }

    /**
     * Gets the photo image transparency.
     * @return photo image transparency.
     */
    public double getPhotoImageTransparency() {
        return coverageLegend.getDouble( "imagePhotoTransparency" );
    }

    /**
     * Updates the clip distance of the vector layers in all non-reference views.
     * @param clipDistance
     */
    private void setClipDistance(double clipDistance) {
        // do for all opened views
        for ( String viewerId : views.keySet() ) {
            // get resource view
            MobileResourceView resourceView = views.get(viewerId);

            // set clip distance
            if ( !resourceView.getViewer().isReference() ) {
                resourceView.setClipDistanceVectorLayers(clipDistance);
            }
        }
    }

    /**
     * Update the legends for all views.
     */
    public void updatePointCloudLegends() {
        // do for all opened views
        for ( String viewerId : views.keySet() ) {
            // get resource view
            MobileResourceView resourceView = views.get(viewerId);

            // update the legend for the view
            resourceView.setPointCloudLegend( resourceView.getPointCloudLegend() );
        }
    }

    /**
     * One of the legend properties has changed by the user interface.
     */
    public void handleGlobalLegendChange(MapViewer viewer, ChangeEvent event) {
        // Every legend handler ignores events whose type is not "update".
        if ( event.type != "update" ) return;

        // handle pointcloud legend if it exists
        if ( pointCloudLegends.containsKey(viewer.getViewerId()) ) {
            // The received event is reused for each sub-legend, and its new value is overwritten
            // with that legend's own visibility. Each handler then recombines it with the global
            // visibility for this viewer, and the event name is kept as received.
            event.newValue = ""+pointCloudLegends.get(viewer.getViewerId()).visibility;
            handlePointCloudLegendChange(viewer, event);
        }

        // image legend
        if ( imageLegend != null ) {
            event.newValue = ""+imageLegend.visibility;
            handleImageLegendChange(viewer, event);
        }

        // coverage legend
        if ( coverageLegend != null ) {
            event.newValue = ""+coverageLegend.visibility;
            handleCoverageLegendChange(viewer, event);
        }
        // Mesh and photo legends are not re-sent here. Mesh visibility still follows through the
        // updateLegendVisibility calls made by the point cloud and coverage handlers when the
        // event name is "visibility".
        viewer.repaint(true);
    }

    /**
     * One of the legend properties of the pointcloud has changed by the user interface.
     * @param event
     */
    public void handlePointCloudLegendChange(MapViewer viewer, ChangeEvent event) {

        // check event type
        if ( event.type != "update" ) return;

        // get resource view
        MobileResourceView resourceView = this.findViewForMapViewer(viewer);
        if ( resourceView == null ) return;

        // get point cloud legend layer
        PointCloudLegend pcLegend = resourceView.getPointCloudLegend();
        if ( pcLegend == null ) return;

        // save value
        LegendState pcLegendState = pointCloudLegends.get( viewer.getViewerId() );
        if ( pcLegendState != null ) {
            pcLegendState.setDefault(event.name, event.newValue);
        }

        // send event to GenericResource
        GenericResource.applyPointCloudLegendChange( pcLegendState, pcLegend, event.name);

        // set the pointcloud legend and repaint
        resourceView.setPointCloudLegend(pcLegend);

        // check for pointcloud visibility change
        if ( event.name.equals("visibility") ) {
            updateLegendVisibility();
        }

        // repaint viewer
        viewer.repaint(true);
    }

    /**
     * One of the legend properties of the imagery has changed by the user interface.
     * @param event
     */
    public void handleImageLegendChange(MapViewer viewer, ChangeEvent event) {

        // check event type
        if ( event.type != "update" ) return;

        // get resource view
        MobileResourceView resourceView = this.findViewForMapViewer(viewer);
        if ( resourceView == null ) return;

        // save value
        if ( imageLegend != null ) {
            imageLegend.setDefault(event.name, event.newValue);
        }

        // check for image layer visibilities
        if ( event.name.equals("visibility") ) {
            // Image visibility is computed here and not in updateLegendVisibility. When a global
            // legend exists, it must also be visible for this viewer.
            boolean isVisible = imageLegend.getBoolean(event.name);
            if ( globalLegend != null ) {
                isVisible = isVisible && globalLegend.isVisible(viewer.getViewerId());
            }
            resourceView.setImageVisible(isVisible);
        }

        // repaint viewer
        viewer.repaint(true);
    }

    /**
     * One of the legend properties of the photos has changed by the user interface.
     * @param event
     */
    public void handlePhotoLegendChange(MapViewer viewer, ChangeEvent event) {

        // check event type
        if ( event.type != "update" ) return;

        // get resource view
        MobileResourceView resourceView = this.findViewForMapViewer(viewer);
        if ( resourceView == null ) return;

        // save value
        if ( photoLegend != null ) {
            photoLegend.setDefault(event.name, event.newValue);
        }

        // check for photo layer brightness
        if ( event.name.equals("brightness") && photoLegend != null ) {
             double brightness = photoLegend.getDouble(event.name);

             // set brightness for the mobile layers
             Message.print(LOG_TAG, "Set photo brightness = " + brightness);
             resourceView.setBrightnessPhotoLayers(brightness);
        }

        // repaint viewer
        viewer.repaint(true);
    }

    /**
     * One of the legend properties of the meshes has changed by the user interface.
     * @param event
     */
    public void handleMeshLegendChange(MapViewer viewer, ChangeEvent event) {

        // check event type
        if ( event.type != "update" ) return;

        // get resource view
        MobileResourceView resourceView = this.findViewForMapViewer(viewer);
        if ( resourceView == null ) return;

        // save value
        if ( meshLegend != null ) {
            meshLegend.setDefault(event.name, event.newValue);
        }

        // check for mesh layer visibilities
        if ( event.name.equals("visibility") ) {
            updateLegendVisibility();
        }

        // check for mesh layer transparencies
        if ( event.name.equals("transparency") ) {
             double transparency = meshLegend.getDouble(event.name);

             // set transparency for the mobile layers
             Message.print(LOG_TAG, "Set transparency = " + transparency);
             resourceView.setTransparencyMeshLayers(transparency);
        }

        // repaint viewer
        viewer.repaint(true);
    }

    /**
     * One of the legend properties of the coverage has changed by the user interface.
     * @param event
     */
    public void handleCoverageLegendChange(MapViewer viewer, ChangeEvent event) {

        // check event type
        if ( event.type != "update" ) return;

        // get resource view
        MobileResourceView resourceView = this.findViewForMapViewer(viewer);
        if ( resourceView == null ) return;

        // save value
        if ( coverageLegend != null ) {
            coverageLegend.setDefault(event.name, event.newValue);
        }

        // check for coverage visibilities
        if ( event.name.equals("visibility") ) {
            updateLegendVisibility();
        }

        // check for envelope visibility
        if ( event.name.equals("envelopeVisibility") ) {
            boolean envelopeVisibility = coverageLegend.getBoolean("envelopeVisibility");

            // set this setting for all views
            for ( String viewerId : views.keySet() ) {
                // get resource view
                MobileResourceView _resourceView = views.get(viewerId);
                _resourceView.setEnvelopeVisible(envelopeVisibility);
            }
        }

        // check for envelope scalelimits min
        if ( event.name.equals("envelopeScaleLimitMin") ) {
            // A missing value clears that bound of the scale range. A value that is present but
            // not numeric makes parseDouble throw NumberFormatException.
            String envelopeScaleLimitMinString = coverageLegend.getValue("envelopeScaleLimitMin");

            Double envelopeScaleLimitMin = null;
            if ( envelopeScaleLimitMinString != null ) {
                envelopeScaleLimitMin = new Double(Double.parseDouble(envelopeScaleLimitMinString));
            }

            // set this setting for all views
            for ( String viewerId : views.keySet() ) {
                // get resource view
                MobileResourceView _resourceView = views.get(viewerId);

                // get scalelimits
                ScaleRange scalelimits = _resourceView.getEnvelopeScaleLimits();
                // A missing range is created and attached to the view before the bound is set, so
                // the bound ends up on the object the view holds.
                if ( scalelimits == null ) {
                    // create scalelimits
                    scalelimits = new ScaleRange(null, null);
                    _resourceView.setEnvelopeScaleLimits(scalelimits);
                }
                // modify scale limits
                scalelimits.setSmallestScale(envelopeScaleLimitMin);
            }
        }

        // check for envelope scalelimits max
        if ( event.name.equals("envelopeScaleLimitMax") ) {
            String envelopeScaleLimitMaxString = coverageLegend.getValue("envelopeScaleLimitMax");

            Double envelopeScaleLimitMax = null;
            if ( envelopeScaleLimitMaxString != null ) {
                envelopeScaleLimitMax = new Double(Double.parseDouble(envelopeScaleLimitMaxString));
            }

            // set this setting for all views
            for ( String viewerId : views.keySet() ) {
                // get resource view
                MobileResourceView _resourceView = views.get(viewerId);

                // get scalelimits
                ScaleRange scalelimits = _resourceView.getEnvelopeScaleLimits();
                if ( scalelimits == null ) {
                    // create scalelimits
                    scalelimits = new ScaleRange(null, null);
                    _resourceView.setEnvelopeScaleLimits(scalelimits);
                }
                // modify scale limits
                scalelimits.setLargestScale(envelopeScaleLimitMax);
            }
        }

        // check for trajectory visibility
        if ( event.name.equals("trajectoryVisibility") ) {
            boolean trajectoryVisibility = coverageLegend.getBoolean("trajectoryVisibility");

            // for all layers, set the visibility settings
            for ( VectorDataSet vectorDataSet : mobileProject.getSimplifiedTrajectoryDataSets() ) {
                for ( VectorDataModel vectorDataModel : vectorDataSet.getModels() ) {
                    // get
                    Legend legend = vectorDataSet.getLegend();
                    LegendSetup legendStyle = legend.getForModel(vectorDataModel.getModelId());

                    // get parameter manager
                    PathRenderer pathRenderer = new PathRenderer();
                    ParameterManager parameterManager = pathRenderer.getParameterManager();

                    // adjust modifier
                    ModifierSet modifierSet = legendStyle.getModifierSet();
                    // Visibility is passed to the renderer as an int, 1 for visible and 0 for
                    // hidden. The modifier goes into the legend shared by the dataset, so it
                    // affects every view that renders it.
                    modifierSet.add(Modifier.createIntModifier(parameterManager, "Outline." + "Visibility", trajectoryVisibility?1:0));
                    modifierSet.add(Modifier.createIntModifier(parameterManager, "Fill." + "Visibility", trajectoryVisibility?1:0));
                }
            }
        }

        // check for trajectory scalelimits min
        if ( event.name.equals("trajectoryScaleLimitMin") ) {
            String trajectoryScaleLimitMinString = coverageLegend.getValue("trajectoryScaleLimitMin");

            Double trajectoryScaleLimitMin = null;
            if ( trajectoryScaleLimitMinString != null ) {
                trajectoryScaleLimitMin = new Double(Double.parseDouble(trajectoryScaleLimitMinString));
            }

            // for all layers, set scale limit
            for ( VectorDataSet vectorDataSet : mobileProject.getSimplifiedTrajectoryDataSets() ) {
                for ( int i=0; i<vectorDataSet.getLegend().size(); i++ ) {
                    // get scalelimits
                    ScaleRange scalelimits = vectorDataSet.getLegend().get(i).getScaleLimits();
                    // A missing range is created and stored in the legend entry before the bound
                    // is set, so later changes find the same object.
                    if ( scalelimits == null ) {
                        // create scalelimits
                        scalelimits = new ScaleRange(null, null);
                        vectorDataSet.getLegend().get(i).setScaleLimits(scalelimits);
                    }
                    // modify scale limits
                    scalelimits.setSmallestScale(trajectoryScaleLimitMin);
                }
            }
        }

        // check for trajectory scalelimits max
        if ( event.name.equals("trajectoryScaleLimitMax") ) {
            String trajectoryScaleLimitMaxString = coverageLegend.getValue("trajectoryScaleLimitMax");

            Double trajectoryScaleLimitMax = null;
            if ( trajectoryScaleLimitMaxString != null ) {
                trajectoryScaleLimitMax = new Double(Double.parseDouble(trajectoryScaleLimitMaxString));
            }

            // for all layers, set scale limit
            for ( VectorDataSet vectorDataSet : mobileProject.getSimplifiedTrajectoryDataSets() ) {
                for ( int i=0; i<vectorDataSet.getLegend().size(); i++ ) {
                    // get scalelimits
                    ScaleRange scalelimits = vectorDataSet.getLegend().get(i).getScaleLimits();
                    if ( scalelimits == null ) {
                        // create scalelimits
                        scalelimits = new ScaleRange(null, null);
                        vectorDataSet.getLegend().get(i).setScaleLimits(scalelimits);
                    }
                    // modify scale limits
                    scalelimits.setLargestScale(trajectoryScaleLimitMax);
                }
            }
        }

        // check for photo visibility
        if ( event.name.equals("photoVisibility") ) {
            boolean photoVisibility = coverageLegend.getBoolean("photoVisibility");

            // for all cameras
            for ( String cameraId : mobileProject.getCameras() ) {
                // for all photoposition datasets
                for ( VectorDataSet vectorDataSet : mobileProject.getPhotoPositionDataSets(cameraId) ) {
                    for ( VectorDataModel vectorDataModel : vectorDataSet.getModels() ) {
                        // get
                        Legend legend = vectorDataSet.getLegend();
                        LegendSetup legendStyle = legend.getForModel(vectorDataModel.getModelId());

                        // get parameter manager
                        PointRenderer pointRenderer = new PointRenderer();
                        ParameterManager parameterManager = pointRenderer.getParameterManager();

                        // modify modifier
                        ModifierSet modifierSet = legendStyle.getModifierSet();
                        modifierSet.add(Modifier.createIntModifier(parameterManager, "Symbol." + "Visibility", photoVisibility?1:0));
                    }
                }
            }
        }

        // check for photo scalelimits min
        if ( event.name.equals("photoScaleLimitMin") ) {
            String photoScaleLimitMinString = coverageLegend.getValue("photoScaleLimitMin");

            Double photoScaleLimitMin = null;
            if ( photoScaleLimitMinString != null ) {
                photoScaleLimitMin = new Double(Double.parseDouble(photoScaleLimitMinString));
            }

            // for all cameras
            for ( String cameraId : mobileProject.getCameras() ) {
                // for all photoposition datasets
                for ( VectorDataSet vectorDataSet : mobileProject.getPhotoPositionDataSets(cameraId) ) {
                    for ( int i=0; i<vectorDataSet.getLegend().size(); i++ ) {
                        // get scalelimits
                        ScaleRange scalelimits = vectorDataSet.getLegend().get(i).getScaleLimits();
                        if ( scalelimits == null ) {
                            // create scalelimits
                            scalelimits = new ScaleRange(null, null);
                            vectorDataSet.getLegend().get(i).setScaleLimits(scalelimits);
                        }
                        // modify scale limits
                        scalelimits.setSmallestScale(photoScaleLimitMin);
                    }
                }
            }
        }

        // check for photo scalelimits max
        if ( event.name.equals("photoScaleLimitMax") ) {
            String photoScaleLimitMaxString = coverageLegend.getValue("photoScaleLimitMax");

            Double photoScaleLimitMax = null;
            if ( photoScaleLimitMaxString != null ) {
                photoScaleLimitMax = new Double(Double.parseDouble(photoScaleLimitMaxString));
            }

            // for all cameras
            for ( String cameraId : mobileProject.getCameras() ) {
                // for all photoposition datasets
                for ( VectorDataSet vectorDataSet : mobileProject.getPhotoPositionDataSets(cameraId) ) {
                    for ( int i=0; i<vectorDataSet.getLegend().size(); i++ ) {
                        // get scalelimits
                        ScaleRange scalelimits = vectorDataSet.getLegend().get(i).getScaleLimits();
                        if ( scalelimits == null ) {
                            // create scalelimits
                            scalelimits = new ScaleRange(null, null);
                            vectorDataSet.getLegend().get(i).setScaleLimits(scalelimits);
                        }
                        // modify scale limits
                        scalelimits.setLargestScale(photoScaleLimitMax);
                    }
                }
            }
        }

        // check for color change
        if ( event.name.equals("color") ) {
            // set the resource color
            Color resourceColor = this.getResourceColor();
            mobileProject.setResourceColor(resourceColor);

            // set the color for all the objects
            for ( String cameraId : mobileProject.getCameras() ) {
                // for all photoposition datasets
                for ( VectorDataSet vectorDataSet : mobileProject.getPhotoPositionDataSets(cameraId) ) {
                    for ( VectorDataModel vectorDataModel : vectorDataSet.getModels() ) {
                        // get
                        Legend legend = vectorDataSet.getLegend();
                        LegendSetup legendStyle = legend.getForModel(vectorDataModel.getModelId());

                        // get modifierset
                        ModifierSet modifierSet = legendStyle.getModifierSet();

                        // adjust modifier
                        ParameterDescription parameterDescription = null;
                        parameterDescription = findParameterDescription(vectorDataSet, vectorDataModel, "Symbol.OutlineColor");
                        // Parameters that the renderer of a model does not define are skipped, so
                        // a model gets only the color modifiers it supports.
                        if ( parameterDescription != null ) {
                            modifierSet.add(Modifier.create(parameterDescription, resourceColor));
                        }
                        parameterDescription = findParameterDescription(vectorDataSet, vectorDataModel, "Symbol.FillColor");
                        if ( parameterDescription != null ) {
                            modifierSet.add(Modifier.create(parameterDescription, resourceColor));
                        }
                    }
                }
            }

            // do the same for the simplified trajectory
            for ( VectorDataSet vectorDataSet : mobileProject.getSimplifiedTrajectoryDataSets() ) {
                for ( VectorDataModel vectorDataModel : vectorDataSet.getModels() ) {
                    // get
                    Legend legend = vectorDataSet.getLegend();
                    LegendSetup legendStyle = legend.getForModel(vectorDataModel.getModelId());

                    // get modifierset
                    ModifierSet modifierSet = legendStyle.getModifierSet();

                    // adjust modifier
                    ParameterDescription parameterDescription = null;
                    parameterDescription = findParameterDescription(vectorDataSet, vectorDataModel, "Outline.Color");
                    if ( parameterDescription != null ) {
                        modifierSet.add(Modifier.create(parameterDescription, resourceColor));
                    }
                }
            }
        }

        // check for clipDistance
        if ( event.name.equals("clipDistance") ) {
            double clipDistance = coverageLegend.getDouble("clipDistance");

            // set the clip distance for all models
            setClipDistance(clipDistance);
        }

        // check for imagePhotoTransparency
        if ( event.name.equals("imagePhotoTransparency") ) {
            double imagePhotoTransparency = coverageLegend.getDouble("imagePhotoTransparency");

            // for all cameras
            for ( String cameraId : mobileProject.getCameras() ) {
                // for all photoposition datasets
                for ( VectorDataSet vectorDataSet : mobileProject.getPhotoPositionDataSets(cameraId) ) {
                    for ( VectorDataModel vectorDataModel : vectorDataSet.getModels() ) {
                        // get
                        Legend legend = vectorDataSet.getLegend();
                        LegendSetup legendStyle = legend.getForModel(vectorDataModel.getModelId());

                        // get modifierset
                        ModifierSet modifierSet = legendStyle.getModifierSet();

                        // adjust modifier
                        ParameterDescription parameterDescription = null;
                        parameterDescription = findParameterDescription(vectorDataSet, vectorDataModel, "Symbol.Transparency");
                        if ( parameterDescription != null ) {
                            // The legend holds a transparency, while this parameter receives its
                            // complement. For example, 0.25 in the legend gives 0.75 here.
                            modifierSet.add(Modifier.create(parameterDescription, new Double(1.0-imagePhotoTransparency)));
                        }
                    }
                }
            }

            // do the same for the simplified trajectory
            for ( VectorDataSet vectorDataSet : mobileProject.getSimplifiedTrajectoryDataSets() ) {
                for ( VectorDataModel vectorDataModel : vectorDataSet.getModels() ) {
                    // get
                    Legend legend = vectorDataSet.getLegend();
                    LegendSetup legendStyle = legend.getForModel(vectorDataModel.getModelId());

                    // get modifierset
                    ModifierSet modifierSet = legendStyle.getModifierSet();

                    // adjust modifier
                    ParameterDescription parameterDescription = null;
                    parameterDescription = findParameterDescription(vectorDataSet, vectorDataModel, "Outline.Transparency");
                    if ( parameterDescription != null ) {
                        modifierSet.add(Modifier.create(parameterDescription, new Double(1.0-imagePhotoTransparency)));
                    }
                }
            }
        }

        // repaint viewer
        viewer.repaint(true);
    }

    /**
     * Reloads the nearby photos for the current view.
     * @param view
     */
    public void reloadNearbyPhotosForView(M3DView view) {

        // get mobile resource view
        MobileResourceView resourceView = views.get(view.getViewerId());

        // reload photos
        resourceView.reloadNearbyPhotos(true);
    }

    @Override
    public boolean hasVectorData(boolean checkThroughView) {
        // Without checkThroughView the answer is always false.
        if (checkThroughView) {
            // check for vector models in the views
            for (String viewerId : this.views.keySet()) {
                MobileResourceView resourceView = views.get(viewerId);
                if (resourceView.hasVectorData()) return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<String> findAttributeDefinitions() {
        ArrayList<String> definitions = new ArrayList<String>();

        // get only from first view
        Iterator<String> iter = views.keySet().iterator();
        if ( iter.hasNext() ) {
            String viewerId = iter.next();

            // get resourcelayer
            MobileResourceView resourceView = views.get(viewerId);
            ArrayList<String> list = resourceView.findAttributeDefinitions();

            Message.print(LOG_TAG, "Found "+list.size()+" attribute definitions (mobile).");

            for ( String attr : list ) {
                definitions.add(attr);
            }
        }

        Message.print(LOG_TAG, "Found "+definitions.size()+" attribute definitions in all layers.");

        return definitions;
    }

    @Override
    public ArrayList<DataSetObject> searchAttributes(String attributeName, String[] values, String operator) {
        ArrayList<DataSetObject> objects = new ArrayList<DataSetObject>();

        // get only from first view
        Iterator<MobileResourceView> iter = views.values().iterator();
        if ( views.size() > 0 && iter.hasNext() ) {
            MobileResourceView resourceView = iter.next();

            ArrayList<DataSetObject> list = resourceView.findByAttribute(attributeName, values, operator);

            Message.print(LOG_TAG, "Found "+list.size()+" dataset objects (mobile).");

            for ( DataSetObject dso : list ) {
                objects.add(dso);
            }
        }


        return objects;
    }

    /**
     * Updates the legend of a view for dynamic objects.
     * @param view
     */
    public void updateDynamicLegendForView(M3DView view) {
        // Only groups need this refresh, since their content changes as dynamic resources are
        // loaded.
        if ( mobileProject instanceof MobileProjectGroup ) {

            // update legend visibility
            updateLegendVisibility();
        }
    }

    /**
     * Open the the best photo near the location _coord.
     * @param _viewer 
     * @param _coord 
     */
    public void openBestPhoto(MapViewer _viewer, CRSCoordinate _coord) throws Exception {
        // get view
        M3DView mview = this.workspace.findViewById(_viewer.getViewerId());

        // set coord into _viewer
        mview.getTypescriptContext().setFocusCoordinate(
                    null,
                    _coord,
                    null,
                    false,
                    true,
                    RenderModeUtil.isInPlanarPhotoRenderMode(_viewer),
                false);
    }

    @Override
    public CRSCoordinate getDemIntersection(String CRS, OLine3D line, boolean clipOnBoundaries) {
        return mobileProject.getDemIntersection(CRS, line, clipOnBoundaries);
    }

    @Override
    public CRSCoordinate getDemHeightValue(CRSCoordinate coord, boolean clipOnBoundaries) {
        return mobileProject.getDemHeightValue(coord, clipOnBoundaries);
    }
    
    @Override
    public Double getReferenceZ(CRSCoordinate coord) {
        // A reference height is returned only for coordinates inside the project envelope. Outside
        // it, the result is null.
        if (mobileProject.hasEnvelopePointOverlap(coord)) {
            return mobileProject.getReferenceZ();
        }
        return null;
    }
    
    @Override
    public ArrayList<DataSet> getLinearReferencingDataSets() {
        ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
        ArrayList<VectorDataSet> vectorDataSets;
        
        // Add the simplified trajectory datasets
        vectorDataSets = mobileProject.getSimplifiedTrajectoryDataSets();
        for (VectorDataSet dataSet : vectorDataSets) {
            dataSets.add(dataSet.getDataSet());
        }
        
        // Add the PhotoPosition Datasets
        vectorDataSets = mobileProject.getPhotoPositionDataSets(null);
        for (VectorDataSet dataSet : vectorDataSets) {
            dataSets.add(dataSet.getDataSet());
        }
        
        return dataSets;
    }
    
    
    @Override
    public DataSet findDataSetByName(String name) {
        String dataSetName;
        ArrayList<VectorDataSet> vectorDataSets;
        // look through the dataSet list and if it is there then pick it
        vectorDataSets = mobileProject.getSimplifiedTrajectoryDataSets();
        
        // Trajectory datasets are searched first, so on a name shared by both kinds, the
        // trajectory dataset is returned.
        for (VectorDataSet dataSet : vectorDataSets) {
            dataSetName = dataSet.getDataSet().getDataSetName();
            if (Strings.equals(dataSetName, name)) {
                return dataSet.getDataSet();
            }
        }
        
        vectorDataSets = mobileProject.getPhotoPositionDataSets(null);
        for (VectorDataSet dataSet : vectorDataSets) {
            dataSetName = dataSet.getDataSet().getDataSetName();
            if (Strings.equals(dataSetName, name)) {
                return dataSet.getDataSet();
            }
        }
        return null;
    }

}
