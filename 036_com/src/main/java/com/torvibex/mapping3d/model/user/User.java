/*
 * Holds a user account with its organisation, workspace, publication and bookmark ids, language,
 * free-form preferences and user groups, and converts it to and from a DataKey tree. Preferences
 * travel as one JSON object string, which fromDataKey decodes into Properties and toDataKey
 * rebuilds by hand. The organisation and the groups are handed to Organisation and UserGroup, and
 * each group may itself hold users. getPreference and setPreference work whether or not
 * preferences is null.
 */
package com.torvibex.mapping3d.model.user;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;

import java.util.ArrayList;
import java.util.Properties;

public final class User {

  public static final String PROPERTY_PREFERRED_UNIT          = "preferred_unit";
  public static final String PROPERTY_INVERT_ZOOM_DIRECTION   = "invert_zoom_direction";

  public Long id;
  public Long orbit_id;
  public String email;
  public String username;
  public String first_name;
  public String last_name;
  public String status;
  public Organisation organisation;
  public Long workspaceId;
  public String language;
  public Properties preferences;
  public ArrayList<UserGroup> userGroups;
  public String password;
  public String description;
  public Boolean passwordForceChange;
  public Long passwordLastModified;
  public Long lastLogin;
  public Long publicationId;
  public Long bookmarkId;

  /**
   * Default constructor. 
   */
  public User() {
    // clear() nulls language and preferences too, so both defaults must be set after it. Reversing
    // the order would leave a new user with no language and no preferences.
    this.clear();
    language = "english";
    preferences = new Properties();
  }

  public final void clear() {
    id = null;
    orbit_id = null;
    email = null;
    username = null;
    first_name = null;
    last_name = null;
    status = null;
    organisation = null;
    workspaceId = null;
    publicationId = null;
    bookmarkId = null;
    language = null;
    preferences = null;
    userGroups = null;
    password = null;
    description = null;
    passwordForceChange = null;
    passwordLastModified = null;
    lastLogin = null;
  }

  /**
   * Returns dft both when preferences is null and when the name is not set. For example,
   * getPreference(PROPERTY_PREFERRED_UNIT, "mm") yields "mm" on a cleared user.
   */
  public final String getPreference(String name, String dft) {
    if ( preferences == null ) return dft;
    String vs;
    if ( (vs = preferences.getProperty(name)) == null ) return dft;
    return vs;
  }

  public final void setPreference(String name, String value) {
    // Recreates the Properties after clear() has nulled them.
    if ( preferences == null ) preferences = new Properties();
    preferences.setProperty(name, value);
  }

  public final String toString() {
    return "[User:id="+id+",orbit_id="+orbit_id+",username='"+username+"',first_name='"+first_name+"',last_name='"+last_name+"',status="+status+",organisation="+organisation+",workspaceId="+workspaceId+",publicationId="+publicationId+",bookmarkId="+bookmarkId+",language="+language+",preferences="+preferences+"]";
  }

  public static User fromDataKey(DataKey root) {
    if ( root == null ) return null;
    User u = new User();
    u.id = Numbers.parseLong(root.getChildValue("id",null));
    u.orbit_id = Numbers.parseLong(root.getChildValue("orbit_id",null));
    u.email = root.getChildValue("email",null);
    u.username = root.getChildValue("username",null);
    u.first_name = root.getChildValue("first_name",null);
    u.last_name = root.getChildValue("last_name",null);
    u.status = root.getChildValue("status",null);
    u.organisation = Organisation.fromDataKey(root.getChild("organisation"));
    // personal_workspace is read after workspace, so when both are present its id wins. toDataKey
    // writes the id back under personal_workspace.
    if ( root.getChild("workspace") != null ) {
      u.workspaceId = Numbers.parseLong(root.getChild("workspace").getChildValue("id",null));
    }
    if ( root.getChild("personal_workspace") != null ) {
      u.workspaceId = Numbers.parseLong(root.getChild("personal_workspace").getChildValue("id",null));
    }
    if ( root.getChild("publication") != null ) {
      u.publicationId = Numbers.parseLong(root.getChild("publication").getChildValue("id",null));
    }
    if ( root.getChild("bookmark") != null ) {
      u.bookmarkId = Numbers.parseLong(root.getChild("bookmark").getChildValue("id",null));
    }
    u.language = root.getChildValue("language","english");
    u.preferences = new Properties();
    String st;
    DataKey jks;
    // An absent or empty preferences string leaves the fresh Properties empty. Otherwise each
    // decoded JSON member with a non-null value is copied in as a string property.
    if ( (st = root.getChildValue("preferences",null)) != null && 0 < Strings.getLength(st) ) {
      for(DataKey key: (jks = JSON.decode(st)).listChildren()) {
        String name=key.getName(), value;
        if ( (value = key.getValue()) != null ) u.preferences.setProperty(name,value);
      }
    }
    DataKey[] usrgrps;
    // A null result from getArrayValueLegacy leaves userGroups null instead of an empty list.
    if (null != (usrgrps=JSON.getArrayValueLegacy(root,"usergroup"))){
      u.userGroups = new ArrayList<UserGroup>();
      for(DataKey ugkey: usrgrps) u.userGroups.add(UserGroup.fromDataKey(ugkey));
    }
    u.password = root.getChildValue("password",null);
    u.description = root.getChildValue("description",null);
    // passwordForceChange stays null unless the node exists, so absent and false remain distinct.
    if ( root.getChild("passwordForceChange") != null ) {
      u.passwordForceChange = new Boolean(root.getChildBooleanValue("passwordForceChange",false));
    }
    u.passwordLastModified = Numbers.parseLong(root.getChildValue("passwordLastModified",null));
    u.lastLogin = Numbers.parseLong(root.getChildValue("lastLogin",null));
    return u;
  }

