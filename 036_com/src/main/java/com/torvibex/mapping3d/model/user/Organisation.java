/*
 * Holds an organisation record with its address, counts, payment flag and storage spaces, and
 * converts it between object form and a DataKey tree. fromDataKey reads every field and hands the
 * default space and each storage_space entry to StorageSpace.fromDataKey. toDataKey writes the
 * scalar fields and writes the default space as a node holding just its id.
 */
package com.torvibex.mapping3d.model.user;

import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

import java.util.ArrayList;
import java.util.List;

public final class Organisation {

  public Long id;
  public String name;
  public String created_at;
  public String currency;
  public String address1;
  public String address2;
  public String city;
  public String zip;
  public String state;
  public String country;
  public String avatar;
  public String website;
  public String vat;
  public String status;
  public Long user_amount;
  public Long storage_amount;
  public Boolean payments_ok;
  public StorageSpace default_storage_space;
  public List<StorageSpace> storage_space;

  public Organisation() {
    id = null;
    name = null;
    created_at = null;
    currency = null;
    address1 = null;
    address2 = null;
    city = null;
    zip = null;
    state = null;
    country = null;
    avatar = null;
    website = null;
    vat = null;
    status = null;
    user_amount = null;
    storage_amount = null;
    default_storage_space = null;
    // payments_ok starts as true on a new object, but fromDataKey replaces it with null when the
    // field is absent.
    payments_ok = true;
    storage_space = null;
  }

  public final String toString() {
    return "[Organisation:id="+id+",name='"+name+"',created_at="+created_at+",status="+status+",user_amount="+user_amount+",storage_amount="+storage_amount+",default_storage_space_id="+default_storage_space+",payments_ok="+payments_ok+"]";
  }

  public static Organisation fromDataKey(DataKey root) {
    if ( root == null ) return null;
    Organisation all = new Organisation();
    all.id = Numbers.parseLong(root.getChildValue("id",null));
    all.name = root.getChildValue("name",null);
    all.created_at = root.getChildValue("created_at",null);
    all.currency = root.getChildValue("currency",null);
    all.address1 = root.getChildValue("address1",null);
    all.address2 = root.getChildValue("address2",null);
    all.city = root.getChildValue("city",null);
    all.zip = root.getChildValue("zip",null);
    all.state = root.getChildValue("state",null);
    all.country = root.getChildValue("country",null);
    all.avatar = root.getChildValue("avatar",null);
    all.website = root.getChildValue("website",null);
    all.vat = root.getChildValue("vat",null);
    all.status = root.getChildValue("status",null);
    all.user_amount = Numbers.parseLong(root.getChildValue("user_amount",null));
    all.storage_amount = Numbers.parseLong(root.getChildValue("storage_amount",null));
    // A missing default_storage_space node leaves the field null, since StorageSpace.fromDataKey
    // returns null for a null root.
    all.default_storage_space = StorageSpace.fromDataKey(root.getChild("default_storage_space"));
    DataKey[] sub;
    // The list is created only when at least one storage_space child exists, so zero children
    // leave storage_space null rather than an empty list. Each child becomes one StorageSpace, in
    // the order getChildren returns them.
    if ( 0 < (sub = root.getChildren("storage_space")).length ) {
      all.storage_space = new ArrayList<StorageSpace>();
      for(DataKey key: sub) {
        all.storage_space.add(StorageSpace.fromDataKey(key));
      }
    }
    String st;
    // A present value is read by Numbers.getBoolean with true passed as its fallback.
    all.payments_ok = (st=root.getChildValue("payments_ok",null)) != null ? Numbers.getBoolean(st,true):null;
    return all;
  }

  public final void toDataKey(DataKey parent) {
    // Each non-null field becomes one child whose value is the field's text, built by string
    // concatenation.
    if ( id != null ) parent.addChild(new DataKey("id",""+id));
    if ( name != null ) parent.addChild(new DataKey("name",""+name));
    if ( created_at != null ) parent.addChild(new DataKey("created_at",""+created_at));
    if ( currency != null ) parent.addChild(new DataKey("currency",""+currency));
    if ( address1 != null ) parent.addChild(new DataKey("address1",""+address1));
    if ( address2 != null ) parent.addChild(new DataKey("address2",""+address2));
    if ( city != null ) parent.addChild(new DataKey("city",""+city));
    if ( zip != null ) parent.addChild(new DataKey("zip",""+zip));
    if ( state != null ) parent.addChild(new DataKey("state",""+state));
    if ( country != null ) parent.addChild(new DataKey("country",""+country));
    if ( avatar != null ) parent.addChild(new DataKey("avatar",""+avatar));
    if ( website != null ) parent.addChild(new DataKey("website",""+website));
    if ( vat != null ) parent.addChild(new DataKey("vat",""+vat));
    if ( status != null ) parent.addChild(new DataKey("status",""+status));
    if ( user_amount != null ) parent.addChild(new DataKey("user_amount",""+user_amount));
    if ( storage_amount != null ) parent.addChild(new DataKey("storage_amount",""+storage_amount));
    // Only the id of the default space is written, inside a default_storage_space node. Reading
    // that back through StorageSpace.fromDataKey restores the id, leaves code and name null, and
    // sets type to TYPE_CLOUD.
    if ( default_storage_space != null ) parent.addChild(new DataKey("default_storage_space","")).addChild(new DataKey("id",""+default_storage_space.id));
    // The flag is written as "1" or "0" rather than "true" or "false".
    if ( payments_ok != null ) parent.addChild(new DataKey("payments_ok",""+(payments_ok.booleanValue() == true ? "1":"0")));
  }

}
