/*
 * Renders each cell of the run-group table as a new Swing component chosen by column. It maps the
 * view row to a model row through the sorted model, reads the raw cell value from the underlying
 * model, and fetches the matching MappingRunGroupData from the mapping tab by that same unsorted
 * index; until that data exists a "loading" field is returned. Selection is found by scanning the
 * table's selected rows, and the mapping tab's external catalog decides whether text is bold
 * (project open) and whether the title gets a " (D)" suffix (delivery group).
 */
package com.torvibex.app.ext.catalog.mapping.model;

import com.torvibex.app.ext.catalog.CatalogTypes;
import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.tabs.MappingTab;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class MappingRunGroupsCellRenderer implements TableCellRenderer {

    //Declares the mapping tab and the Model
    private MappingTab mappingTab;
    /**
     * Translates view rows to model rows; its underlying model is expected to use the
     * MappingRunGroupsTableModel column indices checked below.
     */
    private SortedTableModel sortedTableModel;

    public MappingRunGroupsCellRenderer(MappingTab mappingTab, SortedTableModel sortedTableModel) {
        this.mappingTab = mappingTab;
        this.sortedTableModel = sortedTableModel;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        //We get the real not sorted index
        int originalIndex = sortedTableModel.getUnsortedRowIndex(row);
        //Now we get the value
        Object valueObt = sortedTableModel.getUnderlyingTableModel().getValueAt(originalIndex, column);
        //Now we get the project Declaration Data
        MappingRunGroupData fileData;
        // The lookup uses the unsorted index, so the mapping tab's group list must follow the same
        // order as the underlying model's rows.
        if ((fileData = mappingTab.getMappingRunGroupData(originalIndex)) == null) {
            //We show a loading text field
            return OrbitComponents.createTextField("loading");
        }
        //We check whether the row is selected
        boolean isSelectedRow = false;
        // Compared with the view row, since getSelectedRows returns view indices rather than the
        // model index computed above.
        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            if (selectedRows[i] == row) {
                isSelectedRow = true;
                break;
            }
        }
        //We get the Catalog Type and the project file
        String catalogType = fileData.getCatalogType();
        // Catalog type and project file together decide whether this group's project is open; an
        // open project makes text cells bold further down.
        String projectFile = fileData.getProjectFile();
        //We Ask if we have Opened it
        boolean projectOpen = mappingTab.getCatalogExtern().isMappingOpen(catalogType, projectFile);
        //We get the group name
        String runName = fileData.getName();
        //Now we Ask if is a delivery Run
        boolean deliveryRun = mappingTab.getCatalogExtern().isDeliveryRunGroup(runName);
        //We check the index
        if (column == MappingRunGroupsTableModel.INDEX_COLOR) {
            // For this column the underlying model returns a Color, which becomes the field's
            // background; no text is set.
            Color color = (Color) valueObt;
            JTextField colorField = OrbitComponents.createTextField();
            colorField.setToolTipText("Click and change the color");
            colorField.setOpaque(true);
            colorField.setBackground(color);
            return colorField;
        } else if (column == MappingRunGroupsTableModel.INDEX_TYPE) {
            // The icon is chosen from the data's catalog type, which is the same value the model
            // returns for this column.
            JLabel iconLabel = OrbitComponents.createLabel(CatalogTypes.getMappingIcon(fileData.getCatalogType()));
            iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
            //Let's set the color
            if (isSelectedRow) {
                iconLabel.setOpaque(true);
                iconLabel.setBackground(table.getSelectionBackground());
            } else {
                iconLabel.setOpaque(false);
                iconLabel.setBackground(table.getBackground());
            }
            return iconLabel;
        } else if (column == MappingRunGroupsTableModel.INDEX_AVAILABLE) {
            //In the archive list we show the archived icon
            if (mappingTab.isSelectedCheckBoxListArchive()) {
                // While the archive list is selected, every row shows the archived icon and the
                // availability value is ignored.
                JLabel label = OrbitComponents.createLabel(CatalogUtil.getImage("archived.png"));
                label.setHorizontalAlignment(SwingConstants.CENTER);
                //Let's set the color
                if (isSelectedRow) {
                    label.setOpaque(true);
                    label.setBackground(table.getSelectionBackground());
                } else {
                    label.setOpaque(false);
                    label.setBackground(table.getBackground());
                }
                return label;
            }
            JLabel availableTextField;
            // A null value comes from getAvailable when the group hides availability, or from the
            // model on an empty or negative row; it shows a gray icon with no tooltip.
            if (valueObt == null) {
                availableTextField = OrbitComponents.createLabel(CatalogUtil.getImage("available_gray.png"));
            } else {
                String available = valueObt.toString();
                // getAvailable returns the text "true" or "false", so a string comparison picks
                // the green or red icon.
                if (available.equals("true")) {
                    availableTextField = OrbitComponents.createLabel(CatalogUtil.getImage("available_green.png"));
                    availableTextField.setToolTipText("Group of Runs is available");
                } else {
                    availableTextField = OrbitComponents.createLabel(CatalogUtil.getImage("available_red.png"));
                    availableTextField.setToolTipText("Group of Runs is not available");
                }
            }
            availableTextField.setHorizontalAlignment(SwingConstants.CENTER);
            //Let's set the color
            if (isSelectedRow) {
                availableTextField.setOpaque(true);
                availableTextField.setBackground(table.getSelectionBackground());
            } else {
                availableTextField.setOpaque(false);
                availableTextField.setBackground(table.getBackground());
            }
            return availableTextField;
        } else {
            JTextField textField = OrbitComponents.createTextField();
            // The model's value is only the default text; the numeric columns hold raw numbers for
            // sorting and are replaced below by the formatted labels, so a trajectory of 0.0 shows
            // as " - " instead of "0.0".
            String text = valueObt.toString();
            if (column == MappingRunGroupsTableModel.INDEX_TITLE) {
                if (deliveryRun) {
                    // The suffix is appended before the tooltip is set, so the tooltip shows it
                    // too.
                    text = text + " (D)";
                }
                textField.setHorizontalAlignment(SwingConstants.LEFT);
                textField.setToolTipText(text);
            } else if (column == MappingRunGroupsTableModel.INDEX_RUNS) {
                // getNumberOfRuns gives "0" when the group has no content object yet.
                text = fileData.getNumberOfRuns();
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == MappingRunGroupsTableModel.INDEX_PLANARS) {
                text = fileData.getPlanars();
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == MappingRunGroupsTableModel.INDEX_POINT_CLOUD) {
                text = fileData.getPointCloud();
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == MappingRunGroupsTableModel.INDEX_SPHERICALS) {
                text = fileData.getSphericals();
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == MappingRunGroupsTableModel.INDEX_TOTAL_SIZE) {
                text = fileData.getTotalSize();
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == MappingRunGroupsTableModel.INDEX_TRAJECTORY) {
                text = fileData.getTrajectory();
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                // Remaining columns, the oldest and newest run, keep the model's string and are
                // centred.
                textField.setHorizontalAlignment(SwingConstants.CENTER);
            }
            textField.setText(text);
            //Let's Paint the forground and the background
            if (isSelectedRow) {
                //We set the color of background and Foreground
                textField.setOpaque(true);
                // Selection colours are copied from the table because this field replaces the
                // table's default renderer look entirely.
                textField.setBackground(table.getSelectionBackground());
                textField.setForeground(table.getSelectionForeground());
            } else {
                //We set the color of background and Foreground
                textField.setOpaque(false);
                textField.setBackground(table.getBackground());
                textField.setForeground(table.getForeground());
            }
            //If he is open, let's paint it bold
            if (projectOpen) {
                Font font = textField.getFont();
                //Let's paint it bold
                font = font.deriveFont(Font.BOLD);
                textField.setFont(font);
            }
            //We return the Field
            return textField;
        }
    }
}
