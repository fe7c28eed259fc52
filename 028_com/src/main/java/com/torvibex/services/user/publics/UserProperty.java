/*
 * Holds the constant string used as the SingleLogin property name.
 */
package com.torvibex.services.user.publics;

public final class UserProperty
{
	public static final String SINGLE_LOGIN = "SingleLogin";
}
