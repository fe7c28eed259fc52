/*
 * Checks that a WorkspaceService loaded into a container lists and finds a workspace written to
 * its data path. The test writes one workspace file and loads the service. It then uses the
 * service in-process through container.find to list, look up and match the workspace by groups.
 */
package com.torvibex.services.workspace;

import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.model.WorkspaceDataSet;
import com.torvibex.services.workspace.publics.IWorkspaceService;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.toolx.network.container.ServiceContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The WorkspaceService, loaded by a service container, lists and finds a workspace added to its
 * data path.
 */
class WorkspaceServiceTest {

	@TempDir
	File home;

	@Test
	void listsAndFindsAnAddedWorkspace() throws Exception {
		// The arguments are the name, the display name and the CRS; the assertions below read them
		// back.
		Workspace added = new Workspace("Roads", "Road network", "EPSG:31370");
		added.getUserGroups().add("Editors");
		added.getDataSets().add(new WorkspaceDataSet("streets", "editable"));
		new File(home, "workspaces").mkdirs();
		// The file goes under the workspaces folder of the directory given to the service as its
		// data path.
		Workspace.writeToFile(new File(home, "workspaces/roads.ini").getPath(), added);

		ServiceContainer container = new ServiceContainer();
		try {
			container.load(new ServiceDeclaration("WorkspaceService", WorkspaceService.class.getName(), null,
				new DataKey("Configuration", ""), home));
			// The container hands back the loaded service object itself, so no network is
			// involved.
			IWorkspaceService service = (IWorkspaceService)container.find("WorkspaceService");
			Workspace[] workspaces = service.listWorkspaces();
			assertEquals(1, workspaces.length);
			assertEquals("Roads", workspaces[0].getName());
			// The lookup uses "roads" while the name is "Roads", and the file is roads.ini; the
			// rivers lookup has no match and gives null.
			Workspace found = service.findWorkspace("roads");
			assertEquals("EPSG:31370", found.getCRS());
			assertEquals("editable", found.findDataSet("streets").getPermissionLevel());
			assertNull(service.findWorkspace("Rivers"));
			List<String> names = new ArrayList<String>();
			List<String> displayNames = new ArrayList<String>();
			// Only "editors" relates to the workspace's group "Editors", differing in case; the
			// matching names and display names are appended to the two lists.
			service.findWorkspaces("anna", new String[]{"Viewers", "editors"}, names, displayNames);
			assertEquals(List.of("Roads"), names);
			assertEquals(List.of("Road network"), displayNames);
		} finally {
			container.close();
		}
	}
}
