/*
 * Shows one button, made from a tool action, as both the renderer and the editor of table cells,
 * so every cell that uses this object paints and edits with the same button instance. The editor
 * keeps a single listener slot, reports cancel and stop to it with a null source, and carries no
 * value of its own.
 */
package com.torvibex.orbitx.uif.util.table;

import com.torvibex.tool.action.ToolAction;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ToolActionCell implements javax.swing.table.TableCellEditor, TableCellRenderer
    {
    private CellEditorListener editorListener;
    private JButton button;

    public ToolActionCell(ToolAction toolAction, boolean drawIcon, boolean drawText, boolean drawBackground, boolean drawBorder)
        {
        button = toolAction.createButton(drawIcon, drawText, drawBackground);
        // Clearing opacity and border painting lets the table's own cell background and grid show
        // around the button.
        button.setOpaque(false);
        button.setBorderPainted(false);
        }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
        return button;
        }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
        return button;
        }

    @Override
    public void addCellEditorListener(CellEditorListener l)
        {
        // Only one listener is kept: adding a second replaces the first.
        editorListener = l;
        }

    @Override
    public void cancelCellEditing()
        {
        if (editorListener != null)
            editorListener.editingCanceled(null);
        }

    @Override
    public Object getCellEditorValue()
        {
        // The cell holds no data to hand back, so the table always receives null as the edited
        // value.
        return null;
        }

    @Override
    public boolean isCellEditable(EventObject anEvent)
        {
        // Every event starts editing, so the first click can reach the button instead of only
        // selecting the row.
        return true;
        }

    @Override
    public void removeCellEditorListener(CellEditorListener l)
        {
        editorListener = null;
        }

    @Override
    public boolean shouldSelectCell(EventObject anEvent)
        {
        return true;
        }

    @Override
    public boolean stopCellEditing()
        {
        if (editorListener != null)
            editorListener.editingStopped(null);
        return true;
        }
    }
