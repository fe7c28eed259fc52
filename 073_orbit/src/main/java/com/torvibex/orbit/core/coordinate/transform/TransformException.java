/*
 * Unchecked exception reporting a failed transform, with message and cause.
 */
package com.torvibex.orbit.core.coordinate.transform;

public final class TransformException extends RuntimeException
{
public TransformException(String message,Exception cause)
  {
  super(message,cause);
  }
}
