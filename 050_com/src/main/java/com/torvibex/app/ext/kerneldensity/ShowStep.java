package com.torvibex.app.ext.kerneldensity;

import com.torvibex.tool.Components;
import com.torvibex.tool.gradient.Gradient;
import com.torvibex.tool.gradient.GradientCellRenderer;
import com.torvibex.tool.gradient.GradientManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.palette.Palette;
import com.torvibex.tool.palette.PaletteCellRenderer;
import com.torvibex.tool.palette.PaletteManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is the step where you select the result color/gradient.
 */
public class ShowStep implements I_WizardStep, ActionListener, MouseListener {

	private String stepName = "ShowStep";

	private boolean enabled = false;
	private boolean completed = false;

	/**
	 * Only SHOW_NOTSET or SHOW_SELECT is stored, and updateSetting derives it from enabled alone.
	 */
	private int setting = SHOW_NOTSET; // current colour setting

	private ArrayList<Listener> listeners;

	/**
	 * No colour for showing the result has been set.
	 */
	public static final int SHOW_NOTSET = 1;
	/**
	 * Colour selected.
	 */
	public static final int SHOW_SELECT = 2;

	// translation

	private String userName = Settings.getLanguage("kerneldensity.wizard.step3.username",
			"Show");
	private String description =  Settings.getLanguage("kerneldensity.wizard.step3.description", "Show kernel density");


	private JPanel panel;
	private JPanel colorPanel;
	private JRadioButton gradientButton;
	private JRadioButton paletteButton;
	private ButtonGroup buttonGroup;
	private JComboBox gradientBox;
	private JComboBox paletteBox;
	/**
	 * Package-private so the anonymous colour swatches built in rebuildGradient can read it
	 * through their owner field.
	 */
	JCheckBox customizeBox;
	private JCheckBox sequenceBox;
	private JCheckBox interpolateBox;
	private JCheckBox transparentBox;
	private JLabel label;
	private I_Wizard wizard;
	/**
	 * Contains a Gradient for the result visualization.
	 */
	private Gradient gradient;

	/**
	 * Start construction of this page.
	 * 
	 * @param wizard
	 */
	public ShowStep(I_Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * Add a new listener for show setting changes.
	 * 
	 * @param listener
	 */
	public void addListener(Listener listener) {
		if (listeners == null)
			listeners = new ArrayList<Listener>();
		listeners.add(listener);
	}

	/**
	 * Remove a listener for show setting changes.
	 * 
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	/**
	 * Only valid after getComponent has run, since transparentBox is created there.
	 */
	public boolean getTransparentZero() {
		return transparentBox.isSelected();
	}

	/**
	 * Expects addListener to have been called first, because the listener list is created there
	 * and read here directly.
	 */
	private void updateSetting() {
		// determine new state
		if (!enabled) {
			setting = SHOW_NOTSET;
		} else {
                    setting = SHOW_SELECT;
		}

		// notify
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners hear the new setting before completed is updated and the wizard is told of
			// the state change.
			listeners.get(i).showSet(setting);
		}

		// fire state event
                completed = setting != SHOW_NOTSET;
                // completed mirrors the setting first, so the wizard reads the new bullet state
                // when this event fires.
                wizard.getEventManager().fireStepStatesChange();
		}

	/**
	 * Set state of this page.
	 * 
	 * @param setting
	 */
	public void setSetting(int setting) {
		// Any value other than SHOW_NOTSET enables the step; updateSetting then stores
		// SHOW_SELECT.
		enabled = setting != SHOW_NOTSET;
		updateSetting();
	}

