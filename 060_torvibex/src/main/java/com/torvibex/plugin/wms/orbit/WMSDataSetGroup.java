/*
 * Connects to one WMS service and serves its named layers as data sets. The constructor builds a
 * downloader with login and client headers, fetches and parses the capabilities, picks the GetMap
 * URL and picture format, and walks the layer tree to create one WMSDataSet per distinct name.
 * Opening and closing only record names. Nothing is fetched until render or renderDisplayBuffer
 * calls requestMap, which sends a GetMap request for the view, stores the decoded picture in the
 * data set and renders that one layer. Requests in flight are tracked so that closeGroup can
 * cancel them.
 */
package com.torvibex.plugin.wms.orbit;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.plugin.ogc.request.OGCRequest;
import com.torvibex.plugin.wms.model.WMSCapabilities;
import com.torvibex.plugin.wms.model.WMSCapability;
import com.torvibex.plugin.wms.model.WMSLayer;
import com.torvibex.plugin.wms.model.WMSService;
import com.torvibex.plugin.wms.model.WMSVersion;
import com.torvibex.plugin.wms.request.WMSGetCapabilities;
import com.torvibex.plugin.wms.request.WMSGetMap;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.dataobject.util.Base64;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;

/**
 * A {@link DataSetGroup} of the layers of one WMS service. The service is named by the user name
 * of the data set location and its URL is the location itself; each named layer of the
 * capabilities document is a {@link WMSDataSet} called "server name.layer name". Rendering a
 * layer sends a GetMap request for the view and draws the picture it returns.
 */
public final class WMSDataSetGroup implements DataSetGroup {

    /**
     * Its user name is the server name that prefixes every data set name; closeGroup sets it to
     * null.
     */
    private DataSetLocation location;
    /**
     * Parameters appended to the capabilities and GetMap URLs; may be null, which leaves the URLs
     * unchanged.
     */
    private Properties serviceProperties;
    /**
     * Built from the connection options and shared by the capabilities parsing and the axis order
     * test of requestMap.
     */
    private CRSPreferences crsPreferences;
    private URLDownloader downloader;
    private WMSCapabilities capabilities;
    /**
     * GetMap URL from the capabilities, with the service parameters already appended; every
     * WMSGetMap starts from it.
     */
    private String getMapURL;
    private String imageFormat;
    /**
     * Built once by the constructor in layer tree order, a parent before its children;
     * listAllDescriptions and listAllPermissions follow this order.
     */
    private WMSDataSet[] dataSets;
    /**
     * Names stored exactly as passed to openDataSet, while findLayerDataSet matches them ignoring
     * case; every access synchronizes on this list.
     */
    private ArrayList<String> openedNames;
    /**
     * GetMap requests being sent right now; every access synchronizes on this list because
     * closeGroup may cancel them while rendering runs.
     */
    private ArrayList<BackgroundRequest> backgroundRequests;

