/*
 * Exposes the script class XmlElement by binding each of its functions to Java code that works on
 * W3C DOM elements. Each script function has a FunctionDeclaration parsed from script text and an
 * anonymous FunctionCall, and getNativeFunction returns the call whose declaration first accepts
 * the requested signature. Instance functions read the DOM Element stored as the peer object of
 * the calling ObjectInstance, and wrap any resulting element in a new ObjectInstance. The static
 * functions createDocument, readFile and fromString get no instance, so they look up the
 * XmlElement class declaration through the runtime. The file, parse and serialize functions catch
 * every Exception, print an error through Message and return ObjectVoid.INSTANCE instead of
 * throwing.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Native function implementation for the class XmlElement.
 */
public final class NativeXmlElement implements NativeFunctionClass
{
	/**
	 * Script class name with three uses: acceptsClass matches it exactly, the static functions
	 * look it up through the runtime, and getChildren uses it as the element type of the list it
	 * builds.
	 */
	public static final String CLASSNAME = "XmlElement";
	
	
	/**
	 * [ValaScript function]
	 * 
     * native function String getName()
     * 
	 */
	private static final FunctionDeclaration getNameDeclaration = FunctionDeclaration.parse(
			"function String getName()");
	/**
	 * The instance functions share one precondition: objectModel must be an ObjectInstance whose
	 * peer object is a DOM Element, or the casts throw ClassCastException.
	 */
	private static final FunctionCall getNameCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
			// For a DOM element getNodeName returns the tag name as written, including any
			// namespace prefix, so an element written as a:item gives "a:item".
			return new ObjectString(element.getNodeName());
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function String getAttribute(String attributeName, String defaultValue)
	 * 
	 */
	private static final FunctionDeclaration getAttributeDeclaration = FunctionDeclaration.parse(
			"function String getAttribute(String attributeName,String defaultValue)");
	private static final FunctionCall getAttributeCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
			String attributeName = ((ObjectString) arguments[0]).get();
			// The literal 01 is octal for 1, so this reads the second argument, defaultValue;
			// arguments arrive in the order given by the declaration string.
			String defaultValue = ((ObjectString) arguments[01]).get();
			return new ObjectString(XMLDocuments.getAttributeValue(element, attributeName, defaultValue));
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function Void setAttribute(String attributeName, String value)
	 * 
	 */
	private static final FunctionDeclaration setAttributeDeclaration = FunctionDeclaration.parse(
			"function Void setAttribute(String attributeName,String value)");
	private static final FunctionCall setAttributeCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
			String attributeName = ((ObjectString) arguments[0]).get();
			String value = ((ObjectString) arguments[01]).get();
			// Under DOM rules, setAttribute replaces the value of an attribute that already has
			// this name rather than adding a second one.
			element.setAttribute(attributeName, value);
			return ObjectVoid.INSTANCE;
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function String getValue(String defaultValue)
	 * 
	 */
	private static final FunctionDeclaration getValueDeclaration = FunctionDeclaration.parse(
			"function String getValue(String defaultValue)");
	private static final FunctionCall getValueCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
			String defaultValue = ((ObjectString) arguments[0]).get();
			// The default value goes to XMLDocuments.getValue unchanged, and its result is wrapped
			// as a script String.
			return new ObjectString(XMLDocuments.getValue(element,defaultValue));
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function String getChildValue(String path, String defaultValue)
	 * 
	 */
	private static final FunctionDeclaration getChildValueDeclaration = FunctionDeclaration.parse(
			"function String getChildValue(String path,String defaultValue)");
	private static final FunctionCall getChildValueCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
				Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
				String path = ((ObjectString) arguments[0]).get();
				String defaultValue = ((ObjectString) arguments[01]).get();
				// Path lookup and the fallback to defaultValue both happen in
				// XMLDocuments.getChildValue; this code only unwraps the two arguments and wraps
				// the result.
				return new ObjectString(XMLDocuments.getChildValue(element,path,defaultValue));
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function XmlElement getChild(String path)
	 * 
	 */
	private static final FunctionDeclaration getChildDeclaration = FunctionDeclaration.parse(
			"function XmlElement getChild(String path)");
	private static final FunctionCall getChildCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
			String path = ((ObjectString) arguments[0]).get();
			// Reusing the caller's class declaration gives the child the XmlElement class without
			// a runtime lookup, and the child shares the caller's DOM document.
			return new ObjectInstance(((ObjectInstance) objectModel).getClassDeclaration(),
					XMLDocuments.getChild(element,path));
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function List<XmlElement> getChildren(String path)
	 * 
	 */
	private static final FunctionDeclaration getChildrenDeclaration = FunctionDeclaration.parse(
			"function List<XmlElement> getChildren(String path)");
	private static final FunctionCall getChildrenCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
			String path = ((ObjectString) arguments[0]).get();
			// Each call builds a new list. If getChildren2 yields no elements, the script receives
			// an empty list rather than Void.
			ObjectList list = new ObjectList(CLASSNAME);
			for (Element child: XMLDocuments.getChildren2(element, path))
				list.add(new ObjectInstance(((ObjectInstance) objectModel).getClassDeclaration(), child));
			// Each list entry is a separate ObjectInstance wrapping one child element, in the
			// order getChildren2 yields them.
			return list;
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function XmlElement appendElement(String name, String value)
	 * 
	 */
	private static final FunctionDeclaration appendElementDeclaration = FunctionDeclaration.parse(
			"function XmlElement appendElement(String name,String value)");
	private static final FunctionCall appendElementCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
			String name = ((ObjectString) arguments[0]).get();
			String value = ((ObjectString) arguments[01]).get();
			// The element returned by XMLDocuments.appendElement is wrapped with the caller's
			// class declaration, so the script can keep appending beneath it.
			return new ObjectInstance(((ObjectInstance) objectModel).getClassDeclaration(),
					XMLDocuments.appendElement(element,name,value));
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function static XmlElement createDocument()
	 * 
	 */
	private static final FunctionDeclaration createDocumentDeclaration = FunctionDeclaration.parse(
			"function static XmlElement createDocument()");
	private static final FunctionCall createDocumentCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			try
			{
				Document document = XMLDocuments.newDocument();
				// Static calls reach here through callStaticFunction with a null owner, so the
				// class declaration cannot be copied from objectModel and is fetched by name. That
				// fetch may load the class, and its RuntimeException is caught below.
				ClassDeclaration xmlClass = processor.getRuntime().getClassDeclaration(CLASSNAME);
				// The script object wraps the document's root element, not the Document itself,
				// and the instance functions reach the Document again through getOwnerDocument.
				return new ObjectInstance(xmlClass, document.getDocumentElement());
			}
			catch(Exception e)
			{
				// Unlike the other handlers, this one passes the exception object itself to
				// Message.printError instead of only its message text.
				Message.printError("NativeXmlElement", e, "Error");
				return ObjectVoid.INSTANCE;
			}
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function static XmlElement readFile(String fileName)
	 * 
	 */
	private static final FunctionDeclaration readFileDeclaration = FunctionDeclaration.parse(
			"function static XmlElement readFile(String fileName)");
	private static final FunctionCall readFileCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
				String fileName = ((ObjectString) arguments[0]).get();
				try
				{
					Document document = XMLDocuments.readDocument(fileName);
					// A null document gives the script Void without printing an error, while an
					// exception gives Void plus a printed message.
					if (document==null)
						return ObjectVoid.INSTANCE;
					ClassDeclaration xmlClass = processor.getRuntime().getClassDeclaration(CLASSNAME);
					return new ObjectInstance(xmlClass, document.getDocumentElement());
				}
				catch(Exception e)
				{
					// The catch is broad, so a failure in the class lookup on the next lines is
					// also reported as a file read error.
					Message.printError("NativeXmlElement", "Error reading xml file '" + fileName + "' : "+e.getMessage());
					return ObjectVoid.INSTANCE;
				}
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function Void writeFile(String fileName, Boolean indent)
	 * 
	 */
	private static final FunctionDeclaration writeFileDeclaration = FunctionDeclaration.parse(
			"function Void writeFile(String fileName,Boolean indent)");
	private static final FunctionCall writeFileCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
				String fileName = ((ObjectString) arguments[0]).get();
				// The second argument must be an ObjectBoolean; it is unwrapped to a primitive and
				// passed to writeDocument as the indent flag.
				boolean indent = ((ObjectBoolean) arguments[1]).get();
				try
				{
					// The owner document is written, not just this element, so calling writeFile
					// on a child obtained from getChild still writes the whole tree.
					Document document = element.getOwnerDocument();
					XMLDocuments.writeDocument(document, fileName, indent);
					return ObjectVoid.INSTANCE;
				}
				catch(Exception e)
				{
					Message.printError("NativeXmlElement", "Error writing xml file '" + fileName + "' : "+e.getMessage());
					return ObjectVoid.INSTANCE;
				}
		}
	};
	
	
	/**
	 * [ValaScript function]
	 * 
	 * native function static XmlElement fromString(String text)
	 * 
	 */
	private static final FunctionDeclaration fromStringDeclaration = FunctionDeclaration.parse(
			"function static XmlElement fromString(String text)");
	private static final FunctionCall fromStringCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
			
			String text = ((ObjectString) arguments[0]).get();
			try
			{
				// The text is encoded as Latin-1 before parsing, so any character with no Latin-1
				// form is replaced by the charset's replacement byte before the parser sees it.
				// toString decodes with the same charset.
				byte[] contents = text.getBytes(Strings.CHARSET_LATIN1.name());
				Document document = XMLDocuments.readDocument(new ByteArrayInputStream(contents));
				if (document==null)
					return ObjectVoid.INSTANCE;
				ClassDeclaration xmlClass = processor.getRuntime().getClassDeclaration(CLASSNAME);
				return new ObjectInstance(xmlClass, document.getDocumentElement());
			}
			catch(Exception e)
			{
				// The whole input text is put into the error message, so a large input gives a
				// long message.
				Message.printError("NativeXmlElement", "Error parsing xml string '" + text + "' : "+e.getMessage());
				return ObjectVoid.INSTANCE;
			}
		}
	};
	
	/**
	 * [ValaScript function]
	 * 
	 * native function String toString()
	 * 
	 */
	private static final FunctionDeclaration toStringDeclaration = FunctionDeclaration.parse(
			"function String toString()");
	private static final FunctionCall toStringCall = new FunctionCall(){
		public final ObjectModel callFunction(
				InstructionProcessor processor,
				ObjectModel objectModel,
				ObjectModel[] arguments)
		{
				Element element = (Element) ((ObjectInstance) objectModel).getPeerObject();
				try
				{
					// The initial capacity of 256 bytes is only a starting size;
					// ByteArrayOutputStream grows as the document is written.
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(256);
					Document document = element.getOwnerDocument();
					// As in writeFile, the whole owner document is serialized, with indentation
					// off, so toString on a child returns the full document text.
					XMLDocuments.writeDocument(document, outputStream, false);
					// Decoding with Latin-1 maps each output byte to exactly one char, which
					// matches the charset fromString uses to encode.
					String content = new String(outputStream.toByteArray(), Strings.CHARSET_LATIN1.name());
					return new ObjectString(content);
				}
				catch(Exception e)
				{
					Message.printError("NativeXmlElement", "Error converting xml to string : "+e.getMessage());
					return ObjectVoid.INSTANCE;
				}
		}
	};
	
	
	/**
	 * Return true if this native function may be used for the given
	 * class declaration.
	 */
	public final boolean acceptsClass(ClassDeclaration classDeclaration)
	{
		// Only a class whose name is exactly CLASSNAME is accepted; the comparison is
		// case-sensitive.
		return classDeclaration.getClassName().equals(CLASSNAME);
	}

	
	/**
	 * Return a native function matching function signature, or throw
	 * a RuntimeException if no native function matches the signature.
	 */
	public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature functionSignature)
	{	
		// The declarations are tested in this fixed order and the first that accepts the signature
		// wins, so the order decides the result only if two declarations would accept the same
		// signature.
		if (getNameDeclaration.accepts(functionSignature))
			return getNameCall;
		else if (getAttributeDeclaration.accepts(functionSignature))
			return getAttributeCall;
		else if (setAttributeDeclaration.accepts(functionSignature))
			return setAttributeCall;
		else if (getValueDeclaration.accepts(functionSignature))
		return getValueCall;
		else if (getChildValueDeclaration.accepts(functionSignature))
		return getChildValueCall;
		else if (getChildDeclaration.accepts(functionSignature))
		return getChildCall;
		else if (getChildrenDeclaration.accepts(functionSignature))
		return getChildrenCall;
		else if (appendElementDeclaration.accepts(functionSignature))
		return appendElementCall;
		else if (createDocumentDeclaration.accepts(functionSignature))
		return createDocumentCall;
		else if (readFileDeclaration.accepts(functionSignature))
		return readFileCall;
		else if (writeFileDeclaration.accepts(functionSignature))
		return writeFileCall;
		else if (fromStringDeclaration.accepts(functionSignature))
		return fromStringCall;
		else if (toStringDeclaration.accepts(functionSignature))
		return toStringCall;
		
		// Reached only when none of the thirteen declarations accepts the signature. The message
		// gives the signature text and the class name.
		throw new RuntimeException(
				"NativeXmlElement : Cannot find function '" +
				functionSignature.asString() +
				" in native class " + CLASSNAME);
	}
	
} // end of NativeXmlElement
