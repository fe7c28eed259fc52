package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.tool.mutable.MInteger;

/**
 * Storage context for cloud use. User, resource and storage space lookups go straight to
 * Mapping3D, and file names are used as given.
 */
public final class CloudContext implements StorageContext {

    @Override
    public final User getUserInfo(String accessToken, MInteger statusCode) throws Exception {
        return Mapping3D.getUserInfo(accessToken, statusCode);
    }

    @Override
    public final Resource getResource(String accessToken, Long resourceId, Long organisationId,
            MInteger statusCode) throws Exception {
        return Mapping3D.getResource(null, accessToken, resourceId, organisationId, null, statusCode);
    }

    @Override
    public final StorageSpace getStorageSpace(String accessToken, Resource resource, User user, MInteger statusCode) throws Exception {
        // resource must not be null. Only its storage_spaceId is used to find the space.
        return Mapping3D.getStorageSpace(accessToken, resource.storage_spaceId, user, statusCode);
    }

    /** Get the absolute file name.
      * @param tokenString the access token.
      * @param resourceId The globally unique resource id.
      * @param fileName The file name.
      */
    @Override
    public final String toAbsoluteFileName(String tokenString, Long resourceId, String fileName) throws Exception {
        // Nothing to do in the CloudContext : the file name is returned unchanged
        return fileName;
    }

    /** Simplify the absolute file name.
      * @param tokenString the access token.
      * @param resourceId The globally unique resource id.
      * @param fileName The file name.
      */
    @Override
    public final String fromAbsoluteFileName(String tokenString, Long resourceId, String fileName) throws Exception {
        // Nothing to do in the CloudContext : the file name is returned unchanged
        return fileName;
    }

    /**
     * Uploads are always allowed in this context.
     */
    @Override
    public final boolean allowsResourceUploads() {
        return true;
    }

}
