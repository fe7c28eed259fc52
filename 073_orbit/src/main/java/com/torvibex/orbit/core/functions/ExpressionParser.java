package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.functions.attribute.AttributeValueFunction;
import com.torvibex.orbit.core.functions.generic.LiteralValueFunction;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Class that parses an expression and returns a new 'expression'.
 */
final class ExpressionParser {

    private ExpressionParser() {};


    /**
     * Parses the input 'str' and returns the associated expression. If 'str'
     * is empty or cannot be parsed, null is returned.
     */
    static Expression parse(String str) throws Exception {
        // is the string valid?
        str = Strings.trim(str);
        if (Strings.getLength(str)==0) {
            return null;
        }

        // is it a function attribute?
        if (Strings.startsWith(str, "[") && Strings.endsWith(str, "]")) {
            // This is checked before looking for '(', so '[a(b)]' becomes an attribute named
            // 'a(b)'.
            String name = Strings.substring(str, 1, Strings.getLength(str) - 1);
            AttributeValueFunction fn = new AttributeValueFunction(name);
            return new Expression(fn, null);
        }

        // is it a function? A quoted literal is not, even when it holds a '('.
        int pos = Strings.startsWith(str, "\"") ? -1 : Strings.indexOf(str, "(");
        if (pos<0) {
            // no, is it a function without argument?
            AttributeFunction fn;
            // A bare word that names a known function becomes a call with no arguments before it
            // can be taken as a literal.
            if ((fn=AttributeFunctionManager.createFunction(str))!=null) {
                return new Expression(fn, null);
            }

            // no, this is a literal value
            String value = str;
            // The length test keeps a lone '"' as a literal instead of cutting it down.
            if (Strings.getLength(str)>=2 && Strings.startsWith(value, "\"") && Strings.endsWith(value, "\"")) {
                // the value that is between two '"'
                value = Strings.substring(value, 1, Strings.getLength(value) - 1);
            }
            LiteralValueFunction vhf = new LiteralValueFunction(value);
            return new Expression(vhf, null);
        }

        // a function start at 'pos'. Do we have an 'end' parenthesis
        if (Strings.endsWith(str, ")")==false) {
            Message.printError("ExpressionParser", null, "Missing terminating ')' in expression '" + str + "'");
            return null;
        }

        // get the name of the function
        String funName = Strings.trim(Strings.substring(str, 0, pos));
        // The name is the text before the first '('. In 'substring([the name], 1, 3)' the name is
        // 'substring' and the arguments are '[the name], 1, 3'.
        if (Strings.getLength(funName)==0) {
            // sorry, we can't do anything
            Message.printError("ExpressionParser", null, "Missing function name in expression '" + str + "'");
            return null;
        }

        // create the function
        AttributeFunction fn;
        if ((fn=AttributeFunctionManager.createFunction(funName))==null) {
            // sorry, the function does not exist
            Message.printError("ExpressionParser", null, "Unable to create function '" + funName + "'");
            return null;
        }

        // get the arguments
        String argsPart = Strings.trim(Strings.substring(str, pos+1, Strings.getLength(str) - 1));
        if (Strings.getLength(argsPart)==0) {
            return new Expression(fn, null);
        }

        // parse the string to get the arguments
        // (find the commas that are NOT inside parenthesis or strings)
        int start = 0;
        int level = 0;
        boolean inString = false;
        ArrayList args = new ArrayList();
        String curChar;
        // Commas split arguments only at depth 0 and outside quotes. Each piece is parsed
        // recursively and trimmed there, and an empty piece yields null.
        for (int i=0; i<Strings.getLength(argsPart); i++) {
            // check parenthesis
            curChar = Strings.charStringAt(argsPart, i);
            if (Strings.equals(curChar, "(") && inString==false) {
                level++;
            } else if (Strings.equals(curChar, ")") && inString==false) {
                level--;
            }
            if (Strings.equals(curChar, "\"")) {
                // entering or leaving a quoted string
                inString = !inString;
                // A quote character never counts as a separator.
                continue;
            }
            // is it a comma?
            if (Strings.equals(curChar, ",") && level==0 && inString==false) {
                // the argument is parsed recursively, without the comma
                args.add(parse(Strings.substring(argsPart, start, i)));
                start = i + 1;
            }
        }
        // create the last argument
        args.add(parse(Strings.substringFrom(argsPart, start)));

        // the parenthesis must be balanced
        if (level!=0) {
            // The arguments are already parsed at this point, but the whole expression is dropped.
            Message.printError("ExpressionParser", null, "Invalid (...) termination in expression '" + str + "'");
            return null;
        }

        // create the expression
        return new Expression(fn, (Expression[])args.toArray(new Expression[0]));
    }
}
