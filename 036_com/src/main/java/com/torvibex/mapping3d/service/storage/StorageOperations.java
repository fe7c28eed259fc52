/*
 * Serves one storage session: it turns incoming request objects into responses by checking the
 * caller's read or write rights on a resource, mapping resource-relative names to file-store
 * paths, and calling the file store. Every request path goes through process, which first calls
 * login to bind the session's organisation and consumer ids, copies them into the operation log
 * key, and then runs a read-access or write-access check before touching files. Users and
 * resources are cached per instance, including tokens and ids that failed to load. At most one
 * chunked upload is tracked at a time in partialUpload, and it persists across calls until it
 * completes, is replaced or its file is deleted.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.session.request.BatchRequest;
import com.torvibex.mapping3d.session.request.CloseRequest;
import com.torvibex.mapping3d.session.request.CloseResponse;
import com.torvibex.mapping3d.session.request.GetFileInfoRequest;
import com.torvibex.mapping3d.session.request.GetFileInfoResponse;
import com.torvibex.mapping3d.session.request.ListFilesRequest;
import com.torvibex.mapping3d.session.request.ListFilesResponse;
import com.torvibex.mapping3d.session.request.ReadFilePartRequest;
import com.torvibex.mapping3d.session.request.ReadFilePartResponse;
import com.torvibex.mapping3d.session.request.ReadFilePartsRequest;
import com.torvibex.mapping3d.session.request.ReadFilePartsResponse;
import com.torvibex.mapping3d.session.request.SpeedTestRequest;
import com.torvibex.mapping3d.session.request.UnloadResourceRequest;
import com.torvibex.mapping3d.session.request.UnloadResourceResponse;
import com.torvibex.mapping3d.session.upload.tool.DeleteFileRequest;
import com.torvibex.mapping3d.session.upload.tool.DeleteFileResponse;
import com.torvibex.mapping3d.session.upload.tool.UploadFilePartRequest;
import com.torvibex.mapping3d.session.upload.tool.UploadFilePartResponse;
import com.torvibex.tool.Versions;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.standard.ExceptionDataObject;
import com.torvibex.tool.io.FilePart;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds per-session state, so one instance should not be shared between unrelated callers: the
 * organisation and consumer ids set by the first successful login stay for the instance's
 * lifetime.
 */
final class StorageOperations {

	private StorageService service;
	private String rootPrefix;
	private FileStore fileStore;
	private String userToken;
	private Long workspaceId;

	/**
	 * Tokens whose lookup did not return status 200; findUser answers null for them without asking
	 * the context again.
	 */
	private TreeSet<String> unknownUserTokens;
	private TreeMap<String,User> usersByToken;
	/**
	 * Resource ids that failed to load, kept so that loadResource does not repeat the remote call;
	 * entries are never removed.
	 */
	private TreeSet<Long> missingResourceIds;
	private TreeMap<Long,Resource> resourcesById;

	/**
	 * The one in-progress chunked upload; a new upload to another path or with another total size
	 * replaces it and drops the old progress.
	 */
	private PartialFile partialUpload;

	/**
	 * Set at most once, by the first login whose token resolves to a user with an organisation;
	 * later logins with other tokens do not change it or consumerId.
	 */
	private Long organisationId;
	private Long consumerId;

	private String pendingName;

	/*=======================================================================
	 * Constructors
	 */

	StorageOperations (
		StorageService service,
		String rootPrefix,
		FileStore fileStore,
		String userToken,
		User user)
	{
		this.service = service;
		this.rootPrefix = rootPrefix;
		this.fileStore = fileStore;

		this.unknownUserTokens = new TreeSet<String>();
		this.usersByToken = new TreeMap<String,User>();
		this.missingResourceIds = new TreeSet<Long>();
		this.resourcesById = new TreeMap<Long,Resource>();

		// The userToken and workspaceId fields are not set here; they stay null until login
		// receives a non-null token.
		this.partialUpload = null;
		this.pendingName = null;

		// Seeding the cache with an already-loaded user lets the first findUser for this token
		// skip the remote lookup.
		if (user != null)
		{
			usersByToken.put(userToken, user);
		}
	}

	/*=======================================================================
	 * Upload
	 */

