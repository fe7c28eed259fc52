/*
 * Builds a Swing editor for the style parameters of path renderers: a disabled preview on the left
 * and, depending on the renderer type, a line-style panel, a fill-style panel, or both under tabs.
 * Each parameter gets its editor from the inherited getEditor by a key such as prefix + "Color",
 * and values are read and written as default values of the modifiers in the shared ModifierSet.
 * Buttons open nested editors in windows for the repeated symbol and for each hatch line, and
 * these work on the same ModifierSet under "Symbol." or "Fill.HatchLineN." keys. Once the fill
 * panel has registered it as a context listener, the editor keeps hatch visibility and hatch
 * distance consistent and refreshes the texture size when the texture name changes.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.renderer;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.Textures;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.WindowableEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.GradientSelection;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.gradient.Gradient;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Editor for All Path-Renderers
 */
public final class PathRendererEditor
		extends AbstractRendererEditor
		implements I_ModifierSetEditorListener, GradientSelection.Listener, ActionListener
{
	/**
	 * Renderer type codes checked by createComponents and getPreviewComponent; AREA gets both the
	 * line and fill panels under tabs, and any code other than the four builds only the preview.
	 */
	public final static int AREA = 1;
	public final static int LINE = 2;
	public final static int FILL = 3;
	/**
	 * Line panel without the symbol repetition tab, used for the nested hatch-line editors that
	 * editHatchLine opens.
	 */
	public final static int ONLY_LINE_STYLE = 4;

    /**
     * Key into the configuration's enable map; an entry of false disables the symbol button and
     * both hatch line buttons, while a missing entry leaves them enabled.
     */
    public static final String SYMBOL_BUTTON_ENABLE = "PathRendererEditor.SymbolStyleButton";
    public static final String HATCHLINE_BUTTONS_ENABLE = "PathRendererEditor.SymbolStyleButton";
    /**
     * One of the four type codes above, fixed at construction and passed on unchanged by copy.
     */
    private int rendererType;
	/**
	 * Prepended to every line-style parameter key, so "Outline." yields keys such as
	 * "Outline.Color".
	 */
	private String prefix;
    /**
     * Stays null when the symbol repetition tab is not built, which is the case for
     * ONLY_LINE_STYLE and FILL.
     */
    private JButton symbolButton;
	/**
	 * Visibility editors of the two hatch lines, set only when the fill panel is built; close
	 * checks them for null for that reason.
	 */
	private I_ModifierSetEditor hatchLine1Editor;
	private I_ModifierSetEditor hatchLine2Editor;
	private JButton hatchLine1Button;
	private JButton hatchLine2Button;
	/**
	 * Becomes true only after createComponents returns, so modifierChanged skips its distance
	 * correction for changes fired while the panels are still being built.
	 */
	private boolean initialized = false;

	/**
	 * Delegates with the default prefix "Outline.".
	 */
	public PathRendererEditor(int type, EditorContext context,
                              EditorConfiguration configuration, ModifierSet modifierSet)
	{
		this(type, "Outline.", context, configuration, modifierSet);
	}

	
	public PathRendererEditor(int type, String prefix, EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet)
	{
		// rendererType and prefix must be set before createComponents runs, because the panel
		// builders branch on the type and build keys from the prefix.
		super(context, configuration, modifierSet);
		this.rendererType = type;
		this.prefix = prefix;
		createComponents();
		// Set last so that changes fired during construction, such as those from
		// disableZeroDistanceHatchLines, do not trigger the visibility-to-distance rule in
		// modifierChanged.
		initialized = true;
	}
	
	/*
	 * Creates the panel for a linestyle
	 */
	private JComponent createLineStylePanel()
	{
		// *** first part of panel *************************************************************************
		
		// add transparency slider
		I_ModifierSetEditor transparencyEditor = getEditor(prefix + "Transparency");
		// Keeps the slider's preferred height and fixes its width at 100 pixels so the top row
		// stays compact; the same editor is placed in the row further down.
		Dimension d = transparencyEditor.getEditorComponent().getPreferredSize();
		transparencyEditor.getEditorComponent().setPreferredSize(new Dimension(100, d.height));
		
		JPanel panel1 = OrbitComponents.createPanel(new HorizontalLayout()); 
		panel1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        {
            JLabel label = OrbitComponents.createLabel( Settings.getLanguage("uif.legendeditor.linestyle.Visibility", "Line Visibility"));
            panel1.add(label, HorizontalLayout.place(0, 0.5f));
            panel1.add(getEditor(prefix + "Visibility", label).getEditorComponent(), HorizontalLayout.place(2, 0.5f));
        }
		{
			JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linestyle.Color", "Color"));
			panel1.add(label, HorizontalLayout.place(10, 0.5f));
			panel1.add(getEditor(prefix + "Color", label).getEditorComponent(), HorizontalLayout.place(2, 0.5f));
		}
		{
			JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linestyle.Transparency", "Transparency"));
			panel1.add(label, HorizontalLayout.place(10, 0.5f));
			panel1.add(getEditor(prefix + "Transparency", label).getEditorComponent(), HorizontalLayout.place(2, 0.5f));
		}

		// *** second part of panel ****************************************************************
		OTabPanel tabPanel = OrbitComponents.createTabPanel() ; 

		// first tab: Line
		JScrollPane panel2;
		{
			JPanel p = OrbitComponents.createPanel(new TableLayout(5));
			{
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linestyle.Width", "Line Width"));
                p.add( label);
                p.add(getEditor(prefix + "Width", label).getEditorComponent());
            }
            {
                // Blank labels take up a grid cell, keeping the label and editor pairs lined up in
                // the five-cell TableLayout rows.
                p.add( OrbitComponents.createLabel("          ") );
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linestyle.JoinType", "Join Type"));
                p.add( label);
                p.add(getEditor(prefix + "JoinType", label).getEditorComponent());
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linestyle.PatternName", "Line Style"));
                p.add( label);
                p.add(getEditor(prefix + "PatternName", label).getEditorComponent());
            }
            {
                p.add(OrbitComponents.createLabel(" "));
            }
			{
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linestyle.CapType", "Cap Type"));
                p.add( label);
                p.add(getEditor(prefix + "CapType", label).getEditorComponent());
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linestyle.PatternLength", "Style Length"));
                p.add( label);
                p.add(getEditor(prefix + "PatternLength", label).getEditorComponent());
            }
            {
                p.add(OrbitComponents.createLabel(" "));
            }

			panel2 = OrbitComponents.createScrollPane(p);
			panel2.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            tabPanel.add(Settings.getLanguage("uif.legendeditor.linestyle.tab.line", "Line"), panel2);
		}


		// second tab: Fill
		{
			// ********** line fill ********************************
			JScrollPane scr1;
			{
				// The line-fill editors are looked up even when the tab is not shown, so the
				// editors for these keys are used in either case.
				JPanel p = OrbitComponents.createPanel(new TableLayout(2));
				{
                    JLabel label = OrbitComponents.createLabel( Settings.getLanguage("uif.legendeditor.linefillstyle.FillVisibility", "Visibility"));
                    p.add(label);
                    p.add(getEditor(prefix + "FillVisibility", label).getEditorComponent());
                }
				{
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linefillstyle.FillColor", "Color"));
                    p.add(label);
                    p.add(getEditor(prefix + "FillColor", label).getEditorComponent());
                }
				{
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.linefillstyle.FillFactor", "Interval"));
                    p.add(label);
                    p.add(getEditor(prefix + "FillFactor", label).getEditorComponent());
                }

				scr1 = OrbitComponents.createScrollPane(p);
				scr1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			}
			// the line fill tab is only shown in debug mode
            if ( Settings.get("debug", "false").equalsIgnoreCase("true") )
                tabPanel.add(Settings.getLanguage("uif.legendeditor.linestyle.tab.fill", "Fill"), scr1);
		}

		// third tab: symbol repetition
		if (rendererType != ONLY_LINE_STYLE)
		{
			JScrollPane panel4;
			{
				// Symbol repetition keys use the fixed "SymbolRepetition." prefix rather than the
				// instance prefix.
				JPanel p = OrbitComponents.createPanel(new TableLayout(2));
				{
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.symbolrepetitionstyle.Visibility", "Visibility"));
                    p.add( label);
                    p.add(getEditor("SymbolRepetition." + "Visibility", label).getEditorComponent());
                }
				{
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.symbolrepetitionstyle.Type", "Type"));
                    p.add( label);
                    p.add(getEditor("SymbolRepetition." + "Type", label).getEditorComponent());
                }
				{
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.symbolrepetitionstyle.Interval", "Interval"));
                    p.add( label);
                    p.add(getEditor("SymbolRepetition." + "Interval", label).getEditorComponent());
                }
				{
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.symbolrepetitionstyle.IntervalOffset", "Offset"));
                    p.add( label);
                    p.add(getEditor("SymbolRepetition." + "IntervalOffset", label).getEditorComponent());
                }
				{
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.symbolrepetitionstyle.OrientationType", "Orientation Type"));
                    p.add( label);
                    p.add(getEditor("SymbolRepetition." + "OrientationType", label).getEditorComponent());
                }
                symbolButton = OrbitComponents.createButton(Settings.getLanguage("uif.legendeditor.symbolstyle.button", "Symbol"));
                p.add(symbolButton );
                symbolButton.addActionListener( this);
                // Auto-unboxing in the comparison is only reached after the null check, so a
                // missing entry keeps the button enabled.
                Boolean buttonEnable = configuration.getEnableMap().get(SYMBOL_BUTTON_ENABLE);
                if (  buttonEnable!= null && buttonEnable == false)
                    symbolButton.setEnabled(false);
				panel4 = OrbitComponents.createScrollPane(p);
				panel4.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

                tabPanel.add(Settings.getLanguage("uif.legendeditor.linestyle.tab.symbolrepetition", "Symbol Repetition"), panel4);
			}
		}

		// *************************************************************************************************

		JPanel panel5 = OrbitComponents.createPanel(new BorderLayout());
		panel5.add(panel1, BorderLayout.NORTH);
		panel5.add(tabPanel, BorderLayout.CENTER);

		// *************************************************************************************************

		JPanel p = OrbitComponents.createPanel(new BorderLayout());
		p.add(panel5, BorderLayout.CENTER);
		
		return p;
	}

	
	/*
	 * Generates a Panel for a fill style
	 */
	private JComponent createFillStylePanel()
	{
		// Fill keys always use the fixed "Fill." prefix, independent of the prefix given to the
		// constructor.
		String flPrefix = "Fill.";
		
		// *** first part of panel *************************************************************************
		
		// add transparency slider
		I_ModifierSetEditor transparencyEditor = getEditor(flPrefix + "Transparency");
		Dimension d = transparencyEditor.getEditorComponent().getPreferredSize();
		// Same adjustment as in the line panel, but with a width of 80 pixels.
		transparencyEditor.getEditorComponent().setPreferredSize(new Dimension(80, d.height));
		
		JPanel panel1 = OrbitComponents.createPanel(new HorizontalLayout());
		panel1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        {
            JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.Visibility", "Fill Visibility"));
            panel1.add(label, HorizontalLayout.place(0, 0.5f));
            panel1.add(getEditor(flPrefix + "Visibility", label).getEditorComponent(), HorizontalLayout.place(2, 0.5f));
        }

		{
			JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.Color", "Color"));
			panel1.add(label, HorizontalLayout.place(10, 0.5f));
			panel1.add(getEditor(flPrefix + "Color", label).getEditorComponent(), HorizontalLayout.place(2, 0.5f));
		}
		{
			JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.Transparency", "Transparency"));
			panel1.add(label, HorizontalLayout.place(10, 0.5f));
			panel1.add(getEditor(flPrefix + "Transparency", label).getEditorComponent(), HorizontalLayout.place(2, 0.5f));
		}

		// *** second part of panel ****************************************************************
		OTabPanel panel3 = OrbitComponents.createTabPanel() ; 

		// Gradient preset editing is allowed when the "_DEFAULT_" enable entry is missing or true;
		// only an explicit false turns it off.
		Boolean enableObj = configuration.getEnableMap().get("_DEFAULT_");
        
		boolean enableGradient = enableObj == null || enableObj;
		// first tab: Gradient
		JComponent c1;
		{
			JPanel p = OrbitComponents.createPanel(new TableLayout(2));
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.gradientpreset", "Gradient Preset"));
                // This editor reports a chosen preset through setGradientFill, which writes the
                // two colours and possibly the gradient type.
                GradientSelection gs = new GradientSelection(context, this);
                gs.setLabel(label);
                gs.setEditingEnabled(enableGradient);
                p.add( label);
                p.add( gs.getEditorComponent() );
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.GradientType", "Gradient Type"));
                p.add( label);
                p.add( getEditor(flPrefix + "GradientType", label).getEditorComponent() );
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.GradientColor", "2nd Color"));
                p.add( label);
                p.add( getEditor(flPrefix + "GradientColor", label).getEditorComponent() );
            }

			JScrollPane scr = OrbitComponents.createScrollPane(p);
			scr.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			
			c1 = OrbitComponents.createPanel(new BorderLayout());
			c1.add(scr, BorderLayout.CENTER);
			panel3.add(Settings.getLanguage("uif.legendeditor.fillstyle.tab.gradient", "Gradient"), c1);
		}

		// second tab: Texture
		{
			// Holds the outer instance so that the anonymous listener below can call
			// updateTextureDimensions on it.
			final PathRendererEditor editor = this;
			
			JPanel p = OrbitComponents.createPanel(new TableLayout(2));
			{
				JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.TextureImageName", "Texture file"));
				
				JPanel textureImagePanel = OrbitComponents.createPanel(new HorizontalLayout( 3, (float)0.5));
				JButton resetImageDimensionButton = OrbitComponents.createButton("Reset Size");
				// The reset button recomputes TextureWidth and TextureHeight from the image named
				// in TextureImageName, discarding any sizes the user typed.
				resetImageDimensionButton.setBounds(0, 0, 0, 0);
				resetImageDimensionButton.setBorderPainted(true);
				resetImageDimensionButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						editor.updateTextureDimensions();
					}
				});
				textureImagePanel.add(getEditor(flPrefix + "TextureImageName", label).getEditorComponent());
				textureImagePanel.add(resetImageDimensionButton);
				
				p.add(label);
				p.add(textureImagePanel);
			}
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.TextureWidth", "Image Width"));
                p.add( label );
                p.add(getEditor(flPrefix + "TextureWidth", label).getEditorComponent());
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.TextureHeight", "Image Height"));
                p.add( label );
                p.add(getEditor(flPrefix + "TextureHeight", label).getEditorComponent());
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.ColorTransparency", "Background transparency"));
                p.add( label );
                p.add(getEditor(flPrefix + "ColorTransparency", label).getEditorComponent());
            }

			JScrollPane scr = OrbitComponents.createScrollPane(p);
			scr.setBorder(BorderFactory.createEmptyBorder( 2, 2, 2, 2));
			
			panel3.add(Settings.getLanguage("uif.legendeditor.fillstyle.tab.texture", "Texture"), scr);
		}

		// third tab: Hatch lines
		JComponent c3;
		{
			// Creates a toolbar holding the "action.open.hatch" action button.
			ToolAction act = ToolActionFactory.create(
							"", "action.open.hatch", null);
			OToolBar toolBar = OrbitComponents.createToolBar();
			toolBar.add(act.createButton(false, true, true));

			JPanel hatchPanel1 = OrbitComponents.createPanel(new TableLayout(2));
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.HatchAngle1", "Angle"));
                hatchPanel1.add(label);
                hatchPanel1.add(getEditor(flPrefix + "HatchAngle1", label).getEditorComponent());
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.HatchDistance1", "Distance"));
                hatchPanel1.add(label);
                hatchPanel1.add(getEditor(flPrefix + "HatchDistance1", label).getEditorComponent());
            }

			JPanel hatchPanel2 = OrbitComponents.createPanel(new TableLayout(2));
			{
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.HatchAngle2", "Angle"));
                hatchPanel2.add( label);
                hatchPanel2.add(getEditor(flPrefix + "HatchAngle2", label).getEditorComponent());
            }
            {
                JLabel label = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.HatchDistance2", "Distance"));
                hatchPanel2.add( label);
                hatchPanel2.add(getEditor(flPrefix + "HatchDistance2", label).getEditorComponent());
            }

			// Three-column grid: the row of visibility toggles, the row of angle and distance
			// panels, and the row of line-style buttons, each with a filler cell between the two
			// hatch lines.
			JPanel hatchPanel = OrbitComponents.createPanel(new TableLayout(3));
			{
				String ref = flPrefix + "HatchLine1" + "." + "Visibility";
                JLabel from = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.hatch1.enable", "First Hatch Line"));
				// The editor is kept in a field so that close can release it; its label sits to
				// the right of the toggle via the BorderLayout below.
				hatchLine1Editor = getEditor(ref, from);
				hatchLine1Editor.getEditorComponent().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
				JPanel p3 = OrbitComponents.createPanel(new BorderLayout());
				p3.add(hatchLine1Editor.getEditorComponent(), BorderLayout.WEST);
				p3.add(from, BorderLayout.EAST);
				hatchPanel.add(p3);
			}
			hatchPanel.add( OrbitComponents.createLabel("      ") );
			{
				String ref = flPrefix + "HatchLine2" + "." + "Visibility";
				JLabel from = OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.fillstyle.hatch2.enable", "Second Hatch Line"));
				hatchLine2Editor = getEditor(ref, from);
				hatchLine2Editor.getEditorComponent().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
				JPanel p3 = OrbitComponents.createPanel(new BorderLayout());
				p3.add(hatchLine2Editor.getEditorComponent(), BorderLayout.WEST);
				p3.add(from, BorderLayout.EAST);
				hatchPanel.add(p3);
			}
			hatchPanel.add(hatchPanel1);
			hatchPanel.add( OrbitComponents.createLabel(" "));
			hatchPanel.add(hatchPanel2);
			{
                hatchLine1Button = OrbitComponents.createButton( Settings.getLanguage("uif.legendeditor.fillstyle.hatch1.button", "Line"));
                hatchPanel.add(hatchLine1Button);
                hatchLine1Button.addActionListener( this);
                // The hatch buttons use the same SYMBOL_BUTTON_ENABLE entry as the symbol button,
                // so a single false entry disables all three.
                Boolean buttonEnable = configuration.getEnableMap().get(SYMBOL_BUTTON_ENABLE);
                if (  buttonEnable!= null && buttonEnable == false)
                    hatchLine1Button.setEnabled(false);
            }

            hatchPanel.add( OrbitComponents.createLabel(""));
			{
                hatchLine2Button = OrbitComponents.createButton( Settings.getLanguage("uif.legendeditor.fillstyle.hatch2.button", "Line"));
                hatchPanel.add(hatchLine2Button);
                hatchLine2Button.addActionListener( this);
                Boolean buttonEnable = configuration.getEnableMap().get(SYMBOL_BUTTON_ENABLE);
                if (  buttonEnable!= null && buttonEnable == false)
                    hatchLine2Button.setEnabled(false);
			}

			// Registration happens only here, so only editors that build a fill panel (AREA and
			// FILL) receive modifierChanged; close removes the listener for every type.
			context.addListener(this);

			// Runs after registration, so any visibility reset it makes is also fired back to this
			// listener, where initialized is still false and the distance rule stays inactive.
			disableZeroDistanceHatchLines();

			JScrollPane scr = OrbitComponents.createScrollPane(hatchPanel);
			scr.setBorder(BorderFactory.createEmptyBorder( 2, 2, 2, 2));
			
			c3 = OrbitComponents.createPanel(new BorderLayout());
			c3.add(scr, BorderLayout.CENTER);
			panel3.add(Settings.getLanguage("uif.legendeditor.fillstyle.tab.hatch", "Hatching"), c3);
		}

		// *************************************************************************************************
		
		JPanel panel5 = OrbitComponents.createPanel(new BorderLayout());
		panel5.add(panel1, BorderLayout.NORTH);
		panel5.add(panel3, BorderLayout.CENTER);
		
		// *************************************************************************************************
		
		JPanel p = OrbitComponents.createPanel(new BorderLayout());
		p.add(panel5, BorderLayout.CENTER);

		return p;
	}
	
	/**
	 * createAllEditors must run first because both panel builders fetch the already created
	 * parameter editors through getEditor.
	 */
	protected final void createComponents()
	{
		// first of all, we created the parameter-editors
		createAllEditors();
		
		// now we add a preview and a panel for the parameters
		JPanel panel = OrbitComponents.createPanel(new BorderLayout());
		if (rendererType == AREA)
		{
			OTabPanel tabbedPane = OrbitComponents.createTabPanel();
			{
				JComponent c = createLineStylePanel();
				tabbedPane.add(Settings.getLanguage("uif.legendeditor.outline.tab", "Outline"), c);
			}
			{
				JComponent c = createFillStylePanel();
				tabbedPane.add(Settings.getLanguage("uif.legendeditor.fill.tab", "Fill"), c);
			}
			panel.add(tabbedPane, BorderLayout.CENTER);
		}
		else if (rendererType == LINE || rendererType == ONLY_LINE_STYLE)
		{
			JComponent c = createLineStylePanel();
			panel.add(c, BorderLayout.CENTER);
		}
		else if (rendererType == FILL)
		{
			JComponent c = createFillStylePanel();
			panel.add(c, BorderLayout.CENTER);
		}
		
		// on the left side we add the preview panel
		JComponent preview = getPreviewComponent();
		// The preview is only for display and is disabled; it sits at the top of a panel docked on
		// the west side.
		preview.setEnabled(false);
		
		JPanel pp = OrbitComponents.createPanel(new BorderLayout());
		pp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pp.add(preview, BorderLayout.NORTH);
		panel.add(pp, BorderLayout.WEST);
		
		// Stores the finished panel in the inherited component field, which getEditorComponent
		// presumably returns.
		component = panel;		
	}
		
	@Override
	public final JComponent getPreviewComponent()
	{
		// Each call builds a new preview and adds it to previewList, so calling this more than
		// once adds more entries.
		RendererEditorPreview preview;
		if (rendererType == ONLY_LINE_STYLE)
			preview = new RendererEditorPreview(2, this, configuration.getParameterManager(), prefix, "Outline.");
		else
		{
			// AREA passes 3 and every other type passes 2, with no prefix arguments.
			int type = rendererType == AREA ? 3 : 2;
			preview = new RendererEditorPreview(type, this, configuration.getParameterManager());
		}
		previewList.add(preview);
			
		return preview;
	}

	@Override
	public final I_ModifierSetEditor copy()
	{
		// The copy shares the same context, configuration and modifierSet references, so edits in
		// either editor affect the same modifiers.
		return new PathRendererEditor(rendererType, prefix, context, configuration, modifierSet);
	}

	/*
	 * Opens a window to edit the style of a hatch line
	 */
	private void editHatchLine(int line)
	{
        CursorManager.setBusyCursor();
        String startString = "Fill." + (line == 0 ? "HatchLine1." : "HatchLine2.");
		EditorConfiguration c = new EditorConfiguration(
								configuration.getRenderer(),
								configuration.getParameterManager(),
								startString, configuration.getEnableMap(), getEditorComponent());
		// The nested editor uses ONLY_LINE_STYLE, so it shows no symbol repetition tab and
		// registers no context listener.
		PathRendererEditor rpe = new PathRendererEditor(ONLY_LINE_STYLE, startString, context, c, modifierSet);
		
		WindowableEditor wr = new WindowableEditor(rpe, Settings.getLanguage("uif.legendeditor.fillstyle.hatchline.window.title", "Hatch Line Style"));
        // The busy cursor is cleared before the window is shown, so it does not stay busy while
        // the user edits.
        CursorManager.clearBusyCursor();
        ButtonWindow.show(getEditorComponent(), null,
								wr, new int[] {0},
								null);
		// The nested editor's values are written back whatever the window returns, unlike the
		// symbol editor in actionPerformed, and the editor is then closed.
		rpe.updateModifierSet();
		rpe.close();
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
        // Identity checks against the button fields; a null field simply never matches.
        if( e.getSource() == symbolButton)
        {
            CursorManager.setBusyCursor();
            EditorConfiguration c = new EditorConfiguration( configuration.getRenderer(), configuration.getParameterManager(),
						"Symbol.", configuration.getEnableMap(), getEditorComponent());
		    PointRendererEditor pre = new PointRendererEditor(context, c, modifierSet);
		
		    WindowableEditor wr = new WindowableEditor(pre, Settings.getLanguage("uif.legendeditor.symbolstyle.window.title", "Symbol"));
            CursorManager.clearBusyCursor();
            int state = ButtonWindow.show( getEditorComponent(), null,
								wr, new int[] {0},
								null);
            // Values are written back for any window result other than 1, and the editor is closed
            // in both cases.
            if (state != 1)
                    pre.updateModifierSet();

            pre.close();
        }
        else if ( e.getSource() == hatchLine1Button)
            editHatchLine(0);
        else if ( e.getSource() == hatchLine2Button)
            editHatchLine(1);
	}

	@Override
	public final void close()
	{
		// Removes the listener before closing the hatch visibility editors and the inherited
		// editors.
		context.removeListener(this);
		if (hatchLine1Editor != null)
			hatchLine1Editor.close();
		if (hatchLine2Editor != null)
			hatchLine2Editor.close();
		super.close();
	}
	
	/**
	 * Retrieves the default value of the modifier for the given key.
	 * @param key The key of parameter-name
	 */
	private Object getModifierValue(String key)
	{
		// Reads the modifier's default value, interpreted through the parameter description for
		// the same key; the lookup passes null as the second argument of find.
		ParameterDescription fp = configuration.getParameterManager().get(key);
		Modifier mod = modifierSet.find(key, null);  
		return mod.getDefaultPValue(fp);
	}

	/**
	 * Sets the default value of the modifier for the given key and notifies the listeners.
	 */
	private void setModifierValue(I_ModifierSetEditor source, String key, Object value)
	{
		// Writes the new value as the modifier's default; if no modifier matches, it only logs a
		// warning.
		ParameterDescription p = configuration.getParameterManager().get(key);
		Modifier mod = modifierSet.find(key, null);
		if (mod != null)
			mod.setDefaultValue(p, value);
		else
			Message.printWarning("PathRendererEditor", "Modifier for '" + key + "' not found!");
		// set parameter for all intressted listeners
		context.fireModifierChange(null, key);
	}
	
	/**
	 * If the image name changed width and height set to new texture dimensions.
	 * We update width and height if the user sets the textur name.
	 */
	protected final void updateTextureDimensions()
	{
		String flPrefix = "Fill.";
		String keyTextureName = flPrefix + "TextureImageName";
		String keyWidth = flPrefix + "TextureWidth";
		String keyHeight = flPrefix + "TextureHeight";
		
		// A null or empty texture name leaves the width and height untouched.
		String name = (String)getModifierValue(keyTextureName);
		if (name != null && !name.equals(""))
		{
			// The texture is looked up once for the width and again for the height; both sizes are
			// stored as Double values, for example a 64 by 32 image gives 64.0 and 32.0.
			int w = Textures.getTexture(name).getWidth();
			int h = Textures.getTexture(name).getHeight();
			
			setModifierValue(null, keyWidth, new Double(w));
			setModifierValue(null, keyHeight, new Double(h));
		}
	}	
	
	
	@Override
	public final void setGradientFill(Gradient gradient)
	{
		// The colour at index 1 becomes the main fill colour and the colour at index 0 becomes the
		// second gradient colour.
		Color c1 = gradient.getColorAt(1).getColor(); 
		Color c2 = gradient.getColorAt(0).getColor();
        String flPrefix = "Fill.";
        String colorKey = flPrefix  + "Color";
        String gradColorKey = flPrefix + "GradientColor";
        String gradKey = flPrefix + "GradientType";

        setModifierValue(null, colorKey, c1);
		setModifierValue(null, gradColorKey, c2);
        Object typObj = getModifierValue( gradKey);

		// Only a gradient type equal to Integer 0 is replaced by 8; any other existing type is
		// kept.
		if( typObj.equals(new Integer(0)))
			setModifierValue(null, gradKey, new Integer(8));
	}


	/**
	 * Turns a hatch line's visibility off when its distance is exactly 0, handling each line on
	 * its own; for example, HatchDistance1 = 0.0 with visibility 1 becomes visibility 0.
	 */
	private void disableZeroDistanceHatchLines()
	{
		String flPrefix = "Fill.";
		String key1 = flPrefix + "HatchDistance1";
		String key2 = flPrefix + "HatchDistance2";
		String keyVis1 = flPrefix + "HatchLine1" + "." + "Visibility";
		String keyVis2 = flPrefix + "HatchLine2" + "." + "Visibility";
		
		Object o1 = getModifierValue(key1);
		Object o2 = getModifierValue(keyVis1);
		// The casts expect distances stored as Double and visibility as an Integer where 1 means
		// visible.
		double d = ((Double)o1).doubleValue();
		boolean visible = ((Integer)o2).intValue() == 1;
		if (d == 0 && visible)
			setModifierValue(null, keyVis1, new Integer(0));
		
		o1 = getModifierValue(key2);
		o2 = getModifierValue(keyVis2);
		d = ((Double)o1).doubleValue();
		visible = ((Integer)o2).intValue() == 1;
		if (d == 0 && visible)
			setModifierValue(null, keyVis2, new Integer(0));
	}
	
	@Override
	public final void modifierChanged(I_ModifierSetEditor source, String key)
	{
		String flPrefix = "Fill.";
		String key1 = flPrefix + "HatchDistance1";
		String key2 = flPrefix + "HatchDistance2";
		String keyVis1 = flPrefix + "HatchLine1" + "." + "Visibility";
		String keyVis2 = flPrefix + "HatchLine2" + "." + "Visibility";
		
		// The texture and distance checks run even before initialized is set, so a distance of 0
		// switches its line off at any time.
		if (key.equals(flPrefix + "TextureImageName"))
			updateTextureDimensions();
		if (key.equals(key1) || key.equals(key2))
			disableZeroDistanceHatchLines();
		
		// Only after construction: turning on a hatch line whose distance is not positive gives
		// that distance 5, so a line switched on at distance 0 shows up with distance 5.0.
		if (initialized)
		{
			if (key.equals(keyVis1) || key.equals(keyVis2))
			{
				// a visible hatch line without a positive distance gets a distance of 5
				Object o1 = getModifierValue(key1);
				Object o2 = getModifierValue(keyVis1);
				double d = ((Double)o1).doubleValue();
				boolean visible = ((Integer)o2).intValue() == 1;
				// Uses <= 0, so a negative distance is also raised to 5, whereas
				// disableZeroDistanceHatchLines reacts only to exactly 0.
				if (d <= 0 && visible)
					setModifierValue(null, key1, new Double(5));
				
				o1 = getModifierValue(key2);
				o2 = getModifierValue(keyVis2);
				d = ((Double)o1).doubleValue();
				visible = ((Integer)o2).intValue() == 1;
				if (d <= 0 && visible)
					setModifierValue(null, key2, new Double(5));
			}
		}
	}
}
