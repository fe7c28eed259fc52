package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.plugin.gml.model.GMLGeometryPropertyType;
import com.torvibex.plugin.ogc.request.OGCRequest;
import com.torvibex.plugin.wfs.model.WFSCapabilities;
import com.torvibex.plugin.wfs.model.WFSFeatureType;
import com.torvibex.plugin.wfs.model.WFSFeatureTypeList;
import com.torvibex.plugin.wfs.request.WFSGetCapabilities;
import com.torvibex.plugin.wsc.model.WSCOperation;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * A group of WFS datasets. Just like any other DataSetGroup, a WFSDataSetGroup
 * represents a connection to a server, and all the WFS layers are represented
 * as DataSet layers.
 */

public final class WFSDataSetGroup implements DataSetGroup {

    /**
     * Expected WFS version
     */

    public final static WSCVersion V110 = new WSCVersion ( 1, 1, 0 );


    /**
     * Location for this connection
     */

    private DataSetLocation location;


    /**
     * Additional request parameters
     */

    private Properties parameters;


    /**
     * WFS connection options
     */

    private Properties options;


    /**
     * Single dataset name, or null if all layers should be added
     */

    private String singleName;


    /**
     * User name
     */

    private String userName;


    /**
     * Server URL
     */

    private String serverURL;


    /**
     * CRS preferences
     */

    private CRSPreferences crsPreferences;


    /**
     * Downloader
     */

    private HTTPDownloader downloader;


    /**
     * WFS capabilities
     */

    private WFSCapabilities capabilities;


    /**
     * List of opened datasets
     */

    private ArrayList<String> openDataSetNames;



    /**
     * Array of WFS datasets
     */

    private WFSDataSet[] dataSets;


    /**
     * Promise for this group being ready
     */

    private APromise<WFSDataSetGroup> readyPromise;


    /**
     * Create a WFS dataset group
     *
     * @param location Location for this connection
     * @param userName   User name
     * @param password   Password
     * @param parameters Additional request parameters
     * @param options    Connection options
     * @param singleName Name of dataset to use, or null for all datasets
     */

