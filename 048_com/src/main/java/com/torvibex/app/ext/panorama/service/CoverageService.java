/*
 * Serves a WFS-style interface that publishes a single feature type, Coverage, built from each
 * mapping project's simplified trajectories. doOperation dispatches on the request name.
 * GetCapabilities builds a capabilities document bounded by the requested projects, and
 * DescribeFeatureType returns the description built once in the constructor. GetFeature selects
 * projects and has addCoverage read each one's trajectories through an optional filter from
 * parseFilter, then wraps them into a GML 2.1.2 feature collection. The two-column attribute set
 * definition from the constructor is shared by the description and every feature, and it fixes the
 * order of each feature's attribute values.
 */
package com.torvibex.app.ext.panorama.service;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.Attributes;
import com.torvibex.app.ext.publisher.model.PublicationSetup;
import com.torvibex.app.ext.publisher.service.AbstractService;
import com.torvibex.app.ext.publisher.util.ErrorResponse;
import com.torvibex.app.ext.publisher.util.ServiceUser;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.transform.FilteredModel;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.filter.ext.InvertFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.plugin.gml.model.GMLVersion;
import com.torvibex.plugin.wfs.orbit.WFSServices;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.publics.IWorkspaceService;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.network.I_ServiceContainer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Besides the project manager, the only state is what the constructor builds, so requests share no
 * per-request fields.
 */
public final class CoverageService extends AbstractService {

    /**
     * Keys for the request parameters; project is read as a list of values in
     * getRequestedProjects, the others as single values.
     */
    private static final ParameterDefinition publicationNameParam = new ParameterDefinition("PublicationName", false, "");
    private static final ParameterDefinition typeNameParam = new ParameterDefinition("typename", false, "");
    private static final ParameterDefinition srsNameParam = new ParameterDefinition("srsname", false, "");
    private static final ParameterDefinition filterParam = new ParameterDefinition("filter", true, "");
    private static final ParameterDefinition projectParam = new ParameterDefinition("project", true, "");
    
    /**
     * The same qualified name is used in the feature description, the capabilities and the feature
     * collection, so all three responses name one feature type namespace.
     */
    private static final QName featureQName = new QName("https://www.vendor.example/wfs", "orbit");
    
    private ServerProjectManager projectManager;
    /**
     * Holds two columns, ProjectName then RunName; addCoverage fills value indexes 0 and 1 in that
     * same order, so adding or reordering columns here means changing it there too.
     */
    private AttributeSetDefinition attributeSetDefinition;
    /**
     * Built once in the constructor and returned unchanged by every DescribeFeatureType request.
     */
    private Document featureDescription;

    public CoverageService(I_ServiceContainer serviceContainer, ServerProjectManager projectManager) throws Exception {
        
        super("MobileMappingPublisher", serviceContainer);
        this.projectManager = projectManager;

        // Create the project attribute set for Coverage feature.
        attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        attributeSetDefinition.add(new AttributeDefinition("ProjectName", null, 8, null));
        attributeSetDefinition.add(new AttributeDefinition("RunName", null, 8, null));

        // Create the feature description document.
        featureDescription = WFSServices.createFeatureDescriptionDocument(featureQName);
        WFSServices.addFeatureDescription(featureDescription, featureQName, "Coverage", 5, attributeSetDefinition);
    }

    public final ServerProjectManager getProjectManager() {
        return projectManager;
    }

    @Override
    public final String getName() {
        return "CoverageService";
    }

    // Return the list of requested projects, if any. If the parameter is not 
    // defined, return <code>null</code>. If the returned list is empty, no
    // projects have been defined.
    
    private List<ServerProject> getRequestedProjects(Login creator, HTTPQuery query) throws Exception {
        
        // If no projects have been defined, return null.
        if (query.findParameter(projectParam) == null) {
            // A missing parameter returns null, which getFeature treats as all projects and
            // GetCapabilities as a null response; a present parameter always yields a list,
            // possibly empty.
            return null;
        }

        // Parse project names.
        List<ServerProject> projects = new ArrayList<ServerProject>();
        for (String projectName : query.getParameterValues(projectParam)) {
            // Empty values are skipped and unknown names are dropped. For example, project=A,
            // project= and project=X with X unknown give a list holding only A, and an all-unknown
            // list comes back empty rather than null.
            if (projectName.length() != 0) {
                ServerProject serverProject = projectManager.getProject(creator, projectName);
                if (serverProject == null) {
                    // Unknown projects are only logged and skipped.
                    Message.printWarning("CoverageService", "User specified unexistant project '" + projectName + "'");
                } else {
                    projects.add(serverProject);
                }
            }
        }
        return projects;
    }

