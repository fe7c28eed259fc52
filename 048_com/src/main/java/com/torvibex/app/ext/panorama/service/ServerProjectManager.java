package com.torvibex.app.ext.panorama.service;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaServer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.publisher.publics.I_PublisherService;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.pattern.Pattern;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The ServerProjectManager class manages the server projects.
 * It provides methods to load projects from the project directory,
 * and to enable access to the projects from the HTTP server.
 *
 */
public final class ServerProjectManager {

    /**
     * The default project list TTL in seconds. Within this period the
     * project list is not reloaded from the project directory.
     */
    public static final int DEFAULT_PROJECTLIST_TTL = 10 * 60;

    /**
     * The default project TTL in seconds, used when checking whether loaded projects should be unloaded.
     */
    public static final int DEFAULT_PROJECT_TTL = 30 * 60;

    /**
     * The panorama server context.
     */
    private IPanoramaServer panoramaServer;

    /**
     * The folder where the projects are located.
     */
    private File projectDirectory;

    /**
     * The work area for the HTTP Server.
     */
    private File workDirectory;

    /**
     * The array of loaded projects.
     */
    private ArrayList<ServerProject> projects;

    /**
     * True if the project list has been loaded recently.
     */
    private boolean projectListValid;

    /**
     * The system time at which the project list was last refreshed.
     */
    private long lastRefreshTime;

    /**
     * The TTL for the project list loading.
     * How long to keep the project list before reloading it.
     */
    private int projectListTtl;

    /**
     * The TTL for individual project loading.
     * How long to keep each project before unloading it.
     */
    private int projectTtl;

    /**
     * Creates a project manager.

     * @param panoramaServer the panorama server context, used for the publisher service and project access checks
     * @param projectDirectory The project directory.
     * @param workDirectory The work directory.
     */
    public ServerProjectManager(
            IPanoramaServer panoramaServer,
            File projectDirectory,
            File workDirectory ) {
        this.panoramaServer = panoramaServer;
        this.projectDirectory = projectDirectory;
        this.workDirectory = workDirectory;
        this.projects = new ArrayList();
        // The setting is in seconds; the default is 600 s (10 minutes). listProjects() rescans the
        // directory once the list is older than this.
        this.projectListTtl = Numbers.getInteger(Settings.get("ext_mobile_mapping.projectlist.ttl", null), DEFAULT_PROJECTLIST_TTL);
        // The setting is in seconds; the default is 1800 s (30 minutes). It is converted to
        // milliseconds before it is passed to checkUnloadProject.
        this.projectTtl = Numbers.getInteger(Settings.get("ext_mobile_mapping.project.ttl", null), DEFAULT_PROJECT_TTL);

        Message.print("ServerProjectManager", "Project List TTL: "+this.projectListTtl);
        Message.print("ServerProjectManager", "Project TTL: "+this.projectTtl);
    }

    /**
     * Get the publisher service with which to log statistics about the server.
     *
     * @return the publisher service
     */
    public final I_PublisherService getPublisherService() {
        return panoramaServer.getPublisherService();
    }

    /**
     * Get the context used in the server.
     *
     * @return the panorama server context
     */
    public final IPanoramaServer getPanoramaContext() {
        return panoramaServer;
    }

