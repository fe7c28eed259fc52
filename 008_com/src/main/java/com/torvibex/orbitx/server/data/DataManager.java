/*
 * Keeps a server-wide cache of open datasets and answers client requests against it: listing,
 * running dataset, object and table operations, resetting, saving and checking for changes. Every
 * request path goes through openDataSet, which reuses a cached dataset by name or opens a local
 * resource file or a remote server dataset and adds it to the cache. The dataSets list is both the
 * cache and the lock object, so any code that reads or changes it does so inside synchronized
 * (dataSets). Slow work such as closing and saving runs on a snapshot or removal list taken under
 * the lock, after the lock is released. unloadDataSets and closeUnusedServers release idle
 * datasets and the remote servers left holding none of them.
 */
package com.torvibex.orbitx.server.data;

import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.orbit.core.table.AttributeRowIterator;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.RowArrayIterator;
import com.torvibex.orbit.engine.client.DataSetManager;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.operation.ChangeDataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.ResetDataSetOperation;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.DataSetPermission;
import com.torvibex.orbitx.server.config.LocalDataSetDeclaration;
import com.torvibex.orbitx.server.config.RemoteDataSetDeclaration;
import com.torvibex.orbitx.server.config.RemoteServerLogin;
import com.torvibex.orbitx.server.login.LoginManager;
import com.torvibex.orbitx.server.request.DataSetOperationReply;
import com.torvibex.orbitx.server.request.DataSetOperationRequest;
import com.torvibex.orbitx.server.request.GetResourceDriverInfoReply;
import com.torvibex.orbitx.server.request.GetResourceDriverInfoRequest;
import com.torvibex.orbitx.server.request.HasDataChangedReply;
import com.torvibex.orbitx.server.request.HasDataChangedRequest;
import com.torvibex.orbitx.server.request.ListDataSetsReply;
import com.torvibex.orbitx.server.request.ListDataSetsRequest;
import com.torvibex.orbitx.server.request.ObjectOperationReply;
import com.torvibex.orbitx.server.request.ObjectOperationRequest;
import com.torvibex.orbitx.server.request.ResetDataRequest;
import com.torvibex.orbitx.server.request.SaveDataRequest;
import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.orbitx.server.request.table.GetColumnsOperation;
import com.torvibex.orbitx.server.request.table.GetColumnsResult;
import com.torvibex.orbitx.server.request.table.GetRowsOperation;
import com.torvibex.orbitx.server.request.table.GetRowsResult;
import com.torvibex.orbitx.server.request.table.RemoteTableReply;
import com.torvibex.orbitx.server.request.table.RemoteTableRequest;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.tool.dataobject.util.MemorySize;
import com.torvibex.tool.login.UnknownLoginException;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.pattern.Pattern;
import com.torvibex.tool.setting.Settings;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Public entry points first check the license and resolve the login, then obtain a UserDataManager
 * with getUserDataManager before touching any data.
 */
public final class DataManager
{
  /**
   * Supplies the license state, declared and dynamically registered datasets, the editing switch
   * and the access logger.
   */
  private OrbitServerContext context;
  /**
   * Cache of open datasets, at most one per dataset name, because openDataSet returns an existing
   * entry before it opens anything new. Also the monitor for all cache access.
   */
  private ArrayList<EOSDataSet> dataSets;
  /**
   * Holds the connections to remote dataset servers; remote datasets are opened through it and
   * their servers are closed through it once no cached dataset uses them.
   */
  private DataSetManager dataSetManager;

  // Maximum number of runtime hours for a dataset without any access.
  // After this time the file is closed and will be opened again when it is accessed.
  private final static int MAX_OPEN_TIME = 2;

  /**
   * Only allocates state; no dataset is opened until a request needs one.
   */
  public DataManager(OrbitServerContext context) throws Exception
  {
    this.context = context;
    dataSets = new ArrayList<EOSDataSet>();
    dataSetManager = new DataSetManager();
  }

  /**
   * Datasets are closed before the remote server manager, so remote datasets are released while
   * their servers are still reachable.
   */
  public final void close() throws Exception
  {
    // Empties the cache, so a later request would open datasets again.
    closeAllDataSets();
    dataSetManager.close();
  }

  //////////////////////////////
  // Manage open datasets

  private static void closeDataSet(EOSDataSet dataSet)
  {
    // Null is ignored so callers can pass list entries without checking them.
    if (dataSet == null)
      return;
    try
    {
      Message.print("DataManager", "Closing dataset '" + dataSet.getDataSetName() + "'");
      // Failures are logged and not thrown, so one dataset that fails to close does not stop the
      // loops that close the others.
      dataSet.close2();
    }
    catch (Exception e)
    {
      Message.printError("DataManager", e, "Error while closing dataset");
    }
  }

  private void closeAllDataSets()
  {
    EOSDataSet[] openDataSets;
    synchronized (dataSets)
    {
      // Snapshot and clear under the lock, then close outside it, so other threads are not blocked
      // while files or remote connections shut down.
      openDataSets = dataSets.toArray(new EOSDataSet[0]);
      dataSets.clear();
    }
    for (int i = 0; i < openDataSets.length; i++)
      closeDataSet(openDataSets[i]);
  }

