package com.torvibex.app.ext.panorama.client;
import com.torvibex.app.ext.mapping.request.GetDataPathReply;
import com.torvibex.app.ext.mapping.request.GetDataPathRequest;
import com.torvibex.app.ext.mapping.request.GetProjectReply;
import com.torvibex.app.ext.mapping.request.GetProjectRequest;
import com.torvibex.app.ext.mapping.request.GetRunReply;
import com.torvibex.app.ext.mapping.request.GetRunRequest;
import com.torvibex.app.ext.mapping.request.ListProjectsReply;
import com.torvibex.app.ext.mapping.request.ListProjectsRequest;
import com.torvibex.app.ext.mapping.request.ListRunsReply;
import com.torvibex.app.ext.mapping.request.ListRunsRequest;
import com.torvibex.app.ext.mapping.request.RemoveProjectRequest;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.wizard.ImportPointCloud2;
import com.torvibex.app.ext.panorama.publics.ICatalogMappingListener;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.panorama.service.ServerProjectManager;
import com.torvibex.app.ext.panorama.util.ortho.OrthoUtils;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.status.Code;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * Panorama viewer of the extension. It also answers task, viewer, viewport, tool and cursor
 * callbacks. The methods shown look up, list and remove runs and run-groups through the extension
 * server under the current login, and label and process this extension's import tasks.
 */
