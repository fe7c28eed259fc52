/*
 * Builds a project from the resources linked to a group resource. When a session is given, the
 * constructor fetches the group's links, requests the linked resources with selected metadata and
 * opens a file project for each ready one. It waits on every file's ready promise before resolving
 * its own, and rejects its own if any step throws. Non-recursive tag and time queries read the
 * group resource itself. Recursive queries, data checks, spatial type queries and close are
 * delegated to the files.
 */
package com.torvibex.orbitx.publisher.generic;

import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.orbitx.publisher.mobile.MobileProject;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.util.ArrayList;
import java.util.List;

/**
 * Project made of the file projects of all resources linked to a group resource.
 */
public class GenericProjectGroup extends GenericProject {
    /**
     * Filled only during load, in the order the linked resources come back. Every query in this
     * class iterates this list, so all of them see no files when no session was given.
     */
    private ArrayList<GenericProjectFile> files = new ArrayList<>();

    public GenericProjectGroup(Resource resource, String location, Session session, Long linkPermissions)
            throws Exception {
        super(resource, location);
        // Without a session nothing is loaded, the file list stays empty, and this constructor
        // neither resolves nor rejects the ready promise.
        if(session != null) {
            load(resource, linkPermissions, session);
        }
    }

    /**
     * Returns the tags of the group resource, or, when recursive, the tags of all files inside the group
     * @param tagPrefixFilter A tag prefix to filter on, or null for all tags.
     * @param recursive Whether to collect the tags of the files inside the group.
     * @return ArrayList<String> tag list
     */
    @Override
    public ArrayList<String> getTags(String tagPrefixFilter, boolean recursive) {
        ArrayList<String> ret = new ArrayList<>();
        if(!recursive) {
            if(getResource().tags != null) {
                ret.addAll(MobileProject.filterTags(getResource().tags, tagPrefixFilter));
            }
        } else {
            // In the recursive case an empty file list yields null rather than an empty list. A
            // non-recursive call on a resource without tags yields an empty list instead.
            if(files.size() == 0) {
                return null;
            }
            // Tags are appended file by file in list order, and duplicates across files are kept.
            // Files that return null add nothing.
            for(GenericProjectFile file : files) {
                ArrayList<String> fileTags = file.getTags(tagPrefixFilter, recursive);
                if(fileTags != null) {
                    ret.addAll(fileTags);
                }
            }
        }
        return ret;
    }

    @Override
    public ArrayList<TimePeriod> getTimePeriods(boolean recursive) {
        ArrayList<TimePeriod> times = new ArrayList<>();
        // Follows the same pattern as getTags. A non-recursive call takes at most one period from
        // the group resource. A recursive call concatenates the files' periods, and returns null
        // when there are no files.
        if(!recursive) {
            TimePeriod timePeriod = MobileProject.getTimePeriod(getResource());
            if(timePeriod != null) {
                times.add(timePeriod);
            }
        } else {
            if(files.size() == 0) {
                return null;
            }
            for(GenericProjectFile file : files) {
                ArrayList<TimePeriod> fileTimePeriods = file.getTimePeriods(recursive);
                if(fileTimePeriods != null) {
                    times.addAll(fileTimePeriods);
                }
            }
        }
        return times;
    }


