/*
 * Declares the viewer's public contract: abstract methods that a concrete viewer fills in, plus
 * one event signal per kind of change that callers can listen to. Reads and settings are
 * synchronous, while focus moves, footprint queries, view additions and session closing return
 * promises that complete later. Generic access by name goes through the string-keyed property,
 * action, setting and resource-metadata methods.
 */
package dalratra.mapping3d.sdk.viewer;

public abstract class Viewer3DM {
   /**
    * Starts null, and nothing in this class assigns it, so callers must check for null before
    * waiting on it.
    */
   public Promise<Viewer3DM> isReady = null;

   /**
    * Each signal is created with the instance, so listeners can attach right after construction;
    * the type argument is the payload passed with each event.
    */
   public Signal<String> onAppStateChanged = new Signal<String>();
   public Signal<String> onFootprintsChanged = new Signal<String>();
   public Signal<String> onFieldOfViewsChanged = new Signal<String>();
   public Signal<String> onGlobalsChanged = new Signal<String>();
   public Signal<String> onMeasureStateChanged = new Signal<String>();
   public Signal<Bounds> onZoomToExtent = new Signal<Bounds>();
   public Signal<Coordinate> onFocusPositionChanged = new Signal<Coordinate>();
   public Signal<CoordinatePart> onViewVectorChanged = new Signal<CoordinatePart>();
   public Signal<String> onPickPositionRequested = new Signal<String>();
   public Signal<String> onPickPositionCancelled = new Signal<String>();
   public Signal<MapObject> onOverlayObjectSelected = new Signal<MapObject>();
   public Signal<MapObject> onOverlayObjectChanged = new Signal<MapObject>();
   public Signal<MapObject> onOverlayObjectDeleted = new Signal<MapObject>();
   public Signal<MapObject> onOverlayObjectCreated = new Signal<MapObject>();
   public Signal<TimeSpan> onWorkspaceTimeFilterChanged = new Signal<TimeSpan>();
   public Signal<String> onWorkspaceOpened = new Signal<String>();
   public Signal<String> onWorkspaceClosed = new Signal<String>();
   public Signal<String> onSettingChanged = new Signal<String>();

   /**
    * The body is empty, so this base class stores neither the key nor the flags.
    */
   public Viewer3DM(String apiKey, AMap<Object> flags) {
   }

   public abstract void close();

   public abstract void setSize(double width, double height);
   
   public abstract TimeSpan getWorkspaceTimeFilter();

   public abstract void setWorkspaceTimeFilter(TimeSpan timeFilter);

   /**
    * Unlike the field-of-view and globals getters, this returns a promise, so footprints within
    * the bounds arrive later.
    */
   public abstract Promise<AList<MapObject>> getFootprints2D(Bounds bounds, double zResolution);

   public abstract AList<MapObject> getFieldOfViews2D();

   public abstract AList<MapObject> getGlobals();

   public abstract MeasureState getMeasureState();

   public abstract Coordinate getFocusPosition();

   public abstract CoordinatePart getViewVector();

   public abstract Promise<String[]> setFocusPosition(Coordinate position);

   /**
    * Same as setFocusPosition, with an extra flags map of options.
    */
   public abstract Promise<String[]> setFocusPositionWithOptions(Coordinate position, AMap<Object> flags);

   public abstract void setPickPosition(Coordinate position);
   
   public abstract Promise<String> addView(Coordinate orientation, String interpolation, boolean attractByArea);

   public abstract Promise<String> addViewWithOptions(Coordinate orientation, String interpolation, boolean attractByArea, AMap<Object> flags);

   public abstract void addOverlayObjects(AList<MapObject> objects);

   public abstract void clearOverlayObjects();

   /**
    * targetCS names the target coordinate system as a string.
    */
   public abstract Coordinate transformCoordinate(Coordinate position, String targetCS);

   public abstract Object getProperty(String propertyName);

   public abstract void setProperty(String propertyName, Object value);

   /**
    * Results come back as Object, so callers must cast them to the type the action produces.
    */
   public abstract Object doAction(String actionName, AList<Object> parameters);
   
   public abstract String getSetting(String settingName);

   public abstract void setSetting(String settingName, String settingValue);
   
   public abstract AMap<String> getResourceMetadata(String resourceName);

   /**
    * Unlike close, this returns a promise that completes asynchronously.
    */
   public abstract Promise<String> closeSession();

}