  /**
   * The whole lookup and open runs under the cache lock, so two requests for the same name cannot
   * both open it, but a slow open also delays all other cache users.
   */
  private EOSDataSet openDataSet(Login login, DataSetDeclaration decl) throws Exception
  {
    synchronized (dataSets)
    {
      // Get existing open eos dataset

      for (int i = 0; i < dataSets.size(); i++)
      {
        EOSDataSet dataSet = dataSets.get(i);
        // Lookup is by exact declaration name, a linear scan over the cache.
        if (dataSet.getDataSetName().equals(decl.getName()))
          return dataSet;
      }

      // Get dataset dynamically registered in the context

      BufferedDataSet contextDataSet = context.hasDynamicDataSet(login, decl.getName());
      // A dynamically registered dataset is wrapped and returned without being added to the cache,
      // so it is not counted against the limit and is not closed by the close, reset or unload
      // paths.
      if (contextDataSet != null)
        return new EOSLocalDataSet(decl, contextDataSet);

      // Limit the number of open datasets (according to license)

      int max = context.getMaxConcurrentDataSets();
      // A limit of zero or below means no limit. Example: max 5 with 5 cached datasets throws
      // here, before any file or server is touched; with 4 cached the open goes ahead.
      if (max > 0 && dataSets.size() >= max)
        throw new RuntimeException("DataManager : Server cannot open dataset due to license limitation (max " + max + " datasets)");

      Message.print("DataManager", "Opening dataset '" + decl.getName() + "' (" + dataSets.size() + " already open)");

      // Open new eos dataset

      EOSDataSet newDataSet = null;

      if (decl instanceof LocalDataSetDeclaration)
      {
        LocalDataSetDeclaration localDecl = (LocalDataSetDeclaration) decl;

        String name = localDecl.getName();    // dataset name
        // Meta mappings are expanded in the name, resource name and descriptor name, but the EOS
        // wrapper is built from the declaration itself.
        name = Settings.replaceMetaMappings(name);

        // Get the resource name

        String resourceName = Settings.replaceMetaMappings(localDecl.getResourceName());
        // An empty or missing resource leaves newDataSet null, which ends in the "Unable to open"
        // exception below rather than here.
        if (resourceName == null || resourceName.length() == 0)
        {
          Message.printError("DataManager", "Found no resource for dataset '" + name + "'");
          newDataSet = null;
        }
        else
        {
          // Create a new BufferedDataSet with attached resource

          DataSetDescription description = new DataSetDescription(name);
          description.setUserName(localDecl.getUserName());
          // The buffered dataset itself gets full editing rights; what a user may do is checked
          // per request against the declaration's permission list.
          DataSetPermissions permissions = DataSetPermissions.FULL_EDITING;

          BufferedDataSet bufferedDataSet = new ResourceDataSet(description, localDecl.getUserName(),
              permissions, resourceName, localDecl.getResourceDriverClassName(),
              Settings.replaceMetaMappings(localDecl.getResourceDescriptorName()),
              localDecl.getLegendName());

          // Wrap it into a EOS dataset

          newDataSet = new EOSLocalDataSet(localDecl, bufferedDataSet);

          // Register the access because the dataset is actually being loaded.
          // This ensures the dataset is not immediately released by the monitoring thread.

          bufferedDataSet.updateAccessTime();
        }
      }

      // Not an else branch, but a declaration is either local or remote here; a declaration of any
      // other type reaches the null check below and throws.
      if (decl instanceof RemoteDataSetDeclaration)
      {
        // Open dataset on remote orbit server

        RemoteDataSetDeclaration remoteDecl = (RemoteDataSetDeclaration) decl;
        RemoteServerLogin remoteLogin = remoteDecl.getRemoteServer().getLogin();
        DataSetLocation remoteLocation = new DataSetLocation(remoteLogin.getType(),
            remoteLogin.getLocation(), remoteLogin.getLocationUserName());
        // The remote location is built from the configured server login, and the remote server is
        // opened or reused through dataSetManager while the cache lock is held.
        DataSetGroup localDataSetGroup = dataSetManager.openDataSet(remoteDecl.getName(),
            remoteLocation, remoteLogin.getUserName(), remoteLogin.getPassword(), remoteLogin.getGroupName(), null);

        // Wrap it into a EOS dataset

        newDataSet = new EOSRemoteDataSet(remoteDecl, localDataSetGroup, remoteLocation);
      }

      if (newDataSet == null)
        throw new RuntimeException("DataManager : Unable to open dataset '" + decl.getName() + "'");

      // Only reached with a non-null dataset, so the cache never holds null entries added by this
      // method.
      dataSets.add(newDataSet);
      return newDataSet;
    }
  }

  public final GetResourceDriverInfoReply getResourceDriverInfo(
      GetResourceDriverInfoRequest request) throws Exception
  {
    // Does not need a login or the request contents; the reply lists the resource drivers known to
    // this server.
    return new GetResourceDriverInfoReply(ResourceDriverManager.getResourceDriverInfo());
  }

  ///////////////////////
  // Access to data sets

  private DataSetDescription getDescription(Login login, DataSetDeclaration decl)
  {
    // Fallback result holding only the name and declared user; it is returned unchanged when
    // opening fails or the declaration is neither local nor remote.
    DataSetDescription info = new DataSetDescription(decl.getName());
    info.setUserName(decl.getUserName());

    try
    {
      // Both branches open the dataset, which adds it to the cache, so listing descriptions also
      // loads every listed dataset.
      if (decl instanceof RemoteDataSetDeclaration)
      {
        EOSDataSet eosDataSet = openDataSet(login, decl);
        info = eosDataSet.getDataSetDescription();
        // The user name is set on the result of copy() rather than on the description held by the
        // open dataset, and is the declaration's user name, not the one stored in the data.
        info = info.copy();
        info.setUserName(decl.getUserName());
      }

      if (decl instanceof LocalDataSetDeclaration)
      {
        EOSDataSet eosDataSet = openDataSet(login, decl);
        info = eosDataSet.getDataSetDescription();
        info = info.copy();
        info.setUserName(decl.getUserName());
      }
    }
    catch (Exception e)
    {
      // Errors are logged and swallowed so one unreadable dataset does not stop the whole listing.
      Message.printError("DataManager", e, "Error while getting description of dataset '" + decl.getName() + "'");
    }

    return info;
  }

