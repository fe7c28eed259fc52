/*
 * Wraps each catalog server operation in a static method that builds the matching request object,
 * passes it to process and turns the reply into its result by checking the reply's type. Every
 * failure ends the same way: no service, an exception from the service, or a reply of an
 * unexpected type gives null, and the update methods drop it silently. Callers must therefore
 * treat null as "no answer" and can tell the causes apart only through the log. The class keeps no
 * state; the service, login id and catalog type are passed in on every call.
 */
package com.torvibex.app.ext.catalog;

import com.torvibex.app.ext.catalog.request.AddContentReply;
import com.torvibex.app.ext.catalog.request.AddContentRequest;
import com.torvibex.app.ext.catalog.request.GetContentReply;
import com.torvibex.app.ext.catalog.request.GetContentRequest;
import com.torvibex.app.ext.catalog.request.GetContentsReply;
import com.torvibex.app.ext.catalog.request.GetContentsRequest;
import com.torvibex.app.ext.catalog.request.GetDeclarationsReply;
import com.torvibex.app.ext.catalog.request.GetDeclarationsRequest;
import com.torvibex.app.ext.catalog.request.RemoveContentReply;
import com.torvibex.app.ext.catalog.request.RemoveContentRequest;
import com.torvibex.app.ext.catalog.request.UpdateArchiveRequest;
import com.torvibex.app.ext.catalog.request.UpdateColorRequest;
import com.torvibex.app.ext.catalog.request.UpdateContentRequest;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

/**
 * Client side of the catalog server: each call builds its request, sends it through the service
 * the extension was given and reads the reply. Without a service (no server), or when the server
 * fails, the call is logged and gives null.
 */
final class CatalogRequests {

	/**
	 * Only static methods; no instances are made.
	 */
	private CatalogRequests() {
	}

	/**
	 * Sends a request, null without service or on failure.
	 */
	private static Object process(I_Service service, Object request) {
		// Checked first so that no request is sent without a service; the warning names the
		// request class for the log.
		if (service == null) {
			Message.printWarning("CatalogRequests", "No catalog server for " + request.getClass().getSimpleName());
			return null;
		}
		// Any exception from the service is caught and logged here, so a failing server never
		// propagates an exception to the callers.
		try {
			return service.process(request);
		} catch (Exception ex) {
			Message.printError("CatalogRequests", ex, "Error while sending " + request.getClass().getSimpleName());
			return null;
		}
	}

	/**
	 * Adds a resource file to the catalog.
	 * @return The directory name the server keeps the new content under, or null
	 */
	static String addContent(I_Service service, String loginId, String catalogType, String resourceFile, String resourceUsername) {
		// A reply of any other type, null included, also gives null.
		Object reply = process(service, new AddContentRequest(loginId, catalogType, resourceFile, resourceUsername));
		return (reply instanceof AddContentReply) ? ((AddContentReply) reply).getAddedResourceDirName() : null;
	}

	static GetContentsReply getContents(I_Service service, String loginId, String catalogType, String tableType,
			ProjectDeclaration[] otherDeclarations, ProjectDeclaration[] allDeclarations, boolean alsoArchived) {
		Object reply = process(service, new GetContentsRequest(loginId, catalogType, tableType, otherDeclarations, allDeclarations, alsoArchived));
		return (reply instanceof GetContentsReply) ? (GetContentsReply) reply : null;
	}

	static GetContentReply getContent(I_Service service, String loginId, String catalogType, String tableType,
			ProjectDeclaration declaration, String resourceDirName) {
		// The request takes the declaration before the table type, an order that differs from this
		// method's parameters.
		Object reply = process(service, new GetContentRequest(loginId, catalogType, declaration, tableType, resourceDirName));
		return (reply instanceof GetContentReply) ? (GetContentReply) reply : null;
	}

	static void updateArchive(I_Service service, String loginId, String catalogType, ProjectDeclaration declaration,
			boolean archived, String resourceDirName) {
		// The reply, if any, is ignored, as in updateColor and updateContent below; a failure
		// reaches no caller and shows only in the log.
		process(service, new UpdateArchiveRequest(loginId, catalogType, declaration, archived, resourceDirName));
	}

	static void updateColor(I_Service service, String loginId, String catalogType, ProjectDeclaration declaration,
			String color, String resourceDirName) {
		process(service, new UpdateColorRequest(loginId, catalogType, declaration, color, resourceDirName));
	}

	static void updateContent(I_Service service, String loginId, String catalogType, ProjectDeclaration declaration,
			String resourceDirName) {
		process(service, new UpdateContentRequest(loginId, catalogType, declaration, resourceDirName));
	}

	/**
	 * @return The type of the removed declaration ("run", "run-group"...), or null
	 */
	static String removeContent(I_Service service, String loginId, String catalogType, ProjectDeclaration declaration,
			String resourceDirName) {
		Object reply = process(service, new RemoveContentRequest(loginId, catalogType, declaration, resourceDirName));
		return (reply instanceof RemoveContentReply) ? ((RemoveContentReply) reply).getDeclarationType() : null;
	}

	/**
	 * @return The declarations of the table type that are not archived, or null
	 */
	static ProjectDeclaration[] getUnarchivedList(I_Service service, String loginId, String catalogType, String tableType,
			ProjectDeclaration[] otherDeclarations) {
		// The final true asks for unarchived declarations only, and the other declarations are
		// passed on unchanged.
		Object reply = process(service, new GetDeclarationsRequest(loginId, catalogType, tableType, otherDeclarations, true));
		return (reply instanceof GetDeclarationsReply) ? ((GetDeclarationsReply) reply).getDeclarations() : null;
	}

	/**
	 * @return All declarations of the table type in the catalog, or null
	 */
	static ProjectDeclaration[] getExistingDeclarations(I_Service service, String loginId, String catalogType, String tableType) {
		// The same request as getUnarchivedList, but with no other declarations and false, so
		// archived declarations are included as well.
		Object reply = process(service, new GetDeclarationsRequest(loginId, catalogType, tableType, null, false));
		return (reply instanceof GetDeclarationsReply) ? ((GetDeclarationsReply) reply).getDeclarations() : null;
	}
}
