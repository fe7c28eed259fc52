/*
 * Holds a user group with its member users and converts it between object form and a DataKey tree.
 * Each member is parsed and written through User, whose own usergroup list can in turn hold
 * groups.
 */
package com.torvibex.mapping3d.model.user;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;

import java.util.ArrayList;

public final class UserGroup {

  public Long id;
  public String name;
  public String description;
  public String type;
  public ArrayList<User> users;

  public UserGroup() {
    id = null;
    name = null;
    description = null;
    type = null;
    users = null;
  }

  public final String toString() {
    return "[UserGroup:id="+id+",name="+name+",description="+description+",type="+type+"]";
  }

  public static UserGroup fromDataKey(DataKey root) {
    if ( root == null ) return null;
    UserGroup ug = new UserGroup();
    ug.id = Numbers.parseLong(root.getChildValue("id",null));
    ug.name = root.getChildValue("name",null);
    ug.description = root.getChildValue("description",null);
    ug.type = root.getChildValue("type",null);
    DataKey[] users;
    // When getArrayValueLegacy gives no array but a single user child exists, that child is
    // wrapped in a one-element array so a lone member is still read.
    if (null==(users=JSON.getArrayValueLegacy(root,"user"))) {
      if ( root.hasChild("user") ) users=new DataKey[]{ root.getChild("user") };
    }
    // With neither form present, users stays null rather than an empty list.
    if ( users != null ) {
      ug.users = new ArrayList<User>();
      for(DataKey ukey: users) ug.users.add(User.fromDataKey(ukey));
    }
    return ug;
  }

  public final void toDataKey(DataKey parent) {
    if ( id != null ) parent.addChild(new DataKey("id",""+id));
    if ( name != null ) parent.addChild(new DataKey("name",""+name));
    if ( description != null ) parent.addChild(new DataKey("description",""+description));
    if ( type != null ) parent.addChild(new DataKey("type",""+type));
    ArrayList<DataKey> children=null;
    // Mirrors User.toDataKey: one user child is added per member, then the list of those nodes, or
    // null, is passed to JSON.setArrayListValue.
    if ( users != null ) {
      children=new ArrayList<DataKey>();
      for(User e:users) {
        DataKey ref = parent.addChild(new DataKey("user",""));
        e.toDataKey(ref);
        children.add(ref);
      }
    }
    JSON.setArrayListValue(parent,"user",children);
  }

}
