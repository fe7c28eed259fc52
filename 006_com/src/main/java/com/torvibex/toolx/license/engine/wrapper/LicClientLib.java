/*
 * Declares the JNA binding to a native license client library: each method is matched by name to
 * an exported native function, and the int fields hold the status, error, event and option codes
 * those functions take or return. Most calls return an int status to be compared with the
 * LICCLIENT_*, SERVER_ERROR_* or CheckOutStatus_* values. Text goes in as WString and comes back
 * through caller-owned Pointer buffers paired with a size argument. Opaque lists and attribute
 * sets follow a create, use, then free sequence through PointerByReference handles, and
 * LicenseClient_StartLicense takes a GUID that the Stop functions take again.
 */
package com.torvibex.toolx.license.engine.wrapper;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import java.util.Arrays;
import java.util.List;

/**
 * An instance comes from JNA library loading, which builds a proxy forwarding each call to the
 * native function of the same name; being package-private, the interface can only be referenced
 * from this package.
 */
interface LicClientLib extends Library
{
    /**
     * Length limits for client attribute and feature user data keys and values; an interface holds
     * no checking code, so callers wanting to respect them must compare lengths before the native
     * call.
     */
    public int MAX_CLIENT_ATTRIBUTE_KEY_LENGTH = 20;
    public int MAX_CLIENT_ATTRIBUTE_VALUE_LENGTH = 64;    
    public int MAX_FEATURE_USERDATA_KEY_LENGTH = 50;
    public int MAX_FEATURE_USERDATA_VALUE_LENGTH = 2048;

    /**
     * Negative client error codes: three small values, then a contiguous block from -50001 to
     * -50012.
     */
    public int LICCLIENT_INSFMEMORY = -116;
    public int LICCLIENT_BADARG = -126;
    public int LICCLIENT_NAMETOOLONG = -169;
    public int LICCLIENT_NOSERVER = -50001;
    public int LICCLIENT_TAMPEREDDATA = -50002;
    public int LICCLIENT_NOTFOUND = -50003;
    public int LICCLIENT_NOTDEACTIVATED = -50004;
    public int LICCLIENT_NOTINTRIALMODE = -50005;
    public int LICCLIENT_INVALIDSTATUS = -50006;
    public int LICCLIENT_USAGEIDNOTFOUND = -50007;
    public int LICCLIENT_FTRINSTANCEIDNOTFOUND = -50008;
    public int LICCLIENT_UNINITIALIZED = -50009;
    public int LICCLIENT_BADREINITIALIZE = -50010;
    public int LICCLIENT_NOTINSTALLED = -50011;
    public int LICCLIENT_CANTSTARTSERVICE = -50012;

    /**
     * Each of these arrays is 16 bytes, the size of a GUID, and all but LICCLIENT_GUID_NULL have a
     * text twin in the hyphenated 8-4-4-4-12 layout.
     */
    byte[] LICCLIENT_NO_PROJECT_ID = { 0, 0, 0, 0,
    								   0, 0, 0, 0,
									   0, 0, 0, 0,
								  	   0, 0, 0, 0 };
    public String LICCLIENT_NO_PROJECT_ID_STR =	"00000000-0000-0000-0000-000000000000";

    byte[] LICCLIENT_NO_DOCUMENT_ID = { 0, 0, 0, 0,
    								   	0, 0, 0, 0,
									    0, 0, 0, 0,
								  	    0, 0, 0, 0 };
    public String LICCLIENT_NO_DOCUMENT_ID_STR = "00000000-0000-0000-0000-000000000000";

    byte[] LICCLIENT_IMS_USER_UNKNOWN = { 0, 0, 0, 0,
    								   	  0, 0, 0, 0,
									      0, 0, 0, 0,
								  	      0, 0, 0, 0 };
    public String LICCLIENT_IMS_USER_UNKNOWN_STR = "00000000-0000-0000-0000-000000000000";

    byte[] LICCLIENT_GUID_NULL = { 0, 0, 0, 0,
    								   	  0, 0, 0, 0,
									      0, 0, 0, 0,
								  	      0, 0, 0, 0 };

