package com.torvibex.app.ext.mapping.client;

import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class allows the user to re-arrange the views ...
 * 
 */
public final class RearrangeViewsManager
	implements ToolAction.Listener, WindowListener {

	private MappingExtension mappingExtension;

	/**
	 * The rearrange views frame
	 */
	private JFrame frame;

	/**
	 * The current re-arranged views panel
	 */
	private JPanel mainPanel;

	/**
	 * The re-attach action.
	 */
	private ToolAction reattachAction;

	/**
	 * The map of group name / list of views to re-arrange
	 */
	private TreeMap<String, ArrayList<RearrangeView>> viewGroups;

	/**
	 * The maximized view (if maximized)
	 */
	private Component maximizedView;

	/**
	 * Builds the frame hidden; only showWindow displays it. This instance handles both the frame's
	 * window events and the re-attach action.
	 */
	public
		RearrangeViewsManager(MappingExtension mappingExtension) {
		this.mappingExtension = mappingExtension;
		viewGroups = new TreeMap<String, ArrayList<RearrangeView>>();
		reattachAction = ToolActionFactory.create("",
			"mapping.rearrange_views.action.reattach",
			"Re-attach panel",
			null, this);
		mainPanel = OrbitComponents.createPanel(new BorderLayout());

		// Create the frame ...
		frame = OrbitComponents.createFrame(Settings.getLanguage(
			"mapping.rearrange_views.frame.title", "Mapping Views"));
		frame.setIconImage(MessageDialog.getDefaultFrameIcon());
		frame.getContentPane().add(mainPanel);
		frame.setSize(800, 800);
		frame.addWindowListener(this);
	}

	/**
	 * Check if the window is visible ...
	 * @return true if visible
	 */
	protected final boolean windowVisible() {
		return frame.isVisible();
	}

	/**
	 * Show the window or not ...
	 * @param show if true show the window
	 */
	protected final void showWindow(boolean show) {
		frame.setVisible(show);
	}

	/**
	 * Layout the rearrange views ...
	 */
	private void layoutViews() {
		JPanel panel;

		// Each layout starts from an empty main panel, so view panels are re-added instead of
		// piling up across calls.
		mainPanel.removeAll();
		// Only the view whose component is the same object as maximizedView is shown; if none
		// matches, the panel stays empty.
		if(isRearrangeViewsMaximized()) {
			// Only one maximized view ...
			panel = OrbitComponents.createPanel(new GridLayout(1, 1, 4, 0));
			mainPanel.add(panel, BorderLayout.CENTER);

			// Find the maximized view ...
			for(String groupName : viewGroups.keySet()) {
				ArrayList<RearrangeView> views =
					viewGroups.get(groupName);
				for(int i = 0; i < views.size(); i++){
					RearrangeView view = views.get(i);
					if(view.getViewComponent() == maximizedView){
						panel.add(view.getViewPanel());
					}
				}
			}
		}
		else{
			// Compute the number of views ...
			int count = 0;
			for(String groupName : viewGroups.keySet()) {
				ArrayList<RearrangeView> views =
					viewGroups.get(groupName);
				count = count + views.size();
			}

			// Get the map layout ...
			String layout = mappingExtension.showViewsInTab();

			// A null or unknown layout falls back to one row. A count of zero still works, since
			// GridLayout accepts zero for rows or columns but not both.
			if(layout == null){
				panel = OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));
			}
			else if(layout.equals("horizontal")){
				panel = OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));
			}
			else if(layout.equals("vertical")){
				panel = OrbitComponents.createPanel(new GridLayout(count, 1, 0, 4));
			}
			else if(layout.equals("tiled")){
				// Tiled uses two columns and rounds rows up, e.g. 5 views: 5 / 2 = 2, 2 << 1 = 4
				// differs from 5, so 3 rows.
				int rows = count / 2;
				if ((rows << 1) != count) {
					rows++;
				}
				panel = OrbitComponents.createPanel(new GridLayout(rows, 2, 4, 4));
			}
			else{
				panel =  OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));
			}

			mainPanel.add(panel, BorderLayout.CENTER);
			// Groups come out in sorted name order from the TreeMap; views keep their list order
			// within a group.
			for(String groupName : viewGroups.keySet()) {
				ArrayList<RearrangeView> views =
					viewGroups.get(groupName);
				for(int i = 0; i < views.size(); i++){
					RearrangeView view = views.get(i);
					panel.add(view.getViewPanel());
				}
			}
		}
		// Children changed on a possibly visible container, so without this the old layout stays
		// on screen.
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Replaces any list already stored for this group and lays out at once; a null list fails on
	 * the size call.
	 */
	public final void setRearrangeViews(String group,
		ArrayList<RearrangeView> rearrangeViews) {
		Message.print("RearrangeViewsManager", group + " : Add " + rearrangeViews.size()+" views");
		viewGroups.put(group, rearrangeViews);
		layoutViews();
	}

	/**
	 * Null restores the normal layout. Listeners are notified only after the layout is rebuilt.
	 */
	public final void setMaximizeOrRestoreView(Component maximizedView) {
		if(maximizedView == null){
			Message.print("RearrangeViewsManager", "Restore View");
		}
		else{
			Message.print("RearrangeViewsManager", "Maximize View");
		}
		this.maximizedView = maximizedView;
		layoutViews();
		MappingPreferencesManager.fireMappingPreferencesListeners("MaximizeRestoreViews");
	}

	/**
	 * Check if a view is maximized or not ...
	 * @return if true a view is maximized, otherwise it is false
	 */
	public final boolean isRearrangeViewsMaximized() {
		if(maximizedView != null){
			return true;
		}
		return false;
	}

	/**
	 * Get the re-attach button ...
	 * @return the re-attach button
	 */
	public final JButton getReattachButton() {
		return reattachAction.createButton(true, true, true);
	}

	@Override
	public final void windowActivated(WindowEvent event) {
	}

	@Override
	public final void windowClosed(WindowEvent event) {
	}

	/**
	 * Closing from the title bar must untoggle the rearrange-views control so it matches the
	 * window.
	 */
	@Override
	public final void windowClosing(WindowEvent event) {
		mappingExtension.deselectToggleRearrangeViews();
	}

	@Override
	public final void windowDeactivated(WindowEvent event) {
	}

	@Override
	public final void windowDeiconified(WindowEvent event) {
	}

	@Override
	public final void windowIconified(WindowEvent event) {
	}

	@Override
	public final void windowOpened(WindowEvent event) {
	}

	@Override
	public final void actionPerformed(ToolAction action) {

		// setVisible(false) does not raise windowClosing, so the toggle is deselected here too.
		if(action == reattachAction){
			frame.setVisible(false);
			mappingExtension.deselectToggleRearrangeViews();
		}
	}
}
