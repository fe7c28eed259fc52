/*
 * Static factory through which the interface builds its Swing components. Most methods only call
 * the matching Swing constructor. The style overloads then adjust the new component, mostly
 * through hud, which makes it transparent with white text for dark backgrounds, or through style
 * for buttons. A few public static fields hold shared look values: init may replace the workspace
 * colors from the branding setting, and rounded panels and borders read DefaultRounding when they
 * are built.
 */
package com.torvibex.tool.ui;

import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.border.RoundLineBorder;
import com.torvibex.tool.ui.combobox.SearchTextField;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.ui.component.OTabPanel;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.ui.plaf.ORoundButtonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.font.TextAttribute;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * The factory of the Swing components of the TORVIBEX interface. All components are created here,
 * so they share the same look: plain components, or "Hud" components meant to be shown over a
 * dark, semi-transparent view.
 */
public final class OrbitComponents {

	/**
	 * In each style enum, Plain leaves the Swing component unchanged; the other constants are
	 * handled by the matching create method.
	 */
	public enum LabelStyle { Plain, Hud }

	/**
	 * Selects the branch of style applied to a button or toggle button; DEFAULT_BUTTON_STYLE holds
	 * one of these values.
	 */
	public enum ButtonStyle { Plain, Image, Round, Hud, Preference }

	public enum ToolbarStyle { Plain }

	public enum SliderStyle { Plain, Hud }

	/**
	 * Hud dialogs are undecorated, with a dark content pane.
	 */
	public enum DialogStyle { Plain, Hud }

	public enum CheckBoxStyle { Plain, Hud }

	public enum RadioButtonStyle { Plain, Hud }

	public enum TextFieldStyle { Plain, Hud }

	public enum ComboBoxStyle { Plain, Hud }

	/**
	 * In createPanel, RoundedFlat gives the panel a transparent body and a rounded border.
	 */
	public enum PanelStyle { Plain, RoundedFlat }

	/** The corner radius of rounded panels and borders */
	public static float DefaultRounding = 10f;

	/** The style of buttons created without a style */
	public static ButtonStyle DEFAULT_BUTTON_STYLE = ButtonStyle.Plain;

	/** The background of the workspace */
	public static Color WORKSPACE_BACKGROUND = OrbitColor.GRAY_7;

	/** The background of the panels on the workspace */
	public static Color WORKSPACE_BACKGROUND_PANEL = OrbitColor.GRAY_6;

	/** The foreground of Hud components */
	private static final Color HUD_FOREGROUND = Color.WHITE;

	/** The background of Hud components */
	private static final Color HUD_BACKGROUND = new Color(40, 40, 40, 200);

	/**
	 * The class has only static methods and is never instantiated.
	 */
	private OrbitComponents() {
	}

	/**
	 * Initialize the components: take the workspace colors of the branding set in the settings.
	 */
	public static void init() {
		// The branding setting falls back to "orbit" and is compared ignoring case. When it
		// matches the alternative color set's branding name, both workspace colors are replaced;
		// otherwise the defaults stay. Any code that read the colors before init keeps the old
		// values.
		if (BentleyColor.BRANDING_NAME.equalsIgnoreCase(Settings.get(Start.BRANDING, "orbit"))) {
			WORKSPACE_BACKGROUND = BentleyColor.WORKSPACE_BACKGROUND;
			WORKSPACE_BACKGROUND_PANEL = BentleyColor.WORKSPACE_BACKGROUND_PANEL;
		}
	}

	/* Give a component the Hud look */
	private static <T extends JComponent> T hud(T component) {
		// The component is not opaque, so the dark background behind it shows through, and white
		// text keeps it readable there.
		component.setOpaque(false);
		component.setForeground(HUD_FOREGROUND);
		// Returning the same component lets callers apply hud inside a return statement.
		return component;
	}

	// ------------------------------------------------------------------ panels

	public static JPanel createPanel() {
		return new JPanel();
	}

	public static JPanel createPanel(LayoutManager layout) {
		return new JPanel(layout);
	}

	public static JPanel createPanel(PanelStyle style) {
		return createPanel(style, new java.awt.FlowLayout());
	}

