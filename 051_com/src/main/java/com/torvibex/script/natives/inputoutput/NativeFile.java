/*
 * Exposes the script class InputOutput.File as static native functions over the local file system.
 * Each script signature is parsed once into a FunctionDeclaration, and getNativeFunction tests
 * them in order, returning the shared, stateless FunctionCall whose declaration accepts the
 * requested signature. Each call reads its arguments by position, turning script strings,
 * booleans, numbers and ByteArray peers into Java values. It then delegates to java.io.File or to
 * the Files and FileSystem helpers and wraps the outcome back into a script object. moveFile,
 * copyFile and the two delete functions signal failure with FALSE, copyDirectory only logs, and
 * the ByteArray read, create and write functions rethrow failures wrapped in RuntimeException.
 */
package com.torvibex.script.natives.inputoutput;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.natives.system.SByteArray;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.Arrays;

public final class NativeFile implements NativeFunctionClass {

    /**
     * acceptsClass compares a script class name against this string exactly, so only calls on
     * InputOutput.File are routed to this class.
     */
    public static final String CLASSNAME = "InputOutput.File";

    /**
     * The declarations are parsed once when the class loads and are never modified;
     * getNativeFunction compares requested signatures against them in the order of its if chain.
     */
    private static final FunctionDeclaration IS_DIRECTORY = FunctionDeclaration.parse("function static Boolean isDirectory(String file)");
    private static final FunctionDeclaration IS_FILE = FunctionDeclaration.parse("function static Boolean isFile(String file)");
    private static final FunctionDeclaration EXISTS = FunctionDeclaration.parse("function static Boolean exists(String file)");
    private static final FunctionDeclaration GET_FILE_SIZE = FunctionDeclaration.parse("function static Int64 getFileSize(String file)");
    private static final FunctionDeclaration GET_DIRECTORY = FunctionDeclaration.parse("function static String getDirectory(String file)");
    private static final FunctionDeclaration GET_NAME = FunctionDeclaration.parse("function static String getName(String file)");
    private static final FunctionDeclaration GET_FULL_NAME = FunctionDeclaration.parse("function static String getFullName(String file)");
    private static final FunctionDeclaration GET_EXTENSION = FunctionDeclaration.parse("function static String getExtension(String file)");
    private static final FunctionDeclaration REPLACE_EXTENSION = FunctionDeclaration.parse("function static String replaceExtension(String file,String newExtension)");
    private static final FunctionDeclaration LIST_FILES = FunctionDeclaration.parse("function static List<String> listFiles(String directory,String mask)");
    private static final FunctionDeclaration LIST_DIRECTORIES = FunctionDeclaration.parse("function static List<String> listDirectories(String directory,Boolean subDirectories)");
    private static final FunctionDeclaration MOVE_FILE = FunctionDeclaration.parse("function static Boolean moveFile(String source,String target)");
    private static final FunctionDeclaration COPY_FILE = FunctionDeclaration.parse("function static Boolean copyFile(String source,String target)");
    private static final FunctionDeclaration COPY_DIRECTORY = FunctionDeclaration.parse("function static Void copyDirectory(String source,String target,Boolean copySubDirectories,Boolean overwrite)");
    private static final FunctionDeclaration DELETE_FILE = FunctionDeclaration.parse("function static Boolean deleteFile(String file)");
    private static final FunctionDeclaration DELETE_DIRECTORY = FunctionDeclaration.parse("function static Boolean deleteDirectory(String file)");
    private static final FunctionDeclaration MAKE_DIRECTORY = FunctionDeclaration.parse("function static Void makeDirectory(String directory)");
    /**
     * This readFile shares its name with READ_FILE_PART below and differs only in its parameter
     * list, so FunctionDeclaration.accepts must tell the two apart by their parameters.
     */
    private static final FunctionDeclaration READ_FILE = FunctionDeclaration.parse("function static Void readFile(String fileName,ByteArray buffer)");
    private static final FunctionDeclaration READ_FILE_PART = FunctionDeclaration.parse("function static Void readFile(String fileName,Int64 offset,Int32 size,ByteArray buffer)");
    private static final FunctionDeclaration CREATE_FILE = FunctionDeclaration.parse("function static Void createFile(String fileName,ByteArray buffer)");
    private static final FunctionDeclaration WRITE_FILE = FunctionDeclaration.parse("function static Void writeFile(String fileName,Int64 offset,Int32 size,ByteArray buffer)");


