/*
 * Lets a module expose the product code of the licence it needs.
 */
package com.torvibex.app.edl.module.server;

/**
 * A module that needs a licence for its product code.
 */
public interface LicensedModule {

	public String getProductCode();

}
