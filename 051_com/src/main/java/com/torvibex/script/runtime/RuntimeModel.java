package com.torvibex.script.runtime;

import com.torvibex.script.icode.ClassBody;
import com.torvibex.script.model.ClassContext;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.GenericClassName;
import com.torvibex.script.source.SourceLoader;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Executable script model, to use the script
 * model at runtime to execute instructions and functions.
 */
public final class RuntimeModel implements ClassContext
{
	/**
	 * Entry point signature: static main taking List<String> and returning Int32.
	 */
	public static final FunctionDeclaration MAIN_FUNCTION =
			FunctionDeclaration.parse("function static Int32 main(List<String> arguments)");
	

	// internal model
	private RuntimeContext context;
	private Properties configuration;
	private SourceLoader sourceLoader;
	/**
	 * Holds declaration-only loads, while classBodies holds full loads. A full load removes the
	 * name from here, so its body's declaration is used.
	 */
	private TreeMap<String, ClassDeclaration> classDeclarations;
	private TreeMap<String, ClassBody> classBodies;
	private String[] systemClassNames;

	
	public RuntimeModel(
			RuntimeContext context,
			SourceLoader sourceLoader,
			Properties configuration)
			throws Exception
	{
		this.context = context;
		this.sourceLoader = sourceLoader;
		this.configuration = configuration;
		
		Message.print("RuntimeModel", "Creating runtime");
		Message.print("RuntimeModel", "Configuration is " + configuration);

		// create the source model
		this.classDeclarations = new TreeMap<String,ClassDeclaration>();
		this.classBodies = new TreeMap<String,ClassBody>();
		
		// load system classes
		this.systemClassNames = sourceLoader.listSystemSources();

		
		Message.print("RuntimeModel", "Created runtime (" + systemClassNames.length + " system classes)");
	}

	
	/**
	 * Return the parameterized script runtime context.
	 */
	public final RuntimeContext getContext()
	{
		return context;
	}


	/**
	 * Return the underlying source loader.
	 */
	public final SourceLoader getSourceLoader()
	{
		return sourceLoader;
	}
	
	
	/**
	 * Return true if the class name is a system class
	 * (or a generic type of a system class).
	 */
	public final boolean isSystemClass(String className)
	{
		// remove generic parameters
		int index = className.indexOf("<");
		// Generic parameters are stripped before comparison, e.g. "List<String>" is checked as
		// "List".
		if (index>=0)
			className = className.substring(0,index);
		
		// check in the system class array
		for (int i=0; i<systemClassNames.length; i++)
			if (systemClassNames[i].equals(className))
				return true;
		
		// not found
		return false;
	}


	/**
	 * Load a class in memory using a source file name.
	 * @fileBase name of the class source file.
	 * @genericClassName name of the class with generic parameters.
	 * @declarationOnly true if we only read class declaration code.
	 */
	public final ClassBody loadClassFile(String fileBaseName, GenericClassName genericClassName, boolean declarationOnly) throws Exception
	{
		Message.print("RuntimeModel", "Loading class '" + genericClassName.getFullClassName() + "' from file '" + fileBaseName + "'");
		
		// build generic parameters with formal names
		GenericParameters genericParameters = new GenericParameters(genericClassName.getFullParameterClassNames());
		
		// load the class
		ArrayList<String> errors = new ArrayList<String>();
		ClassBody classModel = ClassCompiler.loadClassFile(
				this,
				fileBaseName,
				declarationOnly,
				genericParameters,
				errors);
		// A null model means compilation failed; the collected errors are joined with ";" into the
		// message.
		if (classModel==null)
			throw new RuntimeException("RuntimeModel : Error while loading class file '" + fileBaseName + "': " + Strings.join(errors.toArray(new String[0]), ";"));

		// manage class cache
		if (declarationOnly)
		{
			ClassDeclaration classDeclaration = classModel.getDeclaration();
			classDeclarations.put(
					classDeclaration.getClassName(),
					classDeclaration);
		}
		else
		{
			classBodies.put(
					classModel.getDeclaration().getClassName(),
					classModel);
			// Dropped so that a later declaration-only entry cannot shadow the full body's
			// declaration.
			classDeclarations.remove(classModel.getDeclaration().getClassName());
		}
		
		return classModel;
	}
	

	/**
	 * Load a class using a generic class name, or throw a
	 * RuntimeException if the class is not found or cannot be loaded.
	 * @genericClassName name of the class with generic parameters.
	 * @declarationOnly true if we only read class declaration code.
	 */
	public final ClassBody loadClass(String classeName, boolean declarationOnly)
	{
		// get the source of the class
		GenericClassName genericClassName = GenericClassName.parse(classeName);
		// hasSource gives the file base name, or null when no source matches.
		String fileBaseName = sourceLoader.hasSource(classeName, genericClassName);
		if (fileBaseName!=null)
		{
			try{
				ClassBody classBody = loadClassFile(fileBaseName, genericClassName, declarationOnly);
				return classBody;
			}
			catch(Exception e)
			{
				// The checked exception is wrapped with the class name so callers only deal with
				// RuntimeException.
				throw new RuntimeException("RuntimeModel : Error while loading class '" + classeName + "'", e);
			}
		}
		else
		{
				throw new RuntimeException("RuntimeModel : Class '" + classeName + "' not found");
		}
	}
	

	/**
	 * Return a class declaration from its name, and look into the class
	 * source files if necessary. The return value may not be null.
	 */
	public final ClassDeclaration findClassDeclaration(String className)
	{
		// find in class body cache
		ClassBody classBody = classBodies.get(className);
		// Lookup order is full bodies, then declarations, then a declaration-only load. A full
		// body is never loaded here.
		if (classBody!=null)
			return classBody.getDeclaration();

		// find in declaration cache
		ClassDeclaration classDeclaration = classDeclarations.get(className);
		if (classDeclaration!=null)
			return classDeclaration;
		
		// reload class
		classBody = loadClass(className, true);
		return classBody.getDeclaration();
	}
	
	
	/**
	 * Return the class declaration for a class name, or throw a
	 * RuntimeException if not found;
	 */
	public final ClassDeclaration getClassDeclaration(String className)
	{
		ClassDeclaration classDeclaration = findClassDeclaration(className);
		// findClassDeclaration either returns a declaration or throws from loadClass.
		if (classDeclaration==null)
			throw new RuntimeException("RuntimeModel : Unable to find class declaration '" + className + "'");
		return classDeclaration;
	}
	
	
	/**
	 * Return a class definition from its name, and reload the class
	 * if necessary. The return value is null if the class name is null.
	 */
	public final ClassBody findClass(String className)
	{
		// A null name gives null, which getClass turns into an exception.
		if (className==null)
			return null;
		
		// find in class body cache
		ClassBody classBody = classBodies.get(className);
		// A cached declaration-only entry does not count; the class is loaded in full and that
		// entry is removed.
		if (classBody!=null)
			return classBody;
		
		// reload class
		return loadClass(className, false);
	}
	
	
	/**
	 * Return the class body for a class name, or throw a
	 * RuntimeException if not found;
	 */
	public final ClassBody getClass(String className) throws RuntimeException
	{
		ClassBody classBody = findClass(className);
		if (classBody==null)
			throw new RuntimeException("RuntimeModel : Unable to find class '" + className + "'");
		return classBody;
	}
	
	
} // end of RuntimeModel
