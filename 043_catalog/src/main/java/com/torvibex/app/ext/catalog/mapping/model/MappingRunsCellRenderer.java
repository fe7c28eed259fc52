/*
 * Renders each cell of the mapping runs table by building a new Swing component on every call. It
 * maps the view row to the underlying model row through the sorted model, reads the raw cell value
 * from the underlying model and the full run record from the mapping tab, and then picks a
 * component by column index. The color column gets a colored text field, the type, status,
 * availability and web columns get icon labels, and every other column gets a text field. Selected
 * rows take the table's selection colors, and text cells of runs whose mapping resources are open
 * use a bold font. Until the tab can supply the run record, the cell shows a "loading" field.
 */
package com.torvibex.app.ext.catalog.mapping.model;

import com.torvibex.app.ext.catalog.CatalogTypes;
import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.tabs.MappingTab;
import com.torvibex.app.ext.mapping.util.StatusUtil;
import com.torvibex.orbitx.uif.catalog.manager.CloudUploadUtil;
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

/**
 * Cell renderer for the mapping runs table
 */
public final class MappingRunsCellRenderer implements TableCellRenderer {
    /**
     * Supplies the per-row run records, the extern catalog queries and the control center coloring
     * modes that every render call reads.
     */
    private MappingTab mappingTab;
    /**
     * Translates view rows into underlying model rows; cell content comes from its underlying
     * model rather than from the value argument.
     */
    private SortedTableModel sortedModel;

    public MappingRunsCellRenderer(MappingTab mappingTab, SortedTableModel sortedModel) {
        this.mappingTab = mappingTab;
        this.sortedModel = sortedModel;
    }

