/*
 * Answers the point cloud HTTP service with two operations, each returning an XML document or an
 * ErrorResponse. HasPointCloud reports whether a publication's projects, or the project holding
 * one image, carry point cloud data. GetIntersection casts a ray from a photo at a given pan and
 * tilt into the point cloud and reports the hit position in several coordinate systems. Image
 * names arrive as "project/photo", are split at the first slash, and resolve through the shared
 * ServerProjectManager, which also supplies the publications the login may access. doOperation
 * dispatches on the operation name to the private builders or to inline code.
 */
package com.torvibex.app.ext.panorama.service;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.mapping.util.pointcloud.LocalPointCloud;
import com.torvibex.app.ext.mapping.util.pointcloud.PointCloudMeasurement;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.publisher.model.PublicationProject;
import com.torvibex.app.ext.publisher.model.PublicationSetup;
import com.torvibex.app.ext.publisher.service.AbstractService;
import com.torvibex.app.ext.publisher.util.ErrorResponse;
import com.torvibex.app.ext.publisher.util.ServiceUser;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.publics.IWorkspaceService;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A service to access the information about the photo points clouds.
 */
public final class PointCloudService extends AbstractService
{
    /**
     * Query parameters read by the operations; the code below treats an empty value as absent.
     */
    private static final ParameterDefinition publicationNameParam = new ParameterDefinition("PublicationName",false,"");
    private static final ParameterDefinition imageNameParam = new ParameterDefinition("ImageName",false,"");
    private static final ParameterDefinition panParam = new ParameterDefinition("Pan",false,"");
    private static final ParameterDefinition tiltParam = new ParameterDefinition("Tilt",false,"");
    private static final ParameterDefinition targetCrsParam = new ParameterDefinition("TargetCRS",false,"");
    /**
     * Supplies server projects per login and the publisher service used to list publications; set
     * once in the constructor.
     */
    private ServerProjectManager projectManager;
    
    public PointCloudService(I_ServiceContainer serviceContainer,ServerProjectManager projectManager) throws Exception
    {
        super("MobileMappingPublisher",serviceContainer);
        this.projectManager = projectManager;
    }

    public ServerProjectManager getProjectManager() {
        return projectManager;
    }

    @Override
    public String getName()
    {
        return "PointCloudService";
    }

    
    @Override
    public boolean acceptsRequest(RequestHeaderReader headerReader,HTTPQuery query, String request) throws Exception
    {
        // Requests without a SERVICE parameter are refused; otherwise both "PointCloud" and the
        // full service name match, ignoring case.
        String service = query.getParameterValue(SERVICE);
        if (service==null) return false;

        // Short form of the service name
        if (service.equalsIgnoreCase("PointCloud")) return true;

        return service.equalsIgnoreCase(getName());    
    }