    /**
     * Fetches the capabilities document and adds the named layers as data sets.
     *
     * @param location location of the service; its user name names the service
     * @param userName user name of the Basic login, none if empty
     * @param password password of the Basic login
     * @param serviceProperties parameters added to every request
     * @param properties connection options (PreferredCRS, swap_axis)
     */
    public WMSDataSetGroup(DataSetLocation location, String userName, String password,
                           Properties serviceProperties, Properties properties) throws Exception {
        this.location = location;
        this.serviceProperties = serviceProperties;
        this.crsPreferences = new CRSPreferences(properties);

        // A missing server name stops the connection before any request, since every data set name
        // is built from it.
        String serverName = location.getUserName();
        if (serverName == null || serverName.length() == 0)
            throw new RuntimeException("WMSDataSetGroup : Missing 'UserName' in WMS location " + location);
        String url = location.getLocation();
        Message.print("WMSDataSetGroup", "Connecting WMS server '" + serverName + "' to '" + url + "'");

        // Create the downloader.
        ArrayList<String> hKeys = new ArrayList<String>();
        // Header names and values are kept in two lists aligned by index and passed to
        // URLDownloader side by side.
        ArrayList<String> hValues = new ArrayList<String>();
        // The header value is "Basic " followed by the Base64 of "user:password", and it is added
        // only when a user name is given.
        if (userName != null && userName.length() > 0) {
            Message.print("WMSDataSetGroup", "As user '" + userName + "'");
            hKeys.add("Authorization");
            hValues.add("Basic " + Base64.toBase64((userName + ":" + password).getBytes()));
        }
        hKeys.add("User-Agent");
        hValues.add("TorviBex/" + Versions.CURRENT_VERSION);
        downloader = new URLDownloader(hKeys.toArray(new String[0]), hValues.toArray(new String[0]));
        downloader.setLog(false);

        // Without a version the server answers in the highest one it has.
        Document doc = new WMSGetCapabilities(appendParameters(url), downloader).sendRequest(null);
        // A null document and a document whose version can't be read end in the same exception, so
        // no group is built without parsed capabilities.
        WMSVersion version = (doc == null) ? null : WMSGetCapabilities.getVersion(doc);
        if (version == null)
            throw new RuntimeException("WMSDataSetGroup : Unable to get the WMS capabilities document from '" + url + "'");
        Message.print("WMSDataSetGroup", "Received WMS version " + version);
        capabilities = new WMSCapabilities(doc.getDocumentElement(), version, crsPreferences);
        WMSService service = capabilities.getService();
        if (service != null)
            Message.print("WMSDataSetGroup", "WMS service '" + service.getTitle() + "'");
        WMSCapability capability = capabilities.getCapability();
        // A capability section without a root layer leaves nothing to list, so the connection
        // fails.
        if (capability == null || capability.getLayer() == null)
            throw new RuntimeException("WMSDataSetGroup : The WMS capabilities of '" + url + "' have no layers");

        // Maps are requested from the GetMap URL of the capabilities, in PNG if the server has it.
        getMapURL = appendParameters(capability.getRequestURL("GetMap", "Get", url));
        String[] formats = XMLUtil.getChildValues(XMLUtil.getChild(capability.getRequest(), "GetMap"), "Format");
        // PNG wins whenever it is listed or no format is listed at all: ["image/jpeg",
        // "image/png"] gives image/png, ["image/jpeg"] gives image/jpeg and [] gives image/png.
        imageFormat = (formats.length == 0 || Strings.listContains(formats, "image/png")) ? "image/png" : formats[0];
        Message.print("WMSDataSetGroup", "GetMap '" + getMapURL + "' in " + imageFormat);

        // A blank PreferredCRS becomes null, which no code list contains, so each layer then takes
        // its first known CRS; properties must not be null here.
        String crs = properties.getProperty("PreferredCRS", "").trim();
        ArrayList<WMSDataSet> adb = new ArrayList<WMSDataSet>();
        // One empty name list is shared by the whole recursion, so the duplicate check spans the
        // entire tree.
        addLayerDataSets(serverName, capability.getLayer(), (crs.length() == 0) ? null : crs, adb, new ArrayList<String>());
        Message.print("WMSDataSetGroup", "Added " + adb.size() + " layers");

        dataSets = adb.toArray(new WMSDataSet[0]);
        openedNames = new ArrayList<String>();
        backgroundRequests = new ArrayList<BackgroundRequest>();
    }

    /**
     * Adds each service property as a request parameter.
     */
    private String appendParameters(String res) {
        if (serviceProperties == null)
            return res;
        // Each key becomes a parameter through OGCRequest.addParameter, in the order
        // stringPropertyNames gives, which is not fixed.
        for (String k : serviceProperties.stringPropertyNames())
            res = OGCRequest.addParameter(res, k, serviceProperties.getProperty(k, ""));
        return res;
    }

    /**
     * Adds the named layers of a layer tree as data sets, a layer first, then its children. Names
     * that differ only in case count as duplicates, the first one wins. The CRS of a data set is
     * the preferred CRS if the layer has it, else the first CRS of the layer TorviBex knows.
     */
    private void addLayerDataSets(String prefix, WMSLayer layer, String preferredCRS, ArrayList<WMSDataSet> dbs,
                                  ArrayList<String> names) {
        String name = layer.getName();
        // Layers without a Name become no data set, but the recursion below still visits their
        // children, so unnamed grouping layers are passed through.
        if (name != null && !names.contains(name.toLowerCase())) {
            // Names are stored lower-cased, so "Roads" and "roads" count as one, and the first in
            // tree order is kept.
            names.add(name.toLowerCase());
            ArrayList<String> crsList = new ArrayList<String>();
            layer.getCRS(crsList);
            ArrayList<String> codes = new ArrayList<String>(Arrays.asList(
                    CRSUtil.getOrbitCRSNames(crsList.toArray(new String[0]))));
            // Example: codes [A, B, C] with preferred B give CRS B and additional CRSs [A, C];
            // with no preferred CRS they give A and [B, C]. An empty list gives a null CRS, and
            // removing null changes nothing.
            String crs = codes.contains(preferredCRS) ? preferredCRS : (codes.isEmpty() ? null : codes.get(0));
            codes.remove(crs);

            // The data set name is the server name, a dot, then the layer name in its original
            // case.
            DataSetDescription description = new DataSetDescription(prefix + "." + name);
            description.setUserName(layer.getTitle());
            description.setCRS(crs);
            description.setAdditionalCRSs(codes.toArray(new String[0]));
            description.setUsesRemoteResources(true);
            dbs.add(new WMSDataSet(this, layer, description));
            Message.print("WMSDataSetGroup", "Added dataset '" + description.getDataSetName() + "', '"
                    + layer.getTitle() + "' (CRS:" + crs + ")");
        }
        // Children are visited after their parent, whether or not the parent was added.
        for (WMSLayer child : layer.getLayers())
            addLayerDataSets(prefix, child, preferredCRS, dbs, names);
    }