    /**
     * Status codes are not contiguous: Error is -1 and the rest run from 101 to 110 with 103
     * absent, so test against the named constants rather than a range.
     */
    public int LICENSE_STATUS_Error = -1;           
    public int LICENSE_STATUS_Ok 					= 101;
    public int LICENSE_STATUS_Offline 				= 102;
    public int LICENSE_STATUS_PreActivation			= 104;
    public int LICENSE_STATUS_Expired				= 105;
    public int LICENSE_STATUS_AccessDenied			= 106;
    public int LICENSE_STATUS_DisabledByLogSend		= 107;
    public int LICENSE_STATUS_DisabledByPolicy		= 108;
    public int LICENSE_STATUS_Trial					= 109;
    public int LICENSE_STATUS_NotEntitled			= 110;
    
    /**
     * Run codes sit in the 1001 to 1003 range, apart from the status codes, so a value from one
     * set cannot be mistaken for one from the other.
     */
    public int LICENSE_RUN_Ok =			1001;  
    public int LICENSE_RUN_Limited =	1002;
    public int LICENSE_RUN_Shutdown =	1003;
    // Log levels
    public int LICENSE_LOG_Fatal    =        0;
    /**
     * Levels fall from 0 for Fatal to -5 for Trace, so each more detailed level has a smaller
     * number; these are the values for LicenseClient_SetServiceLoggerOutputLevel.
     */
    public int LICENSE_LOG_Error    =       -1; 
    public int LICENSE_LOG_Warning  =       -2;
    public int LICENSE_LOG_Info     =       -3;
    public int LICENSE_LOG_Debug    =       -4;
    public int LICENSE_LOG_Trace    =       -5;

    // License types

    public int LICENSE_TYPE_Error           = -1;
    /**
     * Type codes run from -1 for Error up to 6 with no gaps; LicenseClient_GetLicenseType returns
     * an int.
     */
    public int LICENSE_TYPE_Unknown         = 0;
    public int LICENSE_TYPE_Comercial	    = 1; 
    public int LICENSE_TYPE_Academic        = 2;
    public int LICENSE_TYPE_HomeUse         = 3;
    public int LICENSE_TYPE_NonCommercial   = 4;
    public int LICENSE_TYPE_Trial           = 5;
    public int LICENSE_TYPE_Evaluation      = 6;  

    // enum - CheckOutStatus_State
    public int CheckOutStatus_Ok                  = 0;
    /**
     * Check-out states run 0 to 10 with no gaps, so each matches the position of its name in the
     * listing.
     */
    public int CheckOutStatus_Ok_Changed          = 1;
    public int CheckOutStatus_InvalidSig          = 2;
    public int CheckOutStatus_Expired             = 3;
    public int CheckOutStatus_InvalidHost         = 4;
    public int CheckOutStatus_ServerError         = 5;
    public int CheckOutStatus_FileError           = 6;
    public int CheckOutStatus_RegistryError       = 7;
    public int CheckOutStatus_OutAlready          = 8;
    public int CheckOutStatus_BadArgs             = 9;
    public int CheckOutStatus_RecordNotFound      = 10;

    // Server error codes

    public int SERVER_ERROR_UnhandledException = -1;

    public int SERVER_ERROR_Success = 0;
    /**
     * 0x8000 is 32768, the one positive hexadecimal code among the server errors.
     */
    public int SERVER_ERROR_ClientError = 0x8000;

    /**
     * This positive block is separate from the negative -14xxx and -15xxx blocks below, so the
     * sign of a server error alone does not tell which block it came from.
     */
    public int SERVER_ERROR_InternetTimeout = 12002;
    public int SERVER_ERROR_InternetInvalidURL = 12005;
    public int SERVER_ERROR_InternetHostNameNotResolved = 12007;
    public int SERVER_ERROR_InternetProtocolNotFound = 12008;
    public int SERVER_ERROR_InternetIncorrectHandleState = 12019;
    public int SERVER_ERROR_InternetCannotConnect = 12029;
    public int SERVER_ERROR_InternetConnectionReset = 12031;

    public int SERVER_ERROR_NoServerName = -14001;
    public int SERVER_ERROR_SoapException = -14002;
    public int SERVER_ERROR_NoLicenseAvailable = -14003;
    public int SERVER_ERROR_NoConnection = -14004;
    public int SERVER_ERROR_UnknownInternetError = -14005;

