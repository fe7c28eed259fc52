/*
 * Serves a search field and an options button through one ActionListener, this object. Enter in
 * the field runs a search, the button opens the option menu, and a chosen menu item switches the
 * search option. The option is held by the GeocodeManager, which decides whether a search goes to
 * the object finder or to its own loadGeocode. The constructor restores the option saved in the
 * preferences, and each menu choice is saved back at once.
 */
package com.torvibex.app.torvibex.ui;

import com.torvibex.app.torvibex.application.ActionCenter;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.app.torvibex.tool.search_geocode.GeocodeManager;
import com.torvibex.app.torvibex.tool.search_geocode.GeocodeResult;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * The location search of the main tool bar. The search option is chosen from a menu: the vector
 * data sets of the workspace (searched by the object finder), an online geocoder, a linear
 * reference data set or a photo mapping type (searched by the geocode manager). The map zooms to
 * the first place found. The chosen option is kept in the preferences.
 */
public final class GeocodeSearch implements ActionListener {

	/**
	 * Supplies the desktop, the object finder and the preferences each time they are needed; they
	 * are not cached.
	 */
	private ActionCenter actionCenter;
	private GeocodeManager geocodeManager;

	private JTextField searchField;
	private JButton optionsButton;
	private JPanel panel;

	public GeocodeSearch(ActionCenter actionCenter) {
		this.actionCenter = actionCenter;
		// One manager per search component; it holds the current option and builds the option menu
		// items.
		geocodeManager = new GeocodeManager(actionCenter.getDesktop());

		searchField = OrbitComponents.createTextField(20);
		// Enter in the field fires actionPerformed with the field as its source.
		searchField.addActionListener(this);

		optionsButton = OrbitComponents.createButton(Resources.getImageIcon("action_search.png"));
		optionsButton.setToolTipText(Settings.getLanguage("torvibex.toolbar.search.options", "Search options"));
		optionsButton.addActionListener(this);

		panel = OrbitComponents.createPanel(new HorizontalLayout());
		panel.add(optionsButton, HorizontalLayout.place(0));
		panel.add(searchField, HorizontalLayout.place(2));

		// An option that needs an online geocoder without a key falls back to the vector search.
		UIFPreferenceManager preferences = actionCenter.getPreferences();
		setAction(geocodeManager.canGeocodeSearchOptionBeUpdated(preferences.getGeocodeSearchOption()));
	}

	public JComponent getComponent() {
		return panel;
	}

	private void setAction(String action) {
		// The option is applied first, so the placeholder read next belongs to the new option. A
		// null placeholder falls back to the localized word Search.
		geocodeManager.setAction(action, GeocodeManager.getDistancePlaceHolder(null));
		String placeHolder = geocodeManager.getPlaceHolder();
		if (placeHolder == null) {
			placeHolder = Settings.getLanguage("torvibex.toolbar.search", "Search");
		}
		// The placeholder is shown as the field's tool tip.
		searchField.setToolTipText(placeHolder);
	}

	/**
	 * The options menu lists the generic options, the linear reference data sets and the photo
	 * mapping types that have a project.
	 */
	private void showOptionsMenu() {
		// The menu is rebuilt on every press, so newly loaded linear reference data sets or
		// mapping types appear. Every item gets this object as its listener, which is how a choice
		// reaches actionPerformed.
		JPopupMenu menu = OrbitComponents.createPopupMenu();
		for (JMenuItem item : geocodeManager.getGenericMenuItems(this)) {
			menu.add(item);
		}
		for (JMenuItem item : GeocodeManager.getLinearReferenceMenuItems(this, GeocodeManager.getDistancePlaceHolder(null))) {
			menu.add(item);
		}
		ArrayList<JMenuItem> mappingItems = new ArrayList<JMenuItem>();
		geocodeManager.getMappingMenuItems(mappingItems, this);
		for (JMenuItem item : mappingItems) {
			menu.add(item);
		}
		// Opened directly below the button: x is 0 and y is the button's height.
		menu.show(optionsButton, 0, optionsButton.getHeight());
	}

	private void search(String text) {
		// The caller trims the text, so input made only of spaces also ends here without a search.
		if (text.isEmpty()) {
			return;
		}
		// The vector option passes the text to the object finder, which runs the search itself;
		// the geocode path below is skipped.
		if (geocodeManager.isVector()) {
			ObjectFinder finder = actionCenter.getObjectFinder();
			finder.setFindValue(text);
			finder.doFind();
			return;
		}
		UIFDesktop desktop = actionCenter.getDesktop();
		ViewDefinition view = desktop.getViewport().getViewDefinition();
		// The view origin, in the view's CRS, is passed to loadGeocode as the reference point of
		// the search.
		CRSCoordinate center = new CRSCoordinate(view.getCRS(), view.getOrigin());
		ArrayList<GeocodeResult> results = geocodeManager.loadGeocode(text, geocodeManager.hasOneAttributeValue(), center);
		// Both null and an empty list mean nothing was found; only a message is printed and the
		// map does not move.
		if (results == null || results.isEmpty()) {
			Message.print("GeocodeSearch", "Nothing found for '" + text + "'");
			return;
		}
		// Only the first result is used; the others are ignored.
		GeocodeResult result = results.get(0);
		CRSSpatialBounds bounds = result.getBounds();
		if (bounds == null) {
			// A result that has no bounds gets bounds built around its coordinate by
			// getMetricBounds with 10.0, so there is still an extent to zoom to.
			bounds = LocalGeoGraphicPlane.getMetricBounds(result.getCoordinate(), 10.0);
		}
		Message.print("GeocodeSearch", "Zoom to '" + result.getName() + "'");
		NavigationActions.zoomToBoundsExtent(desktop, bounds);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == searchField) {
			search(searchField.getText().trim());
		} else if (source == optionsButton) {
			showOptionsMenu();
		} else if (source instanceof JMenuItem) {
			String action = ((JMenuItem) source).getActionCommand();
			setAction(action);
			UIFPreferenceManager preferences = actionCenter.getPreferences();
			preferences.setGeocodeSearchOption(action);
			// Saved right away, so the choice survives a restart and is restored by the
			// constructor.
			preferences.savePreferences();
		}
	}
}
