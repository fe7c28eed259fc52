package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.I_PhotoLocatorSettings;
import com.torvibex.app.ext.photolocator.dataset.I_MapInterface;
import com.torvibex.app.ext.photolocator.photo.PhotoBrowser;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.edit.function.object.MoveResizeFunction;
import com.torvibex.orbitx.interactive.edit.function.object.RotateFunction;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Owns the photo functions and gives them shared access to the map interface, photo browser,
 * settings and desktop tools. It also re-evaluates their enabled state together.
 */
public class PhotoFunctionGroup{

	public static final String NAME = "PhotoFunctionGroup";

	/**
	 * The desktop.
	 */
	private UIFDesktop desktop;

	/**
	 * The PhotoBrowser
	 */
	private PhotoBrowser photoBrowser;

	// import photo function
	private ImportPhotoFunction importFunction;

	// focus photo function
	private FocusPhotoFunction focusFunction;

	// select photo function
	private SelectPhotoFunction selectFunction;

	// rotate photo function
	private RotatePhotoFunction rotatePhotoFunction;

	// place photo function
	private PlacePhotoFunction placeFunction;

	// move photo function
	private MovePhotoFunction movePhotoFunction;

	// kmz export function
	private ExportToKMZFunction exportToKMZFunction;

	// vector export function
	private ExportToVectorFunction exportToVectorFunction;

	// uses function "rotate" as starting point for this specialized function
	private RotateFunction rotateTool;

	// uses function "move" as starting point for this specialized function
	private MoveResizeFunction moveTool;

	// list of functions
    protected List<I_PhotoFunction> functions;

    // datasource
    private I_MapInterface map;

    private I_PhotoLocatorSettings settings;

	/**
	 * Constructor of PhotoFunctionGroup.
	 *
	 * @param desktop
	 */
	public PhotoFunctionGroup(UIFDesktop desktop, PhotoBrowser parent, I_MapInterface map, I_PhotoLocatorSettings settings)
	{
		// These fields must be set before createFunctions and updateEnabled run. createFunctions
		// tests this.desktop, and every function's updateEnabled reads the browser and the map
		// through this group.
		this.desktop = desktop;
		this.photoBrowser = parent;
		this.map = map;
		this.settings = settings;

	    // create functions
		createFunctions(desktop);

		// reset enabled-ness of the functions
		updateEnabled();
	}

    /**
     * Creates the functions.
     */
    protected void createFunctions(UIFDesktop desktop) {

        // The list is filled locally and assigned at the end. Its order is the order of
        // updateEnabled calls and of the getFunction search.
        List<I_PhotoFunction> list = new ArrayList<I_PhotoFunction>();

        // if desktop exists
        // get rotate tool & move tool
        if (this.desktop != null) {
			// Both tools are looked up by name in the edit group. A cast throws ClassCastException
			// if a function registered under that name has another type.
			rotateTool = (RotateFunction) desktop.getViewportFunctionManager().findFunction("EditFunctionGroup", "RotateFunction");
			moveTool = (MoveResizeFunction) desktop.getViewportFunctionManager().findFunction("EditFunctionGroup", "MoveResizeFunction");

			// create photo specific functions
			rotatePhotoFunction = new RotatePhotoFunction(this, rotateTool);
			// Place, rotate and move exist only with a desktop. Without one, their getters return
			// null and only import, focus, select and the two exports are in the list.
			movePhotoFunction = new MovePhotoFunction(this, moveTool);
			placeFunction = new PlacePhotoFunction(this, desktop);

			list.add(placeFunction);
			list.add(rotatePhotoFunction);
			list.add(movePhotoFunction);
        }

		// create general photo functions
        importFunction = new ImportPhotoFunction(this);
        focusFunction = new FocusPhotoFunction(this);
        selectFunction = new SelectPhotoFunction(this);
		exportToKMZFunction = new ExportToKMZFunction(this);
		exportToVectorFunction = new ExportToVectorFunction(this);

		list.add(importFunction);
		list.add(focusFunction);
		list.add(selectFunction);
		list.add(exportToKMZFunction);
		list.add(exportToVectorFunction);

        // Until this assignment functions is null, so updateEnabled, getFunction and addFunction
        // must not run before createFunctions.
        functions = list;
	}

