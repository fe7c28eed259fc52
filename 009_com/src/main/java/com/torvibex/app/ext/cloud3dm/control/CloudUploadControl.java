/*
 * Static helpers for a cloud resource upload extension: logging in, reading the user and checking
 * permissions, listing and registering resources, updating their metadata, and writing local job
 * files. A typical flow runs createLogin, then getUser and checkPermissions, then getMapping3DUser
 * (which also loads storage spaces), then getMapping3DResources. Registered resources are then
 * turned into job files through the write*Configuration methods. Those methods read back the
 * credentials that writeLoginFile stored in 'login.xml'. They name each job
 * '<resourceId>_<action>.xml', and deleteJobFile later removes jobs by that id prefix. Nearly
 * every failure is logged through Message and returned as null, false or a response text rather
 * than thrown.
 */
package com.torvibex.app.ext.cloud3dm.control;

import com.torvibex.app.ext.cloud3dm.model.LocalResource;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DRequest;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DResource;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DUser;
import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.Organisation;
import com.torvibex.mapping3d.model.user.Statistics;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.model.user.UserGroup;
import com.torvibex.mapping3d.session.upload.filter.FileFilter;
import com.torvibex.mapping3d.session.upload.filter.ResourceFilter;
import com.torvibex.mapping3d.session.upload.tool.UploadTool;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.Versions;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Final class with only static members; it keeps no fields of its own beyond constants, so shared
 * state lives in the objects passed in and in files inside the access-data folder.
 */
public final class CloudUploadControl {
    public static final String EXTENSION_NAME = "cloud_upload";

    /**
     * Lower-case type keys paired with descriptions; getTypeDescription matches incoming types
     * against these keys case-insensitively, so adding a type needs both constants and an entry in
     * that method's list.
     */
    public static final String TYPE_OMR = "omr";
    public static final String DESCRIPTION_OMR = "Orbit Mapping Resource";
    public static final String TYPE_OOP = "oop";
    public static final String DESCRIPTION_OOP = "Orbit Oblique Project";
    public static final String TYPE_OMI = "omi";
    public static final String DESCRIPTION_OMI = "Orbit Multiresolution Image";
    public static final String TYPE_OPC = "opc";
    public static final String DESCRIPTION_OPC = "Orbit Point Cloud";
    public static final String TYPE_OVT = "ovt";
    public static final String DESCRIPTION_OVT = "Orbit Vector Tiled";
    public static final String TYPE_OVF = "ovf";
    public static final String DESCRIPTION_OVF = "Orbit Vector File";
    public static final String TYPE_3DTILES = "3dtiles";
    public static final String DESCRIPTION_3DTILES = "Multi-resolution Cesium 3D TileSet format";
    public static final String TYPE_GLTF = "gltf";
    public static final String DESCRIPTION_GLTF = "GL Transmission Format";

    /**
     * Action keys compared exactly and case-sensitively by the isXxxAction helpers and by
     * showResourceInSidebar; the job file suffixes written below (_new, _delete, _update,
     * _download) are separate literals, so renaming a constant does not rename any file.
     */
    public static final String ACTION_NEW = "new";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DOWNLOAD = "download";

    // Feed-back messages
    private static final String loginInvalidMessage = Settings.getLanguage("cloud_upload.feedback.login.invalid", "Invalid user or password.");
    private static final String loginReadyMessage = Settings.getLanguage("cloud_upload.feedback.login.ready", "Ready to upload.");
    private static final String userNokMessage = Settings.getLanguage("cloud_upload.feedback.user.nok", "Can't get the user info.");
    private static final String administratorNokMessage = Settings.getLanguage("cloud_upload.feedback.administrator.nok", "No permission to manage resources.");
    private static final String mapping3dUserNokMessage = Settings.getLanguage("cloud_upload.feedback.mapping.nok", "Can't get the mapping3d user.");
    /**
     * The four listing messages below serve both as log text and, in getMapping3DResources, as the
     * request's response text when listing fails.
     */
    private static final String resourcesUnreachableMessage = Settings.getLanguage("cloud_upload.feedback.resources.reached", "Resources couldn't be reached.");
    private static final String resourcesPermissionMessage = Settings.getLanguage("cloud_upload.feedback.resources.permissions", "No permissions to upload.");
    private static final String resourcesNotFoundMessage = Settings.getLanguage("cloud_upload.feedback.resources.not_found", "Resources could not be found.");
    private static final String unknownResponseMessage = Settings.getLanguage("cloud_upload.feedback.resources.unknown", "Unknown response code.");

    private static final String registerCreateOkMessage = Settings.getLanguage("cloud_upload.feedback.register.create_ok", "Resource register for upload.");
    private static final String registerCreateNokMessage = Settings.getLanguage("cloud_upload.feedback.register.create_nok", "Resource can't be registered.");
    private static final String registerErrorMessage = Settings.getLanguage("cloud_upload.feedback.register.error", "Error during resource upload.");
    private static final String resourceExistsMessage = Settings.getLanguage("cloud_upload.feedback.register.exists", "Resource already exists.");
    private static final String resourceStorageMessage = Settings.getLanguage("cloud_upload.feedback.register.storage", "Maximum storage volume exceeded.");
    private static final String storageSpaceMessage = Settings.getLanguage("cloud_upload.feedback.register.storage_space", "No storage available.");
    private static final String resourceEmptyMessage = Settings.getLanguage("cloud_upload.feedback.register.empty", "Resource name is empty!");
    private static final String registerDeleteOkMessage = Settings.getLanguage("cloud_upload.feedback.register.delete_ok", "Resource register for delete.");
    private static final String registerDeleteNokMessage = Settings.getLanguage("cloud_upload.feedback.register.delete_nok", "Resource can't be deleted.");

