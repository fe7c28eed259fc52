package com.torvibex.script.model;

import com.torvibex.tool.Strings;

/**
 * This object contains information about a call to a given function.
 *
 * <blockquote><pre>
 *
 *  myPetOwner.addToPetList(new Cat());
 *  |                     |
 *  |                     `-- "addToPetList(Cat)" is the function's call-signature, because the
 *  |                         function will be selected based on its arguments' class names.
 *  |
 *  `-- "Person" is the "object reference", because the object is the one to provide the context
 *      in which the "addToPetList(Cat)" function is searched and finally found.
 *      The latter search is done up the referenced class' hierarchy.
 *
 * </pre></blockquote>
 */
public final class FunctionSignature {

    /** This instance's namespace : used to access classes in the context. */
    private ClassContext classContext;

    /** Name of the function this signature calls. */
    private String name;

    /** Type of all of the arguments sent to the function. */
    private String [] argumentTypes;

    /**
     * Creates a new function-call signature.
     *
     * @param classContext         Name-space that contains classes.
     * @param name                 Name assigned to this function.
     * @param argumentTypes        Class-name for each parameter
     *                             provided to the function.
     */
    public FunctionSignature(ClassContext classContext, String name, String[] argumentTypes) {

        // The name and each type must be non-null; a null argumentTypes array throws
        // NullPointerException in the loop. classContext is not checked and is first used in
        // getArgumentTypeClass.
        if (name == null) {
            throw new IllegalArgumentException("FunctionSignature : Function name is null");
        }
        for (String t : argumentTypes) {
            if (t == null) {
                throw new IllegalArgumentException("FunctionSignature : Function argument type is null");
            }
        }

        this.classContext = classContext;
        this.name = name;
        // The caller's array is kept, not copied, so later changes to it change this signature.
        this.argumentTypes = argumentTypes;
    }


    /*---------------------*
     * Data access methods *
     *---------------------*/
    /**
     * Gives access to the name-space used by this class signature.
     *
     * @return The namespace associated to this function-call signature.
     */
    public final ClassContext getClassContext() {
        return classContext;
    }


    /**
     * Retrieves the name of the function this instance describes.
     *
     * @return Name of the function this instance represents.
     */
    public final String getName() {
        return name;
    }


    /**
     * Retrieves the number of arguments sent to the function.
     *
     * @return Number of arguments.
     */
    public final int getArgumentCount() {
        return argumentTypes.length;
    }


    /**
     * Retrieves the name of the class of the specified argument.
     *
     * @param index         Index of the argument to retrieve.
     * @return Name of the class of the specified argument.
     */
    public final String getArgumentType(int index) {
        return argumentTypes[ index];
    }


    /**
     * Retrieves the class held by the specified argument.
     *
     * @param index         Index of the argument to retrieve.
     * @return Declaration of the class of the specified argument.
     */
    public final ClassDeclaration getArgumentTypeClass(int index) {
        // Each call resolves through getClassDeclaration again; nothing is cached.
        return classContext.getClassDeclaration(argumentTypes[index]);
    }


    /**
     * Converts this function-signature to String.
     *
     * @return The signature asString.
     */
    public final String asString() {
        return name + "(" + Strings.join(argumentTypes, ",") + ")";
    }

}
