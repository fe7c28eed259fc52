/*
 * Contract for a user account: names, password checking, group membership lookups and a properties
 * bag.
 */
package com.torvibex.services.user.publics;

import java.util.Properties;

public interface IUser
{
	String getName();

	String getDisplayName();

	boolean checkPassword(String password);

	boolean isMemberOf(String groupName) throws Exception;

	String[] getMemberOf(String domainName) throws Exception;

	Properties getProperties();
}
