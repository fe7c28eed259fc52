package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request to get the data-set object of the driver.
 */

public class GetDriverDataSetRequest
	implements DriverRequest
{

}