  private int getSpatialType(Login login, DataSetDeclaration decl) throws Exception
  {
    try
    {
      // 60 is the spatial type reported when the dataset cannot be inspected
      EOSDataSet dataSet = openDataSet(login, decl);
      // The spatial type is derived from the description together with the model definitions of
      // the open dataset.
      if (dataSet == null)
        return 60;

      // Get the spatial type from data set info

      return DataSetDescription.getSpatialType(dataSet.getDataSetDescription(), dataSet.getModelDefinitions());
    }
    catch (Exception e)
    {
      // Any failure, including the license limit in openDataSet, yields the fallback value instead
      // of an exception.
      Message.printError("DataManager", e, "Error while getting spatial type of dataset '" + decl.getName() + "'");
      return 60;
    }
  }

  public final ListDataSetsReply listDataSets(LoginManager loginManager, ListDataSetsRequest request) throws Exception
  {
    // The license check comes before the login lookup, so an unlicensed server refuses even known
    // logins.
    if (context.hasValidLicense() == false)
      throw new RuntimeException("DataManager : Server does not list datasets due to license failure");

    Login login = loginManager.find(request.getLoginIdentifier());
    if (login == null)
      throw new UnknownLoginException(request.getLoginIdentifier());

    String loginUserName = login.getUserName();
    // Group names, user name and workspace are the three inputs the permission lists match
    // against.
    String[] groupNames = login.getUserGroupNames();
    Workspace workspace = login.getWorkspace();

    ArrayList<DataSetDescription> dataSetInfoList = new ArrayList<DataSetDescription>();
    ArrayList<DataSetPermissions> permissionsList = new ArrayList<DataSetPermissions>();
    ArrayList<Integer> spatialTypesList = new ArrayList<Integer>();

    // Server-wide switch; when off, no listed dataset is reported as editable whatever its
    // permission says.
    boolean allowEditing = context.areDataSetsEditable();

    // A null name filter asks the context for all declarations visible to this login.
    DataSetDeclaration[] dataSetDecls = context.listDataSets(login, null);
    for (int i = 0; i < dataSetDecls.length; i++)
    {
      DataSetDeclaration dataSetDecl = dataSetDecls[i];
      // Null declarations are skipped here, unlike in getUserDataManager, which dereferences every
      // entry.
      if (dataSetDecl == null)
        continue;

      // Get permissions for user

      DataSetPermission perm = dataSetDecl.getPermissionList().find(dataSetDecl.getName(), groupNames, loginUserName, workspace);

      // Skip datasets without view permission

      if (perm == null || perm.isViewable() == false)
        continue;

      // Get description, permission and spatial type

      DataSetDescription info = getDescription(login, dataSetDecl);
      // Editable needs both the server switch and the per-dataset permission; the other two
      // permission flags are always false in the listing.
      boolean editable = allowEditing && perm.isEditable();
      DataSetPermissions perms = new DataSetPermissions(false, editable, false);
      int spatialType = getSpatialType(login, dataSetDecl);

      // The three lists are appended together so index i in each refers to the same dataset in the
      // reply.
      dataSetInfoList.add(info);
      permissionsList.add(perms);
      spatialTypesList.add(spatialType);
    }

    // Create result object

    DataSetDescription[] infoList = dataSetInfoList.toArray(new DataSetDescription[0]);
    DataSetPermissions[] permsList = permissionsList.toArray(new DataSetPermissions[0]);
    // Unboxed by hand because the reply takes a primitive int array.
    int[] spatList = new int[spatialTypesList.size()];
    for (int i = 0; i < spatList.length; i++)
      spatList[i] = spatialTypesList.get(i);

    Message.print("DataManager", "Listed " + infoList.length + " datasets for user '" + login.getUserName() + "'");

    return new ListDataSetsReply(infoList, permsList, spatList);
  }

  //////////////////////////
  // Access to remote tables

