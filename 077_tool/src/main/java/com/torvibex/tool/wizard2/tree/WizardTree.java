/*
 * Shows a WizardGroup hierarchy as a Swing JTree and turns each selection into an action. Picking
 * a wizard node looks up the extension named in its declaration and activates the wizard by
 * internal name under a busy cursor. The selection is then cleared, so the tree never keeps a
 * selection. The expand methods walk whatever model the tree currently holds. That model is built
 * from the root in the constructor and rebuilt by resetTree.
 */
package com.torvibex.tool.wizard2.tree;

import com.explodingpixels.widgets.TreeUtils;
import com.torvibex.tool.application.ToolAppExtension;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class represents a tree of wizard and wizard groups.
 */

public final class WizardTree implements TreeSelectionListener
{
    /**
     * Used only to find the extension that owns a selected wizard.
     */
    private ToolApplication application;
    /**
     * Kept so resetTree can rebuild the model from the same root after its children change.
     */
    private WizardGroup root;

    private JTree tree;

    /**
     * Constructor of the class.
     * @param application Tool Application.
     * @param root Root of the tree (group including wizard groups and wizards).
     */

    public WizardTree(ToolApplication application, WizardGroup root)
    {
        this.application = application;
        this.root = root;

        tree = OrbitComponents.createTree();
        tree.setModel(new DefaultTreeModel(this.root));
        // Registering here sends every selection change, including the one caused by
        // clearSelection, through valueChanged.
        tree.addTreeSelectionListener(this);
    }

    /**
     * Gets the tree.
     * @return The tree.
     */

    public final JTree getComponent()
    {
        return tree;
    }

    /**
     * Resets the tree with the current root (group including wizard groups and wizards).
     */

    public final void resetTree()
    {
        // A fresh model makes the tree re-read the root's children. The JTree drops the expansion
        // state it kept for the old model, so expanded rows collapse.
        tree.setModel(new DefaultTreeModel(root));
    }

    /**
     * Expands all the rows of the tree.
     */

    public final void expandRowsTree()
    {
        // getRowCount is re-read each pass, and expanding a row adds its children as new rows
        // below it. The loop therefore also reaches those new rows and opens nested levels, not
        // just the rows visible at the start.
        for (int row = 0; row < tree.getRowCount(); row++)
        {
            tree.expandRow(row);
        }
    }

    /**
     * Expands the rows containing a specific wizard group.
     * @param expandedGroup Wizard group to be expanded.
     * @param expandMappingGroups Expands the mapping groups.
     * @param expandAssetInventoryGroups Expands the asset inventory groups.
     */

    public final void expandRowsTree(WizardGroup expandedGroup, boolean expandMappingGroups, boolean expandAssetInventoryGroups)
    {
        // A null group returns before anything is expanded, including mapping and asset inventory
        // groups.
        if (expandedGroup == null)
        {
            return;
        }

        // The cast holds because both the constructor and resetTree install a DefaultTreeModel.
        DefaultTreeModel defaultTreeModel = (DefaultTreeModel)tree.getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)defaultTreeModel.getRoot();

        for (int rootIndex = 0; rootIndex < rootNode.getChildCount(); rootIndex++)
        {
            TreeNode treeNode = rootNode.getChildAt(rootIndex);

            if (treeNode instanceof WizardGroup)
            {
                WizardGroup rootGroup = (WizardGroup)treeNode;

                // Compared by identity, so a different group object with the same display name
                // does not match.
                if (rootGroup == expandedGroup)
                {
                    // getPath follows WizardGroup.getParent, which returns the containing group,
                    // to build the path from the root.
                    TreeUtils.expandPathOnEdt(tree, new TreePath(rootGroup.getPath()));

                    for (int mappingGroupIndex = 0; mappingGroupIndex < rootGroup.getChildCount(); mappingGroupIndex++)
                    {
                        TreeNode internalTreeNode = rootGroup.getChildAt(mappingGroupIndex);

                        if (internalTreeNode instanceof WizardGroup)
                        {
                            WizardGroup internalRootGroup = (WizardGroup)internalTreeNode;

                            if (expandMappingGroups && internalRootGroup.isMappingGroup())
                            {
                                TreeUtils.expandPathOnEdt(tree, new TreePath(internalRootGroup.getPath()));
                            }

                            if (expandAssetInventoryGroups && internalRootGroup.isAssetInventoryGroup())
                            {
                                TreeUtils.expandPathOnEdt(tree, new TreePath(internalRootGroup.getPath()));
                            }
                        }
                    }

                    // Returning here skips every root group after the match. For root order M, E,
                    // N with E requested, M may open under the flags and E opens, but N is never
                    // checked.
                    return;
                }
                else
                {
                    // Root groups placed before the requested one are still expanded when they
                    // carry a requested flag.
                    if (expandMappingGroups && rootGroup.isMappingGroup())
                    {
                        TreeUtils.expandPathOnEdt(tree, new TreePath(rootGroup.getPath()));
                    }

                    if (expandAssetInventoryGroups && rootGroup.isAssetInventoryGroup())
                    {
                        TreeUtils.expandPathOnEdt(tree, new TreePath(rootGroup.getPath()));
                    }
                }
            }
        }
    }

    @Override
    public final void valueChanged(TreeSelectionEvent treeSelectionEvent)
    {
        try
        {
            TreePath selectionPath = treeSelectionEvent.getNewLeadSelectionPath();

            // A clear selection, including the one at the end of this method, gives a null lead
            // path. That path stops here without any action.
            if (selectionPath == null)
            {
                return;
            }

            TreeNode selectedNode = (TreeNode)selectionPath.getLastPathComponent();

            if (selectedNode instanceof WizardDeclaration)
            {
                WizardDeclaration wizardDeclaration = (WizardDeclaration)selectedNode;

                ToolAppExtension toolAppExtension = application.findExtension(wizardDeclaration.getExtensionName());

                if (toolAppExtension == null)
                {
                    // The failure is only logged; the selection is still cleared below.
                    Message.print("WizardTree", "Unable to find extension '" + wizardDeclaration.getExtensionName() + "'");
                }
                else
                {
                    Message.print("WizardTree", "Activation of wizard '" + wizardDeclaration.getInternalName() + "' in extension '" + wizardDeclaration.getExtensionName() + "'");

                    CursorManager.setBusyCursor();

                    try
                    {
                        toolAppExtension.activateWizard(wizardDeclaration.getInternalName());
                    }
                    finally
                    {
                        // The finally clears the busy cursor even if activation throws. The
                        // exception then reaches the outer catch and is logged.
                        CursorManager.clearBusyCursor();
                    }
                }
            }

            // Runs for groups and wizards alike. Clicking the same wizard again therefore fires a
            // new selection and reactivates it.
            tree.clearSelection();
        }
        catch(Exception exception)
        {
            // Any exception is logged and swallowed, so it does not propagate to the code that
            // delivered the selection event.
            Message.printError("WizardTree", exception, "Error while processing selection event");
        }
    }
}
