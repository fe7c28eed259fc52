/*
 * Contract for a user holding an access token, its expiry and revocation.
 */
package com.torvibex.services.user.publics;

public interface ITokenBearingUser
{
	String getTokenType();

	String getAccessToken();

	boolean isExpired();

	boolean revokeAccessToken();
}
