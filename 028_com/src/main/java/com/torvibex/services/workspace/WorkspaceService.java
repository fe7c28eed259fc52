/*
 * Serves workspace and extension definitions kept as .ini files in two directories, one file per
 * workspace or extension. load resolves and creates the directories and must run before process,
 * which dispatches requests by class: listing a user's workspaces, fetching a login's workspace,
 * and reading or replacing the whole configuration for an administrator. Every change reads all
 * workspaces, edits the matching ones and writes back only those that changed. One lock object
 * guards all file access, so reads and writes made through this instance do not interleave.
 */
package com.torvibex.services.workspace;

import com.torvibex.services.login.LoginService;
import com.torvibex.services.login.publics.ILoginService;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.services.workspace.admin.GetConfigurationReply;
import com.torvibex.services.workspace.admin.GetConfigurationRequest;
import com.torvibex.services.workspace.admin.SetConfigurationReply;
import com.torvibex.services.workspace.admin.SetConfigurationRequest;
import com.torvibex.services.workspace.model.DisplayList;
import com.torvibex.services.workspace.model.DisplayListItem;
import com.torvibex.services.workspace.model.Extension;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.model.WorkspaceDataSet;
import com.torvibex.services.workspace.publics.IWorkspaceService;
import com.torvibex.services.workspace.request.GetWorkspaceReply;
import com.torvibex.services.workspace.request.GetWorkspaceRequest;
import com.torvibex.services.workspace.request.ListWorkspacesReply;
import com.torvibex.services.workspace.request.ListWorkspacesRequest;
import com.torvibex.tool.Versions;
import com.torvibex.tool.login.UnknownLoginException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDataPath;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The workspace service. It keeps one file per workspace (Workspace.writeToFile) in the
 * directory "workspaces" of its data path and one file per extension (Extension.writeToFile) in
 * "extensions"; the configuration keys WorkspacesPath and ExtensionsPath name other directories.
 * The files are read on each call, as the user service reads users.ini.
 */
