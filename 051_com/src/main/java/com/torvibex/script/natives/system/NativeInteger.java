/*
 * Supplies the script runtime's native methods for the four integer classes Int8, Int16, Int32 and
 * Int64. The runtime asks acceptsClass whether a class is handled, then getNativeFunction maps a
 * called signature to one of the FunctionCall constants below, which hold no fields of their own.
 * Arithmetic calls come in pairs: the plain name returns a new object and leaves the receiver
 * alone, while the underscore name writes the result into the receiver and returns the Void
 * singleton. The static for and forParallel calls run a script code block over a range, and the
 * public asInt helpers convert a numeric object to a Java primitive.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectFloat32;
import com.torvibex.script.model.ObjectFloat64;
import com.torvibex.script.model.ObjectInt16;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectInt8;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.model.Variable;
import com.torvibex.script.model.VariableDeclaration;
import com.torvibex.script.model.VariableList;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.tool.task.TaskManager;

import java.util.ArrayList;

/**
 * Native functions for Integer-like class objects.
 */
public final class NativeInteger implements NativeFunctionClass {

    /**
     * Exact, case-sensitive class names this class handles; acceptsClass compares against each of
     * the four entries by index.
     */
    public static final String[] CLASSNAMES = { "Int8", "Int16", "Int32", "Int64" };

    /**
     * Parsed once in the static block; getNativeFunction matches the loop calls by full signature
     * through accepts, since the two for variants share a name and differ only in their Int32 or
     * Int64 parameter types.
     */
    private static final FunctionDeclaration forParallelSignature;
    private static final FunctionDeclaration forInt32Signature;
    private static final FunctionDeclaration forInt64Signature;

    static {
        FunctionDeclaration.parse("function Int32 add(Int32 value)");
        FunctionDeclaration.parse("function Void _add(Int32 value)");
        FunctionDeclaration.parse("function Int32 sub(Int32 value)");
        FunctionDeclaration.parse("function Void _sub(Int32 value)");
        FunctionDeclaration.parse("function Int32 mul(Int32 value)");
        FunctionDeclaration.parse("function Void _mul(Int32 value)");
        FunctionDeclaration.parse("function Int32 div(Int32 value)");
        FunctionDeclaration.parse("function Void _div(Int32 value)");
        FunctionDeclaration.parse("function Int32 mod(Int32 value)");
        FunctionDeclaration.parse("function Void _mod(Int32 value)");
        forParallelSignature = FunctionDeclaration.parse("function static Void forParallel(Int32 index,Int32 count,CodeBlock codeBlock)");
        forInt32Signature = FunctionDeclaration.parse("function static Void for(Int32 startIndex,Int32 endIndex,Int32 step,CodeBlock codeBlock)");
        forInt64Signature = FunctionDeclaration.parse("function static Void for(Int64 startIndex,Int64 endIndex,Int64 step,CodeBlock codeBlock)");
    }

    /**
     * Returns true only when the class name equals one of the four CLASSNAMES entries; any other
     * name, including a differently cased one, gives false.
     */
    @Override
    public final boolean acceptsClass(final ClassDeclaration classDecl) {
        if (classDecl.getClassName().equals(CLASSNAMES[0])) {
            return true;
        }

        if (classDecl.getClassName().equals(CLASSNAMES[1])) {
            return true;
        }

        if (classDecl.getClassName().equals(CLASSNAMES[2])) {
            return true;
        }

        if (classDecl.getClassName().equals(CLASSNAMES[3])) {
            return true;
        }

        return false;
    }

