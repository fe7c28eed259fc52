package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/** Reset data driver request.
  * <p>A reset is either soft or hard; a request that is not soft is hard. */
public class ResetDataRequest implements DriverRequest
{
  /** Indicates that soft reset is enabled. */
  private boolean soft;

  /** Creates a new ResetDataRequest
    * @param soft Indicates that soft reset is enabled. */
  public ResetDataRequest(boolean soft)
  {
    // This one flag decides both kinds of reset.
    this.soft=soft;
  }

  /** Gets whether soft reset is enabled. */
  public boolean isSoft()
  {
    return soft;
  }
  
  /** Gets whether hard reset is enabled. */
  public boolean isHard()
  {
    // Always the negation of isSoft, so exactly one of the two is true.
    return !soft;
  }
}
