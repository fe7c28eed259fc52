/*
 * Makes the script String class's text methods available by wrapping java.lang.String operations
 * and a few helper routines behind shared FunctionCall handlers. The runtime confirms the class
 * with acceptsClass, gets a handler from getNativeFunction by testing each parsed declaration
 * against the call's signature, then calls it with the receiver and its arguments. Each handler
 * reads the receiver's Java string, computes a result and wraps it in a new ObjectString,
 * ObjectInt32 or ObjectList, or a shared ObjectBoolean constant; no handler writes back to the
 * receiver. Offsets and lengths are not range-checked here, so bad values surface as the
 * exceptions java.lang.String throws.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.Strings;
import com.torvibex.tool.setting.MetaMappings;

/**
 * Holds no instance state, so the static handlers are shared by all String receivers.
 */
public final class NativeString implements NativeFunctionClass {
    public final static String CLASSNAME = "String";

    /**
     * Each declaration is parsed once at class initialization and afterwards only used for
     * signature matching in getNativeFunction.
     */
    private static final FunctionDeclaration lengthDeclaration = FunctionDeclaration.parse("function Int32 length()");
    private static final FunctionDeclaration leftDeclaration = FunctionDeclaration.parse("function String left(Int32 length)");
    private static final FunctionDeclaration rightDeclaration = FunctionDeclaration.parse("function String right(Int32 length)");
    /**
     * Two overloads share the name substring and differ by argument count; the offset-and-length
     * form is declared under the separate name substring2, so scripts call it by that name.
     */
    private static final FunctionDeclaration substringDeclaration = FunctionDeclaration.parse("function String substring(Int32 offset)");
    private static final FunctionDeclaration substringRangeDeclaration = FunctionDeclaration.parse("function String substring(Int32 startOffset,Int32 endOffset)");
    private static final FunctionDeclaration substringLengthDeclaration = FunctionDeclaration.parse("function String substring2(Int32 offset,Int32 length)");
    private static final FunctionDeclaration trimLeftDeclaration = FunctionDeclaration.parse("function String trimLeft()");
    private static final FunctionDeclaration trimRightDeclaration = FunctionDeclaration.parse("function String trimRight()");
    private static final FunctionDeclaration trimDeclaration = FunctionDeclaration.parse("function String trim()");
    private static final FunctionDeclaration indexOfDeclaration = FunctionDeclaration.parse("function Int32 indexOf(String value)");
    /**
     * indexOf and lastIndexOf each come in a one-argument and a two-argument form; which handler
     * is used depends only on which declaration accepts the call's signature.
     */
    private static final FunctionDeclaration indexOfFromDeclaration = FunctionDeclaration.parse("function Int32 indexOf(String value,Int32 offset)");
    private static final FunctionDeclaration lastIndexOfDeclaration = FunctionDeclaration.parse("function Int32 lastIndexOf(String value)");
    private static final FunctionDeclaration lastIndexOfFromDeclaration = FunctionDeclaration.parse("function Int32 lastIndexOf(String value,Int32 offset)");
    private static final FunctionDeclaration startsWithDeclaration = FunctionDeclaration.parse("function Boolean startsWith(String value)");
    private static final FunctionDeclaration endsWithDeclaration = FunctionDeclaration.parse("function Boolean endsWith(String value)");
    private static final FunctionDeclaration containsDeclaration = FunctionDeclaration.parse("function Boolean contains(String value)");
    private static final FunctionDeclaration toLowerCaseDeclaration = FunctionDeclaration.parse("function String toLowerCase()");
    private static final FunctionDeclaration toUpperCaseDeclaration = FunctionDeclaration.parse("function String toUpperCase()");
    /**
     * Declared to return List<String>, which matches the element class given to the ObjectList
     * that splitCall builds.
     */
    private static final FunctionDeclaration splitDeclaration = FunctionDeclaration.parse("function List<String> split(String separators)");
    private static final FunctionDeclaration replaceDeclaration = FunctionDeclaration.parse("function String replace(String source,String target)");