    private static final String registerUpdateOkMessage = Settings.getLanguage("cloud_upload.feedback.register.update_ok", "Resource register for update.");
    private static final String registerUpdateNokMessage = Settings.getLanguage("cloud_upload.feedback.register.update_nok", "Resource can't be updated.");
    private static final String updateMetaDataNokMessage = Settings.getLanguage("cloud_upload.feedback.register.update_metadata_nok", "Metadata can't be updated.");

    /**
     * Public per-action texts in busy, done and failed forms, fixed at class load like the private
     * messages above.
     */
    public static final String JOB_FEEDBACK_CREATE_BUSY = Settings.getLanguage("cloud_upload.feedback.job.create_busy", "Resource upload ongoing.");
    public static final String JOB_FEEDBACK_DELETE_BUSY = Settings.getLanguage("cloud_upload.feedback.job.delete_busy", "Resource deletion ongoing.");
    public static final String JOB_FEEDBACK_UPDATE_BUSY = Settings.getLanguage("cloud_upload.feedback.job.update_busy", "Resource updating ongoing.");
    public static final String JOB_FEEDBACK_DOWNLOAD_BUSY = Settings.getLanguage("cloud_upload.feedback.job.download_busy", "Resource downloading ongoing.");

    public static final String JOB_FEEDBACK_CREATE_DONE = Settings.getLanguage("cloud_upload.feedback.job.create_done", "Resource uploaded.");
    public static final String JOB_FEEDBACK_DELETE_DONE = Settings.getLanguage("cloud_upload.feedback.job.delete_done", "Resource deleted and removed from resource registry.");
    public static final String JOB_FEEDBACK_UPDATE_DONE = Settings.getLanguage("cloud_upload.feedback.job.update_done", "Resource updated from resource registry.");
    public static final String JOB_FEEDBACK_DOWNLOAD_DONE = Settings.getLanguage("cloud_upload.feedback.job.download_done", "Resource downloaded from resource registry.");
    public static final String JOB_FEEDBACK_CREATE_FAILED = Settings.getLanguage("cloud_upload.feedback.job.create_failed", "Error during resource uploading.");
    public static final String JOB_FEEDBACK_DELETE_FAILED = Settings.getLanguage("cloud_upload.feedback.job.delete_failed", "Error during resource deletion.");
    public static final String JOB_FEEDBACK_UPDATE_FAILED = Settings.getLanguage("cloud_upload.feedback.job.update_failed", "Error during resource updating.");
    public static final String JOB_FEEDBACK_DOWNLOAD_FAILED = Settings.getLanguage("cloud_upload.feedback.job.download_failed", "Error during resource downloading.");


    /**
     * Resolves the user data path placeholder through Settings and appends a 'cloud_upload'
     * folder. Only that last folder is created, with mkdir, and its result is ignored, so the
     * returned File may still not exist if the parent is missing.
     */
    public static File createUserDataPath() {
        File userDataPath = new File(Settings.getMetaMapping("<USERDATAPATH>"), "cloud_upload");
        if( userDataPath.exists() == false) {
            userDataPath.mkdir();
        }
        return userDataPath;
    }

    public static String getAcceptTermsConditions() {
        // The built-in address is only the fallback; a value stored under the setting key takes
        // precedence.
        String url = "https://upload-service.example/terms-of-use/";
        return Settings.get("3dmappingcloud.upload.accept_terms_conditions", url);
    }

    public static String getConsoleResourcesUrl() {
        return Mapping3D.getConsoleResourcesUrl();
    }

    /**
     * Add the 'Resource Created By' to the properties.<br>
     * The extended module will be used to write the value depending on which extension is used.
     * @param properties
     */
    public static void setResourceCreatedBy(boolean isContentManager, Properties properties) {
        // A null Properties is ignored, so callers can stamp metadata without checking for null
        // first.
        if( properties == null) {
            return;
        }
        String created_by = null;
        // The flag only chooses which of two language keys supplies the tool name; the resolved
        // name, a space and Versions.CURRENT_VERSION together form the stored value.
        if( isContentManager == false) {
            created_by = Settings.getLanguage("uif.cloud_upload.content_manager.description", "Orbit 3DM Content Manager");
        }
        else {
            created_by = Settings.getLanguage("uif.cloud_upload.upload_tool.description", "Orbit 3DM Import & Upload Tool");
        }
        created_by += " " + Versions.CURRENT_VERSION;
        Message.print("CloudUploadControl", "Add 'resource_created_by' : " + created_by);
        // Properties keeps one value per key, so any earlier resource_created_by value is
        // replaced.
        properties.setProperty("resource_created_by", created_by);
    }

    /**
     * Add the 'Resource Last Updated By' to the properties.<br>
     * The extended module will be used to write the value depending on which extension is used.
     * @param properties
     */
    public static void setResourceLastUpdatedBy(boolean isContentManager, Properties properties) {
        // Same null guard and flag handling as setResourceCreatedBy, but written under
        // resource_last_updated_by.
        if( properties == null) {
            return;
        }
        String last_updated_by = null;
        if( isContentManager == false) {
            last_updated_by = Settings.getLanguage("uif.cloud_upload.content_manager.description", "Orbit 3DM Content Manager");
        }
        else {
            last_updated_by = Settings.getLanguage("uif.cloud_upload.upload_tool.description", "Orbit 3DM Import & Upload Tool");
        }
        last_updated_by += " " + Versions.CURRENT_VERSION;
        Message.print("CloudUploadControl", "Add 'resource_last_updated_by' : " + last_updated_by);
        // updateMetaDataResource calls this on metadata fetched from the server, so the stamp
        // travels back with the update.
        properties.setProperty("resource_last_updated_by", last_updated_by);
    }

