/*
 * Models a user authenticated by a bearer token. The token given to checkPassword is verified once
 * against a remote endpoint, and the returned JSON fields are cached. Validity then depends on
 * that cached response and on an expiry equal to the verification time plus 'expires_in' seconds.
 * The space-separated 'scope' field supplies the group list, filtered by the store's scope prefix.
 * The token, its properties, the verification time and the revoked flag are shared state guarded
 * by one lock object, and getMemberOf returns nothing until checkPassword has stored a valid
 * response.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.publics.ITokenBearingUser;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.BufferOutputStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

final class AGIVGeosecureUser implements ITokenBearingUser, IUser {

	private String name, accessToken;
	private AGIVGeosecureStore store;
	private Properties tokenProperties;
	private long verifiedAt;
	private Object lock;
	private boolean revoked;
	
	AGIVGeosecureUser(AGIVGeosecureStore store,String name) {
		this.lock = new Object();
		this.store = store;
		this.name = name;
	}
	
	public final String getName() {
		return this.name;
	}

	public final String getDisplayName() {
		return this.name;
	}

	/**
	 * A response is valid only if it has no 'error' value and has non-empty 'scope' and
	 * 'expires_in' values. A null map, as before any verification, is invalid.
	 */
	private static boolean isValidResponse(Properties jsonProperties) {
		if(jsonProperties==null) return false;
		if(jsonProperties.getProperty("error","").length()>0) return false;
		if(jsonProperties.getProperty("scope","").length()==0) return false; // There should be at least one scope
		if(jsonProperties.getProperty("expires_in","").length()==0) return false; // 'expires_in' is required to check the expiry
		return true;
	}
	
	private static Properties verifyToken(String accessToken) {
		try{
			// The endpoint and the logging switch come from Settings, with built-in defaults.
			String url=Settings.get("agiv.geosecure.verify.url","https://oauth.beta.agiv.be/authorization/ws/oauth/v2/authorization/verify");
			boolean log=Settings.get("agiv.geosecure.verify.log","false").equalsIgnoreCase("true");
			Message.print("AGIVGeosecureUser","Verifying AGIV Geosecure access token");
			// Add the authorization header (Bearer token)
			URLDownloader dl=new URLDownloader();
			dl.getDefaultHeaderFields().put("Authorization", "Bearer "+accessToken);
			dl.setLog(log);
			// Verify the access-token
			BufferOutputStream stream=new BufferOutputStream(1024);
			dl.download(url, stream,null);
			// The reply bytes are decoded as ISO-8859-1, parsed as JSON and converted to
			// Properties so fields can be read by name.
			String rawResponse=new String(stream.getBuffer(),0,stream.getSize(),StandardCharsets.ISO_8859_1);
			Message.print("AGIVGeosecureUser", "Got response '"+rawResponse+"'");
			// Decode the JSON response and extract the properties
			DataKey response=JSON.decode(rawResponse);
			return response.toProperties("/");
		} catch(Exception e) {
			Message.printError("AGIVGeosecureUser",e,"Error while verifying access token");
			// A failure returns empty Properties rather than null. isValidResponse rejects them,
			// and since they are cached, later calls with the same token keep failing without a
			// new request.
			return new Properties();
		}
	}

	private static boolean revokeToken(String accessToken) {
		try{
			String url=Settings.get("agiv.geosecure.revoke.url","https://oauth.beta.agiv.be/authorization/ws/oauth/v2/authorization/revoke");
			String clientId = Settings.get("agiv.geosecure.clientid","");
			boolean log=Settings.get("agiv.geosecure.revoke.log","false").equalsIgnoreCase("true");
			// Prepare the content for the post
			String body="token="+accessToken+"&client_id="+clientId;
			Message.print("AGIVGeosecureUser","Revoking AGIV Geosecure access token");
			// Add the authorization header (Bearer token)
			URLDownloader dl=new URLDownloader();
			dl.getDefaultHeaderFields().put("Authorization", "Bearer "+accessToken);
			dl.getDefaultHeaderFields().put("Content-Type", "application/x-www-form-urlencoded");
			dl.setLog(log);
			// Revoke the access-token (post)
			BufferOutputStream stream=new BufferOutputStream(1024);
			// The form body, holding the token and the configured client id, is posted through the
			// download overload that takes request bytes.
			dl.download(url, null,null,body.getBytes(),body.getBytes().length,stream,null);
			String rawResponse=new String(stream.getBuffer(),0,stream.getSize(),StandardCharsets.ISO_8859_1);
			Message.print("AGIVGeosecureUser", "Got response '"+rawResponse+"'");
			// An empty reply counts as success. Otherwise success means the decoded JSON has no
			// 'error' key, and any exception counts as failure.
			if(rawResponse.length()==0) return true;
			// Decode the JSON response and extract the properties
			DataKey response=JSON.decode(rawResponse);
			Properties properties = response.toProperties("/");
			if(!properties.containsKey("error")) return true;
			return false;
		} catch(Exception e) {
			Message.printError("AGIVGeosecureUser",e,"Error while revoking access token");
			return false;
		}
	}
	
	public final boolean checkPassword(String providedToken) {
		if(providedToken==null) return false;
		synchronized(this.lock)
		{
			// If the user has revoked this token return invalid
			if(this.revoked) return false;
			// If the provided access-token is different from the cached version then don't use this version because there might be a 
			// expired token in the cache
			if(this.accessToken!=null && !this.accessToken.equals(providedToken))
			{
				// A different token discards the cached verification, so a refreshed token is
				// verified on its own instead of inheriting the old expiry.
				this.accessToken=null;
				this.tokenProperties=null;
				this.verifiedAt=0l;
			}
			// Verify the token if this is the first time
			if(this.tokenProperties==null)
			{
				// The timestamp is taken after the remote call returns, so the expiry is measured
				// from the end of verification.
				this.accessToken=providedToken;
				this.tokenProperties=verifyToken(providedToken);
				this.verifiedAt=System.currentTimeMillis();
			}
			// Check if the result is valid
			if(!isValidResponse(this.tokenProperties)) return false;		
			// Check the expiry time
			long expiresAt=this.verifiedAt+(1000l*Long.parseLong(this.tokenProperties.getProperty("expires_in", "0")));
			if(System.currentTimeMillis()>=expiresAt) return false;
		}
		return true;
	}

	@Override
	public final String getTokenType()
	{
		return "AGIVGeosecure";
	}
	
	@Override
	public final String getAccessToken()
	{
		return this.accessToken;
	}

	@Override
	public final boolean isExpired()
	{
		synchronized(this.lock)
		{
			// A never-verified user is not expired, so the store keeps it. Empty properties from a
			// failed verification give 'expires_in' 0 and count as expired at once.
			if(this.tokenProperties==null) return false;
			long expiresAt=this.verifiedAt+(1000l*Long.parseLong(this.tokenProperties.getProperty("expires_in", "0")));
			if(System.currentTimeMillis()>=expiresAt) return true;
		}
		return false;
	}
	
	@Override
	public final boolean revokeAccessToken()
	{
		synchronized(this.lock)
		{
			// The remote revoke call runs while the lock is held, so concurrent checks wait for
			// it.
			if(this.accessToken!=null)
			{
				boolean result=revokeToken(this.accessToken);
				// Once set, the revoked flag is never cleared, so every later checkPassword fails,
				// even with a new token.
				if(result)this.revoked=true;
				return result;
			}
		}
		return false;
	}
	
	public final String[] getMemberOf(String filter) throws Exception {
		synchronized(this.lock)
		{
			// If there is no valid verification response then there are no groups
			if(!isValidResponse(this.tokenProperties)) return new String[0];
			// Everything is ok - create a list of all the scopes
			ArrayList<String> groups=new ArrayList<String>();
			// Scopes are split on spaces, matched case-insensitively against the store prefix and
			// the filter, then sorted. With no prefix, scope 'b_read a_write' gives a_write,
			// b_read.
			String[] allGroups = Strings.split(this.tokenProperties.getProperty("scope","0"), " ");
			if(allGroups==null) allGroups = new String[0];
			for(String group:allGroups)
			{
				// Return scopes that match the requested prefix
				if(this.store.getScopePrefix().length()>0 && !group.toLowerCase().startsWith(this.store.getScopePrefix().toLowerCase()))continue;
				// Return only the scopes that match the filtering criteria
				if(filter!=null && filter.length()>0 && !group.toLowerCase().startsWith(filter.toLowerCase())) continue;
				groups.add(group);
			}
			Collections.sort(groups);
			return groups.toArray(new String[0]);
		}
	}

	public final boolean isMemberOf(String group) throws Exception {
		// Membership uses the same filtered list, so a scope outside the store prefix never
		// counts.
		String[] groups=this.getMemberOf(null);
		return Strings.listContains(groups, group);
	}

	public final Properties getProperties() {
		return null;
	}
		
}