    /**
     * Values here are neither contiguous nor in listing order: -15021 precedes -15007 and -15003
     * is absent.
     */
    public int SERVER_ERROR_InvalidDateFormat = -15001;
    public int SERVER_ERROR_InvalidXmlFormat = -15002;
    public int SERVER_ERROR_EmptyRecordSet = -15004;
    public int SERVER_ERROR_ActivationKeyNotSupported = -15005;
    public int SERVER_ERROR_NullUsageLog = -15006;
    public int SERVER_ERROR_ClientTimeOffsetOutOfRange = -15021;
    public int SERVER_ERROR_InvalidVersionFormat = -15007;
    public int SERVER_ERROR_RequiresCheckoutLicense = -15008;
    public int SERVER_ERROR_UnsupportedLogVersion = -15009;
    public int SERVER_ERROR_NonSelectRequireCheckout = -15010;

    /**
     * Platform codes 0 to 12 for LicenseClient_SetPlatformType.
     */
    public int PLATFORM_TYPE_Unknown = 0;
    public int PLATFORM_TYPE_MicroStation = 1;
    public int PLATFORM_TYPE_AutoCAD = 2;
    public int PLATFORM_TYPE_ArcGIS = 3;
    public int PLATFORM_TYPE_Standalone = 4;
    public int PLATFORM_TYPE_Navigator = 5;
    public int PLATFORM_TYPE_MX = 6;
    public int PLATFORM_TYPE_GEOPAK = 7;
    public int PLATFORM_TYPE_InRoads = 8;
    public int PLATFORM_TYPE_OpenPlantModeler = 9;
    public int PLATFORM_TYPE_OutlookConnector = 10;
    public int PLATFORM_TYPE_SharePointConnector = 11;
    public int PLATFORM_TYPE_ProjectWise = 12;

    /**
     * Architecture codes for LicenseClient_SetArchitecture and the int returned by
     * LicenseClient_GetComputerArchitecture.
     */
    public int ARCH_X86 = 0;
    public int ARCH_X64 = 1;

    // Codes passed to generic_event_cb_t
    public int EVENT_LiveUsagePostingOccured = 0;
    public int EVENT_DeferredUsagePostingOccured = 1;
    public int EVENT_UsagePostingErrorOccured = 2;
    public int EVENT_ShutdownProduct = 3;
    public int EVENT_CCStartup = 4;
    public int EVENT_CCShutdown = 5;
    public int EVENT_CCLogin = 6;
    public int EVENT_CCLogout = 7;

    // Threading specs for LicenseClient_Initialize
    public int LICENSECLIENT_THREADING_Unknown = -2;
    public int LICENSECLIENT_THREADING_Single = -1;
    public int LICENSECLIENT_THREADING_Multi = 0;

