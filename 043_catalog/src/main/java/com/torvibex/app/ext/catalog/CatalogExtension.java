/*
 * Connects a catalog feature to the host application and relays between it, the server and the
 * other extensions. createExtension stores the services and builds the control center, the
 * CatalogExtern bridge and the preferences panel. openExtension then registers this object with
 * panorama viewers, delivery data-type events, the upload and catalog managers and the sidebar,
 * and closeExtension removes those registrations. In between, the public methods wrap
 * CatalogRequests calls with the service, the current login id, a catalog type and a table type.
 * Listener callbacks become server updates, table refreshes or row selections in the control
 * center.
 */
package com.torvibex.app.ext.catalog;

import com.torvibex.app.ext.catalog.control.CatalogPreferencesPanel;
import com.torvibex.app.ext.catalog.control.CatalogResourceFilter;
import com.torvibex.app.ext.catalog.control.CloudUploadMappingRun;
import com.torvibex.app.ext.catalog.control.CloudUploadResource;
import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunGroupList;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunGroupObject;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunList;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.catalog.request.GetContentReply;
import com.torvibex.app.ext.catalog.request.GetContentsReply;
import com.torvibex.app.ext.catalog.resources.server.ContentResourceList;
import com.torvibex.app.ext.catalog.resources.server.ContentResourceObject;
import com.torvibex.app.ext.delivery.publics.IChangeDataTypeListener;
import com.torvibex.app.ext.delivery2.publics.IChangeDataTypeListener2;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.ICatalogMappingListener;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.panorama.publics.ITrajectoryListener;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.catalog.manager.CatalogManager;
import com.torvibex.orbitx.uif.catalog.manager.ICatalogListener;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.cloud_upload.manager.ICloudUploadListener;
import com.torvibex.orbitx.uif.cloud_upload.manager.UploadResource;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.component.ORangeSlider;
import com.torvibex.toolx.license.LicenseRequest;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A single instance serves as the listener for every interface it implements, so its registration
 * in openExtension and removal in closeExtension must stay paired.
 */
public final class CatalogExtension extends AbstractExtension implements IChangeDataTypeListener, IChangeDataTypeListener2, ICatalogMappingListener, IProjectListener, ITrajectoryListener, SideBarAreaListener, ICatalogListener, ICloudUploadListener
{
	// service
	private Application application;
	private String extensionName;
	private String version;
	/**
	 * Passed as the first argument to every CatalogRequests call in this class.
	 */
	private I_Service service;
	/**
	 * Extension configuration that getMetaData searches for "Content.Type." entries; getMetaData
	 * also handles a null value.
	 */
	private DataKey dataKey;

	private LicenseRequest licenseRequest;
	/**
	 * True only when the second license request in checkFeatureExtractionLicense is built without
	 * throwing.
	 */
	private boolean featureExtractionProduct;

	// objects
	private ControlCenter controlCenter;
	private CatalogExtern catalogExtern;
	private CatalogPreferencesPanel preferencesPanel;
	private PluginPanel pluginPanel;

	/**
	 * Set only while doRefreshUploadResources runs, so that showResource ignores selection
	 * callbacks raised by the refresh.
	 */
	private boolean uploadRefreshing;

	@Override
	public final String getExtensionName()
	{
		return extensionName;
	}

	@Override
	public final void saveToWorkspace(String name, DataKey dataKey)
	{
		// not necessary
	}

	@Override
	public final void loadFromWorkspace(String name, DataKey dataKey)
	{
		// not necessary
	}

	/**
	 * Returns null for every id; this extension exposes no components through this lookup.
	 */
	@Override
	public final Object getComponent(String id)
	{
		return null;
	}

	@Override
	public final void activateWizard(String wizardGeoId)
	{
		// do nothing
	}

	/**
	 * The command is passed on, and the arguments are ignored. It needs controlCenter, so it works
	 * only after createExtension.
	 */
	@Override
	public final Object doAction(String command, Object... arguments) throws Exception
	{
		return DefaultSideBarArea.checkAction(command, getWorkspace(), controlCenter.getSidebarPluginPanel());
	}