    public WFSDataSetGroup ( DataSetLocation location, String userName,
        String password, Properties parameters, Properties options,
        String singleName ) throws Exception
    {

        // The constructor requires a non-null parameters object, because it writes "Service" into
        // it; the caller's Properties object itself is modified.
        this.location = location;
        this.parameters = parameters;
        this.options = options;
        this.singleName = singleName;

        // An explicit "Service" from the caller is kept; otherwise every request URL built by
        // addRequestParameters gets Service=WFS.
        if ( this.parameters.getProperty ( "Service" ) == null ) {
            this.parameters.setProperty ( "Service", "WFS" );
        }

        // The dataset name prefix comes from the location's user name, not from the userName
        // argument, which is only used for the Authorization header further down.
        this.userName = location.getUserName ();

        // An empty prefix is rejected because every dataset name is built as prefix + "." +
        // feature name.
        if ( this.userName == null || Strings.getLength ( this.userName ) == 0 )
            throw new RuntimeException ( "WFSDataSetGroup : Missing " +
                "'UserName' in WFS location " + location );

        this.serverURL = location.getLocation ();

        //  Create CRS preferences

        crsPreferences = new CRSPreferences ( this.options );

        //  Create the downloader

        Message.print ( "WFSDataSetGroup", 
            "Connecting to WFS server '" + this.userName + "' to '" +
            this.serverURL + "'" );

        // From here on, userName is the constructor argument, not this.userName.
        Message.print ( "WFSDataSetGroup", "As user '" + userName + "'" );

        Message.print ( "WFSDataSetGroup", "Is 3D? " + is3D () );

        Message.print ( "WFSDataSetGroup", "Ignore DCP? " + getFlagIgnoreDCP () );

        downloader = new HTTPDownloader ();

        // The Authorization header is only set when the argument user name is non-empty; otherwise
        // requests go out without credentials.
        if ( userName != null && Strings.getLength ( userName ) > 0 ) {

            String userPass = userName + ":" + password;

            // Basic authentication is the Base64 of "user:password" in UTF-8, e.g. "u:p" gives
            // "dTpw".
            String userPass64 = Numbers.encodeBase64 (
                Strings.stringToBytes ( userPass, "UTF-8" ) );

            downloader.getDefaultRequestHeaders ().setProperty (
                "Authorization", "Basic " + userPass64 );

        }

        // Default headers must be in place before the GetCapabilities request below, since that
        // request uses this downloader.
        downloader.getDefaultRequestHeaders ().setProperty ( 
            "User-Agent", "TorviBex/" + Versions.CURRENT_VERSION );


        //  Send a GetCapabilities request

        capabilities = null;
        dataSets = null;
        // openDataSetNames also serves as the lock for open, close and list, so it must exist
        // before the group is handed out.
        openDataSetNames = new ArrayList<String> ();

        // The promise is resolved at the end of this constructor, so a group that was built
        // without an exception is already ready.
        readyPromise = new APromise<WFSDataSetGroup> ();

        WSCVersion version = V110;

        Message.print ( "WFSDataSetGroup", 
            "Requesting WFS version " + version );

        // The capabilities request carries the extra parameters but no negotiated version yet.
        WFSGetCapabilities req =
            new WFSGetCapabilities ( addRequestParameters (
                this.serverURL ), downloader );

        Document doc = req.sendRequest ( version );

        if ( doc == null )
            throw new RuntimeException ( "WFSDataSetGroup : Unable to get " +
                "the WFS capabilities document from '" + this.serverURL + 
                "'" );

        //  Get the server version

        WSCVersion v2 = WFSGetCapabilities.getVersion ( doc );

        if ( v2 == null )
            throw new RuntimeException ( "WFSDataSetGroup : Unable to " +
                "determine WFS version in capabilities document: " + doc );

        Message.print ( "WFSDataSetGroup", 
            "Received WFS version " + v2 );

        // Only servers older than 1.1.0 are refused; newer versions are accepted and parsed with
        // the version they report.
        if ( v2.before ( V110 ) ) {
            throw new RuntimeException ( "WFSDataSetGroup : WFS version too " +
                "old: " + v2 );
        }

        // The reported version is appended to serverURL so that later requests built from
        // getServerURL or getFullServerURL carry it.
        this.serverURL = OGCRequest.addParameter ( this.serverURL, 
            "version", v2.getString () );

        //  Store the capabilities

        capabilities = new WFSCapabilities ( 
            XMLDocuments.getDocumentElement ( doc ), v2 );

        //  Now process result

        dataSets = createDataSets ( 
            this.userName, this, capabilities, this.singleName );

        // A single name that matches nothing is not an error: the group has zero datasets, and the
        // capabilities are dumped to help find the right name.
        if ( this.singleName != null && dataSets.length == 0 ) {
            Message.print ( "WFSDataSetGroup", 
                "Single dataset '" + this.singleName + "' not found. " +
                "The capabilities are:" );
            XMLDocuments.printNode (
                XMLDocuments.getDocumentElement ( doc ) );
        }

        readyPromise.resolve ( this );
    }


    /**
     * Get a promise that will be resolved when the group is ready; the
     * promise returns the group.
     */

    public final APromise<WFSDataSetGroup> isReady () {
        return this.readyPromise;
    }



    /**
     * Get a "remove namespaces" flag, for servers which are not
     * namespace-compliant. 
     */

    public final boolean getFlagRemoveNamespaces () {
        // options is null when the group comes from WFSPlugin.createGroup; every flag is then
        // false.
        if ( options == null ) return false;
        return Numbers.getBoolean ( options.getProperty (
            "RemoveNamespaces", null ), false );
    }


    /**
     * Ignore the DCP in operations ?
     */

    public final boolean getFlagIgnoreDCP () {
        if ( options == null ) return false;
        return Numbers.getBoolean ( options.getProperty (
            "IgnoreDCP", null ), false );
    }


    /**
     * True if the WFS points are 3D
     */

    public final boolean is3D () {
        if ( options == null ) return false;
        return Numbers.getBoolean ( options.getProperty (
            "Is3D", null ), false );
    }


