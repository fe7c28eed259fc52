/*
 * Renders each cell of the attribute inspector table by choosing and configuring a component from
 * the model's mode and the row's attribute definition. In statistics and classification modes
 * every cell is plain text. In attribute mode the row's definition is found through the sorted
 * model's unsorted index. That definition then selects one of four outputs: a direct-use editor
 * panel, a checkbox, an annotation label, or the shared text field. The text field gets number
 * formatting, allowed-value labels, a highlight background and an optional underline. One text
 * field is reused for most cells, so each call resets its text, alignment, font and colors before
 * returning it.
 */
package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

final class AttributeComponentCellRenderer extends DefaultTableCellRenderer {

    /**
     * Shared component returned for most cells; a renderer component is only used to paint one
     * cell at a time, so every property set here must be set again on each call.
     */
    private JTextField cellTextField;

    /**
     * Fixed background for value cells of annotation attributes; setCellColors pairs every forced
     * background with a white foreground.
     */
    protected final static Color ANNOTATIONS_COLOR = new Color(0xae, 0xff, 0xae);

    /**
     * Highlight backgrounds for value cells; when several apply, the order of checks in
     * getTableCellRendererComponent decides which one wins.
     */
    protected final static Color MAPPING_IMAGE_BG = new Color(0x78, 0x78, 0xff);
    protected final static Color JOINED_BG = new Color(0xf9, 0xff, 0xa8);
    protected final static Color EXPRESSION_BG = new Color(0xeb, 0xeb, 0xeb);
    protected final static Color HYPERLINK_BG = new Color(0xeb, 0xeb, 0xff);

    private AttributeComponent attributeComponent;
    private AttributeComponentModel attributeComponentModel;
    private SortedTableModel sortedTableModel;

    /**
     * Loaded on the first annotation cell; stays null if the image resource cannot be found, and
     * loading is then tried again on each later annotation cell.
     */
    private ImageIcon annotationIcon;

    /**
     * Recomputed on every call: true only for hyperlink value cells while editing is not allowed.
     */
    private boolean underlined;

    private ObjectDirectUse objectDirectUse;

    /**
     * Caches the component's model so every call can read the mode and the attribute set
     * definition; the empty border lets the text field's text line up with the cell edges.
     */
    public AttributeComponentCellRenderer(AttributeComponent attributeComponent,
                                          SortedTableModel sortedTableModel,
                                          ObjectDirectUse objectDirectUse) {
        this.attributeComponent = attributeComponent;
        this.attributeComponentModel = attributeComponent.getAttrComponentModel();
        this.sortedTableModel = sortedTableModel;
        this.objectDirectUse = objectDirectUse;

        cellTextField = OrbitComponents.createTextField();
        cellTextField.setBorder(new EmptyBorder(0, 0,0,0));
    }


    /** Applies <code>realColor</code> as background, or the table's colors depending on the selection status */
    private static void setCellColors(JTable table, JComponent component, Color realColor, boolean isSelected) {
        // A forced color wins over the selection state, so highlighted cells do not show the
        // selection background.
        if (realColor != null) {
            component.setOpaque(true);
            component.setBackground(realColor);
            component.setForeground(OrbitColor.WHITE);
        } else {
            // Use look-and-feel colors
            if (isSelected) {
                component.setOpaque(true);
                component.setBackground(table.getSelectionBackground());
                component.setForeground(table.getSelectionForeground());
            } else {
                // Unselected plain cells are made transparent rather than given a background, so
                // the table's own background shows through.
                component.setOpaque(false);
                component.setForeground(table.getForeground());
            }
        }
    }


