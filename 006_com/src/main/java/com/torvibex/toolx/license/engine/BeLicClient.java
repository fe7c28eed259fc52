package com.torvibex.toolx.license.engine;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binds each method by its exact name to a native export, so renaming a method breaks the
 * binding. WString arguments go over as null-terminated wide strings, and Pointer buffers belong
 * to the caller.
 */
@SuppressWarnings("unused, except")
interface BeLicClient extends Library {

    /**
     * Initializes the LicenseClient engine.
     * @param threading_model one of the LICENSECLIENT_THREADING_* constants
     */
    int LicenseClient_Initialize(int threading_model);

    /**
     * Calling Initialize a second time without this call in between yields
     * LICCLIENT_BADREINITIALIZE. Calls made before Initialize yield LICCLIENT_UNINITIALIZED.
     */
    void LicenseClient_UnInitialize();

    /**
     * By default JNA passes and returns a Java boolean as a 4-byte native int, where zero is false
     * and any other value is true.
     */
    boolean LicenseClient_IsTerminalServerOrCitrixRunning();

    boolean LicenseClient_TryPolicyRefresh();

    /******************************************
     *                                        *
     * LICENSING UTILITY FUNCTION DEFINITIONS *
     *                                        *
     ******************************************
     */

    int LicenseClient_GetComputerArchitecture();

    /* Writes the computer name into the buffer.
     * bufLen - the number of characters allowed in the buffer
     * */
    int LicenseClient_GetComputerName(Pointer computerName, int bufLen);

    int LicenseClient_GetComputerSID(WString domain, Pointer user_name, int bufLen);

    int LicenseClient_GetComputerUserName(Pointer user_name, int bufLen);

    int LicenseClient_GetComputerUserSID(WString domain, Pointer user_name, int bufLen);

    /* @param product - the product for which the name is returned
     * @param product_name - the name of the product
     * @param bufLen - the number of characters allowed in the buffer
     * */
    int LicenseClient_GetProductName(int product, Pointer product_name, int bufLen);

    /**
     * LongByReference receives a 64-bit native value.
     */
    int LicenseClient_GetExpirationDate(int product, WString licenseKey, WString featureName, LongByReference status);

    int LicenseClient_GetDaysUntilDisabled(int product, WString featureName, IntByReference days);

    int LicenseClient_GetLicenseType(int product, WString featureName, WString version);

    int LicenseClient_GetCurrentCulture(Pointer value, int bufLen);

    /**
     * This receives a native list through the reference. Read it with getValue() for
     * GetFeatureListSize and GetFeatureString, and release it with FreeFeatureList.
     */
    int LicenseClient_GetFeatureList(PointerByReference featureList, int product);


    /**
     * Pass the same reference that GetFeatureList filled, and free each list only once.
     */
    void LicenseClient_FreeFeatureList(PointerByReference featureList);

    boolean LicenseClient_IsConfiguredNonProductionMode(int product);

    int LicenseClient_GetStatus(int product, WString featureName);

    /**
     * The index must be below the size that GetFeatureListSize reports.
     */
    int LicenseClient_GetFeatureString(Pointer pList, int index, Pointer ppName, int bufLen);

    /**
     * This writes the count to listSize. Valid indexes for GetFeatureString run from 0 to count -
     * 1.
     */
    int LicenseClient_GetFeatureListSize(Pointer pList, IntByReference listSize);


    int LicenseClient_GetCheckOutFeatureList(PointerByReference pList, int product, WString userName);


    int LicenseClient_GetOrganizationId(Pointer organizationId);

    int LicenseClient_GetOrganizationName(Pointer organizationName, int bufLen);

    int LicenseClient_GetCurrentUserName(Pointer UserName, int bufLen);

    int LicenseClient_GetActivatedCountry(Pointer Pcountry, int bufLen);

    int LicenseClient_GetInstallLocation(Pointer installPath, int bufLen);

    int LicenseClient_GetProxyInformation(Pointer proxy, int proxySize, IntByReference bypassMode, Pointer useProxyAuth,
                                          int bufLen, Pointer userLogon, int LogonLen, WString proxyHost);

    int LicenseClient_SetProxyInformation(Pointer proxy, WString proxyHost, Pointer proxyPort, WString proxyUsername,
                                          WString proxyPassword);

    boolean LicenseClient_IsCheckedOutLicense(int product, WString featureName, WString version, WString userName);

