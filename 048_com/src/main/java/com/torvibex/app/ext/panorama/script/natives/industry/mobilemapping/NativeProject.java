/*
 * Binds the script class Industry.MobileMapping.Project to Java code: each script function is a
 * parsed FunctionDeclaration paired with a FunctionCall, and getNativeFunction returns the call
 * whose declaration accepts the requested signature. openProject loads a ServerProject and wraps
 * it as the peer of a new script instance; the instance functions (close, processImagery,
 * doAction) read that peer back from the calling object, so a script must open a project before
 * calling them. The static functions work on file names alone. Failures inside the called
 * operations are logged and turned into a Void or error-string result instead of reaching the
 * script.
 */
package com.torvibex.app.ext.panorama.script.natives.industry.mobilemapping;

import com.torvibex.app.ext.panorama.project.MergeProjects;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessImagery;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.panorama.util.TransformPhotoPositions;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.io.File;

/**
 * Implementation for the native class "Industry.MobileMapping.Project".
 *
 */
public final class NativeProject implements NativeFunctionClass {

    /** Name of the class. */
    public static final String CLASSNAME = "Industry.MobileMapping.Project";

    ////////////////////////////////////////////////////
    // Function declarations
    ////////////////////////////////////////////////////
    
    private static final FunctionDeclaration closeDeclaration = FunctionDeclaration.parse("function Void close()");
    /**
     * Declarations are parsed once when the class loads; the script-syntax text fixes each
     * function's name, static or instance form, parameter types and result type, and incoming
     * signatures are matched against it.
     */
    private static final FunctionDeclaration openProjectDeclaration = FunctionDeclaration.parse("function static Industry.MobileMapping.Project openProject(String fileName)");
    /**
     * Static: called without a project instance, so its implementation ignores the object
     * argument.
     */
    private static final FunctionDeclaration mergeProjectsDeclaration = FunctionDeclaration.parse("function static Void mergeProjects(List<String> sourceFileNames,String targetFileName,String templateDirectory,String mergeOptions)");
    /**
     * The three processImagery forms share one name and each extends the previous by one trailing
     * parameter: the basic form fixes the scale factor at 1, the scaled form adds it, and the
     * masked form adds a list of photo ids.
     */
    private static final FunctionDeclaration processImageryBasicDeclaration = FunctionDeclaration.parse("function Void processImagery(Boolean applyBlurring,String targetDirectory,Int32 jpegQuality)");
    private static final FunctionDeclaration processImageryScaledDeclaration = FunctionDeclaration.parse("function Void processImagery(Boolean applyBlurring,String targetDirectory,Int32 jpegQuality,Int32 scaleFactor)");
    private static final FunctionDeclaration processImageryMaskedDeclaration = FunctionDeclaration.parse("function Void processImagery(Boolean applyBlurring,String targetDirectory,Int32 jpegQuality,Int32 scaleFactor,List<String> photoIdMask)");
    /**
     * Returns a String to the script: the action's own result, or an Error-prefixed message when
     * it throws.
     */
    private static final FunctionDeclaration doActionDeclaration = FunctionDeclaration.parse("function String doAction(String action,String parameters)");
    private static final FunctionDeclaration transformPhotoPositionsDeclaration = FunctionDeclaration.parse("function static Void transformPhotoPositions(String sourceFile,String targetFile,String transformationFile)");
    
    ////////////////////////////////////////////////////
    // Function call implementations
    ////////////////////////////////////////////////////
        