    /**
     * Reads the first two space-separated numbers of a GML corner: "12.5 48.0" gives x 12.5, y
     * 48.0. Further values are ignored, and fewer than two parts throws.
     */
    private static Coordinate parseCoordinate(String xy, boolean has3d) {
        String[] xyString = xy.split(" ");
        double x = Double.parseDouble(xyString[0]);
        double y = Double.parseDouble(xyString[1]);
        return new Coord2dDouble(x, y);
    }


    /**
     * Parse a filter. Sets the flag <code>error</code> if the filter is
     * invalid, in which case <code>null</code> is returned. The extent of
     * geometries is added to <code>bounds</code>.
     */
    
    public static ObjectFilter parseFilter(ServerProject posterProject, DataSet dataSet, Element filterElement, 
                                            MBoolean error, SpatialBounds bounds, String crsCode, String targetCrsCode) {
        
        // Recurses over the filter tree with error and bounds shared at every level. An error in
        // any child makes each enclosing and, or or not return null. Every BBOX corner anywhere in
        // the tree widens the one bounds object, even under or or not. For example, two OR'ed
        // boxes (0,0)-(10,10) and (20,20)-(30,30) leave bounds spanning (0,0)-(30,30).
        String name = XMLUtil.stripPrefix(filterElement.getNodeName());
        if (name.equalsIgnoreCase("and")) {

            // A logical AND combined filter has any number of children.
            Element[] andChildren = XMLUtil.getAllChildren(filterElement);
            if (andChildren.length == 0) {
                error.set(true);
                Message.printError("CoverageService", "'And' filter has no children.");
                return null;
            }
            ObjectFilter[] filters = new ObjectFilter[andChildren.length];
            for (int i = 0; i < filters.length; i++) {
                // Every child is parsed before error is checked, so siblings after a failing child
                // are still parsed and can still add to bounds.
                filters[i] = parseFilter(posterProject, dataSet, andChildren[i], error, bounds, crsCode, targetCrsCode);
            }
            if (error.get()) {
                return null;
            }
            // With a single child, that child's filter is returned directly instead of being
            // wrapped in a combined filter; the or branch below does the same.
            if (filters.length == 1) {
                return filters[0];
            }

            return new CombinedObjectFilter(1, filters);
        }

        if (name.equalsIgnoreCase("or")) {

            // A logical OR combined filter has any number of children.
            Element[] orChildren = XMLUtil.getAllChildren(filterElement);
            if (orChildren.length == 0) {
                error.set(true);
                Message.printError("CoverageService", "'Or' filter has no children.");
                return null;
            }
            ObjectFilter[] filters = new ObjectFilter[orChildren.length];
            for (int i = 0; i < filters.length; i++) {
                filters[i] = parseFilter(posterProject, dataSet, orChildren[i], error, bounds, crsCode, targetCrsCode);
            }
            if (error.get()) {
                return null;
            }
            if (filters.length == 1) {
                return filters[0];
            }

            return new CombinedObjectFilter(2, filters);
        }

        if (name.equalsIgnoreCase("not")) {

            // A logical NOT combined filter has a single element.
            Element[] notChildren = XMLUtil.getAllChildren(filterElement);
            // Only the first child element is used, and any further children are ignored.
            ObjectFilter notFilter = parseFilter(posterProject, dataSet, notChildren[0], error, bounds, crsCode, targetCrsCode);
            if (error.get()) {
                return null;
            }
            return new InvertFilter(notFilter);
        }

        if (name.equalsIgnoreCase("bbox")) {

            // A BBOX filter has a bounding box child.
            Element boxElement = XMLUtil.getChild(filterElement, "Envelope");
            Coordinate minimumCoordinate;
            Coordinate maximumCoordinate;
            {
                String envelopeCrsCode;
                // Without srsName the envelope is taken to be in the request's target CRS;
                // otherwise the name is converted to an internal CRS code.
                String srsName = XMLUtil.getAttribute(boxElement, "srsName", null);
                if (srsName == null) {
                    envelopeCrsCode = targetCrsCode;
                } else {
                    envelopeCrsCode = CRSUtil.parseOrbitCRS(srsName);
                }
                minimumCoordinate = parseCoordinate(XMLUtil.getChildValue(boxElement, "lowerCorner"), false);
                maximumCoordinate = parseCoordinate(XMLUtil.getChildValue(boxElement, "upperCorner"), false);
                // Corners are converted in place into the data CRS only when both codes are known
                // and differ. The AreaFilter and bounds below are therefore in the data CRS
                // whenever a conversion was possible.
                if (crsCode != null && envelopeCrsCode != null && !crsCode.equals(envelopeCrsCode)) {
                    if (Transform.canTransform(envelopeCrsCode, crsCode)) {
                        // Transform to data CRS.
                        try {
                            Transform.transform(envelopeCrsCode, minimumCoordinate, crsCode, minimumCoordinate);
                            Transform.transform(envelopeCrsCode, maximumCoordinate, crsCode, maximumCoordinate);
                        } catch (Exception e) {
                            Message.printError("CoverageService", e,
                                    "Unexpected error occurred while transforming from CRS '" + envelopeCrsCode + "' to CRS '" + crsCode + "'.");
                            // Transformation problems throw instead of setting error, so they
                            // leave parseFilter as exceptions. getFeature's per-project catch then
                            // logs them and skips that project.
                            throw new RuntimeException("Unexpected error occurred while transforming from CRS '" + envelopeCrsCode + "' to CRS '" + crsCode + "'.");
                        }
                    } else {
                        throw new RuntimeException("Filer parsing failed because envelope CRS '" + envelopeCrsCode + "' cannot be converted to '" + crsCode + "'.");
                    }
                }
            }

            // Add the bounds to the overall filter bounds for filtering.
            bounds.addCoordinate(minimumCoordinate);
            bounds.addCoordinate(maximumCoordinate);
            return new AreaFilter(minimumCoordinate.getX(), minimumCoordinate.getY(), maximumCoordinate.getX(), maximumCoordinate.getY());
        }
        // Any other element name, including comparison operators, sets error and yields null.
        Message.printError("CoverageService", "Unknown filter type '" + name + "'");
        error.set(true);
        return null;
    }
    
