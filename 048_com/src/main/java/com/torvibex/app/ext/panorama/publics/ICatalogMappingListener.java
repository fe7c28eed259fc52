package com.torvibex.app.ext.panorama.publics;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;

/**
 * Interface used to notify when a run or run-groups are changed/removed/archived.
 */
public interface ICatalogMappingListener {
    
    /**
     * This method is called when runs or run-groups need changing.
     */    
    void changeRunsOrRunGroups(IPanoramaViewer panoramaViewer, ProjectDeclaration[] declarations);
    
    /**
     * This method is called when runs or run-groups need removing.
     */
    void removeRunsOrRunGroups(IPanoramaViewer panoramaViewer, ProjectDeclaration[] declarations);
    
    /**
     * This method is called when a run or run-group should be archived.
     *
     * @param declaration Points to either a run or run-group.
     * @param setNotes Overwrite Project notes.
     */
    void archive(IPanoramaViewer panoramaViewer, ProjectDeclaration declaration, boolean setNotes);
}
