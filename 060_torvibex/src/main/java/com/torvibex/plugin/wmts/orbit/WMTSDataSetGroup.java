package com.torvibex.plugin.wmts.orbit;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.orbit.tool.image.database.ImageSpace;
import com.torvibex.orbit.tool.image.database.SingleImageDatabase;
import com.torvibex.orbitx.driver.geoimage.GeoImageDataSet;
import com.torvibex.plugin.ogc.request.OGCRequest;
import com.torvibex.plugin.wms.orbit.BackgroundRequest;
import com.torvibex.plugin.wmts.model.WMTSCapabilities;
import com.torvibex.plugin.wmts.model.WMTSLayer;
import com.torvibex.plugin.wmts.request.WMTSGetCapabilities;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.tool.Versions;
import com.torvibex.tool.dataobject.util.Base64;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.otm.FormatGeneric;
import com.torvibex.toolx.image.ext.otm.OTMReader;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * An implementation of a {@link DataSetGroup} that obtains its data sets from a single
 * WMTS service.
 * <p/>
 * The WMTS service is named by the user name given in the data set location,
 * the URL of the service is the location itself.
 * <p/>
 * The data sets in the WMTS group represent the layers obtained from the
 * capabilities document.
 *
 */
public final class WMTSDataSetGroup implements DataSetGroup {


    /**
     * Fetches and checks the capabilities document during construction. It fails if the location
     * has no user name, no document arrives, or the version is not 1.0.0.
     */
    public WMTSDataSetGroup(DataSetLocation location, String userName,
                            String password, Properties serviceProperties,
                            Properties properties, String layer) throws Exception {

        this.location = location;
        this.serviceProperties = serviceProperties;
        // This writes into the caller's object, so serviceProperties must not be null. Every URL
        // built by appendParameters then carries Service=WMTS.
        this.serviceProperties.setProperty("Service", "WMTS");
        this.properties = properties;
        this.crsPreferences = new CRSPreferences(properties);

        // Get the user name to look up.

        String serverName = location.getUserName();
        // The location's user name is both the prefix of every data set name and the Basic login
        // name.
        this.userName = serverName;
        if (serverName == null || serverName.length() == 0)
            throw new RuntimeException("WMTSDataSetGroup : Missing 'UserName' in WMTS location " + location);

        Message.print("WMTSDataSetGroup", "Connecting WMTS server '" + serverName + "' to '" + location.getLocation() + "'");
        Message.print("WMTSDataSetGroup", "As user '" + userName + "'");

        // The URL to form requests with is directly given by the location.

        url = location.getLocation();

        // Create the downloader.

        ArrayList<String> hKeys = new ArrayList<String>();
        ArrayList<String> hValues = new ArrayList<String>();

        if (userName != null && (userName.length() > 0)) {
            // For example, user "a" with password "b" gives the header value "Basic YTpi".
            String login = userName + ":" + password;
            String encodedLogin = Base64.toBase64(login.getBytes()).toString();
            hKeys.add("Authorization");
            hValues.add("Basic " + encodedLogin);
        }
        hKeys.add("User-Agent");
        hValues.add("TorviBex/" + Versions.CURRENT_VERSION);

        // Keys and values are parallel arrays, so each header needs one add to each list, in the
        // same order.
        downloader = new URLDownloader(hKeys.toArray(new String[0]),
                hValues.toArray(new String[0]));

        downloader.setLog(false);

        // Create a WMTS capabilities document request.

        WSCVersion version = new WSCVersion(1, 0, 0);

        Message.print("WMTSDataSetGroup", "Requesting WMTS version " + version);

        // The request goes to the location URL with every service property appended as a
        // parameter.
        Document doc = new WMTSGetCapabilities(appendParameters(url), downloader).sendRequest(version);

        if (doc == null)
            throw new RuntimeException("WMTSDataSetGroup : Unable to get the WMTS capabilities document from '" + appendParameters(url) + "'");

        WSCVersion docVersion = WMTSGetCapabilities.getVersion(doc);

        if (docVersion == null)
            throw new RuntimeException("WMTSDataSetGroup : Unable to determine WMTS version in capabilities document: " + doc);

        Message.print("WMTSDataSetGroup", "Received WMTS version " + docVersion);

        // Only a reply at exactly the requested version is accepted.
        if (!docVersion.same(version))
            throw new RuntimeException("WMTSDataSetGroup : WMTS version not supported : " + docVersion);

        capabilities = new WMTSCapabilities(doc.getDocumentElement(), docVersion);

        // Parse the CRS preferences.

        String crs = this.properties.getProperty("PreferredCRS", "").trim();
        // A missing or blank PreferredCRS means no preference and is passed on as null.
        if (crs.length() == 0)
            crs = null;
        Message.print("WMTSDataSetGroup", "Preferred CRS is '" + crs + "'");

        // Add the layers as data sets.

        ArrayList<WMTSDataSet> adb = new ArrayList<WMTSDataSet>();

        Message.print("WMTSDataSetGroup", "Adding WMTS layers of '" + serverName + "' as datasets");

        // The fresh name list collects lowercased layer identifiers across all layers. The last
        // argument limits the result to one data set name, or to all layers when it is null.
        addLayerDatasets(serverName, this, adb, new ArrayList<String>(), capabilities, crs, crsPreferences, layer);

        Message.print("WMTSDataSetGroup", "Added " + adb.size() + " layers");

        // openedNames and backgroundRequests are created only after the layers are added, so
        // nothing called before this point may use them.
        dataSets = adb.toArray(new WMTSDataSet[0]);
        openedNames = new ArrayList<String>();
        backgroundRequests = new ArrayList<BackgroundRequest>();
    }