	// build the color panel
	private void rebuildGradient() {

		// set color panel enabled state
		gradient = new Gradient((Gradient) gradientBox.getSelectedItem());
		// Choosing a gradient also selects the gradient radio button, so getColors then reads from
		// the gradient.
		gradientButton.setSelected(true);
		Components.setEnabled(colorPanel, getGradient() != null);

		// fill color panel with new colors
		resetColorPanel();
		// One swatch per gradient colour. Its name "COLOR_" plus the index is parsed in
		// mouseClicked by dropping the 6-character prefix.
		for (int i = 0; i < getGradient().getColorCount(); i++) {

			final int index = i;
			Color color = getGradient().getColorAt(i).getColor();
			final ShowStep step = this;
			JPanel colorpanel = new JPanel() {

				private Color savedBackground;
				private ShowStep owner = step;

				// on change of enabled, set background color differently
				@Override
				public void setEnabled(boolean b) {
					// A swatch stays disabled unless customizeBox is ticked, whatever the caller
					// asks. While disabled it shows gray and keeps its real colour in
					// savedBackground.
					b = b && owner.customizeBox.isSelected();
					super.setEnabled(b);
					if (!b) {
						// Saved only on the first disable, so repeated disables do not replace the
						// real colour with gray.
						if (savedBackground == null)
							savedBackground = getBackground();
						setBackground(Color.gray);
						setBorder(BorderFactory.createLineBorder(Color.lightGray));
					} else {
						if (savedBackground != null) {
							setBackground(savedBackground);
							setBorder(BorderFactory.createLineBorder(Color.black));
							savedBackground = null;
						}
					}
				}
			};
			colorpanel.setBounds(0, 0, 0, 0);
			colorpanel.setName("COLOR_" + index);
			colorpanel.setBackground(color);
			colorpanel.setBorder(BorderFactory.createLineBorder(Color.black));
			Components.setPreferredWidth(colorpanel, 18);
			Components.setPreferredHeight(colorpanel, 14);
			// Clicks on a swatch reach mouseClicked on this step, which opens the colour chooser.
			colorpanel.addMouseListener(step);
			colorPanel.add(colorpanel, HorizontalLayout.place(2));
			colorPanel.invalidate();
			colorPanel.updateUI();
		}

		// Customize is unticked after every rebuild, so the new swatches start disabled and gray.
		customizeBox.setSelected(false);
		updateCustomize();
	}

	private void updateCustomize() {
		boolean b = customizeBox.isSelected();

		// enable following
		Components.setEnabled(colorPanel, b);
	}

	private void resetColorPanel() {
		colorPanel.removeAll();
		colorPanel.setLayout(new HorizontalLayout());
	}

	// BUILD MAIN PAGE

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Sources are compared by identity; transparentBox also lands here but matches no branch.
		if (evt.getSource() == gradientBox) {
			rebuildGradient();
		}
		if (evt.getSource() == paletteBox) {
			// Picking a palette switches getColors over to the palette.
			paletteButton.setSelected(true);
		}

