/*
 * Contract for a named user group and lookup of its member users.
 */
package com.torvibex.services.user.publics;

public interface IUserGroup
{
	String getName();

	String getDisplayName();

	String[] getUsers();

	boolean hasUser(String userName);
}