    /**
     * Answers HasPointCloud for a whole publication: returns a 404 ErrorResponse when the login
     * cannot access a publication of exactly that name, otherwise a Boolean that is true only if
     * at least one project was resolved and every resolved project has a "PointCloud" dataset on
     * its type.
     */
    private Object checkPublicationPointCloud(Login login,String publicationName) throws Exception {
        // Find the publication among those accessible to the user
        PublicationSetup publication = null;
        for(Object o : projectManager.getPublisherService().listAccessiblePublications(login)) {
            PublicationSetup p = (PublicationSetup)o;
            if(p.name.equals(publicationName)) {
                publication = p;
                Message.print("PointCloudService", "Publication context is '"+p.name+"'");
                break;
            }
        }
        if (publication==null) return new ErrorResponse(404, "not_found", "Publication '"+publicationName+"' not found.");
        // Projects that may hold a point cloud
        List<Project> pointCloudContainerProjects = new ArrayList<Project>();
        // Group projects contribute each of their runs instead of themselves, so the check runs
        // per run; projects the login cannot get are logged and skipped, not treated as failures.
        for(PublicationProject ppdj : (List<PublicationProject>)(List)publication.getProjects()) {
            String projectName = ppdj.getProjectName();
            ServerProject serverProject = projectManager.getProject(login,projectName);
            if (serverProject==null) {
                Message.printWarning("PointCloudService", "Project '"+projectName+"' not found.");
                continue;
            }
            Project project = serverProject.getProject();
            project.getDataSet("PointCloud");
            if(project.getType() instanceof GroupProject) {
                GroupProject grp = (GroupProject)serverProject.getProject().getType();
                pointCloudContainerProjects.addAll(Arrays.asList(grp.getRuns()));
            } else {
                pointCloudContainerProjects.add(project);
            }
        }
        // Starts false for an empty list, so a publication with no resolvable projects reports
        // false; the loop returns at the first project lacking the dataset. Example: runs A and B
        // where only A has it stays true after A and returns false at B.
        boolean hasPointCloud = pointCloudContainerProjects.size() > 0;
        for(Project project : pointCloudContainerProjects) {
            hasPointCloud = hasPointCloud && project.getType().getDataSet("PointCloud") != null;
            if(!hasPointCloud) {
                return hasPointCloud;
            }
        }
        return hasPointCloud;

        
    }
    /**
     * Handles GetIntersection: validates ImageName, Pan and Tilt, locates the photo, intersects
     * its viewing ray with a point cloud and serializes the hit as an Intersection XML document. A
     * missing hit is not an error; the document then holds only Found set to false.
     */
    private Object buildIntersectionResponse(Login login,RequestHeaderReader headerReader, HTTPQuery query) throws Exception
    {
        MappingUser user = PanoramaService.readPanoramaUser(headerReader, query);
        String imageName = query.getParameterValue(imageNameParam);
        if (imageName.length()==0) return new ErrorResponse(400,"missing_parameter", "Missing parameter value '"+imageNameParam.getName()+"'");
        String strPan = query.getParameterValue(panParam);
        if (strPan.length()==0) return new ErrorResponse(400,"missing_parameter", "Missing parameter value '"+panParam.getName()+"'");
        // Pan and tilt are parsed with 0.0 passed as the default value; only an empty string is
        // rejected above.
        double pan = Numbers.getDouble(strPan,0.0);
        String strTilt = query.getParameterValue(tiltParam);
        if (strTilt.length()==0) return new ErrorResponse(400,"missing_parameter", "Missing parameter value '"+tiltParam.getName()+"'");
        double tilt = Numbers.getDouble(strTilt,0.0);
        
        // Splits at the first slash: "site/run1/img7" gives project "site" and photo "run1/img7",
        // so photo names may themselves contain slashes.
        int p = imageName.indexOf("/");
        if (p<0) return new ErrorResponse(400, "invalid_parameter", "Invalid image name '"+imageName+"'");

        String projectName = imageName.substring(0,p);
        String photoName = imageName.substring(p+1);
        
        Message.print("PointCloudService","Getting photo '"+photoName+"' of '"+projectName+"'");
        
        String publicationName = query.getParameterValue(publicationNameParam);
        PublicationSetup publication = null;                
        String orbitpublicationCRS = null;
        
        // The publication is optional and only adds a PublicationPosition to the response; an
        // unknown or inaccessible name leaves orbitpublicationCRS null without an error.
        if (publicationName.length()>0) {
            for(Object o : projectManager.getPublisherService().listAccessiblePublications(login)) {
                PublicationSetup p2 = (PublicationSetup)o;
                if(p2.name.equals(publicationName)) {
                    publication = p2;
                    Message.print("PointCloudService", "Publication context is '"+p2.name+"'");
                    break;
                }
            }
            if (publication!=null) {
                String publicationCRS = publication.publicationCRS;
                if (publicationCRS==null || Strings.trim(publicationCRS).length()==0) {
                    // CRS not specified in the publication, get it from workspace
                    IWorkspaceService workspaceService = (IWorkspaceService)getServiceContainer().find("WorkspaceService");
                    Workspace workspace = workspaceService.findWorkspace(publication.getWorkspaceName());
                    if (workspace!=null) {
                        publicationCRS = workspace.getCRS();
                    }
                }
                // When neither the publication nor its workspace provides a CRS, the blank or null
                // value is still passed to the parser here.
                orbitpublicationCRS = CRSUtil.parseOrbitCRS(publicationCRS);
            }
        }
        
        ServerProject serverProject = projectManager.getProject(login,projectName);
        if (serverProject==null) return new ErrorResponse(404, "not_found", "Project '"+projectName+"' not found.");
        // Start seeking
        ObjectWrapper photo = PhotoPositionService.findPhoto(user,serverProject.getProject(), photoName);
        if (photo==null) {
            return new ErrorResponse(404, "not_found", "Photo '"+photoName+"' not found in project '"+projectName+"'"); 
        }
        //Searching intersections
        PointCloudMeasurement result =null;
        // The photo dataset's CRS is kept as the fallback output CRS for when no TargetCRS is
        // given.
        String photoCRS = photo.getDataSet().getDataSetDescription().getCRS();
        // Two strategies: a "PointCloud" dataset on the project type is queried through
        // LocalPointCloud from the photo's projected position in that position's CRS; otherwise
        // the project type computes the intersection itself if it reports a cloud for this photo.
        // With neither, result stays null.
        I_DataSet pcDs = serverProject.getProject().getType().getDataSet("PointCloud");
        if(pcDs !=null) {
            Project pcProject = serverProject.getProject();
            PhotoProjection pp = pcProject.getType().getPhotoProjection(user,photo, null, false, false);
            String photoPosCRS = pp.getPositionCRS();
            Coord3dDouble photoPosition = pp.getPosition().getCoordinate();
            LocalPointCloud pc = new LocalPointCloud(pcDs);
            result = pc.getIntersection(photoPosCRS, photoPosition, pan, tilt);
        } else if(serverProject.getProject().getType().hasPointCloud(user, photo)){
            result = serverProject.getProject().getType().getPointCloudIntersection(user, photo, pan, tilt);
        }
        
        // Convert to given CRS
        String orbitCRS = CRSUtil.parseOrbitCRS(query.getParameterValue(targetCrsParam));
        // Output CRS precedence is the TargetCRS parameter, then the photo's CRS; the value
        // "local" in either case is then replaced by the photo's local CRS.
        if (orbitCRS==null || orbitCRS.length()==0) orbitCRS = photoCRS;
        
        if(orbitCRS.equalsIgnoreCase("local")) {
            orbitCRS = serverProject.getProject().getType().getPhotoLocalCRS(photo);
        }
        
        Coordinate coordGiven = null;
        Coordinate coordWGS = null;
        Coordinate coordPublication = null;
        
        // The hit is transformed from the measurement's own CRS up to three times: to the output
        // CRS, to WGS84 (EPSG 4326) and, only when a publication CRS was resolved, to that CRS.
        if (result!=null) {            
            Coord3dDouble coordSource = result.getPosition();
            // Position in the given CRS
            coordGiven = new CRSTransform(result.getCRS(),orbitCRS).transform(coordSource);
            // Position in WGS84
            coordWGS = new CRSTransform(result.getCRS(),"4326").transform(coordSource);
            // Position in the publication's CRS
            if (orbitpublicationCRS!=null) {
                coordPublication = new CRSTransform(result.getCRS(),orbitpublicationCRS).transform(coordSource);
            }
            
        }
        
        // Response layout: Intersection with Found, then on a hit CRS, Position, WGSPosition, an
        // optional PublicationPosition carrying its own CRS, and the measurement's Distance.
        Document document = XMLDocuments.newDocument();
        Element elemRoot = XMLDocuments.appendElement(document, "Intersection", null);    
        XMLDocuments.appendElement(elemRoot, "Found", ""+(result!=null));
        if (result!=null) {
            XMLDocuments.appendElement(elemRoot, "CRS", CRS.encodeCRSCode(orbitCRS));        
            Element elemPos = XMLDocuments.appendElement(elemRoot, "Position", null);        
            XMLDocuments.appendElement(elemPos,"X",""+coordGiven.getX());
            XMLDocuments.appendElement(elemPos,"Y",""+coordGiven.getY());
            XMLDocuments.appendElement(elemPos,"Z",""+coordGiven.getZ());
            Element elemCRS = XMLDocuments.appendElement(elemRoot, "WGSPosition", null);        
            XMLDocuments.appendElement(elemCRS,"X",""+coordWGS.getX());
            XMLDocuments.appendElement(elemCRS,"Y",""+coordWGS.getY());
            XMLDocuments.appendElement(elemCRS,"Z",""+coordWGS.getZ());
            if (coordPublication!=null) {
                Element pubCRS = XMLDocuments.appendElement(elemRoot, "PublicationPosition", null);        
                XMLDocuments.appendElement(pubCRS,"CRS",""+CRS.encodeCRSCode(orbitpublicationCRS));
                XMLDocuments.appendElement(pubCRS,"X",""+coordPublication.getX());
                XMLDocuments.appendElement(pubCRS,"Y",""+coordPublication.getY());
                XMLDocuments.appendElement(pubCRS,"Z",""+coordPublication.getZ());
            }
            XMLDocuments.appendElement(elemRoot, "Distance", ""+result.getDistance());

        }        
        return document;
    }
    
