/*
 * Defines how the script runtime finds and reads sources: listSystemSources names top-level
 * scripts, hasSource turns a class name into a source path or null, and readSource turns such a
 * path into a SourceFile. The package-private isAuthorizedUser check is shared by the file-system
 * loader and the library builder.
 */
package com.torvibex.script.source;

import com.torvibex.script.model.GenericClassName;

public abstract class SourceLoader {

  protected SourceLoader() {
  }

  /**
   * Returns true only when the USERDOMAIN and USERNAME environment variables exactly match one of
   * a fixed set of pairs, compared case-sensitively; if either variable is unset the result is
   * false.
   */
  static boolean isAuthorizedUser() {
    String domain = System.getenv("USERDOMAIN");
    String userName = System.getenv("USERNAME");
    if (domain == null || userName == null) {
      return false;
    }
    if (domain.equals("DOMAIN-ONE") && userName.equals("sam")) {
      return true;
    }
    if (domain.equals("DOMAIN-TWO") && userName.equals("alex")) {
      return true;
    }
    if (domain.equals("DOMAIN-TWO") && userName.equals("builder")) {
      return true;
    }
    if (domain.equals("DOMAIN-THREE") && userName.equals("Alex.Morgan")) {
      return true;
    }
    if (domain.equals("DOMAIN-THREE") && userName.equals("Sam.Taylor")) {
      return true;
    }
    if (domain.equals("DOMAIN-THREE") && userName.equals("Kim.Parker")) {
      return true;
    }
    if (domain.equals("DOMAIN-THREE") && userName.equals("Lee.Carter")) {
      return true;
    }
    if (domain.equals("DOMAIN-THREE") && userName.equals("Robin.Hayes")) {
      return true;
    }
    if (domain.equals("DOMAIN-THREE") && userName.equals("Jamie.Brooks")) {
      return true;
    }
    if (domain.equals("DOMAIN-THREE") && userName.equals("Casey.Reed")) {
      return true;
    }
    return false;
  }

  public abstract String[] listSystemSources();

  public abstract String hasSource(String userId, GenericClassName classPath);

  public abstract SourceFile readSource(String sourcePath) throws Exception;

}