    /**
     * equals is called on the action, so a null action throws NullPointerException; matching is
     * exact, so 'New' is not a new action. The three helpers below behave the same way.
     */
    public static boolean isNewAction(String action) {
        if(action.equals(ACTION_NEW) ) {
            return true;
        }
        return false;
    }

    public static boolean isUpdateAction(String action) {
        if(action.equals(ACTION_UPDATE) ) {
            return true;
        }
        return false;
    }

    public static boolean isDownloadAction(String action) {
        if(action.equals(ACTION_DOWNLOAD) ) {
            return true;
        }
        return false;
    }

    public static boolean isDeleteAction(String action) {
        if(action.equals(ACTION_DELETE) ) {
            return true;
        }
        return false;
    }

    public static String getTypeDescription(String type) {
        // Null gets the same 'wrong type' text as an unknown type, so the caller cannot tell the
        // two apart.
        if(type == null) {
            return "wrong type";
        }
        // The lookup list is rebuilt on every call; each holder keeps the type key as its object
        // and the description as its title.
        ArrayList<ItemHolder> types = new ArrayList<>();
        types.add(new ItemHolder(TYPE_OMI, DESCRIPTION_OMI));
        types.add(new ItemHolder(TYPE_OMR, DESCRIPTION_OMR));
        types.add(new ItemHolder(TYPE_OOP, DESCRIPTION_OOP));
        types.add(new ItemHolder(TYPE_OPC, DESCRIPTION_OPC));
        types.add(new ItemHolder(TYPE_GLTF, DESCRIPTION_GLTF));
        types.add(new ItemHolder(TYPE_3DTILES, DESCRIPTION_3DTILES));
        types.add(new ItemHolder(TYPE_OVF, DESCRIPTION_OVF));
        types.add(new ItemHolder(TYPE_OVT, DESCRIPTION_OVT));
        for(ItemHolder iType : types){
            String key = (String) iType.getObject();
            // Case-insensitive: 'OPC' and 'opc' both return 'Orbit Point Cloud'; the first match
            // in list order wins.
            if(key.equalsIgnoreCase(type)){
                return iType.getTitle();
            }
        }
        return "wrong type";
    }

    /**
     * The environment is kept by Mapping3D, not by this class; the getter and setter only pass
     * through.
     */
    public static String getEnvironment() {
        return Mapping3D.getEnvironment();
    }

    public static void setEnvironment(String env) {
        Mapping3D.setEnvironment(env);
    }

    public static ArrayList<String> getFilterFiles(String directory, String resourceType) {
        // Builds a filter for the resource type and returns the file names it accepts under the
        // directory; getFileSize takes the same directory together with such a list.
        FileFilter filter = ResourceFilter.createResourceFilter(resourceType);
        return filter.filterFiles(directory);
    }

    public static long getFileSize(String directory, ArrayList<String> fileList) {
        return FileFilter.getFileSize(directory, fileList);
    }

    /**
     * These protected accessors give code in the same package the fixed feedback texts; each
     * returns the string resolved at class load.
     */
    protected static String getFeedbackLoginOK() {
        return loginReadyMessage;
    }

    protected static String getFeedbackLoginNOK() {
        return loginInvalidMessage;
    }

    protected static String getFeedbackUserNOK() {
        return userNokMessage;
    }

    protected static String getFeedbackAdministratorNOK() {
        return administratorNokMessage;
    }

    protected static String getFeedbackMapping3dUserNOK() {
        return mapping3dUserNokMessage;
    }

    protected static String getFeedbackRegisterResourceCreateOK() {
        return CloudUploadControl.registerCreateOkMessage;
    }

    protected static String getFeedbackRegisterResourceDeleteOK() {
        return CloudUploadControl.registerDeleteOkMessage;
    }

    protected static String getFeedbackRegisterResourceUpdateOK() {
        return CloudUploadControl.registerUpdateOkMessage;
    }

    protected static String getFeedbackRegisterResourceCreateNOK() {
        return CloudUploadControl.registerCreateNokMessage;
    }

    protected static String getFeedbackRegisterResourceError() {
        return CloudUploadControl.registerErrorMessage;
    }

    protected static String getFeedbackRegisterResourceDeleteNOK() {
        return CloudUploadControl.registerDeleteNokMessage;
    }

    protected static String getFeedbackUpdateResourceNOK() {
        return CloudUploadControl.registerUpdateNokMessage;
    }

    protected static String getFeedbackUpdateMetaDataNOK() {
        return CloudUploadControl.updateMetaDataNokMessage;
    }

    protected static String getFeedbackResourceExists() {
        return resourceExistsMessage;
    }

    protected static String getFeedbackStorageSpace() {
        return storageSpaceMessage;
    }

    protected static String getFeedbackResourceStorage() {
        return resourceStorageMessage;
    }

    protected static String getFeedbackResourceEmpty() {
        return resourceEmptyMessage;
    }

    /**
     * Create a login.
     * @param isFreeUpload
     * @param userName
     * @param password
     * @return
     */
    protected static Login createLogin(boolean isFreeUpload, String userName, String password) {
        // The blank check runs before the try block, so a null user name or password throws
        // NullPointerException to the caller. Whitespace-only values are logged and return null.
        if( userName.trim().length() == 0 || password.trim().length() == 0) {
            Message.printError("CloudUploadControl", "Can't get the login");
            return null;
        }
        Login login = null;
        try {
            Message.print("CloudUploadControl", "Is free upload? --> " + isFreeUpload);
            // Free uploads use a separate login factory; an exception from either factory is
            // logged and turned into a null login.
            if(isFreeUpload) {
                login = UploadTool.createLoginFree(userName, password);
            }
            else {
                login = UploadTool.createLogin(userName, password);
            }
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while create login.");
            return null;
        }
        return login;
    }

