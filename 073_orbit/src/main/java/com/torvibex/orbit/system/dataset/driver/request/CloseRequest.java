package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request to close a driver-data-set.
 */

public class CloseRequest
	implements DriverRequest
{

}