    /**
     * Adds each service property as a request parameter, in the order the property set yields
     * them. If there are no service properties, the URL is returned unchanged.
     */
    private String appendParameters(String res) throws Exception {
        if (serviceProperties == null)
            return res;
        Set<String> keys = serviceProperties.stringPropertyNames();
        for (String k : keys) {
            String v = serviceProperties.getProperty(k, "");
            res = OGCRequest.addParameter(res, k, v);
        }
        return res;
    }


    private DataSetLocation location;
    private String userName;
    private Properties serviceProperties;
    private Properties properties;
    private CRSPreferences crsPreferences;
    private String url;
    private URLDownloader downloader;
    private WMTSCapabilities capabilities;
    private WMTSDataSet[] dataSets;
    private ArrayList<String> openedNames;

    private ArrayList<BackgroundRequest> backgroundRequests;

    /**
     * Add the layers stored in the capabilities document as data sets, or
     * only the layer for the given data set name if one is given.
     */

    private static void addLayerDatasets(String prefix,
            WMTSDataSetGroup group,
            ArrayList<WMTSDataSet> dbs,
            ArrayList<String> names,
            WMTSCapabilities caps,
            String crs, CRSPreferences prefs, String onlyname) throws Exception {
        // Get all layers from the capabilities of the server and add them as data
        // sets.
        WMTSLayer[] layers = caps.getContents().getLayers();
        Message.print("WMTSDataSetGroup", "Found " + layers.length + " layers:");
        for (int i = 0; i < layers.length; i++) {
            Message.print("WMTSDataSetGroup", "Layer '" + layers[i].getIdentifier() + "'");
        }

        if (onlyname == null) {
            Message.print("WMTSDataSetGroup", "Adding all layers as datasets");
        } else {
            Message.print("WMTSDataSetGroup", "Only adding layer for dataset '" + onlyname + "'");
        }

        for (int j = 0; j < layers.length; j++) {
            WMTSLayer layer = layers[j];

            String ln = layer.getIdentifier();
            String userName = layer.getTitle();

            Message.print("WMTSDataSetGroup", "Checking layer '" + ln + "'");

            // Check for duplicate names.

            if (names.contains(ln.toLowerCase())) {
                Message.print("WMTSDataSetGroup", "Skipping layer '" + ln + "' : Duplicate name.");
                continue;
            }
            // Identifiers differing only in case count as duplicates, and the first in
            // capabilities order wins. A name is recorded before the filter below, so a
            // filtered-out layer still blocks a later duplicate.
            names.add(ln.toLowerCase());

            // Construct the name the layer will have as a data set.

            String dsname = prefix + "." + ln;

            // Check for filtering.

            if ((onlyname != null) && (!onlyname.equalsIgnoreCase(dsname))) {
                Message.print("WMTSDataSetGroup", "Skipping dataset '" + dsname + "'");
                continue;
            }

            // The data set name is the server name, a dot and the layer identifier, e.g.
            // "osm.roads". The filter above compares it ignoring case.
            Message.print("WMTSDataSetGroup", "Adding layer as dataset '" + dsname + "'");

            // Find the natural image size and bounds for the CRS.

            Point size = new Point(0, 0);
            // size and bounds are filled in by FormatWMTS.create.
            OBounds2D bounds = new OBounds2D();

            FormatGeneric format = FormatWMTS.create(caps, layer, crs, prefs, size, bounds);

            if (format != null) {

                // The disk cache is keyed by the data set name.
                format.setDiskCacheName(dsname);

                // Generate the data set with a dummy otm image database.

                int w = size.x;
                int h = size.y;

                // The default transform is followed by th, which scales by the pixel size p on
                // both axes and offsets to (minX, minY), because maxY - height equals minY. For
                // example, with x 100..1100, y 0..500 and w = 2000, p is 0.5 and the offset is
                // (100, 0).
                AffineTransform gt = ImageObject.createDefaultGeoTransform(w, h);

                double p = bounds.getWidth() / w;
                AffineTransform th = new AffineTransform();
                th.translate(bounds.getMinX(), bounds.getMaxY() - bounds.getHeight());
                th.scale(p, p);
                gt.preConcatenate(th);

                // Set the geo transform of the format.
                format.setGeoReference(gt);

                OTMReader reader = new OTMReader();
                reader.open(format);

                // The transform given to the image object is the one the reader reports for image
                // 0, after the format's geo reference is set.
                ImageInfo gi = reader.getImageInfo(0);

                // The one-image, one-space database only gives GeoImageDataSet something to open.
                // Pixel data comes from the reader opened on the WMTS format.
                ImageObject jpegObject =
                        new ImageObject(0, "dummy", w, h,
                                gi.getTransform(), reader);

                ImageSpace jpegSpace =
                        new ImageSpace(0, new ImageObject[]{jpegObject});

                SingleImageDatabase db =
                        new SingleImageDatabase("dummy.otm", new ImageSpace[]{jpegSpace});

                GeoImageDataSet ds = new GeoImageDataSet(dsname, db);


                // Set the data set description.

                DataSetDescription description =
                        new DataSetDescription(dsname);

                // The layer title becomes the description's user name, which findLayerDataSet
                // matches as a last resort.
                description.setUserName(userName);

                description.setCRS(format.getCRS());

                // Marks the data set as reading its data over the network.
                description.setUsesRemoteResources(true);

                ds.setDataSetDescription(description);

                // Add the data set.

                dbs.add(new WMTSDataSet(group, ds));

                Message.print("WMTSDataSetGroup", "Added dataset '" + dsname + "', '" + userName + "' (CRS:" + description.getCRS() + ")");

            }

        }
    }