    protected static Long getTotalUsedStorage(Mapping3DUser user) {
        try {
            // MInteger serves as an output parameter for the server response code, which is only
            // logged here.
            MInteger responseCode = new MInteger(0);
            Statistics st = Mapping3D.getStatistics(user.getAccessToken(), user.getOrganisationId(), responseCode);
            // Returns null both when no statistics come back and when the call throws, so callers
            // only see that the total is unknown.
            if (st == null) {
                Message.printError("CloudUploadControl", "Can't get the total used storage : " + responseCode);
                return null;
            }
            return st.used_bytes;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while get total used storage.");
            return null;
        }
    }

    protected static StorageSpace[] getStorageSpaces(String accessToken, User user) {
        try {
            // List the storage spaces of the user
            MInteger responseCode = new MInteger(0);
            StorageSpace[] resourceStorageSpaces = Mapping3D.listStorageSpaces(accessToken, user, responseCode);
            // An empty array counts as failure just like null, so a user without storage spaces
            // gets null here and getMapping3DUser then returns null too.
            if( resourceStorageSpaces == null || resourceStorageSpaces.length == 0) {
                Message.printError("CloudUploadControl", "Can't list the storage spaces : " + responseCode);
                return null;
            }
            return resourceStorageSpaces;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while get storage spaces.");
            return null;
        }
    }

    protected static User getUser(Login login) {
        try {
            MInteger responseCode = new MInteger(0);
            // Reads the profile with the login's access token; a null result and an exception both
            // give null, and the response code appears only in the log.
            User user = Mapping3D.getUserInfo(login.getAccessToken(), responseCode);
            if( user == null) {
                Message.printError("CloudUploadControl", "Can't get the user : " + responseCode);
                return null;
            }
            return user;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while get user.");
            return null;
        }
    }

    protected static boolean checkPermissions(User user) {
        Message.print("CloudUploadControl", "Check permissions (user must be 'resource_admin' or 'resource_uploader')");
        // No user, no group list or an empty group list all mean no permission, with no further
        // logging.
        if( user == null || user.userGroups == null) {
            return false;
        }
        List<UserGroup> userGroups = user.userGroups;
        if( userGroups.size() == 0) {
            return false;
        }
        Message.print("CloudUploadControl", "Number of usergroups : " + userGroups.size());
        boolean hasAdministratorRole = false;
        boolean hasResourceUploaderRole = false;
        // All groups are scanned; types are compared exactly and case-sensitively, and groups with
        // a null type are skipped. Example: the types [null, 'viewer', 'resource_uploader'] give
        // true.
        for( int i=0; i<userGroups.size(); i++) {
            UserGroup userGroup = userGroups.get(i);
            String type = userGroup.type;
            Message.print("CloudUploadControl", "Type : " + type);
            if( type == null) {
                continue;
            }
            if( type.equals("resource_admin")) {
                hasAdministratorRole = true;
            }
            if( type.equals("resource_uploader")) {
                hasResourceUploaderRole = true;
            }
        }
        // The user must have role 'resource_admin' or 'resource_uploader'
        if( hasAdministratorRole == false && hasResourceUploaderRole == false) {
            return false;
        }
        return true;
    }

    /**
     * Create the mapping 3D user from the login and a user information.
     * @param login
     * @return
     */
    protected static Mapping3DUser getMapping3DUser(Login login, User user) {
        // Everything after this guard runs inside the try. A null last_name, organisation or
        // default storage space therefore ends in the catch and gives null, never a partly built
        // user.
        if( user == null) {
            return null;
        }
        try {
            // Add the name of the user from user firstname+lastname
            String userName = user.first_name;
            // Example: first_name 'Ana' and last_name 'Lee' give 'Ana Lee'; an empty last_name
            // leaves just 'Ana'.
            if( user.last_name.length() > 0) {
                userName += " " + user.last_name;
            }
            Message.print("CloudUploadControl", "We have an user : " + userName);
            Organisation organisation = user.organisation;
            Long defaultStorageSpaceId = organisation.default_storage_space.id;
            Message.print("CloudUploadControl", "Default storage space id : " + defaultStorageSpaceId);
            // The user is an administrator if one of its user groups has the type 'resource_admin'
            boolean isAdministrator = false;
            if( user.userGroups != null) {
                List<UserGroup> userGroups = user.userGroups;
                for( int i=0; i<userGroups.size(); i++) {
                    String type = userGroups.get(i).type;
                    if( type != null && type.equals("resource_admin")) {
                        isAdministrator = true;
                        break;
                    }
                }
            }
            Message.print("CloudUploadControl", "Is the user an administrator? " + isAdministrator);
            // The user is built before the storage spaces are fetched because that fetch uses the
            // access token this object now holds.
            Mapping3DUser mapping3dUser = new Mapping3DUser(login, user.id, userName, organisation.id, organisation.storage_amount, defaultStorageSpaceId, isAdministrator);
            // Get all the storage spaces of the user
            StorageSpace[] resourceStorageSpaces = getStorageSpaces(mapping3dUser.getAccessToken(), user);
            // Without storage spaces no user is returned at all, even though the profile and
            // organisation were read successfully.
            if( resourceStorageSpaces == null) {
                return null;
            }
            Message.print("CloudUploadControl", "Number of storage spaces : " + resourceStorageSpaces.length);
            // Set the user storage spaces
            mapping3dUser.setStorageSpaces(resourceStorageSpaces);
            return mapping3dUser;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while get mapping3d user.");
            return null;
        }
    }

