/*
 * Holds a publication with its workspace, creator, tags and permission list, and converts it to
 * and from a DataKey tree. toDataKey writes non-null fields as children, encodes the tags as one
 * bracketed text value and writes each permission as its own child node. fromDataKey reverses
 * this, decoding the tags through JSON.decode and the permissions through
 * JSON.getArrayValueLegacy. Permissions embed a Publication and a Publication embeds permissions,
 * so the object graph must not loop back on itself or toDataKey will recurse without end.
 */
package com.torvibex.mapping3d.model.publication;

import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.model.workspace.Workspace;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public final class Publication {

    public Long id;
    public String name;
    public String userMode;
    public String description;
    public String annotation_data;
    public String configuration;
    public String logoImage;
    public String logoUrl;
    public String logoType;
    public String thumbnailImage;
    public Workspace workspace;

    /**
     * Limits on concurrent use, serialized as decimal text and parsed back with Integer.parseInt,
     * which throws NumberFormatException on non-numeric text.
     */
    public Integer concurrentUseMin;
    public Integer concurrentUseMax;
    public ArrayList<String> tags;
    public User createdByUser;
    /**
     * Null means no permissions were read; fromDataKey creates the list only when the permission
     * array is present.
     */
    public List<PublicationPermission> publicationPermissions;

    public Publication() {
        clear();
    }

    public final void clear() {
        id = null;
        name = null;
        userMode = null;
        description = null;
        configuration = null;
        annotation_data = null;
        logoImage = null;
        logoUrl = null;
        thumbnailImage = null;
        workspace = null;
        publicationPermissions = null;
        concurrentUseMin = null;
        concurrentUseMax = null;
        tags = null;
        createdByUser = null;
    }

    @Override
    public final String toString() {
        return "Publication[id=" + id + ",name='" + name + "']";
    }

    /**
     * Adds children to parent and returns it. Each nested object gets a child with an empty value,
     * which that object's own toDataKey then fills.
     */
    public final DataKey toDataKey(final DataKey parent) {
        DataKey node;
        if (null != id) { parent.addChild(new DataKey("id", id.toString())); }
        if (null != name) { parent.addChild(new DataKey("name", name)); }
        if (null != userMode) { parent.addChild(new DataKey("user_mode", userMode)); }
        if (null != description) { parent.addChild(new DataKey("description", description)); }
        if (null != configuration) { parent.addChild(new DataKey("configuration", configuration)); }
        if (null != annotation_data) { parent.addChild(new DataKey("annotation_data", annotation_data)); }
        if (null != logoImage) { parent.addChild(new DataKey("logo_image", logoImage)); }
        if (null != logoUrl) { parent.addChild(new DataKey("logo_url", logoUrl)); }
        if (null != logoType) { parent.addChild(new DataKey("logo_type", logoType)); }
        if (null != thumbnailImage) { parent.addChild(new DataKey("thumbnail_image", thumbnailImage)); }
        if (null != createdByUser) {
            node = parent.addChild(new DataKey("created_by_user", ""));
            createdByUser.toDataKey(node);
        }
        if (null != workspace) {
            node = parent.addChild(new DataKey("workspace", ""));
            workspace.toDataKey(node);
        }
        // Each non-null tag passes through Strings.quote, and the results are joined with commas
        // inside square brackets. Two tags therefore become one text value of the form [q1,q2],
        // where q1 and q2 are the quoted tags, and fromDataKey decodes this value as a JSON array.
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
        if (null != concurrentUseMin) { parent.addChild(new DataKey("concurrent_use_min", concurrentUseMin + "")); }
        if (null != concurrentUseMax) { parent.addChild(new DataKey("concurrent_use_max", concurrentUseMax + "")); }
        // Each permission is added to parent as a publication_permission child, and the collected
        // nodes are then handed to JSON.setArrayListValue under that same name. The call runs even
        // when list stays null because there are no permissions.
        List list = null;
        if (null != publicationPermissions) {
            list = new ArrayList();
            for (PublicationPermission pPermission : publicationPermissions) {
                node = parent.addChild(new DataKey("publication_permission", ""));
                pPermission.toDataKey(node);
                list.add(node);
            }
        }
        JSON.setArrayListValue(parent, "publication_permission", list);
        return parent;
    }

    /**
     * Returns null for a null key. Plain fields come from children with the names that toDataKey
     * uses, and a missing child leaves its field null.
     */
    public static Publication fromDataKey(final DataKey key) {
        if (null == key) {
            return null;
        }

        // Convert...
        final Publication publication = new Publication();
        publication.id = Numbers.parseLong(key.getChildValue("id", null));
        publication.name = key.getChildValue("name", null);
        publication.userMode = key.getChildValue("user_mode", null);
        publication.description = key.getChildValue("description", null);
        publication.configuration = key.getChildValue("configuration", null);
        publication.annotation_data = key.getChildValue("annotation_data", null);
        publication.logoImage = key.getChildValue("logo_image", null);
        publication.logoUrl = key.getChildValue("logo_url", null);
        publication.logoType = key.getChildValue("logo_type", null);
        publication.thumbnailImage = key.getChildValue("thumbnail_image", null);
        publication.workspace = Workspace.fromDataKey(key.getChild("workspace"));

        publication.concurrentUseMin = key.getChildValue("concurrent_use_min", null) == null ? null : Integer.parseInt(key.getChildValue("concurrent_use_min", null));
        publication.concurrentUseMax = key.getChildValue("concurrent_use_max", null) == null ? null : Integer.parseInt(key.getChildValue("concurrent_use_max", null));

        String value;
        if ((value = key.getChildValue("tags", null)) != null) {
            try {
                // The list is created before decoding, so a parse failure leaves tags as an empty
                // or partly filled list rather than null, and the error is only logged.
                publication.tags = new ArrayList();
                // Wrapping the bracketed text as the value of an ids member turns it into a JSON
                // object that JSON.decode can parse; the children of that object are the array
                // elements.
                DataKey dk = JSON.decode("{\"ids\":" + value + "}");
                DataKey k;
                for (DataKey key2 : dk.listChildren()) {
                    k = key2;
                    publication.tags.add(k.getValue());
                }
            } catch (Exception e) {
                Message.printError("Publication", e, "Error parsing resource tags : '" + value + "'");
            }
        }

        DataKey createdByUserNode;
        // Unlike the workspace, the creator is read only when its child exists, so createdByUser
        // otherwise stays null.
        if ((createdByUserNode = key.getChild("created_by_user")) != null) {
            publication.createdByUser = User.fromDataKey(createdByUserNode);
        }

        DataKey[] permissionNodes;
        if ((permissionNodes = JSON.getArrayValueLegacy(key, "publication_permission")) != null) {
            publication.publicationPermissions = new ArrayList<>();
            for (DataKey node : permissionNodes) {
                publication.publicationPermissions.add(PublicationPermission.fromDataKey(node));
            }
        }

        return publication;
    }

    /**
     * Acts only when userMode is null. A concurrentUseMax above zero gives guest, while null or
     * zero gives named, and in both cases both limits are then reset to 0. For example, a max of 5
     * yields guest with min and max set to 0, while a publication that already has a mode is left
     * untouched.
     */
    public final void patchUserMode() {
        if (null == this.userMode) {
            this.userMode = null != this.concurrentUseMax && this.concurrentUseMax > 0 ? "guest" : "named";
            concurrentUseMin = 0;
            concurrentUseMax = 0;
        }
    }

    /**
     * The array must not be null, and a null entry yields a null slot at the same index.
     */
    public static Publication[] fromDataKeyList(final DataKey[] list) {
        final Publication[] objects = new Publication[list.length];
        for (int i = 0; i < list.length; i++) {
            final Publication obj = fromDataKey(list[i]);
            objects[i] = obj;
        }
        return objects;
    }
}
