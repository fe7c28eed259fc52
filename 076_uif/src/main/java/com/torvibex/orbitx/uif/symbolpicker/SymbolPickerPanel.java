package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Symbol searcher UI.
 *
 */
public class SymbolPickerPanel extends JPanel implements ToolAction.Listener, ActionListener,
                                                         ComponentListener {

    /**
     * Sizes are square: the layout and scroll code use the width as the row height as well.
     */
    private Dimension smallSize = new Dimension(32, 32);
    private Dimension largeSize = new Dimension(64, 64);
    /**
     * Always one of the two instances above; actionPerformed(ToolAction) compares by identity.
     */
    private Dimension symbolSize = smallSize;

    // "nothing loaded" placeholder text
    private String noLibraryText = Settings.getLanguage("symbolpicker.nosymbols.label", "No library set.");

	// Number of symbols per row.
    private int columnCount;

	// Number of rows.
    private int rowCount;

    private JTextField searchField;

    private ToolAction smallIconsAction;
    private ToolAction largeIconsAction;

    private JScrollPane scrollPane;
    private JPanel outerPanel;
    private JPanel symbolContainer;

    private BorderLayout borderLayout = new BorderLayout();
    /**
     * Zero gaps, so each button takes exactly symbolSize, as the row count in updateLayoutMetrics
     * assumes.
     */
    private FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);

    // Shows the library name.
    private JLabel libraryLabel;

    private ArrayList<ActionListener> symbolListeners;
    private JLabel emptyLabel;

    // Toggle for rotating new symbols to the selected CLn.
    private JToggleButton clnToggle;

    // Symbol size.
    private JTextField sizeField;

    // Symbol library belonging to the panel.
    private SymbolLibrary library;

    private ToolAction newModeAction;
    private ToolAction changeModeAction;

    private ToolAction clnRotateAction;

    // Flag that is raised for an empty state of the symbol panel.
    private boolean emptyState;


	/**
	 * Constructor.
	 */
    public SymbolPickerPanel() {
        super();

        // Create the buttons and actions
        this.smallIconsAction = ToolActionFactory.create(
            "",
            "symbolpicker.show.smallicons",
            this
        );
        this.largeIconsAction = ToolActionFactory.create(
            "",
            "symbolpicker.show.largeicons",
            this
        );
        // Created without a listener; SymbolPicker registers itself on this action to follow mode
        // changes.
        this.newModeAction = ToolActionFactory.create(
            "",
            "symbolpicker.mode.new",
            "Create New Objects",
            "Place new symbols",
            null
            );
        this.changeModeAction = ToolActionFactory.create(
            "",
            "symbolpicker.mode.edit",
            "Change Selected Objects",
            "Change symbols in current selection",
            this);

        this.clnRotateAction = ToolActionFactory.create(
            "editeditor_new_symbol_clnrotate",
            "symbolpicker.rotate.cln",
            "Rotate to CLn",
            "Rotate new symbols to the selected CLn",
            this);


        // Set up the panel
        setOpaque(false);
        this.outerPanel = OrbitComponents.createPanel(new BorderLayout());
        this.symbolContainer = OrbitComponents.createPanel();

        // Search field.
        JPanel searchPanel = OrbitComponents.createPanel();
        this.searchField = OrbitComponents.createTextField(8);
        this.searchField.setToolTipText(Settings.getLanguage(
            "symbolpicker.search.tooltip",
            "Search for a symbol"
            ));
        searchPanel.add(searchField);

        ButtonGroup modebg = new ButtonGroup();
        // New mode starts selected, matching MODE_NEW as the default mode in SymbolPicker.
        JRadioButton newsymModeButton =
            this.newModeAction.createRadioButton(true, modebg, true, false, true);
        JRadioButton editModeButton =
            this.changeModeAction.createRadioButton(false, modebg, true, false, true);

        // Drawing modes
        JPanel modePanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        modePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage(
            "symbolpicker.mode.title",
            "Mode")));

        modePanel.add(newsymModeButton);
        modePanel.add(editModeButton);

        // Radio list for sizes
        ButtonGroup sizebg = new ButtonGroup();
        // Small icons start selected, matching the initial symbolSize.
        JToggleButton sizeSmallButton =
            this.smallIconsAction.createToggleButton(true, sizebg, false, true, true);
        JToggleButton sizeLargeButton =
            this.largeIconsAction.createToggleButton(false, sizebg, false, true, true);

        // Remove the margins of the mode buttons
        newsymModeButton.setMargin(new Insets(0, 0, 0, 0));
        editModeButton.setMargin(new Insets(0, 0, 0, 0));

        // Add our listener linking this to the edit action
        this.changeModeAction.addListener(this);

        // Symbol rotate options
        this.clnToggle = this.clnRotateAction.createToggleButton(false, false, true, true);
        this.clnToggle.setMargin(new Insets(0, 0, 0, 0));

        JPanel topPanel = OrbitComponents.createPanel(new HorizontalLayout());
        topPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
        topPanel.add(sizeSmallButton, HorizontalLayout.place(0));
        topPanel.add(sizeLargeButton, HorizontalLayout.place(5));
        topPanel.add(searchPanel, HorizontalLayout.place(5));

        // Symbol size text field
        JLabel sizeLabel = OrbitComponents.createLabel(Settings.getLanguage("symbolpicker.defaultsize.label", "Size :")
                                                        + " ");
        this.sizeField = OrbitComponents.createTextField(3);
        this.sizeField.setToolTipText(Settings.getLanguage(
            "symbolpicker.defaultsize.tooltip",
            "Set default size for new objects"));
        JPanel newsymPanel = OrbitComponents.createPanel(new HorizontalLayout());
        newsymPanel.setBorder(new EmptyBorder(5, 5, 0, 0));
        newsymPanel.add(this.clnToggle, HorizontalLayout.place(0));
        newsymPanel.add(sizeLabel, HorizontalLayout.place(5));
        newsymPanel.add(this.sizeField, HorizontalLayout.place(5));

        // AllPanel
        JPanel optionsPanel = OrbitComponents.createPanel(new BorderLayout());
        optionsPanel.add(topPanel, BorderLayout.NORTH);
        optionsPanel.add(modePanel, BorderLayout.CENTER);
        optionsPanel.add(newsymPanel, BorderLayout.SOUTH);

        // Library name at top
        JPanel infoPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel headerLabel = OrbitComponents.createLabel(Settings.getLanguage(
            "symbolpicker.library.label",
            "Library :"));
        infoPanel.add(headerLabel);

        this.libraryLabel = OrbitComponents.createLabel(this.noLibraryText);
        infoPanel.add(libraryLabel);

        // The same label is reused by clearSymbolPanel as the placeholder for an empty panel.
        this.emptyLabel = OrbitComponents.createLabel(noLibraryText, SwingConstants.CENTER);
        emptyLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Library info and options in the top section
        this.outerPanel.add(infoPanel, BorderLayout.NORTH);
        this.outerPanel.add(optionsPanel, BorderLayout.CENTER);
        this.outerPanel.setBorder(new EmptyBorder(0, 1, 0, 0));

        this.scrollPane = OrbitComponents.createScrollPane(symbolContainer);
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // No horizontal scrolling: the column count follows the visible width and rows wrap, so
        // only vertical scrolling is needed.
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.scrollPane.setAutoscrolls(true);
        // Resizing the scroll pane recomputes columns and height through componentResized.
        this.scrollPane.addComponentListener(this);

        // Both panels in same container
        setLayout(new BorderLayout());
        add(this.outerPanel, BorderLayout.NORTH);
        add(this.scrollPane, BorderLayout.CENTER);

        // Clear it as a default
        clearSymbolPanel();
	}

	//
	// ActionListener
	//


	/**
	 * Called when a symbol button is triggered.
	 * @param e The {@link ActionEvent} that triggered the call.
	 */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof SymbolButton) {
            SymbolButton symbolButton = (SymbolButton)e.getSource();
            for (int i = 0; i < symbolListeners.size(); i++) {
                ActionListener al = symbolListeners.get(i);
                // Re-fired with the button as source and id -1; SymbolPicker reads the symbol from
                // that source.
                al.actionPerformed(new ActionEvent(symbolButton, -1, "Symbol Selection"));
			}
		}
	}

    public void actionPerformed(ToolAction action) {
        if (action == this.smallIconsAction) {
            // Identity comparison; choosing the size already shown skips the relayout.
            if (symbolSize != smallSize) {
                updateSymbolSize(smallSize);
			}

        } else if (action == this.largeIconsAction) {
            if (symbolSize != largeSize) {
                updateSymbolSize(largeSize);
			}
		}

        revalidate();
	}

	//
	// PUBLIC
	//


	/**
	 * Add a KeyListener to the search text box.
	 */
    public void addSearchKeyListener(KeyListener listener) {
        this.searchField.addKeyListener(listener);
	}

	/**
     * Add a listener for click events on the symbol buttons.
     * @param listener The listener to be added.
     */
    public void addSymbolSelectionListener(ActionListener listener) {
        if (symbolListeners == null) {
            symbolListeners = new ArrayList<ActionListener>();
        }
        symbolListeners.add(listener);
    }

	/** Stop listening to symbol events. */
    public void removeSymbolSelectionListener(ActionListener listener) {
        symbolListeners.remove(listener);
	}

	/** Returns the current search string. */
    public String getSearchString() {
        return this.searchField.getText();
	}

	/** Removes all the symbols from the panel. */
    public void clearSymbolPanel() {
        // clear current symbol panel
        emptyState = true;
        libraryLabel.setText(noLibraryText);
        symbolContainer.removeAll();
        // BorderLayout centres the placeholder. Its preferred size replaces the grid height, so
        // the scroll pane shrinks to the label.
        symbolContainer.setLayout(borderLayout);
        symbolContainer.add(emptyLabel, BorderLayout.CENTER);
        symbolContainer.setPreferredSize(emptyLabel.getPreferredSize());
        // Search stays disabled while no library is shown, so an Enter search only happens with
        // symbol buttons present.
        searchField.setEnabled(false);

        // Revalidate & repaint
        symbolContainer.revalidate();
        symbolContainer.repaint();
	}

	/** Restore the panel to normal layout form. */
    public void restoreSymbolPanel() {
        // Shape panel
        searchField.setEnabled(true);
        // Removes the placeholder and all buttons; the caller adds the new buttons and recomputes
        // the layout.
        symbolContainer.removeAll();
        symbolContainer.setLayout(flowLayout);
	}

    public ToolAction getNewModeAction() {
        return this.newModeAction;
	}

    public ToolAction getChangeModeAction() {
        return this.changeModeAction;
	}

	/**
     * Returns the currently selected symbol library.
     */
    public SymbolLibrary getSelectedLibrary() {
        return this.library;
	}

	/**
	 * Refresh panel layout.
	 */
    private void updateLayoutMetrics() {
        int containerWidth;
        int containerHeight;
        int componentCount = this.symbolContainer.getComponentCount();

        // Determine the total width
        containerWidth = this.scrollPane.getWidth() - this.scrollPane.getVerticalScrollBar().getWidth();

        //
        // DETERMINE PROPER NUMBER OF SYMBOLS PER ROW
        //

        // Determine the number of columns of symbols to place on a row
        columnCount = containerWidth / symbolSize.width;
        // columnCount is 0 when narrower than one symbol, for example width 0 before the first
        // layout; the previous size is then kept and no division by zero happens. Example: 236 px
        // wide at 32 px gives 7 columns; 30 buttons give 4 full rows plus one partial row, so 5 ×
        // 32 = 160 px high.
        if (columnCount != 0) {
            rowCount = componentCount / columnCount;
            // Determine the total height
            containerHeight = rowCount * symbolSize.width;
            // Leave room for any incomplete rows
            if (componentCount % columnCount != 0) {
                containerHeight += symbolSize.width;
			}

            // This preferred size is what the scroll pane uses as the vertical extent.
            this.symbolContainer.setPreferredSize(new Dimension(containerWidth, containerHeight));
            this.symbolContainer.revalidate();
		}
	}

	/**
	 * Change the size of the symbol in the picker.
	 *
	 * @param newSize	The new size to set for the symbols.
	 */
    public void updateSymbolSize(Dimension newSize) {
        // Stores the instance itself so the identity checks in actionPerformed(ToolAction) still
        // hold.
        symbolSize = newSize;

        // Cycle through all our symbols and update their size
        Component[] symbols = symbolContainer.getComponents();
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i] instanceof SymbolButton) {
                ((SymbolButton)symbols[i]).setPreferredSize(symbolSize);
			}
		}

        // Recompute the layout for the new size.
        updateLayoutMetrics();
	}


	/** Loads a library. */
    public boolean setLibrary(SymbolLibrary library) {

        // The library must be non-null: its name is read below without a check.
        Message.print("SymbolPickerPanel", "Attempt to set : " + library);

        // Nothing to do if this library is already shown
        if (this.library != null && !emptyState) {
            // The same name while symbols are shown returns false. After clearSymbolPanel,
            // emptyState lets the same library load again.
            if (this.library != null && library.getName().equals(this.library.getName())) {
                return false;
			}
		}

        emptyState = false;
        this.library = library;
        libraryLabel.setText(library.getName());

		// Get symbols.
        Symbol[] symbols = library.getSymbols();

		// remove unneeded listeners
        SymbolPickerPanel pickerPanelThis = this;
        restoreSymbolPanel();
        Component[] sbs = pickerPanelThis.symbolContainer.getComponents();
        for (int i = 0; i < sbs.length; i++) {
            if (sbs[i] instanceof SymbolButton) {
                SymbolButton c = (SymbolButton)sbs[i];
                c.removeActionListener(pickerPanelThis);
			}
		}

        for (int i = 0; i < symbols.length; i++) {
            Symbol symbol = symbols[i];
			// Button for each symbol.
            SymbolButton b = new SymbolButton(symbol, pickerPanelThis.symbolSize);
            b.addActionListener(pickerPanelThis);
            pickerPanelThis.symbolContainer.add(b);
		}

		// Refresh layout.
        pickerPanelThis.updateLayoutMetrics();

		// reset scrollPosition
        pickerPanelThis.scrollPane.getHorizontalScrollBar().setValue(0);
        pickerPanelThis.scrollPane.getVerticalScrollBar().setValue(0);

        pickerPanelThis.symbolContainer.repaint();

        return true;
	}


	/** Scrolls to the given symbol. */
    public boolean setSymbolVisible(Symbol sym) {
        // Every child is cast to SymbolButton, which holds only after setLibrary. The search field
        // that leads here is disabled in the empty state.
        Component[] sbs = this.symbolContainer.getComponents();
        for (int i = 0; i < sbs.length; i++) {
            JComponent c = (JComponent)sbs[i];
            SymbolButton b = (SymbolButton)c;
            Symbol symbol = b.getSymbol();
            if (symbol.getName().equals(sym.getName())) {
                // One-based row: (columnCount + i) / columnCount equals i / columnCount + 1.
                // Example: 7 columns and i = 20 give row 3, whose bottom edge at 96 px is put at
                // the middle of a 200 px viewport (96 - 100 = -4, which the scroll bar limits to
                // its minimum).
                int rowIndex = (columnCount + i) / columnCount;
                double viewportHeight = this.scrollPane.getVisibleRect().getHeight();
                int val = (int)(rowIndex * this.symbolSize.width - (viewportHeight / 2.0));
                this.scrollPane.getVerticalScrollBar().setValue(val);
                // Focus moves to the found button so the keyboard can trigger it.
                c.grabFocus();
                return true;
			}
		}

        return false;
	}

	/** Enables/disables the CLn rotation button. */
    public void setCLnEnabled(boolean enabled) {
        this.clnRotateAction.setEnabled(enabled);
	}

	/** Returns true if the CLn button is active. */
    public boolean getCLnSelected() {
        // A selected toggle counts only while the action is enabled.
        if (this.clnRotateAction.isEnabled() && clnToggle.isSelected()) {
            return true;
		}
        return false;
	}

	/** Returns the symbol size parameter value. */
    public double getSymbolSize() {
        String txt = sizeField.getText();
        // 0.0 is the default passed for text that yields no number.
        double ret = Numbers.getDouble(txt, 0.0);
        return ret;
	}



	//
	// ComponentListener
	//

    @Override
    public void componentHidden(ComponentEvent e) {
	}

    @Override
    public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Listen to us resizing our display and recalculate the layout metrics.
	 */
    @Override
    public void componentResized(ComponentEvent e) {
        // The column count depends on the visible width, so every resize recomputes rows and
        // height.
        updateLayoutMetrics();
	}

    @Override
    public void componentShown(ComponentEvent e) {
	}


}
