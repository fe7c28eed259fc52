/*
 * Describes one storage space and moves it between object form and a DataKey tree. It also has
 * helpers to find one by id in an array and to convert a whole array of DataKey entries.
 */
package com.torvibex.mapping3d.model.resource;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;

import java.util.Properties;

public final class StorageSpace {

  public static final String TYPE_CLOUD = "cloud";
  public static final String TYPE_PRIVATE = "private";
  public static final String TYPE_HYBRID = "hybrid";

  public Long id;
  public String code;
  public String name;
  public String type;
  public Properties hybrid_settings;

  public StorageSpace() {
    id = null;
    code = null;
    name = null;
    type = null;
    hybrid_settings = null;
  }

  public final String toString() {
    return "[StorageSpace:id="+id+",code='"+code+"',name='"+name+"']";
  }

  /**
   * Scans the array in order and returns the first space whose id equals the given one, or null
   * for a null array, a null id or no match. Comparing longValue() lets two distinct Long objects
   * holding the same number match.
   */
  public static StorageSpace find(StorageSpace[] spaces, Long id) {
    if ( spaces == null ) return null;
    if ( id == null ) return null;
    for(StorageSpace spc: spaces) if ( spc.id.longValue()==id.longValue() ) return spc;
    return null;
  }

  public final DataKey toDataKey(DataKey parent) {
    if ( id != null ) parent.addChild(new DataKey("id",id.toString()));
    if ( code != null ) parent.addChild(new DataKey("code",code));
    if ( name != null ) parent.addChild(new DataKey("name",name));
    if ( type != null ) parent.addChild(new DataKey("type",type));
    return parent;
  }

  public static StorageSpace fromDataKey(DataKey root) {
    if ( root == null ) return null;
    StorageSpace s = new StorageSpace();
    s.id = Numbers.parseLong(root.getChildValue("id",null));
    s.code = root.getChildValue("code",null);
    s.name = root.getChildValue("name",null);
    // An absent type falls back to TYPE_CLOUD.
    s.type = root.getChildValue("type", StorageSpace.TYPE_CLOUD);
    String st;
    // hybrid_settings arrives as a JSON string that is decoded and turned into Properties, passing
    // "/" to toProperties. When it is absent the field stays null.
    if ( null != (st = root.getChildValue("hybrid_settings",null)) ) s.hybrid_settings = JSON.decode(st).toProperties("/");
    return s;
  }

  public static StorageSpace[] fromDataKeyList(DataKey[] entries) {
    // The result has one slot per entry, in the same order.
    StorageSpace[] list = new StorageSpace[entries.length];
    for(int i=0;i<entries.length;i++) {
      list[i] = StorageSpace.fromDataKey(entries[i]);
    }
    return list;
  }
}
