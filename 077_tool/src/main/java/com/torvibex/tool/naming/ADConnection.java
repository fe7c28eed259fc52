package com.torvibex.tool.naming;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Lookup of the users and groups of an Active Directory domain over LDAP (JNDI). The server is
 * the domain itself (ldap://<domain>); the search base is made from its parts (DC=corp,DC=...).
 * The settings system.activedirectory.user and system.activedirectory.password give a bind
 * account; without them the connection binds anonymously.
 */
public final class ADConnection {

	/* A user of the directory. */
	public static final class User {
		private final String samAccountName;
		private final String displayName;
		private final String[] memberOf;

		User(String samAccountName, String displayName, String[] memberOf) {
			this.samAccountName = samAccountName;
			this.displayName = displayName;
			this.memberOf = memberOf;
		}

		public String getSAMAccountName() {
			return samAccountName;
		}

		public String getDisplayName() {
			return displayName;
		}

		/* The distinguished names of the groups of the user (null when read without details). */
		public String[] getMemberOf() {
			return memberOf;
		}
	}

	/* A group of the directory. */
	public static final class Group {
		private final String samAccountName;
		private final String name;

		Group(String samAccountName, String name) {
			this.samAccountName = samAccountName;
			this.name = name;
		}

		public String getSAMAccountName() {
			return samAccountName;
		}

		public String getName() {
			return name;
		}
	}

	private static final String USER_FILTER = "(&(objectCategory=person)(objectClass=user)";
	private static final String GROUP_FILTER = "(&(objectClass=group)";

	private final String directoryName;
	private final String searchBase;

	ADConnection(String directoryName) throws NamingException {
		this.directoryName = directoryName;
		StringBuilder base = new StringBuilder();
		for (String part : directoryName.split("\\.")) {
			base.append(base.length() > 0 ? "," : "").append("DC=").append(Rdn.escapeValue(part));
		}
		this.searchBase = base.toString();
		Message.print("ADConnection", "Connecting to directory '" + directoryName + "', base '" + searchBase + "'");
		openContext().close();
	}

	private DirContext openContext() throws NamingException {
		return openContext(Settings.get("system.activedirectory.user"), Settings.get("system.activedirectory.password", ""));
	}

	/* Open a context bound as the user with the password; anonymous when no user is given. */
	private DirContext openContext(String user, String password) throws NamingException {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, "ldap://" + directoryName);
		environment.put(Context.REFERRAL, "follow");
		if (user != null && user.length() > 0) {
			environment.put(Context.SECURITY_AUTHENTICATION, "simple");
			environment.put(Context.SECURITY_PRINCIPAL, user);
			environment.put(Context.SECURITY_CREDENTIALS, password);
		}
		return new InitialDirContext(environment);
	}

	/* Check a user's password by binding to the directory as that user (an empty password binds no one). */
	public boolean checkPassword(String samAccountName, String password) {
		if (password == null || password.length() == 0)
			return false;
		try {
			openContext(samAccountName + "@" + directoryName, password).close();
			return true;
		}
		catch (NamingException e) {
			return false;
		}
	}

	/* Search with a filter ({0} is the escaped argument); returns the attribute sets found. */
	private List<Attributes> search(String filter, String argument, String[] attributes) throws NamingException {
		ArrayList<Attributes> result = new ArrayList<Attributes>();
		DirContext context = openContext();
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(attributes);
			NamingEnumeration<SearchResult> e = context.search(searchBase, filter,
				(argument == null) ? new Object[0] : new Object[] { argument }, controls);
			while (e.hasMore()) {
				result.add(e.next().getAttributes());
			}
		}
		finally {
			context.close();
		}
		return result;
	}

	private static String getValue(Attributes attributes, String name) throws NamingException {
		Attribute attribute = attributes.get(name);
		return (attribute == null || attribute.get() == null) ? "" : attribute.get().toString();
	}

	private static String[] getValues(Attributes attributes, String name) throws NamingException {
		Attribute attribute = attributes.get(name);
		String[] values = new String[(attribute == null) ? 0 : attribute.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = attribute.get(i).toString();
		}
		return values;
	}

	private User[] findUsers(String filter, String argument, boolean details) throws NamingException {
		String[] attributes = details ? new String[] { "sAMAccountName", "displayName", "memberOf" }
			: new String[] { "sAMAccountName", "displayName" };
		ArrayList<User> users = new ArrayList<User>();
		for (Attributes a : search(filter, argument, attributes)) {
			users.add(new User(getValue(a, "sAMAccountName"), getValue(a, "displayName"),
				details ? getValues(a, "memberOf") : null));
		}
		return users.toArray(new User[0]);
	}

	private Group[] findGroups(String filter, String argument) throws NamingException {
		ArrayList<Group> groups = new ArrayList<Group>();
		for (Attributes a : search(filter, argument, new String[] { "sAMAccountName", "name" })) {
			groups.add(new Group(getValue(a, "sAMAccountName"), getValue(a, "name")));
		}
		return groups.toArray(new Group[0]);
	}

	/* List all users, with their groups if details are asked. */
	public User[] listUsers(boolean details) throws NamingException {
		return findUsers(USER_FILTER + ")", null, details);
	}

	/* List all groups. */
	public Group[] listGroups(boolean details) throws NamingException {
		return findGroups(GROUP_FILTER + ")", null);
	}

	/* Find the users with an account name. */
	public User[] findUsersSAMAccount(String samAccountName, boolean details) throws NamingException {
		return findUsers(USER_FILTER + "(sAMAccountName={0}))", samAccountName, details);
	}

	/* Find the groups with an account name. */
	public Group[] findGroupsSAMAccount(String samAccountName, boolean details) throws NamingException {
		return findGroups(GROUP_FILTER + "(sAMAccountName={0}))", samAccountName);
	}

	/*
	 * Split a distinguished name: [0] holds the attribute types and [1] the values, from left to
	 * right ("CN=Staff,OU=Groups,DC=corp" gives {{CN,OU,DC},{Staff,Groups,corp}}).
	 */
	public static String[][] splitPath(String distinguishedName) throws NamingException {
		List<Rdn> rdns = new LdapName(distinguishedName).getRdns();
		String[][] parts = new String[2][rdns.size()];
		for (int i = 0; i < rdns.size(); i++) {
			Rdn rdn = rdns.get(rdns.size() - 1 - i);
			parts[0][i] = rdn.getType();
			parts[1][i] = rdn.getValue().toString();
		}
		return parts;
	}
}