    /**
     * Full name of the target geometry type to use, if the service does
     * not define one.
     */

    public final String getFallbackGeometryType () {
        // "PointPropertyType" is used both when there are no options and as the sanitize default.
        if ( options == null )
            return "PointPropertyType";
        return GMLGeometryPropertyType.sanitize ( options.getProperty (
            "FallbackGeometryPropertyType", null ),
            "PointPropertyType" );
    }


    /**
     * Update server credentials
     *
     * @param user New user name
     * @param password New password
     */

    public final void setUserCredentials ( String user, String password ) {
        // This replaces the default Authorization header for later requests; unlike the
        // constructor, it is set even for an empty user name.
        String userPass = user + ":" + password;
        String userPass64 =
            Numbers.encodeBase64 ( Strings.stringToBytes ( userPass, "UTF-8" ) );
        downloader.getDefaultRequestHeaders ().setProperty (
            "Authorization", "Basic " + userPass64 );
    }


    /**
     * Get the server URL
     */

    public final String getServerURL () {
        return serverURL;
    }


    /**
     * Get the full server URL with request parameters
     */

    public final String getFullServerURL () {
        return addRequestParameters ( getServerURL () );
    }


    /**
     * Add the request parameters to a server URL
     *
     * @param serverURL Base URL
     * @return the URL with parameters, or the URL if no additional
     * parameters
     */

    public final String addRequestParameters ( String serverURL ) {

        if ( parameters == null )
            return serverURL;

        // Each parameter is appended to the URL in turn; the order of stringPropertyNames is not
        // defined.
        for ( String name : parameters.stringPropertyNames () )
            serverURL = OGCRequest.addParameter ( serverURL, name,
                parameters.getProperty ( name, "" ) );

        return serverURL;
    }


    /**
     * Get the capabilities
     */

    final WFSCapabilities getCapabilities () {
        return capabilities;
    }


    /**
     * Get operation by name
     */

    final WSCOperation getOperation ( String name ) {
        return capabilities.getOperationsMetadata ().findOperation ( name );
    }


    /**
     * Get the downloader
     */

    final HTTPDownloader getDownloader () {
        return downloader;
    }


    /**
     * Create the data sets for this connection
     *
     * @param userName Server user name
     * @param group Owning group
     * @param capabilities WFS capabilities metadata
     * @param singleName If non null, only data set to create
     *
     * @return The list of WFS datasets 
     */

