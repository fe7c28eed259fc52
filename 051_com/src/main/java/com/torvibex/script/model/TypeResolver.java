package com.torvibex.script.model;

/**
 * This interface is used to resolve types declared dynamically inside the
 * model of the script language.
 */
public interface TypeResolver {

  /**
   * Resolve the type of the given name.
   * @param name
   *     The type name to resolve.
   * @return
   *     The corresponding type name.
   */
  String resolveTypeName(String name);
}