    /**
     * threadingSpec takes one of the LICENSECLIENT_THREADING_* values; the LICCLIENT_UNINITIALIZED
     * and LICCLIENT_BADREINITIALIZE codes are the ones named for calls made in the wrong
     * initialization state.
     */
    public int LicenseClient_Initialize ( int threadingSpec );
    public void LicenseClient_UnInitialize();
    public boolean LicenseClient_IsTerminalServerOrCitrixRunning();
    public boolean LicenseClient_TryPolicyRefresh();
    public int LicenseClient_GetComputerArchitecture();
    /**
     * For this and the other Pointer plus size pairs, the caller allocates the buffer and passes
     * its capacity so the native side knows how much room there is; the int return carries the
     * status.
     */
    public int LicenseClient_GetComputerName( Pointer pBuffer, int bufSize );
    public int LicenseClient_GetComputerSID( WString domain,Pointer pBuffer,int bufSize );
    public int LicenseClient_GetComputerUserName( Pointer pBuffer, int bufSize );
    public int LicenseClient_GetComputerUserSID( WString computerName,Pointer pBuffer, int bufSize );
    public int LicenseClient_GetProductName( int ProductId, Pointer pBuffer, int bufSize );
    /**
     * The expiration date is returned through LongByReference, an out parameter read with getValue
     * after the call.
     */
    public int LicenseClient_GetExpirationDate (
        int ProductId,
        WString FeatureName,
        WString VersionName,
        LongByReference pExpDate );
    public int LicenseClient_GetDaysUntilDisabled (
        int ProductId,
        WString FeatureName,
        IntByReference pDaysUntilDisabled );
    public int LicenseClient_GetLicenseType (
        int ProductId,
        WString featureName,
        WString versionName );
    public int LicenseClient_GetCurrentCulture ( Pointer pBuffer, int pcLen );
    /**
     * The list comes back through PointerByReference and is released by passing the same reference
     * to LicenseClient_FreeFeatureList.
     */
    public int LicenseClient_GetFeatureList( PointerByReference pBuffer, int pcLen );
    public void LicenseClient_FreeFeatureList( PointerByReference pList );
    public boolean LicenseClient_IsConfiguredNonProductionMode( int ProductId );
    public int LicenseClient_GetStatus( int ProductId, WString pVersion);
    /**
     * Reads one entry by index into the caller's buffer; LicenseClient_GetFeatureListSize writes
     * the entry count into its IntByReference, giving the valid index range.
     */
    public int LicenseClient_GetFeatureString( Pointer pBuffer, int cBuffLen, Pointer handle, int index );
    public int LicenseClient_GetFeatureListSize( Pointer pHandle, IntByReference pSize );
    public int LicenseClient_GetCheckOutFeatureList( PointerByReference pList, int nProjectId, WString featureName );
    public int LicenseClient_GetOrganizationId( Pointer pBuffer );
    public int LicenseClient_GetOrganizationName( Pointer pBuffer, int bufSize );
    public int LicenseClient_GetCurrentUserName( Pointer pBuffer, int bufSize );
    public int LicenseClient_GetActivatedCountry( Pointer pBuffer, int bufSize );
    public int LicenseClient_GetInstallLocation( Pointer pBuffer, int bufSize );
    /**
     * Host and user name come back through their own buffer and size pairs, while the port comes
     * back through proxyPort.
     */
    public int LicenseClient_GetProxyInformation( Pointer proxyType, int bufSize, IntByReference proxyPort, Pointer proxyHost, int hSize, Pointer proxyUserName, int uSize, WString proxyScheme );
    public int LicenseClient_SetProxyInformation( Pointer proxyType, WString proxyHost, Pointer proxyPort, WString proxyUserName, WString proxyPassword );
    public boolean LicenseClient_IsCheckedOutLicense( int ProductId, WString featureName, WString Version, WString licString );

    /**
     * stopGuid is a JNA Structure, and JNA passes a Structure argument by reference, so the native
     * side receives the address of that GUID; the Stop functions below take the same GUID type.
     */
    public int LicenseClient_StartLicense(
           Pointer pProductId,  
           int nCheckout, 
           WString pVersion, 
           WString pEdition, 
           Pointer pStartLicenseError,
           Guid.GUID stopGuid,
           Pointer pHandle );

    public int LicenseClient_StopLicense(Guid.GUID pHandle);

    public int LicenseClient_StopServerLicense(Guid.GUID pHandle);

    public int LicenseClient_CheckOutLicense(
        int ProductId,
        WString pVersion,
        WString pEdition,
        int bufSize
        );

    public int LicenseClient_CheckOutOnBehalfOf(
        int ProductId,
        WString featureName,
        WString Version,
        WString user,
        int duration,
        Pointer licString,
        int licStringSize
        );

    public int LicenseClient_CheckInLicense(
        int ProductId,
        WString pVersion,
        WString pEdition
        );

    public int LicenseClient_IsUserAdmin();

    /**
     * ppLicenseString is an out pointer; its getValue gives the native address of the returned
     * string after the call.
     */
    public int LicenseClient_StartLicenseOnBehalfOf(
        Pointer pProductId,  
        int nCheckout, 
        WString pVersion, 
        WString pEdition, 
        WString pUserName,
        Pointer pStartLicenseError,
        WString machineName,
        Pointer pMacAddress,
        Pointer pHandle,
        PointerByReference ppLicenseString
        );

    public int LicenseClient_StopLicenseOnBehalfOf(
        Guid.GUID pHandle
        );

    public int LicenseClient_UpdateWindowHandle(
        Guid.GUID guid, Pointer hwnd
        );

    /**
     * Product lists follow one sequence: obtain a list through PointerByReference, pass its value
     * as Pointer to the size, add and info calls, then release it with
     * LicenseClient_FreeProductList.
     */
    public int LicenseClient_GetListOfProducts( PointerByReference pList );

    public int LicenseClient_InitProductList( PointerByReference pProdList );

    public int LicenseClient_AddProductToList(
        Pointer pProdList,
        Pointer pProdId,
        WString pVersion,
        WString pEdition,
        WString pFeatureString
        );
    public int LicenseClient_GetProductListSize( Pointer pProdList );

