/*
 * Gathers the string constants the viewer SDK shares with its callers. These are keys for startup
 * options, login setup and settings, plus the fixed values those keys may take, such as login
 * modes, render modes, slice modes and error codes. Each is a public static final String, so the
 * compiler inlines its value into the code that uses it. Changing a value therefore means
 * recompiling that code too.
 */
package dalratra.mapping3d.sdk.viewer;

/**
 * Contains SDK constants
 * 
 */
public class Constants
{
  
  /**
   * SDK_VERSION and SDK_DATE are plain identifying text, and nothing here parses them.
   */
  public static final String SDK_VERSION = "22.7.0";
  
  public static final String SDK_DATE = "2022.06.09.";
  
  /**
   * The WGS84 reference system is held as a bare code string, in the same String form that
   * Coordinate.crs carries.
   */
  public static final String CRS_WGS84 = "4326";  
  
  /**
   * STARTUP_* values are option keys, not option values: each is the text a caller uses to name a
   * startup option.
   */
  public static final String STARTUP_USE_SHADOW_DOM = "useShadowDom";
  public static final String STARTUP_CRS = "crs";
  
  public static final String STARTUP_APP_STATE = "appState";
  public static final String STARTUP_THROTTLE_ANIMATION_SIGNALS = "throttleAnimationSignals";
  
  public static final String STARTUP_AUTO_LOGIN = "autoLogin";
  public static final String STARTUP_PRESET_LOGIN = "presetLogin";
  
  public static final String STARTUP_VIEW_POSITION = "startupViewPosition";
  public static final String STARTUP_FOCUS_POSITION = "startupFocusPosition";
  public static final String STARTUP_PAN = "startupPan";
  public static final String STARTUP_TILT = "startupTilt";
  /**
   * The key text is startupSliceRoll although the constant is STARTUP_ROLL, and STARTUP_PIXELSIZE
   * likewise maps to startupSlicePixelsize. Callers must send the text, not the constant name.
   */
  public static final String STARTUP_ROLL = "startupSliceRoll";
  public static final String STARTUP_FOV = "startupFov";
  
  public static final String STARTUP_SKIP_VIEWS = "startupSkipViews";
  
  public static final String STARTUP_ADD_MAPOBJECT_RESOURCE_PROPERTIES = "startupAddMapobjectResourceProperties";
  
  public static final String STARTUP_PIXELSIZE = "startupSlicePixelsize";
  public static final String STARTUP_SLICE_THICKNESS = "startupSliceThickness";
  public static final String STARTUP_SLICE_MODE = "startupSliceMode";
  public static final String STARTUP_SLICE_POINT1 = "startupSlicePoint1";
  public static final String STARTUP_SLICE_POINT2 = "startupSlicePoint2";
  public static final String STARTUP_SLICE_POINT3 = "startupSlicePoint3";
  public static final String STARTUP_PHOTO_ID = "startupPhotoId";
  
  public static final String STARTUP_DIRECTION = "startupDirection";
  
  
  /**
   * These are the allowed values for the LOGIN_MODE key below.
   */
  public static final String LOGINMODE_PUBLISHER = "publisher"; //DalraTra API
  public static final String LOGINMODE_GUEST_CLOUD = "guest_cloud"; //Orbit One cloud
  public static final String LOGINMODE_GUEST_PUBLISHER = "guest_publisher"; //DalraTra publisher
  
  //loginSetup keys
  public static final String LOGIN_MODE = "mode"; //one of the LOGINMODE_* values
  public static final String LOGIN_HOST = "host";
  public static final String LOGIN_USERNAME = "username";
  public static final String LOGIN_PASSWORD = "password";
  public static final String LOGIN_PUBLICATION_NAME = "publicationName";
  public static final String LOGIN_PATH_PREFIX = "pathPrefix";
  public static final String LOGIN_PUBLISHER_API_VERSION = "publisherApiVersion";
  public static final String LOGIN_PUBLICATION_PUBLIC_ID = "publicationPublicId";
  public static final String LOGIN_BOOKMARK_PUBLIC_ID = "bookmarkPublicId";
  
  
  /**
   * The planar photo mode is sent as photo_uav, so match on the constant rather than on its name.
   */
  public static final String RENDER_MODE_2D = "2d";
  public static final String RENDER_MODE_3D = "3d";
  public static final String RENDER_MODE_PHOTO_SPHERICAL = "photo_spherical";
  public static final String RENDER_MODE_PHOTO_PLANAR = "photo_uav";
  public static final String RENDER_MODE_PHOTO_OBLIQUE = "photo_oblique";
  public static final String RENDER_MODE_SLICE = "slice";
  
  public static final String BENTLEY_IMS_ENABLE = "bentleyImsEnable";
  public static final String BENTLEY_IMS_CLIENT_ID = "bentleyImsClientId";
  public static final String BENTLEY_IMS_REDIRECT_URL = "bentleyImsRedirectUrl";
  
  //Slice modes
  public static final String SLICE_MODE_HORIZONTAL_1POINT = "11";
  /**
   * Slice mode codes look numeric but compare as text. HORIZONTAL_3POINT is 16 while FREE_3POINTS
   * is 13, so the codes do not follow declaration order.
   */
  public static final String SLICE_MODE_VERTICAL_2POINTS = "12";
  public static final String SLICE_MODE_HORIZONTAL_3POINT = "16";  
  public static final String SLICE_MODE_FREE_3POINTS = "13";
  
  /**
   * ADD_VIEW_ERROR_* and SET_FOCUS_ERROR_* are error code strings naming why adding a view or
   * setting the focus failed.
   */
  public static final String ADD_VIEW_ERROR_TOO_MANY_VIEWS = "too_many_views";
  public static final String ADD_VIEW_ERROR_RENDER_MODE_NOT_AVAILABLE = "render_mode_not_available";
  public static final String ADD_VIEW_ERROR_PHOTO_NOT_FOUND = "photo_not_found";
  public static final String ADD_VIEW_ERROR_SLICE_INVALID = "slice_invalid";
  
  public static final String SET_FOCUS_ERROR_NO_PHOTO_FOUND = "no_photo_found";
  
  /**
   * The two one-way synchronize keys are separate from the general synchronizeViews key.
   */
  public static final String SETTING_SYNCHRONIZE_VIEWS = "synchronizeViews";
  public static final String SETTING_SYNCHRONIZE_REFERENCE_FROM_VIEWS = "synchronizeReferenceFromViews";
  public static final String SETTING_SYNCHRONIZE_VIEWS_FROM_REFERENCE = "synchronizeViewsFromReference";
  public static final String SETTING_GROUND_HEIGHT = "groundHeight"; 
  public static final String SETTING_GESTURE_PRESET = "gesturePreset";
  
}
