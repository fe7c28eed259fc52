package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.functions.attribute.AttributeValueFunction;
import com.torvibex.orbit.core.functions.generic.LiteralValueFunction;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

import java.util.ArrayList;

/**
 * Defines an expression, that is something like:
 * "substring([the name], 1, 3)" =&gt; that is a function definition
 */
public final class Expression {

    /** The function */
    private AttributeFunction function;
    /** The arguments the function will use */
    private Expression[] arguments;


    /**
     * Builds an expression with an attribute function and a list of arguments
     * (subfunctions and attributes).
     */
    public Expression(AttributeFunction function, Expression[] arguments) {
        // checks
        if (function==null) {
            throw new IllegalArgumentException("Expression : Function is null");
        }

        // A null argument list becomes an empty array, so the loops below need no null check. A
        // given array is stored as it is, without a copy.
        if (arguments==null) {
            arguments = new Expression[0];
        }

        // keep inside
        this.function = function;
        this.arguments = arguments;
    }


    /**
     * Returns the function.
     */
    public final AttributeFunction getFunction() {
        return function;
    }


    /**
     * Returns the arguments of the expression.
     */
    public final Expression[] getArguments() {
        // The internal array is returned, so changing it changes this expression.
        return arguments;
    }


    /**
     * Returns true if this expression is a generic one. An expression is
     * generic if:
     * - the function is a generic one,
     * - all of its arguments are generic ones.
     */
    public final boolean isGenericExpression() {
        // check if the function is a generic one
        if (function instanceof GenericFunction==false) {
            return false;
        }

        // check if the arguments are all generic ones
        for (Expression arg : arguments) {
            // This check is recursive. A leaf with no arguments is generic when its function is
            // generic.
            if (arg!=null && arg.isGenericExpression()==false) {
                return false;
            }
        }
        
        // we have all the rights
        return true;
    }


    /**
     * Returns true if this expression is an object expression, that is:
     * - the function is an object function,
     * - all of its arguments are generic expressions.
     */
    public final boolean isObjectExpression() {
        // check if the function is an object one
        if (function instanceof ObjectFunction==false) {
            return false;
        }

        // check if the arguments are all generic ones
        for (Expression arg : arguments) {
            // The arguments must be generic, not just object expressions. Since GenericFunction
            // extends ObjectFunction, a generic expression also passes the first check.
            if (arg!=null && arg.isGenericExpression()==false) {
                return false;
            }
        }
        
        // we have all the rights
        return true;
    }


    /**
     * Returns true if the function or one of its arguments needs the spatial
     * object for its evaluation.
     */
    public final boolean isSpatialObjectNeeded() {
        // is the function an ObjectFunction and does it need the geometry
        ObjectFunction af;
        // A GenericFunction is also an ObjectFunction, so it is asked here too.
        if (function instanceof ObjectFunction) {
            af = (ObjectFunction)function;

            // does it need the geometry
            if (af.isSpatialObjectNeeded()==true) {
                // yes, the object is needed
                return true;
            }
        }

        // do the arguments need a spatial object
        for (Expression curHolder : arguments) {
            // does the function need the geometry?
            if (curHolder!=null && curHolder.isSpatialObjectNeeded()==true) {
                return true;
            }
        }

        // no, the object is not needed
        return false;
    }


    /**
     * Evaluate the expression.
     */
    public final Object[] evaluateAttribute(ModelDefinition modelDef,
                              SpatialInformationObject siObject,
                              AttributeSetDefinition asDef,
                              AttributeSet set,
                              AttributeDefinition attDef,
                              int index) throws Exception {
        // merges the arguments into an array (some may be nulls)
        ArrayList list = new ArrayList();
        Object[] values;
        for (int i=0; i<arguments.length; i++) {
            // Each argument can yield several values or null. The values are flattened in order
            // and null results add nothing, so the function can get more or fewer values than it
            // has arguments. For example, arguments giving {a,b} and {c} pass {a,b,c}.
            if (arguments[i]!=null && (values = arguments[i].evaluateAttribute(modelDef, siObject, asDef, set, attDef, index))!=null) {
                for (Object curObject : values) {
                    // Adding at list.size() appends to the end.
                    list.add(list.size(), curObject);
                }
            }
        }
        Object[] argValues = list.toArray();

        // evaluates the function
        return function.evaluateAttribute(modelDef, siObject, asDef, set, attDef, index, argValues);
    }


