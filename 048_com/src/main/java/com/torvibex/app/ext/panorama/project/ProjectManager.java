package com.torvibex.app.ext.panorama.project;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Panorama project manager.<br>
 * <br>
 * This manager stores all the information that are needed to manage the current panorama project.<br>
 * A project is associated with a name, an extension home, a UIF desktop and an TorviBex client.
 */
public final class ProjectManager {

	/**
	 * Fixed dataset user names. DTM_USERNAME maps to "DEM", not "DTM".
	 */
	public static final String PANORAMA_PHOTO_USERNAME = "Panoramas";
	public static final String PLANAR_PHOTO_USERNAME = "Planars";
	public static final String POINT_CLOUD_USERNAME = "Point Cloud";
	public static final String DISPLAY_ENVELOPE_USERNAME = "Display Envelope";
	public static final String ENVELOPE_USERNAME = "Envelope";
	public static final String ORTHO_PANORAMAS_USERNAME = "Ortho Panoramas";
	public static final String SIMPLIFIED_TRAJECTORY_USERNAME = "Simplified Trajectory";
	public static final String TRAJECTORY_USERNAME = "Trajectory";
	public static final String DTM_USERNAME = "DEM";
	
	/**
	 * These are the values expected for the constructor's mode argument; the constructor does not
	 * check them.
	 */
	public static final int CLIENT_MODE = 1;
    public static final int SERVER_MODE = 2;

	private Context context;

	private int mode;
	private String extensionHome;
	private UIFDesktop desktop;
	private String operatorName;

	private File projectListDirectory;
	private File runListDirectory;

	private Project project;
	
	/**
	 * Create a panorama extension project.
	 * @param mode Manager mode (client or server).
	 * @param context Manager context.
	 * @param extensionHome Extension home directory.
	 * @param desktop UIF desktop.
	 * @param operatorName Name of the operator.
	 * @param projectListDirectory Directory containing the list of available project of the current extension user.
	 * @param runListDirectory Directory containing the list of available runs of the current extension user.
	 */
	public ProjectManager(int mode, Context context, String extensionHome, UIFDesktop desktop, String operatorName,File projectListDirectory, File runListDirectory) throws Exception {
		// Arguments are stored as given without checks, and no project is loaded until setProject
		// is called.
		this.mode = mode;
		this.context = context;
		this.extensionHome = extensionHome;
		this.desktop = desktop;
		this.operatorName = operatorName;
		this.projectListDirectory = projectListDirectory;
		this.runListDirectory = runListDirectory;
	}
	
	public final int getMode(){
		return this.mode;
	}
	
	public final Context getContext(){
		return this.context;
	}

	/**
	 * @return Extension home directory.
	 */
	public final String getExtensionHome() {
		return this.extensionHome;
	}
	
	/**
	 * @return Extension resource directory.
	 */
	public final File getExtensionResourceMap(){
		// A new File under the extension home is built on each call, and its existence is not
		// checked.
		return new File(this.extensionHome,"resource");
	}

	/**
	 * @return Name of the operator.
	 */
	public final String getOperatorName() {
		return this.operatorName;
	}
	
	/**
	 * @return Directory containing the list of available project.
	 */
	public final File getProjectListDirectory() {
		return this.projectListDirectory;
	}

	/**
	 * @return Directory containing the list of available runs.
	 */
	public final File getRunListDirectory() {
		return this.runListDirectory;
	}


	/**
	 * @return Get TorviBex client.
	 */
	public final I_OrbitClient getOrbitClient() {
		// This delegates to the context on every call, so a null context fails here.
		return this.context.getOrbitClient();
	}

	/**
	 * @return UIF desktop containing all the UIF elements that are created by the extension.
	 */
	public final UIFDesktop getDesktop() {
		return desktop;
	}

	/**
	 * @return Current loaded project.
	 */
	public final Project getProject() {
		return project;
	}