	/** Create a panel; RoundedFlat panels are transparent with a rounded, lightly filled border */
	public static JPanel createPanel(PanelStyle style, LayoutManager layout) {
		JPanel panel = createPanel(layout);
		if (style == PanelStyle.RoundedFlat) {
			// The panel is transparent, so only the rounded border's light fill shows, with 5
			// pixels between the border and the contents. The corner radius is read from
			// DefaultRounding at this moment.
			panel.setOpaque(false);
			panel.setBorder(new RoundLineBorder(DefaultRounding, OrbitColor.GRAY_SHADE1, null, new Insets(5, 5, 5, 5), null));
		}
		return panel;
	}

	public static JTabbedPane createTabbedPane() {
		return new JTabbedPane();
	}

	public static OTabPanel createTabPanel() {
		return new OTabPanel();
	}

	public static OTabPanel createTabPanel(float centerWeight) {
		return new OTabPanel(centerWeight);
	}

	/**
	 * @param orientation JSplitPane.HORIZONTAL_SPLIT or VERTICAL_SPLIT
	 * @param continuous true to lay out continuously while the divider moves
	 * @param background the color of the divider area
	 */
	public static JSplitPane createSplitPane(int orientation, boolean continuous, Color background) {
		JSplitPane split = new JSplitPane(orientation, continuous);
		// The background shows in the divider area.
		split.setBackground(background);
		// No border, so the split pane sits flush in its parent.
		split.setBorder(null);
		return split;
	}

	public static JSplitPane createSplitPane(int orientation, boolean continuous, JPanel left, JPanel right) {
		JSplitPane split = new JSplitPane(orientation, continuous, left, right);
		// Left and right become the two sides, or top and bottom for VERTICAL_SPLIT; the
		// background stays the look's default.
		split.setBorder(null);
		return split;
	}

	public static JScrollPane createScrollPane() {
		return new JScrollPane();
	}

	public static JScrollPane createScrollPane(Component view) {
		return new JScrollPane(view);
	}

