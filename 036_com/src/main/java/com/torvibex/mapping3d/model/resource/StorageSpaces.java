/*
 * Loads the storage spaces available to a user through Mapping3D into a map keyed by id, then
 * answers lookups by id or by code or name. load must run first, or both finders return null.
 */
package com.torvibex.mapping3d.model.resource;

import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.util.TreeMap;

public final class StorageSpaces {
  /**
   * Storage spaces listed for a user, by id.
   */
  private TreeMap<Long,StorageSpace> spacesById;

  public StorageSpaces() {
    spacesById = new TreeMap<Long,StorageSpace>();
  }

  public final Boolean load(String username, boolean skipUser) throws Exception {
    // Clearing first means a failed load leaves the map empty rather than holding spaces from an
    // earlier load.
    spacesById.clear();
    Message.print("StorageSpaces","Listing storages for user '"+username+"'");
    MInteger status = new MInteger(0);

    // When skipUser is true no user lookup is made, and null is passed to listStorageSpaces in its
    // place. The same status object is checked after both calls.
    User user = (skipUser == false)?Mapping3D.getUserInfo(username,status):null;
    if ( skipUser == false ) {
      if ( !Mapping3D.isOK(status) ) { Message.print("StorageSpaces","Failed to get user"); return false; }
    }

    StorageSpace[] spaces = Mapping3D.listStorageSpaces(username,user,status);
    if ( !Mapping3D.isOK(status) ) { Message.print("StorageSpaces","Failed to list storages"); return false; }
    Message.print("StorageSpaces","Found "+spaces.length+" storage space");
    for(StorageSpace strs: spaces) Message.print("StorageSpaces","Space: "+strs);
    for(StorageSpace spc: spaces) {
      // A repeated id keeps the space listed last.
      spacesById.put(spc.id,spc);
    }
    return true;
  }

  public final StorageSpace findById(Long id) { return spacesById.get(id); }

  /**
   * Walks ids in ascending order and returns the first whose code or name equals the argument,
   * checking code before name. A null argument never matches.
   */
  public final Long findByName(String code) {
    StorageSpace strs;
    for(Long id: spacesById.keySet()) {
      strs = spacesById.get(id);
      if ( strs.code != null ) {
        if ( strs.code.equals(code) == true ) return id;
      }
      if ( strs.name != null ) {
        if ( strs.name.equals(code) == true ) return id;
      }
    }
    return null;
  }

  /**
   * Trim the trailing cardinal number in input string. 
   * */
  public static String trimTrailingDigits(String s) {
    int trimmedCount;
    int index;
    int i;
    trimmedCount = 0;
    // Counts characters from the end while their code minus '0' lies between '\0' and '\t', that
    // is 0 to 9, so only the digits '0' to '9' count. "Space12" gives a count of 2 and returns
    // "Space", and "123" returns an empty string.
    while ((index = Strings.getLength(s)-1-trimmedCount) >= 0 && (i = Strings.charCodeAt(s,index)-('0')) >= '\0' && i <= '\t') {
      trimmedCount++;
    }
    return Strings.substring(s,0,Strings.getLength(s)-trimmedCount);
  }
}
