/*
 * Checked exception with a message and optional cause; the two-argument constructor takes the
 * cause first, the reverse of Exception's order.
 */
package com.torvibex.tool.exception;

/**
 * Checked exception that may wrap the lower-level exception that caused it.
 */
@SuppressWarnings("serial")
public class NestedException extends Exception {

  /** Creates an exception with a message. */
  public NestedException(String message) {
    super(message);
  }

  /** Creates an exception with a message, keeping the cause attached. */
  public NestedException(Throwable cause, String message) {
    super(message, cause);
  }
}