    /**
     * StopLicense takes this same GUID later, so keep it for the life of the license.
     */
    int LicenseClient_StartLicense(Pointer context, int product, WString userName, WString version,
                                   Pointer displayString, Guid.GUID appID, Pointer featureUserData);

    /**
     * This takes the GUID that was passed to StartLicense. A different GUID does not match the
     * started session.
     */
    int LicenseClient_StopLicense(Guid.GUID appID);

    int LicenseClient_StopServerLicense(Guid.GUID appID);

    int LicenseClient_CheckOutLicense(int product, WString featureName, WString version, int days);

    int LicenseClient_CheckOutOnBehalfOf(int product, WString userName, WString featureName, WString version, int days, Pointer sessionData, int buflen);

    int LicenseClient_CheckInLicense(int product, WString userName, WString version);

    int LicenseClient_IsUserAdmin();

    int LicenseClient_StartLicenseOnBehalfOf(Pointer context, int product, WString userName, WString featureName,
                                             WString version, Pointer displayString, WString domain,Pointer sessionID, Pointer sessionData,
                                             PointerByReference sessionPtr);

    /**
     * This takes the GUID that belongs to the session started through StartLicenseOnBehalfOf.
     */
    int LicenseClient_StopLicenseOnBehalfOf(Guid.GUID appID);

    int LicenseClient_UpdateWindowHandle(Guid.GUID appID, Pointer windowHandle);

    int LicenseClient_GetListOfProducts(PointerByReference pList);

    int LicenseClient_InitProductList(PointerByReference pList);

    /**
     * pList is the native list that InitProductList wrote into its reference.
     */
    int LicenseClient_AddProductToList(Pointer pList, Pointer product, WString name, WString version, WString vendor);

    /**
     * The size comes back as the return value here, while GetFeatureListSize writes it to an out
     * parameter.
     */
    int LicenseClient_GetProductListSize(Pointer pList);

    /**
     * The index must be below the value that GetProductListSize returns. Each name buffer has its
     * own length argument.
     */
    int LicenseClient_GetProductInfoFromList(Pointer pList, int index, IntByReference productID, Pointer productName, int productNameLen,
                                             Pointer productVersion, int productVersionLen, Pointer productVendor, int productVendorLen,
                                             IntByReference NumBeginFeaturesToEnforce);

    /**
     * This releases the list filled by InitProductList or GetListOfProducts. Pass the same
     * reference.
     */
    void LicenseClient_FreeProductList(PointerByReference pList);

    int LicenseClient_MarkFeature(Pointer context, Pointer sidID, Pointer sessionData, Pointer featureName);

    int LicenseClient_PeekEntitlement(int product, WString userName, WString featureName);

    boolean LicenseClient_DoesServiceSessionSupportGui();

    int LicenseClient_InstalledServerProductCount();

    boolean LicenseClient_TrackServerProductUninstall(int serverProduct);

    boolean LicenseClient_TrackServerProductInstall(int serverProduct);

    int LicenseClient_StartFeature(Pointer endUserSessionID,
                                   Pointer clientSessionID,
                                   Pointer sessionData,
                                   Pointer featureUserData,
                                   Pointer featureHandle);

    /**
     * StartFeature takes the handle as a Pointer, but this call takes it as an int. The value
     * passed here has to come from what StartFeature produced.
     */
    int LicenseClient_EndFeature(int featureHandle);

    int LicenseClient_InitFeatureUserDataMap(Pointer dataMap);

    int LicenseClient_AddFeatureUserData(Pointer dataMap, WString key, WString value);

    int LicenseClient_GetFeatureUserDataMapSize(Pointer dataMap);

    /**
     * Pass the reference to the map that InitFeatureUserDataMap set up.
     */
    void LicenseClient_FreeFeatureUserDataMap(PointerByReference dataMap);

    int LicenseClient_StartProject(Pointer context, Pointer projectID);

    /**
     * This ends the project that StartProject began on the same context.
     */
    int LicenseClient_EndProject(Pointer context);

    ////////////////////////////////////////////////////////////////////////////
    //// Client Attributes /////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    int LicenseClient_InitClientAttributesStruct(PointerByReference pList);

    /**
     * pList is the native structure that InitClientAttributesStruct wrote into its reference.
     */
    int LicenseClient_AddClientAttribute(Pointer pList, WString pKey, WString pValue, WString category);

