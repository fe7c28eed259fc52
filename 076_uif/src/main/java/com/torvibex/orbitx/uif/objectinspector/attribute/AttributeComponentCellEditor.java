/*
 * Edits attribute cells of the object inspector's attribute table. getTableCellEditorComponent
 * maps the view cell to model indices and reads the edited object, attribute definition and
 * current value from the AttributeComponentModel. It then builds a CellEditorHolder through the
 * static getAttributeEditorComponent, and for annotation attributes it also opens the annotation
 * dataset in the viewport. getCellEditorValue reads the holder's plain editor back into an
 * attribute value. It relies on the row, column and holder stored by the last
 * getTableCellEditorComponent call. The key and action listeners end editing when Enter is
 * released in a combo box and when a check box fires.
 */
package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Dates;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Object component cell editor.
 */

public class AttributeComponentCellEditor extends DefaultCellEditor implements ActionListener, KeyListener, TableCellEditor {
    /** Attribute component */
    private AttributeComponent cellAttributeComponent;

    /** Component model */
    private AttributeComponentModel componentModel;

    /** Sorted table model */
    private SortedTableModel sortedTableModel;

    /** Currently edited row */
    private int editedRow;

    /** Currently edited column */
    private int editedColumn;


    /** Objects direct use editor */
    private ObjectDirectUse objectDirectUse ;

    /**
     * Construct the cell editor.
     * @param component
     * @param model
     * @param sortedTableModel
     * @param objectDirectUse
     */
    public AttributeComponentCellEditor(AttributeComponent component, AttributeComponentModel model, SortedTableModel sortedTableModel, ObjectDirectUse objectDirectUse ) {
    	// Setup default editor
        super(OrbitComponents.createTextField());

        // It may be null; it is only passed on to getAttributeEditorComponent, which then offers
        // no direct-use editor.
        this.objectDirectUse = objectDirectUse;
        cellAttributeComponent = component;
        componentModel = model;
        // Used to turn the table's sorted view row back into the unsorted row that indexes the
        // attribute set definition.
        this.sortedTableModel = sortedTableModel;

        // We want the cell editor to be activated in a simple single click
        setClickCountToStart(1);
    }

    /**
     * Get the edited column
     */
    public int getEditedColumn() {
        // Model column index stored by the last getTableCellEditorComponent call; it is 0 before
        // the first call.
        return editedColumn;
    }

    /**
     * Get the edited row.
     */
    public int getEditedRow() {
        // Unsorted row index stored by the last getTableCellEditorComponent call; it is 0 before
        // the first call.
        return editedRow;
    }

