/*
 * Offers three ways to produce range colors: a gradient, a palette, or random colors. One radio
 * button group picks the mode. Choosing a gradient builds currentGradient from the selected entry
 * and one clickable swatch per gradient color. When Customize is ticked, clicking a swatch opens a
 * color chooser and writes the result into currentGradient. getColor turns a ratio into a color
 * according to the mode and the palette options. The panel also serves as the content of a
 * ComponentWindow.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbitx.uif.util.ComponentWindow;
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

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Color range editor main panel
 * This panel render all interfaces elements to manage color range
 */
public class ColorRangeEditorPanel extends JPanel implements ComponentWindow.Content, ActionListener, MouseListener
{
	private JRadioButton gradientRadio;
	private JRadioButton paletteRadio;
	private JRadioButton randomRadio;
	/**
	 * Groups the three radios so only one mode is selected at a time; getMode reads them in order.
	 */
	private ButtonGroup modeGroup;
	
	private JComboBox<Gradient> gradientCombo;
	private JComboBox<Palette> paletteCombo;
	/**
	 * Each swatch's setEnabled reads this box through its owner reference, so a swatch can only be
	 * enabled while Customize is ticked.
	 */
	JCheckBox customizeCheckBox;
	private JCheckBox inSequenceCheckBox;
	private JCheckBox interpolateCheckBox;
	
	/**
	 * Built from the combo's selected gradient each time loadGradient runs, so changing the
	 * selection replaces any swatch edits made before.
	 */
	private Gradient currentGradient;

	private GradientCellRenderer gradientRenderer;
	private PaletteCellRenderer paletteRenderer;
	/**
	 * Holds one swatch per color of currentGradient, each named "COLOR_" followed by its index.
	 */
	private JPanel swatchPanel;
	private ComponentWindow componentWindow;
	
	/** Mode indicating the Gradient */
	public static final int GRADIENT = 10;
	/** Mode indicating the Palette */
	public static final int PALETTE = 20;
	/** Mode indicating the Random */
	public static final int RANDOM = 30;
	
