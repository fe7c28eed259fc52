package com.torvibex.app.ext.consolidation.publics;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;

/**
 * Callers use this to raise the consolidation sidebar for one project declaration.
 */
public interface IConsolidationExtension {

    /**
     * Brings the sidebar to the front for the given project declaration.
     *
     * @param projectDeclaration The project declaration shown in the sidebar.
     */
    public void sidebarToFront(ProjectDeclaration projectDeclaration);

    public IPanoramaViewer getPanoramaViewer();

    public Project getMoMaRun();

    public String checkMoMaRun();

    public Project getMoMaRun(String folder) throws Exception;

    public Project openMoMaRun(ProjectDeclaration declaration) throws Exception;

    public TAdjustments getAdjustments(ProjectDeclaration declaration);

    public boolean isPluginPanelVisible();


}