    /**
     * Return a CellEditorHolder containing the
     * attribute editor.
     */
    public static CellEditorHolder getAttributeEditorComponent(ObjectDirectUse objectDirectUse, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute, AttributeSet attributeSetInstance, SpatialInformationObject object, Object value, KeyListener keyListener, ActionListener actionListener ) {
        // Setup editor components
        AttributeValueList predefinedValues = attribute.getAllowedValues();

        // A values provider replaces the static allowed values. If it returns null, an empty list
        // is used, so the attribute still gets an empty combo box and not a free-text field.
        if ( attribute.getAllowedValuesProvider() != null ) {
            predefinedValues = attribute.getAllowedValuesProvider().findValueList(model, attributeSet, attribute, object, attributeSetInstance);
            if ( predefinedValues == null )
                predefinedValues = new AttributeValueList();
        }

        // Every branch below assigns the holder, so it is non-null by the time colors are set.
        CellEditorHolder holder = null;

        // Predefined values ?
        if ( predefinedValues != null ) {
            // Create item holder list
            Vector<ItemHolder> itemHolders = new Vector<ItemHolder>();
            // Stays null when no list entry equals value, and then the combo box keeps its default
            // selection.
            ItemHolder selectedItemHolder = null;

            // Process predefined value list
            for ( int i=0; i<predefinedValues.size(); i++ ) {
                Object listValue = predefinedValues.get(i);
                // Entries with no display text are left out of the combo box and logged as
                // warnings.
                String display = AttributeComponentCellRenderer.getDisplay(attribute, predefinedValues, i);
                if ( display != null ) {
                    // Create item holder
                    ItemHolder itemHolder = new ItemHolder(listValue, display);
                    itemHolders.add(itemHolder);

                    // If value equals the currently selected object, select it
                    if ( listValue != null && listValue.equals(value) )
                        selectedItemHolder = itemHolder;
                }
                else {
                    Message.printWarning("AttributeComponentCellEditor", "Skipped value in valuelist because it is invalid (index " + i + ")");
                }
            }

            // Create combo box
            JComboBox comboBox = OrbitComponents.createComboBox(itemHolders);
            // The caller's key listener is attached so that releasing Enter in the combo box can
            // end editing.
            if ( keyListener != null )
                comboBox.addKeyListener(keyListener);
            if ( selectedItemHolder != null )
                comboBox.setSelectedItem(selectedItemHolder);

            // This is the editor component
            holder = new CellEditorHolder();
            holder.setPlainEditor(comboBox);
        }
        else {
            // With no value list, the editor depends on the attribute type code.
            holder = new CellEditorHolder();

            // Configure attribute editor
            switch ( attribute.getType() ) {
                // Type 1 uses a check box.
                case 1: {
                    // Boolean attribute
                    JCheckBox checkBox = OrbitComponents.createCheckBox();
                    // The action listener lets a click on the box end editing at once.
                    if ( actionListener != null )
                        checkBox.addActionListener(actionListener);
                    // A null or non-Boolean value leaves the box unchecked.
                    checkBox.setSelected(Boolean.TRUE.equals(value));
                    checkBox.setAlignmentX(Component.CENTER_ALIGNMENT);
                    holder.setPlainEditor(checkBox);
                    break;
                }

                // Types 2 to 7 each get a NumericJTextField that differs only in the second
                // constructor argument, 1 to 6.
                case 2: {
                    NumericJTextField numericField = new NumericJTextField(0.0, 1, 0);
                    // A value that is not a Number leaves the field at its initial 0.0.
                    if ( value instanceof Number )
                        numericField.setValue( ((Number)value).doubleValue() );
                    holder.setPlainEditor(numericField);
                    break;
                }

                case 3: {
                    NumericJTextField numericField = new NumericJTextField(0.0, 2, 0);
                    if ( value instanceof Number )
                        numericField.setValue( ((Number)value).doubleValue() );
                    holder.setPlainEditor(numericField);
                    break;
                }

                case 4: {
                    NumericJTextField numericField = new NumericJTextField(0.0, 3, 0);
                    if ( value instanceof Number )
                        numericField.setValue( ((Number)value).doubleValue() );
                    holder.setPlainEditor(numericField);
                    break;
                }

                case 5: {
                    NumericJTextField numericField = new NumericJTextField(0.0, 4, 0);
                    if ( value instanceof Number )
                        numericField.setValue( ((Number)value).doubleValue() );
                    holder.setPlainEditor(numericField);
                    break;
                }

                case 6: {
                    NumericJTextField numericField = new NumericJTextField(0.0, 5, 0);
                    if ( value instanceof Number )
                        numericField.setValue( ((Number)value).doubleValue() );
                    holder.setPlainEditor(numericField);
                    break;
                }

                case 7: {
                    NumericJTextField numericField = new NumericJTextField(0.0, 6, 0);
                    if ( value instanceof Number )
                        numericField.setValue( ((Number)value).doubleValue() );
                    holder.setPlainEditor(numericField);
                    break;
                }

                default: {
                    JTextField textField = OrbitComponents.createTextField();
                    textField.setHorizontalAlignment(SwingConstants.LEFT);
                    // Any other type is edited as plain text; null shows as an empty field and
                    // other values through string concatenation.
                    textField.setText(value == null ? "" : value + "");
                    holder.setPlainEditor(textField);
                    break;
                }
            }

            // Configure text field horizontal alignment
            if ( holder.getPlainEditor() instanceof JTextField ) {
                ((JTextField)holder.getPlainEditor()).setHorizontalAlignment( EditingUtils.getTextFieldAlignmentForAttributeType( attribute.getType() ) );
            }

            // Try to get a direct use editor, but don't use it if it is a JTextComponent
            if ( objectDirectUse != null ) {
                // A direct-use editor is stored beside the plain editor and is only used when its
                // component is not a text component.
                I_ModifierSetEditor modifierEditor = objectDirectUse.getEditor(attribute);
                
                if ( modifierEditor!=null && !(modifierEditor.getEditorComponent() instanceof JTextComponent )  )
                    holder.setDirectUseEditor(modifierEditor);
            }
        }

        // Check for special attribute fields
        boolean hasUrl = AttributeContentTypes.hasProperty(attribute, "url");
        // Annotations and mapping images need type 8; the url property applies to any type.
        boolean hasAnnotations = ( attribute.getType() == 8 && AttributeContentTypes.hasProperty(attribute, "annotations") );
        boolean hasMappingImage = ( attribute.getType() == 8 && AttributeContentTypes.hasProperty(attribute, "mapping-image") );
        boolean isJoined = AttributeComponentModel.isFieldAKeyForJoinDef(model, attributeSet, attribute);
        boolean isJoinedDest = AttributeComponentModel.isFieldATargetForJoinDef(model, attributeSet, attribute);

        // Special setup
        holder.setupComponents();

        // Configure editor colors
        holder.setBackground( UIManager.getColor("Table.background") );
        // Table colors are set first so that the special cases below only change the background.
        holder.setForeground( UIManager.getColor("Table.foreground") );
        holder.setOpaque(true);

        // If this is an annotation field, set special colors
        if ( hasAnnotations ) {
            // Only one special background applies, checked in this order: annotations, join key or
            // target, url, mapping image. Annotation cells stay opaque, while the other three
            // become non-opaque.
            holder.setBackground(AttributeComponentCellRenderer.ANNOTATIONS_COLOR);
        }
        else if ( isJoined || isJoinedDest ) {
            holder.setBackground(AttributeComponentCellRenderer.JOINED_BG);
            holder.setOpaque(false);
        }
        else if ( hasUrl ) {
            holder.setBackground(AttributeComponentCellRenderer.HYPERLINK_BG);
            holder.setOpaque(false);
        }
        else if ( hasMappingImage ){
            holder.setBackground(AttributeComponentCellRenderer.MAPPING_IMAGE_BG);
            holder.setOpaque(false);
        }

        return holder;
    }

