/*
 * Gives scripts a Console class for writing to standard output and for reading named command-line
 * arguments. getNativeFunction maps each of four signatures to a stateless shared call. The
 * printing calls write with System.out.println and return Void. printStackTrace asks the running
 * InstructionProcessor for its current frames, and getNamedArgument scans a list of strings for a
 * "-name:" prefix.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.runtime.StackFrame;
import com.torvibex.tool.Versions;

/**
 * Natives functions associated to the Console class.
 */
public final class NativeConsole implements NativeFunctionClass {
    public static final String CLASSNAME = "Console";

    private static final FunctionDeclaration printDeclaration = FunctionDeclaration.parse(
            "function static Void print(Object message)");
    private static final FunctionDeclaration printVersionDeclaration = FunctionDeclaration.parse(
            "function static Void printVersion()");
    private static final FunctionDeclaration printStackTraceDeclaration = FunctionDeclaration.parse(
            "function static Void printStackTrace()");
    private static final FunctionDeclaration getNamedArgumentDeclaration = FunctionDeclaration.parse(
            "function static String getNamedArgument(List<String> arguments,String argumentName)");

    @Override
    public final boolean acceptsClass(ClassDeclaration classDeclaration) {
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature signature) {
        if (printDeclaration.accepts(signature)) {
            return printCall;
        } else if (printVersionDeclaration.accepts(signature)) {
            return printVersionCall;
        } else if (printStackTraceDeclaration.accepts(signature)) {
            return printStackTraceCall;
        } else if (getNamedArgumentDeclaration.accepts(signature)) {
            return getNamedArgumentCall;
        } else {throw new RuntimeException("NativeConsole : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);}
    }
    
    private static final FunctionCall printCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // Accepts any object; its asString form is printed followed by a line break.
            String message = arguments[0].asString();
            System.out.println(message);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall printVersionCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // The engine line is a fixed literal; the second line takes its version from
            // Versions.CURRENT_VERSION.
            System.out.println("Orbit Script Engine v1.0");
            System.out.println("Orbit version " + Versions.CURRENT_VERSION);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall printStackTraceCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // The frames come from the processor running this call, so the trace shows the script
            // calls active at that moment.
            StackFrame[] frames = iproc.grabStackTrace();
            printStackFrames(frames);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall getNamedArgumentCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectList commandLineArgs = (ObjectList)arguments[0];
            ObjectString arg = (ObjectString)arguments[1];
            // Builds the prefix to search for: name "out" becomes "-out:", so an element
            // "-out:result.txt" yields "result.txt", and "-out:" yields an empty string.
            String argName = "-" + arg.get() + ":";
            for (int i = 0; i < commandLineArgs.size(); i++) {
                // Every element is cast to ObjectString, so a list holding other types fails with
                // ClassCastException.
                ObjectString arg2 = (ObjectString)commandLineArgs.get(i);
                String string = arg2.get();
                // The first element with the prefix wins and later duplicates are ignored;
                // matching is case-sensitive.
                if (string.startsWith(argName)) {
                    return new ObjectString(string.substring(argName.length()));
                }
            }
            // When nothing matches, the call returns Void rather than a String, so callers get
            // Void in that case.
            return ObjectVoid.INSTANCE;
        }
    };
    
    /**
     * Prints a header line, then one description per frame in array order.
     */
    private static void printStackFrames(StackFrame[] frames) {
        System.out.println("Stacktrace:");
        for (StackFrame frame : frames) {
            System.out.println(frame.getDescription());
        }
    }
}