    private static Resource[] getCloudUploadResources(String accessToken, MInteger responseCode) throws Exception{
        // Lists the fixed 'cloudupload_resources' list without child resources. The response code
        // is passed through so callers can sort the reply into no permission, not found or OK.
        String resourcesList = "cloudupload_resources";
        boolean withChildren = false;
        return Mapping3D.listResources(accessToken, resourcesList, withChildren, responseCode);
    }

    /**
     * Get all the resources of the user
     * @param login
     * @return
     */
    protected static Mapping3DRequest getMapping3DResources(File rootUploadedPath, Mapping3DUser mapping3dUser, Login login) {
        // The request is created first and returned on every path, never null. On failure it holds
        // a response text and no resources, so callers must check that response to tell the
        // outcomes apart.
        Mapping3DRequest request = new Mapping3DRequest(mapping3dUser);
        try {
            MInteger responseCode = new MInteger(0);
            Resource[] resources = getCloudUploadResources(mapping3dUser.getAccessToken(), responseCode);
            // The status checks run only once an array came back, in this order: no permission,
            // not found, OK, and anything else as an unknown code.
            if (resources == null) {
                Message.printError("CloudUploadControl", CloudUploadControl.resourcesUnreachableMessage);
                request.setResponse(CloudUploadControl.resourcesUnreachableMessage);
                return request;
            }
            if (Mapping3D.isNoPermission(responseCode)) {
                Message.printError("CloudUploadControl", CloudUploadControl.resourcesPermissionMessage);
                request.setResponse(CloudUploadControl.resourcesPermissionMessage);
                return request;
            }
            if (Mapping3D.isNotFound(responseCode)) {
                Message.printError("CloudUploadControl", CloudUploadControl.resourcesNotFoundMessage);
                request.setResponse(CloudUploadControl.resourcesNotFoundMessage);
                return request;
            }
            if (Mapping3D.isOK(responseCode)) {
                Message.print("CloudUploadControl", "Number of resources : " + resources.length);
                for (int i = 0; i < resources.length; i++) {
                    Resource resource = resources[i];
                    // Display all the resources except the group / large group resources
                    // This information is not needed for the user
                    if(CloudUploadControl.isNotGroup(resource )) {
                        // The storage space name is looked up among the spaces held by the
                        // request's user and stored with the resource for display.
                        String storageSpaceName = request.getStorageSpaceName(resource.storage_spaceId);
                        request.addMapping3DResource(new Mapping3DResource(resource, storageSpaceName));
                    }
                }
                addMapping3DSymbols(request, rootUploadedPath, mapping3dUser);
                return request;
            }
            else {
                Message.printError("CloudUploadControl", unknownResponseMessage);
                request.setResponse(unknownResponseMessage);
                return request;
            }
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while get mapping3d resources.");
            request.setResponse(CloudUploadControl.resourcesUnreachableMessage);
            return request;
        }
    }

    protected static void addMapping3DSymbols(Mapping3DRequest request, File rootUploadedPath, Mapping3DUser mapping3dUser) {
    }

    /**
     * If the resource is not a group then the resource can be displayed.
     * @param resource
     * @return
     */
    private static boolean isNotGroup(Resource resource) {
        // Negates Resource.isGroup so the listing loops read as a positive filter.
        if( Resource.isGroup(resource) == false) {
            return true;
        }
        return false;
    }

    /**
     * Show the resource in the sidebar if:<br>
     *  - the action is a download and the user is an administrator
     *  - or the resource belongs to the user
     * @param action
     * @param mapping3dUser
     * @param mapping3dResource
     * @return
     */
    public static boolean showResourceInSidebar(String action, Mapping3DUser mapping3dUser, Mapping3DResource mapping3dResource) {
        // Admin users must be able to download any resource
        if(action.equals(ACTION_DOWNLOAD) && mapping3dUser.isAdministrator()) {
            return true;
        }
        // The resource's user id is compared with the current user's id by Long value, so 17 and
        // 17 match even as separate objects; a null resource user id throws NullPointerException.
        Long storageSpaceId = mapping3dResource.getUserId();
        if(storageSpaceId.equals(mapping3dUser.getUserId())) {
            return true;
        }
        return false;
    }

    /**
     * Show the resource in the tab if the resource belongs to the user.
     * @param mapping3dUser
     * @param mapping3dResource
     * @return
     */
    public static boolean showResourceInTab(Mapping3DUser mapping3dUser, Mapping3DResource mapping3dResource) {
        // Same ownership test as the sidebar but with no administrator shortcut, so an
        // administrator's tab lists only resources they own.
        Long storageSpaceId = mapping3dResource.getUserId();
        if(storageSpaceId.equals(mapping3dUser.getUserId())) {
            return true;
        }
        return false;
    }

