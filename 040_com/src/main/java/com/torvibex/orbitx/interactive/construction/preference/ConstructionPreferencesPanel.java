/*
 * Provides a three-tab Swing editor (snapping, editing and colours) for the values held by a
 * ConstructionPreferenceManager. The widgets and two local colour fields hold the pending state.
 * copyPanelToPreferences pushes that state into the manager's setters, and copyPreferencesToPanel
 * pulls the manager's values back into the widgets. Clicking a colour swatch opens a colour
 * chooser and updates only the local colour and swatch. Neither copy method saves to the
 * preference package, so a caller has to invoke savePreferences on the manager. The key and action
 * handlers are empty, so edits reach the manager only through copyPanelToPreferences.
 */
package com.torvibex.orbitx.interactive.construction.preference;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 *   The Construction Preferences Panel allow the User to set various options that affect how the construction
 * tools work.
 *
 */
public class ConstructionPreferencesPanel extends JPanel implements ActionListener,KeyListener,
        MouseListener
{
    /**
     * Assigned only at the end of the constructor, so copyPanelToPreferences can run only once
     * that assignment has happened.
     */
    private ConstructionPreferenceManager manager;
    private JTabbedPane tabbedPane=new JTabbedPane();
    private JPanel snapPanel=new JPanel(new TableLayout(1));
    private JPanel editPanel=new JPanel(new TableLayout(1));
    private JPanel colorsPanel=new JPanel(new TableLayout(1));

    private JPanel proximityPanel=new JPanel(new TableLayout(2));
    private JLabel proximityLabel=new JLabel();
    /**
     * Its text is parsed as a whole number of screen pixels by copyPanelToPreferences.
     */
    private JTextField proximityField=new JTextField(5);

    private JPanel snapObjectPanel=new JPanel(new TableLayout(1));
    private JRadioButton snapSelectedObjectRadio=new JRadioButton();
    private JRadioButton snapDatasetRadio=new JRadioButton();
    private JRadioButton snapVisibleRadio=new JRadioButton();
    /**
     * The ButtonGroup allows at most one snap radio to be selected, and none is selected until
     * copyPreferencesToPanel or the user picks one; the intersection group below works the same
     * way.
     */
    private ButtonGroup snapGroup=new ButtonGroup();

    private JPanel intersectPanel=new JPanel(new TableLayout(1));
    private JRadioButton intersectSelectedRadio=new JRadioButton();
    private JRadioButton intersectDatasetRadio=new JRadioButton();
    private JRadioButton intersectVisibleRadio=new JRadioButton();
    private ButtonGroup intersectGroup=new ButtonGroup();

    private JPanel editOptionsPanel=new JPanel(new TableLayout(1));
    private JCheckBox snapCptCheckBox=new JCheckBox();
    private JCheckBox snapClnCheckBox=new JCheckBox();


    private JPanel colorsOptionsPanel=new JPanel(new TableLayout(2));
    private JLabel constructionColorLabel=new JLabel();
    private JLabel highlightColorLabel=new JLabel();
    private JPanel constructionColorSwatch=new JPanel();
    private JPanel highlightColorSwatch=new JPanel();
    /**
     * Local copies edited through the swatches; they start at the same green and orange as the
     * manager's defaults and reach the manager only through copyPanelToPreferences.
     */
    private Color constructionColor=new Color(0,155,0);
    private Color highlightColor=Color.orange;

    public ConstructionPreferencesPanel(ConstructionPreferenceManager manager)
    {
        this.setLayout(new BorderLayout());
        this.add(tabbedPane,BorderLayout.CENTER);
        // The key and action listeners are registered, but their handlers have empty bodies, so
        // typing or clicking pushes nothing to the manager by itself.
        this.proximityField.addKeyListener(this);
        this.snapSelectedObjectRadio.addActionListener(this);
        this.snapDatasetRadio.addActionListener(this);
        this.snapVisibleRadio.addActionListener(this);
        this.intersectSelectedRadio.addActionListener(this);
        this.intersectDatasetRadio.addActionListener(this);
        this.intersectVisibleRadio.addActionListener(this);
        this.snapCptCheckBox.addActionListener(this);
        this.snapClnCheckBox.addActionListener(this);

        tabbedPane.add(snapPanel,Settings.getLanguage("interactive.conpref.snap","Snapping"));
        tabbedPane.add(editPanel,Settings.getLanguage("interactive.conpref.edit","Editing"));
        tabbedPane.add(colorsPanel,Settings.getLanguage("interactive.conpref.colors","Colors"));

        snapPanel.add(proximityPanel);
        snapPanel.add(snapObjectPanel);
        snapPanel.add(intersectPanel);

        Components.setTitledBorder(proximityPanel,
                Settings.getLanguage("interactive.conpref.border.snap.proximity","Snap Proximity"));
        proximityPanel.add(this.proximityLabel);
        proximityPanel.add(proximityField);
        proximityLabel.setText(Settings.getLanguage("interactive.conpref.snap.proximity",
                "Snap Proximity (in Pixels on screen) :")+" ");
        // Starts at 8, the same value the manager uses as its snap proximity default.
        proximityField.setText("8");

        Components.setTitledBorder(snapObjectPanel,
                Settings.getLanguage("interactive.conpref.border.snap.object","Point Snap to Object behaviour"));
        snapObjectPanel.add(snapSelectedObjectRadio);
        snapObjectPanel.add(snapDatasetRadio);
        snapObjectPanel.add(snapVisibleRadio);
        snapSelectedObjectRadio.setText(Settings.getLanguage("interactive.conpref.snap.object.only",
                "Snap to Selected Object(s) only"));
        snapDatasetRadio.setText(Settings.getLanguage("interactive.conpref.snap.selected.dataset",
                "Snap to all objects of Selected Dataset"));
        snapVisibleRadio.setText(Settings.getLanguage("interactive.conpref.snap.visible.objects",
                "Snap to all Visible Objects"));
        snapGroup.add(snapSelectedObjectRadio);
        snapGroup.add(snapDatasetRadio);
        snapGroup.add(snapVisibleRadio);

        Components.setTitledBorder(intersectPanel,
                Settings.getLanguage("interactive.conpref.border.intersect","Point Intersect with Object behaviour"));
        intersectPanel.add(intersectSelectedRadio);
        intersectPanel.add(intersectDatasetRadio);
        intersectPanel.add(intersectVisibleRadio);
        intersectSelectedRadio.setText(Settings.getLanguage("interactive.conpref.intersect.object",
                "Intersect with Selected Object(s) only"));
        intersectDatasetRadio.setText(Settings.getLanguage("interactive.conpref.intersect.selected.dataset",
                "Intersect with all Objects of Selected Dataset (within view)"));
        intersectVisibleRadio.setText(Settings.getLanguage("interactive.conpref.intersect.visible.objects",
                "Intersect with all Visible Objects (within view)"));
        intersectGroup.add(intersectSelectedRadio);
        intersectGroup.add(intersectDatasetRadio);
        intersectGroup.add(intersectVisibleRadio);

        editPanel.add(editOptionsPanel);
        Components.setTitledBorder(editOptionsPanel,
                Settings.getLanguage("interactive.conpref.border.edit","While Editing Spatial Objects"));
        editOptionsPanel.add(snapCptCheckBox);
        editOptionsPanel.add(snapClnCheckBox);
        snapCptCheckBox.setText(Settings.getLanguage("interactive.conpref.edit.snap.cpt",
                "Snap to Construction Points (overrides object vertex)"));
        snapClnCheckBox.setText(Settings.getLanguage("interactive.conpref.edit.snap.cln",
                "Snap to Construction Lines (snap to footpoint on line)"));

        colorsPanel.add(colorsOptionsPanel);
        Components.setTitledBorder(colorsOptionsPanel,
                Settings.getLanguage("interactive.conpref.border.colors","Construction Tools Colors"));
        colorsOptionsPanel.add(constructionColorLabel);
        constructionColorLabel.setText(Settings.getLanguage("interactive.conpref.colors.construction.name",
                "Display Color of Construction Tools :")+" ");
        constructionColorSwatch.setToolTipText(
                Settings.getLanguage("interactive.conpref.colors.construction.tooltip",
                        "Click to edit constructions color"));
        // The swatch carries no text, so the 60x20 preferred size and the black border are what
        // give it a visible area that can be clicked.
        constructionColorSwatch.setPreferredSize(new Dimension(60,20));
        constructionColorSwatch.addMouseListener(this);
        constructionColorSwatch.setOpaque(true);
        constructionColorSwatch.setBackground(constructionColor);
        constructionColorSwatch.setBorder(BorderFactory.createLineBorder(Color.black));
        colorsOptionsPanel.add(constructionColorSwatch);

        colorsOptionsPanel.add(highlightColorLabel);
        highlightColorLabel.setText(Settings.getLanguage("interactive.conpref.colors.highlight.name",
                "Highlight Color for Selected Construction Tools :")+" ");
        highlightColorSwatch.setToolTipText(Settings.getLanguage("interactive.conpref.colors.highlight.tooltip",
                "Click to edit highlight color"));
        highlightColorSwatch.setPreferredSize(new Dimension(60,20));
        highlightColorSwatch.addMouseListener(this);
        highlightColorSwatch.setOpaque(true);
        highlightColorSwatch.setBackground(highlightColor);
        highlightColorSwatch.setBorder(BorderFactory.createLineBorder(Color.black));
        colorsOptionsPanel.add(highlightColorSwatch);

        this.manager=manager;
        // Pushes the initial widget state into the manager's memory. No radio is selected and both
        // boxes are unchecked, so the manager ends up with proximity 8, SNAP_TO_VISIBLE_OBJECTS,
        // INTERSECTION_VISIBLE_OBJECTS and both must-snap flags false, plus these colours if the
        // manager accepts them. Nothing is saved to the package here.
        copyPanelToPreferences();
    }

    /**
     * Each swatch opens a chooser seeded with its current colour. Cancelling returns null and
     * leaves the colour unchanged. A chosen colour updates only the local field and the swatch
     * until copyPanelToPreferences runs.
     */
    public void mouseClicked(MouseEvent e)
    {
        if(e.getSource()==highlightColorSwatch){
            Color color=JColorChooser.showDialog(this,
                    Settings.getLanguage("interactive.conpref.choose.highlightcolor.title","Choose Highlight Color"),
                    highlightColor);
            if(color!=null)
            {
                highlightColor=color;
                highlightColorSwatch.setBackground(highlightColor);
            }
        }

        if(e.getSource()==constructionColorSwatch){
            Color color=JColorChooser.showDialog(this,
                    Settings.getLanguage("interactive.conpref.choose.con.color.title","Choose Constructions Color"),
                    constructionColor);
            if(color!=null)
            {
                constructionColor=color;
                constructionColorSwatch.setBackground(constructionColor);
            }
        }
    }
    //EMPTY
    public void mousePressed(MouseEvent e)
    {                        }
    public void mouseReleased(MouseEvent e)
    {                        }
    public void mouseEntered(MouseEvent e)
    {                        }
    public void mouseExited(MouseEvent e)
    {                        }

    /**
     * Returns this panel itself, so callers can place it wherever a JComponent is expected.
     */
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * The proximity text is parsed first, so text that is not an integer, such as "8.5" or an
     * empty field, throws NumberFormatException before any setter runs. In the nested choices the
     * first selected radio wins, and when no radio is selected the visible-objects code is used.
     * The manager may ignore the colour setters.
     */
    public void copyPanelToPreferences()
    {
        manager.setSnapProximity(Integer.parseInt(proximityField.getText()));

        manager.setMethodSnapTo(snapSelectedObjectRadio.isSelected()?
                ConstructionPreferenceManager.SNAP_TO_OBJECT:
                snapDatasetRadio.isSelected()?
                        ConstructionPreferenceManager.SNAP_TO_SELECTED_DATASET
                                :ConstructionPreferenceManager.SNAP_TO_VISIBLE_OBJECTS);

        manager.setIntersectionMethod(intersectSelectedRadio.isSelected()?
                ConstructionPreferenceManager.INTERSECTION_OBJECT:
                intersectDatasetRadio.isSelected()?
                        ConstructionPreferenceManager.INTERSECTION_SELECTED_DATASET
                                :ConstructionPreferenceManager.INTERSECTION_VISIBLE_OBJECTS);

        manager.setMustSnapToCPT(snapCptCheckBox.isSelected());
        manager.setMustSnapToCLN(snapClnCheckBox.isSelected());
        manager.setConstructionColor(constructionColor);
        manager.setHighlightColor(highlightColor);
    }

    /**
     * Mirrors copyPanelToPreferences in the other direction. A snap or intersection code matching
     * no case, such as 5, leaves the current radio selection as it is because neither switch has a
     * default branch.
     */
    public void copyPreferencesToPanel()
    {
        int proximity=manager.getSnapProximity();
        // Writes the number back as plain decimal text, which the parseInt in
        // copyPanelToPreferences reads again unchanged.
        proximityField.setText(""+proximity);

        switch(manager.getMethodSnapTo())
        {
            case ConstructionPreferenceManager.SNAP_TO_OBJECT:
                snapSelectedObjectRadio.setSelected(true);
                break;
            case ConstructionPreferenceManager.SNAP_TO_SELECTED_DATASET:
                snapDatasetRadio.setSelected(true);
                break;
            case ConstructionPreferenceManager.SNAP_TO_VISIBLE_OBJECTS:
                snapVisibleRadio.setSelected(true);
                break;
        }
        switch(manager.getIntersectionMethod())
        {
            case ConstructionPreferenceManager.INTERSECTION_OBJECT:
                intersectSelectedRadio.setSelected(true);
                break;
            case ConstructionPreferenceManager.INTERSECTION_SELECTED_DATASET:
                intersectDatasetRadio.setSelected(true);
                break;
            case ConstructionPreferenceManager.INTERSECTION_VISIBLE_OBJECTS:
                intersectVisibleRadio.setSelected(true);
                break;
        }

        snapCptCheckBox.setSelected(manager.mustSnapToCPT());
        snapClnCheckBox.setSelected(manager.mustSnapToCLN());
        // The colour fields are overwritten as well as the swatches, so a later
        // copyPanelToPreferences sends back the manager's colours unless the user picks new ones.
        constructionColor=manager.getConstructionColor();
        constructionColorSwatch.setBackground(constructionColor);
        highlightColor=manager.getHighlightColor();
        highlightColorSwatch.setBackground(highlightColor);
    }

    /**
     * Typing in the proximity field does not validate the text or push it to the manager; the text
     * is read only in copyPanelToPreferences.
     */
    public void keyPressed(KeyEvent event)
    {
       
    }

    public void keyReleased(KeyEvent event)
    {        }
    public void keyTyped(KeyEvent event)
    {        }
    /**
     * Clicks on the radios and checkboxes arrive here but change nothing in the manager; their
     * state is read in copyPanelToPreferences.
     */
    public void actionPerformed(ActionEvent event)
    {
       
    }
}
