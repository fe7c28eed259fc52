package com.torvibex.script.model;

import com.torvibex.tool.Strings;

/**
 * This class declares a script class: its name, parent class, modifiers,
 * variables and functions.
 * <p>
 * The static variables of the class and the instance variables of the class
 * and its parents (parents' variables first) are collected when the
 * declaration is created.
 */
public final class ClassDeclaration {

    /** Context used to resolve classes. */
    private ClassContext context;

    /** Class' parent. */
    private ClassDeclaration parentClass;

    /** Name of this class. */
    private String className;

    /** Class' modifiers. */
    private String[] modifiers;

    /** All of the class' variables. */
    private VariableDeclarationList variables;

    /** All of the classe's functions. */
    private FunctionDeclaration[] functions;

    /** Static variables declared by this class. */
    private VariableDeclarationList allClassVariables;

    /** Instance variables of this class and its parents, parents' variables first. */
    private VariableDeclarationList allInstanceVariables;

    /**
     * Declares a class, giving it an ordered list of variables and a name-list.
     *
     * @param    context         Store that contains available classes.
     * @param    parentClass     Declaration of the parent class, if applicable.
     * @param    className       Declaration of the current class.
     * @param    modifiers       Modifiers applied to the class.
     * @param    variables       Ordered list of variables and their datatypes.
     * @param    functions       Functions in this class.
     */
    public ClassDeclaration(ClassContext context,
                            ClassDeclaration parentClass,
                            String className,
                            String[] modifiers,
                            VariableDeclarationList variables,
                            FunctionDeclaration[] functions) {

        // Fields are set before the lists below are built, because both builders read variables
        // and parentClass.
        this.context = context;
        this.parentClass = parentClass;
        this.className = className;
        this.modifiers = modifiers;
        this.variables = variables;
        this.functions = functions;

        // Both lists are filled once here and never rebuilt, so the getters return these same
        // lists every time.
        allClassVariables = new VariableDeclarationList();
        addAllClassVariables(allClassVariables);
        allInstanceVariables = new VariableDeclarationList();
        addAllInstanceVariables(allInstanceVariables);
    }

    /*---------------*
     * Data accessor *
     *---------------*/
    /**
     * Gets the class context of this declaration.
     *
     * @return   The class context associated to this declaration.
     */
    public final ClassContext getClassContext() {
        return context;
    }

    /**
     * Retrieves the class' parent.
     *
     * @return Parent-class.
     */
    public final ClassDeclaration getParentClass() {
        return parentClass;
    }

    /**
     * Retrieves the class' name.
     *
     * @return Class' name.
     */
    public final String getClassName() {
        return className;
    }


    /**
     * Gets the class modifiers as a list of String.
     *
     * @return   List containing all the applied modifiers.
     */
    public final String[] getModifiers() {
        return modifiers;
    }


    /**
     * Tests whether this class is 'static' or not.
     *
     * @return  true for a 'static' class.
     */
    public final boolean isStatic() {
        if (Strings.indexOf(modifiers, "static") >= 0) {
            return true;
        }
        return false;
    }


    /**
     * The list of this class' variables. These variables include static-variables.
     *
     * 
     * @return Complete list of variables.
     */
    public final VariableDeclarationList getVariables() {
        return variables;
    }


    /**
     * Gets the number of variables this class declares. This includes static
     * variables, but not the variables of a (potential) parent class.
     *
     * @return   Number of variables specified in this class.
     */
    public final int getVariableCount() {
        return variables.getVariableCount();
    }


    /**
     * Returns the variable at the specified position.
     *
     * @param    index         Order number to retrieve.
     * @return   Variable at the specified position.
     */
    public final VariableDeclaration getVariable(int index) {
        return variables.getVariable(index);
    }


    /**
     * Finds the index of the specified variable among the variables declared
     * by this class.
     *
     * @param   name        Name of the variable to search.
     * @return  The index of the variable in the table, or -1 if not found.
     */
    public final int findVariable(String name) {
        // Indices are positions in this class's own list, statics included, and are not instance
        // slots. Example: parent declares a, b; this class declares static s, then c.
        // findVariable("c") is 1, but c is slot 2 in getAllInstanceVariables and in
        // ObjectInstance.
        return variables.indexOf(name);
    }


