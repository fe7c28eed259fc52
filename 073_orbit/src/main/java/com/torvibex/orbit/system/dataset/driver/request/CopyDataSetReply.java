package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;

/**
 * Reply for "CopyDataSetRequest".
 */

public class CopyDataSetReply
	implements DriverReply
{

}