    private static WFSDataSet[] createDataSets ( String userName,
        WFSDataSetGroup group, WFSCapabilities capabilities, 
        String singleName ) throws Exception
    {

        //  Get the list of features

        WFSFeatureTypeList ftl = capabilities.getFeatureTypeList ();

        WFSFeatureType[] fts = ftl.getFeatureTypes ();

        ArrayList<WFSDataSet> result = new ArrayList<WFSDataSet> ();

        Message.print ( "WFSDataSetGroup", 
            "Adding " + fts.length + " WFS feature types" );

        Message.print ( "WFSDataSetGroup", 
            "Single dataset is '" + singleName + "'" );

        //  Is the single dataset name an index ?

        int sdsi = -1;

        // A single name such as "srv.[2]" selects by position: the text after the first "." is
        // "[2]", giving index 2. A non-numeric body like "[a]" makes parseInt throw out of the
        // constructor.
        if ( singleName != null ) {
            String sdsuffix = Strings.substringFrom ( singleName,
                Strings.indexOf ( singleName, "." ) + 1 );
            if ( 
                Strings.startsWith ( sdsuffix, "[" ) &&
                Strings.endsWith ( sdsuffix, "]" ) 
            )
                sdsi = Integer.parseInt ( 
                    Strings.trim ( Strings.substring ( 
                    sdsuffix, 1, Strings.getLength ( sdsuffix ) - 1 ) ) );

            Message.print ( "WFSDataSetGroup", 
                "Single dataset index is " + sdsi );
        }

        Message.print ( "WFSDataSetGroup", "WFS features:" );

        // This first pass only logs; it must strip namespaces the same way as the second pass so
        // the logged names match the dataset names.
        for ( int i = 0; i < fts.length; i++ ) {

            WFSFeatureType wft = fts[i];

            String name = wft.getName ();

            if ( group.getFlagRemoveNamespaces () )
                name = XMLUtil.stripPrefix ( name );

            Message.print ( "WFSDataSetGroup", "WFS feature " + i + ": " +
                "'" + name + "', title '" + wft.getTitle () + "'" );

        }

        for ( int i = 0; i < fts.length; i++ ) {

            WFSFeatureType wft = fts[i];

            String name = wft.getName ();

            if ( group.getFlagRemoveNamespaces () )
                name = XMLUtil.stripPrefix ( name );

            String title = wft.getTitle ();

            // E.g. prefix "srv" and feature "ns:roads" give "srv.ns:roads", or "srv.roads" with
            // RemoveNamespaces.
            String dsname = userName + "." + name;

            DataSetDescription dsd = new DataSetDescription ( dsname );

            dsd.setUserName ( title );

            dsd.setUsesRemoteResources ( true );

            dsd.setCRS ( CRSUtil.parseOrbitCRS ( 
                wft.getDefaultSRS () ) );

            String[] otherSRS = wft.getOtherSRS ();

            dsd.setAdditionalCRSs ( CRSUtil.getOrbitCRSNames ( otherSRS ) );

            //  Skip this data set if necessary

            boolean must = true;

            if ( singleName != null ) {

                // The index is the position in the capabilities list, not in the result; an
                // out-of-range index yields no datasets, and a negative one such as "[-1]" falls
                // back to name matching.
                if ( sdsi >= 0 )

                    must = i == sdsi;

                else {

                    //  The name does not index the single data set

                    String singleDS = singleName;

                    String dsDSName = dsd.getDataSetName ();
                    String dsUserName = dsd.getUserName ();

                    // The match ignores case against the full prefixed name or the title; every
                    // feature type that matches is added, not just the first.
                    must =
                        dsDSName.equalsIgnoreCase ( singleDS ) ||
                        dsUserName != null &&
                        dsUserName.equalsIgnoreCase ( singleDS );

                }

            }

            if ( !must ) continue;

            Message.print ( "WFSDataSetGroup", 
                "Adding WFS feature " + i + ": " +
                "'" + name + "', title '" + title + "'" );

            Message.print ( "WFSDataSetGroup", 
                "Feature dataset name is '" + dsname + "'" );

            Message.print ( "WFSDataSetGroup", 
                "WFS has CRS '" + dsd.getCRS () + "' (" + otherSRS.length + 
                " others)" );

            Message.print ( "WFSDataSetGroup", 
                "WFS has " + dsd.getAdditionalCRSs ().length + 
                " additional CRSs (" + Strings.join ( 
                dsd.getAdditionalCRSs (), "," ) + ")" );

            WFSDataSet ds =
                new WFSDataSet ( group, wft, name, dsd );

            // Each dataset is waited for in turn, so the constructor blocks until all selected
            // datasets are ready.
            result.add ( ds.getPromise ().waitFor () );

        }
        

        Message.print ( "WFSDataSetGroup", 
            "Added " + result.size () + " feature types" );

        // The result is never null; it is empty when nothing matched.
        return result.toArray ( new WFSDataSet[0] );
    }


    /**
     * List of available datasets
     */

    public final WFSDataSet[] getAvailableDataSets () {
        return dataSets;
    }


    /**
     * Get location for this dataset group
     */

    public final DataSetLocation getLocation () {
        return location;
    }


    /**
     * Return the list of all opened data sets
     */

    public final DataSet[] listDataSets () throws Exception {

        String[] names = null;

        // Names are copied under the lock and resolved outside it. getDataSet throws if an opened
        // name no longer resolves.
        synchronized ( openDataSetNames ) {
            names = openDataSetNames.toArray ( new String[0] );
        }

        DataSet[] dsets = new DataSet[names.length];

        for ( int i = 0; i < dsets.length; i++ )
            dsets[i] = getDataSet ( names[i] );

        return dsets;
    }


