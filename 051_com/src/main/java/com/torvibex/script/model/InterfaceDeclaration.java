package com.torvibex.script.model;

/**
 * This interface describes functions that can be called externally, for objects
 * structures which needs to be opened to the external world. This object is
 * mostly targeted for internal use.
 */
public final class InterfaceDeclaration {

    /** Name of this interface. */
    private String interfaceName;

    /** This object's child-functions. */
    private FunctionDeclaration [] functions;

    /**
     * Creates a new reference
     *
     * @param classContext        Name-space that contains classes (not kept).
     * @param interfaceName       Name assigned to the interface to create.
     * @param functions           Functions that must be implemented by the external object.
     */
    public InterfaceDeclaration(ClassContext classContext, String interfaceName, FunctionDeclaration[] functions) {
        // The functions array is kept as passed, not copied.
        this.interfaceName = interfaceName;
        this.functions = functions;
    }


    // Data access methods
    // -------------------

    /**
     * Retrieves the class name-space associated to this interface. The context
     * passed to the constructor is not kept, so this always returns
     * <code>null</code>.
     *
     * @return <code>null</code>.
     */
    public final ClassContext getClassContext() {
        return null;
    }


    /**
     * Retrieves the interface's name.
     *
     * @return The name of this interface.
     */
    public final String getInterfaceName() {
        return interfaceName;
    }


    /**
     * Gets the function-count for this interface.
     *
     * @return    The function count.
     */
    public final int getFunctionCount() {
        // A null functions array makes this method and getFunction throw NullPointerException.
        return functions.length;
    }


    /**
     * Gets the specified declared function.
     *
     * @param index         Index of the function to retrieve.
     * @return The corresponding function.
     */
    public final FunctionDeclaration getFunction(int index) {
        // Valid indices are 0 to getFunctionCount()-1.
        return functions[ index];
    }


}
