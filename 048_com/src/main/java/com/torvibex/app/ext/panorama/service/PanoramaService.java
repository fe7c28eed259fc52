/*
 * Reads the account a panorama request carries into a MappingUser, for the photo sources that need
 * one. It looks in the query parameters first and falls back to the request header fields.
 */
package com.torvibex.app.ext.panorama.service;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;

/**
 * The user of the panorama services: the account a request gives for the photo sources that need
 * one (the online projects), as parameters or else as header fields "UserName" and "UserPassword".
 */
public final class PanoramaService {

	private static final ParameterDefinition userNameParam = new ParameterDefinition("UserName", true, "");
	private static final ParameterDefinition userPasswordParam = new ParameterDefinition("UserPassword", true, "");

	private PanoramaService() {
	}

	/**
	 * @return The user of the request; without a user name its properties stay empty
	 */
	public static MappingUser readPanoramaUser(RequestHeaderReader header, HTTPQuery query) {
		MappingUser user = new MappingUser();
		String name = query.getParameterValue(userNameParam);
		String password = query.getParameterValue(userPasswordParam);
		// Header fields are read only when the query gives no user name, and then both values come
		// from the header, replacing any password the query gave.
		if (name.length() == 0 && header != null) {
			name = header.getFieldValue(userNameParam.getName(), "");
			password = header.getFieldValue(userPasswordParam.getName(), "");
		}
		// With no name from either source, the user comes back with nothing set, so a password
		// given alone is dropped.
		if (name.length() > 0) {
			user.setUserName(name);
			user.setUserPassword(password);
		}
		return user;
	}
}
