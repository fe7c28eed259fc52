/*
 * Declares the query parameters for the photo position REST service and binds it, through the base
 * class, to requests whose path starts with "photoposition", keeping the project manager it is
 * constructed with.
 */
package com.torvibex.app.ext.panorama.service.rest;

import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.tool.http.query.ParameterDefinition;

/**
 * Mobile mapping REST photoposition service
 */
public class PhotoPositionOperation extends RestOperation {

    private ParameterDefinition bboxParameter = new ParameterDefinition("BBOX", false, "");
    private ParameterDefinition locationParameter = new ParameterDefinition("Location", false, "");
    private ParameterDefinition photoIdParameter = new ParameterDefinition("PhotoID", false, "");
    private ParameterDefinition searchCrsParameter = new ParameterDefinition("SearchCRS", false, "");
    private ParameterDefinition projectParameter = new ParameterDefinition("Project", false, "");
    private ParameterDefinition targetCrsParameter = new ParameterDefinition("TargetCRS", false, "");

    private ProjectManager projectManager;

    /**
     * The service name passed to the base class is the prefix matched in acceptsRequest and the
     * part stripped from the path before the remaining tokens are dispatched.
     */
    public PhotoPositionOperation(ProjectManager projectManager) {
        super("photoposition");
        this.projectManager = projectManager;
    }

}
