/*
 * Defines a tree of named content types for rendering parameters, in which each type may point to
 * a more general parent, such as visibility under boolean under integer. The predefined constants
 * are declared roots first, so each parent already exists when its child is built. Types are
 * compared by name string, not by identity. same compares names, isInstanceOf walks upward from a
 * type using same, and hasAncestor does that walk starting at the parent. The constructor relies
 * on hasAncestor to reject names that repeat along the chain.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.tool.Strings;

/**
 * This class represents a set of valid content types.
 * 
 *
 */
public final class ParameterContentType {

	//
	// singles
	//

	public static final ParameterContentType INTEGER = new ParameterContentType("integer", null); 
	public static final ParameterContentType DOUBLE = new ParameterContentType("double", null);
	public static final ParameterContentType STRING = new ParameterContentType("string", null);
	public static final ParameterContentType COLOR = new ParameterContentType("color", null);
	/**
	 * BOOLEAN derives from INTEGER, so a check for INTEGER also accepts BOOLEAN and VISIBILITY.
	 */
	public static final ParameterContentType BOOLEAN = new ParameterContentType("boolean", INTEGER);
	public static final ParameterContentType VISIBILITY = new ParameterContentType("visibility", BOOLEAN);
	public static final ParameterContentType ITERATIONS = new ParameterContentType("iterations", INTEGER);
	public static final ParameterContentType TRANSPARENCY = new ParameterContentType("transparency", DOUBLE);
	public static final ParameterContentType COLOR_TRANSPARENCY = new ParameterContentType("colortransparency", DOUBLE);
	public static final ParameterContentType ORIENTATION = new ParameterContentType("orientation", DOUBLE);
	public static final ParameterContentType FACTOR = new ParameterContentType("factor", DOUBLE);
	public static final ParameterContentType OFFSET = new ParameterContentType("offset", DOUBLE);
	public static final ParameterContentType COORDINATE = new ParameterContentType("coordinate", DOUBLE);
	public static final ParameterContentType SIZE = new ParameterContentType("size", DOUBLE);
	public static final ParameterContentType SAMPLE_VALUE = new ParameterContentType("samplevalue", DOUBLE);
	public static final ParameterContentType TEXT = new ParameterContentType("text", STRING);
	public static final ParameterContentType FONT_NAME = new ParameterContentType("font-name", STRING);
	public static final ParameterContentType FILE_NAME = new ParameterContentType("file-name", STRING);

	//
	// choices
	//

	public static final ParameterContentType INTEGER_CHOICE = new ParameterContentType("integer-choice", INTEGER); 
	public static final ParameterContentType DOUBLE_CHOICE = new ParameterContentType("double-choice", DOUBLE); 
	public static final ParameterContentType STRING_CHOICE = new ParameterContentType("string-choice", STRING); 
	public static final ParameterContentType COLOR_CHOICE = new ParameterContentType("color-choice", COLOR); 

	/**
	 * These types sit two levels deep: GRADIENT_TYPE is an instance of INTEGER_CHOICE and, through
	 * it, of INTEGER.
	 */
	public static final ParameterContentType GRADIENT_TYPE = new ParameterContentType("gradient-type", INTEGER_CHOICE); 
	public static final ParameterContentType LINE_CAP_TYPE = new ParameterContentType("line-cap-type", INTEGER_CHOICE); 
	public static final ParameterContentType LINE_JOIN_TYPE = new ParameterContentType("line-join-type", INTEGER_CHOICE); 
	public static final ParameterContentType SYMBOL_REPETITION_TYPE = new ParameterContentType("symbol-repetition-type", INTEGER_CHOICE); 
	public static final ParameterContentType TEXT_STYLE = new ParameterContentType("text-style", INTEGER_CHOICE); 
	public static final ParameterContentType SHADOW_TYPE = new ParameterContentType("shadow-style", INTEGER_CHOICE); 

