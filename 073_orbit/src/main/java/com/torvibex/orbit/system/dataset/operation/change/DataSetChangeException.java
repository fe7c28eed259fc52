package com.torvibex.orbit.system.dataset.operation.change;

/**
 * Exception during the change of a dataset.
 */
public final class DataSetChangeException extends Exception
{
  /**
   * Construct.
   */
  public DataSetChangeException(String message)
  {
    // Carries only the message. No cause is chained.
    super(message);
  }
}