  public final void toDataKey(DataKey parent) {
    if ( id != null ) parent.addChild(new DataKey("id",""+id));
    if ( orbit_id != null ) parent.addChild(new DataKey("orbit_id",""+orbit_id));
    if ( email != null ) parent.addChild(new DataKey("email",""+email));
    if ( username != null ) parent.addChild(new DataKey("username",username));
    if ( first_name != null ) parent.addChild(new DataKey("first_name",""+first_name));
    if ( last_name != null ) parent.addChild(new DataKey("last_name",""+last_name));
    if ( status != null ) parent.addChild(new DataKey("status",""+status));
    // The organisation's fields go inside the new organisation node that addChild returns.
    if ( organisation != null ) organisation.toDataKey(parent.addChild(new DataKey("organisation","")));
    if ( workspaceId != null ) {
      parent.addChild(new DataKey("personal_workspace","")).addChild(new DataKey("id",""+workspaceId));
    }
    if ( publicationId != null ) {
      parent.addChild(new DataKey("publication","")).addChild(new DataKey("id",""+publicationId));
    }
    if ( bookmarkId != null ) {
      parent.addChild(new DataKey("bookmark","")).addChild(new DataKey("id",""+bookmarkId));
    }
    if ( language != null ) parent.addChild(new DataKey("language",""+language));
    if ( preferences != null ) {
      // Builds the JSON object by hand. A comma is added only once pref is longer than the opening
      // brace, so with two properties the first goes straight after "{" and the second after a
      // comma, giving {k1:v1,k2:v2} with every key and value passed through Strings.quote.
      // Property order follows stringPropertyNames, a Set with no fixed order.
      String pref = "{";
      for(String name: preferences.stringPropertyNames()) {
        if ( 1 < Strings.getLength(pref) ) pref += ",";
        pref += Strings.quote(name)+":"+Strings.quote(preferences.getProperty(name));
      }
      pref += "}";
      parent.addChild(new DataKey("preferences",pref));
    }
    if ( password != null ) parent.addChild(new DataKey("password",password));
    if ( description != null ) parent.addChild(new DataKey("description",description));
    // Each group is added as its own usergroup child. The list of those nodes, or null when
    // userGroups is null, is then passed to JSON.setArrayListValue.
    ArrayList<DataKey> children=null;
    if ( userGroups != null ) {
      children=new ArrayList<DataKey>();
      for(UserGroup e:userGroups) {
        DataKey grp = parent.addChild(new DataKey("usergroup",""));
        e.toDataKey(grp);
        children.add(grp);
      }
    }
    JSON.setArrayListValue(parent,"usergroup",children);
    if ( passwordForceChange != null ) {
      // Written as the Boolean text "true" or "false", unlike Organisation's "1"/"0" flag.
      parent.addChild(new DataKey("passwordForceChange",""+passwordForceChange));
    }
    if ( passwordLastModified != null ) {
      parent.addChild(new DataKey("passwordLastModified",""+passwordLastModified));
    }
    if ( lastLogin != null ) {
      parent.addChild(new DataKey("lastLogin",""+lastLogin));
    }
  }

  /**
   * Builds a default user, with language english and empty preferences, that carries only the
   * given id.
   */
  public static User createWithId(long id) {
    User u = new User();
    u.id = new Long(id);
    return u;
  }
}