    static DataSetPermissions getDefaultPermissions() {
        return new DataSetPermissions(false, false, false);
    }

    /**
     * Finds a data set by its external name or data set name, then by its title, ignoring case.
     */
    private WMSDataSet findLayerDataSet(String name) throws Exception {
        // Every data set's name is tried before any title, so a name match later in the list beats
        // a title match earlier in it; a null name matches nothing.
        for (WMSDataSet ds : dataSets) {
            String ed = ds.getExternalName();
            if ((ed != null && ed.equalsIgnoreCase(name)) || ds.getDataSetName().equalsIgnoreCase(name))
                return ds;
        }
        for (WMSDataSet ds : dataSets) {
            String title = ds.getDescription().getUserName();
            if (title != null && title.equalsIgnoreCase(name))
                return ds;
        }
        Message.print("WMSDataSetGroup", "Dataset '" + name + "' not found in the WMS dataset list");
        return null;
    }

    /**
     * Requests the map of a data set for the view and makes it the content of the data set.
     *
     * @return the layer alone in a list, or null if the data set is unknown or not visible
     */
    private LayerList requestMap(Layer layer, ViewDefinition view) throws Exception {
        WMSDataSet dataSet = findLayerDataSet(layer.getDataSetName());
        if (dataSet == null) {
            Message.printError("WMSDataSetGroup", null, "Failed to find layer WMS dataset '" + layer.getDataSetName() + "'");
            return null;
        }
        // A view outside the data set's scale limits gets no request and no rendering.
        if (!dataSet.getDataSetDescription().getScaleLimits().isVisible(view))
            return null;
        LayerList singleLayer = new LayerList();
        singleLayer.add(layer);

        // The view CRS wins; the data set CRS is used only when the view has none.
        String crs = (view.getCRS() != null) ? view.getCRS() : dataSet.getDescription().getCRS();
        SpatialBounds bounds = view.getWorkSet().getSpatialBounds();
        // extent stays in x, y order because the picture is stored with it; only bbox may be
        // swapped for the request.
        double[] extent = { bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY() };
        ArrayList<WMSLayer> layers = new ArrayList<WMSLayer>();
        layers.add(dataSet.getLayer());
        String requestCRS = WMSGetMap.getRequestCRS(layers, crs);
        // From 1.3.0 on, the box follows the axis order of the CRS ("CRS:84" is always lon, lat).
        double[] bbox = extent;
        // The CRS:84 check uses the request CRS name, and the axis order check uses the chosen
        // CRS. Example: extent {2, 48, 3, 49} with reversed axes gives bbox {48, 2, 49, 3}.
        if (!requestCRS.equals("CRS:84") && CRSUtil.isAxisOrderReversed(capabilities.getVersion(), crs, crsPreferences))
            bbox = new double[] { extent[1], extent[0], extent[3], extent[2] };

        WMSGetMap getMap = new WMSGetMap(getMapURL, downloader, capabilities);
        // The request is listed before it is sent so closeGroup can cancel it, and the finally
        // block removes it even if sending throws.
        BackgroundRequest request = new BackgroundRequest(getMap, singleLayer);
        synchronized (backgroundRequests) {
            backgroundRequests.add(request);
        }
        try {
            request.requestInBackground(layers.toArray(new WMSLayer[0]), null, requestCRS, bbox,
                    view.getViewWidth(), view.getViewHeight(), imageFormat, Boolean.TRUE, null, null, null,
                    new String[0], new String[0]);
        } finally {
            synchronized (backgroundRequests) {
                backgroundRequests.remove(request);
            }
        }
        // The response is read once requestInBackground returns. A cancelled or unanswered
        // request, a service error and an undecodable body each only print a message, and setImage
        // is not called.
        if (request.isCancelled() || !getMap.hasResponse()) {
            Message.print("WMSDataSetGroup", "No map for '" + dataSet.getDataSetName() + "'");
        } else if (getMap.isResponseError()) {
            Message.printError("WMSDataSetGroup", null, "WMS error : " + getMap.getResponseErrorMessage());
        } else {
            // ImageIO.read gives null when no installed reader can decode the bytes; that case is
            // reported with the content type and the body text.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(getMap.getResponseContent()));
            if (image == null)
                Message.printError("WMSDataSetGroup", null, "The WMS map is not a picture ("
                        + getMap.getResponseContentType() + ") : " + getMap.getResponseString());
            else
                dataSet.setImage(image, extent);
        }
        // The layer list is returned even when no new picture was set, so the caller still runs
        // rendering for it.
        return singleLayer;
    }