    /**
     * The first pass checks the external name, then the data set name, for each data set in turn.
     * Titles are tried only if no name matches, and the first match wins. Matching ignores case,
     * and the result is null when nothing matches.
     */
    private WMTSDataSet findLayerDataSet(String name) throws Exception {
        for (int i = 0; i < dataSets.length; i++) {
            WMTSDataSet ds = dataSets[i];
            String ed = ds.getExternalName();
            if (ed != null && ed.equalsIgnoreCase(name))
                return ds;
            if (ds.getDataSetName().equalsIgnoreCase(name))
                return ds;
        }
        for (int i = 0; i < dataSets.length; i++) {
            WMTSDataSet ds = dataSets[i];
            DataSetDescription dsd = ds.getDataSetDescription();
            if (dsd.getUserName() != null &&
                    dsd.getUserName().equalsIgnoreCase(name))
                return ds;
        }
        Message.print("WMTSDataSetGroup", "Dataset '" + name + "' not found in the WMTS dataset list");
        return null;
    }

    static DataSetPermissions createDefaultPermissions() {
        return new DataSetPermissions(false, false, false);
    }

    /**
     * Get the data set location that this group was created from.
     *
     * @return The location.
     */

    public final DataSetLocation getLocation() {

        return location;
    }


    /**
     * Get a list of the data sets in this group that are currently open.
     *
     * @return The list of data set handles.
     */

    public final DataSet[] listDataSets() throws Exception {
        // Each opened name is looked up again. A name that matches no data set yields a null
        // entry, because openDataSet records names before the lookup.
        ArrayList<DataSet> dss2 = new ArrayList<>(openedNames.size());
        synchronized (openedNames) {
            for (String name : openedNames) {
                dss2.add(findLayerDataSet(name));
            }
        }
        return dss2.toArray(new DataSet[0]);
    }


