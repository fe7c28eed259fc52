package com.torvibex.orbit.core.rendergl;

import com.torvibex.tool.Strings;

/**
 * Container for the different render modes, which identify the
 * type of visualization of a view (2D, 3D, photo, etc).
 */
public final class RenderModes
{
	/**
	 * Render mode indicating a 2D view.
	 */
	public final static String RENDER_MODE_2D = "2d";
	/**
	 * Render mode indicating a 3D view.
	 */
	public final static String RENDER_MODE_3D = "3d";
	/**
	 * Render mode indicating a spherical photo view.
	 */
	public final static String RENDER_MODE_PHOTO_SPHERICAL = "photo_spherical";
	/**
	 * Render mode indicating a planar (UAV) photo view.
	 */
	public final static String RENDER_MODE_PHOTO_PLANAR = "photo_uav";
	/**
	 * Render mode indicating a street level planar photo view.
	 */
	public final static String RENDER_MODE_PHOTO_PLANAR_STREETLEVEL = "photo_streetlevel";
	/**
	 * Render mode indicating an oblique photo view.
	 */
	public final static String RENDER_MODE_PHOTO_OBLIQUE = "photo_oblique";
	/**
	 * Render mode indicating a slice view.
	 */
	public final static String RENDER_MODE_SLICE = "slice";

	/**
	 * Viewer property key for a photo ID.
	 */
	public final static String VIEWER_PHOTO_ID = "photo_id";

	/**
	 * Private constructor, all methods are static.
	 */
	private RenderModes()
	{
		super();
	}
	