    /**
     * Build the editor component for the given cell.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Which cell are we editing ?
        editedRow = sortedTableModel.getUnsortedRowIndex(row);
        // Converting the view column to a model column keeps the mapping right after the user
        // moves columns.
        editedColumn = table.convertColumnIndexToModel(column);

        // Set up edited object
        componentModel.setEditedObject();
        // setEditedObject must run before getEditedObject, which reads what it prepared.
        SpatialInformationObject object = componentModel.getEditedObject();
        // The attribute is chosen by the unsorted row, so each row stands for one attribute of the
        // set.
        AttributeDefinition attribute = componentModel.getAttributeSetDefinition().get(editedRow);
        AttributeSetDefinition attributeSet = componentModel.getAttributeSetDefinition();
        ModelDefinition model = componentModel.getSelectedModel();
        // Model columns from 3 onward each hold one attribute set instance, for example column 5
        // is instance 2.
        AttributeSet attributeSetInstance = cellAttributeComponent.getAttributeColumnSet( editedColumn - 3);
        Object editedValue = componentModel.getAttribute(editedColumn - 3, editedRow);

        // Build editor component
        editorComponent = getAttributeEditorComponent(objectDirectUse , model, attributeSet, attribute, attributeSetInstance, object, editedValue, this, this);

        // Process annotation attributes
        boolean hasAnnotations = ( attribute.getType() == 8 && AttributeContentTypes.hasProperty(attribute, "annotations") );
        if ( hasAnnotations ) {
            try {
                // Get annotation function group
                int annotationObjectId = editedColumn - 3;
                // The column-derived instance index doubles as the annotation object id inside the
                // attribute link.
                AttributeDefinition annotationAttribute = attribute;

                // Get current viewport
                UIFApplication application = componentModel.getAttributeComponent().getObjectViewer().getInspector().getApplication();
                // If the desktop, the viewport function manager, the annotation function group or
                // the selected dataset is missing, annotation editing is skipped and the plain
                // editor is still returned.
                UIFDesktop desktop = application.getDesktop();

                if ( desktop != null ) {
                    ViewportFunctionManager viewportFunctions = desktop.getViewportFunctionManager();

                    if ( viewportFunctions != null ) {
                        AnnotationFunctionGroup annotationFunctions = (AnnotationFunctionGroup)viewportFunctions.findFunctionGroup("AnnotationFunctionGroup");

                        if ( annotationFunctions != null ) {
                            // Get the dataset where annotations are stored
                            I_DataSet dataset = componentModel.getAttributeComponent().getObjectViewer().getInspector().getObjectController().getSelectedDataSet();

                            if ( dataset != null ) {
                                // Create the attribute link
                                ModelDefinition modelDefinition = componentModel.getAttributeComponent().getModelDefinition();
                                AttributeSetDefinition attributeSetDefinition = componentModel.getAttributeSetDefinition();
                                SpatialInformationObject object2 = componentModel.getEditedObject();

                                // The link names the exact cell: client, dataset, model id, object
                                // id, attribute set, attribute and instance index.
                                AttributeLink attributeLink = new AttributeLink(dataset.getOrbitClient(), dataset.getDataSetName(), modelDefinition.getId(),
                                    object2.getObjectId(), attributeSetDefinition.getName(), annotationAttribute.getName(), annotationObjectId);

                                // Load annotation dataset
                                Message.print("AttributeComponentCellEditor", "Editing annotation attribute '" + annotationAttribute.getName() + " in row " + annotationObjectId + " of object " + object2.getObjectId() );

                                // The dataset is loaded with the function group before it is
                                // opened in it.
                                AnnotationDataSet annotationDataSet = new AnnotationDataSet( AnnotationStorage.linkToAttribute(attributeLink) );
                                annotationDataSet.load(annotationFunctions);
                                annotationFunctions.openDataSet(annotationDataSet);

                                // Switch to edit mode
                                annotationFunctions.setToolsVisible(true);

                                // Ask viewport for redrawing of annotation image
                                viewportFunctions.getViewportComponent().getViewport().invalidate();
                                // The viewport is invalidated and then repainted so that the
                                // loaded annotations are drawn.
                                viewportFunctions.getViewportComponent().getComponent().repaint();
                            }
                        }
                    }
                }
            }
            catch ( Exception e ) {
                // Annotation errors are only logged, so the editor component below is still
                // configured and returned.
                Message.printError("AttributeComponentCellEditor", e, "Error while editing annotations");
            }
        }

        // Configure editor component
        if ( editorComponent != null ) {
            // Configure border
            editorComponent.setBorder( BorderFactory.createLineBorder(Color.orange) );

            // No editing unless specified
            if ( componentModel.getMode() != 10 )
                editorComponent = null;
        }

        // Unless the component model's mode is 10, null is returned here and the table shows no
        // editor.
        return editorComponent;
    }

    /**
     * Get the cell content.
     */
    public Object getCellEditorValue() {
        // It depends on getTableCellEditorComponent having stored a CellEditorHolder in the
        // inherited editorComponent field.
        CellEditorHolder editor = (CellEditorHolder)editorComponent;
        JComponent plainEditor = editor.getPlainEditor();

        // If we are in column <= 2, take the string content
        if ( editedColumn <= 2 ) {
            // Columns 0 to 2 are read as raw text and expect a JTextField as the plain editor.
            return ( (JTextField)plainEditor ).getText();
        }
        else {
            // Depending on component type, get the content
            if ( plainEditor instanceof JTextField ) {
            	// Get attribute type
                String content = ( (JTextField)plainEditor ).getText();
                // The definition is looked up again by the stored unsorted row to decide how the
                // text is converted.
                AttributeDefinition attributeDefinition = componentModel.getAttributeSetDefinition().get(editedRow);
                int attributeType = attributeDefinition.getType();
                
            	// Reformat attribute value if date
            	String contentType = attributeDefinition.getContentType();
            	// The "date" content type is matched without regard to case.
            	boolean isDate = ( contentType!=null && contentType.equalsIgnoreCase("date") );
            	
                if ( isDate ) {
                	// Parse date entered value
            		if ( content.trim().length()==0 ) {
            			Message.printWarning("AttributeComponentCellEditor", "Empty date");
            			// A blank date gives an empty string, not the null that other empty fields
            			// give.
            			return "";
            		}
                	// The entered text is parsed with Dates.parseDate, passing null as its second
                	// argument.
                	Date date = Dates.parseDate(content, null);
                	if ( date==null ) {
                		Message.printWarning("AttributeComponentCellEditor", "Invalid date '" + content + "'");
                		// Text that does not parse as a date gives null and a warning.
                		return null;
                	}
                	else {                		
                		// A parsed date is rewritten in DATE_FORMAT before valueFromString
                		// converts it.
                		content = AttributeContentTypes.DATE_FORMAT.format(date);
                	}
                }
                
                // Empty content means null, except for object references
				if ( attributeType != 8 && ( content == null || content.length() == 0 ) ) 
                    return null;

                // Non-empty text, and any text for type 8, goes through the attribute's own
                // conversion.
                return attributeDefinition.valueFromString(content);
            }
            else if ( plainEditor instanceof JComboBox ) {
                // The combo box returns the stored list value, not its display text.
                ItemHolder selectedItemHolder = (ItemHolder)( (JComboBox)plainEditor ).getSelectedItem();
                if ( selectedItemHolder == null )
                    return null;
                else
                    return selectedItemHolder.getObject();
            }
            else if ( plainEditor instanceof JCheckBox ) {
                // A check box gives a Boolean matching its state.
                return new Boolean( ( (JCheckBox)plainEditor ).isSelected() );
            }
            else {
                // Any other editor kind yields null.
                return null;
            }
        }
    }

    /**
     * Key typed, not used.
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Key pressed, not used.
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Release. Stop edition for comboBox enter key.
     */
    public void keyReleased(KeyEvent e) {
        // Only Enter released on a combo box ends editing; text fields do not get this key
        // listener here.
        if ( e.getKeyChar() == '\n' && e.getSource() instanceof JComboBox )
            stopCellEditing();
    }

    /**
     * Action performed.
     */
    public void actionPerformed(ActionEvent e) {
        // A check box ends editing as soon as it fires, so one click commits the new state.
        if ( e.getSource() instanceof JCheckBox )
            stopCellEditing();
    }
}
