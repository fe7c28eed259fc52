/*
 * Holds a path as a growable array of SPart objects that all share one CoordinateModel, plus a
 * winding rule, and exposes it both as a property-based data object and as a java.awt Shape.
 * moveTo starts a new part, while lineTo, quadTo, cubicTo, arcTo and close extend the last part,
 * so a moveTo must come before them. Counting, bounds, copying and transforms loop over the first
 * partCount entries and hand the work to each part. Shape queries go through SPathIterator, and
 * the containment and intersection tests are built on a java.awt.geom.Area made from that
 * iterator.
 */
package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.LinkedCoordinateIterator;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.segment.ParametricSegmentIterator;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemoryUse;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class SPath implements I_DataObject, Shape
{

/**
 * Equal to PathIterator.WIND_EVEN_ODD, which is 0.
 */
public static final int	DEFAULT_WINDING_RULE	= 0;

private static final DataPropertyDefinition modelDefinition			= new DataPropertyDefinition("Model",
																		"m",
																		CoordinateModel.class.getName(),
																		false);
private static final DataPropertyDefinition	windingRuleDefinition	= new DataPropertyDefinition("WindingRule",
																		"w",
																		"2",
																		false);
private static final DataPropertyDefinition	partDefinition			= new DataPropertyDefinition("Part",
																		"p",
																		SPart.class.getName(),
																		true);

private static final DataPropertyDefinition[] propertyDefinitions = { modelDefinition, windingRuleDefinition, partDefinition };

private CoordinateModel	model;
/**
 * Backing storage whose length is the capacity; only entries below partCount are live, and the
 * slots after them are null.
 */
private SPart[]			parts;
private int				partCount;
/**
 * Held as an int but exchanged through the data object properties as a single byte.
 */
private int				windingRule;

public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
{
	// Starts with the 2D model because the constructor rejects null; the initializer can then
	// overwrite model, winding rule and parts from stored values.
	return initializer.setPropertyValues(new SPath(CoordinateModel.CM_2D));
}

public final DataPropertyDefinitionList getPropertyDefinitions()
{
	return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
}

public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter value)
		throws PropertyNotFoundException
{	
	// Definitions are matched by reference, so only the static instances declared above are
	// recognised; any other definition throws PropertyNotFoundException.
	if (property == modelDefinition)
	{
		value.setObject(model);
	}
	else if (property == windingRuleDefinition)
	{
		value.setByte((byte)windingRule);
	}
	else if (property == partDefinition)
	{
		// Only the live range is handed out, not the spare capacity at the end of the array.
		value.setObjectsRange(parts, 0, partCount);
	}
	else
	{
		throw new PropertyNotFoundException(property);
	}
}

public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter value)
		throws PropertyNotFoundException, InvalidPropertyValueException
{
	if (property == modelDefinition)
	{
		model = (CoordinateModel)value.getObject();
	}
	else if (property == windingRuleDefinition)
	{
		windingRule = (int)value.getByte();
	}
	else if (property == partDefinition)
	{
		// The array is used as given, so capacity equals partCount afterwards and the next addPart
		// doubles it.
		parts = Types.getTypedArray(value.getObjects(), new SPart[0]);
		partCount = Numbers.arrayLength(parts);
	}
	else
	{
		throw new PropertyNotFoundException(property);
	}
}

public SPath(CoordinateModel model)
{
	if (model == null)
	{
		throw new IllegalArgumentException("SPath : Coordinate model is null");
	}
	
	this.model		= model;
	// Initial capacity of one slot; addPart doubles it as needed.
	this.parts		= new SPart[1];
	this.partCount	= 0;
	this.windingRule = DEFAULT_WINDING_RULE;
}

public static final SPath fromPart(SPart part)
{
	// The new path takes the part's own model, so the model check in addPart compares the part
	// against that same model.
	SPath path = new SPath(part.getCoordinateModel());
	
	path.addPart(part);
	
	return path;
}