    /**
     * Get the cell rendered component for the mapping runs table
     * @param table table component
     * @param value value
     * @param isSelected is selected
     * @param hasFocus has focus
     * @param row row
     * @param column column
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Get the run data of the unsorted row
        int valRow = sortedModel.getUnsortedRowIndex(row);
        // The column argument is used directly as a model column index, so the index checks below
        // assume the view columns are still in model order.
        Object valCol = sortedModel.getUnderlyingTableModel().getValueAt(valRow, column);

        // The run record is looked up by model row, not view row; a null record returns the
        // placeholder before any column logic runs.
        MappingRunData mappingRunData = mappingTab.getMappingRunData(valRow);
        if(mappingRunData == null) {
            return OrbitComponents.createTextField("loading");
        }

        // A cell counts as selected when its view row is in the table's selected rows, and the
        // isSelected argument is not consulted; for example, selected rows {2, 5} and row 5 give
        // true.
        boolean isSelectedLine = false;
        int[] selectedRows = table.getSelectedRows();
        for(int selectedRow : selectedRows) {
            if (selectedRow == row) {
                isSelectedLine = true;
                break;
            }
        }

        // Define if the mappingRun is open and if it is a delivery
        String catalogType = mappingRunData.getCatalogType();
        String projectPath = mappingRunData.getProjectFile();
        // True when the run's mapping resources are open for its catalog type and project file;
        // only the text field branch uses it, to switch to a bold font.
        boolean containsMappingResources = mappingTab.getCatalogExtern().isMappingOpen(catalogType, projectPath);
        String declarationName = mappingRunData.getDeclarationName();
        // Only the name column uses this flag, to append a delivery marker to the text.
        boolean isDelivery = mappingTab.getCatalogExtern().isDeliveryRun(declarationName);
        /** COLOR **/
        if(column == MappingRunsTableModel.INDEX_COLOR) {
            // The coloring modes are tried in order, and the first active one wins: individual
            // uses the model's color value, orphan uses red for runs outside any mapping run group
            // and green otherwise, and status uses the run's status color. With no active mode or
            // a null status color, the field stays non-opaque.
            JTextField colorJlabel = OrbitComponents.createTextField();
            colorJlabel.setToolTipText("Click and change the color");
            if(mappingTab.getControlCenter().useIndividualMappingResourcesColoring()) {
                // The cast assumes that the color column always holds a java.awt.Color value.
                Color color = (Color) valCol;
                colorJlabel.setOpaque(true);
                colorJlabel.setBackground(color);
            }else if(mappingTab.getControlCenter().useOrphanMappingResourcesColoring()){
                if(!mappingTab.belongToMappingRunGroup(mappingRunData.getProjectDeclaration())) {
                    colorJlabel.setOpaque(true);
                    colorJlabel.setBackground(Color.RED);
                }else{
                    colorJlabel.setOpaque(true);
                    colorJlabel.setBackground(Color.GREEN);
                }
            }else if(mappingTab.getControlCenter().useStatusMappingResourcesColoring()){
                Color color = mappingRunData.getColorStatus();
                if(color != null) {
                    colorJlabel.setOpaque(true);
                    colorJlabel.setBackground(color);
                }
            }

            // No selection highlight is applied here, so the chosen color stays visible on
            // selected rows.
            return colorJlabel;
        } else /** TYPE **/
            if(column == MappingRunsTableModel.INDEX_TYPE) {
                // The icon depends only on the run's catalog type; the label is opaque only on
                // selected rows, so other rows show the table background through it.
                JLabel typeJlabel = OrbitComponents.createLabel(CatalogTypes.getMappingIcon(mappingRunData.getCatalogType()));
                typeJlabel.setHorizontalAlignment(SwingConstants.CENTER);
                if (isSelectedLine) {
                    typeJlabel.setOpaque(true);
                    typeJlabel.setBackground(table.getSelectionBackground());
                } else {
                    typeJlabel.setOpaque(false);
                    typeJlabel.setBackground(table.getBackground());
                }
                return typeJlabel;
            } else /** STATUS **/
                if(column == MappingRunsTableModel.INDEX_STATUS) {
                // The icon follows the run state, while the tooltip uses the status column's raw
                // value, extended with the consolidation message when one exists; for example,
                // status S with message M gives "S : M".
                JLabel statusJlabel = StatusUtil.getLabel(mappingRunData.getState());
                String canBeConsolidateMessage = mappingRunData.getCanBeConsolidateMessage();
                String statusToolTip = valCol.toString();
                if(canBeConsolidateMessage != null){
                    statusToolTip += " : "+canBeConsolidateMessage;
                }
                statusJlabel.setToolTipText(statusToolTip);
                statusJlabel.setHorizontalAlignment(SwingConstants.CENTER);
                if (isSelectedLine) {
                    statusJlabel.setOpaque(true);
                    statusJlabel.setBackground(table.getSelectionBackground());
                } else {
                    statusJlabel.setOpaque(false);
                    statusJlabel.setBackground(table.getBackground());
                }
                return statusJlabel;
            } else /** AVAILABILITY **/
                if(column == MappingRunsTableModel.INDEX_AVAILABLE) {
                // While the archive checkbox list is selected, every row shows the archived icon,
                // whatever its availability value.
                if(mappingTab.isSelectedCheckBoxListArchive()) {
                    JLabel availJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("archived.png"));
                    availJlabel.setHorizontalAlignment(SwingConstants.CENTER);
                    if(isSelectedLine) {
                        availJlabel.setOpaque(true);
                        availJlabel.setBackground(table.getSelectionBackground());
                    }else{
                        availJlabel.setOpaque(false);
                        availJlabel.setBackground(table.getBackground());
                    }
                    return availJlabel;
                } else {
                    JLabel availJlabel;
                    // A null value shows gray with no tooltip, the exact string "true" shows
                    // green, and any other value shows red.
                    if (valCol == null) {
                        availJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("available_gray.png"));
                    } else {
                        String available = valCol.toString();
                        if (available.equals("true")) {
                            availJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("available_green.png"));
                            availJlabel.setToolTipText("Run is available");
                        } else {
                            availJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("available_red.png"));
                            availJlabel.setToolTipText("Run is not available");
                        }
                    }
                    availJlabel.setHorizontalAlignment(SwingConstants.CENTER);
                    if (isSelectedLine) {
                        availJlabel.setOpaque(true);
                        availJlabel.setBackground(table.getSelectionBackground());
                    } else {
                        availJlabel.setOpaque(false);
                        availJlabel.setBackground(table.getBackground());
                    }
                    return availJlabel;
                }
            } else /** WEB **/
                if(column == MappingRunsTableModel.INDEX_WEB) {
                JLabel webJlabel;
                // A null value shows gray with a fixed message. Otherwise the first character is a
                // code and the text after the second character is the tooltip: 1 gives green, 2
                // gives yellow, anything else red. For example, "2:partial" gives yellow with the
                // tooltip "partial". Values need at least two characters for substring(2).
                if (valCol == null) {
                    webJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("available_gray.png"));
                    webJlabel.setToolTipText(CloudUploadUtil.MESSAGE_0);
                } else {
                    String availableHtml5 = valCol.toString();
                    String available = availableHtml5.substring(0, 1);
                    if (available.equals("1")) {
                        webJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("available_green.png"));
                        webJlabel.setToolTipText(availableHtml5.substring(2, availableHtml5.length()));
                    } else if (available.equals("2")) {
                        webJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("available_yellow.png"));
                        webJlabel.setToolTipText(availableHtml5.substring(2, availableHtml5.length()));
                    } else {
                        webJlabel = OrbitComponents.createLabel(CatalogUtil.getImage("available_red.png"));
                        webJlabel.setToolTipText(availableHtml5.substring(2, availableHtml5.length()));
                    }
                }

                webJlabel.setHorizontalAlignment(SwingConstants.CENTER);
                if (isSelectedLine) {
                    webJlabel.setOpaque(true);
                    webJlabel.setBackground(table.getSelectionBackground());
                } else {
                    webJlabel.setOpaque(false);
                    webJlabel.setBackground(table.getBackground());
                }
                return webJlabel;

            }
        else{
            // Every remaining column is a text field that starts with the raw value's text, which
            // some branches below replace with the run's preformatted strings.
            String text = valCol.toString();
            JTextField textField = OrbitComponents.createTextField();
            /** SPHERICALS COUNT **/
            if (column == MappingRunsTableModel.INDEX_SPHERICALS_COUNT) {
                if (text.length() > 0) {
                    textField.setToolTipText("<html>directories / photo positions / original panoramas / processed panoramas<br>" + mappingRunData.getSphericalsCount() + "</html>");
                }
            } else if (column == MappingRunsTableModel.INDEX_SPHERICALS_PERCENTAGE) {
                /** SPHERICALS PERCENTAGE **/
                if (text.length() > 0) {
                    textField.setToolTipText("original panoramas / processed panoramas");
                }
            } else if (column == MappingRunsTableModel.INDEX_PLANARS_COUNT) {
                /** PLANARS COUNT **/
                if (text.length() > 0) {
                    textField.setToolTipText("<html>directories / photo positions / original planars / processed planars<br>" + mappingRunData.getPlanarsCount() + "</html>");
                }
            } else if (column == MappingRunsTableModel.INDEX_PLANARS_PERCENTAGE) {
                /** PLANARS PERCENTAGE **/
                if (text.length() > 0) {
                    textField.setToolTipText("original planars / processed planars");
                }
            }
            // The name tooltip repeats the full text, including the marker, so a name that is cut
            // off at the fixed column width can still be read; for example, a delivery run named
            // R1 shows "R1 (D)".
            if(column == MappingRunsTableModel.INDEX_NAME) {
                if(isDelivery){
                    text += " (D)";
                }
                textField.setHorizontalAlignment(JTextField.LEFT);
                textField.setToolTipText(text);
            }else if(column == MappingRunsTableModel.INDEX_POINT_CLOUD) {
                // These columns show the run's formatted strings instead of the raw model value,
                // which the table model also returns for these indices.
                text = mappingRunData.getPointCloud();
                textField.setHorizontalAlignment(JTextField.RIGHT);
            } else if(column == MappingRunsTableModel.INDEX_TOTAL_SIZE) {
                text = mappingRunData.getTotalSize();
                textField.setHorizontalAlignment(JTextField.RIGHT);
            } else if(column == MappingRunsTableModel.INDEX_RELEVANT_SIZE) {
                text = mappingRunData.getRelevantSize();
                textField.setHorizontalAlignment(JTextField.RIGHT);
            } else if(column == MappingRunsTableModel.INDEX_TRAJECTORY) {
                text = mappingRunData.getTrajectory();
                textField.setHorizontalAlignment(JTextField.RIGHT);
            } else if(column == MappingRunsTableModel.INDEX_SPHERICALS_COUNT) {
                text = mappingRunData.getSphericalsCount();
                textField.setHorizontalAlignment(JTextField.CENTER);
            } else if(column == MappingRunsTableModel.INDEX_SPHERICALS_PERCENTAGE) {
                text = mappingRunData.getSphericalsPercentage();
                textField.setHorizontalAlignment(JTextField.CENTER);
            } else if(column == MappingRunsTableModel.INDEX_PLANARS_COUNT) {
                text = mappingRunData.getPlanarsCount();
                textField.setHorizontalAlignment(JTextField.CENTER);
            } else if(column == MappingRunsTableModel.INDEX_PLANARS_PERCENTAGE) {
                text = mappingRunData.getPlanarsPercentage();
                textField.setHorizontalAlignment(JTextField.CENTER);
            } else if(column == MappingRunsTableModel.INDEX_DTM || column == MappingRunsTableModel.INDEX_ORTHO || column == MappingRunsTableModel.INDEX_MESH) {
                textField.setHorizontalAlignment(JTextField.RIGHT);
            }else{
                textField.setHorizontalAlignment(JTextField.CENTER);
            }
            textField.setText(text);
            // Both background and foreground follow the table's selection or normal colors, so
            // text stays readable against either background.
            if (isSelectedLine) {
                textField.setOpaque(true);
                textField.setBackground(table.getSelectionBackground());
                textField.setForeground(table.getSelectionForeground());
            } else {
                textField.setOpaque(false);
                textField.setBackground(table.getBackground());
                textField.setForeground(table.getForeground());
            }
            // Derives the bold font from the field's current font, which keeps its family and
            // size.
            if(containsMappingResources){
                Font font = textField.getFont();
                Font boldFont = font.deriveFont(Font.BOLD);
                textField.setFont(boldFont);
            }
            return textField;
        }
    }
}
