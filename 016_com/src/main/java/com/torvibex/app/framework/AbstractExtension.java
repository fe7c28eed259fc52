package com.torvibex.app.framework;

/**
 * Used to avoid implementing all method on extensions creation
 */
public abstract class AbstractExtension implements AppExtension {

    @Override
    public Object doAction(String action, Object... params) throws Exception {
        // Default for extensions that handle no actions: every action yields null.
        return null;
    }

}