public static final SPath fromParts(SPart[] parts)
{
	// The model comes from the first part; every other part must report a model that is the same,
	// or addPart throws IllegalArgumentException.
	SPath path = new SPath(parts[0].getCoordinateModel());
	
	for (SPart part : parts)
	{
		path.addPart(part);
	}
	
	return path;
}

public SPath(CoordinateModel model, PathIterator pi)
{
	this(model);
	
	this.windingRule = pi.getWindingRule();
	
	// Six slots fit the largest segment, a cubic with two control points and an end point.
	double values[] = new double [6];
	
	while (!pi.isDone())
	{
		int type = pi.currentSegment(values);
		
		if (type == PathIterator.SEG_LINETO)
		{
			lineTo(model.createXY(values[0], values[1]));
		}
		else if (type == PathIterator.SEG_MOVETO)
		{
			// Each SEG_MOVETO opens a new part; the other segment types extend the last part, so
			// an iterator that does not begin with SEG_MOVETO makes getLastPart throw.
			moveTo(model.createXY(values[0], values[1]));
		}
		else if (type == PathIterator.SEG_CLOSE)
		{
			close();
		}
		else if (type == PathIterator.SEG_QUADTO)
		{
			quadTo(model.createXY(values[0], values[1]), model.createXY(values[2], values[3]));
		}
		else if (type == PathIterator.SEG_CUBICTO)
		{
			cubicTo(model.createXY(values[0], values[1]), model.createXY(values[2], values[3]), model.createXY(values[4], values[5]));
		}
		else
		{
			throw new RuntimeException("SPath : Illegal type " + type + " in path iterator");
		}
		
		pi.next();
	}
}

public SPath(CoordinateModel model, Shape shape)
{
	// A null transform asks the shape for untransformed coordinates.
	this(model, shape.getPathIterator(null));
}

public final int getWindingRule()
{
	return windingRule;
}

public final void setWindingRule(int windingRule)
{
	this.windingRule = windingRule;
}

public final CoordinateModel getCoordinateModel()
{
	return model;
}

public final void changeCoordinateModel(CoordinateModel newModel)
{
	if (newModel == null)
	{
		throw new IllegalArgumentException("SPath : New coordinate model is null");
	}
	
	// Every live part is switched to the new model first, so parts and path agree once the field
	// is updated.
	for (int i = 0; i < partCount ; ++i)
	{
		parts[i].changeCoordinateModel(newModel);
	}
	
	model = newModel;
}

public final int getPartCount()
{
	return partCount;
}

public final SPart getPart(int index)
{
	if ((index < 0) || (index >= partCount))
	{
		throw new IllegalArgumentException("SPath : Cannot get part " + index + " because only " + partCount + " parts have been added");
	}
	
	return parts[index];
}

public final SPart[] listParts()
{
	// Returns a new array of exact length, so callers can change it without touching this path's
	// storage; the parts themselves are shared.
	SPart[] parts = new SPart[partCount];
	
	for (int i = 0; i < partCount ; ++i)
	{
		parts[i] = this.parts[i];
	}
	
	return parts;
}

public final SPart getFirstPart()
throws RuntimeException
{
	if (partCount == 0)
	{
		throw new RuntimeException("SPath : Cannot get first part because no parts have been added");
	}
	
	return parts[0];
}

public final SPart getLastPart()
throws RuntimeException
{
	if (partCount == 0)
	{
		throw new RuntimeException("SPath : Cannot get last part because no parts have been added");
	}
	
	return parts[partCount - 1];
}

public final void addPart(SPart part)
{
	if (part == null)
	{
		throw new IllegalArgumentException("SPath : Cannot add an empty part");
	}
	
	if (!part.getCoordinateModel().same(model))
	{
		throw new IllegalArgumentException("SPath : Incompatible coordinate models " + part.getCoordinateModel() + " versus " + model);
	}
	
	// Growth doubles capacity: 1, 2, 4, 8 slots. A zero-length array, as left by copying an empty
	// path or by an empty property value, would double to 0, so newLength is raised to 1.
	if (partCount == Numbers.arrayLength(this.parts))
	{
		SPart[] oldParts = this.parts;
		int		newLength = Numbers.arrayLength(oldParts) << 1;
		
		if (newLength <= 0)
		{
			newLength = 1;
		}
		
		this.parts = new SPart[newLength];
		for (int i = 0; i < Numbers.arrayLength(oldParts) ; ++i)
		{
			this.parts[i] = oldParts[i];
		}
	}
	
	parts[partCount] = part;
	++partCount;
}