    @Override
    final public Component getTableCellRendererComponent(JTable table, Object value,
                                                         boolean isSelected, boolean hasFocus, 
                                                         int rowIndex, int columnIndex) {

        // Modes other than attributes are rendered as plain text
        int mode = attributeComponentModel.getMode();
        if (mode != AttributeComponentModel.MODE_ATTRIBUTES) {
            setCellColors(table, cellTextField, null, isSelected);
            cellTextField.setHorizontalAlignment(JTextField.LEFT);

            if (value == null)
                cellTextField.setText("");
            else
                cellTextField.setText(" " + value);

            return cellTextField;
        }

        final AttributeSetDefinition attrDef = attributeComponentModel.getAttributeSetDefinition();

        final AttributeDefinition columnAttrDef = attrDef.get(sortedTableModel.getUnsortedRowIndex(rowIndex));
        // Value columns start after the descriptor columns, so this is negative for the field,
        // label and type columns. For example, with a start column of 3, table column 4 gives
        // value index 1.
        int uiModelColumnIndex = columnIndex - attributeComponent.getValueStartColumn();

        I_ModifierSetEditor editor;

        // Only the first value column can show an attribute's direct-use editor. Editors built on
        // a text component fall through to the ordinary text rendering. This path shows a null
        // cell value as empty text.
        if (uiModelColumnIndex == 0
            && ((editor = objectDirectUse.getEditor(columnAttrDef)) != null)
                && !(editor.getEditorComponent() instanceof JTextComponent)
            ) {
            JLabel otherLabel = OrbitComponents.createLabel(value == null ? "" : value.toString());
            otherLabel.setHorizontalAlignment(EditingUtils.getTextFieldAlignmentForAttributeType(columnAttrDef.getType()));
            // Place the content horizontally
            JPanel panel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
            panel.add(editor.getEditorComponent());
            panel.add(otherLabel, HorizontalLayout.place(3, 0.5f, true));
            return panel;
        } 


        // The model definition supplies the join definitions used by the join key and join target
        // checks further down.
        ModelDefinition modelDefinition = attributeComponentModel.getSelectedModel();

        AttributeSetDefinition attributeSetDefinition =
            attributeComponentModel.getAttributeSetDefinition();
        AttributeDefinition attributeDefinition = null;

        // The row may be sorted, so look up the definition by its unsorted index
        attributeDefinition = attributeSetDefinition.get(sortedTableModel.getUnsortedRowIndex(rowIndex));

        // Annotation rows need both type code 8 and the "annotations" property; hyperlink rows
        // need only the "url" property, whatever their type.
        boolean annotationColumn =
            attributeDefinition.getType() == 8
            && AttributeContentTypes.hasProperty(attributeDefinition,
                                                 "annotations");

        boolean hyperlink =
            AttributeContentTypes.hasProperty(attributeDefinition, "url");

        boolean maybeIsMappingImage =
            attributeDefinition.getType() == 8
            && AttributeContentTypes.hasProperty(attributeDefinition,
                                                 "mapping-image");

        // Columns #0-#2 : plain text
        if (uiModelColumnIndex < 0) {
            cellTextField.setHorizontalAlignment(JTextField.LEFT);
        } else {
            cellTextField.setHorizontalAlignment(EditingUtils.
                                                 getTextFieldAlignmentForAttributeType(attributeDefinition.getType()));
        }

        // Default text for the cell; the branches below overwrite it for annotation type cells,
        // numbers and allowed-value lists.
        cellTextField.setText(" " + (value == null ? "" : value));

        if (uiModelColumnIndex < 0) {
            // Among descriptor columns, only the type column of an annotation row gets the
            // ":Annotation" suffix.
            if (!annotationColumn || attributeComponent.getTypeColumnIndex() != columnIndex) {
                // Show it as plain text
            } else {
                cellTextField.setText(" " + value + ":Annotation");
            }

        } else {

            // Now, special handling for some column types

            switch (attributeDefinition.getType()) {

                // Type code 1 cells get a new checkbox and skip the color and font handling; a
                // null or non-Boolean value shows unchecked.
                case 1:
                    if (value != null && value instanceof Boolean) {
                        return (OrbitComponents.createCheckBox(" ", (((Boolean) value).booleanValue())));
                    } else {
                        return (OrbitComponents.createCheckBox(" ", false));
                    }
                case 6:
                case 7:
                    // Must be specific here because we are limiting the number of decimals
                    if (value != null && value instanceof Number) {
                        // The number of decimals comes from the object viewer, so it can change
                        // between repaints.
                        int decimalsLimit = attributeComponent.getObjectViewer().getLimitDecimals();
                        cellTextField.setText(" " + Numbers.
                                              doubleToString(((Number) value).doubleValue(), decimalsLimit));
                    } else {
                        cellTextField.setText(" " + (value == null ? "" : value.toString()));
                    }
                    break;
                // Annotation cells return their own label instead of the text field, so the
                // allowed-value handling and the later color rules do not apply to them.
                case 8:
                    if (annotationColumn && uiModelColumnIndex >= 0) {

                        Image annotationImage;
                        // The shown text is whatever AttributeLink.getLabel derives from the
                        // stored value; a null value is passed in as an empty string.
                        String annotation = AttributeLink.getLabel(value == null ? "" : value.toString());

                        // Set the icon, if available
                        if (annotationIcon == null) {

                            // Try to load the icon

                            if ((annotationImage = Resources.getImage(Settings.getLanguage(
                                "objectinspector.actable.annotationicon",
                                "oi_ac_annotation_cellicon.gif"))) != null) {
                                annotationIcon = new ImageIcon(annotationImage);
                            }

                        }

                        JLabel label = OrbitComponents.createLabel();
                        label.setOpaque(true);
                        label.setText(" "+annotation);
                        label.setHorizontalAlignment(JLabel.LEFT);

                        // The annotation color is forced, so a selected annotation cell keeps its
                        // own background.
                        setCellColors(table, label, ANNOTATIONS_COLOR, isSelected);

                        if (annotationIcon != null) {
                            label.setIcon(annotationIcon);
                        }
                        return label;

                    }
                    break;
                default:
                    break;
            }


            // An allowed-value list replaces any text set above, including formatted numbers. A
            // null value has no display, so the cell shows "<invalid>".
            AttributeValueList list = attributeDefinition.getAllowedValues();
            if (list != null) {
                String display = getDisplay(attributeDefinition, list, value);
                if (display != null) {
                    cellTextField.setText(display);
                } else {
                    cellTextField.setText("<invalid>");
                }
            }
        }

        // Later checks override earlier ones, so the order of precedence is: mapping image, then
        // hyperlink (while editing is allowed), then expression, then join key or join target,
        // then annotation. For example, a computed attribute that is also a join key gets
        // EXPRESSION_BG. Descriptor columns keep null and therefore use the look-and-feel colors.
        Color realColor = null;

        underlined = false;

        if (uiModelColumnIndex >= 0) {

            // Check if the field has annotations enabled

            if (annotationColumn) {
                realColor = ANNOTATIONS_COLOR; // set background to annotations
            }

            // Check if the field is a key for a join definition

            if (AttributeComponentModel.isFieldAKeyForJoinDef(modelDefinition, attributeSetDefinition, attributeDefinition)) {
                realColor = JOINED_BG;
            }

            if (AttributeComponentModel.isFieldATargetForJoinDef(modelDefinition, attributeSetDefinition, attributeDefinition)) {
                realColor = JOINED_BG;
            }

            // Check if the attribute is computed from an expression
            if (attributeDefinition.getExpression() != null) {
                realColor = EXPRESSION_BG;
            }

            if (hyperlink) {
                if (editingAllowed) {
                    realColor = HYPERLINK_BG;
                } else {
                    underlined = true;
                }
            }

            if (maybeIsMappingImage) {
                realColor = MAPPING_IMAGE_BG;
            }


        }

        // Copies the current font attributes and adds or removes the underline. This runs on every
        // call, so an underline from a previous hyperlink cell never carries over to the next
        // cell.
        Map attributes = new HashMap(cellTextField.getFont().getAttributes());
        if (underlined) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        } else {
            attributes.remove(TextAttribute.UNDERLINE);
        }