	/**
	 * @return PlacePhotoFunction
	 */
	public PlacePhotoFunction getPlacePhotoFunction()
	{
		return placeFunction;
	}

	/**
	 * @return MovePhotoFunction
	 */
	public MovePhotoFunction getMovePhotoFunction()
	{
		return movePhotoFunction;
	}

	/**
	 * @return RotatePhotoFunction
	 */
	public RotatePhotoFunction getRotatePhotoFunction()
	{
		return rotatePhotoFunction;
	}

	/**
	 * @return ImportPhotoFunction
	 */
	public ImportPhotoFunction getImportPhotoFunction()
	{
		return importFunction;
	}

	/**
	 * @return FocusPhotoFunction
	 */
	public FocusPhotoFunction getFocusPhotoFunction()
	{
		return focusFunction;
	}

	/**
	 * @return SelectPhotoFunction
	 */
	public SelectPhotoFunction getSelectPhotoFunction()
	{
		return selectFunction;
	}

	/**
	 * @return ExportToKMZFunction
	 */
	public ExportToKMZFunction getExportToKMZFunction()
	{
		return exportToKMZFunction;
	}
	
	/**
	 * @return ExportToVectorFunction
	 */
	public ExportToVectorFunction getExportToVectorFunction()
	{
		return exportToVectorFunction;
	}

    /**
     * Asks the functions to update their enabled status.
     */
    public void updateEnabled() {
        // Each function reads the current selection and map state itself. Call this after either
        // changes.
        Iterator<I_PhotoFunction> it = functions.iterator();
        while (it.hasNext()) {
            I_PhotoFunction poiFunc = it.next();
            poiFunc.updateEnabled();
        }
    }

    /**
     * @return MapInterface
     */
    public I_MapInterface getMap() {
        return map;
    }

	/**
	 * @return PhotoBrowser
	 */
	public PhotoBrowser getPhotoBrowser()
	{
		return photoBrowser;
	}

	/**
	 * Get the Viewport.
	 *
	 * @return Viewport
	 */
	public I_Viewport getViewport()
	{
		// This and the following desktop accessors return null when the group was built without a
		// desktop. Callers must check for null.
		if (desktop == null) {return null;}
		return desktop.getViewportComponent().getViewport();
	}

    /**
     * Get the ViewportFunctionManager.
     *
     * @return ViewportFunctionManager
     */
    public ViewportFunctionManager getManager()
    {
	   if (desktop == null) {return null;}
    	return desktop.getViewportFunctionManager();
    }

	public DataSetEditor getDataSetEditor()
	{
	   if (desktop == null) {return null;}
		return desktop.getDataSetEditor();
	}

	public ObjectInspector getObjectInspector()
	{
	   if (desktop == null) {return null;}
		return desktop.getObjectInspector();
	}

    /**
     * Returns a photo function by its name.
     */
    public I_PhotoFunction getFunction(String className) {
        I_PhotoFunction poiFunc;
        Iterator<I_PhotoFunction> it = functions.iterator();
        while (it.hasNext()) {
            poiFunc = it.next();
            // Matching is on getName(), not on the class name, despite the parameter name. The
            // first match wins, so a duplicate added later is never found, and an unknown name
            // gives null.
            if (poiFunc.getName().equals(className)) {
                return poiFunc;
            }
        }
        return null;
    }

	/**
	 * Add a function to the list.
	 *
	 * @param function
	 */
	public void addFunction(I_PhotoFunction function)
	{
		// Adding re-evaluates every function, so the new one starts with a correct enabled state.
		functions.add(function);
		updateEnabled();
	}
    /**
     * Gets the photo locator settings.
     *
     * @return Settings
     */
    public I_PhotoLocatorSettings getSettings()
    {
    	return settings;
    }

    /**
     * Get the thumbnail cache from photo browser.
     *
     * @return I_ThumbnailProvider
     */
    public I_ThumbnailProvider getThumbnailCache()
    {
    	return photoBrowser.getThumbnailCache();
    }

    /**
     * Get the parent component.
     */
	public JComponent getParent()
	{
		return photoBrowser.getComponent();
	}
}
