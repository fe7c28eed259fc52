/*
 * Viewport edit function that opens a property dialog for the currently selected annotation
 * objects. The constructor builds a tool action with this object as its listener, plus a button
 * for that action. Triggering the action runs actionPerformed, which reads the selection from the
 * shared function context, picks an editor by the annotation type of the first selected object and
 * hands that editor the whole selection. The class also acts as the PropertiesContext of those
 * editors, resolving parent component, repaint, scale and viewport through the context's manager.
 */
package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Areas;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.annotation.Points;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.annotation.properties.AreaProperties;
import com.torvibex.orbitx.uif.annotation.properties.LineProperties;
import com.torvibex.orbitx.uif.annotation.properties.PointProperties;
import com.torvibex.orbitx.uif.annotation.properties.PropertiesContext;
import com.torvibex.orbitx.uif.annotation.properties.ScaledTextProperties;
import com.torvibex.orbitx.uif.annotation.properties.UnscaledTextProperties;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

public final class ShowPropertiesFunction
  extends AbstractFunction
  implements PropertiesContext, ToolAction.Listener
{
  public static final String NAME = "Show Annotation Graphic Properties";

  //--------------------------------------------------------------- Variables --

  private AnnotationFunctionContext functionContext;

  /**
   * Created in the constructor; enabling, the display icon and the button all derive from it, and
   * actionPerformed ignores any other action.
   */
  private ToolAction startAction;
  private JButton button;

  /**
   * Each editor is created on first use of its kind and then reused, so it keeps its window and
   * modifier set across later invocations.
   */
  private PointProperties pointProperties;
  private LineProperties lineProperties;
  private AreaProperties areaProperties;
  private ScaledTextProperties scaledTextProperties;
  private UnscaledTextProperties unscaledTextProperties;

  //--------------------------------------------------------------- Accessors --

  public final ToolAction getStartAction()
  {
    return startAction;
  }


  public final AnnotationFunctionContext getAnnotationFunctions()
  {
    return functionContext;
  }


  public final JButton getButton()
  { return button; }


  @Override
  public final String getName()
  { return NAME; }


  @Override
  public final String getDisplayName()
  { return getName(); }


  @Override
  public final Image getDisplayIcon()
  { return getDisplayIcon(startAction); }


  @Override
  public final ViewportFunctionGroup getGroup()
  { return functionContext; }


  public final boolean isSelectFunction()
  { return false; }


  public final boolean isEditFunction()
  { return true; }


  @Override
  public final void setEnabled(boolean enabled)
  { startAction.setEnabled(enabled); }


  /**
   * Only the start action is handled, and nothing happens when the selection is null. Otherwise
   * the type of objects[0] alone decides which editor receives the full array; each editor then
   * filters the objects by its own kind when applying.
   */
  public final void actionPerformed(ToolAction action)
  {
    if (action == startAction)
    {
      SelectedAnnotation selectedAnnotation;
      SpatialInformationObject[] objects;
      SpatialInformationObject object;
      int type;

      if ((selectedAnnotation = functionContext.getSelectedObject()) == null)
        return;

      objects = selectedAnnotation.getObjects();
      // Assumes the selection holds at least one object; an empty array would throw here.
      object = objects[0];

      // -- notes are edited in their own dialog --

      if ((type = Annotations.getType(object)) == 102)
      {
        // The return skips the handle box reset, the changed flag and the repaint below for this
        // path.
        functionContext.editNote(object);
        return;
      }
      else
      {
        // Only one branch runs. A type matching none of the five kinds opens no dialog but still
        // reaches the reset and the changed flag below.
        if (Points.hasType(type))
        {
          if (pointProperties == null) pointProperties = new PointProperties(this);
          pointProperties.edit(objects);
        }
        else if (Lines.hasType(type))
        {
          if (lineProperties == null) lineProperties = new LineProperties(this);
          lineProperties.edit(objects);
        }
        else if (Areas.hasType(type))
        {
          if (areaProperties == null) areaProperties = new AreaProperties(this);
          areaProperties.edit(objects);
        }
        else if (ScaledTexts.hasType(type))
        {
          if (scaledTextProperties == null) scaledTextProperties = new ScaledTextProperties(this);
          scaledTextProperties.edit(objects);
        }
        else if (UnscaledTexts.hasType(type))
        {
          if (unscaledTextProperties == null) unscaledTextProperties = new UnscaledTextProperties(this);
          unscaledTextProperties.edit(objects);
        }
      }

      // Runs once the editor's edit call returns, whatever the dialog result, so the data set is
      // flagged as changed even when nothing was applied.
      functionContext.getHandleBoxManager().resetHandleBoxes();
      functionContext.getCurrentDataSet().setHasChanged(true);
      updateView();
    }
  }


  @Override
  public final Cursor getActiveCursor()
  { return null; }


  @Override
  public final void deactivate()
  {
  }


  public final boolean addToContextMenu(JPopupMenu menu)
  { return false; }


  /**
   * This and the next three methods serve the editors as PropertiesContext. Each resolves through
   * the context's manager at call time, so the manager and its viewport must exist whenever an
   * editor calls them.
   */
  @Override
  public final Component getParentComponent()
  { return functionContext.getManager().getViewportComponent().getComponent(); }


  @Override
  public final void updateView()
  { functionContext.getManager().getViewportComponent().getComponent().repaint(); }


  /**
   * Scale of the current work set; the scaled text editor multiplies its callout offset by it.
   */
  @Override
  public final double getRenderToSystemScale()
  { return functionContext.getManager().getViewDefinition().getWorkSet().getRenderToSystemScale(); }


  @Override
  public final I_ViewportComponent getViewportComponent()
  { return functionContext.getManager().getViewportComponent(); }

  //----------------------------------------------------------- Constructor(s) --
  /**
   * Creates a new show properties function for the given annotation function
   * context.
   *
   * @param functionContext   A function context that provides access to 
   *                          internal functions and variables.
   */
  public ShowPropertiesFunction(AnnotationFunctionContext functionContext)
  {
    // -- store relations --

    this.functionContext = functionContext;


    // -- create actions and buttons --

    startAction = ToolActionFactory.create(
      "annotationeditor_show_properties", "uif.annotationeditor.show.properties",
      "Properties", "Shows the properties of an annotation object", this);

      // Created only after startAction is assigned, because the button is derived from that
      // action.
      button = startAction.createButton();
  }
}