	/**
	 * Associate a new project to this manager.
	 * @param project Project to associate to this manager.
	 */
	public final void setProject(Project project){
		// Any previous project is replaced without being closed; call closeProject first to
		// release it.
		this.project = project;
	}

	/**
	 * Close the current project.
	 * @param viewer Panorama viewer.
	 */
	public final void closeProject(PanoramaViewer viewer) {
		// Does nothing when no project is loaded, so repeated calls have no effect.
		if(project == null) {
			return;
		}
		// A failure while closing the type is only logged, so the project itself is still closed
		// and cleared.
		try {
			project.getType().close();
		} catch (Exception e) {
			Message.printError("ProjectManager",e,"Error while closing project type");
		}
		project.close();
		// Cleared so that getProject returns null after closing.
		project = null;
	}
	
	/**
	 * List all the available projects contains in the given directory.
	 * @param projectListDir Project list directory.
	 * @return Projects.
	 * @throws Exception 
	 */
	public static ProjectDeclaration[] listProjects(File projectListDir) throws Exception{
		File[] files = projectListDir.listFiles();
		// listFiles returns null when the path is not a readable directory, and that case is
		// treated as having no projects.
		if(files == null) {
			return new ProjectDeclaration[0];
		}
		// Search projects
		ArrayList<ProjectDeclaration> projects = new ArrayList<>();
		for(File file : files) {
			if(!file.isDirectory()) {
				String path = file.getName();
				// Only files ending in ".ini" are read, and the match is case-sensitive. The
				// project name is the file name without its extension, for example "Run12.ini"
				// gives "Run12".
				if(path.endsWith(".ini")){
					String name = Files.trimExtension(path); // Extract project name
					// A failure reading any one file propagates and aborts the whole listing.
					Properties properties = Resources.getProperties(file.getPath());
					ProjectDeclaration project = new ProjectDeclaration(name,properties);
					projects.add(project);
				}
			}
		}
		return projects.toArray(new ProjectDeclaration[0]);
	}
	
	/**
	 * Check if a run or a project already exists on the local project list.
	 * @param projectListDir Project list directory.
	 * @param projectName Project name.
	 * @return True if it already exist on the list or false otherwise.
	 * @throws Exception
	 */
	public static boolean isProjectExistant(File projectListDir, String projectName) throws Exception{
		boolean existant = false;
		// The directory is listed again on every call, and names are compared exactly and
		// case-sensitively.
		ProjectDeclaration[] projectDeclarations = listProjects(projectListDir);
		for(ProjectDeclaration declaration : projectDeclarations){
			if(declaration.getName().equals(projectName)){
				existant = true;
				break;
			}
		}
		return existant;
	}
	
	/**
	 * Check if a run or a project already exists in the given server project list.
	 * @param projects Server projects.
	 * @param projectName Project name.
	 * @return True if it already exist on the list or false otherwise.
	 * @throws Exception
	 */
	public static boolean isProjectInList(ServerProject[] projects, String projectName) throws Exception{
		boolean existant = false;
		for(ServerProject project : projects){
			// The search stops at the first exact, case-sensitive name match.
			if(project.getProjectName().equals(projectName)){
				existant=true;
				break;
			}
		}
		return existant;
	}
	
	/**
	 * Read a photo legend.
	 * @param projectDir Project directory.
	 * @return Photo legend.
	 * @throws Exception 
	 */
	public static Legend readPhotoLegend(File projectDir) throws Exception{
		// The legend file name is fixed. A missing file returns null rather than throwing, so
		// callers must handle null.
		File legendFile = new File(projectDir,"Panorama Positions.olg");
		if(!legendFile.exists()) {
			return null; // No legend available
		}
		return LegendStore.readLegend(legendFile.getPath()); // Read legend
	}


	public interface Context {
		public I_DataSet addDataSet(Project project, String dataSetName, String userName) throws Exception;
		public I_OrbitClient getOrbitClient();
		public ServerLogin getServerLogin();
		public I_Service getExtensionServer();
		public MoMaDataType getMoMaDataType();
	}
}
