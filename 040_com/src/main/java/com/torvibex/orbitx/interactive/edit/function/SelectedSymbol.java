package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandledObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.ResizeBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RotateBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Angles;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * This class represents a symbol selected for editing.
 * It manages the various handles and operations available for editing symbols.
 */
public final class SelectedSymbol implements HandledObject, MoveBoxOperation.Listener,
                                             ResizeBoxOperation.Listener,
                                             RotateBoxOperation.Listener
{
  /** Rotate mode name */
  public static final String ROTATE = "rotate";
  /** Resize mode name */
  public static final String RESIZE = "resize";

  /** Rotation cursor */
  private static Cursor rotateCursor;
  /** Cursor for resize and move operations */
  private static Cursor moveCursor;
 
  /** Dataset Editor */
  private DataSetEditor editor;
  /** Selected Symbols */
  private ObjectList selection;

  
     
/////////////////////////////////////////////////////////////////
// constructors and finalizers

  /**
   * Creates a new selected symbol object 
   * @param editor DataSet Editor
   * @param selection initial selection
   */
  SelectedSymbol(DataSetEditor editor, ObjectList selection)
  {
    // A null selection falls back to the editor's current selection, so the methods below never
    // see a null list.
    this.editor = editor;
    this.selection = selection;

    if (this.selection==null)
      this.selection = editor.getSelectedObjects();

    // The cursors are static and created on first construction only, then shared by every
    // instance.
    if (rotateCursor==null)
      rotateCursor = CursorFactory.create("interactive.editeditor.rotate.cursor");
    if (moveCursor==null)
      moveCursor = new Cursor(Cursor.MOVE_CURSOR);
  }
  

  
/////////////////////////////////////////////////////////////////
// private methods

  /**
   * This method returns an object wrapper associated with a
   * single point symbol. If the object wrapper cannot be
   * associated with a single point symbol, this method returns null
   * @return single symbol found
   */
  private ObjectWrapper getSingleSymbolWrapper()
  {
    ObjectWrapper[] wrappers;
    ObjectWrapper wrapper;
    SpatialPoint point;

    wrappers = selection.list();
    // Empty and multi-object selections are both rejected; only one selected object can be edited
    // as a symbol.
    if (wrappers.length!=1)
      return null;
    
    wrapper = wrappers[0];
    if (wrapper.getModelDefinition().getSpatialObjectType()!=SpatialPoint.TYPE)
      return null;

    // The cast relies on the type check above. A point object holding more than one coordinate is
    // refused as well.
    point = (SpatialPoint)wrapper.getObject().getSpatialObject();
    if (point.getCoordinateCount()!=1)
      return null;
    
    return wrapper;
  }
  
  /**
   * Returns true if a single symbol is selected
   * @return true if a single symbol is selected
   */
  public final boolean isSingleSymbol()
  {
    ObjectWrapper wrapper;
    
    wrapper = getSingleSymbolWrapper();
    return wrapper != null;
  }
  
  
  /**
   * Returns true if the wrapped symbol uses the specified attribute.
   * The legend modifier must query exactly one attribute and have no
   * value ranges, and the object must have a single attribute set
   * for the queried definition.
   * @param wrapper object wrapper
   * @param attributeName attribute name to check
   * @return true if the symbol uses the specified attribute
   * @throws Exception if an error occurs while searching the attribute
   */
  private static boolean hasSingleAttribute(ObjectWrapper wrapper, String attributeName) throws Exception
  {
    Legend legend;
    LegendSetup setup;
    Modifier modifier;
    AttributeQuery query;
    AttributeSetDefinition definition;
    AttributeSet[] sets;
    int index;

    legend = wrapper.getDataSet().getLegend();
    
    // These checks match the ones in adjustAttribute, which repeats them before writing. Keep both
    // in step so a true result here means the attribute can be edited. adjustAttribute also
    // requires a renderer parameter of the same name.
    setup = legend.getForModel(wrapper.getModelId());
    if (setup==null)
      return false;

    modifier = setup.getModifierSet().find(attributeName, null);
    if (modifier==null)
      return false;

    query = modifier.getAttributeQuery();
    if (query==null)
      return false;
    
    if (query.getSelectionCount()!=1)
      return false;
    // Range-based modifiers map values to classes, not to a continuous value, so they cannot be
    // adjusted directly.
    if (modifier.getValueRangeCount()!=0)
      return false;

    definition = wrapper.getModelDefinition().findAttributeSet(query.getAttributeSetName());
    if (definition==null)
      return false;

    index = definition.indexOf(query.getSelection(0).getName());
    if (index<0)
      return false;
    
    sets = wrapper.getObject().getAttributeSets(wrapper.getDataSet(), wrapper.getModelDefinition(),
                                                definition);
    // The object must hold exactly one attribute set for the definition. With none or several,
    // there is no single value to read or change.
    if (sets.length!=1)
      return false;

    return true;
  }
  
  /**
   * This method looks up the specified attribute object and updates
   * its value based on the supplied arguments. If the object wrapper 
   * does not contain this attribute, does not use this attribute as 
   * a single attribute, or corresponds to a range-based attribute, 
   * this method will not modify anything.
   * @param update update object
   * @param attributeName attribute to update
   * @param value value modifier
   * @param additive true if the supplied value is added (or subtracted) to the current value
   * @param multiplicative true if the supplied value is multiplied (or divided) to the current value
   * @throws Exception if an error occurs while reading or storing values
   */
  private static void adjustAttribute(UpdateObject update,
                                      String attributeName,
                                      double value,
                                      boolean additive,
                                      boolean multiplicative) throws Exception
  {
    Legend legend;
    LegendSetup setup;
    Modifier modifier;
    ParameterDescription parameter;
    AttributeQuery query;
    AttributeSetDefinition definition;
    AttributeSet[] sets;
    Object currentObject;
    double currentValue;
    AttributeDefinition att;
    int index;
    Object obj;
    double nValue;

    legend = update.getDataSet().getLegend();
    
    setup = legend.getForModel(update.getModelId());
    if (setup==null)
      return;

    modifier = setup.getModifierSet().find(attributeName, null);
    if (modifier==null)
      return;

    parameter = setup.getRenderer().getParameterManager().find(attributeName);
    if (parameter==null)
      return;

    query = modifier.getAttributeQuery();
    if (query==null)
      return;
    
    if (query.getSelectionCount()!=1)
      return;
    if (modifier.getValueRangeCount()!=0)
      return;

    definition = update.getModelDefinition().findAttributeSet(query.getAttributeSetName());
    if (definition==null)
      return;

    index = definition.indexOf(query.getSelection(0).getName());
    if (index<0)
      return;

    att = definition.get(index);
    
    nValue = value;
    // An additive delta arrives in the standard unit and is converted into the modifier's unit
    // before being added to the stored value.
    if (additive)
      nValue = Modifier.fromStandardUnit(value, modifier.getValueUnit());
    
    sets = update.getUpdateableObject().getAttributeSets(update.getDataSet(),
                                                         update.getModelDefinition(), definition);
    if (sets.length!=1)
      return;

    currentObject = sets[0].getObjectAt(update.getUpdateableObject(), 
                                        definition, 
                                        definition.get(index), 
                                        index, null);
    // The stored value is read through its string form. A null or non-numeric value throws
    // NumberFormatException to the caller.
    currentValue = Double.parseDouble(""+currentObject);

    // When both flags are set, the addition is applied first and the sum is then multiplied by the
    // current value.
    if (additive)
      nValue = nValue + currentValue;
    if (multiplicative)
      nValue = nValue * currentValue;
    
    if (parameter.getContentType().isInstanceOf(ParameterContentType.ORIENTATION))
    {
      // Orientation values pass through the Angles helper for the modifier's unit. A missing unit
      // is treated as RAD, and any other unit leaves the value unchanged.
      if (modifier.getValueUnit()==null ||
          modifier.getValueUnit().equalsIgnoreCase("RAD"))
        nValue = Angles.rad(nValue);
      else if (modifier.getValueUnit().equalsIgnoreCase("DEG"))
        nValue = Angles.deg(nValue);
      else if (modifier.getValueUnit().equalsIgnoreCase("GON"))
        nValue = Angles.gon(nValue);
    }
    
    // The value is rebuilt through the attribute definition, so the stored object has the
    // attribute's own type.
    obj = att.valueFromString(""+nValue);
    sets[0].setObject(definition, index, obj);
    // The update must be flagged, or the transaction commit will not store the changed set.
    update.setUpdated();
  } 
  
  
  
/////////////////////////////////////////////////////////////////
// public methods
  
  /**
   * Returns true if the selected symbol uses the rotation
   * attribute. In that case, rotation can be performed 
   * by rotating attribute value directly.
   * @return true if the symbol uses an orientation attribute
   */
  public final boolean hasOrientationAttribute()
  {
    ObjectWrapper wrapper;
    
    wrapper = getSingleSymbolWrapper();
    if (wrapper==null)
      return false;
    
    try
    {
      return hasSingleAttribute(wrapper, "Symbol.Orientation");
    }
    catch (Exception e)
    {
      Message.printError("SelectedSymbol", e, "Error while checking orientation attribute");
    }

    return false;
  }

  /**
   * Returns true if the selected symbol uses the size
   * attribute. In that case, resize can be performed 
   * by resizing attribute value directly.
   * @return true if the symbol uses a size attribute
   */
  public final boolean hasSizeAttribute()
  {
    ObjectWrapper wrapper;
    
    wrapper = getSingleSymbolWrapper();
    if (wrapper==null)
      return false;
    
    try
    {
      return hasSingleAttribute(wrapper, "Symbol.Size");
    }
    catch (Exception e)
    {
      Message.printError("SelectedSymbol", e, "Error while checking size attribute");
    }

    return false;
  }
  
  
  
///////////////////////////////////////////////////////////////
// HandledObject implementation
  
  @Override
  public final HandleBox createHandleBox(Object mode)
  {
    Rectangle2D.Double box;
    try
    {
      ObjectWrapper wrapper;
      SpatialInformationObject object;
      SpatialPoint point;
      Point2D.Double center;
      Point2D.Double vCenter;
      
      wrapper = getSingleSymbolWrapper();
      if (wrapper==null)
        return null;
      object = editor.getTransformManager().getViewObject(wrapper); 
      point = (SpatialPoint)object.getSpatialObject();
      
      box = SelectedObjectsGroup.computeViewBounds(editor, selection);
      if (box==null)
        return null;

      // Modes are compared by identity, so callers must pass the ROTATE or RESIZE constants.
      if (mode==ROTATE)
      {
        RotateBoxOperation rOp;
        
        // The rotation pivot is the symbol's point in view coordinates, converted to component
        // coordinates for the operation.
        center = new Point2D.Double(point.getCoordinate(0).getX(),
                                    point.getCoordinate(0).getY());
        vCenter = editor.getTransformManager().toComponent(center);
        rOp = new RotateBoxOperation(box, this, vCenter, 
                                     false, editor.getTransformManager(), new HashMap<>());
        
        return new HandleBox(this, box, rotateCursor, 
                               new HandleOperation[] { rOp });
      }
      else if (mode==RESIZE)
      {
        Component comp;
        MoveBoxOperation mOp;
        ResizeBoxOperation rOp;

        comp = editor.getUIManager().getViewportComponent().getComponent();
        mOp = new MoveBoxOperation(this, comp);
        rOp = new ResizeBoxOperation(box, this, true, false, false);

        return new HandleBox(this, box, moveCursor, 
                             new HandleOperation[] { mOp, rOp });
      }
      else
        throw new IllegalArgumentException("SelectedSymbol : Wrong mode : "+mode);
    }
    catch (Exception e)
    {
      // Every failure is rethrown unchecked, including a wrong mode.
      throw new RuntimeException("SelectedSymbol : Error while creating handle box for symbol", e);  
    }
  }

  /**
   * Edits are applied through the listener callbacks below, not through this transform.
   */
  @Override
  public final void transform(AffineTransform t, MoveVector[] vectors)
  {
    // do nothing
  }

  @Override
  public final boolean defaultMouseClick()
  {
    return true;
  }

  @Override
  public final void drawPreview(Graphics2D g)
  {
    // do nothing
  }

  @Override
  public final void dispose()
  {
    // do nothing
  }

  
  
  
  
  
/////////////////////////////////////////////////////////////////
// symbol editing
  
  /**
   * Rotate symbol of given angle (in radians)
   * @param angle angle to rotate
   * @throws Exception if an error occurred while rotating symbol
   */
  public final void rotate(double angle) throws Exception
  {
    ObjectWrapper wrapper;
    Transaction transaction;

    wrapper = getSingleSymbolWrapper();
    if (wrapper==null)
      return;
    
    transaction = new Transaction(editor, "Symbol Rotation"); 
    
    // The transaction is built from the editor's selection, and its first update is taken to be
    // the single selected symbol. The angle is added to the current orientation.
    adjustAttribute(transaction.getUpdateList().get(0),
                    "Symbol.Orientation",
                    angle, true, false);

    transaction.commit();
  }

  
  
  
///////////////////////////////////////////////////////////////
// Rotate box listener
  
  @Override
  public final void rotated(HandleEvent event, Point2D.Double center, double absoluteRad) 
  {
    try
    {
      // The angle reported by the box is negated before it is added to the orientation attribute.
      rotate(-absoluteRad);
    }
    catch (Exception e)
    {
      Message.printError("SelectedSymbol", e, "Error while setting orientation attribute");
    }
  }
 
  
  
///////////////////////////////////////////////////////////////
// Resize box listener
  
  
  
  @Override
  public final void resized(HandleEvent event, Rectangle2D.Double oldBox, Rectangle2D.Double newBox) 
  {
    ObjectWrapper wrapper;

    wrapper = getSingleSymbolWrapper();
    if (wrapper==null)
      return;

    try
    {
      double xScale;
      double yScale;
      Transaction transaction;
      UpdateObject update;

      // ResizeBoxOperation passes the final box as oldBox and the original box as newBox, so the
      // scale is final over original. Example: a width of 20 resized to 40 gives 2, so the size
      // attribute is multiplied by 2. A zero original width gives an infinite scale. Only the
      // width ratio is applied.
      xScale = oldBox.width / newBox.width;
      yScale = oldBox.height / newBox.height;

      transaction = new Transaction(editor, "Symbol Resize");
      update = transaction.getUpdateList().get(0);
      
      adjustAttribute(update, "Symbol.Size", xScale, false, true); 

      // The reference is the centre of the old box in component coordinates, converted to system
      // coordinates.
      double xRef = oldBox.x + oldBox.width*0.5;
      double yRef = oldBox.y + oldBox.height*0.5;
      Point2D.Double REF = editor.getTransformManager().toSystem(xRef, yRef);
      
      CoordinateTransform view = editor.getTransformManager().getViewTransform(wrapper.getDataSet());
      // The object is moved into view coordinates so it shares the reference point's system. It is
      // transformed back after the edit.
      update.getUpdateableObject().transform(view, false);
      SpatialPoint p = 
      (SpatialPoint)update.getUpdateableObject().getSpatialObject();
      p.getCoordinate(0).setX(REF.x);
      p.getCoordinate(0).setY(REF.y);
      // Cached bounds would be stale after the coordinate change.
      p.clearBounds();
      update.getUpdateableObject().transform(view, true);
      
      transaction.commit();
    }
    catch (Exception e)
    {
      Message.printError("SelectedSymbol", e, "Error while setting size attribute");
    }
  }
  

  
///////////////////////////////////////////////////////////////
// Move box listener
  
  @Override
  public final void movedBox(HandleEvent event, double dx, double dy, MoveVector move) 
  {
    ObjectWrapper wrapper;
    SpatialPoint p;
    Transaction transaction;
    UpdateObject update;

    wrapper = getSingleSymbolWrapper();
    if (wrapper==null)
      return;

    try
    {
      transaction = new Transaction(editor, "Symbol Resize");
      update = transaction.getUpdateList().get(0);
      
      CoordinateTransform view = editor.getTransformManager().getViewTransform(wrapper.getDataSet());
       
      // The move vector works in view coordinates, so the point is transformed there, moved, and
      // transformed back.
      update.getUpdateableObject().transform(view, false);
      
      p = (SpatialPoint)update.getUpdateableObject().getSpatialObject();
      move.move(p);
      
      update.getUpdateableObject().transform(view, true);
      // No attribute is adjusted here, so the update has to be flagged explicitly before commit.
      update.setUpdated();

      transaction.commit();
    }
    catch (Exception e)
    {
      Message.printError("SelectedSymbol", e, "Error while moving symbol");
    }
  }
}
