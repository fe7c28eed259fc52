package com.torvibex.script.model;

/**
 * This class contains a list of variables.
 *
 *
 */
public final class VariableList {

    private Variable[] variables;


    /**
     * All slots start as null. Fill every slot with setVariable before calling findVariable or
     * getVariable(String), which call getName on each slot up to a match.
     */
    public VariableList(int variableCount) {

        variables = new Variable[variableCount];
    }


    public VariableList(Variable[] variables) {
        // This copies the array, but the Variable objects are shared with the caller.
        this.variables = new Variable[variables.length];

        for (int i = 0; i < variables.length; i += 1) {
            this.variables[i] = variables[i];
        }
    }


    /**
     * Creates a list of variables corresponding to the specified function
     * declaration. The function arguments are initialized to the specified
     * values. This will be used in the following case:
     * <code>
     * void foo(int x, int y) {}
     *
     * foo(1, 2);
     * </code>
     * In the above code, x <- 1 and y <- 2.
     *
     * The size of the definitions array must be equal to the argument count
     * in the function declaration.
     */
    public VariableList(FunctionDeclaration declaration, ObjectModel[] definitions) {
        int n = declaration.getArgumentCount();

        if (definitions.length != n) {
            throw new RuntimeException("VariableList : Expected " + n + " "
                    + "arguments, not " + definitions.length);
        }

        variables = new Variable[n];

        // Arguments are bound by position: argument i of the declaration gets definitions[i].
        for (int i = 0; i < n; i += 1) {
            variables[i] = new Variable(declaration.getArgument(i),
                    definitions[i]);
        }
    }


    public final int getVariableCount() {

        return variables.length;
    }


    public final Variable getVariable(int index) {

        return variables[index];
    }


    public final void setVariable(int index, Variable variable) {

        variables[index] = variable;
    }


    public final Variable findVariable(String name) {
        Variable variable;

        // With duplicate names the first match wins; null is returned when none matches.
        for (int i = 0; i < variables.length; i += 1) {
            variable = variables[i];
            if (variable.getName().equals(name)) {
                return variable;
            }
        }

        return null;
    }

    
    public final Variable getVariable(String name) {
        Variable variable = findVariable(name);

        if (variable == null) {
            throw new RuntimeException("VariableList : Variable '" + name +
                    "' not found");
        }

        return variable;
    }
}
