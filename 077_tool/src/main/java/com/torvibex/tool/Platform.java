package com.torvibex.tool;

import java.util.Locale;

/**
 * Static methods on the platform the program runs on.
 */
public final class Platform {

  /* Name of the platform: operating system (win, osx, linux, ...) and bits, as "win64" or "linux64". */
  public static String getPlatformName() {
    String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    String name;
    if (os.startsWith("windows")) name = "win";
    else if (os.startsWith("mac")) name = "osx";
    else if (os.startsWith("linux")) name = "linux";
    else name = os.replace(" ", "");
    return name + (System.getProperty("os.arch", "").contains("64") ? "64" : "32");
  }

  /* Checks if the program runs on macOS. */
  public static boolean isOSX() {
    return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
  }

  /** Static methods only. */
  private Platform() {}
}
