package com.torvibex.app.framework;

/**
 * Levels of the user
 *
 */
public final class UserLevels {

    /**
     * Hidden level.
     */
    public static final int HIDDEN=0;

    /**
     * User level.
     */
    public static final int USER=10;

    /**
     * Operator level.
     */
    public static final int OPERATOR=20;

    /**
     * Administrator level.
     */
    public static final int ADMINISTRATOR=30;

    /**
     * Parse the string to detect the user level is equals to one of these fields.
     * @return The corresponding group level.
     */
    public static int parse(String levelStr){
        // Parsing is delegated to the tool module's UserLevels class, and its result is returned
        // unchanged.
        return com.torvibex.tool.application.UserLevels.parse(levelStr);
    }

    private UserLevels(){}
}
