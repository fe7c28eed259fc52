/*
 * Binds the script class Industry.MobileMapping.SimplifiedTrajectory to a single static function
 * that builds a simplified trajectory from a project's photo positions. The project comes in as a
 * script argument, an Industry.MobileMapping.Project instance whose peer is a ServerProject, and
 * getNativeFunction hands out the one shared FunctionCall or fails for any other signature.
 */
package com.torvibex.app.ext.panorama.script.natives.industry.mobilemapping;

import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.panorama.trajectory.SimplifiedTrajectory;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

/**
 * Implementation for the native class "Industry.MobileMapping.SimplifiedTrajectory".
 *
 */
public final class NativeSimplifiedTrajectory implements NativeFunctionClass {

    /** Name of the class. */
    public static final String CLASSNAME = "Industry.MobileMapping.SimplifiedTrajectory";

    ////////////////////////////////////////////////////
    // Function declarations
    ////////////////////////////////////////////////////
    
    private static final FunctionDeclaration createFromPhotoPositionsDeclaration = FunctionDeclaration.parse("function static Void createFromPhotoPositions(Industry.MobileMapping.Project project)");
    
    ////////////////////////////////////////////////////
    // Function call implementations
    ////////////////////////////////////////////////////
        
    private static final FunctionCall createFromPhotoPositionsFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            // Because the function is static, the project is taken from the first argument, not
            // from the calling object; its peer is the ServerProject loaded by NativeProject's
            // openProject.
            final ServerProject project = ((ServerProject)((ObjectInstance)arguments[0]).getPeerObject());
            try {
                SimplifiedTrajectory.createFromPhotoPositions(project.getProject(), null);
            } catch (Exception ex) {
                // Errors from the build are logged and the script still gets Void, so a caller
                // cannot detect failure from the result.
                Message.printError("NativeSimplifiedTrajectory", ex, "Error");
            }
            return ObjectVoid.INSTANCE;
        }
    };
 
    ////////////////////////////////////////////////////
    // Implementation details
    ////////////////////////////////////////////////////

    /**
     * Nothing to do in the constructor.
     */
    public NativeSimplifiedTrajectory() {
    }

    @Override
    public boolean acceptsClass(ClassDeclaration declaration) {
        // Exact name match, so this native class serves only
        // Industry.MobileMapping.SimplifiedTrajectory.
        return declaration.getClassName().equals(CLASSNAME);
    }
    
    @Override
    public FunctionCall getNativeFunction(ClassDeclaration declaration, FunctionSignature signature) {
        if (createFromPhotoPositionsDeclaration.accepts(signature)) {
            return createFromPhotoPositionsFunction;
        }
        else {
            // Any signature other than createFromPhotoPositions throws, naming the signature and
            // this class.
            throw new RuntimeException("NativeSimplifiedTrajectory : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
        }
    }
}
