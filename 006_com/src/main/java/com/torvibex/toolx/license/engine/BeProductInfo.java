package com.torvibex.toolx.license.engine;

/**
 * Product information.
 */
final class BeProductInfo
implements Comparable<BeProductInfo> {
	/** Product id. */
	int productId;

	/** Name. */
	String name;

	/** Features. */
	String features;

	/** Product code. */
	String productCode;

	/** Status. */
	int status;

	/**
	 * Constructor.
	 */
	BeProductInfo () {
		this.productId = 0;
		this.name = null;
		this.features = null;
		this.productCode = null;
		this.status = 0;
		}

	/**
	 * Compare two entries for sorting in the list.
	 * Sort order is ascending by product id, then by product code.
	 * @param obj the object to compare to this object
	 */
	@Override
	public final int compareTo (BeProductInfo obj) {
		// Sorts ascending by product id, then by product code. Ties on id need a non-null
		// productCode.
		int compare = 0;
		compare = this.productId - obj.productId;
		if (compare != 0) {
			return (compare);
			}
		return (this.productCode.compareTo (obj.productCode));
		}

	}
