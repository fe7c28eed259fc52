package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;

/**
 * Reply for "CloseRequest".
 */

public class CloseReply
	implements DriverReply
{

}
