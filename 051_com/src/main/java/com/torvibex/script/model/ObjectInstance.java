package com.torvibex.script.model;

/**
 * This object is a link to a single instance of ClassDeclaration.
 *
 */
public final class ObjectInstance extends ObjectModel {

    /** Class-declaration associated to this instance. */
    private ClassDeclaration classDeclaration;

    /**
     * Variables owned by this instance, one for each instance variable of the
     * class and its parents.
     */
    private Variable [] variables;

    /**
     * External object attached to this object. This is used to provide support for
     * internal-java objects encapsulation in the script-objects.
     */
    private Object peerObject;


    /**
     * Creates a new object whose model is specified.
     *
     * @param    classDeclaration               Declaration containing information about the class of this instance.
     */
    public ObjectInstance(ClassDeclaration classDeclaration) {

        this.classDeclaration = classDeclaration;

        // Create and fill the variable-array. The list has as many entries as
        // there are accessible 'instance' variables.
        VariableDeclarationList classVariables = this.classDeclaration.getAllInstanceVariables();
        // One slot per entry of getAllInstanceVariables, in the same order: parents' variables
        // first, statics excluded. An inherited variable therefore has the same slot in parent and
        // subclass instances.
        variables = new Variable[ classVariables.getVariableCount()];
        for (int i = 0; i < variables.length; i++) {
            // Every slot starts as Void, so the first number assigned to it is copied by
            // Assignment rather than shared.
            variables[ i] = new Variable(classVariables.getVariable( i), ObjectVoid.INSTANCE);
        }
    }


    /**
     * Creates a new object whose model is specified.
     *
     * @param    classDeclaration               Declaration containing information about the class of this instance.
     * @param    peerObject                     External object "linked" to this object.
     */
    public ObjectInstance(ClassDeclaration classDeclaration, Object peerObject) {
        // The variables exist before the peer is attached.
        this( classDeclaration);
        setPeerObject(peerObject);
    }


    /**
     * Gives access to the object's info class.
     *
     * @return    The class declaration used to build this object.
     */
    public final ClassDeclaration getClassDeclaration() {
        return classDeclaration;
    }


    /**
     * Gives access to the external object "paired" with this one.
     *
     * @return    The external object linked to this one.
     */
    @Override
    public final Object getPeerObject() {
        return peerObject;
    }

    
    /**
     * Associates an internal java object to this script-object.
     *
     * @param peerObject              Object linked to this object.
     */
    public final void setPeerObject(Object peerObject) {
        this.peerObject = peerObject;
    }


    /**
     * Gives access to this object's class-name.
     *
     * @return    The class-name for this object.
     */
    @Override
    public final String getClassName() {
        // Reports the exact class this instance was built from, never a parent's name.
        return classDeclaration.getClassName();
    }


    /**
     * Gives access to the specified instance-variable.
     *
     * @param index         Index of the variable to retrieve.
     * @return The Variable belonging to the current object who has the specified index.
     */
    @Override
    public final Variable getVariable(int index) {
        // Valid indices are 0 to the instance-variable count minus one; any other throws
        // ArrayIndexOutOfBoundsException.
        return variables[ index];
    }


    /**
     * Gives a String representation of this object.
     *
     * @return A string describing this object.
     */
    @Override
    public final String asString() {
        return "[Object:" + getClassName() + "]";
    }


}
