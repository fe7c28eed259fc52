/*
 * Parses usage statistics from a DataKey tree. Byte and file counts sit under a resource node and
 * user counts sit under a user node.
 */
package com.torvibex.mapping3d.model.user;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

/**
 * Resource and user usage statistics.
 */
public final class Statistics {

  /**
   * All five counts are nullable Longs, so an absent value stays distinct from zero.
   */
  public Long used_bytes;
  public Long used_files;
  public Long total_bytes;
  public Long used_users;
  public Long total_users;

  public Statistics() {
    used_bytes = null;
    used_files = null;
    total_bytes = null;
    used_users = null;
    total_users = null;
  }

  public final String toString() {
    return "[Statictics:used_bytes="+used_bytes+", used_files="+used_files+", total_bytes="+total_bytes+", used_users="+used_users+", total_users="+total_users+"]";
  }

  public static Statistics fromDataKey(DataKey root) {
    if ( root == null ) return null;
    Statistics stats = new Statistics();
    DataKey sub;
    // When either node is missing its fields stay null, so each value needs a null test before
    // unboxing.
    if ( (sub = root.getChild("resource")) != null ) {
      stats.used_bytes = Numbers.parseLong(sub.getChildValue("used_bytes",null));
      stats.used_files = Numbers.parseLong(sub.getChildValue("used_files",null));
      stats.total_bytes = Numbers.parseLong(sub.getChildValue("total_bytes",null));
    }
    if ( (sub = root.getChild("user")) != null ) {
      stats.used_users = Numbers.parseLong(sub.getChildValue("used_users",null));
      stats.total_users = Numbers.parseLong(sub.getChildValue("total_users",null));
    }
    return stats;
  }
}
