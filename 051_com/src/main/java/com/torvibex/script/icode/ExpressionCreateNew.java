/*
 * Creates a new value from a type name and a literal text. It handles Void, Boolean, the integer
 * and float widths, String, List<...> and Map<...>. Any other type name is treated as a script
 * class name and gives a new ObjectInstance of that class's declaration. The arguments array is
 * stored but not read in evaluate.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectFloat32;
import com.torvibex.script.model.ObjectFloat64;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt16;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectInt8;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectMap;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.runtime.InstructionProcessor;

public final class ExpressionCreateNew extends Expression
{
	private String typeName;
	private Expression[] arguments;
	private String literal;

	public ExpressionCreateNew(String typeName, Expression[] arguments, String literal)
	{
		this.typeName = typeName;
		this.arguments = arguments;
		this.literal = literal;
	}

	@Override
	public final String getValueType()
	{
		return this.typeName;
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor)
	{
		if (this.typeName.equals("Void"))
		{
			return ObjectVoid.INSTANCE;
		}
		else if (this.typeName.equals("Boolean"))
		{
			// Any case of "true" gives true. Any other text, including "", gives false.
			return ObjectBoolean.getInstance(this.literal.equalsIgnoreCase("true"));
		}
		else if (this.typeName.equals("Int8"))
		{
			// An empty literal means the default value 0. A non-empty literal that does not parse
			// throws NumberFormatException.
			if (this.literal.length() == 0)
			{
				return new ObjectInt8((byte)0);
			}
			// Parsed as int, then narrowed. Example: "300" becomes 300 - 256 = 44.
			return new ObjectInt8((byte)(Integer.parseInt(this.literal)));
		}
		else if (this.typeName.equals("Int16"))
		{
			if (this.literal.length() == 0)
			{
				return new ObjectInt16((short)0);
			}
			// Parsed as int, then narrowed. Example: "70000" becomes 70000 - 65536 = 4464.
			return new ObjectInt16((short)(Integer.parseInt(this.literal)));
		}
		else if (this.typeName.equals("Int32"))
		{
			if (this.literal.length() == 0)
			{
				return new ObjectInt32(0);
			}
			return new ObjectInt32(Integer.parseInt(this.literal));
		}
		else if (this.typeName.equals("Int64"))
		{
			if (this.literal.length() == 0)
			{
				return new ObjectInt64((long)0);
			}
			return new ObjectInt64(Long.parseLong(this.literal));
		}
		else if (this.typeName.equals("Float32"))
		{
			if (this.literal.length() == 0)
			{
				return new ObjectFloat32(0.0f);
			}
			return new ObjectFloat32(Float.parseFloat(this.literal));
		}
		else if (this.typeName.equals("Float64"))
		{
			if (this.literal.length() == 0)
			{
				return new ObjectFloat64(0.0d);
			}
			return new ObjectFloat64(Double.parseDouble(this.literal));
		}
		else if (this.typeName.equals("String"))
		{
			return new ObjectString(this.literal);
		}
		else if (this.typeName.startsWith("List<"))
		{
			final String sub = "List<";
			// Drops "List<" and the final character, then trims. Example: "List< Int32 >" gives
			// "Int32".
			String elementType = this.typeName.substring(sub.length(), (this.typeName.length() - 1)).trim();
			return new ObjectList(elementType);
		}
		else if (this.typeName.startsWith("Map<"))
		{
			final String sub = "Map<";
			String template = this.typeName.substring(sub.length(), (this.typeName.length() - 1)).trim();
			// Splits at the first comma. Example: "Map<String, List<Int32>>" gives key "String"
			// and value "List<Int32>". With no comma, indexOf returns -1 and substring throws.
			int splitIndex = template.indexOf(",");
			String keyType = template.substring(0, splitIndex).trim();
			String valueType = template.substring(splitIndex + 1).trim();
			return new ObjectMap(keyType, valueType);
		}
		// Every remaining name is looked up as a class declaration in the processor's runtime.
		return new ObjectInstance(processor.getRuntime().getClassDeclaration(this.typeName));
	}
}
