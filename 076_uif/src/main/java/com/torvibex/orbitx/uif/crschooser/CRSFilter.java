package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSElement;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbitx.uif.crschooser.filter.AreaElementFilter;
import com.torvibex.orbitx.uif.crschooser.filter.DatumElementFilter;
import com.torvibex.orbitx.uif.crschooser.filter.FilterComboBox;
import com.torvibex.orbitx.uif.crschooser.filter.I_CRSElementFilter;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 2 type of filter combo (to filter projection by datum or area) and projection
 * combo that display the result of the filter. <br/>
 * The aim is to filter a projection easily. Select add a
 * <code>SelectionListener</code> to get the user action.<br/>
 * 
 */
public class CRSFilter implements FilterComboBox.Listener, ActionListener {

	/**
	 * Tag used for every message this class prints.
	 */
	public final static String MODULE = "CRSList";

	// UI
	private JPanel panel;

	// Filter button for 2 type of filter
	private JRadioButton byCountryButton;
	private JRadioButton byDatumButton;

	// List Projection
	private JComboBox<ItemHolder> projectionComboBox;

	// Filter countries or elements
	private FilterComboBox filterComboBox;

	// If true, ignore event on ui
	private boolean ignoreEvents = false;

	// Current selected crs
	private CRS selectedCRS;

	// List of registered selection-listener
	private List<SelectionListener> selectionListeners;

	/**
	 * Model the filter for CRS.
	 */
	public CRSFilter(boolean toolbar) {
		filterComboBox = new FilterComboBox();
		filterComboBox.addListener(this);

		byCountryButton = OrbitComponents.createRadioButton("By Country");
		byDatumButton = OrbitComponents.createRadioButton("By Datum");

		ButtonGroup group = new ButtonGroup();
		group.add(byCountryButton);
		group.add(byDatumButton);

		projectionComboBox = OrbitComponents.createComboBox(new ItemHolder[0]);

		byCountryButton.addActionListener(this);
		byDatumButton.addActionListener(this);
		projectionComboBox.addActionListener(this);

		panel = OrbitComponents.createPanel();

		JPanel pTop = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
		JPanel pFilterComboBox = OrbitComponents
				.createPanel(new HorizontalLayout());
		pFilterComboBox.add(byCountryButton);
		pFilterComboBox.add(byDatumButton);
		pTop.add(pFilterComboBox);
		pTop.add(filterComboBox.getComponent(),
				VerticalLayout.place(3, true, false));
		panel = OrbitComponents.createPanel(new VerticalLayout());
		panel.add(pTop, VerticalLayout.place(0, true, false));
		panel.add(projectionComboBox, VerticalLayout.place(3, true, false));

		// Fires actionPerformed while ignoreEvents is false, which installs the area filter as the
		// starting filter.
		byCountryButton.doClick();
		// Fills the projection combo with only the -1 entry, so getSelected always has an item to
		// read.
		projectionsSelected(null);
	}

	/**
	 * listeners of selection.
	 * 
	 * @param listener
	 */
	public void addSelectionListener(SelectionListener listener) {
		// The list is created on first use, so the selection loop must allow it to be null.
		if (selectionListeners == null) {
			selectionListeners = new ArrayList<SelectionListener>();
		}
		selectionListeners.add(listener);

	}

	/**
	 * Return the component of the crs list.
	 * 
	 * @return Compnent of the crslist
	 */
	public JComponent getComponent() {
		return panel;
	}

	private void applyFilter(I_CRSElementFilter crsFilter) {
		// Suppresses combo events while the filter combo is refilled.
		ignoreEvents = true;
		try {
			filterComboBox.setFilter(crsFilter);
		} finally {
			ignoreEvents = false;
		}
	}

