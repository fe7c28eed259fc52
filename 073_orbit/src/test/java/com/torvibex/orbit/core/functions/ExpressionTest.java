/*
 * Builds an attribute set definition with one stored string attribute and three function
 * attributes, attaches a set of it to a 20 by 10 rectangle object, and checks the value each
 * expression gives. Evaluation goes through AttributeSet getters that take both the object and the
 * definition. The platform is started once per class by init before any expression is evaluated.
 */
package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Function attributes evaluated through the function libraries that the module's extensions register.
 */
class ExpressionTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Points the start at the per-class temporary directory, so the test needs no prepared
		// system folder.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void evaluatesFunctionAttributes() throws Exception {
		AttributeSetDefinition definition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
			AttributeSetDefinition.DEFAULT_ATTRIBUTESET_NAME);
		definition.add(new AttributeDefinition("Name", null, AttributeTypes.STRING, null));
		// Function attributes go in through addFunction, not add, so the values array given to
		// AttributeSet.create carries only the one stored value, Name.
		definition.addFunction(new AttributeDefinition("Label", null, AttributeTypes.STRING, null).setExpression("UpperCase([Name])"));
		definition.addFunction(new AttributeDefinition("Area", null, AttributeTypes.FLOAT8, null).setExpression("ObjectArea"));
		// The assertion expects ArgumentsAt(0,1,[Name]) to give the name unchanged, so Concat
		// prefixes "(" and gives "(parcel a".
		definition.addFunction(new AttributeDefinition("Quoted", null, AttributeTypes.STRING, null).setExpression("Concat(\"(\",ArgumentsAt(0,1,[Name]))"));
		// A closed rectangle 20 wide and 10 high, so ObjectArea must give 20 × 10 = 200.
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(new Coord2dDouble(0, 0));
		path.lineTo(new Coord2dDouble(20, 0));
		path.lineTo(new Coord2dDouble(20, 10));
		path.lineTo(new Coord2dDouble(0, 10));
		path.close();
		AttributeSet set = AttributeSet.create(definition, 1, new Object[] { "parcel a" }, true);
		// ObjectArea reads its value from this object's geometry, which is why the getters are
		// passed the object.
		SpatialInformationObject object = SpatialInformationObject.create(1, new SpatialArea(path), set);
		assertEquals("PARCEL A", set.getString(object, definition, "Label", null));
		assertEquals("(parcel a", set.getString(object, definition, "Quoted", null));
		assertEquals(200.0, set.getFloat8(object, definition, "Area", 0.0), 1e-9);
	}
}
