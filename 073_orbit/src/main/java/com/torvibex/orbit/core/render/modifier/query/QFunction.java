package com.torvibex.orbit.core.render.modifier.query;

import com.torvibex.orbit.core.functions.generic.StandardGenericFunctions;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Strings;

/**
 * A QFunction represent a Query expression.<br>
 * A functions is used to get a constant value, a attribute value or a typed
 * result from a ar many other values.<br>
 * <br>
 * Typical function expression :<br>
 * Address<br>
 * Height + Depth<br>
 * "Number of building is : " & CountResult<br>
 * If(Id="01012200000154000001";Name+Surname;OtherName)<br>
 * 3.1416
 */
public final class QFunction {

    /**
     * 0 is a quoted string constant, 1 is a column name or any other bare text such as a number,
     * and 2 is a call with arguments.
     */
    private int kind;

    private String functionName;

    private QFunction[] functionArguments;

    private QFunction(int kind, String functionName, QFunction[] functionArguments) {
        this.kind = kind;
        this.functionName = functionName;
        this.functionArguments = functionArguments;
    }

    /**
     * @return function name (can be the name of a function, a column or a constant value)
     */
    public final String getFunctionName() {
        return functionName;
    }

    /**
     * @return function arguments (can be a zero length array)
     */
    public final QFunction[] getFunctionArguments() {
        return functionArguments;
    }

    /**
     * Get first used column name of this function (or null if no used).
     *
     * @return first used column name
     */
    public final String getFirstColumnName() {
        // Searches depth first, left to right, and constants yield nothing; a call whose arguments
        // are a constant and then Height gives Height.
        if (kind == 1) { // column name
            return functionName;
        } else if (kind == 2) { // function
            // Arguments can be columns names
            for (int i = 0; i < functionArguments.length; i++) {
                String col;
                if ((col = functionArguments[i].getFirstColumnName()) != null) {
                    return col;
                }
            }
        }
        return null;
    }

    /**
     * Add attributes used by this function.
     *
     * @param table              table name
     * @param requestedAttribute list of requested attributes
     */
    public final void addUsedAttributes(String table, AttributeNameList requestedAttribute) {
        // Bare numeric text is kind 1 too, so it is also added here as if it were an attribute
        // name.
        if (kind == 1) { // column name
            requestedAttribute.add(table, functionName);
        }
        if (kind == 2) { // function
            // Arguments can be columns names
            for (int i = 0; i < functionArguments.length; i++) {
                functionArguments[i].addUsedAttributes(table, requestedAttribute);
            }
        }
    }

    /**
     * Check if the name is a function name.
     *
     * @param functionName function name
     * @return true if function is supported false else
     */
    public static boolean isFunctionName(String functionName) {
        return StandardGenericFunctions.isFunctionName(functionName);
    }

    /**
     * Evaluate the function (evaluate can return first value).
     *
     * @param functionName function to compute
     * @param parameters   function parameters
     * @return result value
     */
    public static Object evaluateFunction(String functionName, Object[] parameters) {
        try {
            // A null or empty result gives null and only the first value is kept. Any failure is
            // rethrown unchecked with the function name.
            Object[] result = StandardGenericFunctions.evaluate(functionName, parameters);
            if (result == null) {
                return null;
            }
            if (result.length == 0) {
                return null;
            }
            // Get first value
            return result[0];
        } catch (Exception e) {
            throw new RuntimeException("QFunction : Error while evaluating function '" + functionName + "'", e);
        }
    }

    /**
     * Evaluate function with a row.
     *
     * @param row row to use to evaluate
     * @return evaluation result
     */
    public final Object evaluateRow(QRow row) {
        if (kind == 0) { // String constants
            return functionName;
        }
        if (kind == 1) { // column name
            int col;
            // Resolved through QTable.indexOf, so bare integer text such as "2" yields the second
            // column's value when no column is named "2". Other unmatched text gives null.
            if ((col = row.getTable().indexOf(functionName)) < 0) {
                return null;
            }
            return row.getValue(col);
        }
        // Arguments are evaluated before the call, left to right, and the results are passed in
        // argument order.
        Object[] parameters = new Object[functionArguments.length];
        for (int i = 0; i < parameters.length; i++) { // For each argument
            parameters[i] = functionArguments[i].evaluateRow(row);
        }
        return evaluateFunction(functionName, parameters);
    }

