/*
 * Wraps one project declaration so the server can load its Project lazily, unload it after a
 * period without access and load it again on demand. getProject uses double-checked locking on a
 * volatile field and stamps the access time; checkUnloadProject compares that stamp against a
 * caller-supplied clock, and unloadProject closes the loaded instance under the same lock. The
 * object also serves as the ProjectManager context, supplying one OrbitClient opened at
 * construction through which datasets are opened or reused.
 */
package com.torvibex.app.ext.panorama.service;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.util.ResourceMapper;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.Properties;

/**
 * A photo project on the server.
 */
public final class ServerProject implements ProjectManager.Context
{
    /**
     * Guards loading and unloading; reads of project outside it rely on the field being volatile.
     */
    private Object lock = new Object();
        
    private volatile Project project;
    /**
     * Zero until the first getProject call, and checkUnloadProject never unloads while it is zero.
     */
    private volatile long lastAccessTime;
       
    
    // Descriptor to load the project    
    private ProjectDeclaration declaration;        
    private ProjectManager projectManager;
    private I_OrbitClient orbitClient;

    /**
     * Builds a server project straight from a project file, with an empty property set,
     * declaration name "project" and no project or work directory.
     */
    public static ServerProject loadProject(String projectFile) throws Exception
    {
        Properties properties = new Properties();
        ProjectDeclaration declaration = new ProjectDeclaration("project", properties);
        declaration.setProjectFile(projectFile);
        return new ServerProject(declaration, null, null);
    }
    
    
    public ServerProject(ProjectDeclaration declaration, File projectDirectory, File workDirectory) throws Exception
    {
        this.declaration = declaration;                
        // One client is created and opened per server project and shared by every dataset this
        // context opens.
        orbitClient = OrbitClientFactory.create();
        orbitClient.open();
        projectManager = new ProjectManager(2, this, null, null, null,projectDirectory,workDirectory);
    }

    public final ProjectDeclaration getDeclaration()
    {
        return declaration;
    }

    public final String getProjectName()
    {
        return declaration.getName();
    }

    public final String getProjectFileName()
    {
        String projectFile = declaration.getProjectFile();
        projectFile = Settings.replaceMetaMappings(projectFile);
        return projectFile;
    }
       
    /**
     * Returns the current instance or null without loading it and without updating the access
     * time, so inspecting it does not keep the project alive.
     */
    public final Project peekProject()
    {
        return project;
    }
    
    public final Project getProject()
    {
        lastAccessTime = System.currentTimeMillis();
        
        if (project != null) return project;

        synchronized (lock)
        {
            // Double check test
            if (project != null) return project;

            Message.print("ServerProject","Loading project '"+getProjectName()+"'");

            Project localProject;
            try
            {
                localProject = new Project(projectManager, declaration, new ResourceMapper());
            }
            catch (Exception e)
            {
                throw new RuntimeException("ServerProject : Error while opening project",e);
            }
            // Set only after construction succeeds; a failure leaves project null so the next call
            // retries the load.
            project = localProject;

            return project;
        }
    }
    public final void unloadProject()
    {
        synchronized (lock)
        {
            Message.print("ServerProject","Unloading project '"+getProjectName()+"'");
            Project localProject = project;
            if (localProject==null) return;
            // Cleared before closing, so later getProject calls load a new instance; if close
            // throws, the field stays null and the error is rethrown unchecked.
            project = null;
            try
            {                
                localProject.close();
            }
            catch (Exception e)
            {
                throw new RuntimeException("ServerProject : Error while closing project",e);
            }
        }
    }

    public final void checkUnloadProject(long time,long inactivityPeriodMs)
    {
        // Example: last access 4000, time 10000, period 5000 gives delta 6000, so the project is
        // unloaded. The stamp is not reset, so later checks call unloadProject again, which logs
        // and returns once project is null.
        if (lastAccessTime==0) return;
        long delta = time-lastAccessTime;
        if (delta<inactivityPeriodMs) return;
        unloadProject();
    }

   

    // /////////////////////////////////////
    // Context

    @Override
    public I_OrbitClient getOrbitClient()
    {
        return orbitClient;
    }

    @Override
    public I_DataSet addDataSet(Project project, String dataSetURL, String userName) throws Exception 
    {
        // Reuse the dataset if it is already open
        I_DataSet dataSet =  orbitClient.findDataSet(dataSetURL);
        if(dataSet!=null){
            return dataSet;
        }
       return orbitClient.openDataSet(dataSetURL);
    }    
   

    @Override
    public ServerLogin getServerLogin() {
        return null;
    }

    @Override
    public I_Service getExtensionServer() {
        return null;
    }

    @Override
    public MoMaDataType getMoMaDataType() {
        return null;
    }
}
