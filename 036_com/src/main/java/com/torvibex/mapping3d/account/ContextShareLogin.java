package com.torvibex.mapping3d.account;

import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.Organisation;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.model.user.UserGroup;
import com.torvibex.platform.bentley.connectclient.ConnectClient;
import com.torvibex.platform.bentley.connectclient.IProjectInfo;
import com.torvibex.platform.bentley.connectclient.IUserInfo;
import com.torvibex.platform.bentley.contextshare.ContextShareResource;
import com.torvibex.platform.bentley.contextshare.RealityDataService;
import com.torvibex.tool.Strings;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * ContextShareLogin
 */
public class ContextShareLogin implements Login {

	// The context share reality data service
	private RealityDataService realityDataService;
	/**
	 * Taken from the login password, which carries the project id for ContextShare users.
	 */
	private String projectId;			// The selected project id
	private ArrayList<ContextShareResource> resourceList;
	private boolean closed;
	private User user;

	/**
	 * The user starts as null. Only the static login sets it, from the connect client.
	 */
	public ContextShareLogin(RealityDataService realityDataService, String projectId) {
		this.realityDataService = realityDataService;
		this.projectId = projectId;
		this.resourceList = new ArrayList<>();
		this.closed = false;
		this.user = null;
	}

	public RealityDataService getRealityDataService() { return this.realityDataService; }

	public String getProjectId() { return this.projectId; }

	public ArrayList<ContextShareResource> getResourceList() { return this.resourceList; }

	/**
	 * Linear scan that returns the first match, or null if none. Every stored resource must have a
	 * non-null identifier.
	 */
	public ContextShareResource findResource(String identifier)
	{
		for (ContextShareResource resource : this.resourceList) {

			// Test the resource identifier
			if (resource.getResourceIdentifier().equals(identifier))
				return resource;

		}

		return null;
	}

	public User getUser() {
		return this.user;
	}

	/** The case insensitive symbolic user name that can be used to invoke a context share session. */
	public static final String USERNAME = "ContextShare";

	@Override
	public String getAccessToken() {
		// Unlike the cloud login, this does not check closed. The token comes straight from the
		// reality data service.
		return this.realityDataService.getAccessToken();
	}

	@Override
	public void setAccessToken(String accessToken) {
		this.realityDataService.setAccessToken(accessToken);
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public void close() {

		// Every resource is closed before the list is cleared, so no resource is left open or
		// tracked after close. A second call does nothing.
		if (!this.closed) {

			// Close all the resources
			for (ContextShareResource resource : this.resourceList) {
				resource.closeResource();
			}

			this.resourceList.clear();

			this.closed = true;
		}
	}

	/** Check if the user is a contextshare user. */
	public static boolean isContextShareUser(String userName) {
		// Matches "ContextShare" in any case. A null name gives false, unless
		// Strings.equalsIgnoreCase treats null otherwise.
		if (Strings.equalsIgnoreCase(userName, USERNAME)) return true;
		return false;
	}

	/** Log in to ContextShare through the connect client.
	 * @param clientId The client id (not used).
	 * @param clientSecret The client secret (not used).
	 * @param userName The user name: must be 'ContextShare'.
	 * @param password The password: must contain the project id.
	 * @return The login.
	 * @throws Exception If there was a problem logging in. */
	public static ContextShareLogin login(String clientId, String clientSecret, String userName, String password) throws Exception {

		Message.print("ContextShareLogin", "Creating login into ContextShare!");

		// For ContextShare the password field carries the project id, not a secret. That is why it
		// may be logged below.
		String projectId=password;

		Message.print("ContextShareLogin", "Project id is '" + projectId + "'" );

		String r_url = getRDS_URL();

		Message.print("ContextShareLogin", "Connecting to reality data service '" + r_url + "'" );

		// The token is requested for the service URL returned by getRDS_URL, so the token and the
		// service it is used with always match.
		String serializedToken = ConnectClient.GetSerializedDelegateSecurityToken(r_url);
		RealityDataService realityDataService = new RealityDataService(r_url, serializedToken);

		// Null when the connect client is not logged in, so getUser can return null even after a
		// successful login.
		User user = getAdminUser();

		// Create the login
		ContextShareLogin CS_login = new ContextShareLogin(realityDataService, projectId);

		CS_login.user = user;

		return CS_login;
	}

	/**
	 * Reference the class of the optional "connectclient" library; this fails if the library is missing.
	 *
	 * @return true if the "connectclient" library is available
	 */
	public static boolean hasConnectClient()  {
		// Just naming the class makes the JVM load it. When the optional module is absent this
		// throws a linkage error instead of returning false, so callers must catch Error.
		Class<?> c = ConnectClient.class;
		return true;
	}

	public static String getRDS_URL()
	{
		return ConnectClient.GetBuddiUrl("RealityDataServices");
	}

	/**
	 * Build a resource admin user from the connect client user information, or null if not logged in.
	 */
	public static User getAdminUser()
	{
		if( !ConnectClient.IsLoggedIn() ) {
			return null;
		}

		IUserInfo info = ConnectClient.GetUserInformation();

		User user = new User();
		// All ids are 0 because this user and organisation exist only locally and map to no server
		// record.
		user.id = (long)0;
		user.orbit_id = (long)0;
		user.email = info.getUserEmail();
		user.username = info.getUserFullName();
		user.first_name = info.getUserName();
		user.last_name = "";
		user.description = "ContextShare";

		UserGroup userGroup = new UserGroup();
		// A single resource_admin group gives the ContextShare user admin rights on resources.
		userGroup.type = "resource_admin";
		user.userGroups = new ArrayList<>();
		user.userGroups.add(userGroup);

		Organisation organisation = new Organisation();

		organisation.id = (long)0;
		organisation.name = info.getOrganization();
		organisation.country = info.getUserCountry();
		organisation.website = info.getUserUltimateSite();

		organisation.default_storage_space = new StorageSpace();

		organisation.default_storage_space.id = (long)0;
		// The organisation has one storage space, and it is also the default, so storage_space and
		// default_storage_space refer to the same object.
		organisation.default_storage_space.code = "cs";
		organisation.default_storage_space.name = "ContextShare";
		organisation.default_storage_space.type = "private";

		organisation.storage_space = new ArrayList<>();
		organisation.storage_space.add(organisation.default_storage_space);

		user.organisation = organisation;

		return user;
	}

	public static List<ItemHolder> getProjects()
	{
		Message.print("ContextShareLogin", "Get projects");

		List<ItemHolder> projects = new ArrayList<>();

		ArrayList<IProjectInfo> projectInfos = ConnectClient.GetProjects();
		// A null project list gives an empty list, not null.
		if( projectInfos!=null )
		{
			Message.print("ContextShareLogin", "Number of projects = " + projectInfos.size());

			for (int i=0 ; i<projectInfos.size() ; i++)
			{
				IProjectInfo projectInfo = projectInfos.get(i);
				projects.add(new ItemHolder(projectInfo.getId(), projectInfo.getName()));
			}
		}

		return projects;
	}
}
