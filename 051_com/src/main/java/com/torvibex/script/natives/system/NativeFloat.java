/*
 * Supplies native arithmetic for the script classes Float32 and Float64. acceptsClass tells the
 * runtime which classes it serves, and getNativeFunction maps a method name to one of eight shared
 * FunctionCall objects built once in the static initializer. Each FunctionCall picks 32- or 64-bit
 * arithmetic from the runtime class of the receiver and reads the single argument at that width
 * through SystemNumber. It then either returns a fresh number object or overwrites the receiver.
 * The FunctionCall objects hold no state of their own, so the same instances serve every call for
 * both classes.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectFloat32;
import com.torvibex.script.model.ObjectFloat64;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.model.SystemNumber;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

public final class NativeFloat implements NativeFunctionClass {

	/**
	 * acceptsClass reads entries 0 and 1 by index, so adding a third name here has no effect
	 * unless that method is extended too.
	 */
	public static final String CLASSNAMES[] = { "Float32", "Float64" };

	@Override
	public final boolean acceptsClass(ClassDeclaration clazz) {
		// Case-sensitive exact match on the declared class name; any other name is rejected.
		if (clazz.getClassName().equals(CLASSNAMES[0])) {
			return true;
		} else if (clazz.getClassName().equals(CLASSNAMES[1])) {
			return true;
		}
		return false;
	}

	@Override
	public final FunctionCall getNativeFunction(ClassDeclaration clazz,
			FunctionSignature signature) {
		// Lookup uses only the signature's name. The parameter types, the return type and the
		// clazz argument are not consulted, so the same FunctionCall is returned for Float32 and
		// Float64, and the precision is decided at call time.
		if (signature.getName().equals("add")) {
			return addFunction;
		} else if (signature.getName().equals("_add")) {
			return addAssignFunction;
		} else if (signature.getName().equals("sub")) {
			return subFunction;
		} else if (signature.getName().equals("_sub")) {
			return subAssignFunction;
		} else if (signature.getName().equals("mul")) {
			return mulFunction;
		} else if (signature.getName().equals("_mul")) {
			return mulAssignFunction;
		} else if (signature.getName().equals("div")) {
			return divFunction;
		} else if (signature.getName().equals("_div")) {
			return divAssignFunction;
		} else {
			// Any name outside the eight listed, such as a comparison, fails here when the
			// function is looked up rather than when the script calls it.
			throw new RuntimeException("NativeFloat : Cannot find function '"
					+ signature.asString() + " in native class Float");
		}
	}

	// The "_" variants modify the receiver in place and return Void.

	private static final FunctionCall addFunction;

	/**
	 * These fields are assigned exactly once in the static block below. That block runs before any
	 * NativeFloat method can hand them out, so getNativeFunction never returns null.
	 */
	private static final FunctionCall addAssignFunction;

	private static final FunctionCall subFunction;

	private static final FunctionCall subAssignFunction;

	private static final FunctionCall mulFunction;

	private static final FunctionCall mulAssignFunction;

	private static final FunctionCall divFunction;

	private static final FunctionCall divAssignFunction;

	static {
		FunctionDeclaration
				.parse("function Int32 add(Int32 value)");
		FunctionDeclaration
				.parse("function Void _add(Int32 value)");
		FunctionDeclaration
				.parse("function Int32 sub(Int32 value)");
		FunctionDeclaration
				.parse("function Void _sub(Int32 value)");
		FunctionDeclaration
				.parse("function Int32 mul(Int32 value)");
		FunctionDeclaration
				.parse("function Void _mul(Int32 value)");
		FunctionDeclaration
				.parse("function Int32 div(Int32 value)");
		FunctionDeclaration
				.parse("function Void _div(Int32 value)");

		// The receiver arrives as parameter and the script arguments arrive in parameters. Only
		// parameters[0] is read, so an empty array throws ArrayIndexOutOfBoundsException and extra
		// arguments are ignored.
		addFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				// The receiver's class alone selects the precision. A Float32 receiver reads both
				// operands through getFloat32, so the result stays a Float32 even when the
				// argument is a Float64. Example: receiver 1.5 and argument 2.25 give a new
				// Float32 of 3.75 and leave the receiver at 1.5.
				if (parameter instanceof ObjectFloat32) {
					return new ObjectFloat32(SystemNumber.getFloat32(parameter)
							+ SystemNumber.getFloat32(parameters[0]));
				} else if (parameter instanceof ObjectFloat64) {
					return new ObjectFloat64(SystemNumber.getFloat64(parameter)
							+ SystemNumber.getFloat64(parameters[0]));
				} else {
					// Reached for any receiver that is neither float class, for example an Int32
					// object passed to a function obtained through this class.
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};

		addAssignFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				// Same arithmetic as addFunction, but the sum is written back into the receiver,
				// so anything holding that same object sees the new value. With receiver 1.5 and
				// argument 2.25, the receiver becomes 3.75.
				if (parameter instanceof ObjectFloat32) {
					((ObjectFloat32) parameter)
							.set(SystemNumber.getFloat32(parameter)
									+ SystemNumber.getFloat32(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else if (parameter instanceof ObjectFloat64) {
					((ObjectFloat64) parameter)
							.set(SystemNumber.getFloat64(parameter)
									+ SystemNumber.getFloat64(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else {
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};

		subFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				if (parameter instanceof ObjectFloat32) {
					// Operand order matters because the receiver is the minuend: 5.0 sub 2.0 gives
					// 3.0, not -3.0.
					return new ObjectFloat32(SystemNumber.getFloat32(parameter)
							- SystemNumber.getFloat32(parameters[0]));
				} else if (parameter instanceof ObjectFloat64) {
					return new ObjectFloat64(SystemNumber.getFloat64(parameter)
							- SystemNumber.getFloat64(parameters[0]));
				} else {
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};

		subAssignFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				// Writes receiver minus argument back into the receiver, so 5.0 _sub 2.0 leaves
				// the receiver at 3.0.
				if (parameter instanceof ObjectFloat32) {
					((ObjectFloat32) parameter)
							.set(SystemNumber.getFloat32(parameter)
									- SystemNumber.getFloat32(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else if (parameter instanceof ObjectFloat64) {
					((ObjectFloat64) parameter)
							.set(SystemNumber.getFloat64(parameter)
									- SystemNumber.getFloat64(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else {
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};

		mulFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				if (parameter instanceof ObjectFloat32) {
					// The product is built at the receiver's width, so 1.5 mul 4.0 yields a new
					// object holding 6.0.
					return new ObjectFloat32(SystemNumber.getFloat32(parameter)
							* SystemNumber.getFloat32(parameters[0]));
				} else if (parameter instanceof ObjectFloat64) {
					return new ObjectFloat64(SystemNumber.getFloat64(parameter)
							* SystemNumber.getFloat64(parameters[0]));
				} else {
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};

		mulAssignFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				// Overwrites the receiver with the product; 1.5 _mul 4.0 leaves the receiver at
				// 6.0.
				if (parameter instanceof ObjectFloat32) {
					((ObjectFloat32) parameter)
							.set(SystemNumber.getFloat32(parameter)
									* SystemNumber.getFloat32(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else if (parameter instanceof ObjectFloat64) {
					((ObjectFloat64) parameter)
							.set(SystemNumber.getFloat64(parameter)
									* SystemNumber.getFloat64(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else {
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};

		divFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				if (parameter instanceof ObjectFloat32) {
					// The receiver is the dividend, so 7.0 div 2.0 yields a new object holding
					// 3.5.
					return new ObjectFloat32(SystemNumber.getFloat32(parameter)
							/ SystemNumber.getFloat32(parameters[0]));
				} else if (parameter instanceof ObjectFloat64) {
					return new ObjectFloat64(SystemNumber.getFloat64(parameter)
							/ SystemNumber.getFloat64(parameters[0]));
				} else {
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};

		divAssignFunction = new FunctionCall() {

			@Override
			public ObjectModel callFunction(InstructionProcessor processor,
					ObjectModel parameter, ObjectModel[] parameters) {
				// Overwrites the receiver with the quotient and returns ObjectVoid.INSTANCE; 7.0
				// _div 2.0 leaves the receiver at 3.5.
				if (parameter instanceof ObjectFloat32) {
					((ObjectFloat32) parameter)
							.set(SystemNumber.getFloat32(parameter)
									/ SystemNumber.getFloat32(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else if (parameter instanceof ObjectFloat64) {
					((ObjectFloat64) parameter)
							.set(SystemNumber.getFloat64(parameter)
									/ SystemNumber.getFloat64(parameters[0]));
					return ObjectVoid.INSTANCE;
				} else {
					throw new RuntimeException("NativeFloat : No float object "
							+ parameter.getClassName());
				}
			}
		};
	}

}