    protected static void refreshMapping3DResources(File rootUploadedPath, Mapping3DRequest mapping3DRequest) {
        // A null request is ignored, so callers may refresh before any login has succeeded.
        if( mapping3DRequest == null) {
            return;
        }
        try {
            Message.print("CloudUploadControl", "- Refresh mapping3d resources -");
            String accessToken = mapping3DRequest.getAccessToken();
            // The old list is cleared before the call. On any failure below, the request is left
            // empty rather than holding stale resources.
            mapping3DRequest.clearMapping3DResources();
            MInteger responseCode = new MInteger(0);
            Resource[] resources = getCloudUploadResources(accessToken, responseCode);
            if (resources == null) {
                Message.printError("CloudUploadControl", resourcesUnreachableMessage);
                return;
            }
            // Unlike getMapping3DResources, failures here are only logged and no response text is
            // set on the request.
            if(Mapping3D.isNoPermission(responseCode)) {
                Message.printError("CloudUploadControl", resourcesPermissionMessage);
                return;
            }
            if(Mapping3D.isNotFound(responseCode)) {
                Message.printError("CloudUploadControl", resourcesNotFoundMessage);
                return;
            }
            if (Mapping3D.isOK(responseCode)) {
                Message.print("CloudUploadControl", "Number of resources : " + resources.length);
                for (int i = 0; i < resources.length; i++) {
                    Resource resource = resources[i];
                    // Display all the resources except the group / large group resources
                    // This information is not needed for the user
                    if(CloudUploadControl.isNotGroup(resource )) {
                        Message.print("CloudUploadControl", "Resource '" + resource.name + "' (" + resource.id + ") with status '" + resource.status + "' (" + resource.upload_pct + ")");
                        String storageSpaceName = mapping3DRequest.getStorageSpaceName(resource.storage_spaceId);
                        mapping3DRequest.addMapping3DResource(new Mapping3DResource(resource, storageSpaceName));
                    }
                }
                return;
            }
            else {
                Message.printError("CloudUploadControl", unknownResponseMessage);
                return;
            }
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while get mapping3d resources.");
            return;
        }
    }

    protected static void refreshMapping3DSymbols(File rootUploadedPath, Mapping3DRequest mapping3DRequest) {
    }

    /**
     * Write the encoded login information to the 'login.xml' file of the given directory.
     * @param accessData
     * @param userName
     * @param password
     */
    protected static void writeLoginFile(File accessData, String userName, String password) {
        try {
            // The upload tool encodes user name and password into one data key, written as the
            // only key of 'login.xml' in the access-data folder. The write*Configuration methods
            // read it back through readLoginFile.
            DataKey loginKey = UploadTool.getEncodeLoginDataKey(userName, password);
            File loginFile = new File(accessData, "login.xml");
            DataKeyStore.writeFile(loginFile.getPath(), "User Login", new DataKey[] { loginKey });
        }
        catch(Exception e) {
            // A write failure is only logged; the caller gets no sign that nothing was stored.
            Message.printError("CloudUploadControl", e, "Error while write login to file.");
        }
    }

    protected static void clearLoginFile(File accessData) {
        try {
            // The file is not deleted: a key built from null credentials is written in its place,
            // so readLoginFile still finds a file afterwards.
            DataKey loginKey = UploadTool.getEncodeLoginDataKey(null, null);
            File loginFile = new File(accessData, "login.xml");
            DataKeyStore.writeFile(loginFile.getPath(), "User Login", new DataKey[] { loginKey });
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while clear login file.");
        }
    }

    protected static String[] readLoginFile(File accessData) {
        try {
            File loginFile = new File(accessData, "login.xml");
            // A missing file returns null without a log line, while a read error is logged before
            // returning null.
            if( loginFile.exists() == false) {
                return null;
            }
            DataKey[] dataKey = DataKeyStore.readFile2(loginFile.getPath()).listChildren();
            if( dataKey == null || dataKey.length == 0) {
                return null;
            }
            // Returns the values of the login key's first two children (user name and password).
            // Returns null when the file is missing, holds no key, or cannot be read.
            String key0 = dataKey[0].getValue();
            String key1 = dataKey[1].getValue();
            return new String[] {key0, key1};
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while read login from file.");
            return null;
        }
    }

    /**
     * Register a resource in the mapping 3D resource list.
     * @param mapping3dRequest
     * @param storageSpaceId
     * @param localResouce
     * @param symbolId
     * @param isSymbol
     * @return
     */
    protected static Mapping3DResource registerResource(Mapping3DRequest mapping3dRequest, Long storageSpaceId, LocalResource localResouce, String symbolId, boolean isSymbol) {
        try {
            // Access token, user id and organisation all come from the request, so the resource is
            // always registered for the logged-in user and organisation.
            String accessToken = mapping3dRequest.getAccessToken();
            Long userId = mapping3dRequest.getUserId();
            Long organisationId = mapping3dRequest.getOrganisationId();
            Resource createResource = new Resource();
            createResource.userId = userId;
            createResource.organisationId = organisationId;
            createResource.storage_spaceId = storageSpaceId;
            // The name comes from symbolId in both branches; isSymbol only changes the type.
            createResource.name = symbolId;
            createResource.num_files = localResouce.getNumberOfFiles();
            createResource.num_bytes = localResouce.getNumberOfBytes();
            if(isSymbol == false) {
                createResource.type = localResouce.getResourceType();
            }
            else {
                createResource.type = "symbol";
            }

            // Set as basemap if OMI or OTM
            if(createResource.type.equalsIgnoreCase(CloudUploadControl.TYPE_OMI) || createResource.type.equalsIgnoreCase("otm")) {
                Message.print("CloudUploadControl", "Set resource as basemap");
                // Set as base map
                createResource.is_basemap = 1;
            }

            // Set optional properties
            Properties properties = localResouce.getMetaData();
            // Tags are read from the metadata before the same Properties object is attached, so
            // the metadata sent is whatever the tag call leaves in it.
            createResource.tags = CloudUploadManager.getTagsFromMetadataAndRemove(properties);
            Message.print("CloudUploadControl", "Tags are : " + createResource.tags);
            Message.print("CloudUploadControl", "Properties are : " + properties);
            createResource.resource_metadata = properties;

            // Register the new resource
            MInteger responseCode = new MInteger(0);
            // The two failure logs differ: (1) means no resource came back, (2) means one came
            // back but the response code was not OK.
            Resource resource = Mapping3D.createResource(accessToken, createResource, responseCode);
            if (resource == null) {
                Message.printError("CloudUploadControl", "RESPONSE CODE (1) : " + responseCode);
                Message.printError("CloudUploadControl", registerCreateNokMessage);
                return null;
            }
            if ( Mapping3D.isOK(responseCode) ) {
                String storageSpaceName = mapping3dRequest.getStorageSpaceName(resource.storage_spaceId);
                // The returned resource is the server's copy, with its id and storage space,
                // paired with the local upload file so a new-resource job can be written for it.
                Mapping3DResource mapping3DResource = new Mapping3DResource(resource, localResouce.getUploadFile(), storageSpaceName);
                return mapping3DResource;
            }
            else {
                Message.printError("CloudUploadControl", "RESPONSE CODE (2) : " + responseCode);
                Message.printError("CloudUploadControl", registerCreateNokMessage);
                return null;
            }
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while register resource.");
            return null;
        }
    }