    /**
     * Evaluate the expression. This method only deals with 'object' functions
     * so if the function is not an 'object function', an error is sent.
     */
    public final Object[] evaluateObject(ModelDefinition modelDef,
                              SpatialInformationObject siObject) throws Exception {
        // check if the function is an object function
        if ((function instanceof ObjectFunction)==false) {
            // This check runs before any argument is evaluated, so nothing is evaluated for a
            // function that is not an object function.
            throw new RuntimeException("Expression : Function '" + function.getName() + "' is not an 'object' function");
        }
        ObjectFunction objFunction = (ObjectFunction)function;

        // merges the arguments into an array (some may be nulls)
        ArrayList list = new ArrayList();
        Object[] values;
        for (int i=0; i<arguments.length; i++) {
            // Unlike evaluateAttribute, each argument is evaluated as an object expression.
            if (arguments[i]==null) continue;
            values = arguments[i].evaluateObject(modelDef, siObject);
            for (Object curObject : values) {
                list.add(list.size(), curObject);
            }
        }
        Object[] argValues = list.toArray();

        // evaluates the function
        return objFunction.evaluateObject(modelDef, siObject, argValues);
    }


    /**
     * Evaluate the expression. This method only deals with 'generic' functions
     * so if the function is not a 'generic function', an error is sent.
     */
    public final Object[] evaluateGeneric() throws Exception {
        // check if the function is a generic function
        if ((function instanceof GenericFunction)==false) {
            throw new RuntimeException("Expression : Function '" + function.getName() + "' is not a 'generic' function");
        }
        GenericFunction genFunction = (GenericFunction)function;

        // merges the arguments into an array (some may be nulls)
        ArrayList list = new ArrayList();
        Object[] values;
        for (int i=0; i<arguments.length; i++) {
            if (arguments[i]==null) continue;
            values = arguments[i].evaluateGeneric();
            for (Object curObject : values) {
                list.add(list.size(), curObject);
            }
        }
        Object[] argValues = list.toArray();

        // evaluates the function
        return genFunction.evaluateGeneric(argValues);
    }


    /**
     * Gets the expression as a readable text.
     */
    public final String asString() {
        // is it a literal value?
        if (function instanceof LiteralValueFunction) {
            LiteralValueFunction lit = (LiteralValueFunction)function;
            // Literals are wrapped in double quotes and attribute values in brackets, the same
            // forms the parser reads.
            return "\"" + lit.getValue() + "\"";
        }

        // is it an attribute value?
        if (function instanceof AttributeValueFunction) {
            AttributeValueFunction attValue = (AttributeValueFunction)function;
            return "[" + attValue.getName() + "]";
        }

        // build an expression
        StringBuilder result = new StringBuilder();
        result.append(function.getName());
        result.append("(");
        for (int i=0; i<arguments.length; i++) {
            if (i>0) {
                result.append(",");
            }
            // A null argument is written as nothing between commas. The parser stores null for an
            // empty argument, as in 'f(a,,b)'.
            if (arguments[i]!=null) {
                result.append(arguments[i].asString());
            }
        }
        result.append(")");

        // done...
        return result.toString();
    }


    /**
     * Returns the expression as a debuggable string.
     */
    @Override
    public final String toString() {
        return "[Expression:" + asString() + "]";
    }


    /**
     * Creates an expression from a string.
     */
    public static Expression create(String expression) throws Exception {
        return ExpressionParser.parse(expression);
    }

}
