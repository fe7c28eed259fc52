/*
 * Serves delete-resource requests whose URL prefix contains "/DeleteResourceService/<id>". It
 * checks the id, access token, ownership, storage space and file store in sequence, and each
 * failed check sets the status code. When all checks pass, it starts a DeleteResourceOperation
 * thread and replies 200 at once, without waiting for the deletion. Every outcome is answered with
 * a header-only response carrying the chosen status.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.Parameter;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.toolx.network.interfaces.http.server.ClosesConnection;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Registered with the HTTP protocol handler like the portal operations; it holds only the owning
 * StorageService.
 */
final class DeleteResourceService implements ClosesConnection, HTTPOperation {

    private StorageService storageService;

    DeleteResourceService(StorageService storageService) {
        this.storageService = storageService;
    }

    public final String getName() {return "DeleteResourceService";}
 
    /** Accept a request.
      * @param headerReader The HTTP request header reader.
      * @param query The HTTP query.
      * @param requestType The type of request.
      */
    public final boolean acceptsRequest(RequestHeaderReader headerReader, HTTPQuery query, String requestType) throws Exception {
        // Matches on the path prefix alone; the request type and query parameters are ignored.
        String prefix = query.getPrefix();
        if (prefix.indexOf("/DeleteResourceService/") >= 0) return true;
        return false;
    }

    /** Process an operation request: the service has accepted to process the request, we execute it.
      * @param headerReader The HTTP request header reader.
      * @param query The HTTP query.
      * @param requestType The type of request that has been accepted by the service.
      * @param input The stream containing the HTTP request body.
      * @param output The stream we use to send back the HTTP response.
      */
    public final void processRequest(RequestHeaderReader headerReader, HTTPQuery query,
            String requestType, InputStream input, OutputStream output) throws Exception {
        String requestPrefix = query.getPrefix();

        // Starts at 200. Each failed check overwrites it, and the lookup calls receive it as an
        // out parameter.
        MInteger statusCode = new MInteger(200);

        // Takes everything after the marker: "/x/DeleteResourceService/42" gives "42".
        String idString = requestPrefix.substring(requestPrefix.indexOf("/DeleteResourceService/") + "/DeleteResourceService/".length());
        String[] names = Strings.split(idString, "/");
        // More than one path segment after the marker, as in "42/extra", is a 400.
        if (names.length != 1) {
            Message.print("DeleteResourceService", "Invalid delete-resource URL '" + requestPrefix + "'");
            statusCode.set(400);            
        } else {
            // Parsed with 0 as the second argument to Numbers.getLong. Any value of 0 or below
            // gives 400.
            Long resourceId = new Long(Numbers.getLong(names[0], 0L));
            if (resourceId <= 0L) {
                Message.printWarning("DeleteResourceService", "Invalid resource id '" + names[0] + "' to delete");
                statusCode.set(400);            
            } else {    
                // Get the requesting user access token.
                String accessToken = null;
                String authorizationHeader;
                // A present Authorization header must start with "Bearer "; "Bearer abc " yields
                // "abc" after substring(7) and trim. When the header is present but uses another
                // scheme, the token stays null, and the UserToken parameter is not consulted.
                if ((authorizationHeader = headerReader.getFieldValue("Authorization")) != null) {
                    // The header contains the access token.
                    if (authorizationHeader.startsWith("Bearer ")) {
                        // Get the token.
                        accessToken = authorizationHeader.substring(7).trim();
                    }
                } else {
                    // The access token should be in the parameters.
                    Parameter parameter = query.findParameter("UserToken");
                    // The raw value of the UserToken query parameter is used, only when there is
                    // no Authorization header.
                    if (parameter != null) accessToken = parameter.getRawValue();
                }
                // Without a token the request is rejected with 400, before any remote lookup.
                if (accessToken == null) {
                    Message.printWarning("DeleteResourceService", "No access token to delete resource " + resourceId);
                    statusCode.set(400);            
                } else {
                    // Get user info with the token.
                    User userInfo = Mapping3D.getUserInfo(accessToken, statusCode);
                    if (userInfo == null) {
                        Message.printWarning("DeleteResourceService", "Unauthorized user to delete resource id '" + names[0] + "'");
                        statusCode.set(401);            
                    } else {
                        // Get the resource from the id.
                        Resource resource = Mapping3D.getResource(null, accessToken, resourceId, null, null, statusCode);
                        if (resource == null) {
                            Message.printWarning("DeleteResourceService", "Unable to get resource '" + resourceId + "'");
                            statusCode.set(404);
                        } else if (resource.userId.longValue() != userInfo.id.longValue()) {
                            Message.printWarning("DeleteResourceService", "User " + userInfo.id + " is not owner of resource " + resourceId + " (" + resource.userId + ") to delete");
                            statusCode.set(401);            
                        } else {
                            // The resource's storage space must be one of those listed for this
                            // user, otherwise 404.
                            StorageSpace[] storageSpaces = Mapping3D.listStorageSpaces(accessToken, userInfo, statusCode);
                            // Get the storage space id from the resource.
                            StorageSpace storageSpace = StorageSpace.find(storageSpaces, resource.storage_spaceId);
                            if (storageSpace == null) {
                                Message.printWarning("DeleteResourceService", "Unable to find resource " + resourceId + " storage space " + resource.storage_spaceId);
                                statusCode.set(404);
                            } else {
                                // The store key is built from the environment and the space code:
                                // environment "prod" and code "eu" give "3dm-prod-storage-eu".
                                String storePoolName = "3dm-" + Mapping3D.getEnvironment() + "-storage-" + storageSpace.code;
                                FileStore defaultStore = storageService.getFileStores().get(storePoolName);
                                if (defaultStore == null) {
                                    Message.printWarning("DeleteResourceService", "Unable to find resource " + resourceId + " store '" + storePoolName + "'");
                                    statusCode.set(404);
                                } else {
                                    Message.print("DeleteResourceService", "Starting delete thread of resource " + resource + " for user " + userInfo);
                                    // The operation receives the caller's token, so its status
                                    // updates are made with that user's access.
                                    DeleteResourceOperation thread = new DeleteResourceOperation(storageService, accessToken, resource, defaultStore);
                                    thread.start();
                                    // Set explicitly because the lookups above may have changed
                                    // the holder's value; the reply does not wait for the thread.
                                    statusCode.set(200);            
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every path reaches here with the final code, including the validation failures.
        Message.print("DeleteResourceService", "Delete operation response code is " + statusCode.get());

        // Send the HTTP response.
        ResponseHeaderWriter responseHeader = new ResponseHeaderWriter(HTTPVersion.V1_1, statusCode.get());
        // No body is ever sent, so no Content-Type or Content-Length header is added.
        responseHeader.addHeaderLine("Server", "Orbit");
        responseHeader.addHeaderLine("Date", HTTPMessage.getHTTPDate());
        responseHeader.addHeaderLine("Cache-Control", "no-store");
        responseHeader.addHeaderLine("Connection", "close");
        CORSUtil.addDefaultHeaders(responseHeader);
        // The header write completes the response; the connection is marked to close.
        responseHeader.write(output);
    }
}