public final void addParts(SPath path)
{
	for (int i = 0; i < path.getPartCount() ; ++i)
	{
		addPart(path.getPart(i));
	}
}

public final void removePart(int index)
{
	if ((index < 0) || (index >= partCount))
	{
		throw new IllegalArgumentException("SPath : Cannot remove part " + index + " because only " + partCount + " parts have been added");
	}
	
	// Shifts the tail left by one. With partCount 4 and index 1 the loop runs twice, moving
	// parts[2] to slot 1 and parts[3] to slot 2.
	for (int i = 0; i < partCount - index - 1; ++i)
	{
		parts[index + i] = parts[index + 1 + i];
	}
	
	--partCount;
	// Clears the vacated slot so the array no longer references the removed part.
	parts[partCount] = null;
}

public final void clearParts()
{
	// Replaces the array instead of nulling entries, which also shrinks capacity back to one slot.
	parts = new SPart[1];
	partCount = 0;
}

public final SegmentIterator getSegmentIterator()
{
	return SegmentIterator.forPath(this);
}

public final ParametricSegmentIterator getParametricSegmentIterator()
{
	return new ParametricSegmentIterator(getSegmentIterator());
}

public final void moveTo(Coordinate start)
{
	SPart part = new SPart(model);
	
	part.moveTo(start);
	addPart(part);
}

public final void lineTo(Coordinate end)
{
	getLastPart().lineTo(end);
}

public final void arcTo(Coordinate middle, Coordinate end)
{
	getLastPart().arcTo(middle, end);
}

public final void quadTo(Coordinate control, Coordinate end)
{
	getLastPart().quadTo(control, end);
}

public final void cubicTo(Coordinate control, Coordinate focus, Coordinate end)
{
	getLastPart().cubicTo(control, focus, end);
}

public final void close()
{
	getLastPart().close();
}

public final void addSegment(Segment segment)
{
	// segment type 1 starts a new part
	if (segment.getType() == SegmentMove.TYPE)
	{
		// Only the first coordinate of a move segment is used, as the start of the new part.
		moveTo(segment.getCoordinate(0));
	}
	else
	{
		// Non-move segments need an existing part; on a path with no parts getLastPart throws.
		getLastPart().add(segment);
	}
}

public final boolean isEmpty()
{
	// Counts segments rather than parts, so a path whose parts hold no segments still counts as
	// empty.
	if (getSegmentCount() == 0)
	{
		return true;
	}
	
	return false;
}

public final int getSegmentCount()
{
	int count = 0;
	
	for (int i = 0; i < partCount ; ++i)
	{
		count += parts[i].getSegmentCount();
	}
	
	return count;
}

public final int getCoordinateCount()
{
	int count = 0;
	
	for (int i = 0; i < partCount ; ++i)
	{
		count += parts[i].getCoordinateCount();
	}
	
	return count;
}

public final Coordinate getCoordinate(int index)
{
	if (index < 0)
	{
		return null;
	}
	
	// Walks the parts, subtracting each part's coordinate count until the index falls inside one.
	// With counts 3 and 5, index 4 skips part 0, becomes 1 and returns coordinate 1 of part 1; an
	// index of 8 or more returns null.
	for (int i = 0 ; i < partCount; ++i)
	{
		int count = parts[i].getCoordinateCount();
		
		if (index < count)
		{
			return parts[i].getCoordinate(index);
		}
		
		index -= count;
	}
	
	return null;
}