    /**
     * Dispatches on the operation name ignoring case; any name other than HasPointCloud or
     * GetIntersection yields null.
     */
    @Override
    protected Object doOperation(String operation, Login login, ServiceUser serviceUser, RequestHeaderReader headerReader, HTTPQuery query, InputStream input) throws Exception
    {
        Message.print("PointCloudService","Running request '"+operation+"'");
                                
        if (operation.equalsIgnoreCase("HasPointCloud")) {
            boolean hasPointCloud = false;
            String publicationName = query.getParameterValue(publicationNameParam);
            String imageName = query.getParameterValue(imageNameParam);
            // HasPointCloud has two modes: without ImageName it checks a whole publication, which
            // then becomes mandatory; with ImageName it checks the project or run holding that
            // image and PublicationName is not used.
            if (imageName.length()==0) {
                if(publicationName.length()==0)
                    return new ErrorResponse(400,"missing_parameter", "Missing parameter value '"+imageNameParam.getName()+"' and '"+publicationNameParam.getName()+"'.");
                else{
                    Object resp = checkPublicationPointCloud(login, publicationName);
                    // checkPublicationPointCloud returns either a Boolean answer or an
                    // ErrorResponse, which is passed straight back.
                    if(resp instanceof Boolean)
                        hasPointCloud = (Boolean)resp;
                    if(resp instanceof ErrorResponse)
                        return resp;
                }

            } else {
                MappingUser user = PanoramaService.readPanoramaUser(headerReader, query);
                
                int p = imageName.indexOf("/");
                if (p<0) return new ErrorResponse(400, "invalid_parameter", "Invalid image name '"+imageName+"'");

                String projectName = imageName.substring(0,p);
                String photoName = imageName.substring(p+1);

                Message.print("PointCloudService","Getting panorama '"+photoName+"' of '"+projectName+"'");

                ServerProject serverProject = projectManager.getProject(login,projectName);
                if (serverProject==null) return new ErrorResponse(404, "not_found", "Project '"+projectName+"' not found.");

                // Start seeking
                Project targetProject = serverProject.getProject();
                ObjectWrapper photo = PhotoPositionService.findPhoto(user,targetProject, photoName);
                if (photo==null) {
                    return new ErrorResponse(404, "not_found", "Photo '"+photoName+"' not found in project '"+projectName+"'"); 
                }
                // In a group project the photo name begins with the run name, as "run1/img7"
                // giving run "run1"; a name without a slash, or with one at position 0, leaves run
                // null and answers 404.
                if(targetProject.getType() instanceof GroupProject) {
                    GroupProject grp = (GroupProject)serverProject.getProject().getType();
                    // Seek for the right run
                    Project run = null;
                    String runName = null;
                    p = photoName.indexOf("/");
                    if (p>0) {
                        runName = photoName.substring(0,p);
                        run = grp.findRun(runName);
                    }
                    if (run==null) {
                        return new ErrorResponse(404, "not_found", "Run "+runName+"' not found in project '"+projectName+"'");
                    } else {
                        targetProject = run;
                        // A "PointCloud" dataset on the type answers true directly; otherwise the
                        // type is asked whether this particular photo has a cloud.
                        hasPointCloud = targetProject.getType().getDataSet("PointCloud") != null;
                        if(!hasPointCloud)
                            hasPointCloud = targetProject.getType().hasPointCloud(user, photo);
                    }
                }else {
                    // Same two-step test as for a run, applied to the project itself.
                    hasPointCloud = targetProject.getType().getDataSet("PointCloud") != null;
                    if(!hasPointCloud)
                        hasPointCloud = targetProject.getType().hasPointCloud(user, photo);
                }
            }
            // Both modes answer with PointCloud/Available holding true or false.
            Document document = XMLDocuments.newDocument();
            Element root = XMLDocuments.appendElement(document, "PointCloud", null);
            
            XMLDocuments.appendElement(root, "Available", ""+hasPointCloud);
            return document;
        } else if (operation.equalsIgnoreCase("GetIntersection")) {
            return buildIntersectionResponse(login,headerReader, query);
        }
        
        return null;
    }

    
}