    /**
     * Read all simplified trajectories of the given project and add them to the
     * features lists.
     */
    
    private ErrorResponse addCoverage(Login creator, ServerProject serverProject, String targetCrsCode,
                                        HTTPQuery query, ArrayList<SpatialInformationObject> featureList, 
                                        ArrayList<AttributeSet> attributeSetList) throws Exception {
        
        Message.print("CoverageService", "Adding coverage of project '" + serverProject.getProject().getName() + "'");

        // Get data set. If it is null, no simplified trajectories are available.
        I_DataSet dataSet = serverProject.getProject().getType().getDataSet("TrajectorySimplified");
        // A missing dataset is not an error: null is returned and the project simply contributes
        // no features.
        if (dataSet == null) {
            Message.printWarning("CoverageService", "Simplified coverage dataset not found of project '" + serverProject.getProject().getProjectFile() + "'");
            return null;
        }

        // Create a transformation from the data CRS to the mapping CRS.
        String dataCrsCode = serverProject.getProject().getType().getDataSet("TrajectorySimplified").getDataSetDescription().getCRS();
        CRSTransform dataToMappingTransform = null;
        if (!targetCrsCode.equalsIgnoreCase(dataCrsCode)) {
            dataToMappingTransform = new CRSTransform(dataCrsCode, targetCrsCode);
        }

        Message.print("CoverageService", "The trajectory CRS is '" + dataCrsCode + "', the target CRS is '" + targetCrsCode + "'");

        // Extract filter if any.
        SpatialBounds requestBounds = new SpatialBounds();
        ObjectFilter filter = null;
        String filterText = query.getParameterValue(filterParam);
        // A missing or blank filter leaves filter null and requestBounds without any coordinates.
        if (filterText != null && Strings.trim(filterText).length() > 0) {

            Message.print("CoverageService", "Parsing feature filter '" + filterText + "'");

            // Parse elements.
            Document filterDocument = XMLUtil.readDocumentText(filterText);
            Element[] filterElements = XMLUtil.getAllChildren(filterDocument.getDocumentElement());

            // Make sure a single filter is defined.
            if (filterElements.length != 1) {
                // The filter document's root must have exactly one child element, such as one And
                // or one BBOX. Zero or several give a 400 response, which getFeature only logs.
                return new ErrorResponse(400, "invalid_parameter", "No feature filter defined by '" + filterText + "'.");
            }
            
            // Parse filter.
            MBoolean error = new MBoolean(false);
            // requestBounds ends up in the data CRS here, because parseFilter transforms envelope
            // corners to dataCrsCode before adding them.
            filter = parseFilter(serverProject, dataSet, filterElements[0], error, requestBounds, dataCrsCode, targetCrsCode);
            if (error.get()) {
                return new ErrorResponse(400, "invalid_parameter", "Invalid feature filter '" + filterText + "'");
            }
        }

        // Check project bounds, if a bounded filter if used, and this
        // is a local project.
        if (!serverProject.getProject().getType().hasOnlinePhotos() && requestBounds.isValid()) {
            
            // Check intersection of bounds. If the project has no bounds,
            // then the bounds are invalid.
            CRSSpatialBounds projectBounds = serverProject.getProject().getEnvelopeBounds();
            // The check applies only to local projects when a filter added bounds. A project
            // without bounds, or whose bounds transformed to the data CRS have no 2D overlap with
            // the request bounds, returns null before any trajectory is read.
            if (!projectBounds.getBounds().isInvalid()) {

                // Intersect project bounds with collection bounds.
                if (!projectBounds.transformTo(dataCrsCode).getBounds().hasOverlap2D(requestBounds)) {
                    Message.print("CoverageService", "Project bounds are " + projectBounds.getBounds() + " (crs " + projectBounds.getCRS() + ")");
                    Message.print("CoverageService", "Request bounds are " + requestBounds + " (crs " + dataCrsCode + ")");
                    Message.print("CoverageService", "No photo bounds overlap with project '" + serverProject.getProject().getProjectFile() + "'");
                    return null;
                }
            } else {
                Message.print("CoverageService", "No bounds for project '" + serverProject.getProject().getProjectFile() + "'");
                return null;
            }
        }
        
        // List trajectories in bounds.
        List<ObjectWrapper> trajectories = new ArrayList<ObjectWrapper>();
        Message.print("CoverageService", "Reading simplified trajectories (bbox " + requestBounds + ")");
        // Online projects gather no trajectories; the code after this still runs with the empty
        // list and adds no features.
        if (serverProject.getProject().getType().hasOnlinePhotos()) {

            Message.printWarning("CoverageService", "Simplified trajectory for online projects is not implemented yet.");
        } else {
            
            // Read trajectories.
            ViewDefinition viewDefinition = ViewDefinition.createForBounds(requestBounds, dataCrsCode);
            int trajectoryCount = 0;
            for (ModelDefinition modelDefinition : dataSet.getModelDefinitions()) {
                ModelIterator modelIterator = dataSet.getModel(modelDefinition.getId(), viewDefinition, true, true, null);

                // Apply filter if any.
                if (filter != null) {
                    modelIterator = new FilteredModel(dataSet, modelIterator, filter);
                }
                
                // Read models.
                for (Model model = modelIterator.nextBlock(); model != null; model = modelIterator.nextBlock()) {
                    for (int i = 0; i < model.getObjectCount(); i++) {
                        SpatialInformationObject object = model.getObject(i);
                        trajectories.add(new ObjectWrapper(dataSet, modelDefinition, object));
                        trajectoryCount++;
                    }
                }
                modelIterator.close();
            }

            Message.print("CoverageService", "Read " + trajectoryCount + " trajectories");
        }

        // Read publication context and target CRS.
        String publicationContextName = query.getParameterValue(publicationNameParam);
        PublicationSetup publicationContext = null;
        // The first accessible publication whose name matches exactly, with case, is used; no
        // match leaves publicationContext null.
        if (publicationContextName != null) {
            for (Iterator<?> iterator = projectManager.getPublisherService().listAccessiblePublications(creator).iterator(); iterator.hasNext();) {
                PublicationSetup candidateContext = (PublicationSetup) iterator.next();
                if (candidateContext.name.equals(publicationContextName)) {
                    Message.print("CoverageService", "Publication context is '" + candidateContext.name + "'");
                    publicationContext = candidateContext;
                    break;
                }
            }
            
            if (publicationContext != null) {

                // Resolve publication target CRS.
                String publicationCrsCode = publicationContext.publicationCRS;
                // A null or blank publication CRS falls back to the CRS of the publication's
                // workspace when the workspace service finds one.
                if (publicationCrsCode == null || Strings.trim(publicationCrsCode).length() == 0) {

                    // Get the target workspace.
                    IWorkspaceService workspaceService = (IWorkspaceService) getServiceContainer().find("WorkspaceService");
                    Workspace targetWorkspace = workspaceService.findWorkspace(publicationContext.getWorkspaceName());
                    if (targetWorkspace != null) {
                        publicationCrsCode = targetWorkspace.getCRS();
                    }
                }
                CRSUtil.parseOrbitCRS(publicationCrsCode);
            }
        }

        // Return feature objects.
        Project mappingProject = serverProject.getProject();
        for (ObjectWrapper trajectory : trajectories) {

            // Add feature object and attribute set.
            SpatialInformationObject featureObject = trajectory.getObject();
            // Each feature gets a fresh array sized by the definition: index 0 is the project
            // name, and index 1 is the Run attribute from the Attributes set, with null passed as
            // the fallback.
            Object[] attributeValues = new Object[attributeSetDefinition.size()];
            attributeValues[0] = mappingProject.getName();
            attributeValues[1] = Attributes.getAttribute(trajectory, "Attributes", "Run", null);
            AttributeSet featureAttributeSet = AttributeSet.create(attributeSetDefinition, 0L, attributeValues, true);
            if (dataToMappingTransform != null) {
                // Transforms the object returned by copySpatial rather than the object read from
                // the model.
                featureObject = featureObject.copySpatial();
                featureObject.transform(dataToMappingTransform, false);
            }
            featureList.add(featureObject);
            // One feature and one attribute set are appended together, which keeps the two lists
            // index-aligned.
            attributeSetList.add(featureAttributeSet);
        }

        // Success also returns null; only a non-null ErrorResponse reports a rejected filter.
        return null;
    }


