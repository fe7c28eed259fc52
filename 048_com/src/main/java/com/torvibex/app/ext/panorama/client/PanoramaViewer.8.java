package com.torvibex.app.ext.panorama.client;
import com.torvibex.app.ext.mapping.request.AddProjectRequest;
import com.torvibex.app.ext.mapping.request.AddRunRequest;
import com.torvibex.app.ext.mapping.request.GetProjectReply;
import com.torvibex.app.ext.mapping.request.GetProjectRequest;
import com.torvibex.app.ext.mapping.request.GetRunReply;
import com.torvibex.app.ext.mapping.request.GetRunRequest;
import com.torvibex.app.ext.mapping.request.RemoveRunRequest;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.project.wizard.ChooseRunGroupStep;
import com.torvibex.app.ext.panorama.project.wizard.ChooseRunsStep;
import com.torvibex.app.ext.panorama.project.wizard.CreateRunGroupWizard;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.ActionToolBar;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayControlPanel;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.Angles;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.component.OAdvancedSlider;
import com.torvibex.tool.wizard2.StandardWizard;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

public final class PanoramaViewer implements IPanoramaViewer,
		ViewportFunctionManager.FunctionListener,
		ViewerGroup, ViewerPreferences,
		PlacePointFunction3DListener, ViewGroundPositionProvider,
		ViewPointFunctionListener, ActionListener,
		PlacePointFunctionListener, CursorManager.I_CursorSetter, ToolAction.ConsumerListener, ChangeListener, LayerUseContext, ITaskListener
{
	private Context context;
	private Element configElement;

	private StandardWizard.Context wizardContext;

	private int viewerCount;

	public final void setMinimumViewDepthVectorOverlay()
	{
		PanoramaPreferencesPanel panel = getPreferencesPanel();
		int stepDistance = panel.getMinimumViewDepthVectorOverlay();
		ObjectOverlayControlPanel c = getObjectOverlayControlPanel();
		// The step distance is applied only when an object overlay control panel exists. Otherwise
		// the preference value is read and dropped.
		if(c != null)
		{
			c.setStepDistance(stepDistance);
		}
	}

	public final void setBusyCursor()
	{
		PhotoViewer viewer;
		// The loop goes over an array copy of the viewer list, so changes to the list during the
		// loop do not disturb it.
		Object[] viewers = photoViewers.toArray();
		for(int i=0; i<viewers.length; i++)
		{
			viewer = (PhotoViewer) viewers[i];
			viewer.getSpatialViewer().getViewComponent().resetCursor();
		}
	}

	public final void clearBusyCursor()
	{
		PhotoViewer viewer;
		Object[] viewers = photoViewers.toArray();
		for(int i=0; i<viewers.length; i++)
		{
			viewer = (PhotoViewer) viewers[i];
			viewer.getSpatialViewer().getViewComponent().resetCursor();
		}
	}

	private ToolAction primaryToolAction;

	private JButton selectButton;
	private JButton focusButton;
	private JButton resetAllButton;
	private JButton browseButton;
	private JButton setupButton;
	private JButton setupAnnotationsButton;

	private JCheckBox syncCheckBox;
	private JCheckBox thumbnailCheckBox;
	private OAdvancedSlider gammaSlider;
	private ActionToolBar.Button measureToolBarButton;
	private JPanel controlPanel;
	private ToolAction openNearbyImageAction;

	private ArrayList<PhotoViewer> photoViewers;

	private StandardWizard runGroupWizard;

	private String editRunName; // set by editRun, cleared by getAction
	private boolean dirty; // set by editRun, cleared by getAction

	@Override
	public final JPanel getControlPanel()
	{
		return controlPanel;
	}

	@Override
	public final JComponent getAction(String action)
	{
		// the user isn't in a edit run category
		editRunName = null;
		dirty = false;

		if(action.equalsIgnoreCase("select"))
		{
			return selectButton;
		}
		else if(action.equalsIgnoreCase("focus"))
		{
			return focusButton;
		}
		else if(action.equalsIgnoreCase("resetAll"))
		{
			return resetAllButton;
		}
		else if(action.equalsIgnoreCase("clear"))
		{
			return browseButton;
		}
		else if(action.equalsIgnoreCase("sync"))
		{
			return syncCheckBox;
		}
		else if(action.equalsIgnoreCase("thumbnail"))
		{
			return thumbnailCheckBox;
		}
		else if(action.equalsIgnoreCase("setup"))
		{
			return setupButton;
		}
		else if(action.equalsIgnoreCase("setup_annotations"))
		{
			return setupAnnotationsButton;
		}
		else if(action.equalsIgnoreCase("gammaSlider"))
		{
			return gammaSlider.getComponent();
		}
		else if(action.equalsIgnoreCase("measure"))
		{
			// create dummy
			return new JButton("dummy");
		}
		else
		{
			// Unknown action names give null, and callers must check for it.
			return null;
		}
	}

	@Override
	public final ActionToolBar.Button getToolBarAction(String action)
	{
		if(action.equalsIgnoreCase("measure"))
		{
			return measureToolBarButton;
		}
		else
		{
			return null;
		}
	}

	@Override
	public final String getLocalCRS(ObjectWrapper object)
	{
		if(context.getProject() == null)
		{
			return null;
		}
		else
		{
			ProjectType pType = context.getProject().getType();
			return pType.getPhotoLocalCRS(object);
		}
	}

	@Override
	public final I_DataSet getPanoramaPhotoDataSet()
	{
		// With no project open this returns null. Any failure is rethrown unchecked, because this
		// method declares no exception.
		if(getProject() == null)
		{
			return null;
		}
		else
		{
			try
			{
				ProjectType pType = getProject().getType();
				return pType.getDataSet("Panorama");
			}
			catch(Exception ex)
			{
				throw new RuntimeException("PanoramaViewer : Failed to get the photo position dataset", ex);
			}
		}
	}

	private I_DataSet getPlanarDataSet()
	{
		if(getProject() == null)
		{
			return null;
		}
		else
		{
			try
			{
				ProjectType pType = getProject().getType();
				return pType.getDataSet("Planar");
			}
			catch(Exception ex)
			{
				throw new RuntimeException("PanoramaViewer : Failed to get the photo position dataset", ex);
			}
		}
	}

	public final String getPanoramaPhotoDataSetCRS() throws Exception
	{
		ProjectType pType = context.getProject().getType();
		return pType.getDataSet("Panorama").getDataSetDescription().getCRS();
	}

	@Override
	public final Coordinate getPhotoMapPosition(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getPhotoPosition(object);
	}

	@Override
	public final String getPhotoId(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getPhotoId(object);
	}

	@Override
	public final double getNorthPanAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getNorthPanAngle(object);
	}

	@Override
	public final double getNorthTiltAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getNorthTiltAngle(object);
	}

	@Override
	public final double getNorthRollAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getNorthRollAngle(object);
	}

	@Override
	public final double getVehiclePanAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getVehiclePanAngle(object);
	}

	@Override
	public final String getTimestamp(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getTimestamp(object);
	}

	@Override
	public final int getPhotoViewerCount()
	{
		return getViewerCount();
	}

	@Override
	public final IPhotoViewer getPhotoViewer(int index)
	{
		return getViewer(index);
	}

	@Override
	public final IPhotoViewer findPhotoViewer(int id)
	{
		return findViewer(id);
	}

	@Override
	public final IPhotoViewer findPhotoViewer(ObjectWrapper object)
	{
		return findViewerForObject(object);
	}

	@Override
	public final void addPhotoViewer(ObjectWrapper openObject, String panoramaCoordinateSystem, Double northPanAngle)
	{
		addPhotoViewer2(openObject, panoramaCoordinateSystem, null, northPanAngle, null, null, null,
				null, false, null,
				filterNearPhotos((ObjectWrapper[])null), null);
	}

	@Override
	public final void addPhotoViewer(Project project, String categoryName, I_DataSet ds, CRSCoordinate fos, ObjectWrapper openObject, CRSCoordinate vehicleOpenPostition)
	{
		Double tiltAngle = null;
		Double headingToPhoto = null;
		CRSCoordinate vehiclePosition = null;
		CRSCoordinate photoPosition = null;
		if(categoryName.equals("Panorama"))
		{
			if(vehicleOpenPostition != null)
			{
				// The vehicle position is transformed into the CRS of fos first, so the dx/dy
				// differences below are taken in one coordinate system.
				CRSCoordinate openPosition = vehicleOpenPostition.transformTo(fos.getCRS());

				Coordinate tmpCoordinate = openPosition.getCoordinate();
				// Only a position with a z component greater than zero counts as a full 3D photo
				// position. A missing z is checked first so getZ is not read when there is none. A
				// z of zero or below falls back to looking horizontally towards the vehicle.
				if(tmpCoordinate.getComponent("z") != null && tmpCoordinate.getZ() > 0)
				{
					photoPosition = openPosition;
				}
				else
				{
					// view towards the vehicle position
					tiltAngle = 0.0;
					Coordinate fosCoordinate = fos.getCoordinate();
					double dx = tmpCoordinate.getX() - fosCoordinate.getX();
					double dy = tmpCoordinate.getY() - fosCoordinate.getY();
					// The arguments are swapped on purpose, atan2(dx, dy), so the angle is
					// measured from north (+y) clockwise towards east (+x). For example, dx=1,
					// dy=0 gives 90 and dx=0, dy=1 gives 0. The result can be negative, e.g.
					// dx=-1, dy=0 gives -90.
					headingToPhoto = Angles.radToDeg(Math.atan2(dx, dy));
				}
			}
			else
			{
				// Without a vehicle position the view is level, and the heading comes from the
				// next photo found within the maximum search distance.
				tiltAngle = 0.0;

				// heading towards the next photo position
				headingToPhoto = calculateHeadingToNextPhoto(getViewDefinition(), project, categoryName, ds, fos, openObject, true, getMaximumSearchDistanceOpenImage());
			}
		}
		else
		{
			// For categories other than "Panorama", only a vehicle position with positive z is
			// passed on. Heading and tilt stay null here.
			if(vehicleOpenPostition != null)
			{
				CRSCoordinate openPosition = vehicleOpenPostition.transformTo(fos.getCRS());

				Coordinate tmpCoordinate = openPosition.getCoordinate();
				if(tmpCoordinate.getComponent("z") != null && tmpCoordinate.getZ() > 0)
				{
					vehiclePosition = openPosition;
				}
			}
		}

		addPhotoViewer2(openObject, categoryName, null, headingToPhoto, tiltAngle, vehiclePosition, photoPosition, null, false,
				null, filterNearPhotos((ObjectWrapper[])null), null);
	}

	@Override
	public final void removePhotoViewer(IPhotoViewer viewer)
	{
		removePhotoViewer2((PhotoViewer) viewer);
	}

	@Override
	public final void removeAllPhotoViewers()
	{
		closeAllViewers();
	}

	@Override
	public final void toFront()
	{
		TabArea tabArea = context.getApplication().getWorkspace().getTabArea();
		// The panel is shown only when it is not already showing, so an already visible tab is not
		// shown again.
		if(!tabArea.isShowingPanel(getPanoramaTab()))
		{
			tabArea.showPanel(getPanoramaTab());
		}
	}

	@Override
	public final PluginPanel getPanoramaTab()
	{
		return context.getPanoramaTab();
	}

	@Override
	public final Project openProject(String name)
	{
		if(name == null)
		{
			return null;
		}
		else
		{
			try
			{
				Message.print("PanoramaViewer", "Open run-group : "+name);
				I_Service service = getContext().getExtensionServer();
				String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
				GetProjectRequest request = new GetProjectRequest(userLoginId, name);
				GetProjectReply reply = ((GetProjectReply)service.process(request));
				ProjectDeclaration projectDec = reply.getProjectDeclaration();
				// A run-group with this name is looked up first, and only if none is found is a
				// run with the same name tried. So a run-group takes precedence over a run of the
				// same name.
				if(projectDec != null)
				{
					// we found a runGroup
					Message.print("PanoramaViewer", "OK open run-group");
					boolean isRunOpen = false;
					boolean openLegendPanel = true;
					Project newProject = ChooseRunGroupStep.openProject(this, projectDec, isRunOpen, openLegendPanel);

					return newProject;
				}
				else
				{
					Message.print("PanoramaViewer", "Open run : "+name);
					GetRunRequest request2 = new GetRunRequest(userLoginId, name);
					GetRunReply reply2 = ((GetRunReply)service.process(request2));
					projectDec = reply2.getProjectDeclaration();
					if(projectDec != null)
					{
						Message.print("PanoramaViewer", "OK open run");
						boolean isRunOpen = true;
						boolean openLegendPanel = true;
						// The open log is written only when a run is opened, never for a
						// run-group.
						Project newProject = ChooseRunGroupStep.openProject(this, projectDec, isRunOpen, openLegendPanel);
						if(newProject != null)
						{
							String userLoginName = getContext().getApplication().getUserLoginName();
							MappingUtil.writeOpenLogObject(newProject.getProjectDirectory(), userLoginName);
						}
						return newProject;
					}
					else
					{
						return null;
					}
				}
			}
			catch(Exception ex)
			{
				Message.printError("PanoramaViewer", ex, "Error while open project");
				return null;
			}
		}
	}

	@Override
	public final Project openRun(String name, boolean isRunOpen)
	{
		if(name == null)
		{
			return null;
		}
		else
		{
			try
			{
				Message.print("PanoramaViewer", "Open run : "+name);
				I_Service service = getContext().getExtensionServer();
				String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
				GetRunRequest request = new GetRunRequest(userLoginId, name);
				GetRunReply reply = ((GetRunReply)service.process(request));
				ProjectDeclaration projectDec = reply.getProjectDeclaration();
				if(projectDec != null)
				{
					Message.print("PanoramaViewer", "OK open run");

					boolean openLegendPanel = true;
					Project newProject = ChooseRunGroupStep.openProject(this, projectDec, isRunOpen, openLegendPanel);
					if(newProject != null)
					{
						String userLoginName = getContext().getApplication().getUserLoginName();
						MappingUtil.writeOpenLogObject(newProject.getProjectDirectory(), userLoginName);
					}
					return newProject;
				}
				else
				{
					return null;
				}
			}
			catch(Exception ex)
			{
				Message.printError("PanoramaViewer", ex, "Error while open run");
				return null;
			}
		}
	}

	@Override
	public final boolean createRun(String name, File projectFile, boolean isRunOpen)
	{
		// A null name or project file, or a file that does not exist, gives false without
		// contacting the server.
		if(name == null || projectFile == null)
		{
			return false;
		}
		else
		{
			try
			{
				if(projectFile.exists() == false)
				{
					return false;
				}
				else
				{
					Message.print("PanoramaViewer", "Create run with name '"+name+"' and project-file '"+projectFile.getPath()+"'");
					Properties props = new Properties();
					String projectFileAbsolutePath = projectFile.getPath();
					props.setProperty("ProjectFile", projectFileAbsolutePath);
					ProjectDeclaration projectDec = new ProjectDeclaration(name, props);
					Message.print("PanoramaViewer", "Adding run declaration");
					// addRun catches and logs its own failures. So true only means the project
					// file existed and a declaration was handed over, not that the server accepted
					// it.
					addRun(projectDec, isRunOpen);
					return true;
				}
			}
			catch(Exception ex)
			{
				Message.printError("PanoramaViewer", ex, "Error while create run");
				return false;
			}
		}
	}

	public final void addRun(ProjectDeclaration projectDec, boolean isOpen)
	{
		try
		{
			I_Service service = getContext().getExtensionServer();
			String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
			AddRunRequest addRequest = new AddRunRequest(userLoginId, projectDec);
			service.process(addRequest);

			// Catalog listeners are told about a new run only when it is opened. A new run-group
			// always informs them.
			if(isOpen)
			{
				// inform the observers that a run has changed
				informCatalogListenerWhenChangingRunsOrRunGroups(new ProjectDeclaration[]{projectDec});
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while add run");
		}
	}

	public final void addRunGroup(ProjectDeclaration addRunGroupProjectDec)
	{
		try
		{
			I_Service service = getContext().getExtensionServer();
			String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
			AddProjectRequest addRequest = new AddProjectRequest(userLoginId, addRunGroupProjectDec);
			service.process(addRequest);

			// inform the observers that a run-group has changed
			informCatalogListenerWhenChangingRunsOrRunGroups(new ProjectDeclaration[]{addRunGroupProjectDec});
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while add run-group");
		}
	}

	@Override
	public final void editRun(boolean annotationsRun, String runName, boolean dirtyFlag)
	{
		try
		{
			Project project = getProject();
			if(project == null)
			{
				Message.print("PanoramaViewer", "No run is open!");
			}
			else
			{
				ProjectType pType = project.getType();

				// Run-groups are left alone here. Only a plain run opens its setup. editRunGroup
				// handles the opposite case.
				if(pType instanceof GroupProject)
				{
					// cannot edit a runGroup
				}
				else
				{
					// edit the run
					JButton setupButton;
					if(annotationsRun)
					{
						setupButton = (JButton) getAction("setup_annotations");
					}
					else
					{
						setupButton = (JButton) getAction("setup");
					}

					// These two fields must be set after the getAction call above, because
					// getAction clears editRunName and dirty on every call. Swapping the order
					// would make the setup button always see no run name and a clean state.
					this.editRunName = runName;
					this.dirty = dirtyFlag;

					// getAction returns null for unknown names, so the click is guarded.
					if(setupButton != null)
					{
						setupButton.doClick();
					}
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while edit run");
		}
	}

	@Override
	public final void editRunGroup()
	{
		try
		{
			Project project = getProject();
			if(project == null)
			{
				Message.print("PanoramaViewer", "No run-group is open!");
			}
			else
			{
				ProjectType pType = project.getType();

				if(pType instanceof GroupProject)
				{
					// edit the runGroup
					JButton setupButton = (JButton) getAction("setup");
					setupButton.doClick();
				}
				else
				{
					// cannot edit a run
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while edit run-group");
		}
	}

	@Override
	public final void optimizeImageryRun()
	{
		getContext().openWizard("ProcessImageryRun", null);
	}

	@Override
	public final void createTemplate()
	{
		getContext().openWizard("ProcessDataRun", "Template");
	}

	@Override
	public final void createRunGroup(ProjectDeclaration[] runDecs)
	{
		try
		{
			// A null or empty array opens no wizard.
			if(runDecs == null || runDecs.length == 0)
			{
				return;
			}
			
			createRunGroup();
			
			ChooseRunsStep step = CreateRunGroupWizard.getChooseRunsStep(runGroupWizard);

			// preselect the given runs
			ArrayList<String> runItemNames = new ArrayList<String>();
			for(int i=0; i<runDecs.length; i++)
			{
				// The run names are collected in the same order as the given declarations and
				// preselected in the wizard's run step.
				runItemNames.add(runDecs[i].getName());
			}
			step.setSelectedRuns(runItemNames.toArray(new String[0]));

			CreateRunGroupWizard.initialiseCreateRunGroupWizard(runGroupWizard);
			CreateRunGroupWizard.setFocusOnComponent(runGroupWizard);
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while create run-group");
		}
	}

	@Override
	public final void openRunWizard()
	{
		try
		{
			openRun();
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while open run wizard");
		}
	}

	@Override
	public final void removeRun(ProjectDeclaration removeRunDec)
	{
		try
		{
			removeRuns(new ProjectDeclaration[]{removeRunDec});
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while remove run");
		}
	}
	   
	@Override
	public final void removeRuns(ProjectDeclaration[] removeRunDecs)
	{
		try
		{
			I_Service service = getContext().getExtensionServer();
			String userLoginId = getContext().getApplication().getServerLogin().getLoginId();

			// removeRunNames runs parallel to removeRunDecs, one name per declaration at the same
			// index.
			String[] removeRunNames = new String[removeRunDecs.length];
			for(int i=0; i<removeRunNames.length; i++)
			{
				ProjectDeclaration dec = removeRunDecs[i];
				String runNameTmp = dec.getName();
				removeRunNames[i] = runNameTmp;

				// The remove log is written into each run's project directory before the server
				// request. If a later step throws, these logs stay written and the remaining steps
				// are skipped.
				File projectFileTmp = new File(dec.getProjectFile());
				File dirTmp = projectFileTmp.getParentFile();
				String userNameTmp = getContext().getApplication().getUserLoginName();
				MappingUtil.writeRemoveLogObject(dirTmp, userNameTmp);
			}

			RemoveRunRequest mapping = new RemoveRunRequest(userLoginId, removeRunNames);
			// The order is: server removal, then run-group lists, then listeners. A failure at any
			// step leaves the later steps undone, and the failure is only logged.
			service.process(mapping);

			// remove the run from the associated run-groups
			removeRunsFromRunGroups(removeRunDecs);

			// inform the observers that run has been removed
			informCatalogListenerWhenRemovingRunsOrRunGroups(removeRunDecs);
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while remove list with runs");
		}
	}

	private void removeRunsFromRunGroups(ProjectDeclaration[] removeRunDecs) throws Exception
	{
		for(int i=0; i<removeRunDecs.length; i++)
		{
			ProjectDeclaration dec = removeRunDecs[i];
			String runName = dec.getName();
			if(runName == null)
			{
				return;
			}

			// The run-groups and their property files are read again for each run, so each pass
			// sees the lists already written by earlier passes.
			ProjectDeclaration runGroupDecs[] = getRunGroups();
			if(runGroupDecs == null)
			{
				return;
			}
			for(int j=0; j<runGroupDecs.length; j++)
			{
				ProjectDeclaration runGroupDec = runGroupDecs[j];
				Properties props = Resources.getProperties(runGroupDec.getProjectFile());
				if(props != null)
				{
					String runList = props.getProperty("RunList", "");
					// split drops trailing empty strings, and empty items never start a list, so
					// leading or doubled commas collapse. For example, ",a,b" with run "b" removed
					// becomes "a". Matching is exact and case-sensitive, and spaces around names
					// are kept.
					String runItemNames[] = runList.split(",");
					String newRunList = "";
					for(int k=0; k<runItemNames.length; k++)
					{
						String itemName = runItemNames[k];
						if(itemName.equals(runName) == false)
						{
							if(newRunList.trim().length() == 0)
							{
								newRunList = itemName;
							}
							else
							{
								newRunList = newRunList+","+itemName;
							}
						}
					}
					// The run list is rewritten even when the run was not in it, and is saved
					// straight back to the run-group project file.
					props.setProperty("RunList", newRunList);
					Resources.setProperties(runGroupDec.getProjectFile(), props, null);
				}
			}
		}
	}

	public final ArrayList<ProjectDeclaration> getRunGroupsWithRunNameInRunList(String runName)
	{
		ArrayList<ProjectDeclaration> runGroupDecs = new ArrayList<ProjectDeclaration>();

		// This method always returns a list, which is empty for a null name or after an error.
		if(runName == null)
		{
			return runGroupDecs;
		}

		try
		{
			ProjectDeclaration runGroupDecTmp[] = getRunGroups();
			if(runGroupDecTmp != null)
			{
				for(int i=0; i<runGroupDecTmp.length; i++)
				{
					ProjectDeclaration runGroupDec = runGroupDecTmp[i];
					Properties props = Resources.getProperties(runGroupDec.getProjectFile());
					if(props != null)
					{
						String runList = props.getProperty("RunList", "");
						String runItemNames[] = runList.split(",");
						for(int j=0; j<runItemNames.length; j++)
						{
							String itemName = runItemNames[j];
							// Names are compared exactly. The break adds each run-group at most
							// once even if its list repeats the name.
							if(itemName.equals(runName))
							{
								runGroupDecs.add(runGroupDec);
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while get run-groups with run-name in run-list");
		}

		return runGroupDecs;
	}
	
	public final void addRunNameToRunGroups(String runName, ArrayList<ProjectDeclaration> runGroupDecs)
	{
		if(runName == null)
		{
			return;
		}

		try
		{
			// A null run name or a null or empty run-group list does nothing.
			if(runGroupDecs == null || runGroupDecs.size() == 0)
			{
				return;
			}

			for(int j=0; j<runGroupDecs.size(); j++)
			{
				ProjectDeclaration runGroupDec = runGroupDecs.get(j);
				Properties props = Resources.getProperties(runGroupDec.getProjectFile());
				if(props != null)
				{
					String runList = props.getProperty("RunList", "");
					String runItemNames[] = runList.split(",");
					String newRunList = "";
					for(int k=0; k<runItemNames.length; k++)
					{
						String itemName = runItemNames[k];
						if(itemName.equals(runName) == false) // exclude run-name from previous run-list
						{
							if(newRunList.trim().length() == 0)
							{
								newRunList = itemName;
							}
							else
							{
								newRunList = newRunList+","+itemName;
							}
						}
					}
					// The run name is first removed from the list and then appended, so it appears
					// once and moves to the end. For example, "a,b,c" with run "b" becomes
					// "a,c,b", and an empty list becomes just "b".
					if(newRunList.trim().length() == 0)
					{
						newRunList = runName;
					}
					else
					{
						newRunList = newRunList+","+runName;
					}
					props.setProperty("RunList", newRunList);
					Resources.setProperties(runGroupDec.getProjectFile(), props, null);
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while add run-name to the run-list of the run-groups");
		}
	}
}
