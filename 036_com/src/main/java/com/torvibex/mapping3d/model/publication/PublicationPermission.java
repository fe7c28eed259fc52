/*
 * Holds one permission entry that links a scope to a publication and to a user or user group, and
 * converts it to and from a DataKey tree using matching child names.
 */
package com.torvibex.mapping3d.model.publication;

import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.model.user.UserGroup;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

public final class PublicationPermission {

    /**
     * PublicationPermission ID.
     */
    public Long id;

    /**
     * Permission scope.
     */
    public String scope;

    /**
     * Publication.
     */
    public Publication publication;

    /**
     * User.
     */
    public User user;

    /**
     * User group.
     */
    public UserGroup userGroup;

    /**
     * Empty constructor.
     */
    public PublicationPermission() {
        clear();
    }

    /**
     * Clear the object.
     */
    public final void clear() {
        id = null;
        publication = null;
        scope = null;
        user = null;
        userGroup = null;
    }

    @Override
    public final String toString() {
        return "[PublicationPermission=" + id + ",scope='" + scope + "',]";
    }

    /**
     * Adds non-null fields to parent and returns it, and each nested object gets an empty-valued
     * child that it fills. The user group is written under usergroup, the same lowercase name that
     * fromDataKey reads, so the two must change together.
     */
    public final DataKey toDataKey(final DataKey parent) {
        DataKey node;
        if (null != id) {
            parent.addChild(new DataKey("id", id.toString()));
        }
        if (null != scope) {
            parent.addChild(new DataKey("scope", scope));
        }
        if (null != publication) {
            node = parent.addChild(new DataKey("publication", ""));
            publication.toDataKey(node);
        }
        if (null != user) {
            node = parent.addChild(new DataKey("user", ""));
            user.toDataKey(node);
        }
        if (null != userGroup) {
            node = parent.addChild(new DataKey("usergroup", ""));
            userGroup.toDataKey(node);
        }
        return parent;
    }

    /**
     * Returns null for a null key. The nested publication is parsed with Publication.fromDataKey,
     * which returns null when the publication child is absent.
     */
    public static PublicationPermission fromDataKey(final DataKey key) {
        if (null == key) {
            return null;
        }

        // Convert...
        final PublicationPermission publicationPermission = new PublicationPermission();
        publicationPermission.id = Numbers.parseLong(key.getChildValue("id", null));
        publicationPermission.scope = key.getChildValue("scope", null);
        publicationPermission.publication = Publication.fromDataKey(key.getChild("publication"));
        publicationPermission.user = User.fromDataKey(key.getChild("user"));
        publicationPermission.userGroup = UserGroup.fromDataKey(key.getChild("usergroup"));
        return publicationPermission;
    }

}
