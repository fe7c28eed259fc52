package com.torvibex.tool;

import javax.swing.UIManager;

/**
 * Static methods on the Swing look-and-feel.
 */
public final class LookAndFeel {

  /* Sets the look-and-feel by class name; throws when the class is absent or cannot be used. */
  public static void setLookAndFeel(String className) throws Exception {
    UIManager.setLookAndFeel(className);
  }

  /* Checks if the Quaqua look-and-feel (macOS), or one derived from it, is in use. */
  public static boolean isQuaQuaLookAndFeel() {
    return isCurrent("quaqua");
  }

  /* Checks if a JGoodies Plastic look-and-feel, or one derived from it, is in use. */
  public static boolean isPlasticLookAndFeel() {
    return isCurrent("plastic");
  }

  /* Checks if the class of the current look-and-feel, or a superclass, has the word in its name. */
  private static boolean isCurrent(String word) {
    javax.swing.LookAndFeel current = UIManager.getLookAndFeel();
    for (Class<?> c = (current == null) ? null : current.getClass(); c != null; c = c.getSuperclass())
      if (c.getName().toLowerCase().contains(word)) return true;
    return false;
  }

  /** Static methods only. */
  private LookAndFeel() {}
}
