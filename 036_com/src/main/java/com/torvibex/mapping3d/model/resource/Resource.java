/*
 * Holds one stored resource with its storage location, owner ids, flags, tags, metadata,
 * permissions and links, and converts it to and from a DataKey tree. toDataKey writes non-null
 * fields as children, nesting the storage space, user and organisation ids under their own nodes.
 * fromDataKey reads the same layout back and derives the data directory from the file path. A
 * static system resource with a fixed id is built at class load through createSystemResource, and
 * small helpers derive a data directory, a default data location and whether a resource is a
 * group.
 */
package com.torvibex.mapping3d.model.resource;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public final class Resource {

    /**
     * Common id for the system resource.
     */
    public static final long SYSTEM_RESOURCE_ID = Numbers.intToLong(-1);

    /**
     * Metadata property for the label of the group.
     */
    public static final String METADATA_GROUP_LABEL = "groupLabel";
    /**
     * Metadata property for the color of the group.
     */
    public static final String METADATA_GROUP_COLOR = "groupColor";

  /**
     * Metadata property for the list of group resources.
     */
    public static final String METADATA_GROUP_RESOURCE_IDS = "groupResourceIds";
    /**
     * A special system resource, defined statically.
     */
    public static final Resource SYSTEM_RESOURCE = createSystemResource();

    /**
     * Resource id.
     */
    public Long id;

    /**
     * Resource id2.
     */
    public String id2;
    /**
     * Resource name.
     */
    public String name;
    /**
     * Resource description.
     */
    public String description;
    /**
     * Resource type.
     */
    public String type;
    /**
     * Resource main file relative path.
     */
    public String file;
    /**
     * Resource directory relative path.
     */
    public String directory;
    /**
     * Storage space id.
     */
    public Long storage_spaceId;

    /**
     * Storage space type.
     */
    public String storage_space_type;
    /**
     * ID of the user this resource belongs to.
     */
    public Long userId;
    /**
     * ID of the organisation that owns the resource.
     */
    public Long organisationId;
    /**
     * The status of the resource.
     */
    public String status;
    /**
     * Upload progress percentage.
     */
    public Long upload_pct;
    /**
     * Number of files contained in the resource.
     */
    public Long num_files;

    /**
     * Resource size (in bytes).
     */
    public Long num_bytes;
    /**
     * This resource is a basemap.
     */
    public Integer is_basemap;
    /**
     * This resource is a dem.
     */
    public Integer is_dem;
    /**
     * This resource is an lref.
     */
    public Integer is_lref;

    /**
     * Timestamps are kept as text and copied through unchanged in both directions; nothing here
     * parses them.
     */
    public String created_at;
    public String modified_at;
    public String refreshed_at;
    /**
     * Tag strings; null entries are dropped when serialized.
     */
    public ArrayList<String> tags;
    /**
     * Resource thumbnail image.
     */
    public String thumbnail_image;

    /**
     * Resource metadata.
     */
    public Properties resource_metadata;

    /**
     * Resource permissions.
     */
    public ArrayList<ResourcePermission> resource_permissions;

    /**
     * Resource links.
     */
    public ArrayList<ResourceLink> resource_links;

    /**
     * A date format to convert MySQL date/time values.
     */
    public static SimpleDateFormat MYSQL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String STATUS_NEW = "new";
    public static final String STATUS_READY = "ready";
    public static final String STATUS_DELETED = "deleted";
    public static final String STATUS_UPLOADING = "uploading";
    public static final String STATUS_DELETING = "deleting";
    public static final String SYSTEM_RESOURCE_PREFIX = "<SYSTEMPATH>/system/";

    /**
     * Builds the resource used as SYSTEM_RESOURCE: the id is SYSTEM_RESOURCE_ID, the storage space
     * is 1, the name is system, and file and directory are both system/. Each call returns a new
     * instance, whose metadata starts as the empty Properties set by the constructor.
     */
    public static Resource createSystemResource() {
        final Resource systemResource = new Resource();
        systemResource.id = SYSTEM_RESOURCE_ID;
        systemResource.storage_spaceId = 1L;
        systemResource.name = "system";
        systemResource.file = "system/";
        systemResource.directory = "system/";
        return systemResource;
    }

    public Resource() {
        // Each construction replaces the shared static format with a new instance whose time zone
        // is GMT.
        MYSQL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        MYSQL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        // clear() sets resource_metadata to null, so it has to run before the metadata is assigned
        // here; a new resource therefore starts with an empty metadata set rather than null.
        clear();
        resource_metadata = new Properties();
    }

    /**
     * Clear all the properties.
     */
    public final void clear() {
        id = null;
        id2 = null;
        name = null;
        description = null;
        file = null;
        storage_spaceId = null;
        storage_space_type = null;
        directory = null;
        type = null;
        userId = null;
        organisationId = null;
        upload_pct = null;
        num_files = null;
        num_bytes = null;
        created_at = null;
        modified_at = null;
        refreshed_at = null;
        status = null;
        tags = null;
        thumbnail_image = null;
        is_basemap = null;
        is_dem = null;
        is_lref = null;
        resource_metadata = null;
        resource_permissions = null;
        resource_links = null;
    }

    /**
     * True only when the type is ogp or omp. The resource must not be null, since its type is read
     * directly.
     */
    public static boolean isGroup(final Resource resource) {
        return Strings.listContains(new String[]{"ogp", "omp"}, resource.type);
    }

    /**
     * When no directory is set, derives one from file and stores it, so later calls return the
     * stored value even if file changes. For a file whose parent path is a/b the result is a/b/,
     * and with both directory and file null it returns null.
     */
    public final String getDataDirectory() {
        if (null == directory) {
            if (null != file) {
                directory = FileSystem.getParentFile(file) + "/";
            }
        }
        return directory;
    }

    @Override
    public final String toString() {
        return "[Resource:id=" + id + ",id2='" + id2 + "',name='" + name + "',storage_space="
                + storage_spaceId + ",storage_space_type='" + storage_space_type
                + "',file='" + file + "',type='" + type + "',basemap=" + is_basemap + ",dem="
                + is_dem + ",lref=" + is_lref + ",userId=" + userId + ",organisationId=" + organisationId
                + ",num_files=" + num_files + ",num_bytes=" + num_bytes + ",created_at=" + created_at
                + ",modified_at=" + modified_at + ",refreshed_at=" + refreshed_at + ",status=" + status
                + "]";
    }

    /**
     * Builds the path from the two ids by string concatenation; for example, organisation 3 and
     * resource 7 give org-3/res-7/data/, and a null id appears as the text null.
     */
    public static String getDefaultDataLocation(Long organisationId, Long resourceId) {
        return "org-" + organisationId + "/res-" + resourceId + "/data/";
    }

    /**
     * Adds children to parent and returns it. The directory is not written, because fromDataKey
     * derives it again from file.
     */
    public final DataKey toDataKey(final DataKey parent) {
        DataKey node;
        if (null != id) {
            parent.addChild(new DataKey("id", id.toString()));
        }
        if (null != id2) {
            parent.addChild(new DataKey("id2", id2));
        }
        if (null != name) {
            parent.addChild(new DataKey("name", name));
        }
        if (null != description) {
            parent.addChild(new DataKey("description", description));
        }
        // The storage space id is nested as an id child under storage_space, and user and
        // organisation follow the same pattern. fromDataKey reads these ids back from the same
        // nested nodes.
        if (null != storage_spaceId) {
            node = parent.addChild(new DataKey("storage_space", ""));
            node.addChild(new DataKey("id", storage_spaceId.toString()));
        }
        if (null != storage_space_type) {
            parent.addChild(new DataKey("storage_space_type", storage_space_type));
        }
        if (null != file) {
            parent.addChild(new DataKey("file", file));
        }
        if (null != type) {
            parent.addChild(new DataKey("type", type));
        }
        if (null != userId) {
            node = parent.addChild(new DataKey("user", ""));
            node.addChild(new DataKey("id", userId.toString()));
        }
        if (null != organisationId) {
            node = parent.addChild(new DataKey("organisation", ""));
            node.addChild(new DataKey("id", organisationId.toString()));
        }
        if (null != upload_pct) {
            parent.addChild(new DataKey("upload_pct", upload_pct.toString()));
        }
        if (null != num_files) {
            parent.addChild(new DataKey("num_files", num_files.toString()));
        }
        if (null != num_bytes) {
            parent.addChild(new DataKey("num_bytes", num_bytes.toString()));
        }
        if (null != created_at) {
            parent.addChild(new DataKey("created_at", created_at));
        }
        if (null != modified_at) {
            parent.addChild(new DataKey("modified_at", modified_at));
        }
        if (null != refreshed_at) {
            parent.addChild(new DataKey("refreshed_at", refreshed_at));
        }
        if (null != status) {
            parent.addChild(new DataKey("status", status));
        }
        if (null != thumbnail_image) {
            parent.addChild(new DataKey("thumbnail_image", thumbnail_image));
        }
        if (null != tags) {
            List list = new ArrayList();
            String key;
            for (String key2 : tags) {
                if ((key = key2) != null) {
                    list.add(Strings.quote(key));
                }
            }

            parent.addChild(new DataKey("tags", "[" + Strings.join((String[]) list.toArray(new String[0]), ",") + "]"));
        }
        // Flags are written as their integer text, for example 1 or 0, and are read back through
        // Numbers.getBoolean.
        if (null != is_basemap) {
            parent.addChild(new DataKey("is_basemap", is_basemap + ""));
        }
        if (null != is_dem) {
            parent.addChild(new DataKey("is_dem", is_dem + ""));
        }
        if (null != is_lref) {
            parent.addChild(new DataKey("is_lref", is_lref + ""));
        }
        // Each metadata property becomes a resource_metadata child holding name and value
        // children. The collected nodes, or null when there is no metadata, are then passed to
        // JSON.setArrayListValue under the same name. Permissions and links below follow the same
        // steps, with list reset to null between them.
        List list = null;
        if (null != resource_metadata) {
            list = new ArrayList();
            for (String resourceMetadataPropertyName : resource_metadata.stringPropertyNames()) {
                node = parent.addChild(new DataKey("resource_metadata", ""));
                node.addChild(new DataKey("name", resourceMetadataPropertyName));
                node.addChild(new DataKey("value", resource_metadata.getProperty(resourceMetadataPropertyName)));
                list.add(node);
            }
        }
        JSON.setArrayListValue(parent, "resource_metadata", list);
        list = null;
        if (null != resource_permissions) {
            list = new ArrayList();
            for (ResourcePermission resourcePermission : resource_permissions) {
                node = parent.addChild(new DataKey("resource_permission", ""));
                resourcePermission.toDataKey(node);
                list.add(node);
            }
        }
        JSON.setArrayListValue(parent, "resource_permission", list);
        list = null;
        if (null != resource_links) {
            list = new ArrayList();
            for (ResourceLink resourceLink : resource_links) {
                node = parent.addChild(new DataKey("resource_link", ""));
                resourceLink.toDataKey(node);
                list.add(node);
            }
        }
        JSON.setArrayListValue(parent, "resource_link", list);
        return parent;
    }

    /**
     * Returns null for a null key. Each nested id is read only when its parent node exists;
     * otherwise the field is null.
     */
    public static Resource fromDataKey(final DataKey key) {
        if (null == key) {
            return null;
        }

        // Convert...
        final Resource resource = new Resource();
        resource.id = Numbers.parseLong(key.getChildValue("id", null));
        resource.id2 = key.getChildValue("id2", null);
        resource.name = key.getChildValue("name", null);
        resource.description = key.getChildValue("description", null);
        resource.storage_spaceId = key.hasChild("storage_space") ? Numbers.parseLong(key.getChild("storage_space").getChildValue("id", null)) : null;
        resource.storage_space_type = key.getChildValue("storage_space_type", null);
        resource.file = key.getChildValue("file", null);
        // The directory is always derived from file here, so a directory child in the key is not
        // read, and a null file leaves the directory null.
        resource.directory = resource.file == null ? null : FileSystem.getParentFile(resource.file) + "/";
        resource.type = key.getChildValue("type", null);
        resource.userId = key.hasChild("user") ? Numbers.parseLong(key.getChild("user").getChildValue("id", null)) : null;
        resource.organisationId = key.hasChild("organisation") ? Numbers.parseLong(key.getChild("organisation").getChildValue("id", null)) : null;
        resource.upload_pct = Numbers.parseLong(key.getChildValue("upload_pct", null));
        resource.num_files = Numbers.parseLong(key.getChildValue("num_files", null));
        resource.num_bytes = Numbers.parseLong(key.getChildValue("num_bytes", null));
        resource.created_at = key.getChildValue("created_at", null);
        resource.modified_at = key.getChildValue("modified_at", null);
        resource.refreshed_at = key.getChildValue("refreshed_at", null);
        resource.status = key.getChildValue("status", null);
        resource.thumbnail_image = key.getChildValue("thumbnail_image", null);
        // Each flag ends as 1 or 0 and is never null: the value is read as a boolean, with false
        // passed to Numbers.getBoolean as the default.
        resource.is_basemap = Numbers.getBoolean(key.getChildValue("is_basemap", null), false) ? 1 : 0;
        resource.is_dem = Numbers.getBoolean(key.getChildValue("is_dem", null), false) ? 1 : 0;
        resource.is_lref = Numbers.getBoolean(key.getChildValue("is_lref", null), false) ? 1 : 0;
        String value;
        if ((value = key.getChildValue("tags", null)) != null) {
            try {
                // The list is created before decoding, so a parse failure leaves tags empty or
                // partly filled rather than null, and the error is only logged.
                resource.tags = new ArrayList();
                // Wrapping the bracketed text as the value of an ids member lets JSON.decode parse
                // it as an object whose children are the tag values.
                DataKey dk = JSON.decode("{\"ids\":" + value + "}");
                DataKey k;
                for (DataKey key2 : dk.listChildren()) {
                    k = key2;
                    resource.tags.add(k.getValue());
                }
            } catch (Exception e) {
                Message.printError("Resource", e, "Error parsing resource tags : '" + value + "'");
            }
        }
        // Metadata is always a Properties object after reading, and it is empty when the key has
        // no resource_metadata entries.
        resource.resource_metadata = new Properties();
        DataKey[] legacyChildren;
        if ((legacyChildren = JSON.getArrayValueLegacy(key, "resource_metadata")) != null) {
            for (DataKey k : legacyChildren) {
                // Each entry is expected to carry both a name child and a value child, as
                // toDataKey writes them. A later entry with a repeated name overwrites the earlier
                // one.
                String name = k.getChild("name").getValue();
                String val = k.getChild("value").getValue();
                resource.resource_metadata.setProperty(name, val);
            }
        }

        // Permissions and links stay null when their arrays are absent, unlike metadata, which is
        // always set.
        if ((legacyChildren = JSON.getArrayValueLegacy(key, "resource_permission")) != null) {
            resource.resource_permissions = new ArrayList<>();
            for (DataKey rootChild : legacyChildren) {
                resource.resource_permissions.add(ResourcePermission.fromDataKey(rootChild));
            }
        }

        if ((legacyChildren = JSON.getArrayValueLegacy(key, "resource_link")) != null) {
            resource.resource_links = new ArrayList<>();
            for (DataKey rootChild : legacyChildren) {
                resource.resource_links.add(ResourceLink.fromDataKey(rootChild));
            }
        }

        return resource;
    }

    /**
     * The array must not be null. Each result keeps the index of its source, and a null entry
     * gives a null slot.
     */
    public static Resource[] fromDataKeyList(final DataKey[] list) {
        final Resource[] objects = new Resource[list.length];
        for (int i = 0; i < list.length; i++) {
            final Resource obj = fromDataKey(list[i]);
            objects[i] = obj;
        }
        return objects;
    }
}