    protected static boolean updateMetaDataResource(boolean isContentManager, String accessToken, Long resourceId, String resourceName) {
        try {
            MInteger responseCode = new MInteger(0);
            Long req_fields = null;
            String fields = "resource_metadata";
            // Only the resource_metadata field is requested, with null as the first argument and
            // no extra field flags. The fetched metadata is reused below so existing keys are
            // kept.
            Resource resource = Mapping3D.getResource(null, accessToken, resourceId, req_fields, fields, responseCode);
            if(resource == null) {
                Message.printError("CloudUploadControl", "RESPONSE CODE (1) : " + responseCode);
                Message.printError("CloudUploadControl", registerUpdateNokMessage);
                return false;
            }
            if(Mapping3D.isOK(responseCode)) {
                // A fresh Resource carries only the id, the new name and the metadata, so the
                // update sends no other fields.
                Resource update = new Resource();
                update.id = resource.id;
                // Only update the name and the metadata
                update.name = resourceName;
                update.resource_metadata = resource.resource_metadata;
                // Set the 'Last updated by' in the metadata
                CloudUploadControl.setResourceLastUpdatedBy(isContentManager, update.resource_metadata);
                // Print the metadata
                Message.print("CloudUploadControl", "Print metadata when update resource :");
                if(update.resource_metadata != null) {
                    Message.print("CloudUploadControl", "Metadata = " + update.resource_metadata.toString());
                }
                else {
                    Message.print("CloudUploadControl", "No metadata to update");
                }
                // A second MInteger keeps the update's code apart from the fetch's, so log codes
                // (3) and (4) always refer to the update call.
                MInteger responseCode1 = new MInteger(0);
                if (Mapping3D.updateResource(accessToken, update, responseCode1) == false) {
                    Message.printError("CloudUploadControl", "RESPONSE CODE (3) : " + responseCode1);
                    Message.printError("CloudUploadControl", registerUpdateNokMessage);
                    return false;
                }
                if (Mapping3D.isOK(responseCode1)) {
                    return true;
                }
                else {
                    Message.printError("CloudUploadControl", "RESPONSE CODE (4) : " + responseCode1);
                    Message.printError("CloudUploadControl", registerUpdateNokMessage);
                    return false;
                }
            }
            else {
                Message.printError("CloudUploadControl", "RESPONSE CODE (2) : " + responseCode);
                Message.printError("CloudUploadControl", registerUpdateNokMessage);
                return false;
            }
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while update metadata of the resource.");
            return false;
        }
    }

    /**
     * Status is compared through toString, exactly and case-sensitively. Example: 'ready' gives
     * the green dot, while 'Ready' falls through to grey like any unknown status.
     */
    protected static ImageIcon getIconStatus(Object status) {
        if(status == null) {
            return Resources.getImageIcon("ogx_dot8_grey.png");
        }
        if(status.toString().equals("new")) {
            return Resources.getImageIcon("ogx_dot8_yellow.png");
        }
        if(status.toString().equals("ready")) {
            return Resources.getImageIcon("ogx_dot8_green.png");
        }
        if(status.toString().equals("uploading")) {
            return Resources.getImageIcon("ogx_dot8_orange.png");
        }
        if(status.toString().equals("deleting")) {
            return Resources.getImageIcon("ogx_dot8_blue.png");
        }
        if(status.toString().equals("deleted")) {
            return Resources.getImageIcon("ogx_dot8_red.png");
        }
        return Resources.getImageIcon("ogx_dot8_grey.png");
    }

    /**
     * Same status order as getIconStatus. Null gives 'Error' and an unknown status gives 'No
     * status', so the two read differently even though both icons are grey.
     */
    protected static String getDescriptionStatus(Object status) {
        if(status == null) {
            return "Error";
        }
        if(status.toString().equals("new")) {
            return Settings.getLanguage("cloud_upload.label.new", "Registered for Upload");
        }
        if(status.toString().equals("ready")) {
            return Settings.getLanguage("cloud_upload.label.ready", "Uploaded");
        }
        if(status.toString().equals("uploading")) {
            return Settings.getLanguage("cloud_upload.label.uploading", "Uploading");
        }
        if(status.toString().equals("deleting")) {
            return Settings.getLanguage("cloud_upload.label.deleting", "Deleting");
        }
        if(status.toString().equals("deleted")) {
            return Settings.getLanguage("cloud_upload.label.deleted", "Deleted");
        }
        return "No status";
    }