  public final UserDataManager getUserDataManager(Login login, String[] dataSetNames,
      boolean failIfNotFound, String logText) throws Exception
  {
    // Get the accessible data set declarations

    DataSetDeclaration[] dataSetDecls = context.listDataSets(login, dataSetNames);

    // For each declared dataset for which the user has access permission, get the eos data set

    String loginUserName = login.getUserName();
    String[] groupNames = login.getUserGroupNames();
    Workspace workspace = login.getWorkspace();

    // Capacity is the number of declarations, the most datasets that can be added.
    ArrayList<EOSDataSet> openDataSets = new ArrayList<EOSDataSet>(dataSetDecls.length);
    for (int i = 0; i < dataSetDecls.length; i++)
    {
      DataSetDeclaration dataSetDecl = dataSetDecls[i];
      // Datasets without a matching permission or without view rights are left out silently; they
      // show up only as a shorter list, which the check below catches.
      DataSetPermission perm = dataSetDecl.getPermissionList().find(dataSetDecl.getName(), groupNames, loginUserName, workspace);

      // Skip datasets to which the user has no access

      if (perm == null || perm.isViewable() == false)
        continue;

      // Get the data set

      try
      {
        EOSDataSet eosDataSet = openDataSet(login, dataSetDecl);
        if (eosDataSet != null)
          openDataSets.add(eosDataSet);
      }
      catch (UnknownHostException uhe)
      {
        Message.printError("DataManager", "Unknown host '" + uhe.getMessage() + "' while getting dataset '" + dataSetDecl.getName() + "'");
      }
      catch (Exception e)
      {
        Message.printError("DataManager", e, "Error while getting dataset '" + dataSetDecl.getName() + "'");
      }
    }

    // For the retrieved data sets, create a UserDataManager that will allow access to the data

    if (failIfNotFound && dataSetNames != null && openDataSets.size() != dataSetNames.length)
    {
      Message.print("DataManager", "Failed to find all required " + dataSetNames.length + " datasets for user '" + login.getUserName() + "'");
      for (int i = 0; i < dataSetNames.length; i++)
        Message.print("DataManager", "Required dataset " + i + " is '" + dataSetNames[i] + "'");
      Message.print("DataManager", "Found " + dataSetDecls.length + " dataset declarations");
      for (int i = 0; i < dataSetDecls.length; i++)
      {
        DataSetDeclaration dataSetDecl = dataSetDecls[i];
        DataSetPermission perm = dataSetDecl.getPermissionList().find(dataSetDecl.getName(), groupNames, loginUserName, workspace);
        boolean visible = (perm != null && perm.isViewable());
        Message.print("DataManager", "Declared dataset " + i + " is '" + dataSetDecl.getName() + "', visible? " + visible);
      }
      Message.print("DataManager", "Found " + openDataSets.size() + " active datasets");
      for (int i = 0; i < openDataSets.size(); i++)
        Message.print("DataManager", "Active dataset " + i + " is '" + openDataSets.get(i).getDataSetName() + "'");
      return null;
    }

    // Write a log entry in the access table

    context.getAccessLogger().log(openDataSets, login, logText);

    return new UserDataManager(context, login, openDataSets.toArray(new EOSDataSet[0]));
  }

  /**
   * Locks the datasets one at a time in array order by recursing one level per dataset, and runs
   * the operation in the innermost level while all locks are held. Example with three datasets:
   * lock 0, lock 1, lock 2, run, then release 2, 1, 0 as the calls return. The array must not be
   * empty. The operation runs on the group passed separately, not on the array.
   */
  private static DataSetOperationResult runOperationLocked(DataSet[] dataSets, int dataSetIndex,
    DataSetOperation operation, DataSetGroup dataSets2) throws Exception
  {
    synchronized (dataSets[dataSetIndex])
    {
      if (dataSetIndex + 1 < dataSets.length)
      {
        return runOperationLocked(dataSets, dataSetIndex + 1, operation, dataSets2);
      }
      else
      {
        return operation.runOperation(dataSets2);
      }
    }
  }
  /**
   * Example: "a.b.ResetDataSetOperation" gives "ResetDataSetOperation"; a name without a dot is
   * returned unchanged. Used only for the short text in access log entries.
   */
  private static String getSimpleName(String fullName)
  {
    int pos = fullName.lastIndexOf('.');
    if (pos < 0)
      return fullName;
    return fullName.substring(pos + 1);
  }

  public final DataSetOperationReply runOperation(LoginManager loginManager, DataSetOperationRequest request) throws Exception
  {
    if (context.hasValidLicense() == false)
      throw new RuntimeException("DataManager : Server does not run operations due to license failure");

    Login login = loginManager.find(request.getLoginIdentifier());
    if (login == null)
      throw new UnknownLoginException(request.getLoginIdentifier());

    DataSetOperation operation = request.getOperation();
    if (operation == null)
      throw new RuntimeException("DataManager : Cannot run a null operation");

    // Check if the datasets exist

    String[] dataSetNames = operation.getDataSetNames();
    // An empty name list is refused here, so getUserDataManager is never asked for "all" by
    // accident; "all" must be requested with "*".
    if (dataSetNames == null || dataSetNames.length == 0)
      throw new RuntimeException("DataManager : No datasets specified for running operation '" + operation.getClass().getName() + "'");

    // Comma-joined names, used in the log line and in the edit-permission error message.
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < dataSetNames.length; i++)
    {
      if (i > 0)
        names.append(',');
      names.append(dataSetNames[i]);
    }
    Message.print("DataManager", "Running operation '" +
        request.getOperation().getClass().getName() + "' on dataset(s) '" + names +
        "' for user '" + login.getUserName() + "'");

    // Check if we want all datasets

    boolean allowAll = (dataSetNames.length == 1 && dataSetNames[0].equals("*"));
    // A null name list means all datasets accessible to the login for getUserDataManager.
    if (allowAll)
      dataSetNames = null;

    // Get the user data set manager

    UserDataManager userMan = getUserDataManager(login, dataSetNames, true, "Operation: " +
        getSimpleName(request.getOperation().getClass().getName()));
    // Null means some requested dataset was not visible or failed to open.
    if (userMan == null)
      throw new RuntimeException("DataManager : Unable to get the dataset(s) required for running operation '" + operation.getClass().getName() + "'");

    // For reset operation: stop here, after the active datasets were removed from memory

