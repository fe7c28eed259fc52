/*
 * Renders each cell of the resources table from the model behind a sorted view. It maps the view
 * row to the underlying row, reads the raw cell value there and fetches that row's ResourceData
 * from the parent ReferenceTab. The colour, type, availability and web-status columns become a
 * colour swatch or icon labels, and the other columns become text fields. Each call builds a new
 * component and applies the selection colours itself.
 */
package com.torvibex.app.ext.catalog.resources.model;

import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.control.CatalogResourceFilter;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunsTableModel;
import com.torvibex.app.ext.catalog.tabs.ReferenceTab;
import com.torvibex.orbitx.uif.catalog.manager.CloudUploadUtil;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public final class ResourcesCellRenderer implements TableCellRenderer{

	private ReferenceTab parent;

	private SortedTableModel sortedTableModel;

	public ResourcesCellRenderer(ReferenceTab parent, SortedTableModel sortedTableModel) {

		this.parent = parent;
		this.sortedTableModel = sortedTableModel;
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
		// Values and ResourceData are looked up by the underlying index, because row is a view
		// index that differs from it once the table is sorted.
		int underlyingRow = sortedTableModel.getUnsortedRowIndex(row);
		Object valueAt = sortedTableModel.getUnderlyingTableModel().getValueAt(underlyingRow, column);
		ResourceData data;
		// ResourceData may not exist yet for this row; a placeholder field is shown instead.
		if ((data = parent.getResourceData(underlyingRow)) == null) {
			return OrbitComponents.createTextField("loading");
		}

		boolean selected = false;
		int[] selectedRows = table.getSelectedRows();
		// getSelectedRows also returns view indices, so it is compared with row, not
		// underlyingRow.
		for (int selectedRow : selectedRows) {
			if (selectedRow == row) {
				selected = true;
				break;
			}
		}

		if (column == ResourcesTableModel.INDEX_COLOR) {
			final JTextField txt = OrbitComponents.createTextField();
			txt.setToolTipText("Click and change the color");
			txt.setOpaque(true);
			// The underlying model must return a Color for this column, or this cast fails.
			txt.setBackground((Color) valueAt);
			return txt;
		}
		else if (column == MappingRunsTableModel.INDEX_TYPE) {
			ImageIcon icon;
			// Prefers the spatial-type icon and falls back to the resource-type icon when there is
			// none.
			if ( (icon = CatalogResourceFilter.getObjectSpatialTypeIcon(data.getObjectSpatialType())) == null) {
				icon = CatalogResourceFilter.getResourceIcon(data.getType());
			}
			JLabel label = OrbitComponents.createLabel(icon);

			label.setHorizontalAlignment(JLabel.CENTER);

			// A selected cell becomes opaque in the selection colour; an unselected one stays
			// transparent so the table background shows through.
			if (selected) {
				label.setOpaque(true);
				label.setBackground(table.getSelectionBackground());
			}
			else {
				label.setOpaque(false);
				label.setBackground(table.getBackground());
			}

			return label;
		}
		else if (column == ResourcesTableModel.INDEX_AVAILABLE) {
			JLabel label;
			// A null value comes from ResourceData.getAvailable when availability is skipped and
			// is shown gray. Only the exact text "true" is shown green.
			if (valueAt == null) {
				label = OrbitComponents.createLabel(CatalogUtil.getImage("available_gray.png"));
			}
			else {
				String s;
				if ((s = valueAt.toString()).equals("true")) {
					label = OrbitComponents.createLabel(CatalogUtil.getImage("available_green.png"));
					label.setToolTipText("Resource is available");
				}
				else {
					label = OrbitComponents.createLabel(CatalogUtil.getImage("available_red.png"));
					label.setToolTipText("Resource is not available");
				}
			}

			label.setHorizontalAlignment(JLabel.CENTER);

			if (selected) {
				label.setOpaque(true);
				label.setBackground(table.getSelectionBackground());
			}
			else {
				label.setOpaque(false);
				label.setBackground(table.getBackground());
			}

			return label;
		}
		else if (column == ResourcesTableModel.INDEX_WEB) {

			JLabel label;
			if (valueAt == null) {
				label = OrbitComponents.createLabel(CatalogUtil.getImage("available_gray.png"));
				label.setToolTipText(CloudUploadUtil.MESSAGE_0);
			}
			else {

				String s, level;
				// Parses ResourceData's web status: the first character is the level, and the text
				// after the two-character prefix is the tooltip. For example, "2_note" gives a
				// yellow icon with tooltip "note", while level 0 or any other level goes red. The
				// value needs at least two characters.
				if ((level = (s = valueAt.toString()).substring(0, 1)).equals("1")) {
					label = OrbitComponents.createLabel(CatalogUtil.getImage("available_green.png"));
					label.setToolTipText(s.substring(2, s.length()));
				}
				else if (level.equals("2")) {
					label = OrbitComponents.createLabel(CatalogUtil.getImage("available_yellow.png"));
					label.setToolTipText(s.substring(2, s.length()));
				}
				else {
					label = OrbitComponents.createLabel(CatalogUtil.getImage("available_red.png"));
					label.setToolTipText(s.substring(2, s.length()));
				}

			}

			label.setHorizontalAlignment(JLabel.CENTER);

			if (selected) {
				label.setOpaque(true);
				label.setBackground(table.getSelectionBackground());
			}
			else {
				label.setOpaque(false);
				label.setBackground(table.getBackground());
			}

			return label;
		}

		JTextField txt = OrbitComponents.createTextField();

		// Other columns need a non-null value here, because toString is called on it.
		String value = valueAt.toString();
		if (column == ResourcesTableModel.INDEX_NAME) {
			txt.setToolTipText(value);
			txt.setHorizontalAlignment(JTextField.LEFT);
		}
		else if (column == ResourcesTableModel.INDEX_FORMAT) {
			txt.setToolTipText(data.getFormatDescription());
			txt.setHorizontalAlignment(JTextField.LEFT);
		}
		else if (column == ResourcesTableModel.INDEX_TOTAL_SIZE) {
			// The size and files columns show ResourceData's display text in place of the raw cell
			// value, right-aligned.
			value = data.getTotalSize();
			txt.setHorizontalAlignment(JTextField.RIGHT);
		}
		else if (column == ResourcesTableModel.INDEX_FILES) {
			value = data.getFiles();
			txt.setToolTipText(data.getAssociatedFiles());
			txt.setHorizontalAlignment(JTextField.RIGHT);
		}
		else {
			txt.setHorizontalAlignment(JTextField.CENTER);
		}

		txt.setText(value);

		if (selected) {
			txt.setOpaque(true);
			txt.setBackground(table.getSelectionBackground());
			txt.setForeground(table.getSelectionForeground());
		}
		else {
			txt.setOpaque(false);
			txt.setBackground(table.getBackground());
			txt.setForeground(table.getForeground());
		}

		return txt;
	}

}
