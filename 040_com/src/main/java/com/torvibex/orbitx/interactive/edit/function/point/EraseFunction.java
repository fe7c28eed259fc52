/*
 * Erases the selected objects where they fall under the fence drawn in the viewport, and records
 * the result as one editor transaction. The constructor builds a start action, initially disabled,
 * and registers it with the keyboard manager; the toolbar button and setEnabled both work through
 * that same action. When the action fires, actionPerformed reads the fence path from the fence
 * function group and falls back to selecting objects inside the fence when nothing is selected. It
 * then clips each object's geometry and commits the deletions and updates together.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.clip.Clip;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.interactive.fence.function.SelectObjectsFunction;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.geom.Area;

import javax.swing.JToolBar;

public final class EraseFunction extends AbstractFunction
        implements ViewportFunction, ToolAction.Listener {
    public static final String NAME="EraseFunction";
    private EditFunctionContext editContext;
    private ToolAction startAction;
    public EraseFunction(EditFunctionContext editContext) {
        this.editContext=editContext;
        // Created disabled, so the action stays inert until setEnabled(true) is called.
        startAction = ToolAction.create("", "interactive.editeditor.erase", this);
        startAction.setEnabled(false);
        
        // Also handed to the keyboard manager, alongside the button made in addToToolBar; both
        // carry this one action object, which actionPerformed checks by identity.
        this.editContext.getManager().getKeyboardManager().add(startAction);
    }

    public ToolAction getStartAction() {
        return startAction;
    }

    public final ViewportFunctionGroup getGroup() {
        return editContext;
    }

    public final String getName() {
        return NAME;
    }

    public final String getDisplayName() {
        return startAction.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    public final void addToToolBar(JToolBar toolBar) {
        //Adds the erase function to the toolbar
        toolBar.add(startAction.createButton());
    }

    public final void setEnabled(boolean enabled) {
        //Enables or disables the erase function
        startAction.setEnabled(enabled);
    }

    /**
     * No cursor is supplied, and the setter and lifecycle hooks below do nothing, because the
     * whole erase runs synchronously inside actionPerformed.
     */
    public Cursor getActiveCursor() {
        return null;
    }

    public void setActiveCursor(Cursor cursor) {
    }

    public void deactivate() {
    }

    public void close() {
    }

    /**
     * Ignores any action other than startAction. The busy cursor is set first and the finally
     * block clears it on every exit, including the early returns and any exception, which is
     * logged rather than rethrown.
     */
    public void actionPerformed(ToolAction action) {
        if(action==startAction) {
            try {
                CursorManager.setBusyCursor();
                // Looked up by its registered group name; if the lookup or the cast fails, the
                // exception lands in the catch block and nothing is erased.
                FenceFunctionGroup group = (FenceFunctionGroup)
                                editContext.getManager().findFunctionGroup(
                                "FenceFunctionGroup");
                
                SPath path = group.getDataSet().getPath();
                // A missing fence, or one with no parts, leaves nothing to clip against, so the
                // method returns before it reads the selection.
                if(path==null || path.getPartCount()==0) {
                    return;
                }
                ObjectList objectList = editContext.getDataSetEditor().getSelectedObjects();
                ObjectWrapper[] wra = objectList.list();
                // With nothing selected, the fence's own select function is run and the same
                // objectList is listed again to pick up the objects it chose; if that list is
                // still empty, nothing is erased.
                if(wra.length==0) {
                    SelectObjectsFunction selectFunction = group.getSelectObjectsFunction();
                    selectFunction.actionPerformed(selectFunction.getStartAction());
                    wra = objectList.list();
                    Message.print(NAME, "Found "+wra.length+" objects within fence");
                    if(wra.length==0) {
                        return;
                    }
                }
                Message.print(NAME, "Erasing "+wra.length+" objects");
                DataSetEditor editor = editContext.getDataSetEditor();
                
                // The fence path becomes an AWT Area, and the spatial objects of all selected
                // wrappers are gathered in selection order so that Clip.createOuterClip can derive
                // the single region aa that each object is clipped against.
                Area clipArea = new Area(path);
                SpatialObject[] out;
                out = new SpatialObject[wra.length];
                for(int q=0; q<out.length; q++) {
                    out[q]=wra[q].getObject().getSpatialObject();
                }
                Area aa = Clip.createOuterClip(clipArea, out);
                // The transaction is built over the same wrappers; each update object gives a
                // read-only copy, used as clip input, and an updateable copy that receives the
                // result.
                Transaction trans = new Transaction(editor, "Erase", wra);
                UpdateList list = trans.getUpdateList();
                for(int q=0; q<list.size(); q++) {
                    UpdateObject obj = list.get(q);
                    // The model's spatial geometry code and the object's type must match one of
                    // the three pairs below; an object that matches none is never marked, so the
                    // commit leaves it as it is.
                    int geom = obj.getModelDefinition().getSpatialGeometry();
                    int type = obj.getReadOnlyObject().getSpatialObject()
                                    .getType();
                    // Point, line and area geometries are clipped separately
                    if(geom==0 && type==1) {
                        SpatialPoint p = (SpatialPoint)
                                obj.getReadOnlyObject().getSpatialObject();
                        SpatialPoint clipped = Clip.clipPoint(aa, true, p);
                        // A null result deletes the object. A result that is the very same
                        // instance means clipping changed nothing, so the object is not marked.
                        // Any other result has its coordinates copied into the updateable point.
                        if(clipped==null) {
                            obj.setDeleted();
                        } else if(clipped != p) {
                            SpatialPoint s = (SpatialPoint)
                                        obj.getUpdateableObject().getSpatialObject();
                            s.setCoordinates(clipped.getCoordinates());
                            obj.setUpdated();
                        }
                    } else if(geom==1 && type==5) {
                        SpatialPath p = (SpatialPath)
                                obj.getReadOnlyObject().getSpatialObject();
                        SpatialPath clipped = Clip.clipLine(aa, true, p);
                        // Same three outcomes as for points, except that the clipped line's whole
                        // path replaces the updateable path.
                        if(clipped==null) {
                            obj.setDeleted();
                        } else if(clipped != p) {
                            SpatialPath s = (SpatialPath)
                                        obj.getUpdateableObject().getSpatialObject();
                            s.setPath(clipped.getPath());
                            obj.setUpdated();
                        }
                    } else if(geom==2 && type==6) {
                        SpatialPath p = (SpatialPath)
                                obj.getReadOnlyObject().getSpatialObject();
                        SpatialPath clipped = Clip.clipArea(aa, true, p);
                        if(clipped==null) {
                            obj.setDeleted();
                        } else if(clipped != p) {
                            SpatialPath s = (SpatialPath)
                                        obj.getUpdateableObject().getSpatialObject();
                            s.setPath(clipped.getPath());
                            obj.setUpdated();
                        }
                    }
                }
                // The deletions and updates marked above take effect together only here; an
                // exception earlier skips the commit.
                trans.commit();
            } catch(Exception e) {
                Message.printError(NAME, e, "Error while erasing objects");
            } finally {
                CursorManager.clearBusyCursor();
            }
        }
    }
}