    /**
     * Arithmetic, increment and decrement handlers are chosen by function name alone, so argument
     * types are not checked here; the handlers cast the argument to the receiver's own integer
     * class. The loop handlers are chosen only when a parsed signature accepts the call, tested in
     * the order forParallel, Int32 for, Int64 for.
     */
    @Override
    public final FunctionCall getNativeFunction(final ClassDeclaration classDecl, final FunctionSignature functionSignature) {
        // Increment and decrement have no parsed declaration; like the arithmetic calls they are
        // found by name only.
        if (functionSignature.getName().equals("inc")) {
            return incrementCall;
        }
        if (functionSignature.getName().equals("_inc")) {
            return incrementInPlaceCall;
        }

        if (functionSignature.getName().equals("dec")) {
            return decrementCall;
        }
        if (functionSignature.getName().equals("_dec")) {
            return decrementInPlaceCall;
        }

        if (functionSignature.getName().equals("add")) {
            return addCall;
        }
        if (functionSignature.getName().equals("_add")) {
            return addInPlaceCall;
        }

        if (functionSignature.getName().equals("sub")) {
            return subtractCall;
        }
        if (functionSignature.getName().equals("_sub")) {
            return subtractInPlaceCall;
        }

        if (functionSignature.getName().equals("mul")) {
            return multiplyCall;
        }
        if (functionSignature.getName().equals("_mul")) {
            return multiplyInPlaceCall;
        }

        if (functionSignature.getName().equals("div")) {
            return divideCall;
        }
        if (functionSignature.getName().equals("_div")) {
            return divideInPlaceCall;
        }

        if (functionSignature.getName().equals("mod")) {
            return modCall;
        }
        if (functionSignature.getName().equals("_mod")) {
            return modInPlaceCall;
        }

        if (forParallelSignature.accepts(functionSignature)) {
            return forParallelCall;
        }
        if (forInt32Signature.accepts(functionSignature)) {
            return forInt32Call;
        }
        if (forInt64Signature.accepts(functionSignature)) {
            return forInt64Call;
        }

        // Reached for any name not listed above, and for for or forParallel calls whose arguments
        // no parsed signature accepts.
        throw new RuntimeException("NativeInteger : Cannot find function '" + functionSignature.asString() + " in native class Int");
    }

