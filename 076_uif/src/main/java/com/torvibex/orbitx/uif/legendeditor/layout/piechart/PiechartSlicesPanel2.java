/*
 * Lets the user pick one model attribute whose classification colours the pie chart slices, and
 * stores that choice in a LayoutSetup. Picking an attribute in the selection box calls
 * attributeSelected, which builds an AttributeNode tied to the "PieChart.SliceColors" parameter
 * group and shows a ClassificationUsePanel for it. That panel works through this object as its
 * context, reaching the manager, data set, model and a private PieChartRenderer. loadSlices
 * rebuilds the node and panel from the setup's slice colour modifier, and saveSlices turns the
 * current node back into one modifier. setModel must have given the box a model first, or loading
 * clears the panel and saving writes nothing.
 */
package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.LegendModel;
import com.torvibex.orbit.core.legend.model.LegendModelFactory;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PieChartRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class PiechartSlicesPanel2 extends A_SlicePanel implements ClassificationUsePanel.Context, AttributeSelectionBox.Listener {
    // The associated piechart panel
    private PiechartPanel piechartPanel;
    // A component allowing the user to select an attribute from the model
    private AttributeSelectionBox attributeBox;
    // The panel that deals with attribute classification if this option is used
    private ClassificationUsePanel classificationPanel;
    // A container for the classification panel
    private JPanel classificationContainer;
    // The main panel
    private JPanel mainPanel;
    // The renderer whose parameters are used for the slice colors
    private PieChartRenderer renderer;

    /**
     * Construct the slices panel.
     */
    PiechartSlicesPanel2(PiechartPanel piechartPanel) {
        this.piechartPanel = piechartPanel;
        // Create the attribute selection box
        attributeBox = new AttributeSelectionBox(this);
        // Meta attributes are offered in the box along with ordinary ones.
        attributeBox.setIncludeMetaAttributes(true);

        JPanel attributePanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        attributePanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("datasetproperties.legend.piechart.attribute", "Choose the attribute") + " : "));
        attributePanel.add(attributeBox.getComponent());

        classificationContainer = OrbitComponents.createPanel(new BorderLayout());

        // The attribute row sits at the top and the classification container takes the remaining
        // space, so a newly added classification panel fills the rest.
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(attributePanel, BorderLayout.NORTH);
        mainPanel.add(classificationContainer, BorderLayout.CENTER);

        // This fresh renderer is exposed through getRenderer for the classification panel, and it
        // is also the source of the slice colour parameter that saveSlices looks up.
        renderer = new PieChartRenderer();
    }

    @Override
    final JComponent getComponent() {
        return mainPanel;
    }

    @Override
    public final LegendEditorManager getManager() {
        return piechartPanel.getManager();
    }

    @Override
    public final I_DataSet getDataSet() {
        return getManager().getDataSet();
    }

    @Override
    public final ModelDefinition getModelDefinition() {
        return getManager().getModelDefinition();
    }

    @Override
    public final AttributeNode getAttributeNode() {
        // Null means no attribute is chosen yet, and saveSlices then writes nothing.
        if (classificationPanel == null) return null;
        return classificationPanel.getAttributeNode();
    }

    @Override
    public final AttributeSetDefinition getAttributeSetDefinition() {
        return attributeBox.getAttributeSetDefinition();
    }

    @Override
    public final AttributeDefinition getAttributeDefinition() {
        return attributeBox.getAttributeDefinition();
    }

    @Override
    public final Renderer getRenderer() {
        return renderer;
    }


    @Override
    public final String getFixedParameterGroup() {
        // The same literal is used in attributeSelected, loadSlices and saveSlices, so all four
        // must stay identical or loading and saving will miss each other's modifier.
        return "PieChart.SliceColors";
    }

    /**
     * This method is called when something is selected in the attribute box.
     */
    @Override
    public final void attributeSelected(
            AttributeSelectionBox box,
            I_DataSet dataSet,
            ModelDefinition modelDefinition,
            AttributeSetDefinition attributeSetDefinition,
            AttributeDefinition attributeDefinition) {
        // The old panel is closed and dropped before anything else, so a new selection never
        // leaves two panels alive.
        classificationContainer.removeAll();

        if (classificationPanel != null) {
            classificationPanel.close();
            classificationPanel = null;
        }

        // If either the set or the attribute is null, meaning "no attribute", the container is
        // left empty and only the layout is refreshed.
        if (attributeSetDefinition == null || attributeDefinition == null) {
            mainPanel.validate();
            mainPanel.repaint();
            return;
        }

        String parameterGroup = "PieChart.SliceColors";
        String[] parameterGroups = {parameterGroup};
        // The slice colour group is passed alone and also as the only entry of the group list.
        ClassificationUse attributeUse = new ClassificationUse(true, false, parameterGroup, parameterGroups);
        AttributeNode attributeNode = new AttributeNode(
                attributeSetDefinition.getName(),
                attributeDefinition.getName(),
                attributeUse);
        if (classificationPanel != null) classificationPanel.close();

        boolean showAmount = false;
        if (classificationPanel != null) showAmount = classificationPanel.getShowAmount();
        // The previous panel was already closed and set to null above, so showAmount stays false
        // here.
        classificationPanel = new ClassificationUsePanel(this, attributeNode, true, showAmount);
        classificationContainer.add(classificationPanel.getComponent(), BorderLayout.CENTER);
        
        mainPanel.validate();
        mainPanel.repaint();
    }

    @Override
    public final void closeSiblings() {
        // With no attribute chosen there is no panel, and this does nothing.
        if (classificationPanel != null) {
            classificationPanel.closeSiblings();
        }
    }

    @Override
    final void clear() {
        // The same teardown as an empty selection, except that the attribute box is left
        // untouched.
        classificationContainer.removeAll();
        if (classificationPanel != null) {
            classificationPanel.close();
            classificationPanel = null;
        }
        mainPanel.validate();
        mainPanel.repaint();
    }

    @Override
    final void setModel(I_DataSet dataSet, ModelDefinition modelDefinition) {
        // loadSlices and saveSlices both need the model held by the box, so this must run before
        // either of them.
        attributeBox.setModel(dataSet, modelDefinition);
    }


    /**
     * This method is called to reinit attributes box with the specified
     * LayoutSetup.
     */
    @Override
    final void loadSlices(LayoutSetup setup) {
        // Find a modifier that covers a single attribute
        Modifier modifier = setup.getModifierSet().find("PieChart.SliceColors", null);
        AttributeNode attributeNode = null;
        if (modifier != null) {
            AttributeQuery attributeQuery = modifier.getAttributeQuery();
            if (attributeQuery != null) {
                // Only a query naming exactly one attribute is restored; zero or several leave
                // attributeNode null and lead to clear below.
                if (attributeQuery.getSelectionCount() == 1) {
                    if (attributeBox.getModel() != null) {
                        // The found modifier is wrapped in a set of its own, so the legend model
                        // is built from it alone and not from the setup's other modifiers.
                        ModifierSet modifierSet = new ModifierSet();
                        modifierSet.add(modifier);
                        LegendModel legendModel = LegendModelFactory.createModel(attributeBox.getModel(), getRenderer(), modifierSet);
                        if (legendModel != null) {
                            AttributeNode legendAttribute = legendModel.findAttribute(
                                    attributeQuery.getAttributeSetName(),
                                    attributeQuery.getSelection(0).getName());
                            if (legendAttribute != null) {
                                if (legendAttribute.getAttributeUse() instanceof ClassificationUse) {
                                    ((ClassificationUse) legendAttribute.getAttributeUse()).setParameterGroupName("PieChart.SliceColors");
                                    attributeNode = legendAttribute;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Any failed step above ends here, which removes whatever panel was showing.
        if (attributeNode == null) {
            clear();
            return;
        }

        attributeBox.selectAttribute(attributeNode.getAttributeSetName(), attributeNode.getAttributeName());

        boolean showAmount = false;
        if (classificationPanel != null) showAmount = classificationPanel.getShowAmount();
        // The show-amount choice of the panel being replaced carries over to the new one.
        classificationPanel = new ClassificationUsePanel(this, attributeNode, true, showAmount);
        // The container is emptied before the add, so only the new panel is shown.
        classificationContainer.removeAll();
        classificationContainer.add(classificationPanel.getComponent(), BorderLayout.CENTER);
        mainPanel.validate();
        mainPanel.repaint();
    }

    /**
     * Saves the attributes
     *
     * @param setup The setup in which the output should be stored
     */
    @Override
    final void saveSlices(LayoutSetup setup) {
        AttributeNode attributeNode = getAttributeNode();
        if (attributeNode == null) return;
        // Without a model from setModel there is nothing to apply the legend to, so the setup is
        // left unchanged.
        if (attributeBox.getModel() == null) return;

        LegendModel legendModel = new LegendModel(new AttributeNode[]{getAttributeNode()});

        ParameterDescription parameterDescription = renderer.getParameterManager().find("PieChart.SliceColors");
        // Red is only the value the modifier is created with; the modifier then goes through
        // applyModel inside a one-element temporary set.
        Modifier modifier = Modifier.create(parameterDescription, Color.red);
        ModifierSet tmpModifierSet = new ModifierSet();
        tmpModifierSet.add(modifier);
        LegendModelFactory.applyModel(legendModel, attributeBox.getModel(), renderer, tmpModifierSet);
        // The modifier reaches the setup only after applyModel has run on it.
        setup.getModifierSet().add(modifier);
    }
}
