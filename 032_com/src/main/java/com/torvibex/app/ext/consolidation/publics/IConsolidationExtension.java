package com.torvibex.app.ext.consolidation.publics;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;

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


}