public final class WorkspaceService
implements IWorkspaceService,I_ServiceProvider {

    ////////////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * The service container.
     */
    private I_ServiceContainer serviceContainer;

    /**
     * The directory of the workspace files.
     */
    private File workspacesPath;

    /**
     * The directory of the extension files.
     */
    private File extensionsPath;

    /**
     * The lock of the files.
     */
    private final Object lock = new Object();

    ////////////////////////////////////////////////////////////////////////////
    //
    // I_ServiceProvider
    //
    ////////////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see com.torvibex.tool.network.I_ServiceProvider#load(com.torvibex.tool.network.I_ServiceContainer, com.torvibex.tool.network.ServiceDeclaration)
     */
    @Override
    public final void load(
            final I_ServiceContainer serviceContainer,
            final ServiceDeclaration declaration)
    throws Exception {
        Message.print("WorkspaceService","Loading the workspace service");
        final String dataPath = new ServiceDataPath(declaration).getPath();
        // A configured WorkspacesPath replaces the default <data path>/workspaces; either value
        // goes through Settings.replaceMetaMappings before use.
        this.workspacesPath = new File(Settings.replaceMetaMappings(
                declaration.getConfiguration().getChildValue("WorkspacesPath",dataPath+"/workspaces")));
        // Same rule for ExtensionsPath, with <data path>/extensions as default.
        this.extensionsPath = new File(Settings.replaceMetaMappings(
                declaration.getConfiguration().getChildValue("ExtensionsPath",dataPath+"/extensions")));
        // Created up front; mkdirs leaves existing directories alone, and if creation fails
        // listFiles later just finds no files.
        this.workspacesPath.mkdirs();
        this.extensionsPath.mkdirs();
        // Set after the paths, so process keeps refusing requests until they are in place.
        this.serviceContainer=serviceContainer;
        // Reads all workspace files once just to log how many there are.
        Message.print("WorkspaceService","The service holds "+listWorkspaces().length+" workspaces");
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.network.I_ServiceProvider#unload()
     */
    @Override
    public final void unload()
    throws Exception {
        Message.print("WorkspaceService","Unloading the workspace service");
        // Clearing the container makes process throw for every later request until load runs
        // again.
        this.serviceContainer=null;
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.network.I_ServiceProvider#process(java.lang.Object)
     */
    @Override
    public final Object process(final Object request)
    throws Exception {
        // Checked before anything else, even before a null request.
        if (serviceContainer==null){
            throw new RuntimeException("WorkspaceService : The service has not loaded");
        }
        if (request==null){
            // A null request yields null rather than the illegal-request error.
            return null;
        }
        if (request instanceof CheckRequest){
            return new CheckReply();
        }
        if (request instanceof GetVersionRequest){
            return new GetVersionReply(Versions.CURRENT_VERSION);
        }
        if (request instanceof ListWorkspacesRequest){
            return buildListReply((ListWorkspacesRequest)request);
        }
        if (request instanceof GetWorkspaceRequest){
            return buildWorkspaceReply((GetWorkspaceRequest)request);
        }
        if (request instanceof GetConfigurationRequest){
            // The administrator check comes before any read; the reply carries every stored
            // extension and workspace, not only those of the login.
            LoginService.checkLoginAdministatorPrivileges(serviceContainer,((GetConfigurationRequest)request).getLoginIdentifier());
            return new GetConfigurationReply(listExtensions(),listWorkspaces());
        }
        if (request instanceof SetConfigurationRequest){
            return setConfiguration((SetConfigurationRequest)request);
        }
        // Any other request class is rejected, naming the class.
        throw new RuntimeException("WorkspaceService : Illegal workspace service request (class is '"+request.getClass().getName()+"')");
    }

    /**
     * Build the reply for ListWorkspacesRequest: the workspaces of the user and of its groups.
     * @param request Request.
     * @return a reply.
     */
    private ListWorkspacesReply buildListReply(final ListWorkspacesRequest request)
    throws Exception {
        // The user service is looked up on each call by the name "UserService".
        final IUserService userService = (IUserService)serviceContainer.find("UserService");
        if (userService==null){
            throw new RuntimeException("WorkspaceService : Unable to find the 'UserService' service");
        }
        final IUser user = userService.getUser(request.getUserName());
        // An unknown user gets no groups but can still match workspaces that list the name
        // directly.
        final String[] groups = user==null ? new String[0] : user.getMemberOf(null);
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<String> displayNames = new ArrayList<String>();
        findWorkspaces(request.getUserName(),groups,names,displayNames);
        // The two arrays are parallel: index i of both describes the same workspace, in file name
        // order.
        return new ListWorkspacesReply(names.toArray(new String[0]),displayNames.toArray(new String[0]));
    }

    /**
     * Build the reply for GetWorkspaceRequest: the workspace of the login.
     * @param request Request.
     * @return a reply.
     */
    private GetWorkspaceReply buildWorkspaceReply(final GetWorkspaceRequest request)
    throws Exception {
        final ILoginService loginService = (ILoginService)serviceContainer.find("LoginService");
        if (loginService==null){
            throw new RuntimeException("WorkspaceService : Unable to find the 'LoginService' service");
        }
        // The workspace comes from the login record, not from the stored workspace files.
        final Login login = loginService.findLogin(request.getLoginIdentifier());
        if (login==null){
            throw new UnknownLoginException(request.getLoginIdentifier());
        }
        return new GetWorkspaceReply(login.getWorkspace());
    }

    /**
     * Replace the stored extensions and workspaces by those of the request.
     * @param request Request.
     * @return a reply.
     */
    private SetConfigurationReply setConfiguration(final SetConfigurationRequest request)
    throws Exception {
        // Runs before any file is deleted.
        LoginService.checkLoginAdministatorPrivileges(serviceContainer,request.getLoginIdentifier());
        // Null arrays count as empty, so a request without extensions or workspaces removes every
        // stored .ini file of that kind.
        final Extension[] extensions = request.getExtensions()==null ? new Extension[0] : request.getExtensions();
        final Workspace[] workspaces = request.getWorkspaces()==null ? new Workspace[0] : request.getWorkspaces();
        Message.print("WorkspaceService","Setting "+extensions.length+" extensions and "+workspaces.length+" workspaces");
        // Deleting and rewriting happen under the lock, so no read through this instance sees a
        // half-replaced set.
        synchronized (lock){
            // Only .ini files are deleted, since listFiles returns only those; other files in the
            // directory stay.
            for (File file : listFiles(extensionsPath)){
                file.delete();
            }
            for (Extension extension : extensions){
                // The file name is the extension's name plus .ini, so two entries with the same
                // name leave only the later one.
                Extension.writeToFile(new File(extensionsPath,extension.getName()+".ini").getPath(),extension);
            }
            for (File file : listFiles(workspacesPath)){
                file.delete();
            }
            for (Workspace workspace : workspaces){
                Workspace.writeToFile(new File(workspacesPath,workspace.getName()+".ini").getPath(),workspace);
            }
        }
        return new SetConfigurationReply();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // INTERNAL
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * List the files of a directory, sorted by name.
     */
    private static File[] listFiles(final File directory){
        // Keeps only regular files whose name ends in .ini in any letter case, e.g. Lab.INI
        // counts, and sub-directories never do.
        final File[] files = directory.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(".ini"));
        // listFiles gives null when the directory cannot be listed; that is treated as no files.
        if (files==null){
            return new File[0];
        }
        // Sorted by path, so workspaces and extensions come in file name order and the lists and
        // replies built from them have a stable order.
        Arrays.sort(files);
        return files;
    }

    /**
     * Read the workspaces with their files.
     */
    private LinkedHashMap<File,Workspace> readWorkspaces()
    throws Exception {
        // LinkedHashMap keeps the sorted file order and ties each workspace to the file it must be
        // written back to.
        final LinkedHashMap<File,Workspace> workspaces = new LinkedHashMap<File,Workspace>();
        synchronized (lock){
            for (File file : listFiles(workspacesPath)){
                workspaces.put(file,Workspace.readFromFile(file.getPath()));
            }
        }
        return workspaces;
    }

    /**
     * Read the extensions.
     */
    private Extension[] listExtensions()
    throws Exception {
        final ArrayList<Extension> extensions = new ArrayList<Extension>();
        synchronized (lock){
            for (File file : listFiles(extensionsPath)){
                extensions.add(Extension.readFromFile(file.getPath()));
            }
        }
        return extensions.toArray(new Extension[0]);
    }

    /**
     * Add a data set to a workspace (nothing if it holds a data set of that name).
     * @return true if the data set was added.
     */
    private static boolean addDataSet(final Workspace workspace, final String name, final String permissionLevel, final String category, final boolean localised){
        // A name already present leaves the workspace unchanged and returns false, which callers
        // use to skip rewriting the file.
        if (workspace.findDataSet(name)!=null){
            return false;
        }
        final WorkspaceDataSet dataSet = new WorkspaceDataSet(name,permissionLevel);
        // Category and Localised are stored as properties of the new data set.
        dataSet.setProperty("Category",category);
        dataSet.setBooleanProperty("Localised",localised);
        workspace.getDataSets().add(dataSet);
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // IWorkspaceService
    //
    ////////////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see com.torvibex.services.workspace.publics.IWorkspaceService#findWorkspace(java.lang.String)
     */
    @Override
    public final Workspace findWorkspace(final String name)
    throws Exception {
        if (name==null){
            return null;
        }
        for (Workspace workspace : listWorkspaces()){
            // Case-insensitive, and the first match in file order wins, e.g. "lab" finds a
            // workspace named "Lab".
            if (workspace.getName().equalsIgnoreCase(name)){
                return workspace;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.torvibex.services.workspace.publics.IWorkspaceService#findWorkspaces(java.lang.String, java.lang.String[], java.util.List, java.util.List)
     */
    @Override
    public final void findWorkspaces(final String userName, final String[] groupName, final List<String> dataSetNames, final List<String> displayName)
    throws Exception {
        for (Workspace workspace : listWorkspaces()){
            // A direct user entry is enough; otherwise groups are tried in order, and the loop
            // stops at the first group the workspace has.
            boolean member = userName!=null && workspace.hasUser(userName);
            for (int i=0;groupName!=null && i<groupName.length && !member;i++){
                member = workspace.hasUserGroup(groupName[i]);
            }
            // Results are appended to the caller's lists, which are not cleared first.
            if (member){
                dataSetNames.add(workspace.getName());
                displayName.add(workspace.getDisplayName());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.torvibex.services.workspace.publics.IWorkspaceService#listWorkspaces()
     */
    @Override
    public final Workspace[] listWorkspaces()
    throws Exception {
        // Every call reads and parses all workspace files again.
        return readWorkspaces().values().toArray(new Workspace[0]);
    }

    /* (non-Javadoc)
     * @see com.torvibex.services.workspace.publics.IWorkspaceService#addDataSetForExtensionAndWorkspace(java.lang.String, java.lang.String, java.lang.String, com.torvibex.services.workspace.model.Workspace, boolean)
     */
    @Override
    public final void addDataSetForExtensionAndWorkspace(final String name, final String path, final String category, final Workspace workspace, final boolean localised)
    throws Exception {
        if (workspace==null){
            // A null workspace is an error rather than a no-op.
            throw new RuntimeException("WorkspaceService : No workspace to add data set '"+name+"' to");
        }
        // The whole read-modify-write runs under the lock; readWorkspaces takes the same lock
        // again, which Java allows because monitors are reentrant.
        synchronized (lock){
            for (Map.Entry<File,Workspace> entry : readWorkspaces().entrySet()){
                // Names match case-insensitively, so every stored workspace with a matching name
                // gets the data set, each written to its own file.
                if (entry.getValue().getName().equalsIgnoreCase(workspace.getName())
                        && addDataSet(entry.getValue(),name,path,category,localised)){
                    Message.print("WorkspaceService","Adding data set '"+name+"' to workspace '"+workspace.getName()+"'");
                    // Only workspaces that actually gained the data set are rewritten.
                    Workspace.writeToFile(entry.getKey().getPath(),entry.getValue());
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.torvibex.services.workspace.publics.IWorkspaceService#addDataSetForExtension(java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public final void addDataSetForExtension(final String name, final String path, final String category, final boolean localised)
    throws Exception {
        synchronized (lock){
            for (Map.Entry<File,Workspace> entry : readWorkspaces().entrySet()){
                // Targets every workspace holding an extension named by category; the new data
                // set's Category property is that same value.
                if (entry.getValue().findExtension(category)!=null
                        && addDataSet(entry.getValue(),name,path,category,localised)){
                    Message.print("WorkspaceService","Adding data set '"+name+"' to workspace '"+entry.getValue().getName()+"'");
                    Workspace.writeToFile(entry.getKey().getPath(),entry.getValue());
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.torvibex.services.workspace.publics.IWorkspaceService#removeDataSet(java.lang.String)
     */
    @Override
    public final void removeDataSet(final String DataSetName)
    throws Exception {
        synchronized (lock){
            for (Map.Entry<File,Workspace> entry : readWorkspaces().entrySet()){
                final Workspace workspace = entry.getValue();
                final WorkspaceDataSet dataSet = workspace.findDataSet(DataSetName);
                // The data set is removed from the workspace's list and from every display's item
                // list, and changed records whether any removal happened.
                boolean changed = dataSet!=null && workspace.removeDataSet(dataSet);
                for (DisplayList display : workspace.getDisplays()){
                    final DisplayListItem item = display.findDataSet(DataSetName);
                    if (item!=null){
                        // The |= keeps a true from an earlier removal.
                        changed |= display.getItemList().remove(item);
                    }
                }
                // Files are rewritten only for workspaces where something was removed, so an
                // unknown name changes no file.
                if (changed){
                    Message.print("WorkspaceService","Removing data set '"+DataSetName+"' from workspace '"+workspace.getName()+"'");
                    Workspace.writeToFile(entry.getKey().getPath(),workspace);
                }
            }
        }
    }
}
