/*
 * Holds one bookmark as public fields and converts it to and from a DataKey tree. toDataKey writes
 * each non-null field as a child of the given node, and writes the nested User, Publication and
 * Workspace objects into their own child nodes. fromDataKey reads the same child names back, so
 * the names used on both sides must stay in step. fromDataKeyList applies fromDataKey to each
 * element of an array.
 */
package com.torvibex.mapping3d.model.bookmark;

import com.torvibex.mapping3d.model.publication.Publication;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.model.workspace.Workspace;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

public final class Bookmark {

    /**
     * Bookmark ID.
     */
    public Long id;

    /**
     * Bookmark name.
     */
    public String name;

    /**
     * Bookmark type.
     */
    public String type;

    /**
     * Public ID of bookmark.
     */
    public String publicId;

    /**
     * User of the bookmark.
     */
    public User user;

    /**
     * User who created the bookmark.
     */
    public User createdByUser;

    /**
     * Publication that the bookmark applies to.
     */
    public Publication publication;

    /**
     * Workspace that the bookmark applies to.
     */
    public Workspace workspace;

    /**
     * Serialized Bookmark configuration.
     */
    public String configuration;

    /**
     * Serialized annotation data.
     */
    public String annotation_data;

    /**
     * Empty constructor.
     */
    public Bookmark() {
        // Starting from clear() leaves every field null, so a fresh bookmark serializes to no
        // children at all.
        clear();
    }

    /**
     * Clear the object.
     */
    public final void clear() {
        id = null;
        name = null;
        publicId = null;
        createdByUser = null;
        publication = null;
        type = null;
        workspace = null;
        annotation_data = null;
        configuration = null;
        user = null;
    }

    @Override
    public final String toString() {
        return "[Bookmark=" + id + ",public_id='" + publicId + "',user=" + user + "]";
    }

    /**
     * Adds children to parent rather than building a new node, and returns that same parent. Each
     * nested object gets a child with an empty value, which its own toDataKey then fills; for
     * example, a set workspace yields a workspace child whose children are the workspace fields.
     * Null fields are skipped, so fromDataKey sees them as absent and leaves them null.
     */
    public final DataKey toDataKey(final DataKey parent) {
        DataKey node;
        if (null != id) {
            parent.addChild(new DataKey("id", id.toString()));
        }
        if (null != name) {
            parent.addChild(new DataKey("name", name));
        }
        if (null != publicId) {
            parent.addChild(new DataKey("public_id", publicId));
        }
        if (null != type) {
            parent.addChild(new DataKey("type", type));
        }
        if (null != annotation_data) {
            parent.addChild(new DataKey("annotation_data", annotation_data));
        }
        if (null != configuration) {
            parent.addChild(new DataKey("configuration", configuration));
        }
        if (null != createdByUser) {
            node = parent.addChild(new DataKey("created_by_user", ""));
            createdByUser.toDataKey(node);
        }
        if (null != publication) {
            node = parent.addChild(new DataKey("publication", ""));
            publication.toDataKey(node);
        }
        if (null != workspace) {
            node = parent.addChild(new DataKey("workspace", ""));
            workspace.toDataKey(node);
        }
        if (null != user) {
            node = parent.addChild(new DataKey("user", ""));
            user.toDataKey(node);
        }
        return parent;
    }

    /**
     * Returns null for a null key. Each field is read from the child with the same name that
     * toDataKey writes, using null as the default when the child is missing; the id is read as
     * text and parsed by Numbers.parseLong.
     */
    public static Bookmark fromDataKey(final DataKey key) {
        if (null == key) {
            return null;
        }

        // Convert...
        final Bookmark bookmark = new Bookmark();
        bookmark.id = Numbers.parseLong(key.getChildValue("id", null));
        bookmark.name = key.getChildValue("name", null);
        bookmark.publicId = key.getChildValue("public_id", null);
        bookmark.type = key.getChildValue("type", null);
        bookmark.configuration = key.getChildValue("configuration", null);
        bookmark.annotation_data = key.getChildValue("annotation_data", null);

        bookmark.createdByUser = User.fromDataKey(key.getChild("created_by_user"));
        bookmark.publication = Publication.fromDataKey(key.getChild("publication"));
        bookmark.workspace = Workspace.fromDataKey(key.getChild("workspace"));

        bookmark.user = User.fromDataKey(key.getChild("user"));
        return bookmark;
    }

    /**
     * The array must not be null. Each result sits at the same index as its source, and a null
     * entry gives a null slot because fromDataKey returns null for it.
     */
    public static Bookmark[] fromDataKeyList(final DataKey[] list) {
        final Bookmark[] objects = new Bookmark[list.length];
        for (int i = 0; i < list.length; i++) {
            final Bookmark obj = fromDataKey(list[i]);
            objects[i] = obj;
        }
        return objects;
    }

}
