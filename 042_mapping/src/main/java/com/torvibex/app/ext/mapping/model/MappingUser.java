package com.torvibex.app.ext.mapping.model;

import java.util.Properties;

/**
 * The MappingUser class contains the properties of the connected user (login and password)
 */
public final class MappingUser {

    /**
     * Both values live in this one Properties object under the keys "userName" and "userPassword".
     * getProperties returns this same object, so changes made through it show in the getters.
     */
    private Properties properties;

    /**
     * Default constructor
     */
    public MappingUser() {
        properties = new Properties();
    }

    /**
     * Get the user properties
     *
     * @return a properties object
     */
    public final Properties getProperties() {
        return (properties);
    }

    /**
     * Get the user name
     *
     * @return the user name
     */
    public final String getUserName() {
        // This returns null until a user name has been set.
        return (properties.getProperty("userName"));
    }

    /**
     * Set the user name
     *
     * @param newUserName the new user name
     *
     */
    public final void setUserName(String newUserName) {
        // Properties rejects null values, so passing null throws NullPointerException.
        properties.setProperty("userName", newUserName);
    }

    /**
     * Get the user password
     *
     * @return the user password
     */
    public final String getUserPassword() {
        return (properties.getProperty("userPassword"));
    }

    /**
     * Set the user password
     *
     * @param newUserPassword the new user password
     *
     */
    public final void setUserPassword(String newUserPassword) {
        properties.setProperty("userPassword", newUserPassword);
    }
}
