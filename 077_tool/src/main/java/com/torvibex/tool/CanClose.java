package com.torvibex.tool;

/**
 * An object holding resources that must be released by closing it.
 */
public interface CanClose {
  /* Releases the resources of the object. */
  public void close();
}