    /**
     * LicenseClient_GetClientAttribute
     *
     * Description: Queries the client attributes data structure for client attributes.
     */
    int LicenseClient_GetClientAttribute(Pointer pList, WString pKey, Pointer pValue, int bufLen, Pointer category, int bufLen_cat);


    int LicenseClient_GetClientAttributeKeys(Pointer pList, Pointer pKeys, int entries);

    int LicenseClient_SetLocale(Pointer context, WString optional_location);

    int LicenseClient_GetProductLocale(Pointer session, Pointer optional_location, int entries);

    int LicenseClient_GetProductOSVersion(Pointer context, Pointer optional_OS_version, int bufLen);

    int LicenseClient_SetOSVersion(Pointer context, WString optional_OS_version);

    int LicenseClient_SetArchitecture(Pointer context, int optional_architecture);

    int LicenseClient_SetPlatformType(Pointer context, int optional_platform_type);

    int LicenseClient_SetPlatformVersion(Pointer context, WString optional_platform_version);

    int LicenseClient_GetProductPlatformVersion(Pointer session, Pointer productPlatformVersion, int bufLen);

    /**
     * This releases the structure filled by InitClientAttributesStruct. Pass the same reference.
     */
    void LicenseClient_FreeClientAttributesStruct(PointerByReference pList);

    /////////////////////////////////////////////////////////////////////////////
    // Logging and service support functions
    /////////////////////////////////////////////////////////////////////////////

    int LicenseClient_SetServiceLoggerOutputLevel(int outputLevel);

    int LicenseClient_SetClientLogging(boolean enabled);

    boolean LicenseClient_GetClientLogging();

    boolean LicenseClient_IsLicenseServiceInstalled();

    boolean LicenseClient_IsLicenseServiceRunning();

    int LicenseClient_StartLicenseService();

    int LicenseClient_UploadPolicyFileAsString(WString policyFile);

    int LicenseClient_GetFeatureLevelString(int product, Pointer featureLevels, int featureLevelsCapacity, boolean forceRefresh);

    int LicenseClient_GetAllAvailableLicensesList(Pointer pList);

    int LicenseClient_GetAvailableLicensesListSize(Pointer pList);

    /**
     * The index must be below the value that GetAvailableLicensesListSize returns.
     */
    int LicenseClient_GetAvailableLicenseInfoFromList(Pointer pList, int index,
                                                      Pointer product,
                                                      Pointer productName, int productNameLength,
                                                      Pointer productVersion, int productVersionLength,
                                                      Pointer productVendor, int productVendorLength,
                                                      Pointer LicenseStatus);

    /**
     * This takes a plain Pointer, while the other Free functions take a PointerByReference. Mixing
     * them up passes the wrong level of indirection.
     */
    void LicenseClient_FreeAvailableLicensesList(Pointer pList);

    /* Registers a callback that is raised when a generic event is triggered. */
    int LicenseClient_RegisterForGenericEvents(generic_event_cb_t callback);

    /**
     * Pass the same callback instance that was registered. A new instance wraps a different native
     * function pointer.
     */
    int LicenseClient_UnregisterForGenericEvents(generic_event_cb_t callback);

    int LicenseClient_SetRelatedProducts(Pointer serverProduct);

    int LicenseClient_RegisterServer(Pointer exceptionData,
                                     int installed,
                                     WString activatedProducts,
                                     boolean enabled,
                                     WString configRules);

    /** LicenseClient_ActivateServerProduct
     * <p>Activates a product that is already installed.</p>
     *
     * @param product       the product to activate
     * @param serialNumber  the serial number to activate the product against
     * @param ActivationKey the activation key
     */
    int LicenseClient_ActivateServerProduct(int product, WString serialNumber, WString ActivationKey);

    int LicenseClient_StartServerLicense(int product, WString userName, WString version, Pointer sessionData,
                                         Pointer license);

    int LicenseClient_LogServerUsageForUser(int product, WString userName, WString featureName, Pointer license,
                                            Pointer usageIncrement, PointerByReference usageLog);

    int LicenseClient_ActivateClientSideSession(int product, WString userName, WString version, Pointer comment,
                                                Pointer language, PointerByReference transaction);

    int LicenseClient_CheckServerLicenseForUser(int product, WString comment, WString language, Pointer userName);

    boolean LicenseClient_IsServerModeEnabled();

