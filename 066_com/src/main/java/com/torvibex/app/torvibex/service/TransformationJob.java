/*
 * Base for jobs run by the transformation service: run returns an exit code, and the two helpers
 * set exitCode and exitMessage together and return the code, while exitCode stays -1 until one of
 * them is called.
 */
package com.torvibex.app.torvibex.service;

import com.torvibex.tool.datakey.DataKey;

public abstract class TransformationJob {

    public static final int EXIT_INVALID_TASK_DEFINITION = 1;

    public int exitCode = -1;
    public String exitMessage = null;

    public int exitMissingTaskParameter(String name) {
        exitCode = EXIT_INVALID_TASK_DEFINITION;
        exitMessage = "The task definition is missing a value for parameter '" + name + "'";
        return exitCode;
    }

    public abstract int run(DataKey data) throws Exception;

    public int exitNormal() {
        exitCode = 0;
        exitMessage = null;
        return exitCode;
    }
}