    /**
     * Evaluate function with an attribute set.
     *
     * @param distribution      source distribution
     * @param attributeSetDef   source attribute set definition
     * @param attributeSet      source attribute set
     * @return evaluation result
     */
    public final Object evaluate(SpatialInformationObject distribution, AttributeSetDefinition attributeSetDef, AttributeSet attributeSet) {
        if (kind == 0) { // String constants
            return functionName;
        }
        if (kind == 1) { // column name
            int col;
            if ((col = attributeSetDef.indexOf(functionName)) < 0) {
                return null;
            }
            return attributeSet.getObjectAt(distribution, attributeSetDef, attributeSetDef.get(col), col, null);
        }
        Object[] parameters = new Object[functionArguments.length];
        for (int i = 0; i < parameters.length; i++) { // For each argument
            parameters[i] = functionArguments[i].evaluate(distribution, attributeSetDef, attributeSet);
        }
        return evaluateFunction(functionName, parameters);
    }

    /**
     * Parse a QFunction from a String.
     *
     * @param stringValue text to parse
     * @return QFunction parsed
     */
    public static QFunction fromString(String stringValue) {
        if (stringValue == null) {
            return null;
        }
        // The text is trimmed first, so surrounding spaces never reach a constant or a name.
        stringValue = Strings.trim(stringValue);
        // Literal string constants
        if (Strings.getLength(stringValue) >= 2 && Strings.startsWith(stringValue, "\"") && Strings.endsWith(stringValue, "\"")) {
            // is constant
            return new QFunction(0, Strings.substring(stringValue, 1, Strings.getLength(stringValue) - 1), new QFunction[0]);
        }
        // s > 0 requires a name before the parenthesis. Text starting with "(" or a name not known
        // to StandardGenericFunctions falls through and becomes a kind 1 column name.
        int s = Strings.indexOf(stringValue, "(");
        boolean isFunction = Strings.endsWith(stringValue, ")");
        if (s > 0 && isFunction) {
            String name = Strings.trim(stringValue.substring(0, s));
            if (isFunctionName(name)) {
                String arg = Strings.trim(Strings.substring(stringValue, s + 1, Strings.getLength(stringValue) - 1));
                // add separators , ( ) " to be compliant with string constants
                // this is done in this way in order to enable to have separators in string constants
                String[] args = Strings.splitAdvanced(arg, ",", "(", ")", "\"");
                QFunction[] parameters = new QFunction[args.length];
                for (int i = 0; i < parameters.length; i++) {
                    // Each argument is parsed recursively, so nested calls and quoted constants
                    // work as arguments.
                    parameters[i] = QFunction.fromString(Strings.trim(args[i]));
                }
                return new QFunction(2, name, parameters);
            }
        }
        // Last case : attribute name variable or numeric value
        return new QFunction(1, stringValue, new QFunction[0]);
    }

    /**
     * Generates a String that represent this QFunction.<br>
     * fromString(toString(variableFunction))=variableFunction
     *
     * @param function function to convert
     * @return String representing this QFunction
     */
    public static String toString(QFunction function) {
        if (function == null) {
            return null;
        }
        // Arguments are joined by "," with no spaces and constants are wrapped in quotes, so
        // parsing the result rebuilds the same kinds.
        StringBuffer buffer = new StringBuffer();
        if (function.kind == 0) {
            // Literal string
            buffer.append('"');
            buffer.append(function.functionName);
            buffer.append('"');
        } else if (function.kind == 1) {
            buffer.append(function.functionName);
        } else if (function.kind == 2) {
            buffer.append(function.functionName);
            buffer.append("(");
            for (int i = 0; i < function.functionArguments.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(QFunction.toString(function.functionArguments[i]));
            }
            buffer.append(")");
        }
        return buffer.toString();
    }
}