	/**
	 * Indicate if a render mode value is valid, based on the different possible values.
	 * @param renderMode Render mode
	 * @return True if this mode is valid.
	 */
	public static boolean isValidMode(String renderMode)
	{
		// Matching is case-insensitive here, unlike isPhotoMode and isStreetlevelPhotoMode.
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_2D)) return true;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_3D)) return true;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_SPHERICAL)) return true;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR)) return true;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR_STREETLEVEL)) return true;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_OBLIQUE)) return true;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_SLICE)) return true;
		return false;
	}

	/**
	 * Default view depth values per render mode.
	 */
	private static double twoDViewDepth = 0.0;
	/**
	 * These values are static and shared by all views; setRenderModeViewDepth changes them for the
	 * whole process.
	 */
	private static double threeDViewDepth = 0.0;
	private static double sphericalViewDepth = 100.0;
	private static double uavViewDepth = 500.0;
	private static double streetlevelViewDepth = 100.0;
	private static double obliqueViewDepth = 0.0;
	
	/**
	 * Gets the default view depth for a given render mode.
	 * @param renderMode Render mode
	 * @return Default view depth for the given render mode, or 0 if none defined
	 */
	public static double getRenderModeViewDepth(String renderMode)
	{
		// The slice mode has no entry here, so it falls through to 0, as does any unknown mode.
		if (renderMode == null) return 0.0;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_2D)) return RenderModes.twoDViewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_3D)) return RenderModes.threeDViewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_SPHERICAL)) return RenderModes.sphericalViewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR)) return RenderModes.uavViewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR_STREETLEVEL)) return RenderModes.streetlevelViewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_OBLIQUE)) return RenderModes.obliqueViewDepth;
		return 0.0;
	}
	
	/**
	 * Sets the default view depth for a given render mode.
	 * @param renderMode Render mode
	 * @param viewDepth Default view depth value to set for the render mode
	 */
	public static void setRenderModeViewDepth(String renderMode, double viewDepth)
	{
		// An unknown mode, or the slice mode, is ignored without error.
		if (renderMode == null) return;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_2D)) RenderModes.twoDViewDepth = viewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_3D)) RenderModes.threeDViewDepth = viewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_SPHERICAL)) RenderModes.sphericalViewDepth = viewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR)) RenderModes.uavViewDepth = viewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR_STREETLEVEL)) RenderModes.streetlevelViewDepth = viewDepth;
		if (Strings.equalsIgnoreCase(renderMode, RenderModes.RENDER_MODE_PHOTO_OBLIQUE)) RenderModes.obliqueViewDepth = viewDepth;
	}
	
	/**
	 * Combines both view depths, where a value of 0 or less means <i>not set</i>.
	 * If the first value is not set, the second one is returned as is.
	 * @param viewDepth0 First view depth
	 * @param viewDepth1 Second view depth
	 * @return Combined view depth (the smaller of the set values)
	 */
	public static double combineViewDepths(double viewDepth0, double viewDepth1)
	{
		// A first value of 0 or less is returned unchanged even when the second is also unset.
		// Examples: (0, 300) gives 300, (500, 100) gives 100, (-1, -5) gives -5.
		if (viewDepth0 <= 0.0) return viewDepth1;
		if (viewDepth1 <= 0.0) return viewDepth0;
		return Math.min(viewDepth0, viewDepth1);
	}
	
	/**
	 * Maximum orientation angle in degrees.
	 */
	public static final double TILT_MAX = 90.0;

	/**
	 * Orientation angle in degrees, above which an orientation is considered as up.The limit is not
	 * included in the up mode.
	 */
	public static final double TILT_UP = 25.0;
	
	/**
	 * Orientation angle in degrees, below which an orientation is considered as oblique.
	 */
	public static final double TILT_OBLIQUE = -25.0;
	
	/**
	 * Orientation angle in degrees, below which an orientation is considered as nadir.
	 */
	public static final double TILT_NADIR = -65.0;
	
	/**
	 * Minimum orientation angle in degrees.
	 */
	public static final double TILT_MIN = -90.0;
	
	/**
	 * Indicate if the view is up (over the horizon).
	 * @param orientationInDegrees Orientation value, in degrees
	 * @return True if the orientation is over the horizon, False otherwise
	 */
	public static boolean isTiltUp(double orientationInDegrees)
	{
		// The tilt ranges do not overlap: up is (25, 90], horizontal is [-25, 25], oblique is
		// [-65, -25) and nadir is [-90, -65). So 25 counts as horizontal and -65 as oblique. A
		// value outside [-90, 90] matches none of them.
		if (orientationInDegrees > RenderModes.TILT_UP && orientationInDegrees <= RenderModes.TILT_MAX) return true;
		else return false;
	}
	
	/**
	 * Indicate if the view is close to horizontal.
	 * @param orientationInDegrees Orientation value, in degrees
	 * @return True if the orientation is close to horizon, False otherwise
	 */
	public static boolean isTiltHorizontal(double orientationInDegrees)
	{
		if (orientationInDegrees >= RenderModes.TILT_OBLIQUE && orientationInDegrees <= RenderModes.TILT_UP) return true;
		else return false;
	}
	
	/**
	 * Indicate if the view is looking down obliquely.
	 * @param orientationInDegrees Orientation value, in degrees
	 * @return True if the orientation is oblique, False otherwise
	 */
	public static boolean isTiltOblique(double orientationInDegrees)
	{
		if (orientationInDegrees < RenderModes.TILT_OBLIQUE && orientationInDegrees >= RenderModes.TILT_NADIR) return true;
		else return false;
	}
	
	/**
	 * Indicate if the view is looking steeply down.
	 * @param orientationInDegrees Orientation value, in degrees
	 * @return True if the orientation is down (looking nadir), False otherwise
	 */
	public static boolean isTiltNadir(double orientationInDegrees)
	{
		if (orientationInDegrees < RenderModes.TILT_NADIR && orientationInDegrees >= RenderModes.TILT_MIN) return true;
		else return false;
	}	
	
	/**
	 * Indicate if a rendering mode is a photo.
	 * @param renderMode Render mode
	 * @return True if the mode is a photo
	 */
	public static boolean isPhotoMode(String renderMode)
	{
		// The comparison here is case-sensitive, so only the exact lower-case constants match. A
		// null mode returns false only if Strings.equals handles null.
		if (Strings.equals(renderMode, RenderModes.RENDER_MODE_PHOTO_SPHERICAL)) return true;
		if (Strings.equals(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR_STREETLEVEL)) return true;
		if (Strings.equals(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR)) return true;
		if (Strings.equals(renderMode, RenderModes.RENDER_MODE_PHOTO_OBLIQUE)) return true;
		return false;
	}

	/**
	 * Indicate if a rendering mode is a street level photo.
	 * @param renderMode Render mode
	 * @return True if the mode is a street photo
	 */
	public static boolean isStreetlevelPhotoMode(String renderMode)
	{
		// Only the spherical and street-level planar modes count here; the UAV and oblique photo
		// modes do not.
		if (Strings.equals(renderMode, RenderModes.RENDER_MODE_PHOTO_SPHERICAL)) return true;
		if (Strings.equals(renderMode, RenderModes.RENDER_MODE_PHOTO_PLANAR_STREETLEVEL)) return true;
		return false;
	}
}
