/*
 * Converts a permission record, which ties a scope to a resource id and an organisation id,
 * between object form and a DataKey tree. Both ids sit inside their own nested node rather than at
 * the top level.
 */
package com.torvibex.mapping3d.model.resource;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

public final class ResourcePermission {

  public Long id;
  public Long resourceId;
  public String scope;
  public Long organisationId;

  public ResourcePermission() {
    id = null;
    resourceId = null;
    scope = null;
    organisationId = null;
  }

  public final DataKey toDataKey(DataKey parent) {
    if ( id != null ) parent.addChild(new DataKey("id",id.toString()));
    // addChild returns the new resource node, so the id is written inside it, which is where
    // fromDataKey reads it back.
    if ( resourceId != null ) parent.addChild(new DataKey("resource","")).addChild(new DataKey("id",resourceId.toString()));
    if ( scope != null ) parent.addChild(new DataKey("scope",scope));
    if ( organisationId != null ) parent.addChild(new DataKey("organisation","")).addChild(new DataKey("id",organisationId.toString()));
    return parent;
  }

  public static ResourcePermission fromDataKey(DataKey root) {
    if ( root == null ) return null;
    ResourcePermission u = new ResourcePermission();
    u.id = Numbers.parseLong(root.getChildValue("id",null));
    DataKey sub;
    // A missing resource or organisation node leaves the matching id null.
    if ( (sub = root.getChild("resource")) != null ) u.resourceId = Numbers.parseLong(sub.getChildValue("id",null));
    u.scope = root.getChildValue("scope",null);
    if ( (sub = root.getChild("organisation")) != null ) u.organisationId = Numbers.parseLong(sub.getChildValue("id",null));
    return u;
  }

}