	/**
	 * Likewise, each of these is an instance of STRING_CHOICE and, through it, of STRING.
	 */
	public static final ParameterContentType DIRECTION = new ParameterContentType("direction", STRING_CHOICE); 
	public static final ParameterContentType HOR_ALIGNMENT = new ParameterContentType("hor-alignment", STRING_CHOICE); 
	public static final ParameterContentType VER_ALIGNMENT = new ParameterContentType("ver-alignment", STRING_CHOICE); 
	public static final ParameterContentType LINE_PATTERN_NAME = new ParameterContentType("line-pattern-name", STRING_CHOICE); 
	public static final ParameterContentType FONT_STYLE = new ParameterContentType("font-style", STRING_CHOICE); 
	public static final ParameterContentType SYMBOL_LIBRARY = new ParameterContentType("symbol-library", STRING_CHOICE); 
	public static final ParameterContentType SYMBOL_NAME = new ParameterContentType("symbol-name", STRING_CHOICE); 
	public static final ParameterContentType ABSOLUTE_OR_RELATIVE = new ParameterContentType("absolute-or-relative", STRING_CHOICE); 
	public static final ParameterContentType TEXTURE_NAME = new ParameterContentType("texture-name", STRING_CHOICE); 
	public static final ParameterContentType GRADIENT_NAME = new ParameterContentType("gradient-name", STRING_CHOICE); 

	//
	// class definition
	//

	private String contentType;
	/**
	 * Null marks a root, as for INTEGER, DOUBLE, STRING and COLOR.
	 */
	private ParameterContentType parent;

	/**
	 * Creates a {@link ParameterContentType} with the given description and parent. 
	 * @param contentType
	 * @param parent
	 */
	public ParameterContentType(String contentType, ParameterContentType parent) {
		// The name must be non-null and non-empty because it is the only thing same compares.
		if (contentType == null) {
			throw new IllegalArgumentException("ParameterContentType : Cannot accept a null content-type");
		}
		if (Strings.getLength(contentType) == 0) {
			throw new IllegalArgumentException("ParameterContentType : Cannot accept an empty content-type");
		}
		this.contentType = contentType;
		this.parent = parent;
		// Because comparison is by name, this rejects any type whose name equals one of its
		// ancestors' names. For example, new ParameterContentType("integer", BOOLEAN) fails
		// because BOOLEAN's chain is boolean, then integer. Both fields are assigned first because
		// hasAncestor reads parent.
		if (hasAncestor(this)) {
			throw new IllegalArgumentException("ParameterContentType : Cannot accept a circular parent chain");
		}
	}

	/**
	 * Obtains the description of this {@link ParameterContentType}.
	 * @return
	 */
	public final String getContentType() {
		return contentType;
	}

	/**
	 * Obtains the parent of this {@link ParameterContentType}.
	 * @return
	 */
	public final ParameterContentType getParent() {
		return parent;
	}

	/**
	 * Tests if this {@link ParameterContentType} is derived from the
	 * given {@link ParameterContentType}.
	 * @param ancestorToTest
	 * @return
	 */
	public final boolean hasAncestor(ParameterContentType ancestorToTest) {
		// A type is not its own ancestor: the walk starts at the parent, so
		// VISIBILITY.hasAncestor(VISIBILITY) is false.
		if (parent == null) {
			return false;
		}
		else {
			return parent.isInstanceOf(ancestorToTest);
		}
	}

	/**
	 * Tests if this {@link ParameterContentType} equals the given one
	 * or is derived from it.
	 * @param other
	 * @return
	 */
	public final boolean isInstanceOf(ParameterContentType other) {
		// Walks from this type up to the root, testing each type with same.
		// VISIBILITY.isInstanceOf(INTEGER) checks visibility, boolean and integer and returns
		// true, while INTEGER.isInstanceOf(BOOLEAN) returns false. other must not be null, because
		// same is called on it.
		ParameterContentType current = this;
		do {
			if (other.same(current)) {
				return true;
			}
			current = current.parent;
		} while (current != null);
		return false;
	}

	/**
	 * Tests if the given {@link ParameterContentType} is equal to this one.
	 * @param other
	 * @return
	 */
	public final boolean same(ParameterContentType other) {
		// Two separately constructed types with the same name count as the same type here.
		return Strings.equals(other.contentType, contentType);
	}
	
	@Override
	public final String toString() {
		// Includes the parent's own toString, so the output nests the whole chain up to the root.
		return "[ParameterContentType:contentType='" + contentType + "',parent=" + parent + "]"; 
	}

}
