/*
 * Implements the viewer operations by turning each call into a named request on a BridgeFunction.
 * The arguments go, in a fixed positional order, into a fresh object-typed AList, and callFunction
 * receives the name plus that list. Queries cast the bridge's return value to the expected type,
 * while asynchronous operations take an Integer from the bridge as the id of a new Promise
 * returned to the caller. Signals travel the other way: dispatchSignal deserializes a payload
 * string and fires the matching signal inherited from Viewer3DM.
 */
package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Viewer that forwards its calls through a bridge function.
 * 
 */
public class BridgeViewer extends Viewer3DM {

    /**
     * Target of every forwarded call; a null function makes each forwarding method throw
     * NullPointerException.
     */
    private BridgeFunction function;

    /**
     * Passes name and parameters to Viewer3DM and keeps function for all later calls.
     */
    public BridgeViewer(String viewerName, AMap<Object> parameters, BridgeFunction function) {
        super(viewerName, parameters);
        this.function = function;
    }

    @Override
    public void close() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        // The list is sent even when empty, so the bridge always receives a non-null argument
        // list.
        this.function.callFunction("close", data, false);

    }

    @Override
    public void setSize(double width, double height) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        // Arguments are positional: width goes at index 0 and height at index 1, both boxed to
        // Double, and the bridge sees no names.
        data.add(width);
        data.add(height);
        this.function.callFunction("setSize", data, false);

    }

    @Override
    public Promise<AList<MapObject>> getFootprints2D(Bounds bounds, double filterScale) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(bounds);
        // filterScale goes in as a boxed Double after the Bounds object, which is sent as is.
        data.add(filterScale);
        // The bridge answers with a request id, not the footprints; it is cast to Integer and
        // stored on the promise, and any other return type throws ClassCastException.
        Integer rid = (Integer) this.function.callFunction("getFootprints2D", data, true);
        Promise<AList<MapObject>> promise = new Promise<AList<MapObject>>();
        promise.setId(rid);
        return promise;

    }

    @Override
    public AList<MapObject> getFieldOfViews2D() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        return (AList<MapObject>) this.function.callFunction("getFieldOfViews2D", data, true);

    }

    @Override
    public AList<MapObject> getGlobals() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        // The cast does not check elements, so a list holding other types fails only when an
        // element is read as MapObject.
        return (AList<MapObject>) this.function.callFunction("getGlobals", data, true);

    }

    @Override
    public MeasureState getMeasureState() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        return (MeasureState) this.function.callFunction("getMeasureState", data, true);

    }

    @Override
    public Coordinate getFocusPosition() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        // A null reply is returned as null; any other reply must already be a Coordinate or the
        // cast throws.
        return (Coordinate) this.function.callFunction("getFocusPosition", data, true);

    }

    @Override
    public CoordinatePart getViewVector() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        // The request goes out under the name getFocusViewVector, which differs from this method's
        // name.
        return (CoordinatePart) this.function.callFunction("getFocusViewVector", data, true);

    }

    @Override
    public Promise<String[]> setFocusPosition(Coordinate coordinate) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(coordinate);
        Integer rid = (Integer) this.function.callFunction("setFocusPosition", data, false);
        Promise<String[]> promise = new Promise<String[]>();
        promise.setId(rid);
        return promise;

    }

    @Override
    public Promise<String[]> setFocusPositionWithOptions(Coordinate coordinate, AMap<Object> options) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(coordinate);
        data.add(options);
        Integer rid = (Integer) this.function.callFunction("setFocusPositionWithOptions", data, false);
        Promise<String[]> promise = new Promise<String[]>();
        promise.setId(rid);
        return promise;

    }

    @Override
    public Promise<String> addView(Coordinate coordinate, String viewType, boolean selectViews) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(coordinate);
        data.add(viewType);
        // selectViews is autoboxed to a Boolean in the list, after the coordinate and viewType.
        data.add(selectViews);
        Integer rid = (Integer) this.function.callFunction("addView", data, true);
        Promise<String> promise = new Promise<String>();
        promise.setId(rid);
        return promise;

    }

    @Override
    public Promise<String> addViewWithOptions(Coordinate coordinate, String viewType, boolean selectViews, AMap<Object> options) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(coordinate);
        data.add(viewType);
        data.add(selectViews);
        data.add(options);
        Integer rid = (Integer) this.function.callFunction("addViewWithOptions", data, true);
        Promise<String> promise = new Promise<String>();
        promise.setId(rid);
        return promise;

    }

    @Override
    public void setPickPosition(Coordinate position) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(position);
        this.function.callFunction("setPickPosition", data, false);

    }

    @Override
    public void addOverlayObjects(AList<MapObject> objects) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(objects);
        // objects is nested as one element, so the bridge gets a single argument that is itself a
        // list.
        this.function.callFunction("addOverlayObjects", data, false);

    }

    @Override
    public void clearOverlayObjects() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        this.function.callFunction("clearOverlayObjects", data, false);

    }

    @Override
    public Coordinate transformCoordinate(Coordinate coordinate, String targetCRS) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(coordinate);
        data.add(targetCRS);
        // coordinate goes before targetCRS, and the converted Coordinate comes from the bridge,
        // not from local math.
        return (Coordinate) this.function.callFunction("transformCoordinate", data, true);

    }

    @Override
    public Object getProperty(String name) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(name);
        // Returns whatever object the bridge produces for the name, uncast; getSDKVersion and
        // getSDKDate cast it to String.
        return this.function.callFunction("getProperty", data, true);

    }

    @Override
    public void setProperty(String name, Object value) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(name);
        data.add(value);
        // value is added as given, so a null value still takes position 1 and the list holds two
        // entries.
        this.function.callFunction("setProperty", data, false);

    }

    /**
     * Get JS SDK version.
     * 
     * @return
     */
    public String getSDKVersion() {
        // Reads the JS_SDK_VERSION property through getProperty, so it costs one bridge call and
        // throws ClassCastException if the value is not a String.
        return (String) this.getProperty("JS_SDK_VERSION");
    }

    /**
     * Get JS SDK date.
     * 
     * @return
     */
    public String getSDKDate() {
        return (String) this.getProperty("JS_SDK_DATE");
    }

    @Override
    public Object doAction(String name, AList<Object> parameters) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(name);
        // The caller's parameters list is nested as the second element, not flattened, so the
        // bridge gets exactly two arguments.
        data.add(parameters);
        return this.function.callFunction("doAction", data, true);

    }

    /**
     * Dispatch a signal.
     * 
     * @param signalName
     * @param data
     */
    public void dispatchSignal(String signalName, String data) {

        // process dispatch
        Object value = null;
        // Null or empty data skips deserialization, and null is dispatched to the matched signal.
        if (data != null && Strings.getLength(data) > 0)
            value = SerializeUtil.deserialize(data);
        // Each name is tested in turn against the fixed set below; an unknown name matches none
        // and dispatches nothing, and the deserialized value is passed on without a type check.
        if (Strings.equals(signalName, "onAppStateChanged"))
            this.onAppStateChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onFootprintsChanged"))
            this.onFootprintsChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onFieldOfViewsChanged"))
            this.onFieldOfViewsChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onGlobalsChanged"))
            this.onGlobalsChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onMeasureStateChanged"))
            this.onMeasureStateChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onZoomToExtent"))
            this.onZoomToExtent.dispatchObject(value);
        if (Strings.equals(signalName, "onFocusPositionChanged"))
            this.onFocusPositionChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onPickPositionRequested"))
            this.onPickPositionRequested.dispatchObject(value);
        if (Strings.equals(signalName, "onPickPositionCancelled"))
            this.onPickPositionCancelled.dispatchObject(value);
        if (Strings.equals(signalName, "onOverlayObjectChanged"))
            this.onOverlayObjectChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onOverlayObjectDeleted"))
            this.onOverlayObjectDeleted.dispatchObject(value);
        if (Strings.equals(signalName, "onOverlayObjectCreated"))
            this.onOverlayObjectCreated.dispatchObject(value);
        if (Strings.equals(signalName, "onOverlayObjectSelected"))
            this.onOverlayObjectSelected.dispatchObject(value);
        if (Strings.equals(signalName, "onWorkspaceOpened"))
            this.onWorkspaceOpened.dispatchObject(value);
        if (Strings.equals(signalName, "onWorkspaceClosed"))
            this.onWorkspaceClosed.dispatchObject(value);
        if (Strings.equals(signalName, "onWorkspaceTimeFilterChanged"))
            this.onWorkspaceTimeFilterChanged.dispatchObject(value);
        if (Strings.equals(signalName, "onSettingChanged"))
            this.onSettingChanged.dispatchObject(value);

    }

    @Override
    public String getSetting(String name) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(name);
        // Cast to String, so a bridge reply of any other type throws ClassCastException.
        return (String) this.function.callFunction("getSetting", data, true);

    }

    @Override
    public void setSetting(String name, String value) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(name);
        data.add(value);
        this.function.callFunction("setSetting", data, false);

    }

    @Override
    public TimeSpan getWorkspaceTimeFilter() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        return (TimeSpan) this.function.callFunction("getWorkspaceTimeFilter", data, true);

    }

    @Override
    public void setWorkspaceTimeFilter(TimeSpan range) {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(range);
        this.function.callFunction("setWorkspaceTimeFilter", data, false);

    }

    @Override
    public AMap<String> getResourceMetadata(String name) {

        // get metadata
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        data.add(name);
        AMap<String> metadata1 = (AMap<String>) this.function.callFunction("getResourceMetadata", data, true);
        // A null reply from the bridge is passed through as null, not turned into an empty map.
        if (metadata1 == null)
            return null;

        /*
         * Copy the returned values into a new string map.
         */
        AMap<String> metadata2 = new AMap<String>("_s");
        // Keys come back in ascending order, and each value is copied into a new map tagged "_s",
        // the same text as Collections.TYPE_STRING, so callers never share the bridge's map.
        AList<String> keys = metadata1.listKeys();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = metadata1.get(key);
            metadata2.set(key, value);
        }
        return metadata2;

    }

    @Override
    public Promise<String> closeSession() {

        // call function
        AList<Object> data = new AList<Object>(Collections.TYPE_OBJECT);
        // Passes an empty argument list, and the Integer the bridge returns becomes the id of the
        // session-close promise.
        Integer rid = (Integer) this.function.callFunction("closeSession", data, false);
        Promise<String> promise = new Promise<String>();
        promise.setId(rid);
        return promise;

    }

}