public final class PanoramaViewer
		implements IPanoramaViewer, LayerUseContext, ITaskListener,
		ViewerGroup, ViewerPreferences,
		PlacePointFunction3DListener, ViewGroundPositionProvider,
		ViewPointFunctionListener,
		ViewportFunctionManager.FunctionListener,
		PlacePointFunctionListener,
		ToolAction.ConsumerListener, CursorManager.I_CursorSetter,
		ActionListener, ChangeListener {

    private Context context;
	private Element configElement;
    private ToolAction primaryToolAction;
    private ToolAction closeAllViewersAction;
    private ToolAction openNearbyImageAction;
	private ICatalogMappingListener catalogListener;

    /**
     * Add run-names to the run-list of the run-group
     *
     * @param  runNames - new run-names
     * @param  declaration of the run-group
     */
    @Override
    public final void addRunNamesToRunGroup(final String[] runNames, final ProjectDeclaration declaration) {
        // Nothing is written back when there are no names, no declaration or no properties for the
        // project file.
        try {
            if (runNames == null || runNames.length == 0) {
                return;
            }
            if (declaration == null) {
                return;
            }
            String projectFile = declaration.getProjectFile();
            Properties properties = Resources.getProperties(projectFile);
            if (properties == null) {
                return;
            }
            // An absent or empty RunList splits into one empty entry. The blank check below then
            // lets the first real name replace it, so the list does not start with a comma.
            String runList = properties.getProperty("RunList", "");
            String[] runNamesString = runList.split(",");
            String newRunList = "";
            ArrayList<String> runNameList = new ArrayList<>();
            for (int i = 0; i < runNamesString.length; i++) {
                String runName = runNamesString[i];
                if (newRunList.trim().length() == 0) {
                    newRunList = runName;
                }
                else {
                    newRunList = newRunList + "," + runName;
                }
                runNameList.add(runName);
            }
            // Only names not already stored are appended, compared exactly and case-sensitively,
            // and the stored order is kept. Example: RunList "a,b" with runNames {"b","c"} becomes
            // "a,b,c".
            for (int i = 0; i < runNames.length; i++) {
                String runName = runNames[i];
                if (!runNameList.contains(runName)) {
                    if (newRunList.trim().length() == 0) {
                        newRunList = runName;
                    }
                    else {
                        newRunList = newRunList + "," + runName;
                    }
                }
            }
            properties.setProperty("RunList", newRunList);
            Resources.setProperties(projectFile, properties, null);
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while add run-name to the run-list of the run-group");
        }
    }

	/**
     * Removes a run-group
     *
     * @param declaration of the run-group to be removed
     */
	@Override
	public final void removeRunGroup(final ProjectDeclaration declaration) {
        try {
            removeRunGroups(new ProjectDeclaration[]{declaration});
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while remove run-group");
        }
	}

    /**
     * Removes run-groups
     *
     * @param declarations of the run-groups to be removed
     */
    @Override
    public final void removeRunGroups(final ProjectDeclaration[] declarations) {
        try {
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            // A null array or a null element throws here. It is logged below, and nothing is sent
            // to the server.
            String[] names = new String[declarations.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = declarations[i].getName();
            }
            RemoveProjectRequest request = new RemoveProjectRequest(loginId, names);
            extensionServer.process(request);
			// The catalog listener is informed only after the server request returned without an
			// exception.
			informCatalogListenerWhenRemovingRunsOrRunGroups(declarations);
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while remove run-groups");
        }
    }

    /**
     * Find a run-group, or else a run, by its name
     *
     * @param name of the run-group or run to find
     *
     * @return project declaration
     */
	@Override
	public final ProjectDeclaration findProject(final String name) {
        // A run-group wins over a run with the same name. Any server failure, including a null
        // reply, is logged and gives null, the same as not found.
        if (name == null) {
            return null;
        }
        ProjectDeclaration projectDeclaration = null;
        try {
            Message.print("PanoramaViewer", "Find run-group : " + name);
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            GetProjectRequest request = new GetProjectRequest(loginId, name);
            GetProjectReply reply = (GetProjectReply) extensionServer.process(request);
            projectDeclaration = reply.getProjectDeclaration();
            if (projectDeclaration != null) {
                Message.print("PanoramaViewer", "OK find run-group");
                return projectDeclaration;
            }
            Message.print("PanoramaViewer", "Find run : " + name);
            GetRunRequest requestRun = new GetRunRequest(loginId, name);
            GetRunReply replyRun = (GetRunReply) extensionServer.process(requestRun);
            projectDeclaration = replyRun.getProjectDeclaration();
            if (projectDeclaration == null) {
                return null;
            }
            Message.print("PanoramaViewer", "OK find run");
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while find project");
            return null;
        }
		return projectDeclaration;
	}

    /**
     * Get run (project) by its name
     *
     * @param name of the run to get
     *
     * @return run (project) by its name
     */
	@Override
	public final ProjectDeclaration findRun(final String name) {
        if (name == null) {
            return null;
        }
        ProjectDeclaration projectDeclaration = null;
        try {
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            GetRunRequest request = new GetRunRequest(loginId, name);
            GetRunReply reply = (GetRunReply) extensionServer.process(request);
            projectDeclaration = reply.getProjectDeclaration();
            if (projectDeclaration == null) {
                return null;
            }
            Message.print("PanoramaViewer", "OK find run");
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while find run");
            return null;
        }
		return projectDeclaration;
	}

    /**
     * Check if the name is run or run-group
     *
     * @param name to be checked
     *
     * @return the result of checking - run, run-group or null
     */
    @Override
    public final Boolean isRunOrRunGroup(final String name) {
        // Returns TRUE for a run-group and FALSE for a run. It returns null when the name is null,
        // matches neither, or the lookup fails.
        if (name == null) {
            return null;
        }
        ProjectDeclaration projectDeclaration = null;
        try {
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            // Run-groups are checked first, so a name that is both reports TRUE.
            GetProjectRequest request = new GetProjectRequest(loginId, name);
            GetProjectReply reply = (GetProjectReply) extensionServer.process(request);
            projectDeclaration = reply.getProjectDeclaration();
            if (projectDeclaration != null) {
                return Boolean.TRUE;
            }
            GetRunRequest requestRun = new GetRunRequest(loginId, name);
            GetRunReply replyRun = (GetRunReply) extensionServer.process(requestRun);
            projectDeclaration = replyRun.getProjectDeclaration();
            if (projectDeclaration == null) {
                return null;
            }
            return Boolean.FALSE;
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while check run or run-group");
        }
		return null;
    }

	/**
     * Get run-groups from server
     *
     * @return the run-groups
     */
    @Override
    public final ProjectDeclaration[] getRunGroups() {
        ProjectDeclaration[] declarations = null;
        try {
            Message.print("PanoramaViewer", "Get run-groups from server");
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            ListProjectsRequest request = new ListProjectsRequest(loginId, false);
            ListProjectsReply reply = (ListProjectsReply) extensionServer.process(request);
            declarations = reply.getProjectDeclarations();
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while get run-groups");
        }
        return declarations;
    }

	/**
     * Get the runs from the server
     *
     * @return the runs
     */
    @Override
    public final ProjectDeclaration[] getRuns() {
        ProjectDeclaration[] declarations = null;
        try {
            Message.print("PanoramaViewer", "Get runs from server");
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            ListRunsRequest request = new ListRunsRequest(loginId, false);
            ListRunsReply reply = (ListRunsReply) extensionServer.process(request);
            declarations = reply.getProjectDeclarations();
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while get runs");
        }
        return declarations;
    }

    /**
     * Check if the name is in use
     *
     * @param  declarations of all the runs
     * @param  name of the run to be checked
     *
     * @return the name of the run if already in use, otherwise null
     */
	public final String isNameRunAlreadyInUse(final ProjectDeclaration[] declarations, final String name) {
        if (declarations == null) {
            return null;
        }
        Message.print("PanoramaViewer", "Check if the Run name '" + name + "' already in use (" + declarations.length + " runs).");
        for (int i = 0; i < declarations.length; i++) {
            ProjectDeclaration declaration = declarations[i];
            String declarationName = declaration.getName();
            // Matching ignores case. The stored spelling is returned so the caller sees the
            // existing name. name must not be null when declarations is not empty.
            if (name.equalsIgnoreCase(declarationName)) {
                return declarationName;
            }
        }
		return null;        
	}
	
	/**
     * Check if the location is in use
     *
     * @param  declarations of all the runs
     * @param  location of the run to be checked
     *
     * @return the name of the run if already in use, otherwise null
     */
	public final String isLocationRunAlreadyInUse(final ProjectDeclaration[] declarations, final String location) {
        if (declarations == null) {
            return null;
        }
        Message.print("PanoramaViewer", "Check if the location of the run already in use (" + declarations.length + " runs).");
        for (int i = 0; i < declarations.length; i++) {
            ProjectDeclaration declaration = declarations[i];
            String declarationLocation = declaration.getProjectFile();
            // Matches the project file string exactly apart from case, so paths that differ only
            // in separators or relative form do not match. The run name is returned, not the
            // location.
            if (location.equalsIgnoreCase(declarationLocation)) {
                return declaration.getName();
            }
        }
		return null;        
	}

	/**
     * Check if the name or the location is in use
     *
     * @param  name of the run to be checked
     * @param  checkByName if it is true, otherwise - by location
     *
     * @return the name of the run if already in use, otherwise null
     *
	 * @exception Exception If something else fails
     */
	@Override
	public final String checkRunAlreadyInUse(final String name, boolean checkByName) throws Exception {
		if (name == null) {
			return null;
		}
		// getRuns also returns null on a server error, so a failed listing is reported as not in
		// use.
		ProjectDeclaration[] declarations = getRuns();
		if (declarations == null) {
			return null;
		}
		if (checkByName) {
			String checkedName = isNameRunAlreadyInUse(declarations, name);
			if (checkedName != null) {
				return checkedName;
			}
		}
		else {
			String checkedLocation = isLocationRunAlreadyInUse(declarations, name);
			if (checkedLocation != null) {
				return checkedLocation;
			}
		}
		return null;
	}
	
	/**
     * Get a run
     *
     * @param  name of the run to be loaded
     *
     * @return the wanted run
     * 
	 * @exception Exception If something else fails
     */
	@Override
	public final Project getRun(final String name) throws Exception {
        ProjectDeclaration projectDeclaration = findRun(name);
        if (projectDeclaration == null) {
            return null;
        }
        // Unlike the lookups above, errors from the data-path request and from loading are thrown
        // to the caller instead of being logged.
        I_Service extensionServer = getContext().getExtensionServer();
		GetDataPathReply dataPathReply = (GetDataPathReply) extensionServer.process(new GetDataPathRequest());
		if (dataPathReply == null) {
			return null;
		}
		// Null is returned when the runs directory does not exist under the server data path, even
		// though the run was found.
		File projectsPath = new File(dataPathReply.getPath(), "runs");
		if (!projectsPath.exists()) {
			return null;
		}

		String projectName = projectDeclaration.getName();
		// The runs directory is passed for both locations. getProject passes the projects
		// directory first and the runs directory second.
		ServerProjectManager spManager = new ServerProjectManager(
				null, projectsPath, projectsPath);
		// Loads by the declaration's name, not the argument. Callers such as processTask pass a
		// run file path, which findRun resolves.
		ServerProject serverProject = spManager.loadProject(projectName);
		if (serverProject == null) {
			return null;
		}
		return serverProject.getProject();
	}
	
	/**
     * Get a project
     *
     * @param  name of the project (of the run-group) to be loaded
     *
     * @return the wanted project
     * 
	 * @exception Exception If something else fails
     */
	@Override
	public final Project getProject(final String name) throws Exception {
        ProjectDeclaration projectDeclaration = findProject(name);
        if (projectDeclaration == null) {
            return null;
        }
        I_Service extensionServer = getContext().getExtensionServer();
		GetDataPathReply dataPathReply = (GetDataPathReply) extensionServer.process(new GetDataPathRequest());
		if (dataPathReply == null) {
			return null;
		}
		// Both directories must exist. If either is missing, null is returned even though the
		// declaration was found.
		File runGroupsPath = new File(dataPathReply.getPath(), "projects");
		if (!runGroupsPath.exists()) {
			return null;
		}
		File runsPath = new File(dataPathReply.getPath(), "runs");
		if (!runsPath.exists()) {
			return null;
		}

		String projectName = projectDeclaration.getName();
		ServerProjectManager spManager = new ServerProjectManager(
				null, runGroupsPath, runsPath);
		ServerProject serverProject = spManager.loadProject(projectName);
		if (serverProject == null) {
			return null;
		}
		return serverProject.getProject();
	}

	/**
     * Inform the catalog-listener about a changed project
	 *
     * @param  project the changed project
     */
	@Override
	public final void informCatalogListener(final Project project) {
		if (project == null) {
			return;
		}
		// The field is read once, so the null check and the call use the same listener even if the
		// field is replaced meanwhile.
		ICatalogMappingListener myCatalogListener =	this.catalogListener;
		if (myCatalogListener == null) {
			return;
		}
		ProjectDeclaration[] declarations = {project.getDeclaration()};
		myCatalogListener.changeRunsOrRunGroups(this, declarations);
	}
	
	/**
     * Archive or unarchive run (project)
	 *
     * @param  projectDeclaration - the declaration of the run (project)
     * @param  isArchived
     */
	@Override
	public final void archive(final ProjectDeclaration projectDeclaration, final boolean isArchived) {
		if (projectDeclaration == null) {
			return;
		}
		// Same single read as in informCatalogListener. Without a listener, the archive request is
		// dropped without notice.
		ICatalogMappingListener myCatalogListener =	this.catalogListener;
		if (myCatalogListener == null) {
			return;
		}
		myCatalogListener.archive(this, projectDeclaration, isArchived);
	}
	
	/**
     * Get the fill-depth-buffer-default configuration
	 *
     * @return the result of fill-depth-buffer-default configuration (by default true)
     */
	public final boolean getFillDepthBufferDefault() {
		DataKey extensionProperties = context.getExtensionProperties();
		if (extensionProperties == null) {
			Message.printWarning("PanoramaViewer", "No panorama extension configuration");
			return true;
		}
		DataKey fillDepthBufferDefault = extensionProperties.getChild("Fill.Depth.Buffer.Default");
		if (fillDepthBufferDefault == null) {
			Message.printWarning("PanoramaViewer", "No panorama fill-depth-buffer-default configuration");
			return true;
		}
		Message.print("PanoramaViewer", "Panorama fill-depth-buffer-default configuration is '" + fillDepthBufferDefault.getValue() + "'");
		// Only the value "false", in any case, turns the default off. Any other value keeps it on.
		if (fillDepthBufferDefault.getValue().equalsIgnoreCase("false")) {
			return false;
		}
		return true;
	}
	
	/**
     * Check the project-storage-location-userdatapath configuration
	 *
     * @return true if the project-storage-location is userdatapath, otherwise false
     */
	public final boolean isProjectStorageLocationUserdatapath() {
		DataKey extensionProperties = context.getExtensionProperties();
		if (extensionProperties == null) {
			Message.printWarning("PanoramaViewer", "No panorama extension configuration");
			return false;
		}
		DataKey projectStorageLocationUserdatapathKey = extensionProperties.getChild("Project.StorageLocation.Userdatapath");
		if (projectStorageLocationUserdatapathKey == null) {
			Message.printWarning("PanoramaViewer", "No 'Project storage location userdatapath' configuration");
			return false;
		}
		Message.print("PanoramaViewer", "'Project storage location userdatapath' configuration is '" + projectStorageLocationUserdatapathKey.getValue() + "'");
		// Only "true", in any case, enables it. A missing key or any other value means false, the
		// opposite default to getFillDepthBufferDefault.
		if (projectStorageLocationUserdatapathKey.getValue().equalsIgnoreCase("true")) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * Get the label of this task
     * 
     * @param task the task
     * @return task label
     */
    public final String getLabel(final ProcessTask task) {
        // Returns null for tasks that are neither this extension's Import_PointCloud nor its
        // Import_Ortho type.
        String localExtensionName = getContext().getExtensionHome().getName();
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_PointCloud")) {
            try {
                File run = task.getRunFile();
                if (run == null) {
                    return "No run file found!";
                }
                ProjectDeclaration declaration = findRun(run.getPath());
                if (declaration == null) {
                    return "No run '" + run.getName() + "' found!";
                }
                File projectLocation = run.getParentFile();
                String label = "";
                // The point cloud directory depends on the run's version.
                int version = Project.getVersion(projectLocation);
                File parent = Project.getPointCloudFileDirectory(version, projectLocation);
                if (parent.exists()) {
                    boolean hasOPC = false;
                    long size = 0;
                    // listFiles yields null when the directory cannot be listed. The exception
                    // that follows is caught below, and the label becomes "Error".
                    File[] opcs = parent.listFiles();
                    for (int i = 0; i < opcs.length; i++) {
                        File opc = opcs[i];
                        // The suffix check is case-sensitive, so ".OPC" files are not counted.
                        if (opc.getPath().endsWith(".opc")) {
                            hasOPC = true;
                            size = size + MappingUtil.getPointCount(opc.getPath());
                        }
                    }
                    if (hasOPC) {
                        // Integer division truncates to whole millions. Example: 2,750,000 points
                        // gives "2m opc", and anything under one million gives "0m opc".
                        label = (size / 1000000) + "m opc";
                    }
                    else {
                        // With no .opc file present, the count comes from the task's source files.
                        // Files that no longer exist are skipped.
                        ArrayList pointcloudFiles = task.getPointcloudFiles();
                        long pointCount = 0;
                        String extension = "";
                        for (int i = 0; i < pointcloudFiles.size(); i++) {
                            String pointcloudFile = (String) pointcloudFiles.get(i);
                            File file = new File(pointcloudFile);
                            if (file.exists()) {
                                extension = Files.getExtension(file.getPath());
                                pointCount = pointCount + MappingUtil.getPointCount(file.getPath());
                            }
                        }
                        // The extension shown is that of the last existing source file. It stays
                        // empty if none exist.
                        label = (pointCount / 1000000) + "m " + extension;
                    }
                }
                // The label is empty when the point cloud directory does not exist.
                return label;
            } catch (Exception e) {
                Message.printError("PanoramaViewer", e, "Error while get label 'Import_PointCloud'");
                return "Error";
            }
        }
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_Ortho")) {
            try {
                File run = task.getRunFile();
                if (run == null) {
                    return "No run file found!";
                }
                String path = run.getPath();
                Message.print("PanoramaViewer", "Run location : " + path);
                ProjectDeclaration declaration = findRun(path);
                if (declaration == null) {
                    return "No run '" + run.getName() + "' found!";
                }
                File projectLocation = run.getParentFile();
                if (!projectLocation.exists()) {
                    return TaskSeriesManager.MESSAGE_12;
                }
                boolean hasOrthoDirectory = OrthoUtils.hasOrthoDirectory(projectLocation);
                if (hasOrthoDirectory) {
                    boolean hasOrthoFile = OrthoUtils.hasOrthoFile(projectLocation);
                    if (hasOrthoFile) {
                        return "Ortho exists";
                    }
                    else {
                        return "No ortho found";
                    }
                }
                return "No ortho directory found";
            } catch (Exception e) {
                Message.printError("PanoramaViewer", e, "Error while get label 'Import_Ortho'");
                return "Error";
            }
        }
        return null;
    }
    
    /**
     * Process a task of this extension
     *
     * @param task The task to be processed
     */
    public final void processTask(final ProcessTask task) {
        String localExtensionName = getContext().getExtensionHome().getName();
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_PointCloud")) {
            try {
                File run = task.getRunFile();
                String path = run.getPath();
                Message.print("PanoramaViewer", "Find run : " + path);
                ProjectDeclaration projectDeclaration = findRun(path);
                if (projectDeclaration == null) {
                    return;
                }
                Message.print("PanoramaViewer", "We have a declaration");
                File projectFile = new File(path);
                if (!projectFile.exists()) {
                    Message.printWarning("PanoramaViewer", "Error while importing point cloud file!");
                    task.setProgress(TaskSeriesManager.PROGRESS_ERROR);
                    return;
                }
                String[] fileNames = task.getPointcloudFileNames();
                File projectPath = projectFile.getParentFile();
                // The import target is the "pointcloud" folder next to the run file.
                File pcPath = new File(projectPath, "pointcloud");
                int version = Project.getVersion(projectPath);
                Message.print("PanoramaViewer", "Version : " + version);
                boolean isVersionTwo = Project.isVersion2(version);
                ProgressMonitor progressMonitor = task.getProgressMonitor();
                ImportPointCloud2 importPointcloud = new ImportPointCloud2(fileNames, pcPath.getAbsolutePath(), isVersionTwo, progressMonitor);
                Code result = null;
                try {
                    result = importPointcloud.processFiles();
                } catch (Exception e) {
                    Message.printError("PanoramaViewer", e, "Error while importing point cloud");
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    return;
                }
                // A null result means success. Other codes are matched by identity against the
                // OPCFile constants, and any unmatched code counts as a failure.
                if (result == null) {
                    Message.print("PanoramaViewer", "Imported point cloud successful");
                    task.setProgress(TaskSeriesManager.PROGRESS_READY);
                    return;
                }
                if (result == OPCFile.CRS_IS_NOT_GEOGRAPHIC) {
                    Message.print("PanoramaViewer", "Importing point cloud failed : " + result);
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    return;
                }
                if (result == OPCFile.CANCELLED_BY_USER) {
                    Message.print("PanoramaViewer", "Cancelled the point cloud import");
                    task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
                    return;
                }
                Message.print("PanoramaViewer", "Importing point cloud failed : " + result);
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
            } catch (Exception e) {
                // Exceptions outside the import call itself are only logged, and the task's
                // progress is left as it was.
                Message.printError("PanoramaViewer", e, "Error while process task 'Import_PointCloud'");
            }
            return;
        }
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_Ortho")) {
            try {
                File run = task.getRunFile();
                String path = run.getPath();
                Message.print("PanoramaViewer", "Run location : " + path);
                // getRun resolves the path through findRun and loads the run from the server data
                // path. Null covers both a run that was not found and missing directories.
                Project myProject = getRun(path);
                if (myProject == null) {
                    Message.print("PanoramaViewer", "Processing ortho failed, no run found");
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    return;
                }
                ProgressMonitor progressMonitor = task.getProgressMonitor();
                // Once the run is loaded, it is closed on every path: failure, exception or
                // completion.
                boolean done = false;
                try {
                    ImportTask importTask = task.getImportTask();
                    String directoryName = importTask.getSourceDirectory();
                    Message.print("PanoramaViewer", "Directory with ortho-image files : " + directoryName);
                    File projectLocation = myProject.getProjectDirectory();
                    done = OrthoUtils.createOrthoFile(projectLocation, directoryName, progressMonitor);
                    if (!done) {
                        Message.printError("PanoramaViewer", "Process the ortho not successful");
                        task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                        myProject.close();
                        return;
                    }
                } catch (Exception e) {
                    Message.printError("PanoramaViewer", e, "Process the ortho not successful");
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    myProject.close();
                    return;
                }
                myProject.close();
                // Cancellation is checked only after createOrthoFile reported success and the
                // project was closed. A cancelled import that still returned true is therefore
                // marked cancelled, not ready.
                if (progressMonitor.shouldCancel()) {
                    Message.print("PanoramaViewer", "Cancelled the ortho processing");
                    task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
                    return;
                }
                Message.print("PanoramaViewer", "Process the ortho successful");
                task.setProgress(TaskSeriesManager.PROGRESS_READY);
            } catch (Exception e) {
                // As with the point cloud import, exceptions here are only logged and the task's
                // progress is not set.
                Message.printError("PanoramaViewer", e, "Error while process task 'Import_Ortho'");
            }
        }
    }
}
