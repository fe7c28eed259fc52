/*
 * Provides a DateTime class whose three static functions return the current moment as text: date
 * only, time only, or both. Each call creates a new Date and formats it with one of three
 * SimpleDateFormat instances, which are held in static fields and shared by every call.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Natives functions associated to the DateTime class.
 */
public final class NativeDateTime implements NativeFunctionClass {
    public static final String CLASSNAME = "DateTime";

    private static final FunctionDeclaration getDateDeclaration = FunctionDeclaration.parse(
            "function static String getDate()");
    private static final FunctionDeclaration getTimeDeclaration = FunctionDeclaration.parse(
            "function static String getTime()");
    private static final FunctionDeclaration getDateTimeDeclaration = FunctionDeclaration.parse(
            "function static String getDateTime()");
    
    /**
     * Four-digit year, two-digit month and two-digit day joined by dots, using the JVM's default
     * time zone and locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * 24-hour clock with two-digit hours, minutes and seconds separated by colons.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Both patterns with one space between them, so getDateTime takes date and time from a single
     * Date.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    @Override
    public final boolean acceptsClass(ClassDeclaration classDeclaration) {
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature signature) {
        // These functions take no arguments, so only the name separates them; a signature matching
        // none of the three throws RuntimeException.
        if (getDateDeclaration.accepts(signature)) {
            return getDateCall;
        } else if (getTimeDeclaration.accepts(signature)) {
            return getTimeCall;
        } else if (getDateTimeDeclaration.accepts(signature)) {
            return getDateTimeCall;
        } else {
            throw new RuntimeException("NativeDateTime : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
        }
    }

    private static final FunctionCall getDateCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // Each call reads the clock afresh, so separate getDate and getTime calls can fall on
            // either side of midnight; getDateTime gives a consistent pair.
            String date = dateFormat.format(new Date());
            return new ObjectString(date);
        }
    };
    
    private static final FunctionCall getTimeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            String time = timeFormat.format(new Date());
            return new ObjectString(time);
        }
    };
    
    private static final FunctionCall getDateTimeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            String dateTime = dateTimeFormat.format(new Date());
            return new ObjectString(dateTime);
        }
    };
}
