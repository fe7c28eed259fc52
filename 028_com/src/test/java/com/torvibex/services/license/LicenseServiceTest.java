/*
 * Checks that an administrator who logs in through the login client can list the licences of a
 * LicenseService over the dox protocol. The test writes a user file and a group file that make
 * "admin" a member of Administrators. It then loads the user, login, workspace and licence
 * services into one container and starts its server on a free port. Finally it sends a
 * ListLicensesRequest with the login id and compares the answer with what the server side builds.
 */
package com.torvibex.services.license;

import com.torvibex.services.license.client.BindingType;
import com.torvibex.services.license.request.ListLicensesRequest;
import com.torvibex.services.license.request.ListLicensesResponse;
import com.torvibex.services.login.LoginService;
import com.torvibex.services.login.client.Login;
import com.torvibex.services.user.UserService;
import com.torvibex.services.workspace.WorkspaceService;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.toolx.network.container.ServiceContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * An administrator logged in through the login client lists the licences of the server's
 * LicenseService over the dox protocol: no licence here, and the binding types rebuilt on the
 * client as the service made them.
 */
class LicenseServiceTest {

	@TempDir
	File home;

	@Test
	void listsLicensesToAnAdministrator() throws Exception {
		// The user service reads its files from this directory, which is also passed as its data
		// path below.
		File users = new File(home, "UserService");
		users.mkdirs();
		// The leading spaces nest the keys: a USER entry sits under USERS, and its NAME and
		// PASSWORD sit under that USER.
		Files.writeString(new File(users, "users.ini").toPath(), String.join("\n",
			"USERS=", " USER=", "  NAME=admin", "  PASSWORD=secret", "#<EOF>#", ""));
		// The group file puts admin in Administrators, so the login is an administrator's.
		Files.writeString(new File(users, "usergroups.ini").toPath(), String.join("\n",
			"GROUPS=", " GROUP=", "  NAME=Administrators", "  USERS=", "   USER=admin", "#<EOF>#", ""));
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServiceContainer container = new ServiceContainer();
		try {
			// The services are loaded in this order; the licence service comes last.
			container.load(new ServiceDeclaration("UserService", UserService.class.getName(), null, new DataKey("Configuration", ""), users));
			container.load(new ServiceDeclaration("LoginService", LoginService.class.getName(), null, new DataKey("Configuration", ""),
				new File(home, "LoginService")));
			container.load(new ServiceDeclaration("WorkspaceService", WorkspaceService.class.getName(), null, new DataKey("Configuration", ""),
				new File(home, "WorkspaceService")));
			container.load(new ServiceDeclaration("LicenseService", LicenseService.class.getName(), null, new DataKey("Configuration", ""),
				new File(home, "LicenseService")));
			// Only after startServer can the dox client below reach the services on this port.
			container.startServer("localhost", port);

			Properties properties = new Properties();
			properties.setProperty(Login.PROPERTY_SERVERLOCATION, "dox://localhost:" + port);
			properties.setProperty(Login.PROPERTY_USERNAME, "admin");
			properties.setProperty(Login.PROPERTY_PASSWORD, "secret");
			properties.setProperty(Login.PROPERTY_APPLICATIONNAME, "EOSConsole");
			// Logs in with the server location, the user name, the password and the application
			// name set above.
			Login login = Login.create(properties);
			try {
				ListLicensesResponse response = (ListLicensesResponse)login.getService("LicenseService")
					.process(new ListLicensesRequest(login.getLoginId()));
				// The LicenseService directory starts empty, so no licence is expected.
				assertEquals(0, response.getLicenses().length);
				// The binding types are compared field by field with the server's own list, in the
				// same order, after their trip over the network.
				BindingType[] expected = LicenseRequestManager.getBindingTypes();
				assertEquals(expected.length, response.getBindings().length);
				for (int i = 0; i < expected.length; i++) {
					assertEquals(expected[i].getType(), response.getBindings()[i].getType());
					assertArrayEquals(expected[i].getBindIdentifiers(), response.getBindings()[i].getBindIdentifiers());
				}
			} finally {
				// The login is closed before the container, in the inner finally, so it ends while
				// the server is still up.
				login.close();
			}
		} finally {
			container.close();
		}
	}
}
