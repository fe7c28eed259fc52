/*
 * Keeps a process-wide list of package prefix pairs and rewrites a class name by the first
 * matching prefix. Reading maps old to new; writing maps new to old. Both lists grow together
 * under the lock on oldPrefixes, so one index always names one pair.
 */
package com.torvibex.tool;

import java.util.ArrayList;

/**
 * Static methods on class names, mapping the old package names of classes that were moved
 * (as stored in files written before) to their current package names, and back.
 */
public final class Classes {

  /** Registered old package prefixes, with the current prefix at the same index. */
  private static final ArrayList<String> oldPrefixes = new ArrayList<String>();
  private static final ArrayList<String> newPrefixes = new ArrayList<String>();

  /* Registers an old package prefix (with trailing dot) of classes now in the new package prefix. */
  public static void addOldPackageName(String oldPrefix, String newPrefix) {
    synchronized (oldPrefixes) {
      // A repeated old prefix is ignored and keeps its first new prefix. Several old prefixes may
      // share one new prefix, and getLegacyClassName then uses the first one registered.
      if (oldPrefixes.contains(oldPrefix)) return;
      oldPrefixes.add(oldPrefix);
      newPrefixes.add(newPrefix);
    }
  }

  /* The current name of a class that may be stored under an old package name; null for null. */
  public static String checkClassName(String className) {
    if (className == null) return null;
    synchronized (oldPrefixes) {
      // The first match in registration order wins. With "a." registered before "a.b.", the name
      // "a.b.C" is rewritten by "a.", so the longer prefix is shadowed.
      for (int i = 0; i < oldPrefixes.size(); i++)
        if (className.startsWith(oldPrefixes.get(i)))
          return newPrefixes.get(i) + className.substring(oldPrefixes.get(i).length());
    }
    return className;
  }

  /* The name under which a class is stored for older readers: its first registered old package name, or the name itself. */
  public static String getLegacyClassName(String className) {
    if (className == null) return null;
    synchronized (oldPrefixes) {
      for (int i = 0; i < newPrefixes.size(); i++)
        if (className.startsWith(newPrefixes.get(i)))
          return oldPrefixes.get(i) + className.substring(newPrefixes.get(i).length());
    }
    return className;
  }

  /* Checks if a class (by current or old name) can be loaded. */
  public static boolean existsClass(String className) {
    try {
      // Class.forName also initialises the class. LinkageError covers a class that is found but
      // fails to link or initialise.
      Class.forName(checkClassName(className));
      return true;
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }

  /** Static methods only. */
  private Classes() {}
}
