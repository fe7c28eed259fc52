/*
 * Exposes the script class InputOutput.TextFile as two static natives: one reads a text file into
 * a list of lines, and the other writes a list of strings out one per line, either appending or
 * not. getNativeFunction matches a requested signature against the two parsed declarations and
 * returns the shared FunctionCall. Both calls log errors instead of throwing, so a failed read
 * yields an empty list and a failed write still returns Void.
 */
package com.torvibex.script.natives.inputoutput;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.io.TrackedFileReader;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;

public final class NativeTextFile implements NativeFunctionClass {

    public static final String CLASSNAME = "InputOutput.TextFile";

    private static final FunctionDeclaration READ_FILE = FunctionDeclaration.parse("function static List<String> readFile(String fileName)");
    private static final FunctionDeclaration WRITE_FILE = FunctionDeclaration.parse("function static Void writeFile(String fileName,List<String> lines,Boolean append)");

    private static final FunctionCall READ_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            // The file name is cast straight to ObjectString, so the argument must be that type
            // and not just something convertible with asString.
            String fileName = ((ObjectString)arguments[0]).get();

            try {
                ObjectList result = new ObjectList("String");

                File instance = new File(fileName);
                // A missing file yields an empty list without logging, the same result as a read
                // that fails.
                if(!instance.exists()) {
                    return result;
                }

                BufferedReader reader = new BufferedReader(new TrackedFileReader(fileName));
                String line;
                // readLine strips line terminators and adds no extra entry for a final newline,
                // e.g. the content "a\nb\n" gives ["a","b"].
                while((line = reader.readLine()) != null) {
                    result.add(new ObjectString(line));
                }
                reader.close();
                return result;
            } catch(Exception ex) {
                Message.printError("NativeTextFile", ex, "Error");
                return new ObjectList("String");
            }
        }
    };

    private static final FunctionCall WRITE_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String fileName = ((ObjectString)arguments[0]).get();
            ObjectList lines = (ObjectList)arguments[1];
            // The append flag is passed unchanged to TrackedFileWriter.
            boolean append = ((ObjectBoolean)arguments[2]).get();

            try {
                final BufferedWriter writer = new BufferedWriter(new TrackedFileWriter(fileName, append));

                // Each element is turned into text with asString and followed by
                // BufferedWriter.newLine, which writes the platform line separator, e.g. ["a","b"]
                // becomes "a", separator, "b", separator.
                for(int i=0; i<lines.size(); i++) {
                    String line = lines.get(i).asString();
                    writer.write(line);
                    writer.newLine();
                }
                // close flushes the BufferedWriter; without it, the last buffered lines would not
                // reach the file.
                writer.close();

                return ObjectVoid.INSTANCE;
            } catch(Exception ex) {
                Message.printError("NativeTextFile", ex, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    @Override
    public final boolean acceptsClass(ClassDeclaration type) {
        return type.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration type, FunctionSignature functionSignature) {
        // A signature that matches neither declaration falls through to the exception below.
        if(READ_FILE.accepts(functionSignature)) {
            return READ_FILE_CALL;
        } else if (WRITE_FILE.accepts(functionSignature)) {
            return WRITE_FILE_CALL;
        }
        throw new RuntimeException("NativeTextFile : Cannot find function '" + functionSignature.asString() + " in native class " + CLASSNAME);
    }
}