    @Override
    public final boolean acceptsClass(ClassDeclaration declaration) {
        // Exact name match, unlike the prefix tests used by the generic List and Map classes.
        return declaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration declaration, FunctionSignature signature) {
        // Tested in order and the first accepting declaration wins; overloads that share a name
        // are told apart only by what accepts decides for their parameter lists.
        if (lengthDeclaration.accepts(signature)) {
            return lengthCall;
        }
        if (leftDeclaration.accepts(signature)) {
            return leftCall;
        }
        if (rightDeclaration.accepts(signature)) {
            return rightCall;
        }
        if (substringDeclaration.accepts(signature)) {
            return substringCall;
        }
        if (substringRangeDeclaration.accepts(signature)) {
            return substringRangeCall;
        }
        if (substringLengthDeclaration.accepts(signature)) {
            return substringLengthCall;
        }
        if (trimLeftDeclaration.accepts(signature)) {
            return trimLeftCall;
        }
        if (trimRightDeclaration.accepts(signature)) {
            return trimRightCall;
        }
        if (trimDeclaration.accepts(signature)) {
            return trimCall;
        }
        if (indexOfDeclaration.accepts(signature)) {
            return indexOfCall;
        }
        if (indexOfFromDeclaration.accepts(signature)) {
            return indexOfFromCall;
        }
        if (lastIndexOfDeclaration.accepts(signature)) {
            return lastIndexOfCall;
        }
        if (lastIndexOfFromDeclaration.accepts(signature)) {
            return lastIndexOfFromCall;
        }
        if (startsWithDeclaration.accepts(signature)) {
            return startsWithCall;
        }
        if (endsWithDeclaration.accepts(signature)) {
            return endsWithCall;
        }
        if (containsDeclaration.accepts(signature)) {
            return containsCall;
        }
        if (toLowerCaseDeclaration.accepts(signature)) {
            return toLowerCaseCall;
        }
        if (toUpperCaseDeclaration.accepts(signature)) {
            return toUpperCaseCall;
        }
        if (splitDeclaration.accepts(signature)) {
            return splitCall;
        }
        if (replaceDeclaration.accepts(signature)) {
            return replaceCall;
        }
        // An unknown signature ends lookup with an unchecked exception rather than a null handler.
        throw new RuntimeException("NativeString : Cannot find function '" + signature.asString() + " in native class String");
    }

