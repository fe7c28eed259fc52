/*
 * Converts one server Resource into display-ready strings for a table row and a text filter. The
 * constructor fills in missing values: a blank root file becomes null, a missing data type,
 * content type or owner becomes empty text, and a missing file name or type becomes "-".
 * getObjects supplies the row in a fixed column order, and search matches against those same
 * fields.
 */
package com.torvibex.app.ext.contextshare.model;

import com.torvibex.app.ext.contextshare.control.ContextShareUploadControl;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.formats.GeoDataFormats;

/**
 * The resource in the ContextShare server.
 * 
 */
public class RealityDataResource {

    private String id;
    private String rootFile;

    private String name;
    private String description;
    private String dataType;
    private String label;
    private String contentType;
    private String size;
    private String fileName;
    private String resourceType;
    private String owner;
    private String created;
    private String modified;

    /**
     * Creates the object with the value set from the resource.
     *
     * @param theResource The resource.
     */
    public RealityDataResource(Resource theResource) {

        id = theResource.id2;
        rootFile = theResource.file;
        // A whitespace-only file counts as absent, so both hasRootFile and LocalResource.sameFile
        // treat it as having no file.
        if (rootFile != null && rootFile.trim().length() == 0) rootFile = null;
        name = theResource.name;
        description = theResource.description;

        dataType = theResource.type;
        if (dataType == null) dataType = "";
        label = GeoDataFormats.getLabel(dataType);

        contentType = theResource.resource_metadata.getProperty("ContentType", null);
        if (contentType == null) contentType = "";

        long length = 0;
        // num_bytes is scaled by the upload manager's size multiplier before formatting. When
        // num_bytes is null, the size shown is that of 0 bytes.
        if (theResource.num_bytes != null) length = theResource.num_bytes * CloudUploadManager.getSizeMultiplier();
        size = CloudUploadManager.getFileSizeRepresentation(length);

        fileName = "-";
        resourceType = "-";
        if (rootFile != null) {
            String[] array = Files.split3(rootFile);
            // The name and type come from split3's second and third parts only when it returns
            // exactly three parts. The type drops its dots, so ".laz" gives "laz".
            if (array != null && array.length == 3) {
                fileName = array[1];
                resourceType = array[2].replace(".", "");
            }
        }

        owner = theResource.resource_metadata.getProperty("Owner", null);
        if (owner == null) owner = "";
        created = ContextShareUploadControl.getOrbitDate(theResource.created_at);
        modified = ContextShareUploadControl.getOrbitDate(theResource.modified_at);

    }

    public String getId() {
        return id;
    }

    public String getRootFile() {
        return rootFile;
    }

    public boolean hasRootFile() {
        if (rootFile != null) return true;
        return false;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDataType() {
        return dataType;
    }

    public String getSize() {
        return size;
    }

    public String getResourceType() {
        return resourceType;
    }

    public Object[] getObjects() {
        // This order is the table's column order: 0 name, 1 label, 2 content type, 3 size, 4 file
        // name, 5 owner, 6 created, 7 modified. The cell renderer and the column widths rely on
        // these indices.
        return new Object[]{name, label, contentType, size, fileName, owner, created, modified};
    }

    /**
     * Contain the search text in one field at least.
     *
     * @param searchedText
     * @return
     */
    public boolean search(String searchedText) {

        // A null or blank filter accepts every resource. Other text is lowercased but not trimmed,
        // so leading or trailing spaces must match as well.
        if (searchedText == null || searchedText.trim().length() == 0) return true;

        // Matching is case-insensitive; for example, "site" finds a resource named "Site A".
        String text = searchedText.toLowerCase();

        // Name
        if (name.toLowerCase().contains(text)) return true;

        // Label
        if (label.toLowerCase().contains(text)) return true;

        // Content type
        if (contentType.toLowerCase().contains(text)) return true;

        // Size
        if (size.toLowerCase().contains(text)) return true;

        // File name
        if (fileName.toLowerCase().contains(text)) return true;

        // Owner
        if (owner.toLowerCase().contains(text)) return true;

        // Created
        if (created.toLowerCase().contains(text)) return true;

        // Modified
        if (modified.toLowerCase().contains(text)) return true;

        // Reached only when none of the eight displayed fields contains the text. The description
        // and id are not searched.
        return false;
    }

}
