/*
 * Links the panorama viewer's current project to a login browser. Whenever the project changes or
 * a publication reports a connection, it collects the orbit-publication projects for which
 * isAgivUsername is true. If any of them is not connected, it opens a browser at an authorization
 * page. The token the browser later reports through setAccessToken is handed to every such
 * publication. createExtension must run before openExtension, because the viewer lookup needs the
 * stored application. openExtension must succeed before any callback arrives, because it creates
 * the browser and registers the listeners that drive this flow.
 */
package com.torvibex.app.ext.mobile_mapping_agiv;

import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.project.online.orbit.OrbitPublicationProject;
import com.torvibex.app.ext.panorama.publics.IConnectPublicationListener;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.browser.OBrowser;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

import java.util.ArrayList;
import java.util.Properties;

/**
 * One instance receives all three kinds of events: project changes, publication connects and
 * browser tokens.
 */
public final class MobileMappingAgivExtension extends AbstractExtension
  implements IConnectPublicationListener, IProjectListener,
  OBrowser.IBrowserListener {

  private Application application;

  private String name;

  private String location;

  /* Panorama viewer */

  private IPanoramaViewer panoramaViewer;

  /* Web browser */

  private OBrowser browser;

  /* Extension */

  public String getExtensionName() {
    return "mobile_mapping_agiv";
  }

  public void saveToWorkspace(String name, DataKey key) {
  }

  public void loadFromWorkspace(String name, DataKey key) {
  }

  public Object getComponent(String name) {
    return null;
  }

  public void activateWizard(String name) {
  }

  public Object doAction(String name, Object... data) throws Exception {
    return null;
  }

  public void createExtension(Application application, I_Service service,
                              String name, String location, int userLevel,
                              DataKey dataKey, Properties properties)
                              throws Exception {
    // Only the application, name and location are kept; getPanoramaViewer later needs the
    // application to find the viewer.
    this.application = application;
    this.name = name;
    this.location = location;
  }

  public void openExtension() throws Exception {
    // Calling the getter fills the panoramaViewer field, which the following lines use directly;
    // without a viewer the extension cannot work, so opening fails with a RuntimeException.
    if (getPanoramaViewer() != null) {
      // Web browser
      browser = new OBrowser(0);
      // The browser must exist before changedProject fires, because checkAgivProjects calls
      // setVisible and loadURL on it.
      browser.addBrowserListener(this);

      // Listen
      panoramaViewer.addProjectListener(this);
    } else {
      throw new RuntimeException("MobileMappingAgivExtension : Unable to find "
        + "extension 'PanoramaExtension'"
      );
    }
  }

  /**
   * Takes the qualifying runs of a group project, or the project itself when it is a single
   * publication, and returns null instead of an empty array; both callers test for null.
   */
  private OrbitPublicationProject[] getAgivPublications() {
    Project projectNode;
    ArrayList<OrbitPublicationProject> connectedPublications =
      new ArrayList<OrbitPublicationProject>();

    if ((projectNode = panoramaViewer.getProject()) != null) {
      // Project - Run
      ProjectType projectType = projectNode.getType();

      if (projectType instanceof GroupProject) {
        // Project
        GroupProject groupProject = (GroupProject) projectType;
        Project[] runs;

        if ((runs = groupProject.getRuns()) != null) {
          for (int i = 0; i < runs.length; i++) {
            Project project = runs[i];
            ProjectType runType = project.getType();

            if (runType instanceof OrbitPublicationProject) {
              OrbitPublicationProject publication =
                (OrbitPublicationProject) runType;

              // Runs of other types, and publications for which isAgivUsername is false, are
              // skipped.
              if (publication.isAgivUsername()) {
                Message.print("MobileMappingAgivExtension",
                  "Add orbit-publication (project)");

                connectedPublications.add(publication);
              }
            }
          }
        }
      } else if (projectType instanceof OrbitPublicationProject) {
        // Orbit-publication
        OrbitPublicationProject publication =
          (OrbitPublicationProject) projectType;

        if (publication.isAgivUsername()) {
          Message.print("MobileMappingAgivExtension",
            "Add orbit-publication (run)");

          connectedPublications.add(publication);
        }
      }
    }

    // No AGIV publications?
    if (connectedPublications.size() == 0) {
      return null;
    }

    return connectedPublications.toArray(
      new OrbitPublicationProject[0]);
  }

  /**
   * changedProject passes true, so each publication of a newly chosen project gets this instance
   * as its connect listener; the connect callback passes false and leaves listeners as they are.
   * Exceptions are logged rather than thrown, so the listener callbacks never fail.
   */
  private void checkAgivProjects(boolean setListener) {
    try {
      OrbitPublicationProject[] projects;

      if ((projects = getAgivPublications()) == null) {
        // No AGIV publications
        return;
      }

      Message.print("MobileMappingAgivExtension",
        "Number of orbit-publications : " + projects.length
      );

      boolean showLogin = false;

      int length = projects.length;

      for (int i = 0; i < length; i++) {
        OrbitPublicationProject project = projects[i];

        if (setListener) {
          project.setConnectListener(this);
        }

        boolean connected = project.isConnected();
        Message.print("MobileMappingAgivExtension",
            "Is connected? " + connected
        );

        // One unconnected publication is enough to show the login; for example, three publications
        // with two connected still gives showLogin true.
        if (!connected) {
          showLogin = true;
        }
      }

      Message.print("MobileMappingAgivExtension",
        "Show login panel ? " + showLogin);

      if (!showLogin) {
        // All orbit-publications are connected
        return;
      }

      OrbitPublicationProject project;
      // For example, a single publication whose service URL is "   " trims to length zero, so no
      // browser opens; with two or more publications the URL is not checked.
      if (length == 1 &&
          (project = projects[0]).getServiceURL().trim().length() == 0) {
        // One publication and service URL is empty
        return;
      }

      Message.print("MobileMappingAgivExtension",
        "Show geosecure-browser");

      // Show browser
      browser.setVisible(true);

      // The browser reports the resulting token back through setAccessToken.
      browser.loadURL("https://oauth.vlaanderen.be/authorization/ws/oauth/v2/" +
        "authorization?response_type=token&client_id=CLIENT_ID&redirect_uri=" +
        "https://viewer.example&" +
        "scope=MMAGIV MMCyclomedia"
      );

    } catch (Exception e) {
      Message.printError("MobileMappingAgivExtension", e,
        "Error while check the AGIV project"
      );
    }
  }

  public void closeExtension() throws Exception {
  }

  public Application getApplication() {
    return application;
  }

  public UIFDesktop getDesktop() {
    return getApplication().getDesktop();
  }

  public I_OrbitClient getOrbitClient() {
    return getDesktop().getOrbitClient();
  }

  public Workspace getWorkspace() {
    return getApplication().getWorkspace();
  }

  public IPanoramaViewer getPanoramaViewer() {
    // The viewer is looked up once and cached; while the lookup returns null, it is retried on
    // every call.
    if (panoramaViewer == null) {
      panoramaViewer = PanoramaExtensionUtils.getPanoramaViewer(application,
        "mobile");
    }

    return panoramaViewer;
  }

  /* IProjectListener */

  public void changedProject(IPanoramaViewer panoramaViewer) {
    Message.print("MobileMappingAgivExtension", "Changed project/run");

    // Check run
    checkAgivProjects(true);
  }

  /* IConnectPublicationListener */

  public void connectToPublication(OrbitPublicationProject publicationProject) {
    Message.print("MobileMappingAgivExtension", "Connect from publication");

    checkAgivProjects(false);
  }

  /* IBrowserListener */

  public void setAccessToken(String token) {
    // Publications are fetched again from the current project, so the token goes to those present
    // when it arrives; if none qualify, the browser stays visible.
    try {
      OrbitPublicationProject[] projects;

      if ((projects = getAgivPublications()) != null) {
        // Hide browser
        browser.setVisible(false);

        for (int i = 0; i < projects.length; i++) {
          OrbitPublicationProject project = projects[i];
          // Set access token
          project.setAccessToken(token);
        }
      }
    } catch (Exception e) {
      Message.printError("MobileMappingAgivExtension", e,
        "Error while set ACCESS token"
      );
    }
  }

}