    if (operation instanceof ResetDataSetOperation)
    {
      // The datasets were opened by getUserDataManager just before this call. Only those datasets
      // are reset: a named one must be editable by the login, and "*" skips those that are not.
      // The reply is null.
      String loginUserName = login.getUserName();
      String[] groupNames = login.getUserGroupNames();
      Workspace workspace = login.getWorkspace();
      ArrayList<String> resetNames = new ArrayList<String>();
      for (EOSDataSet userDataSet : userMan.getDataSets())
      {
        String dataSetName = userDataSet.getDataSetName();
        DataSetPermission perm = userDataSet.getPermissionList().find(dataSetName, groupNames, loginUserName, workspace);
        if (perm == null || perm.isEditable() == false)
        {
          if (allowAll)
            continue;
          throw new RuntimeException("DataManager : User '" + login.getUserName() + "' has no permission to reset dataset '" + dataSetName + "'");
        }
        resetNames.add(dataSetName);
      }
      resetDataSets(resetNames.toArray(new String[0]));
      return null;
    }

    // Don't allow operations when the datasets are in different locations
    // (e.g. we don't want to mix remote and local datasets)

    DataSetLocation[] locs = userMan.getLocations();
    // Example: one local and one remote dataset give two locations, so the operation is refused
    // before any permission check or change.
    if (locs.length > 1)
      throw new RuntimeException("DataManager : Cannot run an operation on dataset at different dataset locations '" + locs[0].getLocation() + "' and '" + locs[1].getLocation() + "'");

    // Check special permissions for changing datasets

    if (operation instanceof ChangeDataSetOperation)
    {
      // Checked before the change list is inspected, so on a read-only server even a pure data
      // change fails.
      if (context.areDataSetsEditable() == false)
        throw new RuntimeException("DataManager : The orbit server is not interactive for changes to " + "dataset(s) '" + names + "' by user '" + login.getUserName() + "'");

      ChangeDataSetOperation changeOperation = (ChangeDataSetOperation) operation;
      DataSetChangeList changes = changeOperation.getChangeList();
      // Only data changes pass; structure or display changes are refused regardless of the user's
      // permissions.
      if (changes.isStructureChange() || changes.isDisplayChange())
        throw new RuntimeException("DataManager : Structure or display changes are not allowed on an orbit server");

      // Check if the first data set can be changed by the login

      String loginUserName = login.getUserName();
      String[] groupNames = login.getUserGroupNames();
      Workspace workspace = login.getWorkspace();

      // Only the first requested dataset is checked for edit permission and marked as changed.
      EOSDataSet eosDataSet = userMan.getDataSets()[0];
      String dataSetName = eosDataSet.getDataSetName();
      DataSetPermission perm = eosDataSet.getPermissionList().find(dataSetName, groupNames, loginUserName, workspace);

      if (perm == null || perm.isEditable() == false)
        throw new RuntimeException("DataManager : User '" + login.getUserName() + "' has no permission to change dataset '" + dataSetName + "'");

      // Marked before the operation runs, so saveData will write this dataset and unloadDataSets
      // will keep it even if the operation then fails.
      eosDataSet.setChanged(true);
    }

    EOSDataSet eosDataSet = userMan.getDataSets()[0];

