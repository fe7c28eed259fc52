package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.tool.mutable.MInteger;

/**
 * This class provides access to a number of backend resources like user management and resource management. If defined
 * the storage service will call functions of this object when processing requests.
 */

public interface StorageContext {

    /**
     * This method is called when a user needs to be validated. When validation succeeds it will return a user object.
     *
     * @param token The security token of the user to validate.
     * @param retCode The return code.
     * @return The user if validation succeeds, null otherwise. Sets the return code in any case.
     * @throws Exception On any error.
     */

    public User getUserInfo(String token, MInteger retCode) throws Exception;


        /**
         * This method is called when a resource needs to be validated. It is allowed to call a backend service here,
         * so if the security authority uses a dedicated service it will be called by this method.
         *
         * @param userToken The security token of the user who wants to access the resource.
         * @param orgId The ID of the organisation that owns the resource (this might be the same as the organisation
         *   ID in the security token or an organisation that is owned by the particular organisation).
         * @param resourceId The ID of the resource who wants to access.
         * @param retCode The return code.
         * @return The resource object on success, null on failure (the method also sets the return code accordingly).
         * @throws Exception On any error.
         */

    public Resource getResource(String userToken, Long orgId, Long resourceId, MInteger retCode) throws Exception;

    /**
     * This method returns the storage space of the resource that the current storage service instance has to serve.
     * The method is responsible to look up the storage space in a backend storage facility (like Google cloud storage)
     * or similar.
     *
     * @param userToken The token of the user who wants to access the resource.
     * @param resource The resource that should be served by the current storage service instance.
     * @param retCode The return code.
     * @return The storage space on success, null on failure.
     * @throws Exception On any error (the error will be reported to the client).
     */

    public StorageSpace getStorageSpace(String userToken, Resource resource, User user, MInteger retCode) throws Exception;

    /**
     * This method maps the relative filename of an upload job to an absolute filename in the backend file management
     * system. The method is also responsible to create any parent directories, if they do not exist yet.
     *
     * @param userToken The security token of the user who want's to access the resource.
     * @param orgId The ID of the organisation that owns the resource (this might be the same as the organisation ID in
     *   the security token or an organisation this organisation owns).
     * @param fileName The file material id that was used to upload the file.
     * @throws Exception On any exception..
     * @return The absolute file name for the current upload.
     */

    public String toAbsoluteFileName(String userToken, Long orgId, String fileName) throws Exception;

    /**
     * This method restores a file material ID that belongs to a resource in a file belonging to some organisation.
     *
     * @param userToken The token of the user performing the action.
     * @param orgId The ID of the organisation.
     * @param fileName The absolute file name.
     * @return The file material ID of the given file name, null on failure.
     * @throws Exception On any exception or inconsistency.
     */

    public String fromAbsoluteFileName(String userToken, Long orgId, String fileName) throws Exception;

    /**
     * This method has to return true when the subscription contains an entitlement that allows direct resource uploads.
     * It should return false when the entitlement is missing or the security authority does not support this feature.
     *
     * @return True if the user can perform direct uploads.
     */

    public boolean allowsResourceUploads();
}
