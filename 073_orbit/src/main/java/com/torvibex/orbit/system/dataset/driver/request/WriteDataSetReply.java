package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;

/** Write dataset driver reply. */
public class WriteDataSetReply implements DriverReply
{
  /** Creates a new WriteDataSetReply */
  public WriteDataSetReply()
  {
  }
}