    private static final FunctionCall closeFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            // Instance function: the calling object is the ObjectInstance created by openProject,
            // and its peer is the ServerProject loaded there.
            final ServerProject project = ((ServerProject)((ObjectInstance)object).getPeerObject());
            try {
                project.getProject().close();
            } catch (Exception ex) {
                // A failed close is only logged; the script still receives Void and cannot tell it
                // apart from success.
                Message.printError("NativeProject", ex, "Error");
            }
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall openProjectFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            final ObjectString fileName = (ObjectString)arguments[0];
            try {
                final ServerProject project = ServerProject.loadProject(fileName.get());
                // The class declaration is looked up by the same name as CLASSNAME, so the
                // returned instance dispatches back to this class and carries the loaded
                // ServerProject as its peer for later instance calls.
                return new ObjectInstance(processor.getRuntime().getClassDeclaration("Industry.MobileMapping.Project"), project);
            } catch (Exception ex) {
                Message.printError("NativeProject", ex, "Error");
                // On a failed load the error is logged and the script receives Void instead of a
                // Project instance.
                return ObjectVoid.INSTANCE;
            }
        }
    };    
    
    private static final FunctionCall mergeProjectsFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            // Arguments are unpacked in declaration order; these casts run before the try, so only
            // errors raised by the merge itself are caught and logged.
            final String[] sourceFileNames = ((ObjectList)arguments[0]).getAllStrings();
            final String targetFileName = ((ObjectString)arguments[1]).get();
            final String templateDirectory = ((ObjectString)arguments[2]).get();
            final String mergeOptions = ((ObjectString)arguments[3]).get();
            try {
                // mergeOptions is handed to Arguments.getProperties with ';' and '=' as
                // separators, and the merge receives the resulting properties rather than the raw
                // string.
                MergeProjects.mergeProjects(sourceFileNames, targetFileName, templateDirectory, Arguments.getProperties(mergeOptions, ";", "="));
            } catch (Exception ex) {
                Message.printError("NativeProject", ex, "Error");
            }
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall processImageryBasicFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            final ServerProject project = ((ServerProject)((ObjectInstance)object).getPeerObject());
            final boolean applyBlurring = ((ObjectBoolean)arguments[0]).get();
            // A Void script value for targetDirectory becomes null here and then a null File,
            // instead of being read as a string.
            final String targetDirectory = arguments[1].isVoid() ? null : ((ObjectString)arguments[1]).get();
            final int jpegQuality = ((ObjectInt32)arguments[2]).get();
            try {
                // Status and error lists are fresh for each call and are dropped afterwards, so
                // nothing collected in them is returned to the script.
                final StatusList statusList = new StatusList();
                final StatusList errorList = new StatusList();
                final File targetDirectoryFile = targetDirectory == null ? null : new File(targetDirectory);
                // The basic form passes a scale factor of 1 and no photo-id mask; every other
                // argument to processAll is fixed the same way in all three processImagery forms.
                ProcessImagery.processAll(project.getProject(), null, statusList, errorList, null, applyBlurring, false, null, 0.0,
                                          null, null, targetDirectoryFile, jpegQuality, 1, null, null);
            } catch (Exception ex) {
                Message.printError("NativeProject", ex, "Error");
            }
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall processImageryScaledFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            final ServerProject project = ((ServerProject)((ObjectInstance)object).getPeerObject());
            final boolean applyBlurring = ((ObjectBoolean)arguments[0]).get();
            final String targetDirectory = arguments[1].isVoid() ? null : ((ObjectString)arguments[1]).get();
            final int jpegQuality = ((ObjectInt32)arguments[2]).get();
            // The only difference from the basic form: scaleFactor comes from the script instead
            // of the fixed 1.
            final int scaleFactor = ((ObjectInt32)arguments[3]).get();
            try {
                final StatusList statusList = new StatusList();
                final StatusList errorList = new StatusList();
                final File targetDirectoryFile = targetDirectory == null ? null : new File(targetDirectory);
                ProcessImagery.processAll(project.getProject(), null, statusList, errorList, null, applyBlurring, false, null, 0.0,
                                          null, null, targetDirectoryFile, jpegQuality, scaleFactor, null, null);
            } catch (Exception ex) {
                Message.printError("NativeProject", ex, "Error");
            }
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall processImageryMaskedFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            final ServerProject project = ((ServerProject)((ObjectInstance)object).getPeerObject());
            final boolean applyBlurring = ((ObjectBoolean)arguments[0]).get();
            final String targetDirectory = arguments[1].isVoid() ? null : ((ObjectString)arguments[1]).get();
            final int jpegQuality = ((ObjectInt32)arguments[2]).get();
            final int scaleFactor = ((ObjectInt32)arguments[3]).get();
            String[] photoIdMask = null;
            // The mask is used only when the fifth argument is a list; any other value, such as
            // Void, leaves it null, the same value the other two forms pass.
            if (arguments[4] instanceof ObjectList) {
                photoIdMask = ((ObjectList)arguments[4]).getAllStrings();                
            }
            try {
                final StatusList statusList = new StatusList();
                final StatusList errorList = new StatusList();
                final File targetDirectoryFile = targetDirectory == null ? null : new File(targetDirectory);
                ProcessImagery.processAll(project.getProject(), null, statusList, errorList, null, applyBlurring, false, null, 0.0,
                                          null, null, targetDirectoryFile, jpegQuality, scaleFactor, photoIdMask, null);
            } catch (Exception ex) {
                Message.printError("NativeProject", ex, "Error");
            }
            return ObjectVoid.INSTANCE;
        }
    };
 
    private static final FunctionCall doActionFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            final ServerProject project = ((ServerProject)((ObjectInstance)object).getPeerObject());
            final String action = ((ObjectString)arguments[0]).get();
            final String parameters = ((ObjectString)arguments[1]).get();
            try {
                // action and parameters are passed through unchanged; interpreting them is left to
                // the project's doAction.
                final String result = project.getProject().doAction(action, parameters);
                return new ObjectString(result);
            } catch (Exception ex) {
                Message.printError("NativeProject", ex, "Error");
                // Unlike the other functions, failure is reported in the return value: an
                // exception with message x yields the string "Error: x".
                return new ObjectString("Error: " + ex.getMessage());
            }
        }
    };
    
    private static final FunctionCall transformPhotoPositionsFunction = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] arguments) {
            // Static function: all three values are file names, and the object argument is not
            // read.
            final String sourceFile = ((ObjectString)arguments[0]).get();
            final String targetFile = ((ObjectString)arguments[1]).get();
            final String transformationFile = ((ObjectString)arguments[2]).get();
            try {
                TransformPhotoPositions.transformPhotoPositions(sourceFile, targetFile, transformationFile);
            } catch (Exception ex) {
                Message.printError("NativeProject", ex, "Error");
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
    public NativeProject() {
    }

    @Override
    public boolean acceptsClass(ClassDeclaration declaration) {
        // Exact name match, so only the script class Industry.MobileMapping.Project is served by
        // this native class.
        return declaration.getClassName().equals(CLASSNAME);
    }
    
    @Override
    public FunctionCall getNativeFunction(ClassDeclaration declaration, FunctionSignature signature) {
        // Declarations are tried in this order and the first that accepts the signature wins; each
        // match returns one shared FunctionCall, which works because the implementations keep all
        // per-call state in locals.
        if (closeDeclaration.accepts(signature)) {
            return closeFunction;
        }
        else if (openProjectDeclaration.accepts(signature)) {
            return openProjectFunction;
        }
        else if (mergeProjectsDeclaration.accepts(signature)) {
            return mergeProjectsFunction;            
        }
        else if (processImageryBasicDeclaration.accepts(signature)) {
            // The three processImagery declarations share a name, so which one is chosen depends
            // on accepts comparing the rest of the signature.
            return processImageryBasicFunction;            
        }
        else if (processImageryScaledDeclaration.accepts(signature)) {
            return processImageryScaledFunction;            
        }
        else if (processImageryMaskedDeclaration.accepts(signature)) {
            return processImageryMaskedFunction;            
        }
        else if (doActionDeclaration.accepts(signature)) {
            return doActionFunction;            
        }
        else if (transformPhotoPositionsDeclaration.accepts(signature)) {
            return transformPhotoPositionsFunction;            
        }
        else {
            // A signature that no declaration accepts is a hard error carrying the signature text,
            // rather than a null function.
            throw new RuntimeException("NativeProject : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
        }
    }
}