    boolean LicenseClient_UpdateUsageEndTime(int product, Guid.GUID transaction);

    /**
     * LicenseClient_GetLicenseToolPath:
     *
     * Writes the license tool path into the buffer.
     */
    int LicenseClient_GetLicenseToolPath(Pointer utilityPath, int bufferSize);


    /* Callback function type that allows component to receive event notification */
    interface generic_event_cb_t extends Callback {
        /**
         * JNA calls the single method of a Callback interface. The registered instance must stay
         * strongly reachable until it is unregistered, because JNA frees the native stub once the
         * Java object is garbage collected.
         */
        void refreshCallback(int reason);
    }

    class ClientAttrStruct extends Structure {
    }

    class FeatureUserDataMap extends Structure {
    }

    class ProductItemList extends Structure {
    }

    class AvailableLicenseItemList extends Structure {
    }

    class ErrorStruct extends Structure {
        public int Status;
        /**
         * JNA maps a Java char to the native wchar_t, so on Windows this array adds 2048 * 2 =
         * 4096 bytes after the 4-byte Status. Changing the length or the field order changes the
         * native layout.
         */
        public  char[] Message = new char[2048];
    }

    // BEGIN constants LicenseClient.h

    int MAX_CLIENT_ATTRIBUTE_KEY_LENGTH = 20;
    int MAX_CLIENT_ATTRIBUTE_VALUE_LENGTH = 64;
    /**
     * These limits apply to keys and values passed to AddFeatureUserData.
     */
    int MAX_FEATURE_USERDATA_KEY_LENGTH = 50;
    int MAX_FEATURE_USERDATA_VALUE_LENGTH = 2048;

    // BEGIN general constants

    int LICCLIENT_INSFMEMORY = -116;
    int LICCLIENT_BADARG = -126;
    int LICCLIENT_NAMETOOLONG = -169;

    int LICCLIENT_NOSERVER = -50001;          /* Server not found/error. */
    int LICCLIENT_TAMPEREDDATA = -50002;      /* Corrupted data.         */
    int LICCLIENT_NOTFOUND = -50003;          /* id not found.           */
    int LICCLIENT_NOTDEACTIVATED = -50004;
    int LICCLIENT_NOTINTRIALMODE = -50005;
    int LICCLIENT_INVALIDSTATUS = -50006;
    int LICCLIENT_USAGEIDNOTFOUND = -50007;   /* usage id not found */
    int LICCLIENT_FTRINSTANCEIDNOTFOUND = -50008; /* feature instance id not found */
    //Initialize was not called
    int LICCLIENT_UNINITIALIZED = -50009;
    //Initialize was called a second time without being preceded by UnInitialize.
    int LICCLIENT_BADREINITIALIZE = -50010;
    int LICCLIENT_NOTINSTALLED = -50011;

    int LICCLIENT_CANTSTARTSERVICE   = -50012;