    public final DataSetLocation getLocation() {
        return location;
    }

    /**
     * The open data sets; a name that matches no data set gives a null entry.
     */
    public final DataSet[] listDataSets() throws Exception {
        // Lookups run while the lock is held, so names can't change during the walk, and results
        // keep the opening order.
        ArrayList<DataSet> list = new ArrayList<DataSet>();
        synchronized (openedNames) {
            for (String name : openedNames)
                list.add(findLayerDataSet(name));
        }
        return list.toArray(new DataSet[0]);
    }

    @Override
    public final DataSet findDataSet(String name) throws Exception {
        return findLayerDataSet(name);
    }

    public final DataSet getDataSet(String dataSetName) throws Exception {
        DataSet ds = findDataSet(dataSetName);
        // Unlike findDataSet, a missing data set is an exception here.
        if (ds == null)
            throw new RuntimeException("WMSDataSetGroup : Dataset '" + dataSetName + "' not found");
        return ds;
    }

    public final DataSet openDataSet(String dataSetName) throws Exception {
        synchronized (openedNames) {
            // A name already opened isn't added twice, and a name is recorded even when no data
            // set matches it; null is then returned.
            if (!openedNames.contains(dataSetName))
                openedNames.add(dataSetName);
        }
        return findLayerDataSet(dataSetName);
    }

    /**
     * The permissions are ignored: the data set is opened as by openDataSet.
     */
    public final DataSet openDataSetWithPermissions(String dataSetName, DataSetPermissions eup) throws Exception {
        return openDataSet(dataSetName);
    }

    public final void closeDataSet(String dataSetName) throws Exception {
        synchronized (openedNames) {
            // The name must match as it was opened, case included; a name never opened is ignored.
            openedNames.remove(dataSetName);
        }
    }

    public final DataSetOperationResult runOperation(DataSetOperation op) throws Exception {
        return op.runOperation(this);
    }

    /**
     * Requests the map of each layer for the view and renders it, the last layer first.
     */
    public final void render(String dataSetName, ViewDefinition vd, LayerList layers, ViewGraphics vg) throws Exception {
        // Walking from the end sends the request for the last layer first and draws it first; each
        // layer gets its own GetMap request and a new RenderManager for the view.
        for (int i = layers.size() - 1; i >= 0; i--) {
            try {
                LayerList singleLayer = requestMap(layers.get(i), vd);
                if (singleLayer != null)
                    RenderManager.createForView(vd).render(this, singleLayer, vg);
            } catch (Exception e) {
                // Errors are caught per layer, so one failed request doesn't stop the remaining
                // layers.
                Message.printError("WMSDataSetGroup", e, "Error while rendering layer");
            }
        }
    }

    /**
     * Requests the map of each layer for the view and renders it into the display buffer.
     */
    public final void renderDisplayBuffer(String dataSetName, RenderManager mgtr, ViewDefinition vd, LayerList layers,
                                          DisplayBuffer buffer, TreeMap<String, Object> context) throws Exception {
        // Same order and per-layer handling as render, but drawing goes through the given manager
        // into the buffer with the shared context.
        for (int i = layers.size() - 1; i >= 0; i--) {
            try {
                LayerList singleLayer = requestMap(layers.get(i), vd);
                if (singleLayer != null)
                    mgtr.renderDisplayBuffer(this, singleLayer, buffer, context);
            } catch (Exception e) {
                Message.printError("WMSDataSetGroup", e, "Error while rendering layer");
            }
        }
    }

    @Override
    public final DataSetDescription[] listAllDescriptions() throws Exception {
        // Covers every data set, opened or not, in the order of dataSets.
        DataSetDescription[] ret = new DataSetDescription[dataSets.length];
        for (int i = 0; i < dataSets.length; i++)
            ret[i] = dataSets[i].getDataSetDescription();
        return ret;
    }

    public final DataSetPermissions[] listAllPermissions() throws Exception {
        // Same order as listAllDescriptions, so entries at one index belong together.
        DataSetPermissions[] ret = new DataSetPermissions[dataSets.length];
        for (int i = 0; i < dataSets.length; i++)
            ret[i] = dataSets[i].getDataSetPermissions();
        return ret;
    }

    /**
     * Cancels the map requests in progress and releases the data sets.
     */
    @Override
    public final void closeGroup() throws Exception {
        // Cancelling under the same lock that requestMap uses to add and remove requests keeps the
        // list from changing during the loop.
        synchronized (backgroundRequests) {
            for (BackgroundRequest request : backgroundRequests)
                request.cancel();
        }
        // Location, capabilities and data sets are dropped after the cancels, so methods that read
        // them must not be called once the group is closed.
        location = null;
        capabilities = null;
        dataSets = null;
        openedNames.clear();
    }

}