    private static final FunctionCall lengthCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             // Every handler casts the receiver to ObjectString without checking, so any other
             // receiver type raises ClassCastException.
             ObjectString stringObject = (ObjectString)object;
             String value = stringObject.get();
             // String.length counts UTF-16 code units, so a character outside the Basic
             // Multilingual Plane counts as 2.
             int length = value.length();
             return new ObjectInt32(length);
        }
    };

    private static final FunctionCall leftCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString stringObject = (ObjectString)object;
             String value = stringObject.get();
             int length = ((ObjectInt32)parameters[0]).get();
             // Keeps the first length characters: "abcdef".left(2) is "ab" and left(0) is empty,
             // while a length below 0 or above the string's length makes substring throw
             // StringIndexOutOfBoundsException.
             value = value.substring(0,length);
             return new ObjectString(value);
        }
    };

    private static final FunctionCall rightCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString stringObject = (ObjectString)object;
             String stringValue = stringObject.get();
             int length = ((ObjectInt32)parameters[0]).get();
             // The start offset is the length minus the requested count: for "abcdef".right(2), 6
             // - 2 = 4 and substring(4) gives "ef"; asking for more than the length gives a
             // negative offset, and substring then throws.
             int offset = stringValue.length() - length;
             stringValue = stringValue.substring(offset);
             return new ObjectString(stringValue);
        }
    };

    private static final FunctionCall substringCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel stringValue, ObjectModel[] parameters) {
             ObjectString stringValueObject = (ObjectString)stringValue;
             String value = stringValueObject.get();
             int startOffset = ((ObjectInt32)parameters[0]).get();
             // Everything from startOffset to the end: "abcdef".substring(2) is "cdef", and an
             // offset equal to the length gives an empty string.
             value = value.substring(startOffset);
             return new ObjectString(value);
        }
    };

    private static final FunctionCall substringRangeCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel stringValue, ObjectModel[] parameters) {
             ObjectString stringValueObject = (ObjectString)stringValue;
             String value = stringValueObject.get();
             int startOffset = ((ObjectInt32)parameters[0]).get();
             int endOffset = ((ObjectInt32)parameters[1]).get();
             // The end offset is exclusive: "abcdef".substring(1,4) is "bcd"; an end before the
             // start or past the length throws.
             value = value.substring(startOffset,endOffset);
             return new ObjectString(value);
        }
    };

    private static final FunctionCall substringLengthCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString stringValueObject = (ObjectString)object;
             String stringValue = stringValueObject.get();
             int startOffset = ((ObjectInt32)parameters[0]).get();
             int length = ((ObjectInt32)parameters[1]).get();
             // Turns offset and length into an exclusive end: offset 2 and length 3 give end 5, so
             // "abcdef" yields "cde"; a large enough length overflows the int sum into a negative
             // end, which substring then rejects.
             int endOffset = startOffset + length;
             stringValue = stringValue.substring(startOffset,endOffset);
             return new ObjectString(stringValue);
        }
    };

    private static final FunctionCall trimLeftCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString stringObject = (ObjectString)object;
             String value = stringObject.get();
             // Leading whitespace removal is delegated to Strings.ltrim, so the characters it
             // strips are the ones that helper chooses.
             value = Strings.ltrim(value);
             return new ObjectString(value);
        }
    };

    private static final FunctionCall trimRightCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString stringObject = (ObjectString)object;
             String value = stringObject.get();
             // Trailing removal is delegated to Strings.rtrim in the same way.
             value = Strings.rtrim(value);
             return new ObjectString(value);
        }
    };

    private static final FunctionCall trimCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString stringObject = (ObjectString)object;
             String value = stringObject.get();
             // Both ends are handled by String.trim, which removes leading and trailing characters
             // at or below U+0020, rather than by the Strings helpers that trimLeft and trimRight
             // use.
             value = value.trim();
             return new ObjectString(value);
        }
    };

    private static final FunctionCall indexOfCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
             ObjectString searchStringObject = (ObjectString)parameters[0];
             String searchString = searchStringObject.get();
             // Gives -1 when the text is absent, and 0 for an empty search string; for "abcabc"
             // and "c" the result is 2.
             int index = value.indexOf(searchString);
             return new ObjectInt32(index);
        }
    };

    private static final FunctionCall indexOfFromCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
             ObjectString searchStringObject = (ObjectString)parameters[0];
             String searchString = searchStringObject.get();
             int fromIndex = ((ObjectInt32)parameters[1]).get();
             // The search starts at fromIndex: "abcabc".indexOf("c",3) is 5; a negative fromIndex
             // acts as 0, and one past the end finds nothing for a non-empty search string.
             int index = value.indexOf(searchString, fromIndex);
             return new ObjectInt32(index);
        }
    };

    private static final FunctionCall lastIndexOfCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
             ObjectString searchStringObject = (ObjectString)parameters[0];
             String searchString = searchStringObject.get();
             // Position of the last match: "abcabc".lastIndexOf("c") is 5, and -1 when absent.
             int index = value.lastIndexOf(searchString);
             return new ObjectInt32(index);
        }
    };

    private static final FunctionCall lastIndexOfFromCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
            ObjectString searchStringObject = (ObjectString)parameters[0];
            String searchString = searchStringObject.get();
            int fromIndex = ((ObjectInt32)parameters[1]).get();
            // Searches backward, counting only a match that starts at or before fromIndex:
            // "abcabc".lastIndexOf("c",4) is 2, and a negative fromIndex always gives -1.
            int index = value.lastIndexOf(searchString, fromIndex);
            return new ObjectInt32(index);
        }
    };

    private static final FunctionCall startsWithCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
            ObjectString searchStringObject = (ObjectString)parameters[0];
            String searchString = searchStringObject.get();
            boolean result= value.startsWith(searchString);
            // Picks the shared TRUE or FALSE constant instead of creating a Boolean object; an
            // empty search string always gives true.
            return result ? ObjectBoolean.TRUE : ObjectBoolean.FALSE;
        }
    };

    private static final FunctionCall endsWithCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
            ObjectString searchStringObject = (ObjectString)parameters[0];
            String searchString = searchStringObject.get();
            // Suffix test with the same shared constants; "abc".endsWith("bc") is true.
            boolean result= value.endsWith(searchString);
            return result ? ObjectBoolean.TRUE : ObjectBoolean.FALSE;
        }
    };

    private static final FunctionCall containsCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
            ObjectString searchStringObject = (ObjectString)parameters[0];
            String searchString = searchStringObject.get();
            // Plain substring search, so the empty string is contained in every value, including
            // an empty receiver.
            boolean result= value.contains(searchString);
            return result ? ObjectBoolean.TRUE : ObjectBoolean.FALSE;
        }
    };

    private static final FunctionCall toLowerCaseCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
             // Without a locale argument, toLowerCase uses the JVM's default locale, so the result
             // for some letters can change with that setting; the same holds for toUpperCase
             // below.
             value = value.toLowerCase();
             return new ObjectString(value);
        }
    };

    private static final FunctionCall toUpperCaseCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString objectString = (ObjectString)object;
             String value = objectString.get();
             // Upper-casing can change the length, as "ß" becomes "SS", so offsets taken before
             // the call may not fit the result.
             value = value.toUpperCase();
             return new ObjectString(value);
        }
    };

    private static final FunctionCall splitCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
             ObjectString valueObject = (ObjectString)object;
             ObjectString separatorsObject = (ObjectString)parameters[0];
             String value = valueObject.get();
             String separators = separatorsObject.get();
             // Splitting is delegated to Strings.split with the separators string passed
             // unchanged; the result array decides the pieces and their order.
             String[] elements = Strings.split(value,separators);
             // A new list with element class "String" matches the declared List<String>; each
             // piece is wrapped in its own ObjectString and appended in array order, so an empty
             // array gives an empty list.
             ObjectList elementsObject = new ObjectList("String");
             for (String element : elements) {
                 elementsObject.add(new ObjectString(element));
             }
             return elementsObject;
        }
    };

    private static final FunctionCall replaceCall = new FunctionCall() {
        @Override
         public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectString objectString = (ObjectString)object;
            String value = objectString.get();
            String source = ((ObjectString)parameters[0]).get();
            String target = ((ObjectString)parameters[1]).get();
            // Replacement is delegated to MetaMappings.replace with the receiver's text, then
            // source, then target; the result goes into a new ObjectString and the receiver keeps
            // its old value.
            value = MetaMappings.replace(value,source,target);
            return new ObjectString(value);
        }
    };
}