        cellTextField.setFont(new Font(attributes));

        setCellColors(table, cellTextField, realColor, isSelected);


        return cellTextField;
    }


    /**
     * Returns null for a null value and the raw toString for a value missing from the list. A
     * blank or null label falls back to def.valueToString. Otherwise the result is "label
     * (value)": a value 3 listed with label "High" gives "High (3)". Unlike the other paths there
     * is no leading space.
     */
    public static String getDisplay(AttributeDefinition def,
                                    AttributeValueList list, Object value) {

        if (value == null) {
            return null;
        }

        int index = list.indexOf(value);
        if (index < 0) {
            return value.toString();
        }

        String label = list.getLabel(index);
        if (label == null) {
            return def.valueToString(value);
        }

        if (label == null || label.trim().length() == 0) {
            return def.valueToString(value);
        }

        return (label + " (" + value + ")");
    }

    /**
     * Here value is a position in the list, not a stored value. A null entry gives null, and a
     * blank label falls back to def.valueToString of the entry. For example, position 0 holding
     * "A" with label "Low" gives "Low (A)".
     */
    public static String getDisplay(AttributeDefinition def,
                                    AttributeValueList list, int value) {
        Object o = list.get(value);
        if (o == null) {
            return null;
        }

        String label = list.getLabel(value);
        if (label == null || label.trim().length() == 0) {
            return def.valueToString(o);
        }

        return (label + " (" + o + ")");
    }


    /**
     * Read only by the hyperlink rule. While false, hyperlink cells are underlined instead of
     * getting HYPERLINK_BG.
     */
    private boolean editingAllowed = false;

    final public void setEditingAllowed(boolean value) {
        editingAllowed = value;
    }


}