    /**
     * Find a data set handle inside this group, by its external name, its
     * data set name or its user name, ignoring case.
     *
     * @param name The name of the data set.
     * @return The data set, or null if not found.
     */
    @Override
    public final DataSet findDataSet(String name) throws Exception {
        return findLayerDataSet(name);
    }


    /**
     * Get a data set handle to a data set in this group. Throw a
     * runtime error if not found.
     *
     * @param dataSetName The name of the data set.
     * @return The data set handle.
     */

    public final DataSet getDataSet(String dataSetName)
            throws Exception {
        DataSet ds = findDataSet(dataSetName);

        if (ds == null)
            throw new RuntimeException("WMTSDataSetGroup : Dataset '" + dataSetName + "' not found");

        return ds;
    }


    /**
     * Open a data set handle. The name is added to the list of open data
     * sets and the data set is looked up.
     *
     * @param dataSetName The name of the data set.
     * @return A data set handle that wraps a data set from this group.
     */

    public final DataSet openDataSet(String dataSetName) throws Exception {
        // Names are stored exactly as given, so one data set opened under two different names is
        // listed twice. Closing must pass the same string used to open.
        synchronized (openedNames) {
            if (!openedNames.contains(dataSetName))
                openedNames.add(dataSetName);
        }
        return findLayerDataSet(dataSetName);
    }


    /**
     * Open a data set handle for specific effective user permissions. The
     * permissions are ignored and the data set is opened as by openDataSet.
     *
     * @param dataSetName The name of the data set.
     * @param eup         The permissions.
     * @return A data set handle that wraps a data set from this group.
     */

    public final DataSet openDataSetWithPermissions(String dataSetName,
                                                    DataSetPermissions eup) throws Exception {
        return openDataSet(dataSetName);
    }


    /**
     * Close a data set handle. The data set is removed from the list of
     * open data sets.
     */

    public final void closeDataSet(String dataSetName) throws Exception {
        synchronized (openedNames) {
            // Removal uses exact, case-sensitive string equality.
            openedNames.remove(dataSetName);
        }
    }


    /**
     * Run a DataSetOperation on this group.
     */

    public final DataSetOperationResult runOperation(DataSetOperation op)
            throws Exception {
        return op.runOperation(this);
    }


    /**
     * Perform a render operation.
     */

    public final void render(String dataSetName, ViewDefinition vd, LayerList layers,
                             ViewGraphics vg) throws Exception {
        // The dataSetName argument is not read; everything in the layer list is rendered with a
        // manager built for the view.
        RenderManager mgtr = RenderManager.createForView(vd);
        mgtr.render(this, layers, vg);
    }


    /**
     * Perform a render operation into a display buffer.
     */

    public final void renderDisplayBuffer(String dataSetName, RenderManager mgtr,
                                          ViewDefinition vd, LayerList layers, DisplayBuffer buffer,
                                          TreeMap<String, Object> context) throws Exception {
        // Uses the supplied manager; dataSetName and vd are not read.
        mgtr.renderDisplayBuffer(this, layers, buffer, context);
    }


    /**
     * Get all data set descriptions.
     *
     * @return An array of data set descriptions.
     */

    @Override
    public final DataSetDescription[] listAllDescriptions()
            throws Exception {
        // Covers all data sets of the group, whether opened or not.
        DataSetDescription[] ret = new DataSetDescription[dataSets.length];
        for (int i = 0; i < dataSets.length; i++)
            ret[i] = dataSets[i].getDataSetDescription();
        return ret;
    }


    /**
     * Get all data set handle permissions.
     *
     * @return An array of data set permissions, parallel to the list of all
     *         data sets.
     */

    public final DataSetPermissions[] listAllPermissions() throws Exception {
        DataSetPermissions[] ret = new DataSetPermissions[dataSets.length];
        for (int i = 0; i < dataSets.length; i++)
            ret[i] = dataSets[i].getDataSetPermissions();
        return ret;
    }


    /**
     * Close the group and release its data.
     */

    @Override
    public final void closeGroup() throws Exception {
        // After this the data set array is null, so lookups and listings on this group cannot be
        // used.
        location = null;
        url = null;
        capabilities = null;
        dataSets = null;
        openedNames.clear();
    }

}
