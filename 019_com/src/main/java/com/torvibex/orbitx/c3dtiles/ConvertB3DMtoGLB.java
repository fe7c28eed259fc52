package com.torvibex.orbitx.c3dtiles;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

/**
 * Tool to contert a B3DM file to a GLB file.
 */
public final class ConvertB3DMtoGLB
{
    /**
     * Start the application.
     * @param args Program arguments.
     */
    public static void main(String[] args){
        try{
            // Start of the application.
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            Message.print("ConvertB3DMtoGLB", "ConvertB3DMtoGLB tool");
            
            // Retrieves command line arguments
            String fileName = arguments.getValue("file", "");
            // An empty "file" argument ends with exit code 2. Exceptions end with 1 and success
            // with 0.
            if(fileName.length()==0) {
                Message.print("ConvertB3DMtoGLB", "Missing argument 'fileName'");
                Start.exit(2);
            }
            
            // Perform the conversion
            FormatB3DM.toGLB(fileName, FileSystem.replaceExtension(fileName, "glb"));
            
            // End of the application.
            Message.print("ConvertB3DMtoGLB", "Done");
            Start.exit(0);
        }
        catch(Exception ex){
            Message.printError("ConvertB3DMtoGLB", ex, "Error while running tool");
            Start.exit(1);
        }
    }
}
