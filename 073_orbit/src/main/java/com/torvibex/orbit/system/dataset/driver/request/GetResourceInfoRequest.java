package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request for resource informations stored as properties.
 * 
 * <p>
 * 
 * The keys below are image-oriented and apply when the resource is an image.
 * </p>
 */

public class GetResourceInfoRequest
	implements DriverRequest
{

	/** Integer. */
	public static final String IMAGE_RESOLUTION_LEVELS = "IMAGE_RESOLUTION_LEVELS";

	/** Integer array index on resolution levels. */
	public static final String IMAGE_IMAGE_COUNTS = "IMAGE_IMAGE_COUNTS";

	/** Float pixel-size average. */
	public static final String IMAGE_PIXELSIZE_AVERAGE = "IMAGE_PIXELSIZE_AVERAGE";

	/** Float pixel-size minimum. */
	public static final String IMAGE_PIXELSIZE_MINIMUM = "IMAGE_PIXELSIZE_MINIMUM";

	/** Float pixel-size maximum. */
	public static final String IMAGE_PIXELSIZE_MAXIMUM = "IMAGE_PIXELSIZE_MAXIMUM";

	/** Width of image. */
	public static final String IMAGE_SIZE_WIDTH = "IMAGE_SIZE_WIDTH";

	/** Height of image. */
	public static final String IMAGE_SIZE_HEIGHT = "IMAGE_SIZE_HEIGHT";

}