	/**
	 * Runs before openExtension, which depends on controlCenter, catalogExtern and pluginPanel set
	 * here.
	 */
	@Override
	public final void createExtension(Application application, I_Service service, String extensionName, String version, int userLevel, DataKey dataKey, Properties initParameters) throws Exception
	{
		this.application = application;
		this.service = service;
		this.extensionName = extensionName;
		this.version = version;
		this.dataKey = dataKey;

		// If this constructor throws, createExtension fails before any control object is built.
		licenseRequest = new LicenseRequest("263", "Catalog", null);
		featureExtractionProduct = checkFeatureExtractionLicense();

		Message.print("CatalogExtension", "Feature Extraction Catalog? " + featureExtractionProduct);

		// Built first because CatalogExtern and the preferences panel both take the control
		// center.
		controlCenter = new ControlCenter(this);
		catalogExtern = new CatalogExtern(controlCenter);
		preferencesPanel = new CatalogPreferencesPanel(controlCenter);

		// create the plugin panel
		pluginPanel = new PluginPanel(this, preferencesPanel.getComponent())
				.setShortLabel(Settings.getLanguage("catalog.preferences.short_label", "Catalog"))
				.setLabel(Settings.getLanguage("catalog.preferences.label", "Catalog"))
				.setIcon(Resources.getImageIcon(Settings.getLanguage("catalog.preferences.icon", "prefs_catalog.png")));
	}

	/**
	 * Registers listeners with the objects prepared in createExtension. closeExtension removes
	 * each of them.
	 */
	@Override
	public final void openExtension() throws Exception
	{
		Message.print("CatalogExtension", "Open catalog extension");

		controlCenter.setTabPanelAtStartup();

		// add listeners on panorama
		IPanoramaExtension[] panoramaExtensions = getPanoramaExtensions();
		// getPanoramaExtensions may return null, and each viewer may be null. Either case is
		// skipped rather than failing the whole open.
		if (panoramaExtensions != null)
			for (int i = 0; i < panoramaExtensions.length; i++)
			{
				IPanoramaExtension panoramaExtension = panoramaExtensions[i];
				IPanoramaViewer panoramaViewer = panoramaExtension.getPanoramaViewer();
				if (panoramaViewer != null)
				{
					panoramaViewer.addCatalogListener(this);
					panoramaViewer.addProjectListener(this);
				}
			}

		// This object is passed twice, once for each delivery change-data-type listener interface
		// it implements.
		catalogExtern.addChangeDataTypeListener(this, this);

		// The upload manager may be absent, so it is checked. The catalog manager below is used
		// without a check.
		if (getCloudUploadManager() != null)
			getCloudUploadManager().addUploadListener(this);

		getCatalogManager().addCatalogListener(this);

		// add the panel with the preferences panel
		getWorkspace().getPreferencePanel().addPanel(pluginPanel);

		// add listener to the sidebar
		// to return to the Catalog view
		getWorkspace().getSidebarArea().addListener(this);
	}

	/**
	 * Mirrors openExtension step by step, removing the same listeners and the preferences panel.
	 */
	@Override
	public final void closeExtension() throws Exception
	{
		Message.print("CatalogExtension", "Close catalog extension");

		// remove listeners on panorama
		IPanoramaExtension[] panoramaExtensions = getPanoramaExtensions();
		if (panoramaExtensions != null)
			for (int i = 0; i < panoramaExtensions.length; i++)
			{
				IPanoramaExtension panoramaExtension = panoramaExtensions[i];
				IPanoramaViewer panoramaViewer = panoramaExtension.getPanoramaViewer();
				if (panoramaViewer != null)
				{
					panoramaViewer.removeCatalogListener(this);
					panoramaViewer.removeProjectListener(this);
				}
			}

		catalogExtern.removeChangeDataTypeListener(this, this);

		if (getCloudUploadManager() != null)
			getCloudUploadManager().removeUploadListener(this);

		// Unlike addCatalogListener, the removal takes no argument.
		getCatalogManager().removeCatalogListener();

		// remove the preferences panel
		getWorkspace().getPreferencePanel().removePanel(pluginPanel);

		// remove this as listener on the sidebar
		getWorkspace().getSidebarArea().removeListener(this);
	}