		if (evt.getSource() == customizeBox) {
			updateCustomize();
		}

	}

	/**
	 * Get the gradient for the result visualization.
	 * 
	 * @return result visualization
	 */
	public Gradient getGradient() {
		return gradient;
	}
	
	/**
	 * Get the palette selected for the result visualization.
	 * 
	 * @return result visualization
	 */
	public Palette getPalette() {
		return (Palette) paletteBox.getSelectedItem();
	}

	/**
	 * Get the result colors of the selected gradient or palette.
	 * 
	 * @return array with result colors.
	 */
	public Color[] getColors() {

		// The result has exactly as many entries as the chosen gradient or palette has colours;
		// the radio button decides which one.
		if (gradientButton.isSelected()) {
			Color[] colors = new Color[getGradient().getColorCount()];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = getGradient().getColor(i);
			}
			return colors;
		} else {
			Color[] colors = new Color[getPalette().getColorCount()];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = getPalette().getColorAt(i);
			}
			return colors;
		}
	}

	// BUILD STEP

	/**
	 * Get user-friendly name of this step.
	 * 
	 * @return user friendly name
	 */
	@Override
	public String getUserName() {
		return userName;
	}

	/**
	 * Get description of the step.
	 * 
	 * @return step description
	 */
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public JComponent getComponent() {

		// Built once on first call. Later calls return the same panel, so widgets and the current
		// selections persist.
		if (panel == null) {

			panel = WizardStyle.getPanel();
			WizardStyle.setOuterBorder(panel);
			WizardStyle.stepTitle(panel, description);

			label = OrbitComponents.createLabel(Settings.getLanguage("kerneldensity.wizard.step3.label", "Fill Color : "));
			
			transparentBox = OrbitComponents.createCheckBox(Settings.getLanguage("kerneldensity.wizard.step3.color", "Set zero values transparant"));
			// The checkbox state is read on demand through getTransparentZero.
			transparentBox.addActionListener(this);

			colorPanel = OrbitComponents.createPanel(new HorizontalLayout(0,  0));
			gradientButton = OrbitComponents.createRadioButton("Gradient");

			paletteButton = OrbitComponents.createRadioButton("Palette");

			customizeBox = OrbitComponents.createCheckBox(Settings.getLanguage("kerneldensity.wizard.step3.customize", "Customize"));
			customizeBox.addActionListener(this);

			// select gradient

			gradientBox = OrbitComponents.createComboBox(
					new DefaultComboBoxModel<Gradient>(
							GradientManager.getAllGradients()
									.getGradients()));
			gradientBox.setRenderer(new GradientCellRenderer());
			gradientBox.addActionListener(this);

			// select palette

			paletteBox = OrbitComponents.createComboBox(
					new DefaultComboBoxModel<Palette>(
							PaletteManager.getAllPalettes()
									.getPalettes()));
			paletteBox.setRenderer(new PaletteCellRenderer());
			paletteBox.addActionListener(this);

			// sequence options
			sequenceBox = OrbitComponents.createCheckBox(Settings.getLanguage("kerneldensity.wizard.step3.sequence", "In Sequence"), true);
			// Sequence and interpolation are always on and cannot be changed by the user.
			sequenceBox.setSelected(true);
			sequenceBox.setEnabled(false);
			interpolateBox = OrbitComponents.createCheckBox(Settings.getLanguage("kerneldensity.wizard.step3.interpolate", "Interpolate"), true);
			interpolateBox.setSelected(true);
			interpolateBox.setEnabled(false);

			// coordinate panels

			buttonGroup = new ButtonGroup();
			// The group makes the gradient and palette choices mutually exclusive.
			buttonGroup.add(gradientButton);
			buttonGroup.add(paletteButton);

			JPanel panel2 = OrbitComponents.createPanel(new HorizontalLayout(0,  0.5f));
			panel2.add(customizeBox, HorizontalLayout.place(5));
			panel2.add(colorPanel, HorizontalLayout.place(2));
			// Sets the swatch layout before the first rebuild fills the panel.
			resetColorPanel();

			JPanel panel3 = OrbitComponents.createPanel(new HorizontalLayout(0,  0.5f));
			panel3.add(sequenceBox, HorizontalLayout.place(5));
			panel3.add(interpolateBox, HorizontalLayout.place(5));

			JPanel panel4 = OrbitComponents.createPanel(new VerticalLayout(0,  0));
			panel4.add(gradientBox);
			panel4.add(panel2, VerticalLayout.place(1));

			JPanel gradientpanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0));
			gradientpanel.add(gradientButton);
			gradientpanel.add(panel4, HorizontalLayout.place(3));

			JPanel panel5 = OrbitComponents.createPanel(new VerticalLayout(0,  0));
			panel5.add(paletteBox);
			panel5.add(panel3);

			JPanel palettepanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0));
			palettepanel.add(paletteButton);
			palettepanel.add(panel5, HorizontalLayout.place(3));

			WizardStyle.component(panel, label);

			WizardStyle.addIndentation(gradientpanel, 1);
			WizardStyle.component(panel, gradientpanel);

			WizardStyle.addIndentation(palettepanel, 1);
			WizardStyle.component(panel, palettepanel);
			// rebuildGradient runs after this, last, because it needs every widget created above.
			// It also makes the gradient the default choice.
			WizardStyle.component(panel, transparentBox);

			// build gradient
			rebuildGradient();
		}
		return panel;
	}

	/**
	 * Get optional help information.
	 * 
	 * @return help information as component or null for none.
	 */
	@Override
	public JComponent getHelpComponent() {
		return null;
	}

	/**
	 * Check if this panel is enabled.
	 * 
	 * @return enabled state of this step
	 */
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Check if this step's bullet is shown as completed.
	 * 
	 * @return completed state of this step
	 */
	@Override
	public boolean isCompleted() {
		return completed;
	}

	// BUILD MANAGEMENT

	/**
	 * This method is called when this step is set as the new working step.
	 */
	@Override
	public void activatedStep() {
		// Re-announces the current setting to listeners and the wizard each time the step is
		// activated.
		updateSetting();
	}

	/**
	 * See {@link ShowStep}.
	 * 
	 */
	public static interface Listener {

		/**
		 * See {@link ShowStep }.
		 * 
		 * @param type
		 */
		public void showSet(int type);
	}

    // clicking an enabled color bean opens a color chooser for that gradient color
    @Override
    public void mouseClicked(MouseEvent arg0) {
        // The source is always a swatch panel, since only swatches register this listener.
        JPanel panel = (JPanel) arg0.getSource();
        if (panel.isEnabled()) {
            // Drops the "COLOR_" prefix; for example, "COLOR_3" gives 3, the gradient colour
            // index.
            int number = Integer.parseInt(panel.getName().substring(6));
            Color color = getGradient().getColorAt(number).getColor();
            color = JColorChooser.showDialog(panel, Settings.getLanguage("kerneldensity.wizard.step3.choose", "Choose Color"),
                    color);
            // A null result means the dialog was cancelled, so the gradient and the swatch keep
            // their colour.
            if (color != null) {
                getGradient().setColorAt(number, color);
                panel.setBackground(color);
            }
            gradientBox.invalidate();
            gradientBox.repaint();
        }
    }

    @Override
    public void mousePressed(MouseEvent arg0) {
    }

    @Override
    public void mouseReleased(MouseEvent arg0) {
        
    }

    @Override
    public void mouseEntered(MouseEvent arg0) {
        
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
        
    }
}
