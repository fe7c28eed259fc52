package com.torvibex.script.model;

/**
 * Resolves class names to their class declarations.
 */
public interface ClassContext {

    /**
     * Looks for the specified class name in this namespace.
     *
     * @param    className               Class to search.
     * @return   A valid class declaration, or 'null' if it was not found.
     */
    public abstract ClassDeclaration findClassDeclaration(String className);


    /**
     * Looks for the specified class name in this namespace.
     *
     * @param    className               Class to search.
     * @return   A valid class declaration, or an exception if it was not found.
     */
    public abstract ClassDeclaration getClassDeclaration(String className);

}
