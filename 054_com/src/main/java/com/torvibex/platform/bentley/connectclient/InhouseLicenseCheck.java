/*
 * Passes the license check only when ConnectClient returns user information whose ultimate site
 * equals the fixed in-house id; a missing user or site yields false.
 */
package com.torvibex.platform.bentley.connectclient;

import com.torvibex.toolx.license.engine.LicenseCheck;

public final class InhouseLicenseCheck implements LicenseCheck {
	final static String BENTLEY_INHOUSE_ULTIMATE_ID = "1001389117";

	public final boolean isValidLicense() throws Exception
	{
		IUserInfo info;
		if ((info=ConnectClient.GetUserInformation()) == null) return false;
		String ultimate;
		if ((ultimate=info.getUserUltimateSite()) == null) return false;
		return ultimate.equals(BENTLEY_INHOUSE_ULTIMATE_ID);
	}
}
