/*
 * Builds the slice editor of the pie chart legend: a table of slices backed by
 * PiechartRecordsTableModel, with buttons that add, remove, reorder, label and color rows.
 * loadSlices copies the slices of a LayoutSetup's pie chart properties into the table model.
 * saveSlices writes back the model's slices that name an attribute, replacing what was there.
 * actionPerformed sends each button to the model. The random-colors button instead opens a window
 * holding a color range panel, and that window's buttons call apply to color the rows along the
 * range. closeSiblings hides that window and drops it.
 */
package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.renderer.PieChartRenderer;
import com.torvibex.orbit.core.render.style.PieChartProperties;
import com.torvibex.orbit.core.render.style.PieChartSlice;
import com.torvibex.orbit.core.render.style.PieChartStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.classification.range.ColorRangeEditorPanel;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PiechartSlicesPanel extends A_SlicePanel implements ButtonWindow.ButtonListener, ToolAction.Listener
{
    private PiechartPanel piechartPanel;
    
    // GUI -----
    
    private JPanel panel = OrbitComponents.createPanel();
    /**
     * Holds the slice list; this panel only calls into it and never touches the slices directly.
     */
    private PiechartRecordsTableModel recordsModel;
    
    private ToolAction addSliceAction;
    private ToolAction removeSliceAction;
    private ToolAction moveUpAction;
    private ToolAction moveDownAction;
    private ToolAction autoLabelAction;
    private ToolAction clearLabelAction;
    private ToolAction autoColorAction;
    
    /**
     * setModel only forwards the data set and model definition to this editor.
     */
    private SliceAttributeCellEditor attributeEditor;
    
    private JTable table;
    
    // Open Dialog --
    
    private ComponentWindow colorWindow;
    /**
     * Built on the first color press and kept when the window is dropped, so the chosen range
     * survives closeSiblings.
     */
    private ColorRangeEditorPanel colorRangePanel;
   
    
    //--  Constructor ---------------

    public PiechartSlicesPanel(PiechartPanel piechartPanel_)
    {
        piechartPanel = piechartPanel_;

        addSliceAction = ToolActionFactory.create("add_slice", "datasetproperties.legend.classification.add", "Add", "Add a record to the list", this);
        removeSliceAction = ToolActionFactory.create("remove_slice", "datasetproperties.legend.classification.remove", "Remove", "Remove a record from the list", this);
        moveUpAction = ToolActionFactory.create("up_slice", "datasetproperties.legend.classification.up", "Move Up", "Move a record up in the list", this);
        moveDownAction = ToolActionFactory.create("down_slice", "datasetproperties.legend.classification.down", "Move Down", "Move a record down in the list", this);
        autoLabelAction = ToolActionFactory.create("auto_label", "datasetproperties.legend.piechart.autolabel", "Auto Label", "Automatically label slice rows according their attributes.", this);
        clearLabelAction = ToolActionFactory.create("clear_label", "datasetproperties.legend.piechart.clearlabel", "Clear Labels", "Clear slice labels.", this);
        autoColorAction = ToolActionFactory.create("auto_color", "datasetproperties.legend.piechart.autocolor", "Random Colors", "Automatically assign random colors to slice rows.", this);
        

        recordsModel = new PiechartRecordsTableModel(5,piechartPanel);
        table = OrbitComponents.createTable(recordsModel);

        // Special renderers and editors
        
        SliceAttributeCellRenderer atcr = new SliceAttributeCellRenderer(this);
        attributeEditor = new SliceAttributeCellEditor(panel,piechartPanel);

        // The model does not override getColumnClass, so AbstractTableModel reports Object for
        // every column. All four calls therefore register on the same key, and this renderer and
        // editor serve all three columns.
        table.setDefaultRenderer(table.getColumnClass(0), atcr);
        table.setDefaultRenderer(table.getColumnClass(1), atcr);
        table.setDefaultEditor(table.getColumnClass(0), attributeEditor);        
        table.setDefaultEditor(table.getColumnClass(1), attributeEditor);    
        
        // Stop cell editing when the table loses focus
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);        
        
        JScrollPane jsp = OrbitComponents.createScrollPane(table);
        
        Components.setPreferredWidth(jsp, 400);
        Components.setPreferredHeight(jsp, 100);
        
        panel.setLayout(new BorderLayout());
        
        // Bottom buttons
        
        JPanel buttons = OrbitComponents.createPanel(new HorizontalLayout(0,0.0f)); 
        JPanel buttons2 = OrbitComponents.createPanel(new HorizontalLayout(0,1.0f)); 
        
        buttons.add(addSliceAction.createButton(), HorizontalLayout.place(0, 0.5f));
        buttons.add(removeSliceAction.createButton(), HorizontalLayout.place(3,0.5f));
        buttons.add(moveUpAction.createButton(), HorizontalLayout.place(3,0.5f));
        buttons.add(moveDownAction.createButton(), HorizontalLayout.place(3,0.5f));

        buttons2.add(autoColorAction.createButton(), HorizontalLayout.place(3,0.5f));
        buttons2.add(autoLabelAction.createButton(), HorizontalLayout.place(3,0.5f));
        buttons2.add(clearLabelAction.createButton(), HorizontalLayout.place(3,0.5f));
        
        
        JPanel bottomPanel = OrbitComponents.createPanel(new BorderLayout());
        bottomPanel.add(buttons,BorderLayout.WEST);
        bottomPanel.add(buttons2,BorderLayout.EAST);
        
        // Add parts
        panel.add(jsp,BorderLayout.CENTER);
        panel.add(bottomPanel,BorderLayout.SOUTH);
        
        panel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.piechart.records.title","Pie chart slices")));
    }

    //-- Get/Set ----------------------------
    
    public JComponent getComponent()
    {
        return panel;
    }
    
    public LegendEditorManager getManager()
    {
        return piechartPanel.getManager();
    }
    
    /**
     * Nothing else in this panel needs the data set or model definition.
     */
    public void setModel(I_DataSet ds_, ModelDefinition md_)
    {
        attributeEditor.setModel(ds_, md_);
    }
    
    
    final void loadSlices(LayoutSetup ls_)
    {
        // The layout's renderer must be a PieChartRenderer; otherwise the cast throws
        // ClassCastException.
        PieChartRenderer renderer = (PieChartRenderer)ls_.getRenderer();
        
        PieChartStyle chartStyle = renderer.getPieChartStyle();
        PieChartProperties chartProperties = (PieChartProperties)chartStyle.getProperties();

        // The list holds whatever objects getSlice returns, and the model edits them in place
        // through their setters.
        ArrayList slices = new ArrayList();

        for(int i=0; i<chartProperties.getSliceCount(); i++)
        {
            slices.add(chartProperties.getSlice(i));
        }

        recordsModel.setSlices(slices);
    }
    
    final void saveSlices(LayoutSetup ls_)
    {
        PieChartRenderer renderer = (PieChartRenderer)ls_.getRenderer();
        
        PieChartStyle chartStyle = renderer.getPieChartStyle();
        PieChartProperties chartProperties = (PieChartProperties)chartStyle.getProperties();
        
        // The properties are cleared first, then refilled in table order with only the rows that
        // name an attribute. A table of blank rows leaves the chart with no slices.
        chartProperties.clearSlices();
        
        ArrayList slices = recordsModel.getSlices();
        
        for(int i=0; i<slices.size(); i++)
        {
            chartProperties.addSlice((PieChartSlice)slices.get(i));
        }
    }
    
    public void actionPerformed(ToolAction origin_)
    {
        if(origin_ == addSliceAction)
        {
            recordsModel.addRow();
            
            // Scroll to last line
            
            int lastHeight = table.getHeight();
            // The rectangle starts at the table's current height, its bottom edge, and asks the
            // scroll pane to bring the end of the table into view.
            table.scrollRectToVisible(new Rectangle(0, lastHeight,1,100));
            
        }
        else if(origin_ == removeSliceAction)
        {
            // Always removes the last row, whatever is selected.
            recordsModel.removeRow();
        }
        else if(origin_ == moveUpAction)
        {
            // Moves the selected row; the selection stays at the old index because an update event
            // does not move it.
            recordsModel.moveRowUp(table.getSelectedRow());
        }
        else if(origin_ == moveDownAction)
        {
            recordsModel.moveRowDown(table.getSelectedRow());
        }
        else if(origin_ == autoLabelAction)
        {
            recordsModel.autoLabel();
        }
        else if(origin_ == clearLabelAction)
        {
            recordsModel.clearLabel();
        }
            

        else if(origin_ == autoColorAction)
        {
            // The range panel is built on the first press and reused on later presses; the window
            // is built again whenever it is missing.
            if(colorWindow == null)
            {
                if(colorRangePanel == null)
                    colorRangePanel = new ColorRangeEditorPanel();
                colorRangePanel.setBorder(OrbitBorders.createTitledBorder("Color Range"));
                
                // The range panel is wrapped in a window attached to this panel, with this object
                // as the listener, so the window's buttons reach buttonPressed.
                colorWindow = ButtonWindow.addButtons(
                        panel,
                        colorRangePanel,
                        null,
                        new int[] { 0, 1},
                        this,
                        false);                
            }

            // The window is shown on every press; if it is already open, it is simply shown again.
            colorWindow.getWindow().setVisible(true);
            
        }
            

    }
    
    //-- A_SlicePanel implementation --------------------------
    
    public void clear()
    {
        recordsModel.clear();
    }

    static boolean hasSlices(LayoutSetup ls_)
    {
        // Needs a PieChartRenderer, like loadSlices; returns true when the properties hold at
        // least one slice.
        PieChartRenderer renderer = (PieChartRenderer)ls_.getRenderer();
        
        PieChartStyle chartStyle = renderer.getPieChartStyle();

        PieChartProperties chp = (PieChartProperties)chartStyle.getProperties();
        
        if(chp.getSliceCount() > 0)
            return true;
        
        return false;
    }

    public void closeSiblings()
    {
        // Dropping the window makes the next color press build a new one around the same
        // colorRangePanel.
        if(colorWindow != null)
        {
            colorWindow.getWindow().setVisible(false);
            colorWindow = null;
        }
    }
    
    //-- Internal tools  --------------------------------------
 
    public void apply()
    {
        // colorRangePanel exists here, because only the window built around it calls
        // buttonPressed. Rows get colors spaced evenly along its range.
        recordsModel.autoColor(colorRangePanel);
    }
    
  
    public boolean buttonPressed(ButtonWindow bw_, int button_)
    {
        // The range is applied for button ids 0 and 4; every button returns true.
        if(button_ == 4 || button_ == 0)
            apply();
        
        return true;
    }

}
