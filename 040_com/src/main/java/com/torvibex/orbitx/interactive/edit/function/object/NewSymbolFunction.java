/*
 * Places symbols as point objects in a data set when the viewport is clicked, and can rewrite the
 * symbol of already selected objects, driven by a symbol picker window. The start action registers
 * the mouse and construction-selection listeners once and shows the picker, while setEnabled loads
 * the target model from the editor's new-object properties and preselects its symbol library. In
 * insertion mode a click is converted to world coordinates, snapped, wrapped as a new point object
 * and passed to applySymbol. applySymbol asks the model's legend which modifiers are linked to
 * attributes for symbol name, orientation and size, caches those definitions in fields, and the
 * setter methods then write through them. In update mode, picking a symbol rewrites only the name
 * attribute of the objects in a new update transaction. Both paths raise the updating flag, so
 * setEnabled calls made while they run are ignored.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.util.EventsConverter;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.symbolpicker.SymbolPicker;
import com.torvibex.orbitx.uif.symbolpicker.SymbolPickerWindow;
import com.torvibex.orbitx.uif.util.AddPopupMenu;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;

import javax.swing.JButton;

/**
 * This {@link com.torvibex.orbitx.uif.viewport.ViewportFunction} implements
 * batch symbols insertion into a data set. Please note that symbol batch
 * insertion will only work for single point models.
 */