    private Object getFeature(Login creator, RequestHeaderReader header, HTTPQuery query) throws Exception {
        
        // Read user.
        PanoramaService.readPanoramaUser(header, query);

        // Get type names.
        String typeNames = query.getParameterValue(typeNameParam);
        // Only exactly Coverage, compared with case, is accepted; any other value gives a 400
        // response.
        if (!typeNames.equals("Coverage")) {
            return new ErrorResponse(400, "invalid_parameter", "Parameter '" + typeNameParam.getName() + "' should be 'Coverage'.");
        }

        // Extract target CRS.
        String orbitSrsCode = CRSUtil.parseOrbitCRS(query.getParameterValue(srsNameParam));

        // Select requested projects.
        List<ServerProject> projects = getRequestedProjects(creator, query);
        ServerProject[] selectedProjects;
        // null means the project parameter was absent, so every project listed for the user is
        // checked. An empty list, for example from only unknown names, checks none and gives an
        // empty collection.
        if (projects != null) {
            // Project list may be empty.
            selectedProjects = projects.toArray(new ServerProject[0]);
        } else {
            // Select all projects.
            selectedProjects = projectManager.listProjects(creator);
        }

        ArrayList<SpatialInformationObject> featureList = new ArrayList<SpatialInformationObject>();
        ArrayList<AttributeSet> attributeSetList = new ArrayList<AttributeSet>();
        Message.print("CoverageService", "Checking " + selectedProjects.length + " projects");
        for (ServerProject project : selectedProjects) {

            // A failure in one project is logged and does not stop the others, so the collection
            // holds whatever the remaining projects produced.
            try {

                // Add all features of this project.
                ErrorResponse error;
                error = addCoverage(creator, project, orbitSrsCode, query, featureList, attributeSetList);
                if (error != null) {
                    Message.printError("CoverageService", "Processing error while adding simplified trajectory of project '" + project.getProject().getName() + "'.");
                    Message.printError("CoverageService", "Error: " + error.errorCode + " : " + error.errorMessage);
                }
                
            } catch (Exception e) {
                Message.printError("CoverageService", e, "Unexpected error while adding simplified trajectory of project '" + project.getProject().getName() + "'");
            }
        }
        SpatialInformationObject[] featureArray = featureList.toArray(new SpatialInformationObject[0]);
        AttributeSet[] attributeSetArray = attributeSetList.toArray(new AttributeSet[0]);

        // Create the feature collection.
        Message.print("CoverageService", "Found " + featureArray.length + " simplified trajectories.");
        // Features are written as GML 2.1.2 with the same attribute definition used by
        // DescribeFeatureType, so each attribute array lines up with the described columns.
        return WFSServices.createFeatureCollection(featureQName, GMLVersion.V212, typeNames, null, attributeSetDefinition,
                                                    featureArray, attributeSetArray, CRS.encodeCRSCode(orbitSrsCode), null, true, new CRSPreferences(null));
    }