public final CoordinateIterator getCoordinateIterator()
{
	CoordinateIterator[] iterators = new CoordinateIterator[partCount];
	
	for (int i = 0 ; i < partCount ; ++i)
	{
		iterators[i] = parts[i].getCoordinateIterator();
	}
	
	// Chains the per-part iterators so coordinates come out in part order, the same order
	// getCoordinate indexes.
	return new LinkedCoordinateIterator(iterators);
}

public final boolean isClosed()
{
	int count = getPartCount();
	
	for (int i = 0 ; i < count ; ++i)
	{
		if (!getPart(i).isClosed())
		{
			return false;
		}
	}
	
	// A path with no parts is not counted as closed, even though the loop above finds no open
	// part.
	if (count == 0)
	{
		return false;
	}
	
	return true;
}

public final boolean isWellFormed(boolean tolerateSegmentSelfIntersection)
{
	if (partCount == 0)
	{
		return false;
	}

	for (int i = 0 ; i < partCount ; ++i)
	{
		if (!parts[i].isWellFormed(tolerateSegmentSelfIntersection))
		{
			return false;
		}
	}
	
	// Each unordered pair of parts is tested once for intersection, so cost grows with the square
	// of the part count.
	for (int i = 0 ; i < partCount - 1 ; ++i)
	{
		for (int j = i + 1 ; j < partCount ; ++j)
		{
			if (Lines.isPartIntersectingPart(parts[j], parts[i], false))
			{
				return false;
			}
		}
	}	
	
	return true;
}

public final SPath copy(boolean copyCoordinates)
{
	SPath path = new SPath(model);
	
	path.windingRule = windingRule;
	// Storage is sized exactly to partCount, so the copy has no spare slots; for an empty path
	// this is a zero-length array, which addPart grows to one slot.
	path.parts = new SPart[partCount];
	
	for (int i = 0; i < partCount; ++i)
	{
		path.parts[i] = parts[i].copy(copyCoordinates);
	}
	
	path.partCount = partCount;
	
	return path;
}

public final void copyFrom(SPath path, boolean copyCoordinates)
{
	// The model is taken from the source as well, so this path may change coordinate model; its
	// previous parts are discarded.
	model = path.model;
	windingRule = path.windingRule;
	parts = new SPart[path.partCount];
	
	for (int i = 0; i < path.partCount; ++i)
	{
		parts[i] = path.parts[i].copy(copyCoordinates);
	}
	
	partCount = path.partCount;
}

public final boolean same(SPath path)
{
	// Equality needs the same model, winding rule and part count, and then compares the parts
	// pairwise in order.
	if (!path.model.same(model))
	{
		return false;
	}
	
	if (path.windingRule != windingRule)
	{
		return false;
	}
	
	if (path.partCount != partCount)
	{
		return false;
	}
	
	for (int i = 0 ; i < partCount ; ++i)
	{
		if (!parts[i].same(path.parts[i]))
		{
			return false;
		}
	}
	
	return true;
}

public final boolean isLinePath()
{
	for (int i = 0 ; i < partCount ; ++i)
	{
		if (!parts[i].isLinePart())
		{
			return false;
		}
	}
	
	// An empty path counts as a line path because no part fails the test.
	return true;
}

public final SPath toLinePath(double maxError)
{
	// The result starts with the default winding rule, not this path's rule.
	SPath path = new SPath(model);
	
	for (int i = 0 ; i < partCount ; ++i)
	{
		// Each part is approximated by lines within maxError; this path is left unchanged.
		path.addPart(parts[i].toLinePart(maxError));
	}
	
	return path;
}

public final void transformAffine(AffineTransform transform)
{
	for (int i = 0 ; i < partCount ; ++i)
	{
		parts[i].transformAffine(transform);
	}
}

public final void transform(CoordinateTransform transform, boolean inverse)
{
	for (int i = 0 ; i < partCount ; ++i)
	{
		parts[i].transform(transform, inverse);
	}
}