    // Only the first dataset decides the path; the location check above means the others share its
    // location.
    if (eosDataSet instanceof EOSRemoteDataSet)
    {
      // Remote datasets run the operation themselves

      DataSetOperationResult result = eosDataSet.runOperation(operation);
      return new DataSetOperationReply(result);
    }
    else
    {
      // Run the operation with all datasets locked

      EOSDataSet[] openDataSets = userMan.getDataSets();
      // The UserDataManager is passed as the group the operation runs on, while the same datasets
      // are locked first.
      DataSetOperationResult result = runOperationLocked(openDataSets, 0, operation, userMan);
      return new DataSetOperationReply(result);
    }
  }

  public final ObjectOperationReply runObjectOperation(LoginManager loginManager, ObjectOperationRequest request) throws Exception
  {
    if (context.hasValidLicense() == false)
      throw new RuntimeException("DataManager : Server does not run operations due to license failure");

    Login login = loginManager.find(request.getLoginIdentifier());
    if (login == null)
      throw new UnknownLoginException(request.getLoginIdentifier());

    ObjectOperation operation = request.getOperation();
    if (operation == null)
      throw new RuntimeException("DataManager : Cannot run a null operation");

    // The name is not checked for null or empty here, unlike runTableRequest; it goes straight
    // into a one-name request list.
    String dataSetName = request.getDataSetName();

    Message.print("DataManager", "Running operation '" +
        request.getOperation().getClass().getName() + "' on dataset '" + dataSetName +
        "' for user '" + login.getUserName() + "'");

    // Get the user data set manager

    UserDataManager userMan = getUserDataManager(login, new String[]{dataSetName}, true, "Operation: " +
        getSimpleName(request.getOperation().getClass().getName()));
    if (userMan == null)
      throw new RuntimeException("DataManager : Unable to get the dataset(s) required for running operation '" + operation.getClass().getName() + "'");

    // Get required parameters for the operation

    EOSDataSet eosDataSet = userMan.getDataSets()[0];
    long modelId = request.getModelId();
    ObjectRestriction[] restrictions = request.getRestrictions();
    ObjectDataMask dataMask = request.getDataMask();
    Object[] operationParams = request.getOperationParameters();

    // Run the operation on the selected dataset

    List restrictionList = null;
    // Null restrictions stay null rather than an empty list; Arrays.asList gives a fixed-size list
    // view over the request's array.
    if (restrictions != null)
      restrictionList = Arrays.asList(restrictions);

    // Unlike runOperation, no dataset lock is taken and no edit permission is checked here; that
    // is left to the dataset's own runObjectOperation.
    Object result = eosDataSet.runObjectOperation(modelId, restrictionList,
        dataMask, operation, operationParams);
    return new ObjectOperationReply(result);
  }

  public final RemoteTableReply runTableRequest(LoginManager loginManager, RemoteTableRequest request) throws Exception
  {
    if (context.hasValidLicense() == false)
      throw new RuntimeException("DataManager : Server does not run operations due to license failure");

    Login login = loginManager.find(request.getLoginIdentifier());
    if (login == null)
      throw new UnknownLoginException(request.getLoginIdentifier());

    String dataSetName = request.getDataSetName();
    if (dataSetName == null || dataSetName.length() == 0)
      throw new RuntimeException("DataManager : No dataset specified for running " +
          "request '" + request.getClass().getName() + "'");

    Message.print("DataManager", "Running table request '" +
        request.getClass().getName() + "' on dataset '" + dataSetName +
        "' for user '" + login.getUserName() + "'");

    // Get the user data set manager

    UserDataManager userMan = getUserDataManager(login, new String[]{dataSetName}, true, "TableRequest: " +
        getSimpleName(request.getClass().getName()));
    if (userMan == null)
      throw new RuntimeException("DataManager : Unable to get the dataset required for running table request '" + request.getClass().getName() + "'");

    // Looked up by name rather than by index; the table request only ever asks for this one
    // dataset.
    EOSDataSet eosDataSet = userMan.find(dataSetName);

    // Get the attribute table manager

    AttributeTableManager atm = eosDataSet.getAttributeTableManager();

    // Run table request on data set

    if (request instanceof GetColumnsOperation)
    {
      GetColumnsOperation cop = (GetColumnsOperation) request;
      Message.print("DataManager", "Getting columns of table '" + cop.getTableLocation() + "'");

      // Get columns

      AttributeTable table = atm.getTable(cop.getTableLocation(), null);
      return new GetColumnsResult(table.getColumns());
    }
    else
    if (request instanceof GetRowsOperation)
    {
      GetRowsOperation rop = (GetRowsOperation) request;
      Message.print("DataManager", "Getting rows of table '" + rop.getTableLocation() + "'");

      // Get all rows from the table

      AttributeTable table = atm.getTable(rop.getTableLocation(), null);
      // The attribute set definition and the row and column filters all come from the request.
      AttributeRowIterator iterator = table.getRows(rop.getAttributeSetDefinition(),
          rop.getRowFilter(), rop.getColumnFilter());

      // Reads all matching rows into memory before replying, so the reply size grows with the
      // filtered table.
      RowArrayIterator arrayIterator = RowArrayIterator.readRows(iterator, true);
      AttributeSet[] rows = arrayIterator.getRows();
      Message.print("DataManager", "Found " + rows.length + " rows");
      return new GetRowsResult(rows);
    }

    // Reached for any table request that is neither a column nor a row request.
    throw new RuntimeException("DataManager : Table request '" +
        request.getClass().getName() + "' not supported");
  }

  //////////////////////////////////////////////
  // Reset data sets and close unused data files

  private static boolean matchesAny(String name, String[] pattern)
  {
    // True as soon as one pattern matches; an empty pattern array gives false. Patterns use the
    // library's Pattern.matches, with the name first and the pattern second.
    for (String p : pattern)
      if (Pattern.matches(name, p))
        return true;
    return false;
  }

  /**
   * Runs under the cache lock so no dataset can be opened on a server while that server is being
   * judged unused.
   */
  private void closeUnusedServers()
  {
    synchronized (dataSets)
    {
      // Get all running data set servers

      DataSetGroup[] servers = dataSetManager.listDataSetServers();
      for (DataSetGroup server : servers)
      {
        DataSetLocation location = server.getLocation();

        // Get all running data sets from this data set server

        ArrayList<EOSDataSet> dissFromThisServer = new ArrayList<EOSDataSet>();
        // Location equality uses same(); local datasets are compared too but only match a server
        // if their location does.
        for (EOSDataSet ds : dataSets)
          if (ds.getLocation().same(location))
            dissFromThisServer.add(ds);

        // If none of the data sets is running: release the server

        if (dissFromThisServer.size() == 0)
        {
          try
          {
            Message.print("DataManager", "Closing remote server '" + location.getLocation() + "' (" + location.getType() + ")");
            // Failure to close one server is logged and the loop continues with the next server.
            dataSetManager.closeDataSetServer(location);
          }
          catch (Exception e)
          {
            Message.printError("DataManager", e, "Error while closing remote server " + location);
          }
        }
      }
    }
  }

  /**
   * A null name array resets every cached dataset; otherwise each name acts as a pattern.
   */
  private void resetDataSets(String[] dataSetNames)
  {
    // Get matching data sets

    ArrayList<EOSDataSet> resetList = new ArrayList<EOSDataSet>();
    synchronized (dataSets)
    {
      // Removing at index i only shifts entries above i, which were already visited, so no entry
      // is skipped.
      for (int i = dataSets.size() - 1; i >= 0; i--)   // go backwards because we remove items
      {
        EOSDataSet dataSet = dataSets.get(i);
        boolean matches = (dataSetNames == null || matchesAny(dataSet.getDataSetName(), dataSetNames));
        if (matches)
        {
          Message.print("DataManager", "Resetting dataset '" + dataSet.getDataSetName() + "'");

          // Removed from the cache first, so any new request opens a fresh copy instead of getting
          // the one about to be closed.
          dataSets.remove(i);
          resetList.add(dataSet);
        }
      }

      if (resetList.size() > 0)
        Message.print("DataManager", "Resetting " + resetList.size() + " datasets (" + dataSets.size() + " remaining)");
    }

    if (resetList.size() > 0)
    {
      // Wait a bit to lower the chance that clients still try to access the dataset

      try
      {
        // Runs outside the lock so other requests keep working during the two-second pause; an
        // interruption just ends the pause early.
        Thread.sleep(2000);
      }
      catch (InterruptedException e)
      {
      }

      // Close values of removed dataset 

      for (EOSDataSet dataSet : resetList)
        closeDataSet(dataSet);

      // Close servers that presently hold no dataset

      closeUnusedServers();
    }
  }

  public final ServerReply resetData(ResetDataRequest request)
  {
    Message.print("DataManager", "Received request to reset datasets (all=" +
        request.resetAll() + ",pattern='" + request.getDataSetNamePattern() + "')");

    // Example: resetAll false with pattern "roads*" resets only cached datasets whose names match
    // it. Datasets not in the cache are unaffected, and the reply is always null.
    resetDataSets(request.resetAll() ? null : new String[]{request.getDataSetNamePattern()});
    return null;
  }

  /////////////////
  // Save datasets

  public final ServerReply saveData(SaveDataRequest request)
  {
    Message.print("DataManager", "Received request to save datasets (all=" +
        request.saveAll() + ",pattern='" + request.getDataSetNamePattern() + "')");

    EOSDataSet[] openDataSets;
    // Snapshot under the lock, then save outside it, so long saves do not block other requests; a
    // dataset reset meanwhile may still be saved from the snapshot.
    synchronized (dataSets)
    {
      openDataSets = dataSets.toArray(new EOSDataSet[0]);
    }

    for (int i = 0; i < openDataSets.length; i++)
    {
      try
      {
        EOSDataSet eosDataSet = openDataSets[i];
        if (eosDataSet == null)
          continue;

        // Either every dataset or those matching the single pattern; unchanged datasets are
        // skipped even when they match.
        boolean saveThis = request.saveAll() ? true :
            Pattern.matches(eosDataSet.getDataSetName(), request.getDataSetNamePattern());

        if (saveThis && eosDataSet.hasChanged())
        {
          Message.print("DataManager", "Saving data of '" + eosDataSet.getDataSetName() + "'");
          eosDataSet.saveDataSet();
          // Cleared only after saveDataSet returns normally; a failed save leaves the flag set so
          // a later request retries it.
          eosDataSet.setChanged(false);
        }
      }
      catch (Exception e)
      {
        Message.printError("DataManager", e, "Error while saving data");
      }
    }
    return null;
  }

  //////////////////////
  // Check data sets

  public final HasDataChangedReply hasDataChanged(HasDataChangedRequest request) throws Exception
  {
    Message.print("DataManager", "Received request to check dataset changes (all=" +
        request.checkAll() + ",pattern='" + request.getDataSetNamePattern() + "')");

    EOSDataSet[] openDataSets;
    synchronized (dataSets)
    {
      openDataSets = dataSets.toArray(new EOSDataSet[0]);
    }

    for (int i = 0; i < openDataSets.length; i++)
    {
      try
      {
        EOSDataSet eosDataSet = openDataSets[i];
        if (eosDataSet == null)
          continue;

        // Same selection as saveData, but stops at the first changed match.
        boolean checkThis = request.checkAll() ? true :
            Pattern.matches(eosDataSet.getDataSetName(), request.getDataSetNamePattern());

        if (checkThis && eosDataSet.hasChanged())
          return new HasDataChangedReply(true);
      }
      catch (Exception e)
      {
        Message.printError("DataManager", e, "Error while checking data");
      }
    }

    return new HasDataChangedReply(false);
  }

  ////////////////////////////////////////////
  // Configuration changes and cyclic tasks

  public final void changedConfiguration(List<String> changedDataSetNames) throws Exception
  {
    // Remove local datasets whose name has changed in the configuration

    ArrayList<EOSDataSet> removeList = new ArrayList<EOSDataSet>();
    synchronized (dataSets)
    {
      for (int i = 0; i < dataSets.size(); i++)
      {
        EOSDataSet dataSet = dataSets.get(i);
        // Local datasets are removed only when their name is in the changed list; every remote
        // dataset is removed whatever the list holds.
        if (dataSet instanceof EOSLocalDataSet)
        {
          if (changedDataSetNames.contains(dataSet.getDataSetName()))
            removeList.add(dataSet);
          continue;
        }
        removeList.add(dataSet);   // Remove remote datasets
      }
      for (EOSDataSet dataSet : removeList)
        dataSets.remove(dataSet);
    }
    // Closing happens outside the lock; later requests reopen these datasets from the new
    // configuration.
    for (int i = 0; i < removeList.size(); i++)
    {
      EOSDataSet dataSet = removeList.get(i);
      closeDataSet(dataSet);
    }
  }

  public final void changedConfiguration() throws Exception
  {
    // Without a list of names every cached dataset is closed, local and remote.
    closeAllDataSets();
  }

  public final void unloadDataSets()
  {
    // Release all datasets that have not been accessed in a certain time

    long now = System.currentTimeMillis();

    ArrayList<EOSDataSet> removeList = new ArrayList<EOSDataSet>();
    synchronized (dataSets)
    {
      long sumCount = 0;
      long sumMemory = 0;
      for (int i = 0; i < dataSets.size(); i++)
      {
        EOSDataSet eosDataSet = dataSets.get(i);
        // The first pass only measures and logs sizes of local datasets whose model buffer is
        // loaded; it removes nothing.
        if (false == (eosDataSet instanceof EOSLocalDataSet))
          continue;   // Only measure size of local datasets

        BufferedDataSet dataSet = ((EOSLocalDataSet) eosDataSet).getContainer();
        if (false == dataSet.isModelBufferLoaded())
          continue;   // Don't measure size of file-based datasets

        try
        {
          long count = dataSet.getObjectCount();
          long memory = dataSet.getBufferMemorySize();

          sumCount += count;
          sumMemory += memory;
          Message.print("DataManager", "Dataset '" + eosDataSet.getDataSetName() +
              " has " + count + " buffered objects (in " + memory + " bytes)");
        }
        catch (Exception e)
        {
          // A dataset whose size cannot be read is logged and left out of the totals.
          Message.printError("DataManager", e, "Error while getting the object count of '" +
              eosDataSet.getDataSetName() + "'");
        }
      }

      Message.print("DataManager", "The datasets have " + sumCount +
          " buffered objects (in " + sumMemory + " bytes)");

      // For datasets that are not locally modified, release the ones that are inactive

      for (int i = dataSets.size() - 1; i >= 0; i--)
      {
        // Don't release changed datasets

        EOSDataSet dataSet = dataSets.get(i);
        if (dataSet.hasChanged())
          continue;

        // Don't release datasets that were never accessed

        long accessed = dataSet.getAccessTime();
        // An access time of zero is treated as never accessed and is never released by this pass.
        if (accessed == 0)
          continue;

        // Don't release datasets that were recently accessed

        long sinceLastAccess = now - accessed; // millisec
        // The limit is 2 * 60 * 60 * 1000 = 7,200,000 ms. Example: last access 3 hours ago gives
        // 10,800,000 ms, which is not below the limit, so the dataset may be released; 1 hour ago
        // gives 3,600,000 and it stays.
        if (sinceLastAccess < MAX_OPEN_TIME * 60 * 60 * 1000)
          continue;

        // Don't release local datasets that should be kept available

        if (dataSet instanceof EOSLocalDataSet)
        {
          // The cast relies on local datasets being built from local declarations, as openDataSet
          // does.
          LocalDataSetDeclaration decl = (LocalDataSetDeclaration) dataSet.getDeclaration();
          if (decl.getKeepAvailable())
            continue;
        }

        // Remove this inactive dataset

        dataSets.remove(i);
        removeList.add(dataSet);
      }
      if (removeList.size() > 0)
        Message.print("DataManager", "Unloading " + removeList.size() + " datasets (" + dataSets.size() + " remaining)");
    }

    // Closing and releasing servers run outside the lock, as in resetDataSets.
    if (removeList.size() > 0)
    {
      // Unload values of removed dataset 

      for (EOSDataSet eos : removeList)
        closeDataSet(eos);

      // Close servers that held only inactive dataset

      closeUnusedServers();
    }
  }

  ///////////////////
  // Status monitor

  public final void monitor(ArrayList<String> text)
  {
    // Runs under the lock so the count in the header matches the lines that follow.
    synchronized (dataSets)
    {
      text.add("");
      text.add("Data Manager (" + dataSets.size() + " datasets):");
      for (int i = 0; i < dataSets.size(); i++)
      {
        EOSDataSet eosDataSet = dataSets.get(i);
        // Changed and local or remote suffixes are added to each line whatever the load state.
        String changed = eosDataSet.hasChanged() ? " (changed)" : "";
        String location = (eosDataSet instanceof EOSRemoteDataSet) ?
            " (remote)" : " (local)";
        // Auto-read takes precedence over the load state, and the memory size is only asked for
        // when neither of the first two cases applies. Example line: " 2 : 'roads' (not loaded)
        // (local)".
        if (eosDataSet.isAutoRead())
        {
          text.add(" " + (i + 1) + " : '" + eosDataSet.getDataSetName() +
              "' (autoread)" + changed + location);
        }
        else
        if (eosDataSet.isDataLoaded() == false)
        {
          text.add(" " + (i + 1) + " : '" + eosDataSet.getDataSetName() +
              "' (not loaded)" + changed + location);
        }
        else
        {
          String sizeString = MemorySize.formatKB(eosDataSet.getDataMemorySize());
          text.add(" " + (i + 1) + " : '" + eosDataSet.getDataSetName() +
              "' (" + sizeString + ")" + changed + location);
        }
      }
    }
  }

  public final void addMemoryUse(MemoryUse use)
  {
    synchronized (dataSets)
    {
      for (int i = 0; i < dataSets.size(); i++)
      {
        EOSDataSet eosDataSet = dataSets.get(i);
        // Same selection as the measuring pass of unloadDataSets: only local datasets with a
        // loaded model buffer report memory.
        if (false == (eosDataSet instanceof EOSLocalDataSet))
          continue;

        BufferedDataSet dataSet = ((EOSLocalDataSet) eosDataSet).getContainer();
        if (false == dataSet.isModelBufferLoaded())
          continue;   // Don't measure size of file-based datasets

        try
        {
          long memory = dataSet.getBufferMemorySize();
          // Each dataset is added under its name; one failure is logged and skipped without
          // stopping the rest.
          use.add(eosDataSet.getDataSetName(), memory);
        }
        catch (Exception e)
        {
          Message.printError("DataManager", e, "Error while getting the memory size of '" +
              eosDataSet.getDataSetName() + "'");
        }
      }
    }
  }

}
