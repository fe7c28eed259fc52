package com.torvibex.tool.library;

import com.torvibex.tool.message.Message;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.lang.reflect.Method;

/**
 * JNA utility functions.
 */
public final class JNAUtil {

    /**
     * No instances.
     */
    private JNAUtil() {
    }

    /**
     * Free (dispose) a JNA memory block.
     * @param memory Memory to free
     */
    public static void free(Memory memory) {
        // Null is ignored, so callers can pass fields that were never allocated.
        if(memory == null) {return;}
        // Address and size are read before disposal so that the log line describes the block as it
        // was.
        long address = Pointer.nativeValue(memory);
        long size = memory.size();

        try {
            // dispose is not public on Memory, so it is reached through reflection. Failures are
            // logged and not thrown.
            Method method = Memory.class.getDeclaredMethod("dispose");
            method.setAccessible(true);
            method.invoke(memory);
            Message.print(JNAUtil.class.getSimpleName(), "Freed JNA memory (size " + size + ") at 0x" + Long.toHexString(address));
        } catch(Exception e) {
            Message.printError(JNAUtil.class.getSimpleName(), e, "Error while calling the 'dispose' method on JNA Memory");
            return;
        }
    }

    /**
     * Free (dispose) JNA memory blocks.
     * @param memory Memory to free
     */
    public static void free(Memory[] memory) {
        if(memory == null) {return;}
        // Null entries are skipped by free(Memory).
        for(int c = 0; c < memory.length; c++) {
            free(memory[c]);
        }
    }

    /**
     * Free (dispose) native memory.
     * @param memory Memory to free
     */
    public static void freeNative(Pointer memory) throws Exception {
        if(memory == null) {return;}
        // The pointer must come from the C runtime's allocator (msvcrt on Windows, libc
        // elsewhere). Freeing memory from another allocator is undefined behaviour.
        String library = Platform.isWindows() ? "msvcrt" : "c";
        CLibrary instance = Native.load(library, CLibrary.class);
        instance.free(memory);
    }
}
