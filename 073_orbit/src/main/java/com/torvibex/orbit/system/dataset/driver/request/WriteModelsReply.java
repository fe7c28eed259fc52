package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;

/** Reply to WriteModelsRequest */
public class WriteModelsReply implements DriverReply
{
  /** Creates a new WriteModelsReply */
  public WriteModelsReply()
  {
  }
}
