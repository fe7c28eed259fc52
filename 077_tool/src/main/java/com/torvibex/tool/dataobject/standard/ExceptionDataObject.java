/*
 * Captures a Throwable as plain data: its message, class name, stack trace lines and a nested
 * cause, so it can be written and read like any other data object. The Throwable constructor walks
 * the cause chain recursively. The initializer constructor lets a reader fill the four fields
 * through definitions matched by identity. toString prints the chain back as one line of text.
 */
package com.torvibex.tool.dataobject.standard;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Data object carrying an exception: its message, its class name, its stack trace and its cause,
 * so that it can be sent as a reply.
 */
public final class ExceptionDataObject implements I_DataObject {

	private static final DataPropertyDefinition MESSAGE = new DataPropertyDefinition("Message", "m", "9", false);
	private static final DataPropertyDefinition TYPE = new DataPropertyDefinition("Type", "t", "9", false);
	private static final DataPropertyDefinition STACK_TRACE = new DataPropertyDefinition("StackTrace", "s", "9", true);
	private static final DataPropertyDefinition CAUSE = new DataPropertyDefinition("Cause", "c", ExceptionDataObject.class.getName(), false);
	private static final DataPropertyDefinition[] PROPERTIES = {MESSAGE, TYPE, STACK_TRACE, CAUSE};

	private String message;
	private String type;
	private String[] stackTrace;
	private ExceptionDataObject cause;

	public ExceptionDataObject(String message, String type, String[] stackTrace, ExceptionDataObject cause) {
		this.message = message;
		this.type = type;
		this.stackTrace = stackTrace;
		this.cause = cause;
	}

	public ExceptionDataObject(Throwable exception) {
		// The cause is converted first, through a recursive constructor call. A throwable that
		// names itself as its cause stops the recursion, so an IOException caused by a
		// NullPointerException gives two nested objects.
		this(exception.getMessage(), exception.getClass().getName(), null,
				exception.getCause() == null || exception.getCause() == exception ? null : new ExceptionDataObject(exception.getCause()));
		// The stack trace can only be filled once this() has returned, so the array is built here
		// with one toString line per frame.
		StackTraceElement[] trace = exception.getStackTrace();
		stackTrace = new String[trace.length];
		for (int i = 0; i < trace.length; i++)
			stackTrace[i] = trace[i].toString();
	}

	public ExceptionDataObject(I_DataObjectInitializer initializer) {
		initializer.setPropertyValues(this);
	}

	public String toString() {
		// Gives text such as java.io.IOException: disk full (caused by
		// java.lang.NullPointerException), and leaves out the message part when the message is
		// null.
		return type + (message == null ? "" : ": " + message) + (cause == null ? "" : " (caused by " + cause + ")");
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == MESSAGE)
			setter.setString(message);
		else if (definition == TYPE)
			setter.setString(type);
		else if (definition == STACK_TRACE)
			setter.setStrings(stackTrace);
		else if (definition == CAUSE)
			setter.setObject(cause);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		if (definition == MESSAGE)
			message = getter.getString();
		else if (definition == TYPE)
			type = getter.getString();
		else if (definition == STACK_TRACE)
			stackTrace = getter.getStrings();
		else if (definition == CAUSE)
			cause = (ExceptionDataObject) getter.getObject();
		else
			throw new PropertyNotFoundException(definition);
	}

}
