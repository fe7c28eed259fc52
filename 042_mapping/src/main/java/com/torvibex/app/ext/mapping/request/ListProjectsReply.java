/*
 * Holds the projects sent back for a project listing, as one array-valued property named "Project"
 * with short name "p" whose values are ProjectDeclaration objects. A sender builds it straight
 * from an array. A receiver builds it by handing the new object to an I_DataObjectInitializer, and
 * setPropertyValue is the only method here that assigns the field outside the array constructor.
 * Both accessors accept only the very instance held in projectDefinition, the one listed by
 * getPropertyDefinitions.
 */
package com.torvibex.app.ext.mapping.request;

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

/**
 * Message replying to the "ListProjects" request.
 *
 */
public final class ListProjectsReply implements I_DataObject {
    /**
     * The type is given as the ProjectDeclaration class name rather than a short code. The last
     * argument is true, as on every definition in these messages whose field is an array.
     */
    private final static DataPropertyDefinition projectDefinition =
            new DataPropertyDefinition(
                    "Project", "p", ProjectDeclaration.class.getName(), true);
    private final static
            DataPropertyDefinition[] definitions = { projectDefinition };

    private ProjectDeclaration[] projects;

    /**
     * Keeps the caller's array reference, so later changes to that array show through the message;
     * null is stored as given.
     */
    public ListProjectsReply( ProjectDeclaration[] i_projects ) {
        projects = i_projects;
    }

    public ListProjectsReply( I_DataObjectInitializer i_initializer ) throws Exception {
        // The field starts as null and stays null unless setPropertyValues assigns it; any
        // exception it throws escapes the constructor, so no half-built reply is returned.
        i_initializer.setPropertyValues( this );
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList( 0, definitions, null, null );
    }

    public final void getPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueSetter i_valueSetter ) throws PropertyNotFoundException {
        // Reference comparison: a definition with equal content but a different instance falls to
        // the PropertyNotFoundException branch.
        if ( i_propertyDefinition == projectDefinition ) {
            i_valueSetter.setObjects( projects );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final void setPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueGetter i_valueGetter ) throws PropertyNotFoundException, InvalidPropertyValueException {
        if ( i_propertyDefinition == projectDefinition ) {
            // The new array is sized from getCount() and passed with the raw objects, so the
            // stored result is typed ProjectDeclaration[].
            projects = Types.getTypedArray(
                    i_valueGetter.getObjects(),
                    new ProjectDeclaration[ i_valueGetter.getCount() ] );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final ProjectDeclaration[] getProjectDeclarations() {
        // Returns the stored array itself, not a copy, and null if nothing was set.
        return projects;
    }
}