public final Coordinate[] listCoordinates()
{
	// The first pass sizes the result and the second fills it in part order.
	int count = 0;
	
	for (int i = 0 ; i < partCount ; ++i)
	{
		count += parts[i].getCoordinateCount();
	}
	
	Coordinate[] coordinates = new Coordinate[count];
	
	count = 0;
	
	for (int i = 0 ; i < partCount ; ++i)
	{
		SPart part = parts[i];
		Coordinate[] partCoordinates = part.listCoordinates();
		
		for (int j = 0 ; j < Numbers.arrayLength(partCoordinates) ; ++j)
		{
			coordinates[count++] = partCoordinates[j];
		}
	}
	
	return coordinates;
}

public final OBounds2D addBounds2D(OBounds2D bounds)
{
	// Extends the given bounds in place and returns the same object, so calls can be chained.
	for (int i = 0 ; i < partCount ; ++i)
	{
		parts[i].addBounds2D(bounds);
	}
	
	return bounds;
}

public final OBounds3D addBounds3D(OBounds3D bounds)
{
	for (int i = 0 ; i < partCount ; ++i)
	{
		parts[i].addBounds3D(bounds);
	}
	
	return bounds;
}

public final SpatialBounds addBounds(SpatialBounds bounds)
{
	for (int i = 0 ; i < partCount ; ++i)
	{
		parts[i].addBounds(bounds);
	}
	
	return bounds;
}

public final long getByteSize()
{
	// Sums the object header, two references (model and parts), the parts array at its full
	// capacity, and 8 bytes for the two int fields.
	long size =	Numbers.addLong(
				Numbers.addLong(
				Numbers.addLong(
				Numbers.addLong(
				MemoryUse.getObjectSize(),
				MemoryUse.getPointerSize()),
				MemoryUse.getPointerSize()),
				MemoryUse.getArraySize(Numbers.arrayLength(parts))),
				Numbers.intToLong(8));
	
	// Walks the whole capacity, but only live slots are non-null.
	for (int i = 0 ; i < Numbers.arrayLength(parts) ; ++i)
	{
		if (parts[i] != null)
		{
			size = Numbers.addLong(size, parts[i].getByteSize());
		}
	}
	
	return size;
}

public final String toString()
{
	StringBuffer buffer = new StringBuffer();
	
	buffer.append("[SPath:");
	buffer.append("partCount=");
	buffer.append(partCount);
	buffer.append(",parts:");
	
	for (int i = 0 ; i < partCount ; ++i)
	{
		if (i > 0)
		{
			buffer.append(",");
		}
		
		buffer.append(parts[i]);
	}
	
	buffer.append("]");
	
	return buffer.toString();
}

// Shape

public final Rectangle getBounds()
{
	return getBounds2D().getBounds();
}

public final Rectangle2D getBounds2D()
{
	OBounds2D bounds = new OBounds2D();
	
	addBounds2D(bounds);
	
	// When no part added any extent, the bounds stay invalid and an empty rectangle at the origin
	// is returned.
	if (!bounds.isValid())
	{
		return new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
	}
	else
	{
		return new Rectangle2D.Double(bounds.getMinX(),
									  bounds.getMinY(), 
									  bounds.getWidth(), 
									  bounds.getHeight());
	}
}

public final boolean contains(double x, double y)
{
	// A new Area is built from the path iterator on every call, so each query processes the whole
	// path again; the Area follows the winding rule that iterator reports.
	return new Area(this).contains(x, y);
}

public final boolean contains(Point2D point)
{
	return contains(point.getX(), point.getY());
}

public final boolean contains(double x, double y, double width, double height)
{
	return new Area(this).contains(x, y, width, height);
}

public final boolean contains(Rectangle2D bounds)
{
	return contains(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
}

public final boolean intersects(double x, double y, double width, double height)
{
	return new Area(this).intersects(x, y, width, height);
}

public final boolean intersects(Rectangle2D bounds)
{
	return intersects(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
}

public final PathIterator getPathIterator(AffineTransform transform)
{
	return new SPathIterator(this, transform);
}

public final PathIterator getPathIterator(AffineTransform transform, double tolerance)
{
	// Curves are replaced by line segments that stay within tolerance of them, using the standard
	// Java2D flattening iterator.
	return new FlatteningPathIterator(getPathIterator(transform), tolerance);
}

}
