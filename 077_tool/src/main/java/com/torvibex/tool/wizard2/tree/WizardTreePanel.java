/*
 * Shows the JTree of a WizardTree in a borderless scroll pane. It installs a renderer and a
 * selection model that both ask each WizardDeclaration node whether it is enabled. Other nodes,
 * such as groups, are always drawn enabled and may always be selected. Enabled state is read at
 * paint and selection time, so a change is enforced at once for selection but only shows after
 * repaintTree.
 */
package com.torvibex.tool.wizard2.tree;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * This class shows a wizard tree in a scroll pane. Disabled wizards are greyed and cannot be
 * selected.
 */
public final class WizardTreePanel
{
    private WizardTree tree;
    private JScrollPane scrollPane;

    public WizardTreePanel(WizardTree tree)
    {
        this.tree = tree;
        JTree jtree = tree.getComponent();
        // With the root hidden, root handles let the top-level groups still be expanded and
        // collapsed.
        jtree.setRootVisible(false);
        jtree.setShowsRootHandles(true);
        jtree.setCellRenderer(new DefaultTreeCellRenderer()
        {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded,
                    boolean leaf, int row, boolean focus)
            {
                // The base renderer sets text, icon and colours first; only the enabled flag is
                // overridden afterwards.
                super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, focus);
                setEnabled(!(value instanceof WizardDeclaration) || ((WizardDeclaration)value).isEnabled());
                return this;
            }
        });
        // DefaultTreeSelectionModel routes its single-path setSelectionPath and addSelectionPath
        // through these two array methods, so filtering here covers both.
        jtree.setSelectionModel(new DefaultTreeSelectionModel()
        {
            @Override
            public void setSelectionPaths(TreePath[] paths)
            {
                super.setSelectionPaths(allowed(paths));
            }

            @Override
            public void addSelectionPaths(TreePath[] paths)
            {
                super.addSelectionPaths(allowed(paths));
            }

            private TreePath[] allowed(TreePath[] paths)
            {
                // Paths ending in a disabled wizard are left out
                ArrayList<TreePath> allowed = new ArrayList<TreePath>();
                // A null argument is treated as empty. For example, selecting a group path
                // together with a disabled wizard path keeps only the group path. Clicking a lone
                // disabled wizard yields an empty array, which clears the selection.
                for (TreePath path : paths == null ? new TreePath[0] : paths)
                {
                    Object node = path.getLastPathComponent();
                    if (!(node instanceof WizardDeclaration) || ((WizardDeclaration)node).isEnabled())
                        allowed.add(path);
                }
                return allowed.toArray(new TreePath[0]);
            }
        });
        scrollPane = new JScrollPane(jtree);
        scrollPane.setBorder(null);
    }

    public final JComponent getComponent()
    {
        return scrollPane;
    }

    public final WizardTree getTree()
    {
        return tree;
    }

    /**
     * Repaints the tree, for example after wizards were enabled or disabled.
     */
    public final void repaintTree()
    {
        // Only repaints; no tree model event is fired, so the structure and expansion are
        // unchanged.
        tree.getComponent().repaint();
    }
}
