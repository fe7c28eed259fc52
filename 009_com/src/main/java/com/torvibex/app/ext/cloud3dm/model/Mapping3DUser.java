package com.torvibex.app.ext.cloud3dm.model;

import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.resource.StorageSpace;

/**
 * Define the Mapping3D user properties.
 * <p>
 * In this class, we will find:
 * <ul>
 * <li>Properties:
 * <ul>
 * <li>User's login definition</li>
 * <li>User's identifier</li>
 * <li>User's login username</li>
 * <li>User's organization identifier</li>
 * <li>User's storage amount</li>
 * <li>User's default storage space identifier</li>
 * <li>User's storage spaces list</li>
 * <li>User's administrator</li>
 * </ul>
 * </li>
 * </ul>
 *
 */
public final class Mapping3DUser {
	// User's login
    private Login login;
	// User's identifier
    private Long userId;
	// User's name
    private String userName;
	// User's organization identifier
    private Long organisationId;
	// User's storage amount
    private Long storageAmount;
	// User's default storage space identifier
    private Long defaultStorageSpaceId;
	// User's administrator
    private boolean administrator;
	// User's storage spaces list
    private StorageSpace[] storageSpaces;
    
	/**
     * Constructor of a {@link Mapping3DUser} from the authenticated login
     * and the user properties.
     *
     * @param login
     * @param userId
     * @param userName
     * @param organisationId
     * @param storageAmount
     * @param defaultStorageSpaceId
     * @param isAdministrator
     */
    public Mapping3DUser(Login login, Long userId, String userName, Long organisationId, Long storageAmount, Long defaultStorageSpaceId, boolean isAdministrator) {
        this.login = login;
        this.userId = userId;
        this.userName = userName;
        this.organisationId  = organisationId;
        this.storageAmount = storageAmount;
        this.defaultStorageSpaceId = defaultStorageSpaceId;
        // The storage spaces are not part of construction. They stay null until setStorageSpaces
        // is called.
        this.administrator = isAdministrator;
    }

    /**
     * @return The login.
     */
    public final Login getLogin() {
    	return this.login;
    }
    
    /**
     * @return The login access token.
     */
    public final String getAccessToken() {
    	// Goes through the stored login, so a user built with a null login throws here.
    	return this.login.getAccessToken();
    }
    
    /**
     * @return The user identifier.
     */
    public final Long getUserId() {
    	return this.userId;
    }
    
    /**
     * @return The user name.
     */
    public final String getUserName() {
    	return this.userName;
    }
    
    /**
     * @return The user organization identifier.
     */
    public final Long getOrganisationId() {
    	return this.organisationId;
    }
    
    /**
     * @return The user storage amount
     */
    public final Long getStorageAmount() {
    	return this.storageAmount;
    }

    /**
     * @return The user default storage space identifier
     */
    public final Long getDefaultStorageSpaceId() {
    	return this.defaultStorageSpaceId;
    }
    
    /**
     * @param storageSpaces
     * 
     * To set the user storage spaces.
     */
    public final void setStorageSpaces(StorageSpace[] storageSpaces) {
    	// Keeps the caller's array itself, so later changes to that array show through
    	// getStorageSpaces.
    	this.storageSpaces = storageSpaces;
    }
    
    /**
     * @return The storage spaces list.
     */
    public final StorageSpace[] getStorageSpaces() {
    	// Returns the stored array, not a copy. It is null if setStorageSpaces was never called.
    	return this.storageSpaces;
    }
    
	/**
	 * @return Check if the user is administrator or not
	 */
	public final boolean isAdministrator() {
		return this.administrator;
	}
	
}
