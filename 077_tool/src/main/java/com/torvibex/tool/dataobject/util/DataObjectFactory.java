/*
 * Loads a class by name, checks that it implements I_DataObject, then tries three ways to build it
 * in a fixed order and returns the first that works. Exceptions thrown inside the invoked method
 * or constructor are unwrapped, so the caller sees the original Exception.
 */
package com.torvibex.tool.dataobject.util;

import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Creates data objects by class name. A class is created through its static method
 * newDataObject(I_DataObjectInitializer) if it has one, else through its constructor taking an
 * I_DataObjectInitializer, else through its no-argument constructor, after which the initializer
 * sets the property values.
 */
public final class DataObjectFactory {

	private DataObjectFactory() {
	}

	/**
	 * Create a data object.
	 *
	 * @param className class name of the object
	 * @param initializer initializer setting the property values
	 * @return the new object
	 * @throws Exception if the class cannot be found or created
	 */
	public static I_DataObject create(String className, I_DataObjectInitializer initializer) throws Exception {
		Class<?> c = Class.forName(className);
		if (!I_DataObject.class.isAssignableFrom(c))
			throw new ClassCastException("DataObjectFactory : Class '" + className + "' is not a data object");
		try {
			try {
				Method m = c.getMethod("newDataObject", I_DataObjectInitializer.class);
				// A public newDataObject that is not static is ignored, and creation falls through
				// to the constructors.
				if (Modifier.isStatic(m.getModifiers()))
					return (I_DataObject) m.invoke(null, initializer);
			} catch (NoSuchMethodException e) {
				// No factory method
			}
			try {
				Constructor<?> k = c.getDeclaredConstructor(I_DataObjectInitializer.class);
				// setAccessible lets a private or package-private constructor be used.
				k.setAccessible(true);
				return (I_DataObject) k.newInstance(initializer);
			} catch (NoSuchMethodException e) {
				// No initializer constructor
			}
			Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			// Here the object is built empty and handed to the initializer, and the object the
			// initializer returns is the result.
			return initializer.setPropertyValues((I_DataObject) k.newInstance());
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof Exception)
				throw (Exception) t;
			// An Error from the target is not rethrown on its own; the wrapping
			// InvocationTargetException is thrown instead.
			throw e;
		}
	}

}
