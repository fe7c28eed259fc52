/*
 * An unchecked exception that carries only a message, thrown when a licensed resource is refused.
 */
package com.torvibex.tool.license;

/**
 * Thrown when a license restricted resource may not be opened by the current product.
 */
public final class ResourceLicenseException extends RuntimeException {

	public ResourceLicenseException(String message) {
		super(message);
	}
}