	/**
	 * Select a crs.
	 * 
	 * @param crs
	 *            crs to apply.
	 */
	public void select(String crs) {
		ignoreEvents = true;
		try {
			if (crs == null) {
				CRSUtil.selectItemHolderWithCode(projectionComboBox, -1);
			}

			// A code with no matching CRS clears selectedCRS and leaves both combos as they are.
			CRS object = CRSFactory.findCRS(crs);

			selectedCRS = object;
			if (object == null) {
				return;
			}
			// With no filter yet, the area filter becomes the default and its button is marked.
			// setSelected fires no action event.
			if (filterComboBox.getFilter() == null) {
				byCountryButton.setSelected(true);
				applyFilter(new AreaElementFilter());
			}
			// A failure while picking the category is only logged, and the projection is still
			// selected below.
			try {

				if (filterComboBox.getFilter() instanceof AreaElementFilter) {
					int areaCode = object.getArea();
					filterComboBox.selectCategoryByCode(areaCode);

				} else if (filterComboBox.getFilter() instanceof DatumElementFilter
						&& object.getDatum() != null) {
					int datumCode = object.getDatum().getCode();
					filterComboBox.selectCategoryByCode(datumCode);

				}
			} catch (Exception e) {
				Message.printError(MODULE, e, "Error while reading CRS Area.");
			}
			// Falls back to the first item, the no-projection entry, when the code is not in the
			// list.
			CRSUtil.selectItemHolderWithCode(projectionComboBox,
					object.getCode());

		} catch (Exception e) {
			Message.printError(MODULE, "Problem while selecting crs : " + crs);
			e.printStackTrace();

		} finally {
			ignoreEvents = false;
		}

	}

	/**
	 * Get the selected value of the crs list
	 * 
	 * @return String of the crs
	 */
	public String getSelected() {
		// Item objects are Integer codes, with -1 for the no-projection entry. That entry gives
		// null, and any other code gives its digits as a String.
		ItemHolder itemHolder = (ItemHolder) projectionComboBox
				.getSelectedItem();
		Integer iCode = (Integer) itemHolder.getObject();
		if (iCode != -1) {
			return iCode + "";
		} else {
			return null;
		}
	}

	@Override
	public void projectionsSelected(CRSElement[] projections) {
		ignoreEvents = true;
		try {
			projectionComboBox.removeAllItems();

			// The -1 entry is added before the null check, so even an empty result offers a way to
			// clear the selection.
			projectionComboBox.addItem(new ItemHolder(-1, " -No projection- "));
			if (projections == null) {
				return;
			}
			Message.print(MODULE, "Got " + projections.length
					+ " projections.");
			for (CRSElement element : projections) {
				projectionComboBox.addItem(new ItemHolder(element.getCode(),
						element.getName()));
			}
			DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>) projectionComboBox
					.getModel();
			Components.sortItemHolderList(model, true);
		} finally {
			ignoreEvents = false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events caused by this class's own updates are dropped here.
		if (ignoreEvents) {
			return;
		}
		Object obj = e.getSource();

		/*
		 * 2 Radio buttons : filter by Country or Datum
		 */
		if (obj == byCountryButton) {
			applyFilter(new AreaElementFilter());
			// Reselects the current CRS under the new filter, so the choice survives a switch
			// between country and datum.
			if (selectedCRS != null) {
				select("" + selectedCRS.getCode());
			}
			/*
			 * Filter by datum
			 */
		} else if (obj == byDatumButton) {
			applyFilter(new DatumElementFilter());
			if (selectedCRS != null) {
				select("" + selectedCRS.getCode());
			}
			/*
			 * Combobox of the projection filtered
			 */
		} else if (obj == this.projectionComboBox) {
			ItemHolder selectedItem = (ItemHolder) projectionComboBox
					.getSelectedItem();
			Integer code = (Integer) selectedItem.getObject();
			// The -1 entry clears the selection instead of looking up a CRS.
			if (code == -1) {
				selectedCRS = null;
			} else {
				selectedCRS = CRSFactory.getCRSByCode(code);
			}
			if (selectionListeners != null) {
				for (SelectionListener selectionListener : selectionListeners) {
					// Each listener receives the code as a String, or null when no projection is
					// selected.
					selectionListener.selectedCRS(getSelected());
				}
			}
		}
	}

	/**
	 * Events of a crs change.
	 * 
	 */
	public static interface SelectionListener {

		/**
		 * CRS selected.
		 * 
		 * @param crs
		 *            New crs value
		 */
		public void selectedCRS(String crs);
	}

}