    protected static ImageIcon getIconThumbnail(boolean isValid) {
        // A valid thumbnail shows the green dot and anything else the red one, reusing the status
        // icon files.
        if(isValid == true) {
            return Resources.getImageIcon("ogx_dot8_green.png");
        }
        return Resources.getImageIcon("ogx_dot8_red.png");
    }

    protected static File writeNewResourceConfiguration(File accessData, Mapping3DResource mapping3DResource) {
        try {
            // Needs the login file written by writeLoginFile in the same folder. If readLoginFile
            // returns null, indexing it throws, and the catch turns that into a null result.
            String[] login = readLoginFile(accessData);
            Properties newResourceProperties = UploadTool.createNewResourceConfiguration(mapping3DResource.getResourceId(), mapping3DResource.getUploadFile(), null);
            // The job key combines the stored user name and password with the job properties, so
            // each job file carries the credentials it needs.
            DataKey jobKey = UploadTool.getJobListDataKey(login[0], login[1], newResourceProperties);
            // The new resource job must contains the resource id
            String jobFilename = mapping3DResource.getResourceId() +"_new"+ ".xml";
            // Example: resource id 42 gives '42_new.xml' in the access-data folder; calling again
            // for the same id writes to the same name.
            File jobFile = new File(accessData, jobFilename);
            DataKeyStore.writeFile(jobFile.getPath(), "New Resource", new DataKey[] { jobKey });
            return jobFile;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while write new resource configuration.");
            return null;
        }
    }

    protected static File writeDeleteResourceConfiguration(File accessData, Long resourceId) {
        try {
            // Same login lookup and failure path as writeNewResourceConfiguration; the properties
            // describe a delete of the given id.
            String[] login = readLoginFile(accessData);
            Properties configurationProperties = UploadTool.createDeleteResourceConfiguration(resourceId);
            DataKey jobKey = UploadTool.getJobListDataKey(login[0], login[1], configurationProperties);
            // The delete resource job must contains the resource id
            String jobFilename = resourceId +"_delete"+ ".xml";
            // Example: id 42 gives '42_delete.xml', which shares the '42_' prefix that
            // deleteJobFile uses to remove every job of that resource.
            File jobFile = new File(accessData, jobFilename);
            DataKeyStore.writeFile(jobFile.getPath(), "Delete Resource", new DataKey[] { jobKey });
            return jobFile;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while write delete resource configuration.");
            return null;
        }
    }

    protected static File writeUpdateResourceConfiguration(File accessData, Long resourceId, String resourceName) {
        try {
            String[] login = readLoginFile(accessData);
            // The configuration carries both the id and the new name; the file becomes
            // '<id>_update.xml', e.g. '42_update.xml'.
            Properties configurationProperties = UploadTool.createUpdateResourceConfiguration(resourceId, resourceName);
            DataKey jobKey = UploadTool.getJobListDataKey(login[0], login[1], configurationProperties);
            // The update resource job must contains the resource id
            String jobFilename = resourceId +"_update"+ ".xml";
            File jobFile = new File(accessData, jobFilename);
            DataKeyStore.writeFile(jobFile.getPath(), "Update Resource", new DataKey[] { jobKey });
            return jobFile;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while write update resource configuration.");
            return null;
        }
    }

    protected static File writeDownloadResourceConfiguration(File accessData, Long resourceId, String resourceFileName, String storageSpaceName) {
        try {
            String[] login = readLoginFile(accessData);
            // The id becomes a string by concatenation, e.g. 42 becomes '42'; the storage space
            // name is passed along so the job knows where the resource lives.
            Properties configurationProperties = UploadTool.createDownloadResourceConfiguration(resourceId+"", resourceFileName, storageSpaceName);
            DataKey jobKey = UploadTool.getJobListDataKey(login[0], login[1], configurationProperties);
            // The download resource job must contains the resource id
            String jobFilename = resourceId +"_download"+ ".xml";
            File jobFile = new File(accessData, jobFilename);
            DataKeyStore.writeFile(jobFile.getPath(), "Download Resource", new DataKey[] { jobKey });
            return jobFile;
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while write download resource configuration.");
            return null;
        }
    }

    protected static void deleteJobFile(File jobFile) {
        try {
            Message.print("CloudUploadControl", "Delete job file : " + jobFile.getAbsolutePath());
            // The folder is taken from the job file itself, so jobs are only looked for beside the
            // file passed in.
            File jobFileDirectory = jobFile.getParentFile();
            String jobName = jobFile.getName();
            // The prefix keeps the name up to and including the first underscore: '42_new.xml'
            // gives '42_', so '42_delete.xml' and '42_update.xml' go too, but '421_new.xml' does
            // not. Names are expected to follow the '<id>_<action>.xml' form the write methods
            // produce.
            jobName = jobName.substring(0, jobName.indexOf("_")+1);
            File jobFiles[] = jobFileDirectory.listFiles();
            for(int i=0; i<jobFiles.length; i++) {
                File jobFileToDelete = jobFiles[i];
                String jobFileName = jobFileToDelete.getName();
                // Remove all the files that start with the resource id prefix of the job
                if( jobFileName.startsWith(jobName)) {
                    String jobFilePath = jobFileToDelete.getPath();
                    Message.print("CloudUploadControl", "Delete file : " + jobFilePath);
                    // Release this file from the FileMonitor before deleting it
                    FileMonitor.releaseFile(jobFilePath);
                    // The deletion result is only logged, and a file that stays is not retried.
                    boolean deleted = FileSystem.deleteFile(jobFilePath);
                    Message.print("CloudUploadControl", "File is deleted? " + deleted);
                }
            }
        }
        catch(Exception e) {
            Message.printError("CloudUploadControl", e, "Error while delete job file");
        }
    }

}