	/**
	 * Only whether the constructor completes matters; the object is discarded. Any exception
	 * counts as "not licensed", and the exception is not passed on.
	 */
	private static boolean checkFeatureExtractionLicense()
	{
		try
		{
			new LicenseRequest("278", "Feature Extraction Catalog", null);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public final boolean isFeatureExtractionProduct()
	{
		return featureExtractionProduct;
	}

	public final Application getApplication()
	{
		return application;
	}

	public final UIFDesktop getDesktop()
	{
		return application.getDesktop();
	}

	public final Workspace getWorkspace()
	{
		return application.getWorkspace();
	}

	public final I_OrbitClient getOrbitClient()
	{
		return application.getOrbitClient();
	}

	/**
	 * Read again for each request, so every call uses whichever login is current at that moment.
	 */
	private String getLoginId()
	{
		return application.getServerLogin().getLoginId();
	}

	/**
	 * The desktop may have no upload manager, which is why every caller checks this result for
	 * null.
	 */
	private CloudUploadManager getCloudUploadManager()
	{
		return application.getDesktop().getCloudUploadManager();
	}

	private CatalogManager getCatalogManager()
	{
		return application.getDesktop().getCatalogManager();
	}

	public final IPanoramaExtension[] getPanoramaExtensions()
	{
		return PanoramaExtensionUtils.getPanoramaExtensions(application);
	}

	public final CatalogExtern getCatalogExtern()
	{
		return catalogExtern;
	}

	public final CatalogPreferencesPanel getPreferencesPanel()
	{
		return preferencesPanel;
	}

	/**
	 * The flag brackets the refresh call. Any showResource callback made during it is dropped.
	 * When there is no upload manager, nothing happens and the flag stays false.
	 */
	public final void doRefreshUploadResources()
	{
		if (getCloudUploadManager() != null)
		{
			uploadRefreshing = true;
			getCloudUploadManager().refreshUploadResources();
			uploadRefreshing = false;
		}
	}

	/**
	 * Resource methods fix the catalog type to "catalog_resources". Mapping methods take the
	 * catalog type from their caller.
	 */
	public final String addContentResources(String contentName, String contentType)
	{
		return CatalogRequests.addContent(service, getLoginId(), "catalog_resources", contentName, contentType);
	}

	/**
	 * Returns null when there is no reply or the reply has no resource list, and the list's
	 * contents otherwise.
	 */
	public final ContentResourceObject[] getContentsResources(boolean includeParentAndArchived)
	{
		GetContentsReply reply = CatalogRequests.getContents(service, getLoginId(), "catalog_resources", null, null, null, includeParentAndArchived);
		if (reply == null)
			return null;

		ContentResourceList contentResourceList = reply.getContentResourceList();
		if (contentResourceList == null)
			return null;

		return contentResourceList.getContents();
	}

	/**
	 * Queries the run table for catalogType and passes null in place of the full declaration list
	 * that the run-group variant sends.
	 */
	public final ContentMappingRunObject[] getRunContentsMapping(String catalogType, ProjectDeclaration[] otherDeclarations, boolean alsoArchivedDeclarations)
	{
		GetContentsReply reply = CatalogRequests.getContents(service, getLoginId(), catalogType, "table_type_run", otherDeclarations, null, alsoArchivedDeclarations);
		if (reply == null)
			return null;

		ContentMappingRunList contentRunList = reply.getContentMappingRunList();
		if (contentRunList == null)
			return null;

		return contentRunList.getContents();
	}

	public final ContentMappingRunGroupObject[] getRunGroupContentsMapping(String catalogType, ProjectDeclaration[] otherDeclarations, boolean alsoArchivedDeclarations)
	{
		// Run-group queries also send every mapping-run declaration that CatalogExtern knows for
		// this catalog type.
		ProjectDeclaration[] allDeclarations = catalogExtern.getMappingRuns(catalogType);
		GetContentsReply reply = CatalogRequests.getContents(service, getLoginId(), catalogType, "table_type_run_group", otherDeclarations, allDeclarations, alsoArchivedDeclarations);
		if (reply == null)
			return null;

		ContentMappingRunGroupList contentRunGroupList = reply.getContentMappingRunGroupList();
		if (contentRunGroupList == null)
			return null;

		return contentRunGroupList.getContents();
	}

	/**
	 * Looks up one resource by declaration and content name, and returns null when the server
	 * gives no reply.
	 */
	public final ContentResourceObject getContentResource(ProjectDeclaration projectDeclaration, String contentName)
	{
		GetContentReply reply = CatalogRequests.getContent(service, getLoginId(), "catalog_resources", null, projectDeclaration, contentName);
		if (reply == null)
			return null;

		return reply.getContentResourceObject();
	}

	public final ContentMappingRunObject getRunContentMapping(String catalogType, ProjectDeclaration projectDeclaration)
	{
		// The server is asked only for declarations CatalogExtern recognises as mapping runs of
		// this type; otherwise the method returns null without a request.
		if (!catalogExtern.isMappingRun(catalogType, projectDeclaration))
			return null;

		GetContentReply reply = CatalogRequests.getContent(service, getLoginId(), catalogType, "table_type_run", projectDeclaration, null);
		if (reply == null)
			return null;

		return reply.getContentMappingRunObject();
	}

	public final ContentMappingRunGroupObject getRunGroupContentMapping(String catalogType, ProjectDeclaration projectDeclaration)
	{
		// Same guard as for runs: the server is queried only for declarations CatalogExtern
		// recognises as run groups.
		if (!catalogExtern.isMappingRunGroup(catalogType, projectDeclaration))
			return null;

		GetContentReply reply = CatalogRequests.getContent(service, getLoginId(), catalogType, "table_type_run_group", projectDeclaration, null);
		if (reply == null)
			return null;

		return reply.getContentMappingRunGroupObject();
	}

	/**
	 * Resource variants pass a folder name or content name. The mapping variants below pass null
	 * in that position.
	 */
	public final void updateArchiveResources(ProjectDeclaration projectDeclaration, boolean archived, String folderName)
	{
		CatalogRequests.updateArchive(service, getLoginId(), "catalog_resources", projectDeclaration, archived, folderName);
	}

	public final void updateArchiveMapping(String catalogType, ProjectDeclaration projectDeclaration, boolean archived)
	{
		CatalogRequests.updateArchive(service, getLoginId(), catalogType, projectDeclaration, archived, null);
	}

	public final void updateColorResources(ProjectDeclaration projectDeclaration, String color, String contentName)
	{
		CatalogRequests.updateColor(service, getLoginId(), "catalog_resources", projectDeclaration, color, contentName);
	}

	public final void updateColorMapping(String catalogType, ProjectDeclaration projectDeclaration, String color)
	{
		CatalogRequests.updateColor(service, getLoginId(), catalogType, projectDeclaration, color, null);
	}

	public final void updateContentResources(ProjectDeclaration projectDeclaration, String contentName)
	{
		CatalogRequests.updateContent(service, getLoginId(), "catalog_resources", projectDeclaration, contentName);
	}

	public final void updateContentMapping(String catalogType, ProjectDeclaration projectDeclaration)
	{
		CatalogRequests.updateContent(service, getLoginId(), catalogType, projectDeclaration, null);
	}

	public final void removeContentResources(ProjectDeclaration projectDeclaration, String contentName)
	{
		CatalogRequests.removeContent(service, getLoginId(), "catalog_resources", projectDeclaration, contentName);
	}

	/**
	 * After the server removal, the declaration type in the reply picks the matching delivery
	 * clean-up. A null reply or any other type leaves delivery untouched.
	 */
	public final void removeContentMapping(String catalogType, ProjectDeclaration projectDeclaration)
	{
		String declarationType = CatalogRequests.removeContent(service, getLoginId(), catalogType, projectDeclaration, null);
		if (declarationType != null)
		{
			Message.print("CatalogExtension", "Remove declaration in delivery extension (" + declarationType + ")");

			// "run" removes a delivery run and "run-group" removes a delivery run group; string
			// matching is exact.
			if (declarationType.equals("run"))
				catalogExtern.removeDeliveryRun(projectDeclaration);
			else if (declarationType.equals("run-group"))
				catalogExtern.removeDeliveryRunGroup(projectDeclaration);
		}
	}

	/**
	 * Returns the run declarations the server lists as unarchived for catalogType, given
	 * otherDeclarations.
	 */
	public final ProjectDeclaration[] getUnarchivedRuns(String catalogType, ProjectDeclaration[] otherDeclarations)
	{
		return CatalogRequests.getUnarchivedList(service, getLoginId(), catalogType, "table_type_run", otherDeclarations);
	}

	public final ProjectDeclaration[] getUnarchivedRunGroups(String catalogType, ProjectDeclaration[] otherDeclarations)
	{
		return CatalogRequests.getUnarchivedList(service, getLoginId(), catalogType, "table_type_run_group", otherDeclarations);
	}

	/**
	 * The resource form sends no table type and no extra declarations.
	 */
	public final ProjectDeclaration[] getUnarchivedResources()
	{
		return CatalogRequests.getUnarchivedList(service, getLoginId(), "catalog_resources", null, null);
	}

	/**
	 * Lists server-side declarations of existing runs (or run groups below) for catalogType.
	 */
	public final ProjectDeclaration[] getExistingMappingRuns(String catalogType)
	{
		return CatalogRequests.getExistingDeclarations(service, getLoginId(), catalogType, "table_type_run");
	}

	public final ProjectDeclaration[] getExistingMappingRunGroups(String catalogType)
	{
		return CatalogRequests.getExistingDeclarations(service, getLoginId(), catalogType, "table_type_run_group");
	}

	/**
	 * Checks run in order: supported format, not a temporary layer, not already added, and only
	 * then the resource is added. confirm controls only whether the error dialogs appear; the log
	 * messages are printed either way.
	 */
	public final void addToCatalog(String projectName, String username, boolean confirm)
	{
		Message.print("CatalogExtension", "Add to catalog : " + projectName + " (username = " + username + ")");

		// replace the placeholder at the end of the project name
		String nameWithoutAlign = projectName;
		// The format check and the duplicate check use the name without the trailing placeholder.
		if (GLUtils.endsWithPlaceholder(projectName))
			nameWithoutAlign = GLUtils.replacePlaceHolder(nameWithoutAlign);

		boolean simplifiedImportUpload = controlCenter.isSimplifiedImportUpload();
		String extension = Files.getExtension(nameWithoutAlign);

		// check that the extension can be added to the catalog
		if (!CatalogResourceFilter.canAddToCatalog(simplifiedImportUpload, extension))
		{
			Message.print("CatalogExtension", "Resource storage format is not supported to add catalog : " + extension);

			if (confirm)
			{
				String title = Settings.getLanguage("catalog.add.resource.dialog.title", "Add Resource to Catalog");
				String message = Settings.getLanguage("catalog.add.resource.dialog.message.not_supported", "Resource storage format is not supported to add catalog");
				MessageDialog.showErrorDialog(null, message + " : " + extension, title);
			}

			return;
		}

		// check if it is a temporary layer
		if (!GLUtils.endsWithPlaceholder(projectName) && !FileSystem.exists(projectName))
		{
			Message.print("CatalogExtension", "Not ready to use resource (temporary layer).");

			if (confirm)
			{
				String title = Settings.getLanguage("catalog.add.resource.dialog.title", "Add Resource to Catalog");
				String message = Settings.getLanguage("catalog.add.resource.dialog.message.temp_layer", "Not ready to use resource (temporary layer).");
				MessageDialog.showErrorDialog(null, message, title);
			}

			return;
		}

		// if the file already exists in the catalog, just select it
		if (controlCenter.resourceAlreadyAdded(nameWithoutAlign))
		{
			Message.print("CatalogExtension", "Resource already added!");

			// select resource in the resource catalog table
			controlCenter.showCatalogTab();
			controlCenter.setResourceType("resource_reference");
			controlCenter.showResourceInTable(nameWithoutAlign);

			return;
		}

		Message.print("CatalogExtension", "Add resource");

		controlCenter.showCatalogTab();
		controlCenter.setResourceType("resource_reference");
		// Receives the original name, placeholder included, although the duplicate check used the
		// stripped name.
		controlCenter.addResource(projectName, username);
	}

	/**
	 * Both delivery change-data-type notifications only repaint the tables; the reset flag is not
	 * used.
	 */
	@Override
	public final void changeDataType(boolean reset)
	{
		controlCenter.repaintTables();
	}

	@Override
	public final void changeDataType2(boolean reset)
	{
		controlCenter.repaintTables();
	}

	/**
	 * The slider itself is not examined; any slider change just calls the CatalogExtern checkbox
	 * selection.
	 */
	@Override
	public final void changedSlider(ORangeSlider rangeSlider)
	{
		catalogExtern.selectCheckBoxShowTrajectory();
	}

	/**
	 * Sends one update request per declaration and then refreshes the tables once. options must be
	 * non-null because its length is logged. An empty array sends no requests but still refreshes.
	 */
	@Override
	public final void changeRunsOrRunGroups(IPanoramaViewer panoramaViewer, ProjectDeclaration[] options)
	{
		String catalogType = CatalogTypes.getCatalogType(controlCenter, panoramaViewer);

		Message.print("CatalogExtension", "Changing Mapping Runs or Run-groups : " + options.length + " (" + catalogType + ")");

		for (int i = 0; i < options.length; i++)
			updateContentMapping(catalogType, options[i]);

		controlCenter.refreshMappingTablesFromListenersAfterChanging(catalogType, options);
	}

	@Override
	public final void removeRunsOrRunGroups(IPanoramaViewer panoramaViewer, ProjectDeclaration[] options)
	{
		String catalogType = CatalogTypes.getCatalogType(controlCenter, panoramaViewer);

		Message.print("CatalogExtension", "Removing Mapping Runs or Run-groups : " + options.length + " (" + catalogType + ")");

		// Each removal can also remove the matching delivery run or run group (see
		// removeContentMapping).
		for (int i = 0; i < options.length; i++)
			removeContentMapping(catalogType, options[i]);

		controlCenter.refreshMappingTablesFromListenersAfterRemoving(options);
	}

	/**
	 * The single declaration is wrapped in an array because the refresh method takes a list.
	 */
	@Override
	public final void archive(IPanoramaViewer panoramaViewer, ProjectDeclaration projectDeclaration, boolean archived)
	{
		String catalogType = CatalogTypes.getCatalogType(controlCenter, panoramaViewer);

		Message.print("CatalogExtension", "Archive Mapping Run or Run-group : " + projectDeclaration.getName() + " (" + catalogType + ")");

		updateArchiveMapping(catalogType, projectDeclaration, archived);

		controlCenter.refreshMappingTablesFromListenersAfterArchivering(new ProjectDeclaration[] { projectDeclaration });
	}

	/**
	 * Control panels are set before the repaint, and a trajectory listener for the viewer's
	 * catalog type is added on each project change.
	 */
	@Override
	public final void changedProject(IPanoramaViewer panoramaViewer)
	{
		// defines the Catalog control panels
		controlCenter.setControlPanels();
		// repaint all tables
		controlCenter.repaintTables();
		// add trajectory listener (change checkbox and change trajectory)
		String catalogType = CatalogTypes.getCatalogType(controlCenter, panoramaViewer);
		catalogExtern.addTrajectoryListener(catalogType, this);
	}

	/**
	 * Matches the panel by identity, and reacts whether it is being shown or hidden, since visible
	 * is not read.
	 */
	@Override
	public final void changedVisiblePanel(SideBarArea sidebarArea, PluginPanel panel, boolean visible)
	{
		// show the catalog tab when the catalog sidebar panel changes
		if (panel == controlCenter.getSidebarPluginPanel())
			controlCenter.showCatalogTab();
	}

	/**
	 * "Mapping Run" copies the control center's files into a new array (resources must be
	 * non-null). "Reference" returns the result of CloudUploadResource directly. Any other type
	 * gets null.
	 */
	@Override
	public final UploadResource[] getUploadResources(String objectTypeName, boolean simplified_import_upload)
	{
		if (objectTypeName.equals("Mapping Run"))
		{
			ArrayList<UploadResource> objectList = new ArrayList<>();
			UploadResource[] resources = CloudUploadMappingRun.getResourceFiles(controlCenter);
			for (int i = 0; i < resources.length; i++)
				objectList.add(resources[i]);
			return objectList.toArray(new UploadResource[0]);
		}
		else if (objectTypeName.equals("Reference"))
			return CloudUploadResource.getResourceFiles(controlCenter, simplified_import_upload);

		return null;
	}

	/**
	 * Metadata of a ".omr" mapping run keeps its own content_type when present. Otherwise one is
	 * resolved and written back. A "Mapping Run" name without ".omr", or an unknown type, returns
	 * null.
	 */
	@Override
	public final Properties getMetaData(String objectTypeName, String resourceName, String defaultContentType)
	{
		if (objectTypeName.equals("Mapping Run"))
		{
			if (resourceName.endsWith(".omr"))
			{
				Properties properties = CloudUploadMappingRun.getMetaData(resourceName);
				String contentType = properties.getProperty("content_type", null);
				if (contentType == null)
				{
					// get content type in the extension configuration
					if (defaultContentType == null)
						// mapping content type
						defaultContentType = "mms";

					if (dataKey == null)
					{
						Message.printWarning("CatalogExtension", "No catalog extension configuration");
						contentType = defaultContentType;
					}
					else
					{
						// intern content type name for Content Type
						String keyName = CloudUploadManager.getInternNameFromDefaultContentType(defaultContentType);
						// sub-key "Content.Type"
						DataKey contentTypeKey = dataKey.getChild("Content.Type." + keyName);
						if (contentTypeKey == null)
						{
							Message.printWarning("CatalogExtension", "No 'Content Type' configuration");
							contentType = defaultContentType;
						}
						else
						{
							contentType = contentTypeKey.getValue();
							if (contentType == null)
							{
								Message.printWarning("CatalogExtension", "No 'Content Type' value");
								contentType = defaultContentType;
							}
						}
					}

					// update meta data "content type"
					properties.setProperty("content_type", contentType);
				}

				return properties;
			}
		}
		else if (objectTypeName.equals("Reference"))
		{
			// References use the caller's default content type when given, and "reference"
			// otherwise. An existing content_type is kept.
			Properties properties = CloudUploadResource.getMetaData(controlCenter, resourceName);
			String contentType = properties.getProperty("content_type", null);
			if (contentType == null)
			{
				if (defaultContentType != null)
					// given content type for upload
					properties.setProperty("content_type", defaultContentType);
				else
					// default content type for reference
					properties.setProperty("content_type", "reference");
			}

			return properties;
		}

		// object type is unknown
		return null;
	}

	/**
	 * Once a ".omr" file is registered, the first mapping run using that project file is sent
	 * through changeRunsOrRunGroups again. That updates its server content and refreshes the
	 * tables. References are only registered.
	 */
	@Override
	public final void resourceRegistered(String objectTypeName, String resourceName, String logFileName, String folderName)
	{
		String username = getApplication().getUserLoginName();

		if (objectTypeName.equals("Mapping Run"))
		{
			if (resourceName.endsWith(".omr"))
			{
				CloudUploadMappingRun.resourceRegistered(resourceName, username, logFileName, folderName);

				// update catalog content
				Message.print("CatalogExtension", "Update resource in catalog after register cloud resource");

				ArrayList<MappingRunData> mappingRuns = controlCenter.getAllMappingRuns();
				if (mappingRuns != null)
					for (int i = 0; i < mappingRuns.size(); i++)
					{
						MappingRunData mappingRunData = mappingRuns.get(i);
						if (mappingRunData.sameProjectFile(resourceName))
						{
							// update server content
							// update only one resource name
							Message.print("CatalogExtension", "Update content '" + resourceName + "'");

							// The viewer is found from the run's catalog type so that
							// changeRunsOrRunGroups resolves the same catalog type again.
							IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(controlCenter, mappingRunData.getCatalogType());
							ProjectDeclaration projectDeclaration = mappingRunData.getProjectDeclaration();

							changeRunsOrRunGroups(panoramaViewer, new ProjectDeclaration[] { projectDeclaration });

							break;
						}
					}
			}
		}
		else if (objectTypeName.equals("Reference"))
			CloudUploadResource.resourceRegistered(resourceName, username, logFileName, folderName);
	}

	/**
	 * Selects the matching row in the catalog when the upload table picks a resource. It does
	 * nothing during a refresh, or in simplified import upload while the catalog tab is hidden.
	 */
	@Override
	public final void showResource(boolean simplified_import_upload, String objectTypeName, String resourceName)
	{
		// ignore resource selection from cloud upload table if refreshing
		if (uploadRefreshing)
		{
			Message.print("CatalogExtension", "Ignore resource selection from upload!");
			return;
		}

		// check if catalog tab is open
		// case of import upload
		if (simplified_import_upload && !controlCenter.isCatalogTabVisible())
		{
			Message.print("CatalogExtension", "Catalog tab is not open!");
			return;
		}

		if (objectTypeName.equals("Mapping Run"))
		{
			if (resourceName.endsWith(".omr"))
			{
				ArrayList<MappingRunData> mappingRuns = controlCenter.getAllMappingRuns();
				if (mappingRuns != null)
					for (int i = 0; i < mappingRuns.size(); i++)
					{
						MappingRunData mappingRunData = mappingRuns.get(i);
						// Only the first mapping run matching the file is shown; a ".omr" name
						// with no match changes nothing.
						if (mappingRunData.sameProjectFile(resourceName))
						{
							// select resource in the mapping table
							controlCenter.showCatalogTab();
							controlCenter.setResourceType("resource_mapping");
							controlCenter.showMappingRunInTable(resourceName);

							break;
						}
					}
			}
		}
		else if (objectTypeName.equals("Reference"))
		{
			// select resource in the resource table
			controlCenter.showCatalogTab();
			controlCenter.setResourceType("resource_reference");
			controlCenter.showResourceInTable(resourceName);
		}
	}
}