public final class NewSymbolFunction extends AbstractFunction implements
        ConstructionFunctionGroup.SelectionListener,
        SymbolPicker.Listener, AddPopupMenu.I_PopupMenuActions,
        ToolAction.Listener, MouseListener {
    
    /**
     * Used as the source tag for every logged error and returned by getName, so the function
     * manager knows this function by this string.
     */
    private String functionName = "NewSymbolFunction";
    
    /**
     * Modifier and renderer-parameter names looked up in the model's legend; the library key is
     * read only in setEnabled, the other three by the hasDirectLink methods.
     */
    private String libraryKey = "Symbol.Library";

    
    private String nameKey = "Symbol.Name";
    private String orientationKey = "Symbol.Orientation";    
    private String sizeKey = "Symbol.Size";       
    
    
    private EditFunctionContext context;
    
    private ToolAction startAction;
    
    private JButton button;
    
    //True once the mouse and selection listeners are added
    private boolean cursorListenerAdded;
    
    private SymbolPicker symbolPicker;
    
    private SymbolPickerWindow symbolPickerWindow;
    
    /**
     * Stays null until the picker reports a choice; finish and applySymbol refuse to place
     * anything while it is null.
     */
    private Symbol selectedSymbol = null;
    
    /**
     * Filled by setEnabled from the new-object properties and read by finish for the coordinate
     * model and by mouseClicked for the geometry check, so setEnabled(true) must have run before
     * clicks are handled.
     */
    private ModelDefinition modelDefinition;
    
    /**
     * Cached by hasDirectLinkChoiceModifier and read by setSymbolName; they are cleared on every
     * check, so they always describe the last model checked.
     */
    private AttributeSetDefinition nameSetDefinition;    
    private AttributeDefinition nameAttribute;    
    
    /**
     * Cached by hasDirectLinkRotateModifier, which updateCLnState also calls, so a line selection
     * can overwrite these between placements.
     */
    private AttributeSetDefinition rotateSetDefinition;    
    private AttributeDefinition rotateAttribute;    
    
    private AttributeSetDefinition sizeSetDefinition;    
    private AttributeDefinition sizeAttribute;    
    
    /**
     * The construction line whose direction can orient a new symbol; angleUnit is the orientation
     * modifier's value unit, compared against "DEG" and "GON".
     */
    private SpatialInformationObject selectedLine;    
    private String angleUnit;       
    /**
     * Modifier default values, used when the picker gives no size or no line angle applies.
     */
    private Object defaultSize;
    private Object defaultRotation;    

    /**
     * Shared by finish and symbolSelected; each of them replaces it with a fresh transaction
     * before use.
     */
    private Transaction transaction;    

    /**
     * True only while finish or symbolSelected run; setEnabled returns at once while it is set.
     */
    private boolean updating;
    
    
    /**
     * Builds the picker window, listens to it, sets the initial line-orientation state and creates
     * the start action with its toolbar button and keyboard binding.
     */
    public NewSymbolFunction(EditFunctionContext context, Window mainFrame)
    {
        this.context= context;
        symbolPickerWindow= new SymbolPickerWindow(mainFrame, false);
        symbolPicker= symbolPickerWindow.getSymbolPicker();
        symbolPicker.addListener(this);     
        
        // Must follow the picker assignment above, because updateCLnState calls setCLnAvailable on
        // the picker.
        updateCLnState();        
        
        final String startTextKey= "interactive.editeditor.new.object.symbol";

        this.startAction = ToolActionFactory.create("editeditor_new_symbol", startTextKey,
        		"Place Symbol",
        		"Place a symbol.",
                this);	

        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        // Registering the action with the keyboard manager lets the same actionPerformed path run
        // from a key as from the button.
        this.context.getManager().getKeyboardManager().add(startAction);
    }
    
    
    
    public final ToolAction getStartAction()
    {
        return startAction;
    }
    
    public final Cursor getActiveCursor()
    {
        return context.getEditCursor();
    }
    
    /**
     * Reports only whether the model's legend has a symbol-name modifier at all, without checking
     * its attribute link; an exception is logged and yields false.
     */
    public final boolean hasLibraryModifier(I_DataSet dataSet, ModelDefinition modelDefinition)
    {
        boolean result;
        LegendSetup setup = null;
        Modifier modifier = null;

        try
        {
            setup = dataSet.getLegend().getForModel(modelDefinition.getId());
            // A model with no legend setup counts as having no modifier.
            if (setup == null) return false;
            modifier = setup.getModifierSet().find(nameKey, null);
        }
        catch (Exception exception)
        {
        	Message.printError(functionName, exception, "Error");
        }

        if (modifier != null)
        {
            result= true;
        }
        else
        {
            result= false;
        }

        return result;
    }
    

    
    /**
     * Returns true only when the name modifier exists and has an attribute query; as a side effect
     * it caches the set definition and attribute that hold the symbol name.
     */
    public final boolean hasDirectLinkChoiceModifier(I_DataSet dataSet, ModelDefinition modelDefinition)
    {
        boolean result;
        LegendSetup setup = null;
        Modifier modifier = null;

        // Cleared first so a failed or negative check never leaves the definitions of an earlier
        // model behind.
        nameSetDefinition = null;
        nameAttribute = null;        
        try
        {
            setup = dataSet.getLegend().getForModel(modelDefinition.getId());
            if (setup == null) return false;
            modifier = setup.getModifierSet().find(nameKey, null);
            if (modifier != null)
            {
                // A modifier without a query has a fixed value rather than one read from an
                // attribute, so it is treated as absent.
                if (modifier.getAttributeQuery() == null)
                {
                    modifier = null;
                }
                else
                {
                    AttributeQuery query = modifier.getAttributeQuery();
                    AttributeDefinition[] attributeDefinitions;

                    attributeDefinitions = query.getAttributeDefinitions(modelDefinition);
                    // the symbol name must be held by a string attribute (type 8)
                    if ((attributeDefinitions != null) && (attributeDefinitions.length != 0)
                        && (attributeDefinitions[0] != null)
                        && (attributeDefinitions[0].getType() == 8))
                    {
                        nameSetDefinition = query.getAttributeSetDefinition(modelDefinition);
                        // Only the first attribute of the query is used; if it is missing or not
                        // of the string type, an error is logged but the method still returns true
                        // with both cached fields left null.
                        nameAttribute = query.getAttributeDefinitions(modelDefinition)[0];
                    }
                    else
                    {
                        Message.printError(functionName,
                                                      "Symbol choice is direct linked with a non-string attribute!!! Can't place symbols.");
                    }
                }
            }
        }
        catch (Exception exception)
        {
            modifier = null;
        	Message.printError(functionName, exception, "Error");
        }

        if (modifier != null)
        {
            result= true;
        }
        else
        {
            result= false;
        }

        return result;
    }
    
    
    
    /**
     * Same check for the orientation modifier; on success it also caches the angle unit and the
     * default rotation that applyRotation reads.
     */
    public final boolean hasDirectLinkRotateModifier(I_DataSet dataSet, ModelDefinition modelDefinition)
    {
        Modifier modifier = null;
        boolean result;
        LegendSetup setup;

        rotateSetDefinition = null;
        rotateAttribute = null;       
        angleUnit = null;
        try
        {
            setup = dataSet.getLegend().getForModel(modelDefinition.getId());
            if (setup == null) return false;
            modifier = setup.getModifierSet().find(orientationKey, null);
            if (modifier != null)
            {
                if (modifier.getAttributeQuery() == null)
                {
                    modifier = null;
                }
                else
                {
                    AttributeQuery query = modifier.getAttributeQuery();

                    rotateSetDefinition = query.getAttributeSetDefinition(modelDefinition);
                    rotateAttribute = query.getAttributeDefinitions(modelDefinition)[0];
                    angleUnit = modifier.getValueUnit();
                    // The default comes from the modifier for the renderer parameter of the same
                    // key and may be of any type; applyRotation reads it through its string form.
                    defaultRotation = modifier.getDefaultPValue(setup.getRenderer().getParameterManager().find(orientationKey));                    
                }
            }
        }
        catch (Exception exception)
        {
            modifier = null;
        	Message.printError(functionName, exception, "Error");
        }

        if (modifier!= null)
        {
            result= true;
        }
        else
        {
            result= false;
        }

        return result;
    }
    

    
    /**
     * Same check for the size modifier, caching the size attribute and the modifier's default size
     * value used by applySize.
     */
    public final boolean hasDirectLinkSizeModifier(I_DataSet dataSet, ModelDefinition modelDefinition)
    {
        Modifier modifier = null;
        LegendSetup setup;
        boolean result;

        sizeSetDefinition = null;
        sizeAttribute = null;     
        defaultSize = null;
        try
        {
            setup = dataSet.getLegend().getForModel(modelDefinition.getId());
            if (setup == null) return false;
            modifier = setup.getModifierSet().find(sizeKey, null);
            if (modifier != null)
            {
                if (modifier.getAttributeQuery() == null)
                {
                    modifier = null;
                }
                else
                {
                    AttributeQuery query = modifier.getAttributeQuery();

                    sizeSetDefinition = query.getAttributeSetDefinition(modelDefinition);
                    sizeAttribute = query.getAttributeDefinitions(modelDefinition)[0];
                    defaultSize = modifier.getDefaultPValue(setup.getRenderer().getParameterManager().find(sizeKey));
                }
            }
        }
        catch (Exception exception)
        {
            modifier = null;
        	Message.printError(functionName, exception, "Error");
        }

        if (modifier != null)
        {
            result= true;
        }
        else
        {
            result= false;
        }

        return result;
    }
    


    /**
     * Creates one point object at the given world position in a single transaction, applies the
     * chosen symbol with rotation and size, and selects the result; it acts only in insertion
     * mode. The two flags are not read.
     */
    public final void finish(double x, double y, double z, boolean controlDown, boolean shiftDown)
    {
    	updating= true;

        // mode 10: symbol insertion
        if (symbolPicker.getMode() == 10)
        {
            if (selectedSymbol != null)
            {
                // correct coordinate using the snap manager of the edit
                // component.
                CoordinateModel cm = modelDefinition.getCoordinateModel();
                Coordinate coordinate = cm.createXY(x, y);
                coordinate.setZ(z);
                Coordinate snap = context.getDataSetEditor().getSnapManager().findSnap(coordinate, null);

                // The snap manager returns the same instance when nothing was snapped, so a
                // reference comparison decides whether to copy the snapped position.
                if (snap != coordinate)
                {
                    coordinate.setX(snap.getX());
                    coordinate.setY(snap.getY());
                    // Z is copied only when the snap target carries a Z component; otherwise the
                    // clicked z passed in is kept.
                    if (snap.getComponent("Z")!=null)
                    {
                        coordinate.setZ(snap.getZ());
                    }
                }

                //
                // generate point
                //

                try
                {
                    // Rotation and size depend on the legend of the new object's own model, so
                    // applySymbol runs on it before it is queued.
                    transaction= new Transaction(context.getDataSetEditor(), "Create symbol");

                    UtilSpatialObject creator = new UtilSpatialObject();

                    // are there default properties?
                    ItemHolder selectedItems = context.getSelectedNewObjectProps();
                    ObjectWrapper newObject = null;
                    
                    // Without new-object properties no object is built and newObject stays null
                    // when it reaches applySymbol below.
                    if (selectedItems != null)
                    {
                        Object[] attributes = (Object[]) selectedItems.getObject();
                        ModelDefinition modelDefinition = (ModelDefinition) attributes[1];
                        I_DataSet dataSet = (I_DataSet) attributes[0];

                        //
                        // create spatial object
                        //
                        SpatialPoint point = SpatialPoint.create(modelDefinition.getCoordinateModel(), coordinate);

                        // The object starts with id 0 and no attributes; its attribute sets are
                        // added by the helper below and by applySymbol.
                        SpatialInformationObject object = new SpatialInformationObject(0L, point, null);
                        
                        newObject = new ObjectWrapper(dataSet, modelDefinition, object);
                        
                        creator.checkOneRowAttributeSets(dataSet, modelDefinition, object);
                    }                    
                    
                    //
                    // update attribute sets
                    //
                    
                    applySymbol(newObject, true);
                    
                    // The object is queued as new and the whole creation is committed at once;
                    // selecting it afterwards lets the editor show the symbol just placed.
                    transaction.getNewList().add(new NewObject(newObject));

                    transaction.commit();                                        
                    
                    context.getDataSetEditor().getSelectedObjects().replace(new ObjectWrapper[]{ newObject });
                    
                }
                catch (Exception exception)
                {
                	Message.printError(functionName, exception, "Error");
                	// On failure the partly built transaction is cancelled, and any exception from
                	// the cancel itself is discarded so the first error stays the one logged.
                	if (transaction!=null)
                	{
                		try
						{
							transaction.cancel();
						}
                		catch (Exception e)
						{
						}
                	}
                }
            }
            else
            {
                // Reached only in insertion mode with no symbol chosen yet.
                MessageDialog.showErrorDialog(Settings
                        .getLanguage("interactive.editeditor.new.object.symbol.noselect",
                                     "You need to select a symbol!"));
            }
        }
        
        updating= false;
    }
    
    /**
     * Writes the selected symbol's name into the attribute linked to the name modifier; when
     * createAnchor is true it also writes orientation and size. Each has-check runs right before
     * its setter because the check is what fills the cached definitions that setter reads.
     */
    private void applySymbol(ObjectWrapper newObject, boolean createAnchor)
    {
        if (selectedSymbol!= null)
        {
            try
            {
                //
                // update symbol name parameter
                //
                
                if (hasDirectLinkChoiceModifier(newObject.getDataSet(), newObject.getModelDefinition()))
                {
                    setSymbolName(newObject);
                }

                //
                // update rotation parameter
                //                
                
                if (createAnchor)
                {
	                // Rotation and size are set only for new objects; updates pass false so
	                // existing orientation and size survive a symbol change.
	                if (hasDirectLinkRotateModifier(newObject.getDataSet(), newObject.getModelDefinition()))
	                {
	                    applyRotation(newObject);
	                }
	            
	                //
	                // update size parameter
	                //
	                
	                if (hasDirectLinkSizeModifier(newObject.getDataSet(), newObject.getModelDefinition()))
	                {
	                    applySize(newObject);
	                }
                }
            }
            catch (Exception exception)
            {
            	Message.printError(functionName, exception, "Error");
            }
        }
        else
        {
            MessageDialog.showErrorDialog(
            		"You need to select a symbol!");
        }
    }     
    
    /**
     * Linear scan that returns the position of the first attribute set whose definition id
     * matches, or -1 when the object has no such set.
     */
    private static int indexOfAttributeSet(SpatialInformationObject object, AttributeSetDefinition definition)
    {
    	int result;

    	result= -1;
    	for (int i = 0; i < object.getAttributeSetCount(); i++)
        {
                if (object.getAttributeSetAt(i).getSetDefinitionId() == definition.getId())
                {
                        result= i;
                        break;
                }
        }

    	return result;
    }

    /**
     * Returns the position of the object's set for the definition, adding one filled with default
     * values when it is missing; returns -1 only when it is missing and the definition or object
     * is null.
     */
    private int ensureAttributeSet(SpatialInformationObject object, AttributeSetDefinition definition)
    {
        int index;

        //
        // does the attribute set exist?
        //
        index = indexOfAttributeSet(object, definition);

        //
        // no, create it now
        //

        if (index == -1)
        {
        	// The null check sits after the first lookup, so a null definition still reaches
        	// indexOfAttributeSet first.
        	if ((definition == null) || (object == null)) return index;

        	//
            // create empty attribute set values
            //
            Object[] objValues = new Object[definition.size()];
            for (int i = 0; i < objValues.length; i++)
            {
            	AttributeValueList valueList;
                AttributeDefinition format = definition.get(i);

                valueList = format.getAllowedValues();
                // An attribute restricted to a value list starts at the list's first entry.
                if ((valueList != null) && (valueList.size() > 0))
                {
                	objValues[i] = valueList.get(0);
                }
                else
                {
	            	// Types 1 to 7 get a false or zero of the matching wrapper class, and every
	            	// other type gets an empty string; for example a set of one string and one
	            	// type-4 attribute, neither restricted, starts as {"", 0}.
	            	switch (format.getType())
		            {
		                case 1: objValues[i]= Boolean.FALSE; break;
		                case 2: objValues[i]= Byte.valueOf((byte)0); break;
		                case 3: objValues[i]= Short.valueOf((short)0); break;
		                case 4: objValues[i]= Integer.valueOf(0); break;
		                case 5: objValues[i]= Long.valueOf((long)0); break;
		                case 6: objValues[i]= new Float(0d); break;
		                case 7: objValues[i]= new Double(0d); break;
		                default: objValues[i]= new String(""); break;
		            }
                }
            }

            //
            // add a new attribute set
            //
            AttributeSet set = AttributeSet.create(definition, -1L, objValues, true);
            // The new set is appended with id -1; its index is looked up again below instead of
            // assumed, so the result does not depend on where addAttributeSet places it.
            object.addAttributeSet(set);
        }

        //
        // return index of the attribute set
        //
        index = indexOfAttributeSet(object, definition);
        return index;
    }
    
    /**
     * Set the symbol name value to the spatial object
     * 
     * Change the symbol name value  of the object described in the
     * wrapper and modified it.
     */
    private void setSymbolName(ObjectWrapper newObject) throws Exception
    {
        // Relies on hasDirectLinkChoiceModifier having just cached the name set and attribute; the
        // set is copied, edited and stored back at the same index.
        int index= ensureAttributeSet(newObject.getObject(), nameSetDefinition);

        AttributeSet set= newObject.getObject().getAttributeSetAt(index).copy();
        for (int i= 0; i< nameSetDefinition.size(); i++)
        {
            AttributeDefinition definition= nameSetDefinition.get(i);

            if (definition.getName().equals(nameAttribute.getName()))
            {
                // Every position whose attribute name equals the linked attribute's name receives
                // the symbol name, so duplicate names would all be written.
                set.setObject(nameSetDefinition, i, selectedSymbol.getName());
            }
        }

        newObject.getObject().setAttributeSet(index, set);
    }    
    

    /**
     * Writes the orientation angle into the linked attribute of a copy of its set: the modifier
     * default, or the selected line's direction when a line exists and the picker's line option is
     * ticked.
     */
    private void applyRotation(ObjectWrapper newObject)
    {
        int index= ensureAttributeSet(newObject.getObject(), rotateSetDefinition);
        if (index== -1) return;

        AttributeSet set= newObject.getObject().getAttributeSetAt(index).copy();
        for (int i= 0; i< rotateSetDefinition.size(); i++)
        {
            AttributeDefinition definition= rotateSetDefinition.get(i);

            if (definition.getName().equals(rotateAttribute.getName()))
            {
                //
                // default angle>
                //
                double angle= 0.0;
                // The default goes through its string form; a value that does not parse as a
                // number gives 0.
                if (defaultRotation!= null) angle= Numbers.getDouble(""+defaultRotation, 0d);
                
                //
                // line angle?
                //
                if (findSelectedLine() && symbolPicker.isCLnSelected())
                {
                    // The line angle is in radians and is converted only for "DEG" or "GON"; any
                    // other unit stores the radian value unchanged, as a string passed to
                    // valueFromString.
                    angle= getLineAngle();
                    if (angleUnit.equals("DEG")) angle= Angles.radToDeg(angle);
                    if (angleUnit.equals("GON")) angle= Angles.radToGon(angle);
                }

                //
                // use as attribute value
                //
                set.setObject(rotateSetDefinition, i, definition.valueFromString(""+angle));
            }
        }

        newObject.getObject().setAttributeSet(index, set);
    }    
    

    /**
     * Writes the symbol size into the linked attribute: the picker's size when positive, else the
     * modifier default object as is.
     */
    private void applySize(ObjectWrapper newObject)
    {
        int index= ensureAttributeSet(newObject.getObject(), sizeSetDefinition);
        if (index== -1) return;

        AttributeSet set= newObject.getObject().getAttributeSetAt(index).copy();
        for (int i= 0; i< sizeSetDefinition.size(); i++)
        {
            AttributeDefinition definition= sizeSetDefinition.get(i);

            if (definition.getName().equals(sizeAttribute.getName()))
            {
                //
                // default size>
                //
                double size= 0.0;
                // For example a picker size of 2.5 is stored as valueFromString("2.5"); a size of
                // 0 or below keeps defaultSize, which may be null.
                if (symbolPicker!= null) size= symbolPicker.getSymbolSize();

                //
                // use as attribute value
                //
                Object value= defaultSize;
                if (size> 0d)
                {
                	value= definition.valueFromString(""+size);
                }

                set.setObject(sizeSetDefinition, i, value);
            }
        }

        newObject.getObject().setAttributeSet(index, set);
    }    



	/**
	 * @see ToolAction.Listener#actionPerformed(com.torvibex.tool.action.ToolAction)
	 */	
    public final void actionPerformed(ToolAction action)
    {
        // On the start action the listeners are added and the picker window is shown; the
        // default-mouse-click flag is set for any action passed in.
        if (action== startAction)
        {
            // The flag keeps the listeners from being added twice, since a second mouse listener
            // would run mouseClicked twice and place two symbols per click.
            if (!cursorListenerAdded)
            {
                //
                // add mouse listener which will recognize the
                // clicks on the viewport
                //
                I_ViewportComponent uiComponent;

                uiComponent = context.getDataSetEditor().getUIManager().getViewportComponent();
                uiComponent.getComponent().addMouseListener(this);

                //
                // add construction listener to show line CLn
                //
                ConstructionFunctionGroup construction= (ConstructionFunctionGroup)context.getDataSetEditor().getFunctionManager().findFunctionGroup("ConstructionFunctionGroup");
                // The construction group reports line selections, so the picker's line-orientation
                // option can follow them through updateCLnState.
                construction.addSelectionListener(this);

                cursorListenerAdded= true;
            }

            // Shown on every start, even when the listeners already exist.
            symbolPickerWindow.getWindow().setVisible(true);
        }

        context.setDefaultMouseClick(true);
    }

    @Override
    public final ViewportFunctionGroup getGroup()
    {
        // The edit context is itself the function group this function belongs to.
        return context;
    }

    @Override
    public final String getName()
    {
        return functionName;
    }

    public final String getDisplayName()
    {
        // Name and icon both come from the start action, so button, menu and display stay
        // consistent.
        return startAction.getLabel();
    }

    public final Image getDisplayIcon()
    {
        return getDisplayIcon(startAction);
    }

    public final JButton getButton()
    {
        return button;
    }


    /**
     * Enables or disables the start action and preselects the symbol library
     * of the selected model
     */
    @Override
    public final void setEnabled(boolean enable)
    {
   		// Ignored while a placement or update runs, so the picker is not cleared and the model is
   		// not reloaded in the middle of it.
   		if (updating) return;

   		startAction.setEnabled(enable);

   		// Disabling also empties the picker, so no symbol stays offered for a model that is no
   		// longer active.
   		if (!enable)
   		{
   			symbolPicker.clear();
   			return;
   		}

   		ItemHolder selectedItems;
   		Object[] attributes;
   		LegendSetup setup;
   		I_DataSet dataSet;
   		Modifier modifier;
   		String library;

   		// Without new-object properties there is no target model, so the picker is emptied as
   		// well.
   		selectedItems= context.getSelectedNewObjectProps();
   		if (selectedItems== null)
   		{
   			symbolPicker.clear();
   			return;
   		}
   		attributes= (Object[])selectedItems.getObject();
   		dataSet= (I_DataSet)attributes[0];
   		// Element 0 of the properties is the data set and element 1 the model; this is the only
   		// place the modelDefinition field is assigned.
   		modelDefinition= (ModelDefinition)attributes[1];
   		
   		// enable symbol library selection if possible
   		try
        {
   			setup= dataSet.getLegend().getForModel(modelDefinition.getId());
   			modifier= setup.getModifierSet().find(libraryKey, null);
   			// The library name is the library modifier's default value, cast to String.
   			library= (String)modifier.getDefaultPValue(setup.getRenderer().getParameterManager().find(libraryKey));
   			symbolPicker.selectSymbolLibrary(library);
        }
        catch (Exception exception)
        {
        	Message.printError(functionName, exception, "Error");
        	// Any exception here, including one from a model with no legend setup or no library
        	// modifier, is logged and leaves the picker empty.
        	symbolPicker.clear();
        }     
        
    }

    public final void deactivate()
    {
    }

    public final boolean allowsDefaultPopup()
    {
        return false;
    }


    /**
     * Get coordinates of line
     * 
     * @returns double[4] { x1, y1, x2, y2 }
     */
    private static double[] getLineCoordinates(SpatialInformationObject object)
    {    
        // Assumes the object's spatial part is a path, and returns its first two vertices after
        // flattening.
        SpatialPath spatialPath= (SpatialPath)object.getSpatialObject();
        SPath path= spatialPath.getPath();
        PathIterator pathIter= path.getPathIterator(null);
        // A flatness of 0 with a recursion limit of 4 subdivides curves to that limit, so for a
        // curve the second point is a close-by sample rather than the curve's end.
        FlatteningPathIterator iter= new FlatteningPathIterator(pathIter, 0d, 4);
        double[] coordsStart= new double[2];
        // The first segment is the move-to start point; after next() the following segment's end
        // point is read.
        iter.currentSegment(coordsStart); 
        iter.next();
        double[] coordsEnd= new double[2];
        iter.currentSegment(coordsEnd); 
        
        double[] coords= new double[4];
        coords[0]= coordsStart[0];
        coords[1]= coordsStart[1];
        coords[2]= coordsEnd[0];
        coords[3]= coordsEnd[1];
        
        return coords;
    }   
    
    
    /**
     * Returns the currently selected line's angle in radians.
     * 
     * @return angle
     */
    
    private double getLineAngle()
    {
    	double angle= 0d;
    	SpatialInformationObject iObject= selectedLine;
    	// The angle comes from the line through the stored line's first two vertices, so
    	// selectedLine must be non-null, as findSelectedLine ensures before applyRotation calls
    	// this.
    	double[] coords= getLineCoordinates(iObject);
    	OLine2D line= OLine2D.fromXY(coords[0], coords[1], coords[2], coords[3]);
    	angle= line.getAngle();
    	return angle;
    }
    
    
    /**
     * Searches for selected line and saves it in
     * selectedLine.
     * 
     * @returns true if a selected line could be found
     */    
    private boolean findSelectedLine()
    {
        // Asks the construction group for its selected line each time; if the group is not found,
        // the previously stored line is kept and still counts as found.
        ConstructionFunctionGroup construction= (ConstructionFunctionGroup)context.getDataSetEditor().getFunctionManager().findFunctionGroup("ConstructionFunctionGroup");
        if (construction!= null) selectedLine= construction.getSIOSelectedLine();
        if (selectedLine!= null) return true;
        return false;
    }    
    
    /**
     * Adapt symbol picker according to CLn line availability
     */
    public final void updateCLnState()
    {
    	ItemHolder selectedItems;
    	
    	// The line option is offered only when a new-object target exists, a construction line is
    	// selected and the target model links orientation to an attribute; the check also
    	// refreshes selectedLine and the cached rotation fields.
    	selectedItems= context.getSelectedNewObjectProps();
   		if (selectedItems== null) 
   		{
   			symbolPicker.setCLnAvailable(false);
   		}
   		else
   		{
   			Object[] attributes;
   			I_DataSet dataSet;
   			ModelDefinition modelDefinition;
   					
   			attributes= (Object[])selectedItems.getObject();
   			dataSet= (I_DataSet)attributes[0];
   			modelDefinition= (ModelDefinition)attributes[1];
   			
   			// Short-circuit order means the rotation modifier is checked only when a line exists.
   			if (findSelectedLine() && 
			   hasDirectLinkRotateModifier(dataSet, modelDefinition))
   			{   							
   				symbolPicker.setCLnAvailable(true);
   			}
   			else
   			{
   				symbolPicker.setCLnAvailable(false);
   			}
   		}   	
   		
    }
    

	/**
	 * @see MouseListener#mouseClicked(MouseEvent)
	 */	
    @Override
    public final void mouseClicked(MouseEvent event)
    {
        // Clicks are ignored unless this is the editor's active function, which symbolSelected
        // sets and modeChanged clears.
        if (!context.getDataSetEditor().getFunctionManager().isActiveFunction(this))
        {
            return;
        }
        	
		if (symbolPicker.getMode()== 10)
		{		
		    // only point models (geometry 0) are supported
		    if (modelDefinition.getSpatialGeometry()!= 0) return;
		    
		    try
		    {
			    // The event is turned into world coordinates through the editor's transform
			    // manager before finish snaps them.
			    InputCursorEvent ICEvent = EventsConverter.createInputCursorEvent(event,
			            context.getDataSetEditor().getTransformManager());
			    OPoint3D position = ICEvent.getCursorLocation();
	            // Modifier keys are not passed on, and the viewport is repainted so the new symbol
	            // appears at once.
	            finish(position.getX(), position.getY(), position.getZ(), false, false);
	            context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
		    }
	        catch (Exception exception)
	        {
	            // Errors here are shown to the user as a warning dialog, while errors inside
	            // finish are only logged.
	            MessageDialog
	                    .showWarningDialog(null,
	                                       "Create new object : there has been an error : " + exception.getMessage(),
	                                       "Warning");
	        }
		}

    }

	/**
	 * @see MouseListener#mousePressed(MouseEvent)
	 */	
	@Override
	public final void mousePressed(MouseEvent event)
	{				
	}

	/**
	 * @see MouseListener#mouseReleased(MouseEvent)
	 */	
	@Override
	public final void mouseReleased(MouseEvent event)
	{				
	}

	/**
	 * @see MouseListener#mouseEntered(MouseEvent)
	 */	
	@Override
	public final void mouseEntered(MouseEvent event)
	{				
	}

	/**
	 * @see MouseListener#mouseExited(MouseEvent)
	 */	
	@Override
	public final void mouseExited(MouseEvent event)
	{				
	}

	/**
	 * @see com.torvibex.orbitx.uif.symbolpicker.SymbolPicker.Listener#symbolSelected(Symbol)
	 */	
	public final void symbolSelected(Symbol symbol)
	{
        // Stores the choice; in update mode it is applied right away to the selection, otherwise
        // this function is made active so the next click places it.
        this.selectedSymbol= symbol;
        
        // Raised before the transaction so setEnabled calls made during commit are ignored.
        updating= true;

        // mode 20: update symbols of the selected objects
        if (symbolPicker.getMode()== 20)
        {
        	try
	    	{
		        ObjectList selectedObjects;
		        ModelDefinition modelDefinition;
		        I_DataSet dataSet;
		
		        if (selectedSymbol!= null)
		        {            
		            selectedObjects= context.getDataSetEditor().getSelectedObjects();
		            // The update runs only when all selected objects share one data set and one
		            // model; otherwise the choice is kept but nothing is changed.
		            if (selectedObjects.getDataSets().length== 1)
		            {
		                dataSet= selectedObjects.getDataSets()[0];
		                if (selectedObjects.getModelDefinitions(dataSet).length== 1)
		                {
		                    modelDefinition= selectedObjects.getModelDefinitions(dataSet)[0];
		
		                    transaction= new Transaction(context.getDataSetEditor(), "Update symbols");
		                    // Each entry the new transaction's update list holds gets the new
		                    // symbol name and is marked updated, then all are committed together.
		                    for (int i= 0; i< transaction.getUpdateList().size(); i++)
		                    {
		                        UpdateObject update;
		                        SpatialInformationObject object;
		
		                        update= transaction.getUpdateList().get(i);
		                        object= update.getUpdateableObject();
		
		                        // false keeps each object's existing rotation and size; only the
		                        // name attribute is rewritten.
		                        applySymbol(new ObjectWrapper(dataSet, modelDefinition, object), false);
		
		                        update.setUpdated();
		                    }
		                    transaction.commit();
		                }
		            }
		        }
	    	}
	        catch (Exception exception)
	        {
	            Message.printError(functionName, exception, "Error");
	        }
        }
        else
        {
        	// Activating the function is what lets mouseClicked accept viewport clicks.
        	context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
        }

        updating= false;
	}

	/**
	 * @see com.torvibex.orbitx.uif.symbolpicker.SymbolPicker.Listener#modeChanged(int)
	 */	
	public final void modeChanged(int mode)
	{
		// In update mode clicks must not place symbols, so the active function is cleared and
		// mouseClicked returns early.
		if (mode== 20)
		{
			context.getDataSetEditor().getFunctionManager().clearActiveFunction();
		}
	}

	/**
	 * @see ConstructionFunctionGroup.SelectionListener#selectedPoint(ConstructionFunctionGroup)
	 */	
	@Override
	public final void selectedPoint(ConstructionFunctionGroup group)
	{
	}

	/**
	 * @see ConstructionFunctionGroup.SelectionListener#selectedLine(ConstructionFunctionGroup)
	 */	
	@Override
	public final void selectedLine(ConstructionFunctionGroup group)
	{
		// A new line selection can change whether the line option may be offered, so its
		// availability is recomputed.
		updateCLnState();
	}

}