    /**
     * ind should be below the count from LicenseClient_GetProductListSize; id and status are
     * written to IntByReference outputs, and each text output has its own buffer and length pair.
     */
    public int LicenseClient_GetProductInfoFromList(
        Pointer pProdList,
        int ind,
        IntByReference pProdId,
        Pointer pProdName,
        int cProdName,
        Pointer pVersion,
        int cVersion,
        Pointer pEdition,
        int cEdition,
        IntByReference pLicenseStatus
        );

    public void LicenseClient_FreeProductList( PointerByReference pList );

    /**
     * All four arguments are raw Pointers, so the caller prepares native memory for each value.
     */
    public int LicenseClient_MarkFeature(
        Pointer pProductId,
        Pointer pFeatureId,
        Pointer pFeatureVersion,
        Pointer pMarker );

    public int LicenseClient_PeekEntitlement(
        int productId,
        WString featureId,
        WString version );

    public int LicenseClient_InstalledServerProductCount();

    public boolean LicenseClient_TrackServerProductUninstall(
        int productId
        );

    public boolean LicenseClient_TrackServerProductInstall(
        int productId
        );

    public boolean LicenseClient_DoesServiceSessionSupportGui();

    /**
     * pFeatureInstanceId is caller memory, while LicenseClient_EndFeature takes featureInstanceId
     * as a plain int.
     */
    public int LicenseClient_StartFeature(
        Pointer pFeatureId,
        Pointer pProductId,
        Pointer pVersion,
        Pointer pFeatUserDataMap,
        Pointer pFeatureInstanceId
        );

    public int LicenseClient_EndFeature(
        int featureInstanceId );

    /**
     * Unlike the other lists, the user data map is set up through a plain Pointer but released
     * through PointerByReference.
     */
    public int LicenseClient_InitFeatureUserDataMap(
        Pointer pFeatUserDataMap
        );

    public int LicenseClient_AddFeatureUserData(
        Pointer pFeatUserDataMap,
        WString key,
        WString data
        );

    public int LicenseClient_GetFeatureUserDataMapSize(
        Pointer pFeatUserDataMap
        );

    public void LicenseClient_FreeFeatureUserDataMap(
        PointerByReference pFeatUserDataMap
        );

    /**
     * Project and document ids go in as Pointers; the 16-byte LICCLIENT_NO_PROJECT_ID and
     * LICCLIENT_NO_DOCUMENT_ID arrays have the matching size.
     */
    public int LicenseClient_StartProject(
        Pointer pProjectId,
        Pointer pDocumentId
        );    

    public int LicenseClient_EndProject(
        Pointer pProjectId        
        );
    
    /**
     * The attribute set is created here through PointerByReference; its value is the
     * ClientAttrStruct Pointer taken by the add, get, set and related-products calls, and it is
     * released with LicenseClient_FreeClientAttributesStruct.
     */
    public int LicenseClient_InitClientAttributesStruct(
        PointerByReference pClientAttrStruct );
    
    public int LicenseClient_AddClientAttribute(
        Pointer ClientAttrStruct,
        WString Key,
        WString Value,
        WString Reason );
    
    /**
     * Value and reason each have their own buffer and length pair, so both must be allocated
     * before the call.
     */
    public int LicenseClient_GetClientAttribute(
        Pointer ClientAttrStruct,
        WString Key,
        Pointer pValue,
        int cValueLen,
        Pointer pReason,
        int cReasonLen );
    
    public int LicenseClient_GetClientAttributeKeys(
        Pointer ClientAttrStruct,
        Pointer pKeysBuff,
        int cKeysBuffLen );

    public int LicenseClient_SetLocale(
        Pointer ClientAttrStruct,
        WString Locale );
    
    public int LicenseClient_GetProductLocale(
        Pointer ClientAttrStruct,
        Pointer pLocale,
        int cLocaleLen );
    
    public int LicenseClient_GetProductOSVersion(
        Pointer ClientAttrStruct,
        Pointer pOSVersion,
        int cOSVersionLen );
    
    public int LicenseClient_SetOSVersion(
        Pointer ClientAttrStruct,
        WString OSVersion );
        
    public int LicenseClient_SetArchitecture(
        Pointer ClientAttrStruct,
        int CompArchitecture );
    
    public int LicenseClient_SetPlatformType(
        Pointer ClientAttrStruct,
        int PlatformType );
    
