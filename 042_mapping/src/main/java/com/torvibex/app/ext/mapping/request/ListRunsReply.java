/*
 * Holds the runs sent back for a run listing, as one array-valued property named "Run" with short
 * name "r" whose values are ProjectDeclaration objects. It is built either from an array or by
 * handing the new object to an I_DataObjectInitializer, which fills the field through
 * setPropertyValue. Both accessors match the requested definition by reference against
 * runDefinition and throw PropertyNotFoundException for anything else.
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
 * Message replying to the "ListRuns" request.
 *
 */
public final class ListRunsReply implements I_DataObject {
    /**
     * Elements are typed by the ProjectDeclaration class name, and the last argument is true
     * because the field is an array.
     */
    private final static DataPropertyDefinition runDefinition =
            new DataPropertyDefinition(
                    "Run", "r", ProjectDeclaration.class.getName(), true);
    private final static
            DataPropertyDefinition[] definitions = { runDefinition };

    private ProjectDeclaration[] runs;

    /**
     * Stores the given array reference unchanged; null is allowed.
     */
    public ListRunsReply( ProjectDeclaration[] i_runs ) {
        runs = i_runs;
    }

    public ListRunsReply( I_DataObjectInitializer i_initializer ) throws Exception {
        // Until the initializer assigns it, the field stays null; failures from the initializer
        // propagate out of the constructor.
        i_initializer.setPropertyValues( this );
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList( 0, definitions, null, null );
    }

    public final void getPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueSetter i_valueSetter ) throws PropertyNotFoundException {
        if ( i_propertyDefinition == runDefinition ) {
            i_valueSetter.setObjects( runs );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final void setPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueGetter i_valueGetter ) throws PropertyNotFoundException, InvalidPropertyValueException {
        if ( i_propertyDefinition == runDefinition ) {
            // A ProjectDeclaration array of getCount() length goes to Types.getTypedArray with the
            // getter's objects, and the result becomes the field.
            runs = Types.getTypedArray(
                    i_valueGetter.getObjects(),
                    new ProjectDeclaration[ i_valueGetter.getCount() ] );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final ProjectDeclaration[] getProjectDeclarations() {
        // Returns the runs array itself, under a getter name shared with the project reply.
        return runs;
    }
}