	public static JScrollPane createScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
		// verticalPolicy comes before horizontalPolicy, as in the JScrollPane constructor.
		return new JScrollPane(view, verticalPolicy, horizontalPolicy);
	}

	public static Border createTitledBorder(String title) {
		// Delegates so that callers of this factory get the same rounded titled border as
		// OrbitBorders.
		return OrbitBorders.createTitledBorder(title);
	}

	// ------------------------------------------------------------------ windows

	/** Create a frame with the icon of the application */
	public static JFrame createFrame() {
		JFrame frame = new JFrame();
		// Every frame gets the application icon from MessageDialog.
		frame.setIconImage(MessageDialog.getDefaultFrameIcon());
		return frame;
	}

	public static JFrame createFrame(String title) {
		JFrame frame = createFrame();
		frame.setTitle(title);
		return frame;
	}

	public static JDialog createDialog(Window owner, String title, boolean modal) {
		// true maps to the default modality type and false to modeless.
		JDialog dialog = new JDialog(owner, title, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
		return dialog;
	}

	public static JDialog createDialog(Window owner) {
		// A plain, decorated, modeless dialog.
		return new JDialog(owner);
	}

	/** Create a dialog; Hud dialogs are undecorated with a dark background */
	public static JDialog createDialog(DialogStyle style, Window owner) {
		JDialog dialog = new JDialog(owner);
		if (style == DialogStyle.Hud) {
			// Undecorated must be set while the dialog is not yet displayable, which holds right
			// after construction; the content pane then gets the dark gray.
			dialog.setUndecorated(true);
			dialog.getContentPane().setBackground(OrbitColor.GRAY_7);
		}
		return dialog;
	}

	// ------------------------------------------------------------------ labels

	public static JLabel createLabel() {
		return new JLabel();
	}

	public static JLabel createLabel(String text) {
		return new JLabel(text);
	}

	public static JLabel createLabel(Icon icon) {
		return new JLabel(icon);
	}

	public static JLabel createLabel(String text, int horizontalAlignment) {
		return new JLabel(text, horizontalAlignment);
	}

	public static JLabel createLabel(String text, Icon icon, int horizontalAlignment) {
		return new JLabel(text, icon, horizontalAlignment);
	}

	public static JLabel createLabel(LabelStyle style, String text) {
		JLabel label = new JLabel(text);
		return style == LabelStyle.Hud ? hud(label) : label;
	}

	/* A bold header label of a given size */
	private static JLabel createHeader(String text, float size) {
		JLabel label = new JLabel(text);
		// deriveFont with a style and a size keeps the family and makes the font bold. H3, H4 and
		// H5 use 16, 14 and 12 points.
		label.setFont(label.getFont().deriveFont(Font.BOLD, size));
		return label;
	}

	public static JLabel createH3Label(String text) {
		return createHeader(text, 16f);
	}

	public static JLabel createH4Label() {
		// A null text gives an empty header label that can be filled later.
		return createH4Label(null);
	}

	public static JLabel createH4Label(String text) {
		return createHeader(text, 14f);
	}

	public static JLabel createH5Label(String text) {
		return createHeader(text, 12f);
	}

	/** Create an underlined (link like) label */
	public static JLabel createUnderlinedLabel(String text, boolean bold) {
		JLabel label = new JLabel(text);
		Font font = label.getFont();
		if (bold) font = font.deriveFont(Font.BOLD);
		// Bold is derived first, so the underline attribute is added on top of it; the attribute
		// map leaves size and family unchanged.
		label.setFont(font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
		return label;
	}

	// ------------------------------------------------------------------ buttons

	public static JButton createButton() {
		return new JButton();
	}

	public static JButton createButton(String text) {
		return new JButton(text);
	}

	public static JButton createButton(Icon icon) {
		return new JButton(icon);
	}

	public static JButton createButton(ButtonStyle style, Icon icon, String text) {
		return style(new JButton(text, icon), style);
	}

	public static JToggleButton createToggleButton(String text) {
		return new JToggleButton(text);
	}

	public static JToggleButton createToggleButton(ButtonStyle style, Icon icon, String text) {
		// Applies the same styling as createButton, to a toggle button.
		return style(new JToggleButton(text, icon), style);
	}

	/* Apply a button style */
	private static <T extends AbstractButton> T style(T button, ButtonStyle style) {
		// Plain needs no change and falls to default. Example: Image gives a 2 pixel empty border
		// and no fill, so only the icon and the text are painted.
		switch (style) {
		case Image:
			// Only the icon (or text) is shown, without any button decoration
			button.setBorder(new EmptyBorder(2, 2, 2, 2));
			button.setContentAreaFilled(false);
			button.setFocusPainted(false);
			break;
		case Round:
			// The round look comes entirely from ORoundButtonUI; a later updateUI call would
			// replace it with the look and feel's default delegate.
			button.setUI(new ORoundButtonUI());
			break;
		case Hud:
			hud(button);
			// hud alone leaves the look's filled background in place; clearing the content area
			// lets the dark background show.
			button.setContentAreaFilled(false);
			break;
		case Preference:
			// Tool bar button with the text below the icon
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setContentAreaFilled(false);
			button.setFocusPainted(false);
			break;
		default:
			break;
		}
		return button;
	}

	public static JRadioButton createRadioButton(String text) {
		return new JRadioButton(text);
	}

	public static JRadioButton createRadioButton(Icon icon) {
		return new JRadioButton(icon);
	}

	public static JRadioButton createRadioButton(String text, Icon icon) {
		return new JRadioButton(text, icon);
	}

	public static JRadioButton createRadioButton(String text, boolean selected) {
		return new JRadioButton(text, selected);
	}

	public static JRadioButton createRadioButton(RadioButtonStyle style, String text, Icon icon, boolean selected) {
		JRadioButton button = new JRadioButton(text, icon, selected);
		// Hud radio buttons, like Hud check boxes, only get transparency and white text.
		return style == RadioButtonStyle.Hud ? hud(button) : button;
	}

	public static JCheckBox createCheckBox() {
		return new JCheckBox();
	}

	public static JCheckBox createCheckBox(String text) {
		return new JCheckBox(text);
	}

	public static JCheckBox createCheckBox(String text, boolean selected) {
		return new JCheckBox(text, selected);
	}

	public static JCheckBox createCheckBox(String text, Icon icon, boolean selected) {
		return new JCheckBox(text, icon, selected);
	}

	public static JCheckBox createCheckBox(CheckBoxStyle style, String text, Icon icon, boolean selected) {
		JCheckBox box = new JCheckBox(text, icon, selected);
		return style == CheckBoxStyle.Hud ? hud(box) : box;
	}

	// ------------------------------------------------------------------ text

	public static JTextField createTextField() {
		return new JTextField();
	}

	public static JTextField createTextField(int columns) {
		return new JTextField(columns);
	}

	public static JTextField createTextField(String text) {
		return new JTextField(text);
	}

	public static JTextField createTextField(String text, int columns) {
		return new JTextField(text, columns);
	}

	public static JTextField createTextField(TextFieldStyle style, String text, int columns) {
		JTextField field = new JTextField(text, columns);
		if (style == TextFieldStyle.Hud) {
			// Hud fields get white text on the translucent dark gray, and the caret is made white
			// too so it stays visible there.
			field.setForeground(HUD_FOREGROUND);
			field.setBackground(HUD_BACKGROUND);
			field.setCaretColor(HUD_FOREGROUND);
		}
		return field;
	}

	/** Create a text field showing a value that cannot be edited */
	public static JTextField createTextFieldNotEditable() {
		JTextField field = new JTextField();
		field.setEditable(false);
		// The field is not editable, and its text is drawn in the not-editable gray so it reads as
		// a value rather than an input.
		field.setForeground(OrbitColor.TEXTFIELD_NOT_EDITABLE);
		return field;
	}

	public static JTextField createTextFieldNotEditable(String text) {
		// Starts from the no-argument version, so every overload shares the not-editable look.
		JTextField field = createTextFieldNotEditable();
		field.setText(text);
		return field;
	}

	public static JTextField createTextFieldNotEditable(int columns) {
		JTextField field = createTextFieldNotEditable();
		field.setColumns(columns);
		return field;
	}

	/** Create a search field, showing a search placeholder while it is empty */
	public static JTextField createSearchTextField() {
		// Zero columns lets the preferred width follow the text and the layout.
		return createSearchTextField(0);
	}

	public static JTextField createSearchTextField(int columns) {
		JTextField field = new JTextField(columns);
		// The SearchTextField UI delegate draws the search look in place of the look and feel's
		// own.
		field.setUI(new SearchTextField());
		return field;
	}

	/** Create a large search field */
	public static JTextField createSearchTextFieldBig() {
		JTextField field = createSearchTextField(20);
		field.setFont(field.getFont().deriveFont(14f));
		// Keeps the width that 20 columns give in the 14 point font and fixes the height at 28.
		field.setPreferredSize(new Dimension(field.getPreferredSize().width, 28));
		return field;
	}

	public static JPasswordField createPasswordField(int columns) {
		return new JPasswordField(columns);
	}

	/**
	 * Create a field for numbers.
	 * @param value the initial value
	 * @param columns the width in columns
	 * @param decimals the maximum number of decimals shown
	 */
	public static ONumericTextField createNumericTextField(double value, int columns, int decimals) {
		ONumericTextField field = new ONumericTextField(columns, decimals);
		// The value is set after construction, once the column and decimal settings are known.
		field.setValue(value);
		return field;
	}

	public static JTextArea createTextArea() {
		return new JTextArea();
	}

	public static JTextArea createTextArea(String text) {
		return new JTextArea(text);
	}

	public static JTextArea createTextArea(boolean editable) {
		JTextArea area = new JTextArea();
		// Editability comes from the argument; a JTextArea starts out editable.
		area.setEditable(editable);
		return area;
	}

	// ------------------------------------------------------------------ lists

	public static <T> JComboBox<T> createComboBox() {
		return new JComboBox<T>();
	}

	public static <T> JComboBox<T> createComboBox(T[] items) {
		return new JComboBox<T>(items);
	}

	public static <T> JComboBox<T> createComboBox(ComboBoxModel<T> model) {
		return new JComboBox<T>(model);
	}

	public static <T> JComboBox<T> createComboBox(Vector<T> items) {
		return new JComboBox<T>(items);
	}

	public static <T> JComboBox<T> createComboBox(ComboBoxStyle style, T[] items) {
		// The array is wrapped in a DefaultComboBoxModel, so items can later be added or removed
		// through that model.
		JComboBox<T> combo = new JComboBox<T>(new DefaultComboBoxModel<T>(items));
		return style == ComboBoxStyle.Hud ? hud(combo) : combo;
	}

	public static <T> JList<T> createList() {
		return new JList<T>();
	}

	public static <T> JList<T> createList(ListModel<T> model) {
		return new JList<T>(model);
	}

	public static JTable createTable() {
		return new JTable();
	}

	public static JTable createTable(TableModel model) {
		return new JTable(model);
	}

	/** Create an empty tree, to receive its model later */
	public static JTree createTree() {
		// A model with a null root shows no nodes until setModel or setRoot supplies one.
		return new JTree(new DefaultTreeModel(null));
	}

	// ------------------------------------------------------------------ sliders and bars

	public static JSlider createSlider(int orientation) {
		// The orientation is JSlider.HORIZONTAL or VERTICAL, with the JSlider default range of 0
		// to 100 and a value of 50.
		return new JSlider(orientation);
	}

	public static JSlider createSlider(int minimum, int maximum) {
		// JSlider starts at the midpoint of the range.
		return new JSlider(minimum, maximum);
	}

	public static JSlider createSlider(int minimum, int maximum, int value) {
		return new JSlider(minimum, maximum, value);
	}

	public static JSlider createSlider(SliderStyle style, int minimum, int maximum) {
		// Starts at the midpoint, found by integer division: 0 and 100 give 50, and -5 and 10 give
		// 2.
		return createSlider(style, minimum, maximum, (minimum + maximum) / 2);
	}

	public static JSlider createSlider(SliderStyle style, int minimum, int maximum, int value) {
		JSlider slider = new JSlider(minimum, maximum, value);
		// Both styles are transparent; Hud also gets white text.
		slider.setOpaque(false);
		return style == SliderStyle.Hud ? hud(slider) : slider;
	}

	public static JProgressBar createProgressBar() {
		JProgressBar bar = new JProgressBar();
		// Paints its progress string, which by default is the percentage.
		bar.setStringPainted(true);
		return bar;
	}

	public static OToolBar createToolBar() {
		return new OToolBar();
	}

	/** Create a tool bar with a gap between its components */
	public static OToolBar createToolBar(int gap) {
		// The alignment is fixed at 0.5.
		return new OToolBar(gap, 0.5f);
	}

	public static OToolBar createToolBar(ToolbarStyle style, int gap, float alignment) {
		// ToolbarStyle has only Plain, so the style changes nothing; the gap and the alignment go
		// to OToolBar.
		return new OToolBar(gap, alignment);
	}

	// ------------------------------------------------------------------ menus

	public static JMenuBar createMenuBar() {
		return new JMenuBar();
	}

	public static JPopupMenu createPopupMenu() {
		return new JPopupMenu();
	}

	public static JMenuItem createMenuItem(String text) {
		return new JMenuItem(text);
	}

	public static JMenuItem createMenuItem(String text, Icon icon) {
		return new JMenuItem(text, icon);
	}

	public static JCheckBoxMenuItem createCheckBoxMenuItem(String text) {
		return new JCheckBoxMenuItem(text);
	}

	public static JCheckBoxMenuItem createCheckBoxMenuItem(String text, boolean selected) {
		return new JCheckBoxMenuItem(text, selected);
	}

	public static JRadioButtonMenuItem createRadioButtonMenuItem(String text) {
		return new JRadioButtonMenuItem(text);
	}

	public static JRadioButtonMenuItem createRadioButtonMenuItem(String text, boolean selected) {
		return new JRadioButtonMenuItem(text, selected);
	}
}