    @Override
    public boolean hasPointCloudData() {
        // True as soon as one file reports point cloud data, and false with no files. The other
        // three has...Data methods follow the same rule.
        for(GenericProject file : files) {
            if(file.hasPointCloudData()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasVectorData(boolean includeShared) {
        for(GenericProject file : files) {
            // The includeShared flag is passed unchanged to each file.
            if(file.hasVectorData(includeShared)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasImageData() {
        for(GenericProject file : files) {
            if(file.hasImageData()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasMeshData() {
        for(GenericProject file : files) {
            if(file.hasMeshData()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<GenericProjectFile> getFileProjects() {
        // Returns a new list, so callers adding or removing entries leave the group's own list
        // unchanged. The file objects inside are shared.
        ArrayList<GenericProjectFile> ret = new ArrayList<>();
        ret.addAll(files);
        return ret;
    }

    private GenericProjectGroup load(Resource resource, Long linkPermissions, Session session) throws Exception {
        Message.print("GenericProjectGroup", "loadData()");
        // A resolved promise means the group is already loaded, so the method returns without
        // fetching again.
        if(isReady().isResolved()) {
            return this;
        }

        try {
            Session session_ = session;
            Long linkPermissions_ = linkPermissions;
            Resource resource_ = resource;
            GenericProjectGroup _this = this;

            // This storage space and login serve the resource list request further down. The link
            // request makes its own lookup from the same storage space id.
            StorageSpace storageSpace = session_.getStorageSpaces().findById(resource_.storage_spaceId);
            final Login storageSpaceLogin = session_.getStorageSpaceLogin(storageSpace);
            Session session1 = session_;
            Long linkPermissions1 = linkPermissions_;
            Resource resource1 = resource_;

            // Receives the response status of the link request, which Mapping3D.isOK checks below.
            MInteger responseToResourceLinks = new MInteger(0);
            StorageSpace storageSpace1 = session1.getStorageSpaces().findById(resource1.storage_spaceId);
            final Login storageSpaceLogin1 = session1.getStorageSpaceLogin(storageSpace1);
            String accessToken = storageSpaceLogin1.getAccessToken();
            final List resourceLinks = Mapping3D.getResourceLinks(storageSpace1, accessToken,
                    resource1.id, linkPermissions1, responseToResourceLinks);
            final List links;
            // A failed link request is reported and treated as an empty link list, so the group
            // still resolves, just with no files.
            if(!Mapping3D.isOK(responseToResourceLinks)) {
                Message.printError("GenericProjectGroup", null, "Failed to get resource links of group "
                        + resource1.id + ", response " + responseToResourceLinks.get());
                links = new ArrayList<>(0);
            } else {
                links = resourceLinks;
            }

            if(links.size() > 0) {
                MInteger response = new MInteger(0);
                // Requests only the linked resources' metadata named crs, panorama_position_count,
                // planar_position_count, collection_start and collection_stop, plus names matching
                // the wgsbounds_ pattern.
                Resource[] resourceList = Mapping3D.getResourceList(storageSpace, storageSpaceLogin.getAccessToken(),
                        (ArrayList) links, linkPermissions_,
                        "resource_metadata(or(name=\"crs\"," +
                                "name=\"panorama_position_count\"," +
                                "name=\"planar_position_count\"," +
                                "name%=\"wgsbounds_%\"," +
                                "name=\"collection_start\"," +
                                "name=\"collection_stop\"))", response);
                // Unlike a failed link request, a failed list request only produces a warning, and
                // processing continues with the returned array.
                if(!Mapping3D.isOK(response)) {
                    Message.printWarning("GenericProjectGroup", "Failed to get child resource declarations for " +
                            "group resource " + resource_.id + ", response " + response.get() + ".");
                }
                for(Resource resource__ : resourceList) {
                    Long resourceId = resource__.id;
                    Message.print("GenericProjectGroup", "Run resource id: " + resourceId.toString());
                    // Resources whose status is not "ready" are skipped, so the group can hold
                    // fewer files than there are links.
                    if(!"ready".equals(resource__.status)) {
                        Message.printWarning("GenericProjectGroup", "Skipping resource '" + resourceId + "' "
                            + "because it's not ready for use.");
                        continue;
                    }

                    // Open the resource in the session and use its server file name as location
                    session_.openResource(resource__);
                    String location = session_.getServerFileName(resource__.file);
                    // The file project opens its data in its constructor, so its promise is
                    // already resolved or rejected when it is added to the list.
                    GenericProjectFile file = new GenericProjectFile(resource__, location);
                    _this.files.add(file);
                }
            }

            // The group's promise is resolved only after every file's promise has been waited on,
            // in list order.
            waitForProjects();
            isReady().resolve(this);
        } catch(Exception e) {
            // Any exception from the lookups, requests, file opening or waiting rejects the
            // group's promise. Files added before the failure stay in the list.
            Message.printError("GenericProjectGroup", e,
                    "Error opening mobile project group");
            isReady().reject(e);
        }
        return this;
    }

    /**
     * Waits for all file projects of the group to be ready
     * @return this group
     * @throws Exception If an error occurs
     */
    private GenericProjectGroup waitForProjects() throws Exception {
        Message.print("GenericProjectGroup", "Waiting for all group projects");
        // Waits on one file at a time, in list order.
        for(GenericProject project : files) {
            Message.print("GenericProjectGroup", "Waiting for group project '" + project.getLocation() + "'");
            project.isReady().waitFor();
        }
        Message.print("GenericProjectGroup", "Waited for all group projects");
        return this;
    }

    @Override
    public void close() {
        // Closes every file but keeps the list, so the has...Data queries afterwards reflect each
        // file's closed state.
        for(GenericProject file : files) {
            file.close();
        }
    }

    @Override
    public int[] getSpatialTypes() {
        // The first pass sizes the result by summing each file's array length, and the second pass
        // copies the values in file order. For example, files returning {2} and {} give the
        // one-element array {2}.
        int numberFiles = 0;
        for(GenericProject project : files) {
            int[] fileTypes = project.getSpatialTypes();
            numberFiles += fileTypes.length;
        }
        int[] spatialTypes = new int[numberFiles];
        int counter = 0;
        for(int fileIndex=0; fileIndex<files.size(); fileIndex++) {
            int[] fileTypes = files.get(fileIndex).getSpatialTypes();
            for(int i=0; i<fileTypes.length; i++) {
                spatialTypes[counter++] = fileTypes[i];
            }
        }
        return spatialTypes;
    }

    @Override
    public int[] getSpatialGeometryTypes() {
        // Uses the same two-pass concatenation for geometry types. Files with 3, 0 and 2 model
        // definitions yield a five-element array, with the first file's types first.
        int numberFiles = 0;
        for(GenericProject project : files) {
            int[] fileTypes = project.getSpatialGeometryTypes();
            numberFiles += fileTypes.length;
        }
        int[] spatialTypes = new int[numberFiles];
        int counter = 0;
        for(int fileIndex=0; fileIndex<files.size(); fileIndex++) {
            int[] fileiTypes = files.get(fileIndex).getSpatialGeometryTypes();
            for(int i=0; i<fileiTypes.length; i++) {
                spatialTypes[counter++] = fileiTypes[i];
            }
        }
        return spatialTypes;
    }
}