    /**
     * Adds the static variables declared by this class to the specified list.
     *
     * @param    variableList       List collecting variables.
     */
    protected final void addAllClassVariables(VariableDeclarationList variableList) {
        VariableDeclaration variableDeclaration;

        // Only this class's own statics; parents' statics are not collected.
        for (VariableDeclaration v : variables.listVariables()) {
            variableDeclaration = v;

            if (!variableDeclaration.isStatic()) {
                continue;
            }
            variableList.addVariable(variableDeclaration);
        }
    }


    /**
     * Gets the static variables declared by this class.
     *
     * @return   Static variables of this class.
     */
    public final VariableDeclarationList getAllClassVariables() {
        return allClassVariables;
    }


    /**
     * Adds the instance variables of the parent classes, then the instance
     * variables declared by this class, to the specified list.
     *
     * @param    variableList       List collecting variables.
     */
    protected final void addAllInstanceVariables(VariableDeclarationList variableList) {
        VariableDeclaration variableDeclaration;

        // Parents are added first, in the same order at every level, so an inherited variable
        // keeps the same index in every subclass's instance list. The recursion reads each
        // parent's declared variables, not its cached list.
        if (parentClass != null) {
            parentClass.addAllInstanceVariables(variableList);
        }
        for (VariableDeclaration v : variables.listVariables()) {
            variableDeclaration = v;

            if (variableDeclaration.isStatic()) {
                continue;
            }
            variableList.addVariable(variableDeclaration);
        }
    }


    /**
     * Gets all of this class and its parents' variables. The list will provide
     * variables only, no static variables, but it will register parents' variables
     * ahead of the current class' instance-variables.
     *
     * @return   All variables accessible from this class.
     */
    public final VariableDeclarationList getAllInstanceVariables() {
        return allInstanceVariables;
    }


    /*-----------------------*
     * Function mode support *
     *-----------------------*/
    /**
     * Gets the number of functions declared by this class-declaration.
     *
     * @return   Number of functions managed by this class-declaration.
     */
    public final int getFunctionCount() {
        // Counts this class only; findFunctionDeclaration also searches the parents.
        return functions.length;
    }


    /**
     * Gets the function of specified index.
     * Indexes start at zero and end to <code>getFunctionCount()-1</code>.
     *
     * @param    index                 Index of the function to search for.
     * @return   Function declaration associated to the specified index.
     */
    public final FunctionDeclaration getFunction(int index) {
        // Valid indices are 0 to getFunctionCount()-1; any other throws
        // ArrayIndexOutOfBoundsException.
        return functions[index];
    }


    /**
     * Same as <code>getFunctionDeclaration</code>, but returns <code>null</code>
     * instead of throwing an exception if the declaration is not found.
     *
     * @param    functionSignature             Call-signature of the function to find.
     * @return   Function declaration associated to the function signature specified.
     * @see      #getFunctionDeclaration(FunctionSignature)
     */
    public final FunctionDeclaration findFunctionDeclaration(FunctionSignature functionSignature) {
        // Searches this class before its parents and returns the first declaration whose accepts
        // test passes. A subclass function therefore hides a parent's one for the same call, and
        // within one class the declaration order decides, not how close the argument types are.
        ClassDeclaration classDeclaration = this;
        FunctionDeclaration[] list;
        FunctionDeclaration decl;

        do {
            list = classDeclaration.functions;

            for (FunctionDeclaration f : list) {
                decl = f;
                if (decl.accepts(functionSignature)) {
                    return decl;
                }
            }
            classDeclaration = classDeclaration.parentClass;

        } while (classDeclaration != null);
        return null;
    }


    /**
     * Looks for the specified function signature in this class and its parents.
     * If the function was not found, this method throws an Exception.
     *
     * @param    functionSignature             Call-signature of the function to find.
     * @return   Function declaration associated to the function signature specified.
     * @see      #findFunctionDeclaration(FunctionSignature)
     */
    public final FunctionDeclaration getFunctionDeclaration(FunctionSignature functionSignature) {
        FunctionDeclaration result = findFunctionDeclaration(functionSignature);

        if (result == null) {
            throw new RuntimeException("ClassDeclaration : Unable to find function"
                                       + " " + functionSignature.asString()
                                       + " in class '" + getClassName() + "'");
        }
        return result;
    }

}