    /**
     * Returns a new object one greater than the receiver, of the receiver's own class; arguments
     * are ignored. Int8 and Int16 add in int and then narrow, so they wrap: Int8 127 gives -128.
     * Int32 and Int64 wrap by Java's overflow rules, Int32 2147483647 giving -2147483648.
     */
    private static final FunctionCall incrementCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                return new ObjectInt8((byte) (int8Value(inThis) + 1));
            } else if (inThis instanceof ObjectInt16) {
                return new ObjectInt16((short) (int16Value(inThis) + 1));
            } else if (inThis instanceof ObjectInt32) {
                return new ObjectInt32(int32Value(inThis) + 1);
            } else if (inThis instanceof ObjectInt64) {
                return new ObjectInt64(int64Value(inThis) + 1);
            }

            // Reached when the receiver is none of the four integer object classes.
            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Same arithmetic as incrementCall, but stores the result back into the receiver with set, so
     * every holder of that object sees the change, and returns the shared Void instance instead of
     * a value.
     */
    private static final FunctionCall incrementInPlaceCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                ((ObjectInt8) inThis).set((byte) (int8Value(inThis) + 1));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt16) {
                ((ObjectInt16) inThis).set((short) (int16Value(inThis) + 1));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt32) {
                ((ObjectInt32) inThis).set(int32Value(inThis) + 1);
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt64) {
                ((ObjectInt64) inThis).set(int64Value(inThis) + 1);
                return ObjectVoid.INSTANCE;
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Mirror of incrementCall that subtracts one; Int8 -128 wraps to 127 and Int16 -32768 wraps to
     * 32767.
     */
    private static final FunctionCall decrementCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                return new ObjectInt8((byte) (int8Value(inThis) - 1));
            } else if (inThis instanceof ObjectInt16) {
                return new ObjectInt16((short) (int16Value(inThis) - 1));
            } else if (inThis instanceof ObjectInt32) {
                return new ObjectInt32(int32Value(inThis) - 1);
            } else if (inThis instanceof ObjectInt64) {
                return new ObjectInt64(int64Value(inThis) - 1);
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * In-place form of decrementCall: the receiver is overwritten and Void is returned.
     */
    private static final FunctionCall decrementInPlaceCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                ((ObjectInt8) inThis).set((byte) (int8Value(inThis) - 1));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt16) {
                ((ObjectInt16) inThis).set((short) (int16Value(inThis) - 1));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt32) {
                ((ObjectInt32) inThis).set(int32Value(inThis) - 1);
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt64) {
                ((ObjectInt64) inThis).set(int64Value(inThis) - 1);
                return ObjectVoid.INSTANCE;
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Adds the first argument, cast to the receiver's own integer class, and returns a new object,
     * leaving the receiver unchanged. Only arguments[0] is read, so the call needs at least one
     * argument. Int8 100 plus 100 is 200 in int and narrows to -56.
     */
    private static final FunctionCall addCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                return new ObjectInt8((byte) (int8Value(inThis) + int8Value(arguments[0])));
            } else if (inThis instanceof ObjectInt16) {
                return new ObjectInt16((short) (int16Value(inThis) + int16Value(arguments[0])));
            } else if (inThis instanceof ObjectInt32) {
                return new ObjectInt32(int32Value(inThis) + int32Value(arguments[0]));
            } else if (inThis instanceof ObjectInt64) {
                return new ObjectInt64(int64Value(inThis) + int64Value(arguments[0]));
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Writes the sum into the receiver and returns Void; with Int16 30000 and 10000 the receiver
     * becomes 40000 - 65536 = -25536.
     */
    private static final FunctionCall addInPlaceCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                ((ObjectInt8) inThis).set((byte) (int8Value(inThis) + int8Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt16) {
                ((ObjectInt16) inThis).set((short) (int16Value(inThis) + int16Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt32) {
                ((ObjectInt32) inThis).set(int32Value(inThis) + int32Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt64) {
                ((ObjectInt64) inThis).set(int64Value(inThis) + int64Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Receiver minus argument, returned as a new object. Int8 -100 minus 100 is -200 in int and
     * narrows to 56.
     */
    private static final FunctionCall subtractCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                return new ObjectInt8((byte) (int8Value(inThis) - int8Value(arguments[0])));
            } else if (inThis instanceof ObjectInt16) {
                return new ObjectInt16((short) (int16Value(inThis) - int16Value(arguments[0])));
            } else if (inThis instanceof ObjectInt32) {
                return new ObjectInt32(int32Value(inThis) - int32Value(arguments[0]));
            } else if (inThis instanceof ObjectInt64) {
                return new ObjectInt64(int64Value(inThis) - int64Value(arguments[0]));
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * In-place subtraction; the receiver takes the difference and the call returns Void.
     */
    private static final FunctionCall subtractInPlaceCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                ((ObjectInt8) inThis).set((byte) (int8Value(inThis) - int8Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt16) {
                ((ObjectInt16) inThis).set((short) (int16Value(inThis) - int16Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt32) {
                ((ObjectInt32) inThis).set(int32Value(inThis) - int32Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt64) {
                ((ObjectInt64) inThis).set(int64Value(inThis) - int64Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Product as a new object. Int8 and Int16 multiply in int, which cannot overflow for those
     * ranges, then keep the low bits: Int8 16 times 16 is 256 and narrows to 0. Int32 and Int64
     * products wrap by Java's rules.
     */
    private static final FunctionCall multiplyCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                return new ObjectInt8((byte) (int8Value(inThis) * int8Value(arguments[0])));
            } else if (inThis instanceof ObjectInt16) {
                return new ObjectInt16((short) (int16Value(inThis) * int16Value(arguments[0])));
            } else if (inThis instanceof ObjectInt32) {
                return new ObjectInt32(int32Value(inThis) * int32Value(arguments[0]));
            } else if (inThis instanceof ObjectInt64) {
                return new ObjectInt64(int64Value(inThis) * int64Value(arguments[0]));
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * In-place multiplication with the same narrowing as multiplyCall; returns Void.
     */
    private static final FunctionCall multiplyInPlaceCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                ((ObjectInt8) inThis).set((byte) (int8Value(inThis) * int8Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt16) {
                ((ObjectInt16) inThis).set((short) (int16Value(inThis) * int16Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt32) {
                ((ObjectInt32) inThis).set(int32Value(inThis) * int32Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt64) {
                ((ObjectInt64) inThis).set(int64Value(inThis) * int64Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Integer division truncating toward zero, so Int32 -7 div 2 gives -3. A zero divisor throws
     * ArithmeticException for every width, since Int8 and Int16 are divided as int. Int8 -128 div
     * -1 is 128 in int and narrows back to -128.
     */
    private static final FunctionCall divideCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                return new ObjectInt8((byte) (int8Value(inThis) / int8Value(arguments[0])));
            } else if (inThis instanceof ObjectInt16) {
                return new ObjectInt16((short) (int16Value(inThis) / int16Value(arguments[0])));
            } else if (inThis instanceof ObjectInt32) {
                return new ObjectInt32(int32Value(inThis) / int32Value(arguments[0]));
            } else if (inThis instanceof ObjectInt64) {
                return new ObjectInt64(int64Value(inThis) / int64Value(arguments[0]));
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * In-place division; on a zero divisor the exception is thrown while computing the argument to
     * set, so the receiver keeps its old value.
     */
    private static final FunctionCall divideInPlaceCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                ((ObjectInt8) inThis).set((byte) (int8Value(inThis) / int8Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt16) {
                ((ObjectInt16) inThis).set((short) (int16Value(inThis) / int16Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt32) {
                ((ObjectInt32) inThis).set(int32Value(inThis) / int32Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt64) {
                ((ObjectInt64) inThis).set(int64Value(inThis) / int64Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Java remainder, whose sign follows the dividend: Int32 -7 mod 3 is -1 and 7 mod -3 is 1. A
     * zero divisor throws ArithmeticException.
     */
    private static final FunctionCall modCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                return new ObjectInt8((byte) (int8Value(inThis) % int8Value(arguments[0])));
            } else if (inThis instanceof ObjectInt16) {
                return new ObjectInt16((short) (int16Value(inThis) % int16Value(arguments[0])));
            } else if (inThis instanceof ObjectInt32) {
                return new ObjectInt32(int32Value(inThis) % int32Value(arguments[0]));
            } else if (inThis instanceof ObjectInt64) {
                return new ObjectInt64(int64Value(inThis) % int64Value(arguments[0]));
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * In-place remainder; the receiver is left unchanged if the divisor is zero because the
     * exception comes before set.
     */
    private static final FunctionCall modInPlaceCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            if (inThis instanceof ObjectInt8) {
                ((ObjectInt8) inThis).set((byte) (int8Value(inThis) % int8Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt16) {
                ((ObjectInt16) inThis).set((short) (int16Value(inThis) % int16Value(arguments[0])));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt32) {
                ((ObjectInt32) inThis).set(int32Value(inThis) % int32Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            } else if (inThis instanceof ObjectInt64) {
                ((ObjectInt64) inThis).set(int64Value(inThis) % int64Value(arguments[0]));
                return ObjectVoid.INSTANCE;
            }

            throw new RuntimeException("NativeInteger : No integer object " + inThis.getClassName());
        }
    };

    /**
     * Static call that splits the range of count items starting at index into chunks and hands
     * each chunk to TaskManager.run as a ParameterTask. The code block is invoked once per chunk,
     * not once per item, with index set to the chunk's first item and count to its length, so the
     * block itself must walk its chunk.
     */
    private static final FunctionCall forParallelCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            // Arguments are cast directly, so they must be Int32, Int32 and CodeBlock in that
            // order, as the parsed signature declares.
            final int index = ((ObjectInt32) arguments[0]).get();
            final int count = ((ObjectInt32) arguments[1]).get();
            final ObjectCodeBlock codeBlock = (ObjectCodeBlock) arguments[2];

            // A count of zero or less returns before any task is built; without it a count such as
            // -100 would give tickCount 1 + (-101) / 64 = 0 and a division by zero below.
            if (count <= 0) {
                return ObjectVoid.INSTANCE;
            }

            // One runner serves every task; each run builds its own two-variable list, so tasks do
            // not share variable slots, but all of them call the same code block object.
            final ParameterTaskRunner taskRunner = new ParameterTaskRunner() {

                @Override
                public void runTask(Object... parameters) {
                    final ObjectInt32 indexObject = (ObjectInt32) parameters[0];
                    final ObjectInt32 countObject = (ObjectInt32) parameters[1];

                    // The block sees two variables, index in slot 0 and count in slot 1, holding
                    // this task's own ObjectInt32 objects.
                    final VariableList variables = new VariableList(2);
                    variables.setVariable(0, new Variable(new VariableDeclaration("index", "Int32"), indexObject));
                    variables.setVariable(1, new Variable(new VariableDeclaration("count", "Int32"), countObject));

                    InstructionProcessor.callCodeBlock(codeBlock, variables);
                }
            };

            final int taskCount = 64;

            // Split the range into at most taskCount chunks, each run as one task
            final int tickCount = 1 + (count - 1) / taskCount;
            // With count 130, tickCount is 1 + 129 / 64 = 3, the ceiling of 130 / 64, and nbTicks
            // is 1 + 129 / 3 = 44, giving 43 tasks of 3 items and one of 1.
            final int nbTicks = 1 + (count - 1) / tickCount;
            final ArrayList<ParameterTask> tasks = new ArrayList<ParameterTask>(nbTicks);
            for (int tickIndex = 0; tickIndex < nbTicks; tickIndex++) {
                final int tickStartIndex = index + tickIndex * tickCount;
                // The last chunk is clipped to what remains: for index 0 and count 130 the 44th
                // task starts at 129 and gets min(3, 130 - 129) = 1 item.
                final int tickCountAux = Math.min(tickCount, index + count - tickStartIndex);
                final ParameterTask task = new ParameterTask(taskRunner, new Object[] { new ObjectInt32(tickStartIndex), new ObjectInt32(tickCountAux) });
                tasks.add(task);
            }

            try {
                // All tasks are handed over as one list under a fixed label; which threads run
                // them is decided by TaskManager.
                TaskManager.run("Script run parallel", tasks);
            } catch (Exception ex) {
                // An exception from the task run is logged with Message.printError and not
                // rethrown, so the script goes on and the call returns Void.
                Message.printError(NativeInteger.class.getSimpleName(), ex, "Error while running tasks");
            }

            return ObjectVoid.INSTANCE;
        }
    };

    /**
     * Static counted loop over startIndex up to but excluding endIndex, in either direction: with
     * step 3 from 0 to 10 the block runs for index 0, 3, 6, 9; with step -2 from 5 to 0 it runs
     * for 5, 3, 1.
     */
    private static final FunctionCall forInt32Call = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            final int startIndex = ((ObjectInt32) arguments[0]).get();
            final int endIndex = ((ObjectInt32) arguments[1]).get();
            final int step = ((ObjectInt32) arguments[2]).get();
            final ObjectCodeBlock codeBlock = (ObjectCodeBlock) arguments[3];

            // A zero step would never reach the end, so it returns without running the block.
            if (step == 0) {
                return ObjectVoid.INSTANCE;
            }

            // One ObjectInt32 is created once and updated in place each pass, so the block sees
            // the same index object every time; the loop counts with the local index, so anything
            // the block writes into that object is overwritten on the next pass and does not
            // change the iteration.
            final VariableList variables = new VariableList(1);
            final ObjectInt32 indexObject = new ObjectInt32(0);
            variables.setVariable(0, new Variable(new VariableDeclaration("index", "Int32"), indexObject));

            // An empty range runs nothing
            if ((step > 0 && startIndex >= endIndex) || (step < 0 && startIndex <= endIndex)) {
                return ObjectVoid.INSTANCE;
            }
            int index = startIndex;
            // The end checks come after the body. With startIndex 5, endIndex 3 and step 1, the
            // range is empty and the body does not run.
            while (true) {
                indexObject.set(index);
                InstructionProcessor.callCodeBlock(codeBlock, variables);

                index += step;

                if (step > 0 && index >= endIndex) {
                    break;
                }

                if (step < 0 && index <= endIndex) {
                    break;
                }
            }

            return ObjectVoid.INSTANCE;
        }
    };

    /**
     * Same loop as forInt32 but with long bounds and an Int64 index; from 0 to 5000000000 with
     * step 1000000000 the block runs five times, index 0 through 4000000000.
     */
    private static final FunctionCall forInt64Call = new FunctionCall() {

        @Override
        public ObjectModel callFunction(final InstructionProcessor ip, final ObjectModel inThis, final ObjectModel[] arguments) {
            final long startIndex = ((ObjectInt64) arguments[0]).get();
            final long endIndex = ((ObjectInt64) arguments[1]).get();
            final long step = ((ObjectInt64) arguments[2]).get();
            final ObjectCodeBlock codeBlock = (ObjectCodeBlock) arguments[3];

            // A zero step returns at once, as in the Int32 loop.
            if (step == 0) {
                return ObjectVoid.INSTANCE;
            }

            final VariableList variables = new VariableList(1);
            // As in the Int32 loop, one Int64 object is reused and reset from the local counter
            // before each call.
            final ObjectInt64 indexObject = new ObjectInt64(0);
            variables.setVariable(0, new Variable(new VariableDeclaration("index", "Int64"), indexObject));

            // An empty range runs nothing
            if ((step > 0 && startIndex >= endIndex) || (step < 0 && startIndex <= endIndex)) {
                return ObjectVoid.INSTANCE;
            }
            long index = startIndex;
            // Ends are checked after the step, and the empty-range test above makes sure the first
            // pass lies inside the range.
            while (true) {
                indexObject.set(index);
                InstructionProcessor.callCodeBlock(codeBlock, variables);

                index += step;

                if (step > 0 && index >= endIndex) {
                    break;
                }

                if (step < 0 && index <= endIndex) {
                    break;
                }
            }

            return ObjectVoid.INSTANCE;
        }
    };

    /**
     * Widens the Int8 value to int so arithmetic on it happens in int; the cast throws
     * ClassCastException when the object is not an ObjectInt8.
     */
    private static int int8Value(final ObjectModel integer) {
        return ((ObjectInt8) integer).get();
    }

    /**
     * Int16 counterpart of int8Value, also widened to int.
     */
    private static int int16Value(final ObjectModel integer) {
        return ((ObjectInt16) integer).get();
    }

    /**
     * Reads an Int32 value; an object of another class fails the cast.
     */
    private static int int32Value(final ObjectModel integer) {
        return ((ObjectInt32) integer).get();
    }

    /**
     * Reads an Int64 value as long, so Int64 arithmetic is done in long.
     */
    private static long int64Value(final ObjectModel integer) {
        return ((ObjectInt64) integer).get();
    }

    /**
     * Converts the object to a byte.
     */
    public static byte asInt8(final ObjectModel objectModel) {
        // Goes through asInt32 and keeps the low 8 bits: an Int32 300 becomes 44, and a Float64
        // 3.9 becomes 3.
        return (byte) asInt32(objectModel);
    }

    /**
     * Converts the object to a short.
     */
    public static short asInt16(final ObjectModel objectModel) {
        // Keeps the low 16 bits of asInt32: an Int32 70000 becomes 4464.
        return (short) asInt32(objectModel);
    }

    /**
     * Converts the object to an integer.
     */
    public static int asInt32(final ObjectModel objectModel) {
        // Integer objects widen directly; Int64 keeps its low 32 bits, so 4294967297 becomes 1.
        // Float values truncate toward zero, so -2.7 becomes -2, NaN becomes 0 and values beyond
        // the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE by Java's cast rules.
        if (objectModel instanceof ObjectInt8) {
            return ((ObjectInt8) objectModel).get();
        } else if (objectModel instanceof ObjectInt16) {
            return ((ObjectInt16) objectModel).get();
        } else if (objectModel instanceof ObjectInt32) {
            return ((ObjectInt32) objectModel).get();
        } else if (objectModel instanceof ObjectInt64) {
            return (int) ((ObjectInt64) objectModel).get();
        } else if (objectModel instanceof ObjectFloat32) {
            return (int) ((ObjectFloat32) objectModel).get();
        } else if (objectModel instanceof ObjectFloat64) {
            return (int) ((ObjectFloat64) objectModel).get();
        }

        // Any other object, and null, yields 0 instead of an error.
        return 0;
    }

    /**
     * Converts the object to a long.
     */
    public static long asInt64(final ObjectModel objectModel) {
        // Integer objects widen without loss; float values truncate toward zero and clamp to the
        // long range, so Float64 1e20 gives Long.MAX_VALUE.
        if (objectModel instanceof ObjectInt8) {
            return ((ObjectInt8) objectModel).get();
        } else if (objectModel instanceof ObjectInt16) {
            return ((ObjectInt16) objectModel).get();
        } else if (objectModel instanceof ObjectInt32) {
            return ((ObjectInt32) objectModel).get();
        } else if (objectModel instanceof ObjectInt64) {
            return ((ObjectInt64) objectModel).get();
        } else if (objectModel instanceof ObjectFloat32) {
            return (long) ((ObjectFloat32) objectModel).get();
        } else if (objectModel instanceof ObjectFloat64) {
            return (long) ((ObjectFloat64) objectModel).get();
        }

        // Non-numeric objects and null give 0.
        return 0;
    }

}