	/**
	 * Construct and initialize color range editor panel
	 */
	public ColorRangeEditorPanel()
	{
		super();
		setOpaque(false);
		// Created before the other controls because clearSwatches and loadGradient both work on
		// it.
		swatchPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.0f));

		gradientRadio = OrbitComponents.createRadioButton("Gradient");
		paletteRadio = OrbitComponents.createRadioButton("Palette");
		randomRadio = OrbitComponents.createRadioButton(Settings.getLanguage("datasetproperties.legend.classification.auto.range.color.random", "Random"));
		
		customizeCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.legend.classification.auto.range.color.gradient.customize", "Customize"));
		customizeCheckBox.addActionListener(this);
	
		gradientCombo = OrbitComponents.createComboBox(new DefaultComboBoxModel(GradientManager.getAllGradients().getGradients()));
		gradientRenderer = new GradientCellRenderer();
		gradientCombo.setRenderer(gradientRenderer);
		gradientCombo.addActionListener(this);
		
		paletteCombo = OrbitComponents.createComboBox(new DefaultComboBoxModel(PaletteManager.getAllPalettes().getPalettes()));
		paletteRenderer = new PaletteCellRenderer();
		paletteCombo.setRenderer(paletteRenderer);
		paletteCombo.addActionListener(this);
		
		// In Sequence starts ticked and Interpolate unticked, so the palette starts out in
		// sequence without interpolation.
		inSequenceCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.legend.classification.auto.range.color.palette.insequence", "In Sequence"), true);
		inSequenceCheckBox.addActionListener(this);
		
		interpolateCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.legend.classification.auto.range.color.palette.interpolate", "Interpolate"), false);
		interpolateCheckBox.addActionListener(this);
		
		modeGroup = new ButtonGroup();
		modeGroup.add(gradientRadio);
		modeGroup.add(paletteRadio);
		modeGroup.add(randomRadio);
		
		JPanel customizePanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		customizePanel.add(customizeCheckBox, HorizontalLayout.place(5));
		customizePanel.add(swatchPanel, HorizontalLayout.place(2));
		clearSwatches();
		
		JPanel palSettingsPanel;
		palSettingsPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		palSettingsPanel.add(inSequenceCheckBox, HorizontalLayout.place(5));
		palSettingsPanel.add(interpolateCheckBox, HorizontalLayout.place(5));
		updateInterpolateState();
						
		// Gradient mode //
		
		JPanel gradPanel= OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
		gradPanel.add(gradientCombo);
		gradPanel.add(customizePanel, VerticalLayout.place(1));
		
		JPanel gradModePanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.0f));
		gradModePanel.add(gradientRadio);
		gradModePanel.add(gradPanel, HorizontalLayout.place(3));
		
		// Palette mode //
		
		JPanel paletteSPanel= OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
		paletteSPanel.add(paletteCombo);
		paletteSPanel.add(palSettingsPanel);
		
		JPanel palModePanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.0f));
		palModePanel.add(paletteRadio);
		palModePanel.add(paletteSPanel, HorizontalLayout.place(3));
		
		this.setLayout(new VerticalLayout(2, 0.0f));
		add(gradModePanel);
		add(palModePanel, VerticalLayout.place(2));
		add(randomRadio, VerticalLayout.place(2));
		
		// Runs last. It selects the Gradient radio, so the panel opens in GRADIENT mode with the
		// first gradient's swatches built and disabled.
		loadGradient();
	}
	
	/**
	 * Interpolate only has an effect in sequence, because getColor reads it only on that branch.
	 */
	private void updateInterpolateState()
	{
		interpolateCheckBox.setEnabled(inSequenceCheckBox.isSelected());
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		gradientRenderer.setEnabled(isEnabled);
		paletteRenderer.setEnabled(isEnabled);
	}
	
	/**
	 * Get selected mode (Gradient, Palette, Random)
	 * @return mode as integer
	 */
	public int getMode()
	{
		// Gradient is checked first, then Palette. Any other state, including no selection, counts
		// as RANDOM.
		if(gradientRadio.isSelected())
		{
			return GRADIENT;
		}
		if(paletteRadio.isSelected())
		{
			return PALETTE;
		}
		return RANDOM;
	}
	
	/**
	 * Create a copy of main gradient and update renderer values
	 */
	private void loadGradient()
	{
		// Later swatch edits call setColorAt on this object, not on the combo's entry.
		currentGradient = new Gradient((Gradient) gradientCombo.getSelectedItem());
		// Selecting a gradient, including through the combo listener, also switches the mode to
		// GRADIENT.
		gradientRadio.setSelected(true);
		Components.setEnabled(swatchPanel, getGradient() != null);
		clearSwatches();
			
		final ColorRangeEditorPanel panel = this;
		for(int i = 0; i<getGradient().getColorCount(); i++)
		{
			Color color = getGradient().getColorAt(i).getColor();
			// While disabled, a swatch shows gray with a light border. savedBackground is stored
			// only while it is null, so disabling it twice keeps the real color instead of the
			// gray. Re-enabling restores that color with a black border and clears it.
			JPanel swatch = new JPanel()
			{
				private Color savedBackground;
				private ColorRangeEditorPanel owner = panel;
				
				@Override
				public void setEnabled(boolean isEnabled) {
					boolean fe = isEnabled && owner.customizeCheckBox.isSelected();
					super.setEnabled(fe);
					if(fe == false)
					{
						if(savedBackground == null)
						{
							savedBackground = getBackground();
						}
						setBackground(Color.gray);
						setBorder(BorderFactory.createLineBorder(Color.lightGray));
					}
					else
					{
						if(savedBackground != null)
						{
							setBackground(savedBackground);
							setBorder(BorderFactory.createLineBorder(Color.black));
							savedBackground = null;
						}
					}
				}
				
			};
			swatch.setBounds(0, 0, 0, 0);
			// mouseClicked finds the color index by dropping the six-character "COLOR_" prefix;
			// for example "COLOR_3" gives 3.
			swatch.setName("COLOR_" + i);
			swatch.setBackground(color);
			swatch.setBorder(BorderFactory.createLineBorder(Color.black));
			Components.setPreferredWidth(swatch, 18);
			Components.setPreferredHeight(swatch, 14);
			swatch.addMouseListener(panel);
			swatchPanel.add(swatch, HorizontalLayout.place(2));
			swatchPanel.invalidate();
			swatchPanel.updateUI();
		}
		// Each reload unticks Customize and then disables every swatch, so customizing a newly
		// chosen gradient needs the box ticked again.
		customizeCheckBox.setSelected(false);
		updateSwatchesEnabled();
	}
	
	private void updateSwatchesEnabled()
	{
		Components.setEnabled(swatchPanel, customizeCheckBox.isSelected());
	}
	
	/**
	 * Also installs a fresh HorizontalLayout for the swatches added next.
	 */
	private void clearSwatches()
	{		
		swatchPanel.removeAll();
		swatchPanel.setLayout(new HorizontalLayout());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{		
		// A gradient selection reloads the swatches and drops edits. A palette selection switches
		// to PALETTE mode. Customize toggles the swatches. The interpolate state is refreshed
		// after any action.
		if(e.getSource() == gradientCombo)
		{
			loadGradient();
		}
		if(e.getSource() == paletteCombo)
		{
			paletteRadio.setSelected(true);
		}
		if(e.getSource() == customizeCheckBox)
		{
			updateSwatchesEnabled();
		}
		updateInterpolateState();
	}
	
	/**
	 * Get used gradient
	 * @return a gradient object
	 */
	public Gradient getGradient()
	{
		return currentGradient;
	}
	
	/**
	 * Get selected palette object
	 * @return palette object
	 */
	public Palette getPalette()
	{
		return (Palette) paletteCombo.getSelectedItem();
	}

	/**
	 * TRUE if colors should be in sequence
	 * @return boolean use colors in sequence
	 */
	public boolean getPaletteInSequence()
	{
		return inSequenceCheckBox.isSelected();
	}

	public boolean getPaletteInterpolate()
	{
		return interpolateCheckBox.isSelected();
	}
	
	public void mouseClicked(MouseEvent e)
	{
		
		// Only swatches register this listener, so the source is cast straight to JPanel. The
		// enabled check ignores clicks unless Customize is ticked.
		final JPanel swatch = (JPanel) e.getSource();
		ColorRangeEditorPanel panel = this;
		if(swatch.isEnabled())
		{
			int index = Integer.parseInt(swatch.getName().substring(6));
			Color c = getGradient().getColorAt(index).getColor();
			
			c = JColorChooser.showDialog(panel, Settings.getLanguage("uif.legendeditor.colorchooser.dialog.title", "Choose Color"), c);
	        // A cancelled chooser returns null, which leaves both the gradient color and the
	        // swatch unchanged.
	        if (c != null)
	        {
	            getGradient().setColorAt(index, c);
	            swatch.setBackground(c);
	        }
	        panel.gradientCombo.invalidate();
	        panel.gradientCombo.repaint();
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	public void addedToWindow(ComponentWindow window)
	{
		// Stores the hosting window so that getComponentWindow can return it later.
		componentWindow = window;
	}
	
	public ComponentWindow getComponentWindow()
	{
		return componentWindow;
	}

	public JComponent getWindowComponent()
	{
		return this;
	}

	public Cursor getWindowCursor()
	{
		return null;
	}

	public String getWindowTitle()
	{
		return "Color Range Editor";
	}
	
	/**
	 * GRADIENT reads currentGradient at ratio. PALETTE in sequence reads the palette at ratio
	 * using the Interpolate flag; out of sequence it picks a random palette color, with lst being
	 * the colors already used. RANDOM ignores both arguments and uses
	 * Interpolation.randomRestrictedColor, which keeps each channel between 0 and 235; a draw of
	 * 250 becomes 235.
	 */
	public Color getColor(List<Color> lst, double ratio)
	{
		if(getMode() == GRADIENT)
		{
			return getGradient().getColor(ratio);
		}
		if(getMode() == PALETTE)
		{
			boolean iplt = getPaletteInterpolate();
			if(getPaletteInSequence())
			{
				return getPalette().getColor(ratio, iplt);
			}
			else
			{
				return getPalette().getRandomColor(lst);
			}
		}
		return Interpolation.randomRestrictedColor();
	}
}