    /**
     * Return the dataset matching this name, or null if the dataset is not
     * known.
     */

    @Override
    public final DataSet findDataSet ( String dsname ) throws Exception {

        //  Try with the external name, then the full name

        for ( int i = 0; i < dataSets.length; i++ ) {
 
            // Within one dataset, the external name is checked before the full name; case is
            // ignored and the first match wins.
            WFSDataSet wfsds = dataSets[i];

            String exname = wfsds.getExternalName ();

            if ( exname != null && exname.equalsIgnoreCase ( dsname ) )
                return wfsds;

            String ldsname = wfsds.getDataSetName ();

            if ( ldsname.equalsIgnoreCase ( dsname ) )
                return wfsds;

        }

        //  Try with the user name

        for ( int i = 0; i < dataSets.length; i++ ) {

            // Titles are tried only after every dataset's names, so a name match always wins over
            // another dataset's title.
            WFSDataSet wfsds = dataSets[i];

            DataSetDescription dsd = wfsds.getDescription ();

            String username = dsd.getUserName ();

            if ( username != null && username.equalsIgnoreCase ( dsname ) )
                return wfsds;

        }

        //  Not found

        Message.print ( "WFSDataSetGroup", 
            "Dataset '" + dsname + "' not found in the WFS dataset list:" );

        for ( int i = 0; i < dataSets.length; i++ )
            Message.print ( "WFSDataSetGroup", "Dataset " + i + ": name " +
                "'" + dataSets[i].getDataSetName () + "'" );

        for ( int i = 0; i < dataSets.length; i++ )
            Message.print ( "WFSDataSetGroup", "Dataset " + i + ": external " +
                "name '" + dataSets[i].getExternalName () + "'" );

        for ( int i = 0; i < dataSets.length; i++ )
            Message.print ( "WFSDataSetGroup", "Dataset " + i + ": username " +
                "'" + dataSets[i].getDescription ().getUserName () + "'" );

        return null;
    }


    /**
     * Return the dataset matching this name.
     *
     * @throw Exception if the dataset is not known.
     */

    public final DataSet getDataSet ( String dsname ) throws Exception {

        DataSet ds = findDataSet ( dsname );

        if ( ds == null )
            throw new RuntimeException ( "WFSDataSetGroup : Dataset '" +
                dsname + "' not found" );

        return ds;
    }


    /**
     * Return the dataset descriptions for all data sets known to the server
     */

    @Override
    public final DataSetDescription[] listAllDescriptions () throws Exception {

        DataSetDescription[] dsds = new DataSetDescription [dataSets.length];

        for ( int i = 0; i < dataSets.length; i++ )
            dsds[i] = dataSets[i].getDataSetDescription ();

        return dsds;
    }


    /**
     * Return the permission objects for all datasets
     */

    public final DataSetPermissions[] listAllPermissions () throws Exception {

        DataSetPermissions[] dsps = new DataSetPermissions [ dataSets.length ];

        for ( int i = 0; i < dataSets.length; i++ )
            dsps[i] = dataSets[i].getDataSetPermissions ();

        return dsps;
    }


    /**
     * Open the given data set.
     */

    public final DataSet openDataSet ( String dsname ) throws Exception {

        synchronized ( openDataSetNames ) {
            // The name is stored as given and even if it matches no dataset, in which case null is
            // returned. Lookup ignores case but this list does not.
            if ( !openDataSetNames.contains ( dsname ) )
                openDataSetNames.add ( dsname );
        }

        DataSet ds = findDataSet ( dsname );

        return ds;
    }


    /**
     * Open the given data set with alternate permissions
     */

    public final DataSet openDataSetWithPermissions ( String dsname,
        DataSetPermissions perms ) throws Exception
    {

        // perms is not used; this behaves like openDataSet.
        return openDataSet ( dsname );
    }


    /**
     * Close the given data set
     */

    public final void closeDataSet ( String dsname ) throws Exception {

        synchronized ( openDataSetNames ) {
            // Only an entry equal to dsname with the same case is removed.
            openDataSetNames.remove ( dsname );
        }

    }


    /**
     * Run an operation
     */

