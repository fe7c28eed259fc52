package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;

/** DriverReply indicating that data was reset. */
public class ResetDataReply implements DriverReply
{
  /** Creates a new ResetDataReply */
  public ResetDataReply()
  {
  }
}
