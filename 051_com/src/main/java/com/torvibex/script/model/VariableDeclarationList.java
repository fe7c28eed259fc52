/*
 * Holds an ordered list of variable declarations, looked up by name, that may be locked against
 * additions. The no-argument constructor gives an empty editable list. The array constructor gives
 * a locked copy. The list-and-flag constructor adopts the caller's list as it is. Only addVariable
 * and addVariables check the flag, through ensureEditable, and nothing changes it after
 * construction.
 */
package com.torvibex.script.model;

import java.util.ArrayList;

/**
 * This class contains a list of VariableDeclarations.
 *
 *
 */
public final class VariableDeclarationList {

    /**
     * Order is kept as added, so indexOf returns a position and, when names repeat, the first
     * declaration with that name wins.
     */
    private ArrayList<VariableDeclaration> declarations;
    private boolean editable;

    public VariableDeclarationList() {
        declarations = new ArrayList<VariableDeclaration>();
        editable = true;
    }

    /**
     * Copies each element into a new list and marks it locked, so a later addVariable or
     * addVariables throws a RuntimeException.
     */
    public VariableDeclarationList(VariableDeclaration[] declarations) {
        this.declarations = new ArrayList<VariableDeclaration>(
                declarations.length);

        for (int i = 0; i < declarations.length; i += 1) {
            this.declarations.add(declarations[i]);
        }

        this.editable = false;
    }

    /**
     * Keeps the given list object itself rather than a copy, so changes the caller later makes to
     * that list show here even when editable is false.
     */
    public VariableDeclarationList(ArrayList<VariableDeclaration> declarations,
            boolean editable) {
        this.declarations = declarations;
        this.editable = editable;
    }

    /**
     * Runs before any change, so a locked list throws and stays unmodified.
     */
    private void ensureEditable() {
        if (editable == false) {
            throw new RuntimeException("VariableDeclarationList : This "
                    + "declaration list is not editable");
        }
    }

    public final int getVariableCount() {
        return declarations.size();
    }

    public final VariableDeclaration getVariable(int index) {
        return declarations.get(index);
    }

    /**
     * toArray fills a fresh array, so changing the returned array leaves this list unchanged; the
     * declaration objects themselves are shared.
     */
    public final VariableDeclaration [] listVariables() {
        return declarations.toArray(new VariableDeclaration[0]);
    }

    public final void addVariable(VariableDeclaration declaration) {
        ensureEditable();
        declarations.add(declaration);
    }

    /**
     * Appends every declaration of the other list in order; the other list need not be editable.
     */
    public final void addVariables(VariableDeclarationList list) {
        ensureEditable();
        declarations.addAll(list.declarations);
    }

    /**
     * Linear scan with equals; returns -1 when no name matches, including for a null name.
     */
    public final int indexOf(String name) {
        for (int i = 0; i < declarations.size(); i += 1) {
            VariableDeclaration declaration = declarations.get(i);
            if (declaration.getName().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    public final VariableDeclaration findVariable(String name) {
        int index = indexOf(name);

        if (index >= 0) {
            return declarations.get(index);
        }
        else {
            return null;
        }
    }

    /**
     * Joins "type name" pairs with a comma and no space, for example "Int32 x,String s"; an empty
     * list gives an empty string.
     */
    public final String asString() {
        StringBuilder builder = new StringBuilder();
        
        for (int i = 0; i < declarations.size(); i += 1) {
            if (i > 0) {
                builder.append(",");
            }

            VariableDeclaration declaration = declarations.get(i);
            builder.append(declaration.getType());
            builder.append(" ");
            builder.append(declaration.getName());
        }

        return builder.toString();
    }
}
