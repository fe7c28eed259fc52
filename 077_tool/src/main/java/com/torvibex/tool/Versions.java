package com.torvibex.tool;

/**
 * Static methods to know internal versions of Java libraries.
 */
final public class Versions {

  static public String BENTLEY_VERSION = "22.07.00.01";

  static public String CURRENT_VERSION = "22.7.0";

  static public String CURRENT_VERSION_DATE = "2022.07.04";

  /**
   * Predicate method to check if the current Java version is at least 1.6.
   */
  public static boolean isJava6()
  {
    String[] version = Strings.split( System.getProperty( "java.version" ), "." );
    // Old-style strings start with 1 and carry the real release second, e.g. "1.8.0_292" gives
    // major 1 and minor 8.
    int major = Integer.parseInt( version[0] );
    // Versions such as "17" have no minor part
    if (major>1) return true;
    // For example, "1.5.0_22" gives minor 5, so the result is false.
    int minor = Integer.parseInt( version[1] );
    if (minor>=6) return true;
    return false;
  } // isJava6

  // ---------------------------------------------------------------------------
  /**
   * Predicate method to check if the current Java version is at least 1.7.
   */
  public static boolean isJava7()
  {
    String[] version = Strings.split( System.getProperty( "java.version" ), "." );
    int major = Integer.parseInt( version[0] );
    // Versions such as "17" have no minor part
    if (major>1) return true;
    int minor = Integer.parseInt( version[1] );
    if (minor>=7) return true;
    return false;
  } // isJava7

  // ---------------------------------------------------------------------------
  /** Alone constructor. */
  private Versions() {} // Versions

} // Versions