	private static int partSizeAt (
		long fileSize,
		int  partSize,
		int  partIndex)
	{
		// Returns the byte length of part partIndex, the last part being shorter. Example:
		// fileSize 2,500,000 and partSize 1,048,576 at index 2 give offset 2,097,152, end capped
		// at 2,500,000, so 402,848 bytes. An empty file has no parts and always yields 0.
		if (fileSize == 0L)
		{
			return 0;
		}

		// Widening to long before multiplying keeps offsets above 2 GiB from wrapping as int
		// arithmetic would.
		long offset = (long)partIndex * partSize;
		long end = offset + partSize;
		end = Math.min (end, fileSize);
		return (int)(end - offset);
	}

	/*=======================================================================
	 * Users
	 */

	static User loadUser (
		String token,
		StorageService service)
		throws Exception
	{
		if (token == null)
		{
			return null;
		}

		// The context reports its outcome through status; any value other than 200 is treated as
		// no such user, even if a user object came back.
		MInteger status = new MInteger (0);
		User user = service.getContext().getUserInfo (token, status);
		if (status.get() == 200)
		{
			return user;
		}
		return null;
	}

	private User findUser (String token)
		throws Exception
	{
		if (token == null)
		{
			return null;
		}
		// Checking the negative cache first means a token that failed once is never retried by
		// this instance.
		if (unknownUserTokens.contains(token))
		{
			return null;
		}
		User user = usersByToken.get(token);
		if (user != null)
		{
			return user;
		}

		if ((user = loadUser(token,service)) == null)
		{
			unknownUserTokens.add(token);
		}
		else
		{
			usersByToken.put(token,user);
		}

		return user;
	}

	final User findUserById (long id)
	{
		// Searches only users already cached by findUser or the constructor; it never triggers a
		// load, so an id not seen in this session gives null.
		for (User user : usersByToken.values())
		{
			if (user.id.longValue() == id)
			{
				return user;
			}
		}
		return null;
	}

	/*=======================================================================
	 * Resources
	 */

	final Resource findResourceById (long id)
	{
		// Like findUserById, this looks only at resources already loaded by access checks and
		// never fetches.
		for (Resource resource : resourcesById.values())
		{
			if (resource.id.longValue() == id)
			{
				return resource;
			}
		}
		return null;
	}

	/*=======================================================================
	 * Login
	 */

	final String getUserToken()
	{
		return userToken;
	}

	/**
	 * Called at the start of every request. A null token returns at once and leaves all session
	 * state unchanged; otherwise the token and any non-null workspace are remembered, and the
	 * organisation and consumer ids are resolved only while organisationId is still null.
	 */
	private void login (
		String userToken,
		Long workspaceId)
		throws Exception
	{
		if (userToken == null)
		{
			return;
		}

		if (userToken != null)
		{
			this.userToken = userToken;
		}
		if (workspaceId != null)
		{
			this.workspaceId = workspaceId;
		}

		if (this.organisationId == null)
		{
			User user = findUser (userToken);
			if (user == null)
			{
				return;
			}
			// With no organisation the method returns before consumerId is set, so a later login
			// may still try again with another token.
			if (user.organisation == null)
			{
				return;
			}
			this.organisationId = user.organisation.id;
			// Consumer ids are offset by kind: users, publications, bookmarks
			if (user.id != null)
			{
				// Exactly one branch applies, the user id taking precedence. Example: a user with
				// no id and publicationId 42 gets consumer id 100,000,042; one with only
				// bookmarkId 42 gets 200,000,042. If none is set, consumerId stays null.
				this.consumerId = new Long (
					0L +
					user.id.longValue());
			}
			else if (user.publicationId != null)
			{
				this.consumerId = new Long (
					100000000L +
					user.publicationId.longValue());
			}
			else if (user.bookmarkId != null)
			{
				this.consumerId = new Long (
					200000000L +
					user.bookmarkId.longValue());
			}
			Message.print ("StorageOperations",
				"Logging as consumer id " + this.consumerId +
				" for user " + user);
		}
	}

	final Long getOrganisationId()
	{
		return organisationId;
	}

	final Long getConsumerId()
	{
		return consumerId;
	}

	/*=======================================================================
	 * Resource
	 */

