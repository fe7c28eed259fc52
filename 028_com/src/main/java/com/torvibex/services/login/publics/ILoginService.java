package com.torvibex.services.login.publics;

import java.util.Properties;

/**
 * Service interface for login operations.
 */
public interface ILoginService {


	
	/**
	 * Get information about a login.
	 *
	 * @param loginId
	 * @return the login
	 */
	Login findLogin(final String loginId);

	
	/**
	 * Get information about a login.
	 *
	 * @param loginAlphaId
	 * @param version
	 * @return the login
	 */
	Login findLogin(final String loginAlphaId, final String version);
	
	
	
	/**
	 * Get information about a login.
	 * 
	 * @param loginId
	 * @return the login
	 */
	Login getLogin(final String loginId) throws RuntimeException;


	/**
	 * Create/open a new login.
	 *
	 * @param userName
	 * @param domainName
	 * @param applicationName
	 * @param language
	 * @param workspaceName
	 * @param settings
	 * @return the result of the login request
	 */
	public LoginResult createLogin(
			final String userName, 
			final String domainName, 
			final String applicationName, 
			final String language,  
			final String workspaceName,  
			final Properties settings) throws Exception;


	/**
	 * Renew a login.
	 * @param loginId
	 */
	void leaseLogin(final String loginId) throws Exception;



	/**
	 * Close a login.
	 *
	 * @param loginId
	 */
	void closeLogin(final String loginId) throws Exception;


}
