/*
 * Maps a link between a parent resource and a child resource to and from a DataKey tree. Each
 * nested Resource is handed to that class's own toDataKey and fromDataKey.
 */
package com.torvibex.mapping3d.model.resource;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

public class ResourceLink {
  public Long id;
  public Resource resource;
  public Resource child_resource;

  public ResourceLink() {
    id = null;
    resource = null;
    child_resource = null;
  }

  /**
   * Only non-null fields become children, so an empty link adds nothing to parent. Parent is
   * returned so calls can be chained.
   */
  public DataKey toDataKey(DataKey parent) {
    if ( id != null ) parent.addChild(new DataKey("id",id.toString()));
    if ( resource != null ) parent.addChild(resource.toDataKey(new DataKey("resource",null)));
    if ( child_resource != null ) parent.addChild(child_resource.toDataKey(new DataKey("child_resource",null)));
    return parent;
  }

  public static ResourceLink fromDataKey(DataKey root) {
    if ( root == null ) return null;
    ResourceLink s = new ResourceLink();
    s.id = Numbers.parseLong(root.getChildValue("id",null));
    s.resource = Resource.fromDataKey(root.getChild("resource"));
    s.child_resource = Resource.fromDataKey(root.getChild("child_resource"));
    return s;
  }

}