    // GUID_NULL
    byte[] LICCLIENT_NO_PROJECT_ID = new byte[]{
            (byte)0, (byte)0, (byte)0x00, (byte)0x000, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)00
    };

    /**
     * This is the text form of the 16 zero bytes above. Arrays in an interface are shared and
     * still writable, so never write into these constants.
     */
    String LICCLIENT_NO_PROJECT_ID_STR = "00000000-0000-0000-0000-000000000000";
    // GUID_NULL
    byte[] LICCLIENT_NO_DOCUMENT_ID = new byte[]{
            (byte)0, (byte)0, (byte)0x00, (byte)0x000, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)00
    };

    String LICCLIENT_NO_DOCUMENT_ID_STR = "00000000-0000-0000-0000-000000000000";


    byte[] LICCLIENT_IMS_USER_UNKNOWN = new byte[]{
            (byte)0, (byte)0, (byte)0x00, (byte)0x000, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)00
    };

    String LICCLIENT_IMS_USER_UNKNOWN_STR = "00000000-0000-0000-0000-000000000000";

    /**
     * This has 16 bytes, the size of a GUID, all zero. The array is shared by every user of this
     * interface.
     */
    byte[] LICCLIENT_GUID_NULL = new byte[]{
            (byte)0, (byte)0, (byte)0x00, (byte)0x000, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)00
    };

    ////////////////////////////////////////////////////////////////////////////
    //// License Status Return Codes    ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    int LICENSE_STATUS_Error = -1;
    /**
     * Success here is 101, not 0. A test for zero treats Ok as a failure, and the error value is
     * -1.
     */
    int LICENSE_STATUS_Ok = 101;

    int LICENSE_STATUS_Offline = 102;
    /** An installed but not yet activated product. */
    int LICENSE_STATUS_PreActivation = 104;
    /** The product is expired. */
    int LICENSE_STATUS_Expired = 105;
    /** Access was denied. */
    int LICENSE_STATUS_AccessDenied = 106;
    int LICENSE_STATUS_DisabledByLogSend = 107;

    // The product is disabled by policy
    int LICENSE_STATUS_DisabledByPolicy = 108;
    int LICENSE_STATUS_Trial = 109;

    int LICENSE_STATUS_NotEntitled = 110;

    ////////////////////////////////////////////////////////////////////////////
    //// Run Permission Return Codes     ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    int LICENSE_RUN_Ok = 1001;
    /**
     * Run permission codes sit in their own range, 1001 to 1003, so they cannot be mistaken for
     * status codes.
     */
    int LICENSE_RUN_Limited = 1002;
    int LICENSE_RUN_Shutdown = 1003;

    ////////////////////////////////////////////////////////////////////////////
    //// Log Levels     ////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /** a log level */
    int LICENSE_LOG_Fatal = 0;
    /** a log level */
    int LICENSE_LOG_Error = -1;
    /** a log level */
    int LICENSE_LOG_Warning = -2;
    /** a log level */
    int LICENSE_LOG_Info = -3;
    /** a log level */
    int LICENSE_LOG_Debug = -4;
    /** a log level */
    int LICENSE_LOG_Trace = -5;

    ////////////////////////////////////////////////////////////////////////////
    //// License Type Return Codes       ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    int LICENSE_TYPE_Error = -1;
    /** the type of license configured has not been determined */
    int LICENSE_TYPE_Unknown = 0;
    /** the type of license configured is commercial */
    int LICENSE_TYPE_Comercial = 1;
    /** the type of license configured is academic.*/
    int LICENSE_TYPE_Academic = 2;
    /** the type of license configured is home use */
    int LICENSE_TYPE_HomeUse = 3;
    /** the type of license configured is non-commercial */
    int LICENSE_TYPE_NonCommercial = 4;
    /** the type of license configured is trial */
    int LICENSE_TYPE_Trial = 5;
    /** the type of license configured is evaluation */
    int LICENSE_TYPE_Evaluation = 6;

    ////////////////////////////////////////////////////////////////////////////
    //// Check Out Return Codes       ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /** a successful checkout*/
    int CheckOutStatus_Ok = 0;
    /**
     * Check-out codes use 0 for success, unlike the LICENSE_STATUS codes. Check which call
     * produced a value before comparing it.
     */
    int CheckOutStatus_Ok_Changed = 1;
    int CheckOutStatus_InvalidSig = 2;
    int CheckOutStatus_Expired = 3;
    /** the host does not match*/
    int CheckOutStatus_InvalidHost = 4;
    int CheckOutStatus_ServerError = 5;
    int CheckOutStatus_FileError = 6;
    int CheckOutStatus_RegistryError = 7;
    int CheckOutStatus_OutAlready = 8;
    int CheckOutStatus_BadArgs = 9;
    /** no record was found matching the specified one */
    int CheckOutStatus_RecordNotFound = 10;

    ////////////////////////////////////////////////////////////////////////////
    //// License Web Service Return Codes     //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    int SERVER_ERROR_UnhandledException = -1;
    /** All went well.*/
    int SERVER_ERROR_Success = 0;
    /**
     * 32768 is 0x8000, so it cannot collide with the Internet or negative server codes.
     */
    int SERVER_ERROR_ClientError = 32768;
    /**
     * Values based on 12000 follow the Windows internet error numbering. For example, 12000 + 2 =
     * 12002.
     */
    int SERVER_ERROR_InternetTimeout = 12000 + 2;
    int SERVER_ERROR_InternetInvalidURL = 12000 + 5;
    /** The specified host was unknown */
    int SERVER_ERROR_InternetHostNameNotResolved = 12000 + 7;
    int SERVER_ERROR_InternetProtocolNotFound = 12000 + 8;
    int SERVER_ERROR_InternetIncorrectHandleState = 12000 + 19;
    int SERVER_ERROR_InternetCannotConnect = 12000 + 29;
    int SERVER_ERROR_InternetConnectionReset = 12000 + 31;
    /**
     * This code is negative: -(14000 + 1) = -14001. Codes based on 14000 and 15000 are all below
     * zero, while codes based on 12000 are positive.
     */
    int SERVER_ERROR_NoServerName = -(14000 + 1);
    int SERVER_ERROR_SoapException = -(14000 + 2);
    int SERVER_ERROR_NoLicenseAvailable = -(14000 + 3);
    int SERVER_ERROR_NoConnection = -(14000 + 4);
    int SERVER_ERROR_UnknownInternetError = -(14000 + 5);
    int SERVER_ERROR_InvalidDateFormat = -(15000 + 1);
    int SERVER_ERROR_InvalidXmlFormat = -(15000 + 2);
    int SERVER_ERROR_EmptyRecordSet = -(15000 + 4);
    int SERVER_ERROR_ActivationKeyNotSupported = -(15000 + 5);
    /** usage log is null.*/
    int SERVER_ERROR_NullUsageLog = -(15000 + 6);
    /**
     * This is -15021, out of sequence with its neighbours, which run from -15001 to -15010. Match
     * these codes by value, not by position.
     */
    int SERVER_ERROR_ClientTimeOffsetOutOfRange = -(15000 + 21);

    int SERVER_ERROR_InvalidVersionFormat = -(15000 + 7);
    int SERVER_ERROR_RequiresCheckoutLicense = -(15000 + 8);
    int SERVER_ERROR_UnsupportedLogVersion = -(15000 + 9);
    int SERVER_ERROR_NonSelectRequireCheckout = -(15000 + 10);

    ////////////////////////////////////////////////////////////////////////////
    //// Platform Types                         ////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /** The platform is Unknown or not set */
    int PLATFORM_TYPE_Unknown = 0;
    /** The platform is MicroStation */
    int PLATFORM_TYPE_MicroStation = 1;
    /** The platform is AutoCAD */
    int PLATFORM_TYPE_AutoCAD = 2;
    /** The platform is ArcGIS */
    int PLATFORM_TYPE_ArcGIS = 3;
    /** The product runs standalone */
    int PLATFORM_TYPE_Standalone = 4;
    /** The platform is Navigator */
    int PLATFORM_TYPE_Navigator = 5;
    /** The platform is MX */
    int PLATFORM_TYPE_MX = 6;
    /** The platform type is GEOPAK*/
    int PLATFORM_TYPE_GEOPAK = 7;
    /** The platform type is InRoads*/
    int PLATFORM_TYPE_InRoads = 8;
    /** The platform type is OpenPlant Modeler  */
    int PLATFORM_TYPE_OpenPlantModeler = 9;
    /** The platform type is outlook connector  */
    int PLATFORM_TYPE_OutlookConnector = 10;
    /** The platform type is sharepoint connector  */
    int PLATFORM_TYPE_SharePointConnector = 11;
    /** The platform type is projectwise */
    int PLATFORM_TYPE_ProjectWise = 12;

    /** possible value to pass to SetArchitecture */
     int ARCH_X86 = 0;
    /** possible value to pass to SetArchitecture */
     int ARCH_X64 = 1;

    // Event codes passed to generic_event_cb_t
   /*live usage was posted*/
     int EVENT_LiveUsagePostingOccured = 0;
    /*deferred usage was posted*/
     int EVENT_DeferredUsagePostingOccured = 1;
    /*an error occurred in sending usage*/
     int EVENT_UsagePostingErrorOccured = 2;
    /*instructs the product to shutdown*/
    int  EVENT_ShutdownProduct = 3;
     /**
      * These event codes arrive as the reason argument of refreshCallback.
      */
     int EVENT_CCStartup = 4;
     int EVENT_CCShutdown = 5;
     int     EVENT_CCLogin = 6;
     int     EVENT_CCLogout = 7;


    ////////////////////////////////////////////////////////////////////////////
    //// For Initialize Method Only                             /////////////////
    ////////////////////////////////////////////////////////////////////////////

     int LICENSECLIENT_THREADING_Unknown = -2;
     /**
      * Only Initialize accepts these values. Single is -1 and Multi is 0, so a zeroed int selects
      * Multi.
      */
     int LICENSECLIENT_THREADING_Single = -1;
     int LICENSECLIENT_THREADING_Multi = 0;
// END constants LicenseClient.h
}