    /**
     * Returns FALSE both for a path that exists but is not a directory and for a path that does
     * not exist at all, because File.isDirectory gives false in both cases.
     */
    private static final FunctionCall IS_DIRECTORY_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            if(new File(file).isDirectory()) {
                return ObjectBoolean.TRUE;
            }
            return ObjectBoolean.FALSE;
        }
    };

    /**
     * Counts as a file anything that exists and is not a directory, so this is broader than
     * File.isFile, which accepts only normal files.
     */
    private static final FunctionCall IS_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            if(new File(file).exists() && !new File(file).isDirectory()) {
                return ObjectBoolean.TRUE;
            }
            return ObjectBoolean.FALSE;
        }
    };

    /**
     * Existence is decided by FileSystem.fileExists rather than java.io.File, unlike the two
     * checks above.
     */
    private static final FunctionCall EXISTS_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            if(FileSystem.fileExists(file)) {
                return ObjectBoolean.TRUE;
            }
            return ObjectBoolean.FALSE;
        }
    };

    private static final FunctionCall GET_FILE_SIZE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            // The length from FileSystem.getFileLength is wrapped as Int64 unchanged, with no
            // separate handling here for a missing file.
            long result = FileSystem.getFileLength(file);
            return new ObjectInt64(result);
        }
    };

    private static final FunctionCall GET_DIRECTORY_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            // The three parts from split3 are used as directory, name and extension, in that
            // order, by this call and by getName, getFullName and getExtension.
            String[] fileNameItems = Files.split3(file);
            String result = fileNameItems[0];
            // Only one trailing separator of either kind is removed, so "data/" becomes "data" but
            // "data//" becomes "data/".
            if(result.endsWith("/") || result.endsWith("\\")) {
                result = result.substring(0,result.length() - 1);
            }
            return new ObjectString(result);
        }
    };

    private static final FunctionCall GET_NAME_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            String[] fileNameItems = Files.split3(file);
            return new ObjectString(fileNameItems[1]);
        }
    };

    private static final FunctionCall GET_FULL_NAME_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            String[] fileNameItems = Files.split3(file);
            // Joins the name part and the extension part exactly as split3 returns them, inserting
            // nothing between them.
            return new ObjectString(fileNameItems[1] + fileNameItems[2]);
        }
    };

    private static final FunctionCall REPLACE_EXTENSION_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();
            String extension = arguments[1].asString();

            // The whole rewrite of the extension is left to Files.replaceExtension; its result is
            // returned as a new String object.
            String result = Files.replaceExtension(file, extension);
            return new ObjectString(result);
        }
    };

    private static final FunctionCall GET_EXTENSION_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String file = arguments[0].asString();

            String[] fileNameItems = Files.split3(file);
            return new ObjectString(fileNameItems[2]);
        }
    };

    private static final FunctionCall LIST_FILES_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String directory = arguments[0].asString();
            String mask = arguments[1].asString();

            File directoryInstance = new File(directory);
            // The mask and the directory are passed to Files.listFiles unchanged; this call adds
            // only sorting and conversion.
            String[] files = Files.listFiles(directoryInstance, mask, true);

            // Arrays.sort orders the names by natural String order, which is case-sensitive and
            // compares UTF-16 code units, so the script sees a fixed order whatever order the
            // helper returned.
            Arrays.sort(files);

            // Each name becomes its own ObjectString in a list typed "String", matching the
            // List<String> return type in the declaration.
            ObjectList list = new ObjectList("String");
            for(String file : files) {
                list.add(new ObjectString(file));
            }

            return list;
        }
    };

    private static final FunctionCall LIST_DIRECTORIES_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String directory = arguments[0].asString();
            // The second argument is cast straight to ObjectBoolean, so it must be a real Boolean
            // object; any other object type throws ClassCastException.
            boolean subDirectories = ((ObjectBoolean)arguments[1]).get();

            File directoryInstance = new File(directory);
            String[] directories = Files.listDirectories(directoryInstance, subDirectories);

            // Sorted by the same rule as listFiles, e.g. "B" sorts before "a" because uppercase
            // letters have lower code units.
            Arrays.sort(directories);

            ObjectList list = new ObjectList("String");
            for(String directoryName : directories) {
                list.add(new ObjectString(directoryName));
            }

            return list;
        }
    };

    private static final FunctionCall MOVE_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String source = arguments[0].asString();
            String target = arguments[1].asString();

            // File.renameTo reports failure by returning false rather than throwing, and that
            // value is passed back to the script as the Boolean result.
            boolean isOk = new File(source).renameTo(new File(target));
            if(isOk) {
                return ObjectBoolean.TRUE;
            }
            return ObjectBoolean.FALSE;
        }
    };

    private static final FunctionCall COPY_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            File source = new File(arguments[0].asString());
            File target = new File(arguments[1].asString());

            try {
                // A missing source returns FALSE before any copy is attempted, and nothing is
                // logged in that case.
                if(!source.exists()) {
                    return ObjectBoolean.FALSE;
                }

                // A new 256 KB buffer is allocated on every call and handed to the copy; any
                // exception from the copy is logged and turned into FALSE below.
                Files.copyFile(source, target, new byte[256 * 1024]);
                return ObjectBoolean.TRUE;
            } catch(Exception ex) {
                Message.printError("NativeFile",ex,"Error");
                return ObjectBoolean.FALSE;
            }
        }
    };

    private static final FunctionCall COPY_DIRECTORY_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            File source = new File(arguments[0].asString());
            File target = new File(arguments[1].asString());
            // Arguments three and four map to copySubDirectories and overwrite, and are passed to
            // Files.copyDirectory in its own order: source, target, sub-directory flag, buffer,
            // overwrite flag.
            boolean subDirectories = ((ObjectBoolean)arguments[2]).get();
            boolean overWrite = ((ObjectBoolean)arguments[3]).get();

            try {
                // Uses a 1 MB buffer allocated per call; because the function returns Void, a
                // failure shows up only as a logged error and the script cannot detect it.
                Files.copyDirectory(source, target, subDirectories, new byte[1024 * 1024], overWrite);
            } catch(Exception ex) {
                Message.printError("NativeFile",ex,"Error");
            }
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall DELETE_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            try {
                String fileName = arguments[0].asString();

                // The helper's boolean becomes the script result, and an exception also ends as
                // FALSE after being logged.
                boolean isOk = FileSystem.deleteFile(fileName);
                if(isOk) {
                    return ObjectBoolean.TRUE;
                }
                return ObjectBoolean.FALSE;
            } catch(Exception ex) {
                Message.printError("NativeFile",ex,"Error");
                return ObjectBoolean.FALSE;
            }
        }
    };

    private static final FunctionCall DELETE_DIRECTORY_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String directory = arguments[0].asString();

            File directoryInstance = new File(directory);
            // The check is exists rather than isDirectory, so a plain file path also passes and is
            // handed to Files.deleteFile.
            if(!directoryInstance.exists()) {
                return ObjectBoolean.FALSE;
            }

            // The flag true is passed unchanged, and the helper returns nothing that is used; the
            // existence check below alone decides the result.
            Files.deleteFile(directoryInstance, true);

            // Deleted successfully when the directory is gone
            return ObjectBoolean.getInstance(!directoryInstance.exists());
        }
    };

    private static final FunctionCall MAKE_DIRECTORY_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String directory = arguments[0].asString();

            File directoryInstance = new File(directory);
            // mkdirs also creates any missing parent directories; if the path already exists, even
            // as a regular file, nothing is done, and Void is returned whether or not mkdirs
            // succeeded.
            if(!directoryInstance.exists()) {
                directoryInstance.mkdirs();
            }

            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall READ_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String fileName = arguments[0].asString();
            // The ByteArray argument is an output parameter: its peer SByteArray is filled in
            // place, and the function itself returns Void.
            SByteArray result = (SByteArray)arguments[1].getPeerObject();

            // When the file does not exist the buffer is left untouched and no error is raised.
            if(FileSystem.fileExists(fileName)) {
                try {
                    byte[] data = FileSystem.readFile(fileName);

                    // setSize is called before the copy so that the array fetched afterwards by
                    // getArray can hold data.length bytes, which the arraycopy relies on.
                    result.setSize(data.length);
                    System.arraycopy(data, 0, result.getArray(), 0, data.length);
                } catch (Exception ex) {
                    throw new RuntimeException("NativeFile : Error while reading file '" + fileName + "'", ex);
                }
            }

            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall READ_FILE_PART_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String fileName = arguments[0].asString();
            // Offset and size are cast directly to ObjectInt64 and ObjectInt32, so the script must
            // pass exactly those numeric types.
            long offset = ((ObjectInt64)arguments[1]).get();
            int size = ((ObjectInt32)arguments[2]).get();
            SByteArray result = (SByteArray)arguments[3].getPeerObject();

            if(FileSystem.fileExists(fileName)) {
                try {
                    byte[] data = FileSystem.readFilePart(fileName, offset, size);

                    // FileSystem.releaseFile is called for the same name right after the part has
                    // been read, before the bytes are copied into the script buffer.
                    FileSystem.releaseFile(fileName);

                    // The buffer is sized to the length of the data actually returned, not to the
                    // requested size argument.
                    result.setSize(data.length);
                    System.arraycopy(data, 0, result.getArray(), 0, data.length);
                } catch (Exception ex) {
                    throw new RuntimeException("NativeFile : Error while reading file '" + fileName + "'", ex);
                }
            }

            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall CREATE_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String fileName = arguments[0].asString();
            SByteArray data = (SByteArray)arguments[1].getPeerObject();

            try {
                byte[] content = data.getArray();
                // The backing array can be longer than the ByteArray's logical size; in that case
                // only the first getSize bytes are copied into a new array, e.g. a 1024-byte array
                // with size 10 yields a 10-byte file. When the lengths already match, the array is
                // written directly with no copy.
                if(content.length != data.getSize()) {
                    content = new byte[data.getSize()];
                    System.arraycopy(data.getArray(),0, content,0, data.getSize());
                }
                // Any failure, including one from the trimming copy, is rethrown as a
                // RuntimeException that names the file.
                FileSystem.writeFile(fileName, content);
                return ObjectVoid.INSTANCE;
            } catch(Exception ex) {
                throw new RuntimeException("NativeFile : Error while creating file '" + fileName + "'", ex);
            }
        }
    };

    private static final FunctionCall WRITE_FILE_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            File file = new File(arguments[0].asString());
            long offset = ((ObjectInt64)arguments[1]).get();
            int size = ((ObjectInt32)arguments[2]).get();
            SByteArray data = (SByteArray)arguments[3].getPeerObject();

            try {
                // Opens the file in "rw" mode, seeks to offset and writes the first size bytes of
                // the array, going by the size argument rather than the ByteArray's own size; e.g.
                // offset 100 and size 4 write array[0..3] at file positions 100 to 103.
                TrackedRandomAccessFile writer = new TrackedRandomAccessFile(file, "rw");
                writer.seek(offset);
                writer.write(data.getArray(), 0, size);
                writer.close();

                return ObjectVoid.INSTANCE;
            } catch(Exception ex) {
                throw new RuntimeException("NativeFile : Error while writing file '" + file + "'", ex);
            }
        }
    };

    @Override
    public final boolean acceptsClass(ClassDeclaration type) {
        // A class is accepted only when its name equals CLASSNAME exactly.
        return type.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration type, FunctionSignature functionSignature) {
        // The first declaration that accepts the signature wins, and a signature that matches none
        // of them ends in the RuntimeException at the bottom.
        if(IS_DIRECTORY.accepts(functionSignature)) {
            return IS_DIRECTORY_CALL;
        } else if (IS_FILE.accepts(functionSignature)) {
            return IS_FILE_CALL;
        } else if (EXISTS.accepts(functionSignature)) {
            return EXISTS_CALL;
        } else if (GET_FILE_SIZE.accepts(functionSignature)) {
            return GET_FILE_SIZE_CALL;
        } else if (GET_DIRECTORY.accepts(functionSignature)) {
            return GET_DIRECTORY_CALL;
        } else if (GET_NAME.accepts(functionSignature)) {
            return GET_NAME_CALL;
        } else if(GET_FULL_NAME.accepts(functionSignature)) {
            return GET_FULL_NAME_CALL;
        } else if(REPLACE_EXTENSION.accepts(functionSignature)) {
            return REPLACE_EXTENSION_CALL;
        } else if(GET_EXTENSION.accepts(functionSignature)) {
            return GET_EXTENSION_CALL;
        } else if(LIST_FILES.accepts(functionSignature)) {
            return LIST_FILES_CALL;
        } else if(LIST_DIRECTORIES.accepts(functionSignature)) {
            return LIST_DIRECTORIES_CALL;
        } else if(MOVE_FILE.accepts(functionSignature)) {
            return MOVE_FILE_CALL;
        } else if(COPY_FILE.accepts(functionSignature)) {
            return COPY_FILE_CALL;
        } else if(COPY_DIRECTORY.accepts(functionSignature)) {
            return COPY_DIRECTORY_CALL;
        } else if(DELETE_FILE.accepts(functionSignature)) {
            return DELETE_FILE_CALL;
        } else if(DELETE_DIRECTORY.accepts(functionSignature)) {
            return DELETE_DIRECTORY_CALL;
        } else if(MAKE_DIRECTORY.accepts(functionSignature)) {
            return MAKE_DIRECTORY_CALL;
        } else if(READ_FILE.accepts(functionSignature)) {
            return READ_FILE_CALL;
        } else if(READ_FILE_PART.accepts(functionSignature)) {
            return READ_FILE_PART_CALL;
        } else if(CREATE_FILE.accepts(functionSignature)) {
            return CREATE_FILE_CALL;
        } else if(WRITE_FILE.accepts(functionSignature)) {
            return WRITE_FILE_CALL;
        }
        throw new RuntimeException("NativeFile : Cannot find function '" + functionSignature.asString() + " in native class " + CLASSNAME);
    }
}
