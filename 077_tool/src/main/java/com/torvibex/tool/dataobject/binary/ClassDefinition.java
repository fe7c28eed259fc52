/*
 * Holds one class as declared in a DOBX stream and parses its "className;version" identifier text.
 * It also checks, once, whether the named class is present in the running program.
 */
package com.torvibex.tool.dataobject.binary;

/**
 * Class definition of a DOBX stream: the class name, its version and the properties that the
 * stream gives for objects of the class. In the stream the class is identified by the text
 * "className" or "className;version".
 */
public final class ClassDefinition {

	private final String className;
	private final int version;
	private final PropertyDefinition[] properties;
	/** Null until checked, then whether the class can be loaded. */
	private Boolean supported;

	ClassDefinition(String className, int version, PropertyDefinition[] properties) {
		this.className = className;
		this.version = version;
		this.properties = properties;
	}

	/* Class name of an identifier */
	static String b(String id) {
		if (id == null)
			throw new IllegalArgumentException("ClassDefinition : Null class identifier");
		int p = id.indexOf(';');
		// Everything before the first semicolon: "com.x.Foo;3" gives "com.x.Foo", and text without
		// a semicolon is returned whole.
		return p < 0 ? id : id.substring(0, p);
	}

	/* Version of an identifier, 0 if none is given */
	static int c(String id) {
		int p = id.indexOf(';');
		// "com.x.Foo;3" gives 3. Text after the semicolon that is not an integer throws
		// NumberFormatException.
		return p < 0 ? 0 : Integer.parseInt(id.substring(p + 1));
	}

	/* Class name */
	final String a() {
		return className;
	}

	/* Property by name, or null */
	final PropertyDefinition a(String name) {
		for (PropertyDefinition p : properties)
			if (p.a().equals(name))
				return p;
		return null;
	}

	/* True if objects of the class can be created here */
	final boolean c() {
		// Class.forName runs only on the first call. Any Throwable, linkage errors included,
		// counts as not loadable, and the answer is cached.
		if (supported == null) {
			boolean ok;
			try {
				Class.forName(className);
				ok = true;
			} catch (Throwable e) {
				ok = false;
			}
			supported = Boolean.valueOf(ok);
		}
		return supported.booleanValue();
	}

	public String toString() {
		return version == 0 ? className : className + ";" + version;
	}

}