    @Override
    protected final Object doOperation(String requestName, Login creator, ServiceUser serviceUser,
                                        RequestHeaderReader header, HTTPQuery query, InputStream body) throws Exception {

        Message.print("CoverageService", "Running request '" + requestName + "'");

        // Check request type.
        if (requestName.equalsIgnoreCase("GetCapabilities")) {

            // Extract requested projects.
            List<ServerProject> userProjects = getRequestedProjects(creator, query);
            // Without a project parameter, GetCapabilities returns null instead of a document.
            if (userProjects == null) {
                return null;
            }
            
            // Create capabilities.
            Document capabilitiesDocument = XMLDocuments.newDocument();
            // Capabilities are written as WFS 1.1.0 under the shared feature name.
            Element wfsElement = WFSServices.addWFSCapabilities(capabilitiesDocument, "1.1.0", featureQName);

            // Add metadata.
            {
                WFSServices.addServiceIdentification(wfsElement, "Coverage",
                                                        "The coverage of mapping projects.",
                                                        new String[]{"simplified", "trajectory", "coverage"},
                                                        new Properties());

                {
                    Properties uriAddressSet = new Properties();
                    uriAddressSet.setProperty("ProviderName", "Example Geospatial Software");
                    uriAddressSet.setProperty("ProviderSite", "https://www.vendor.example/");
                    WFSServices.addServiceProvider(wfsElement, uriAddressSet);
                }
                {
                    // GML 2.1.2 is listed as the only output version, matching what GetFeature
                    // writes.
                    WFSServices.addOperationsMetadata(wfsElement, header, query, null, null, new WSCVersion[]{GMLVersion.V212});
                }
            }

            // Add capabilities.
            {
                // Advertises bbox as the only spatial operator and and, or and not as the logical
                // ones, which matches the element names parseFilter accepts.
                WFSServices.addFilterCapabilities(wfsElement,
                                                    new String[]{},
                                                    new String[]{"bbox"},
                                                    new String[]{"and", "or", "not"},
                                                    new String[]{},
                                                    new String[]{});
            }
            {
                Element featureTypeListElement = WFSServices.addFeatureTypeList(wfsElement);
                String defaultSrsName = "EPSG:4326";
                String[] otherSrsNames = new String[]{};
                SpatialBounds spatial = new SpatialBounds();
                if (userProjects == null) {
                    spatial.addXY(-180.0, -90.0);
                    spatial.addXY(180.0, 90.0);
                } else {
                    for (ServerProject project : userProjects) {
                        // Each requested project's envelope is transformed to 4326, the code of
                        // the default srs name, and merged in, so the advertised extent covers
                        // every requested project. An empty list adds nothing to the bounds.
                        spatial.add(project.getProject().getEnvelopeBounds().transformTo("4326").getBounds());
                    }
                }
                WFSServices.addFeatureType(featureTypeListElement, featureQName, "Coverage", "Coverage", defaultSrsName, otherSrsNames, spatial);
            }
            return capabilitiesDocument;
        }
        
        if (requestName.equalsIgnoreCase("DescribeFeatureType")) {

            // Get type names parameter and make sure value is correct.
            String typeNames = query.getParameterValue(typeNameParam);
            // Unlike GetFeature, which answers a wrong type name with 400, this request answers
            // with 404.
            if (!typeNames.equals("Coverage")) {
                return new ErrorResponse(404, "not_found", "Invalid feature type name '" + typeNames + "', should be 'Coverage'");
            }
            return featureDescription;
        }

        if (requestName.equalsIgnoreCase("GetFeature")) {
            return getFeature(creator, header, query);
        }

        // Any other request name produces null.
        return null;
    }
}