    public final DataSetOperationResult runOperation ( 
        DataSetOperation operation ) throws Exception
    {

        return operation.runOperation ( this );
    }


    /**
     * Render a layer list into a ViewGraphics context
     *
     * @param title Name for the operation
     * @param view View definition
     * @param layers Layers to render
     * @param graphics Target graphics context
     */

    public final void render ( String title, ViewDefinition view, 
        LayerList layers, ViewGraphics graphics ) throws Exception
    {

        // Layers are processed from last to first.
        for ( int i = 0; i < layers.size (); i++ ) {

            Layer layer = layers.get ( layers.size () - 1 - i );

            // Each layer has its own try block, so one failing layer does not stop the others.
            try {

                DataSet dataSet = (DataSet) layer.getDataSet ();

                if ( dataSet == null )
                    dataSet = findDataSet ( layer.getDataSetName () );

                if ( dataSet == null ) {
                    Message.printError (  
                        "WFSDataSetGroup", null,
                        "Failed to find layer WFS dataset '" + 
                        layer.getDataSetName () + "'" );
                    continue;
                }

                // Layers that are not visible at the view's scale are skipped before their
                // description is touched.
                if ( !dataSet.getDataSetDescription ().getScaleLimits ().isVisible ( view ) )
                    continue;

                // Before rendering, the dataset's description CRS is replaced with the view's CRS.
                DataSetDescription dscopy = dataSet.getDataSetDescription ();

                dscopy.setCRS ( view.getCRS () );

                dataSet.setDataSetDescription ( dscopy );

                LayerList singleLayer = new LayerList ();

                singleLayer.add ( layer );

                // A new RenderManager is created for each layer; renderDisplayBuffer uses the
                // caller's manager instead.
                RenderManager mgr = RenderManager.createForView ( view );

                // A one-layer list keeps the back-to-front order and the per-layer error handling
                // above.
                mgr.render ( this, singleLayer, graphics );

            }

            catch ( Exception e ) {

                Message.printError ( "WFSDataSetGroup", e,
                    "Error while rendering layer" );

            }

        }

    }


    /**
     * Render a layer list into a display buffer
     *
     * @param title Name for the operation
     * @param manager RenderManager to use
     * @param view View definition
     * @param layers Layers to render
     * @param buf Display buffer to use
     * @param context Operation context
     */

    public final void renderDisplayBuffer ( String title, RenderManager manager, 
        ViewDefinition view, LayerList layers, DisplayBuffer buf, 
        TreeMap<String,Object> context ) throws Exception
    {

        for ( int i = 0; i < layers.size (); i++ ) {

            // Same reverse order and per-layer handling as render.
            Layer layer = layers.get ( layers.size () - 1 - i );

            try {

                DataSet dataSet = (DataSet) layer.getDataSet ();

                if ( dataSet == null )
                    dataSet = findDataSet ( layer.getDataSetName () );

                if ( dataSet == null ) {
                    Message.printError ( 
                        "WFSDataSetGroup", null,
                        "Failed to find layer WFS dataset '" + 
                        layer.getDataSetName () + "'" );
                    continue;
                }

                if ( !dataSet.getDataSetDescription ().getScaleLimits ().isVisible ( view ) )
                    continue;

                DataSetDescription dscopy = dataSet.getDataSetDescription ();

                dscopy.setCRS ( view.getCRS () );

                dataSet.setDataSetDescription ( dscopy );

                LayerList singleLayer = new LayerList ();

                singleLayer.add ( layer );

                manager.renderDisplayBuffer ( this, singleLayer, buf, 
                    context );

            }

            catch ( Exception e ) {

                Message.printError ( "WFSDataSetGroup", e,
                    "Error while rendering layer" );

            }

        }

    }


    /**
     * Close this group and release all associated datasets
     */

    @Override
    public final void closeGroup () throws Exception {
        // The downloader and the ready promise are kept. Methods that read dataSets or
        // capabilities cannot be used after this.
        location = null;
        serverURL = null;
        capabilities = null;
        dataSets = null;
        openDataSetNames.clear ();
    }


}