    /**
     * Scans a list of projects for a matching project name.
     * The lookup is not case sensitive.
     *
     * @param serverProjectList the list to search.
     * @param projectName the project to search for.
     * @return true if the project in the list.
     */
    private static boolean hasProjectNamed(
            ArrayList<ServerProject> serverProjectList,
            String projectName) {
        for (ServerProject serverProject : serverProjectList) {
            // The match ignores case, so "Roads" and "roads" count as one project and neither is
            // loaded twice.
            if (serverProject.getProjectName().equalsIgnoreCase(projectName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests if the array of names contains the specified name, not case sensitive.
     * @param names an array of names.
     * @param name a name to search for.
     * @return true if the list contains the name in any case.
     */
    private static boolean containsNameIgnoreCase(String[] names, String name) {
        for (String item : names) {
            if (item.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads a specified project on the server.
     *
     * @param projectName the name of the project to load.
     * @return the loaded project.
     */
    public final ServerProject loadProject(
            String projectName) throws Exception {
        // The project file is the name plus ".ini" in the project directory, so "roads" is read
        // from "<projectDirectory>/roads.ini".
        File projectFile = new File(
                this.projectDirectory, projectName + ".ini");

        if (!projectFile.exists()) {
            Message.printError("ServerProjectManager",
                    "Project '" + projectName + "' not found");
            // A null return means "skip". refreshProjectList leaves the project out of the list
            // instead of failing.
            return null;
        }
        Properties properties = Resources.getProperties(projectFile.getPath());
        ProjectDeclaration projectDeclaration = new ProjectDeclaration(projectName, properties);

        // Only declarations approved for server use become ServerProjects. Any other .ini file is
        // reported and skipped on every refresh.
        if (!Project.isServerSideProject(projectDeclaration)) {
            Message.printError("ServerProjectManager",
                    "Project '" + projectName
                            + "' is not approved for server use.");
            return null;
        }

        // The exists flag is updated before it is logged, so the message shows the current state
        // of the file system.
        projectDeclaration.updateProjectFileExists();

        Message.print("ServerProjectManager",
                "Project '" + projectName + "' at '" + projectDeclaration.getProjectFile() 
                    + "', exists? " + projectDeclaration.getProjectFileExists());

        return new ServerProject(
                projectDeclaration,
                projectDirectory,
                workDirectory);
    }

    /**
     * Invalidate the project list.
     * Old projects will be unloaded and new projects will be
     * considered for loading at the next request.
     */
    public final void invalidateProjectList() {
        projectListValid = false;
    }

    /**
     * Refresh the project list.
     *
     * @throws java.lang.Exception if an error occurs.
     */
    private void refreshProjectList()
            throws Exception {
        // File.list() returns null when the directory is missing or cannot be read. The empty
        // array then makes every loaded project look deleted, so all of them are unloaded below.
        String projectNames[] = projectDirectory.list();
        if (projectNames == null) {
            projectNames = new String[0];
        }

        Message.print("ServerProjectManager",
                "Refreshing project list (" + projects.size() + " projects loaded)");

        Message.print("ServerProjectManager",
                "Checking project files");

        // This first pass only logs what was found. Loading happens in the next loop.
        for (String projectName : projectNames) {
            // The suffix check is case sensitive. The 4 characters removed are ".ini", so
            // "roads.ini" becomes "roads".
            if (projectName.endsWith(".ini")) {
                String projectNameShort = projectName.substring(0,
                        projectName.length() - 4);
                Message.print("ServerProjectManager",
                        "Found project file '" + projectNameShort
                        + "' loaded? " + hasProjectNamed(projects, projectNameShort));
            }
        }

        // When we iterate through, we will find only new Projects.

        for (String projectFileName : projectNames) {
            if (projectFileName.endsWith(".ini")) {
                String projectName = projectFileName.substring(0, projectFileName.length()
                        - 4);
                if (!hasProjectNamed(projects, projectName)) {
                    // Each project is loaded in its own try, so one broken .ini file does not stop
                    // the others from loading.
                    try {
                        // If we don't find the project, load a new project.
                        Message.print("ServerProjectManager",
                                "Loading project '" + projectName + "'");
                        ServerProject serverProject = this.loadProject(projectName);
                        if (serverProject != null) {
                            this.projects.add(serverProject);
                        }
                    }
                    catch (Exception e) {
                        Message.printError("ServerProjectManager", e,
                                "Project '" + projectName + "' failed to load");
                    }
                }
            }
        }

        ArrayList<ServerProject> unloadables = new ArrayList();

        // Look for ServerProjects in our list that don't exist.
        for (ServerProject serverProject : this.projects) {
            // The ".ini" suffix is added back and case is ignored, so a file renamed only in case
            // keeps its loaded project.
            if (!containsNameIgnoreCase(projectNames, serverProject.getProjectName() + ".ini")) {
                Message.print("ServerProjectManager", "Unloading project '"
                        + serverProject.getProjectName() + "'");

                // This is why we're checking for unloadable ServerProjects in two steps,
                // because we cannot modify the container ArrayList inside this for-loop.
                unloadables.add(serverProject);
            }
        }

        // Remove the unloadable ServerProjects from the ArrayList.
        for (ServerProject serverProject : unloadables) {
            // Removing during the loop above would throw ConcurrentModificationException from the
            // list iterator.
            this.projects.remove(serverProject);
        }

        // Look for ServerProjects that have expired Projects.
        long serverTime = System.currentTimeMillis();
        for (ServerProject serverProject : this.projects) {
            // The TTL is multiplied by 1000L so the arithmetic is done in long: 1800 s becomes
            // 1,800,000 ms, and large settings cannot overflow an int.
            serverProject.checkUnloadProject(serverTime, this.projectTtl * 1000L);
        }

        // These fields are set only after the refresh completes. If anything above throws, the
        // list stays invalid and the next call rescans.
        this.projectListValid = true;
        this.lastRefreshTime = System.currentTimeMillis();

        Message.print("ServerProjectManager",
                "Refreshed the project list (" + projects.size() + " projects loaded)");
    }

    /**
     * List the loaded projects.
     *
     * @throws java.lang.Exception if an error occurs.
     */
    public final ServerProject[] listProjects()
            throws Exception {
        // refreshProjectList is only called inside this lock or the one in listProjects(Login), so
        // all changes made by a refresh are serialized with the snapshot taken here.
        synchronized (projects) {
            // Check the list age...
            long age = (System.currentTimeMillis() - lastRefreshTime) / 1000L;
            // Age is in whole seconds and the comparison is strict. With a TTL of 600, a list 600
            // s old is still used and a list 601 s old is reloaded. Before the first refresh
            // lastRefreshTime is 0, so the age is very large.
            if (age > this.projectListTtl) {
                invalidateProjectList();
            }

            // Only check the directory if we have to...
            // This method makes sure all projects are loaded.
            if (!projectListValid) {
                refreshProjectList();
            }
            // Callers get a copy of the array, so they can iterate over it after the lock is
            // released.
            return projects.toArray(new ServerProject[0]);
        }
    }

    /**
     * Gets the list of loaded projects without refreshing it.
     * The caller should be aware of how long the list has been loaded.
     * @return the currently loaded projects
     */
    public final ServerProject[] peekProjects() {
        // There is no age check and no directory scan here, so the result can be as old as the
        // last refresh.
        synchronized (projects) {
            return projects.toArray(new ServerProject[0]);
        }
    }

    /**
     * Counts the given {@link ServerProject}s whose project file exists.
     *
     * @param serverProjects the server projects to check
     * @return The number of projects that exist.
     */
    public static int countExisting(
            ServerProject[] serverProjects) {
        int existingProjectCount = 0;
        for (ServerProject serverProject : serverProjects) {
            // The file system is checked again on every call, so the count reflects the files at
            // the time of the call.
            File project = new File(serverProject.getProjectFileName());
            if (project.exists()) {
                existingProjectCount = existingProjectCount + 1;
            }
        }
        return existingProjectCount;
    }

    /**
     * Gets the named project.
     * @param projectName the name of the {@link ServerProject} to find.
     * @throws Exception if the {@link ServerProjectManager} cannot list the {@link ServerProject}s.
     * @return the {@link ServerProject} or null if it is not found.
     */
    public final ServerProject getProject(String projectName)
            throws Exception {
        // This call may rescan the project directory first if the list has expired.
        ServerProject[] projects = this.listProjects();
        for (ServerProject project : projects) {
            if (project.getProjectName().equalsIgnoreCase(projectName)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Lists the {@link ServerProject}s that are visible to the user associated with the login.
     *
     * @param login the {@link Login} identifying the user.
     * @return A list of {@link ServerProject}s.
     * @throws Exception Fails due to IO.
     */
    public final ServerProject[] listProjects(Login login)
            throws Exception {
        synchronized (projects) {
            // Check the list age...
            long age = (System.currentTimeMillis() - lastRefreshTime) / 1000L;
            // The age limit here is fixed at 600 seconds and does not depend on projectListTtl.
            if (age > 10L * 60L) {
                // Older than 10 minutes, reload the list...
                invalidateProjectList();
            }

            // Only check the directory if we have to...
            // This method makes sure all projects are loaded.
            if (!projectListValid) {
                refreshProjectList();
            }

            List<ServerProject> projectsUserHasAccessTo = new ArrayList<ServerProject>();
            for (ServerProject project : projects) {
                String projectName = project.getProjectName();
                // Without a server context no access filter applies, and every loaded project is
                // returned.
                if ( panoramaServer == null || panoramaServer.hasProjectAccess(projectName, login)) {
                    projectsUserHasAccessTo.add(project);
                }
            }

            return projectsUserHasAccessTo.toArray(new ServerProject[0]);
        }
    }

    /**
     * Get the named project.
     *
     * @param login the {@link Login}
     * @param projectName the name of the {@link ServerProject} to get.
     * @return the {@link ServerProject} or null if not found.
     * @throws Exception Fails due to IO.
     */
    public final ServerProject getProject(
            Login login,
            String projectName)
            throws Exception {
        ServerProject[] projects = this.listProjects(login);
        for (ServerProject project : projects) {
            if ( project.getProjectName().equalsIgnoreCase(projectName) ) {
                    if ( panoramaServer == null || panoramaServer.hasProjectAccess(projectName, login)){
                        return project;
                    }
            }
        }
        return null;

    }

    /**
     * Tests if any of the specified patterns match the name given.
     * @param name the name to test.
     * @param patterns an array of patterns to match to the name.
     * @return true if the name matches the name using any of the patterns.
     */
    private static boolean matchesAnyPattern(String name, String[] patterns) {
        for (String pattern : patterns) {
            if (Pattern.matches(name, pattern)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resets the named project to unload it.
     * Resetting the project unloads it from the cache,
     * allowing the configuration file to be changed,
     * which on the next load will cause the project
     * to be reloaded.
     *
     * @param patterns the patterns to check, null to reset all.
     */
    public final void resetProjects(String patterns[]) {
        ArrayList<ServerProject> unloadables = new ArrayList();

        synchronized (projects) {
            // The loop runs backwards so that remove(i) does not shift elements that have not been
            // visited yet.
            for (int i = projects.size() - 1; i >= 0; --i) {
                ServerProject project = projects.get(i);
                boolean unload = false;

                // A null array selects every project. An empty array matches none, because
                // matchesAnyPattern then returns false.
                if (patterns == null) {
                    unload = true;
                }
                else if (matchesAnyPattern(project.getProjectName(), patterns)) {
                    unload = true;
                }

                if (unload) {
                    Message.print("ServerProjectManager",
                            "Resetting project '" + project.getProjectName() + "'");
                    projects.remove(i);
                    unloadables.add(project);
                }
            }

            if (unloadables.size() > 0) {
                Message.print(
                        "ServerProjectManager",
                        "Resetting " + unloadables.size() + " projects ("
                        + projects.size() + " remaining)");
            }
        } // end synchronized

        if (unloadables.size() > 0) {
            // Unload the removed projects outside the lock on projects.
            for (ServerProject project : unloadables) {
                project.unloadProject();
            }
            // Reset projects are no longer in the list, so the next listProjects call rescans the
            // directory and loads them again from their .ini files.
            invalidateProjectList();
        }

    }

    /**
     * Adds the memory use of the projects to the memory use key.
     *
     * @param memoryUse the memory use log to add data to
     */
    public final void addMemoryUse(MemoryUse memoryUse) {
        for (ServerProject serverProject : this.projects) {
            // Server projects whose peekProject returns null add nothing to the memory log.
            Project project = serverProject.peekProject();
            if (project != null) {
                project.addMemoryUse(memoryUse.add(project.getProjectFileName()));
            }
        }
    }

}
