/*
 * Checks that a UserService, loaded from the user and group files written into a temporary
 * directory, answers GetGroupsRequest over the dox protocol. The test starts the container's
 * server on a free port and opens the service through Network. It then asks for anna's groups and
 * compares the group names and display names it gets back.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.request.GetGroupsReply;
import com.torvibex.services.user.request.GetGroupsRequest;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.toolx.network.container.ServiceContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/**
 * A server's UserService answers GetGroupsRequest from its users.ini and usergroups.ini, asked
 * over the dox protocol.
 */
class UserServiceTest {

	@TempDir
	File home;

	@Test
	void answersGetGroupsFromTheUserFiles() throws Exception {
		// Anna and bob are defined; anna is in both groups, and bob is only in Viewers.
		Files.writeString(new File(home, "users.ini").toPath(), String.join("\n",
			"USERS=", " USER=", "  NAME=anna", "  DISPLAYNAME=Anna", "  PASSWORD=secret",
			" USER=", "  NAME=bob", "  PASSWORD=other", "#<EOF>#", ""));
		Files.writeString(new File(home, "usergroups.ini").toPath(), String.join("\n",
			"GROUPS=", " GROUP=", "  NAME=Editors", "  DISPLAYNAME=Map editors", "  USERS=", "   USER=anna",
			" GROUP=", "  NAME=Viewers", "  USERS=", "   USER=anna", "   USER=bob", "#<EOF>#", ""));
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServiceContainer container = new ServiceContainer();
		try {
			// The configuration directory is the temporary directory itself, where the two files
			// were written.
			container.load(new ServiceDeclaration("UserService", UserService.class.getName(), null,
				new DataKey("Configuration", ""), home));
			container.startServer("localhost", port);
			I_Service service = Network.openService("dox://localhost:" + port, "UserService");
			GetGroupsReply reply = (GetGroupsReply)service.process(new GetGroupsRequest("anna"));
			// The client is closed before the assertions, so a failing assertion cannot leave it
			// open.
			service.close();
			// The names come in file order: Editors, then Viewers.
			assertArrayEquals(new String[]{"Editors", "Viewers"}, reply.getGroupNames());
			// Viewers has no DISPLAYNAME, so its name is expected where its display name would be.
			assertArrayEquals(new String[]{"Map editors", "Viewers"}, reply.getGroupDisplayNames());
		} finally {
			container.close();
		}
	}
}
