package com.torvibex.app.ext.catalog.model;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of declarations for the project list.
 * 
 */
public final class DeclarationList implements I_DataObject {

    public List<ProjectDeclaration> declarations;
    private static final DataPropertyDefinition DECLARATION_PROPERTY =
            new DataPropertyDefinition("Declaration", "d", ProjectDeclaration.class.getCanonicalName(), true);
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
        DECLARATION_PROPERTY};
    
    /**
     * Create a new list of declarations.
     * @param list The list whose declarations are copied.
     */
    public DeclarationList(DeclarationList list) {
        // Copies only the list: both lists share the same ProjectDeclaration objects, but adding
        // to or removing from one list does not change the other.
        this.declarations = new ArrayList<ProjectDeclaration>(list.declarations.size());
        for (ProjectDeclaration decl : list.declarations) {
            this.declarations.add(decl);
        }
    }
    
    /**
     * Create a new list of declarations.
     */
    public DeclarationList() {
        declarations = new ArrayList<ProjectDeclaration>();
    }
    
    /**
     * Create a new list of declarations.
     * @param declarations The initial project declarations.
     */
    public DeclarationList(ProjectDeclaration[] declarations) {
        // The list must exist before setDeclarations is called, so that it is cleared and refilled
        // rather than created there. A null array throws a RuntimeException.
        this.declarations = new ArrayList<ProjectDeclaration>();
        setDeclarations(declarations);
    }
    
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition defenition, I_PropertyValueSetter setter)
            throws PropertyNotFoundException {
        // Properties are matched by identity. Only the DECLARATION_PROPERTY instance matches; an
        // equal but separate definition throws PropertyNotFoundException.
        if (defenition == DECLARATION_PROPERTY) {
            setter.setObjects(declarations.toArray());
        } else {
            throw new PropertyNotFoundException(defenition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition defenition, I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (defenition == DECLARATION_PROPERTY) {
            // Replaces the list object instead of refilling it, so anyone holding the old public
            // list no longer sees changes.
            declarations = Types.getTypedList(getter.getObjects(), new ProjectDeclaration[0]);
        } else {
            throw new PropertyNotFoundException(defenition);
        }
    }

    /**
     * Create a new list of declarations.
     * @param initializer The initializer that sets the property values.
     * @throws java.lang.Exception If the initializer fails.
     */
    public DeclarationList(I_DataObjectInitializer initializer) throws Exception {
        // declarations is not created here. It stays null unless the initializer sets the
        // Declaration property, which is why both setters check for null.
        initializer.setPropertyValues(this);
    }
    
    /**
     * Get the project declarations.
     * @return The project declarations.
     */
    public final ProjectDeclaration[] getDeclarations() {
        // Returns a new array, so changes to the array do not reach the list.
        return declarations.toArray(new ProjectDeclaration[0]);
    }
    
    /**
     * Set the project declarations.
     * @param declarations Project declarations.
     */
    public final void setDeclarations(ProjectDeclaration[] declarations) {
        // Only a null array is rejected. Null elements inside it are added as they are.
        if (declarations == null) {
            throw new RuntimeException("The list of declarations cannot be null.");
        }
        if (this.declarations == null) {
            this.declarations = new ArrayList<ProjectDeclaration>();
        } else {
            this.declarations.clear();
        }
        this.declarations.addAll(Arrays.asList(declarations));
    }

    /**
     * Add a project declaration.
     * @param declaration Project declaration.
     */
    public final void setDeclaration(ProjectDeclaration declaration) {
        // Appends rather than replaces. Adding the same declaration twice stores it twice, because
        // duplicates are not checked.
        if (declaration == null) {
            throw new RuntimeException("The declaration cannot be null.");
        }
        if (this.declarations == null) {
            this.declarations = new ArrayList<ProjectDeclaration>();
        }
        this.declarations.add(declaration);
    }

}
