/*
 * Collects the class definitions of a stream in reading order, so that a later reference by number
 * resolves to a list index.
 */
package com.torvibex.tool.dataobject.binary;

import java.util.ArrayList;

/**
 * The class definitions read from a DOBX stream, numbered from 0 in the order they appear.
 */
final class ClassDefinitionList {

	private final ArrayList<ClassDefinition> definitions = new ArrayList<ClassDefinition>();

	/* Add a definition, it gets the next number */
	final void a(ClassDefinition definition) {
		definitions.add(definition);
	}

	/* Definition by number */
	final ClassDefinition a(int id) {
		// A number beyond the definitions read so far fails as a corrupted stream.
		if (id < 0 || id >= definitions.size())
			throw new RuntimeException("BinaryReader : Corrupted stream : unknown class definition " + id);
		return definitions.get(id);
	}

}