	private Resource loadResource (
		String token,
		Long workspaceId,
		Long resourceId)
		throws Exception
	{
		// Results are cached by resource id alone, so the first outcome for an id, found or
		// missing, is reused for later calls whatever token or workspace they carry.
		if (token == null)
		{
			return null;
		}
		if (missingResourceIds.contains(resourceId))
		{
			return null;
		}
		Resource resource = resourcesById.get(resourceId);
		if (resource != null)
		{
			return resource;
		}

		if (token != null)
		{
			resource = null;
			// The system resource is answered locally and never sent to the context.
			if (resourceId.longValue () == Resource.SYSTEM_RESOURCE_ID)
			{
				resource = Resource.SYSTEM_RESOURCE;
			}
			else
			{
				MInteger status = new MInteger (0);
				resource = service.getContext().getResource(
					token,
					resourceId,
					workspaceId,
					status);
				if (status.get() != 200)
				{
					resource = null;
				}
			}
		}

		if (resource == null)
		{
			missingResourceIds.add (resourceId);
		}
		else
		{
			resourcesById.put (resourceId, resource);
		}

		return resource;
	}

	/**
	 * Backslashes are turned into slashes first so both separator styles are checked. Example:
	 * "data\\7\\..\\8\\a.bin" becomes "data/7/../8/a.bin", whose ".." segment returns true; a name
	 * like "a..b" is not a segment match and passes.
	 */
	private static boolean hasParentSegment (String fileName)
	{
		String path = fileName.replace ("\\", "/");
		for (String segment : path.split ("/"))
		{
			if (segment.equals (".."))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Read access needs only a resolvable resource whose data directory prefixes the name and a
	 * name without parent segments; unlike writes, it does not compare the resource owner with the
	 * user.
	 */
	private boolean checkReadAccess (
		String token,
		Long workspaceId,
		Long resourceId,
		String fileName)
		throws Exception
	{
		if (token == null)
		{
			return false;
		}
		Resource resource = loadResource (token,workspaceId,resourceId);
		if (resource == null)
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " for file '" +
				fileName + "' not found");
			return false;
		}
		// The prefix test alone would let "dir/../other" escape the data directory, which is why
		// the parent-segment test follows it.
		if (fileName.startsWith (resource.getDataDirectory()) == false)
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " location does not match file '" +
				fileName + "'");
			return false;
		}
		if (hasParentSegment (fileName))
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " location does not allow '" +
				fileName + "'");
			return false;
		}

		Message.print ("StorageOperations",
			"Resource " + resourceId + " gives read access to file '" +
			fileName + "'");
		return true;
	}

	/**
	 * Write access adds three rules to the read rules: the resource must have an owner, must not
	 * be the system resource, and its owner id must equal the caller's user id. The resource is
	 * looked up with a null workspace, but a copy already cached by an earlier read is returned as
	 * is.
	 */
	private boolean checkWriteAccess (
		String token,
		Long workspaceId,
		Long resourceId,
		String fileName)
		throws Exception
	{
		if (token == null)
		{
			return false;
		}
		Resource resource = loadResource (token, null, resourceId);
		if (resource == null)
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " for file '" +
				fileName + "' not found");
			return false;
		}
		if (resource.userId == null)
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " for file '" +
				fileName + "' has no user-id");
			return false;
		}
		if (resource.id.longValue() == Resource.SYSTEM_RESOURCE_ID)
		{
			Message.print ("StorageOperations",
				"Cannot write to the system resource");
			return false;
		}
		if (fileName.startsWith (resource.getDataDirectory()) == false)
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " location does not match file '" +
				fileName + "'");
			return false;
		}
		if (hasParentSegment (fileName))
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " location does not allow '" +
				fileName + "'");
			return false;
		}

		User user = findUser (token);
		if (user == null)
		{
			Message.print ("StorageOperations",
				"User '" + token + "' for file '" +
				fileName + "' not found");
			return false;
		}
		if (user.id == null)
		{
			Message.print ("StorageOperations",
				"User id '" + token + "' for file '" +
				fileName + "' not found");
			return false;
		}
		// Both ids were checked for null above, so the unboxing here cannot throw.
		if (resource.userId.longValue() != user.id.longValue())
		{
			Message.print ("StorageOperations",
				"Resource " + resourceId + " owner does not match user for file '" +
				fileName + "'");
			return false;
		}

		Message.print ("StorageOperations",
			"Resource " + resourceId + " gives write access to file '" +
			fileName + "'");
		return true;
	}

	/*=======================================================================
	 * Request processing
	 */

	final String toStorePath (
		String userToken,
		Long resourceId,
		String fileName)
		throws Exception
	{
		String path = this.service.getContext().toAbsoluteFileName (
			userToken,
			resourceId,
			fileName);
		path = this.rootPrefix + path;
		return path;
	}

	/**
	 * Answers a multi-part read. Every named part is checked before anything is read, so one
	 * denied part makes the whole response an empty array instead of a partial result.
	 */
	private ReadFilePartsResponse handleReadFileParts (
		ReadFilePartsRequest request,
		OperationLogKey key)
		throws Exception
	{
		String userToken = request.getUserToken();
		Long workspaceId = new Long (request.getWorkspaceId());
		Long resourceId = new Long (request.getResourceId());
		
		this.login (userToken, workspaceId);
		User user = this.findUser (userToken);
		Long userId = (user == null) ? null : user.id;
		
		key.resourceId = resourceId;
		if (this.organisationId != null)
		{
			key.organisationId = this.organisationId;
		}
		if (this.consumerId != null)
		{
			key.userId = this.consumerId;
		}

		FilePart[] parts = request.getParts();
		for (FilePart part : parts)
		{
			String partName = part.getFileName();
			// Parts without a name skip the check and are passed to the store with a null name in
			// the loop below.
			if (partName == null)
			{
				continue;
			}
			if (this.checkReadAccess(userToken,workspaceId,resourceId,partName) == false)
			{
				return new ReadFilePartsResponse (new FilePart[0]);
			}
		}

		Message.print ("StorageOperations",
			"Reading " + parts.length + " file parts for user " + userId);

		FilePart[] parts2 = new FilePart[parts.length];
		for (int ii = 0; ii < parts.length; ii++)
		{
			String fileName = parts[ii].getFileName ();
			if (fileName != null)
			{
				fileName = this.toStorePath (
					userToken,
					resourceId,
					fileName);
			}
			// Fresh FilePart objects carry the store path and the caller's offsets with no
			// content, leaving the store to fill in the bytes.
			parts2[ii] = new FilePart (
				fileName,
				parts[ii].getFileLength(),
				parts[ii].getOffset(),
				parts[ii].getLength(),
				null);		
		}

		parts2 = this.fileStore.readFileParts (parts2);

		return new ReadFilePartsResponse (parts2);		
	}

	/**
	 * Runs each nested request through process with the same key and item and flattens all replies
	 * into one list, in request order. Because process catches its own exceptions, one failing
	 * nested request yields an ExceptionDataObject entry and the rest still run.
	 */
	private ArrayList<StorageResponse> handleBatch (
		BatchRequest request,
		OperationLogKey key,
		OperationLogItem item)
		throws Exception
	{
		int[] requestIds = request.getRequestIds();
		I_DataObject[] requests = request.getRequestObjects();
		ArrayList<StorageResponse> responses = new ArrayList<StorageResponse>();

		Message.print ("StorageOperations", "Batch processing " + requests.length + " requests");

		for (int ir = 0; ir < requests.length; ir++)
		{
			Message.print ("StorageOperations",
				"Batch processing request " + (ir + 1) + "/" + requests.length +
				" (request id " + requestIds[ir] + ")");

			I_DataObject object = requests[ir];

			ArrayList<StorageResponse> list = this.process (requestIds[ir], object, key, item);

			for (StorageResponse response : list)
			{
				if (response == null)
				{
					continue;
				}
				responses.add (response);
			}
		}

		Message.print ("StorageOperations", "Batch processed " + requests.length + " requests");

		return responses;
	}

	/**
	 * A null response object yields an empty list rather than a list holding null.
	 */
	private static ArrayList<StorageResponse> wrapResponse (int requestId, I_DataObject object)
	{
		ArrayList<StorageResponse> list = new ArrayList<StorageResponse>();
		if (object != null)
		{
			list.add (new StorageResponse (requestId, object));
		}
		return list;
	}

	/**
	 * Dispatches on the request's runtime type. The branches share one pattern: log in, fill the
	 * log key with resource, organisation and consumer ids, check access, then work with the file
	 * store. Access failures are answered with an empty or negative response, not an exception.
	 * Any exception inside becomes an ExceptionDataObject reply under the same request id. An
	 * unrecognised type returns null.
	 */
	final ArrayList<StorageResponse> process (
		int requestId,
		I_DataObject object,
		OperationLogKey key,
		OperationLogItem item)
		throws Exception
	{
		try
		{
			if (object instanceof ListFilesRequest)
			{
				ListFilesRequest request = (ListFilesRequest)object;

				String userToken = request.getUserToken();
				Long workspaceId = new Long (request.getWorkspaceId());
				Long resourceId = new Long (request.getResourceId());
				String name = request.getDirectoryName();
				boolean isChildList = request.getChildren ();
				I_DataObject response = null;

				Message.printDebug ("StorageOperations", "LISTING FILES OF '" + name + "'");

				this.login (userToken, workspaceId);
				key.resourceId = resourceId;
				if (this.organisationId != null)
				{
					key.organisationId = this.organisationId;
				}
				if (this.consumerId != null)
				{
					key.userId = this.consumerId;
				}

				// A denied listing returns a null prefix and no names, so it cannot be told apart
				// from an empty directory.
				if (this.checkReadAccess(userToken,workspaceId,resourceId,name) == false)
				{
					response = new ListFilesResponse (null, new String[0]);
				}
				else
				{
					String fileName = this.toStorePath (userToken, resourceId, name);
					String[] files = isChildList
						? this.fileStore.listChildren (fileName)
						: this.fileStore.listFiles (fileName);
					if (files == null)
					{
						files = new String[0];
					}
					String[] names = new String[files.length];
					for (int ii = 0; ii < names.length; ii++)
					{
						String fn = files[ii];
						// Every store name must lie under rootPrefix to be converted back;
						// otherwise the exception thrown here is caught below and sent back as an
						// ExceptionDataObject.
						if (fn.startsWith (this.rootPrefix) == false)
						{
							throw new RuntimeException ("StorageOperations : Store filename '" +
								fn + "' should have prefix '" + this.rootPrefix + "'");
						}
						fn = fn.substring (this.rootPrefix.length());
						fn = this.service.getContext().fromAbsoluteFileName (
								userToken,
								resourceId,
								fn);
						fn = fn.replace ("\\", "/");
						names[ii] = fn;
					}
					// Sorting happens before the common prefix is computed, and the reply carries
					// that prefix once with each name trimmed by it.
					Arrays.sort (names);
					String prefix = ListFilesResponse.findPrefix (names);
					Message.print ("StorageOperations", "Found list filename prefix '" +
						prefix + "' for " + names.length + " files");
					names = ListFilesResponse.trimPrefix(names,prefix);
					response = new ListFilesResponse (prefix, names);
				}

				return wrapResponse (requestId, response);
			}
			else if (object instanceof GetFileInfoRequest)
			{
				GetFileInfoRequest request = (GetFileInfoRequest)object;

				String userToken = request.getUserToken();
				Long workspaceId = new Long (request.getWorkspaceId());
				Long resourceId = new Long (request.getResourceId());
				String name = request.getFileName();
				I_DataObject response = null;

				Message.printDebug ("StorageOperations", "GET FILE INFO OF '" + name + "'");

				this.login (userToken, workspaceId);
				key.resourceId = resourceId;
				if (this.organisationId != null)
				{
					key.organisationId = this.organisationId;
				}
				if (this.consumerId != null)
				{
					key.userId = this.consumerId;
				}

				if (this.checkReadAccess (userToken,workspaceId,resourceId,name) == false)
				{
					// Denied requests report a missing file of length and time zero, the same as a
					// file that does not exist.
					response = new GetFileInfoResponse (false, 0L, 0L);
				}
				else
				{
					String fileName = this.toStorePath (userToken, resourceId, name);
					boolean fileExists = this.fileStore.fileExists(fileName);
					long length = fileExists ? this.fileStore.getFileLength(fileName) : 0;
					long modify = fileExists ? this.fileStore.getFileLastModified(fileName) : 0;

					response = new GetFileInfoResponse (fileExists, length, modify);
				}

				return wrapResponse (requestId, response);
			}
			else if (object instanceof ReadFilePartRequest)
			{
				ReadFilePartRequest request = (ReadFilePartRequest)object;

				String userToken = request.getUserToken();
				Long workspaceId = new Long (request.getWorkspaceId());
				Long resourceId = new Long (request.getResourceId());
				String name = request.getFileName();
				long offset = request.getOffset();
				int length = request.getLength();
				I_DataObject response = null;

				this.login (userToken, workspaceId);
				key.resourceId = resourceId;
				if (this.organisationId != null)
				{
					key.organisationId = this.organisationId;
				}
				if (this.consumerId != null)
				{
					key.userId = this.consumerId;
				}

				if (this.checkReadAccess (userToken,workspaceId,resourceId,name) == false)
				{
					response = new ReadFilePartResponse (false, null);
				}
				else
				{
					String fileName = this.toStorePath (userToken, resourceId, name);
					// A length of -1 asks for the whole file; the long length is cast to int, so a
					// file over 2 GiB would not fit.
					if (length == -1)
					{
						length = (int)this.fileStore.getFileLength(fileName);
					}

					Message.printDebug ("StorageOperations", "READ FILE PART " + offset +
						" SIZE " + length + " OF '" + name + "'");
					byte[] content = this.fileStore.readFilePart(fileName,offset,length);
					// A null read from the store is reported as a failed read with an empty array,
					// while a denied read carries null content.
					if (content == null)
					{
						response = new ReadFilePartResponse (false, new byte[0]);
					}
					else
					{
						response = new ReadFilePartResponse (true, content);
					}
				}

				return wrapResponse (requestId, response);
			}
			else if (object instanceof ReadFilePartsRequest)
			{
				I_DataObject response = this.handleReadFileParts ((ReadFilePartsRequest)object,key);
				return wrapResponse (requestId, response);
			}
			else if (object instanceof UnloadResourceRequest)
			{
				UnloadResourceRequest request = (UnloadResourceRequest)object;

				String userToken = request.getUserToken();
				long resourceId = request.getResourceId();
				long organisationId = request.getOrganisationId();
				String path = request.getPath();
				I_DataObject response = null;

				Message.printDebug ("StorageOperations", "UNLOADING RESOURCE " + resourceId +
					" OF ORGANISATION " + organisationId + " PATH '" + path + "'");

				// The workspace is not used here; login gets null and keeps any workspace from
				// earlier calls.
				this.login (userToken, (Long)null);
				key.resourceId = resourceId;
				if (this.organisationId != null)
				{
					key.organisationId = this.organisationId;
				}
				if (this.consumerId != null)
				{
					key.userId = this.consumerId;
				}

				// Only organisation 2 may unload resources
				String message = "request not authorized";
				if ((this.organisationId != null) &&
				    (this.organisationId.longValue() == 2))
				{
					// "*" clears every cached directory of the store. Otherwise an empty path
					// falls back to the default data location built from the organisation and
					// resource ids in the request, not the session's.
					if (path.equals ("*"))
					{
						Message.print ("StorageOperations", "Unloading all storage directories");
						this.fileStore.clearCachedContent();
						message = "all resources unloaded";
					}
					else
					{
						if (path.length() == 0)
						{
							path = Resource.getDefaultDataLocation (organisationId,resourceId);
						}
						path = this.toStorePath (userToken, resourceId, path);
						Message.print ("StorageOperations", "Unloading storage directory '" + path + "'");
						this.fileStore.clearCachedDirectory(path);
						message = "resource " + resourceId + " unloaded";
					}
				}

				// A reply is always sent, whose message tells whether anything was unloaded or the
				// request was refused.
				response = new UnloadResourceResponse (message);
				return wrapResponse (requestId, response);
			}
			else if (object instanceof DeleteFileRequest)
			{
				DeleteFileRequest request = (DeleteFileRequest)object;

				String userToken = request.getUserToken();
				Long resourceId = new Long (request.getResourceId());
				String name = request.getFileName();
				I_DataObject response = null;

				Message.print ("StorageOperations", "Deleting file '" + name + "'");

				this.login (userToken, (Long)null);
				key.resourceId = resourceId;
				if (this.organisationId != null)
				{
					key.organisationId = this.organisationId;
				}
				if (this.consumerId != null)
				{
					key.userId = this.consumerId;
				}

				if (this.checkWriteAccess (userToken, null, resourceId, name) == false)
				{
					// Replies with status 2 when write access is denied, 0 when the store deleted
					// the file and 3 when it did not.
					response = new DeleteFileResponse (2);
				}
				else
				{
					String fileName = this.toStorePath (userToken, resourceId, name);
					boolean deleted = this.fileStore.deleteFile (fileName);
					if (deleted == false)
					{
						Message.printWarning ("StorageOperations", "Failed to delete file '" +
							name + "' from file store '" + this.rootPrefix + "'");
					}
					// Dropping a tracked upload of the same store path keeps a later upload from
					// appending parts to a file that no longer exists.
					if ((this.partialUpload != null) &&
					    (this.partialUpload.getFileName().equals(fileName)))
					{
						this.partialUpload = null;
					}

					response = new DeleteFileResponse (deleted ? 0 : 3);
				}

				return wrapResponse (requestId, response);
			}
			else if (object instanceof UploadFilePartRequest)
			{
				// Implements a resumable chunked upload. A call at offset 0 with no content starts
				// or resumes it, and the reply gives the offset and length of the part the client
				// should send next. Status values in this branch are 0 (send another part), 1
				// (file complete), 2 (denied), 3 (no upload file) and 4 (could not remove the old
				// file).
				UploadFilePartRequest request = (UploadFilePartRequest)object;

				String userToken = request.getUserToken();
				Long resourceId = new Long (request.getResourceId());
				String name = request.getFileName();
				long fileSize = request.getFileSize();
				long offset = request.getPartOffset();
				byte[] content = request.getContent();
				I_DataObject response = null;

				this.login (userToken, (Long)null);
				key.resourceId = resourceId;
				if (this.organisationId != null)
				{
					key.organisationId = this.organisationId;
				}
				if (this.consumerId != null)
				{
					key.userId = this.consumerId;
				}

				if (this.checkWriteAccess (userToken, null, resourceId, name) == false)
				{
					Message.print ("StorageOperations", "No permission to upload file '"
						+ name + "' of resource " + resourceId + " for user '" + userToken + "'");
					response = new UploadFilePartResponse (2, 0L, 0L, 0);
				}
				else
				{
					String fileName = this.toStorePath (userToken, resourceId, name);
					long fileLength = this.fileStore.getFileLength (fileName);
					boolean deleteFile = false;
					// The existing file is checked only on a start call, which is offset 0 with no
					// content; calls that carry content never delete here.
					if (offset == 0)
					{
						if (content == null)
						{
							// An existing empty file is removed only if a non-empty file is
							// expected; a longer existing file is always removed.
							if (fileLength == 0)
							{
								if ((fileSize > 0) && this.fileStore.fileExists(fileName))
								{
									deleteFile = true;
								}
							}
							else if (fileLength > fileSize)
							{
								deleteFile = true;
							}
							else if (fileLength < fileSize)
							{
								// An existing shorter file is kept only if it ends on a whole megabyte
								long size2 = (fileLength / (1024 * 1024)) * (1024 * 1024);
								if (size2 != fileLength)
								{
									deleteFile = true;
								}
							}
						}
					}

					if (deleteFile == true)
					{
						Message.print ("StorageOperations",
							"Deleting existing file '" + name + "' (size " + fileLength + ")" +
							" with new size " + fileSize + " of resource " + resourceId +
							" for user '" + userToken + "'");
						// deleteFile is reused to hold the store's result; on failure the upload
						// stops with status 4 before any partial-upload state changes.
						deleteFile = this.fileStore.deleteFile (fileName);
						if (deleteFile == false)
						{
							Message.print ("StorageOperations", "Failed to delete file '"
								+ name + "' of resource " + resourceId + " for user '" + userToken + "'");
							response = new UploadFilePartResponse (4, 0L, 0L, 0);
							return wrapResponse (requestId, response);
						}
						// The length is read again so later replies report the size after
						// deletion.
						fileLength = this.fileStore.getFileLength(fileName);
					}

					PartialFile file = null;
					if (this.partialUpload != null)
					{
						// The tracked upload is reused only when both the store path and the
						// announced total size match; any mismatch starts a new partial file from
						// the store.
						boolean sameName = this.partialUpload.getFileName().equals (fileName);
						boolean sameSize = (this.partialUpload.getFileSize() == fileSize);
						if ((sameName == true) && (sameSize == true))
						{
							file = this.partialUpload;
						}
						else
						{
						this.partialUpload =
							this.fileStore.writePartialFile (fileName, fileSize);
						file = this.partialUpload;
						}
					}
					else
					{
						this.partialUpload =
							this.fileStore.writePartialFile (fileName, fileSize);
						file = this.partialUpload;
					}
					if (file == null)
					{
						Message.print ("StorageOperations", "No upload file '"
								+ name + "' of resource " + resourceId + " for user '" + userToken + "'");
						response = new UploadFilePartResponse (3, 0L, 0L, 0);
					}
					else if (file.isComplete() == true)
					{
						// A file the store already reports complete is answered as finished
						// without writing the content.
						response = new UploadFilePartResponse (1, fileLength, 0L, 0);
					}
					else
					{
						int partSize = file.getPartSize();
						// The part index comes from the offset by integer division. Example:
						// partSize 1,048,576 and offset 2,097,152 give index 2, which is accepted
						// only if lastPartIndex is 1; any other index drops the content and the
						// reply asks again for the expected part.
						int partIndex = (int)(offset / partSize);
						int lastPartIndex = file.getLastPartIndex();
						if ((content != null) && (partIndex != (lastPartIndex + 1)))
						{
							Message.print ("StorageOperations", "Expected part " +
								(lastPartIndex + 1 + 1) + " not " + (partIndex + 1) +
								", discarding the uploaded content");
							content = null;
						}
						// On a start call, or after discarded content, the reply names the first
						// part not yet written, so a client that lost track can resume from it.
						if (content == null)
						{
							partIndex = lastPartIndex + 1;
							int length = partSizeAt (fileSize, partSize, partIndex);
							Message.print ("StorageOperations", "Starting upload of file '" +
								name + "' at part " + (partIndex + 1) + " of " + file.getPartCount());
							response = new UploadFilePartResponse (0,
								fileLength, (long)partIndex * partSize, length);
						}
						else
						{
							Message.print ("StorageOperations", "Uploading file part " + (partIndex + 1) +
								" of " + file.getPartCount() + " (" + content.length + ")");
							// A one-part file is written in one step and the upload is forgotten
							// at once, skipping the part bookkeeping.
							if (file.getPartCount() == 1)
							{
								file.writeWhole (content);
								this.partialUpload = null;
								response = new UploadFilePartResponse (1, fileLength, 0L, 0);
							}
							else
							{
								file.writePart (partIndex,offset,content);
								partIndex++;
								// After writing, partIndex points at the next part; once it
								// reaches the part count the parts are joined into the final file
								// and the tracked upload is cleared.
								if (partIndex >= file.getPartCount())
								{
									file.joinParts();
									this.partialUpload = null;
									response = new UploadFilePartResponse (1, fileLength, 0L, 0);
								}
								else
								{
									// Example: a 2,500,000-byte file with 1 MiB parts after part 1
									// asks for offset 2,097,152 and length 402,848.
									int length = partSizeAt (fileSize, partSize, partIndex);
									response = new UploadFilePartResponse (0,
										fileLength, (long)partIndex * partSize, length);
								}
							}
						}
					}
				}

				return wrapResponse (requestId, response);
			}
			else if (object instanceof CloseRequest)
			{
				return wrapResponse (requestId, new CloseResponse ());
			}
			else if (object instanceof CheckRequest)
			{
				return wrapResponse (requestId, new CheckReply());
			}
			else if (object instanceof GetVersionRequest)
			{
				return wrapResponse (requestId, new GetVersionReply(Versions.CURRENT_VERSION));
			}
			else if (object instanceof SpeedTestRequest)
			{
				// The speed-test request builds its own reply; no login or access check runs for
				// this or the other control requests.
				return wrapResponse (requestId, ((SpeedTestRequest)object).createResponse());
			}
			else if (object instanceof BatchRequest)
			{
				return this.handleBatch((BatchRequest)object,key,item);
			}

			return null;
		}
		catch (Exception ex)
		{
			// Exceptions do not propagate to the caller; only the request id in hand is kept, so
			// within a batch the error is tied to the nested request that failed.
			Message.printError ("StorageOperations", ex,
					"Error during storage request processing");
			return wrapResponse (requestId, new ExceptionDataObject (ex));
		}
	}

	/*=======================================================================
	 * Caching
	 */

	private static boolean isImageFile (String fileName)
	{
		// Recognises images only by a lowercase suffix; ".JPG" is not matched.
		if (fileName == null)
		{
			return false;
		}
		if (fileName.endsWith(".jpg"))
		{
			return true;
		}
		if (fileName.endsWith(".omi"))
		{
			return true;
		}
		if (fileName.endsWith(".png"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Decides which requests may be answered from a cache: listings always, single reads only for
	 * non-image names, and multi-part reads judged by the first part's name alone. An empty part
	 * list and every other request type give false.
	 */
	static boolean isCacheableRequest (I_DataObject object)
	{
		if (object instanceof ListFilesRequest)
		{
			return true;
		}
		else if (object instanceof ReadFilePartRequest)
		{
			String name = ((ReadFilePartRequest)object).getFileName();
			if (isImageFile(name) == false)
			{
				return true;
			}
		}
		else if (object instanceof ReadFilePartsRequest)
		{
			ReadFilePartsRequest request = (ReadFilePartsRequest)object;
			FilePart[] parts = request.getParts();
			if (parts.length == 0)
			{
				return false;
			}
			String name = parts[0].getFileName();
			if (isImageFile(name) == false)
			{
				return true;
			}
		}
		return false;
	}

}
