/*
 * Contract for a user directory scoped to one domain: listing and fetching users and groups,
 * membership and administrator checks, and getting the service for another domain by name.
 */
package com.torvibex.services.user.publics;

public interface IUserService
{
	String[] listUsers() throws Exception;

	String[] listGroups() throws Exception;

	IUser getUser(String userName) throws Exception;

	IUserGroup getGroup(String groupName) throws Exception;

	String getDefaultGroup(String userName) throws Exception;

	String getAdministratorsGroup() throws Exception;

	boolean isMemberOf(String userName, String groupName) throws Exception;

	boolean isAdministrator(String userName) throws Exception;

	String getDomainName();

	IUserService getDomainService(String domainName) throws Exception;
}
