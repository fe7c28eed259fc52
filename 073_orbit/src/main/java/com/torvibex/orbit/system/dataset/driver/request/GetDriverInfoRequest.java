package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request for information about the driver opened on the resource.
 */

public class GetDriverInfoRequest
	implements DriverRequest
{

}