    public int LicenseClient_SetPlatformVersion(
        Pointer ClientAttrStruct,
        WString PlatformVersion );
    
    public int LicenseClient_GetProductPlatformVersion(
        Pointer ClientAttrStruct,
        Pointer pPlatformVersion,
        int cPlatformVersionLen );

    public void LicenseClient_FreeClientAttributesStruct(
        PointerByReference ClientAttrStruct );
    
    public int LicenseClient_SetServiceLoggerOutputLevel(int logLevel);
    
    public int LicenseClient_SetClientLogging(boolean enable);
    public boolean LicenseClient_GetClientLogging();
    
    public boolean LicenseClient_IsLicenseServiceInstalled();    
    public boolean LicenseClient_IsLicenseServiceRunning();
    public int LicenseClient_StartLicenseService();

    public int LicenseClient_UploadPolicyFileAsString(WString policy);

    public int LicenseClient_GetFeatureLevelString( int productId, Pointer featureLevelBuf, int maxSize, boolean applyTrialFeatureMap );

    public int LicenseClient_GetAllAvailableLicensesList(Pointer pList);
    public int LicenseClient_GetAvailableLicensesListSize(Pointer pList);
    public int LicenseClient_GetAvailableLicenseInfoFromList(Pointer pList, int ind, Pointer pProdId,
        Pointer pProdName,
        int cProdName,
        Pointer pVersion,
        int cVersion,
        Pointer pEdition,
        int cEdition,
        Pointer pLicenseStatus);    
    public void LicenseClient_FreeAvailableLicensesList(Pointer pList);

    /**
     * JNA callback interface; native code reports one of the EVENT_* codes through
     * refreshCallback.
     */
    public interface generic_event_cb_t extends Callback
    {
        public void refreshCallback(int code);
    }

    /**
     * JNA needs the callback object to stay strongly referenced while native code holds it, and
     * the same object is what LicenseClient_UnregisterForGenericEvents receives.
     */
    public int LicenseClient_RegisterForGenericEvents(
        generic_event_cb_t callback
    );

    public int LicenseClient_UnregisterForGenericEvents(
        generic_event_cb_t callback
    );

    public int LicenseClient_SetRelatedProducts(
        Pointer ClientAttrStruct 
    );

    public int LicenseClient_RegisterServer( Pointer pAdminServices, int MinProductVer, WString ProdIds, boolean Save, WString serverDir );

    public int LicenseClient_ActivateServerProduct( int productId, WString version, WString edition );

    public int LicenseClient_StartServerLicense( int productId, WString version, WString edition, Pointer pClientAttributes, Pointer pStartLicenseError );

    public int LicenseClient_LogServerUsageForUser( int productId, WString version, WString loginName, Pointer pClientAttributes, Pointer pStartLicenseError, PointerByReference ppLicenseString );

    public int LicenseClient_ActivateClientSideSession( int productId, WString version, WString edition, Pointer pClientAttributes, Pointer pStartLicenseError, PointerByReference ppClientSideError );

    public int LicenseClient_CheckServerLicenseForUser( int productId, WString version, WString loginName, Pointer pStartLicenseError );

    public boolean LicenseClient_IsServerModeEnabled();
    
    public boolean LicenseClient_UpdateUsageEndTime(int productId, Guid.GUID guid );

    public int LicenseClient_GetLicenseToolPath( Pointer pPath, int cPathLen );

    /**
     * Native layout with an int status followed by an inline character array; JNA maps Java char
     * to the native wide character.
     */
    public class ErrorStruct extends Structure
    {
        public int Status;
        /**
         * The array's fixed length keeps the structure the same size whatever the message, so text
         * shorter than 2048 characters ends at the first zero character and must be trimmed when
         * read.
         */
        public char[] Message = new char[2048];  

        @Override
        protected List<String> getFieldOrder()
        {
            // JNA lays out native fields in this order, so it must match the native declaration
            // and list every field by its exact name.
            return Arrays.asList("Status", "Message");
        }
    }
    
    /**
     * The native functions refer to these structures only through opaque Pointer and
     * PointerByReference parameters, never by these Java types.
     */
    public static class ClientAttrStruct extends Structure {}
    public static class FeatureUserDataMap extends Structure {}
    public static class ProductItemList extends Structure {}
    public static class AvailableLicenseItemList extends Structure {}
}
