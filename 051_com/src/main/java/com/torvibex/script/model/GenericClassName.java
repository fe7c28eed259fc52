package com.torvibex.script.model;

import com.torvibex.script.source.Sources;
import com.torvibex.tool.Strings;

/**
 * A class name with optional generic parameters, such as <code>List&lt;Int32&gt;</code>.
 */
public final class GenericClassName {

    /** The master class name. */
    private String className;

    /** The parameters for the generic type. */
    private GenericClassName [] parameters;

    /**
     * Instances come only from parse, since both constructors are private.
     */
    private GenericClassName(String className, GenericClassName[] parameters) {
        this.className = className;
        this.parameters = parameters;
    }

    private GenericClassName(String className) {
        this.className = className;
        this.parameters = new GenericClassName[0];
    }

    public final String getClassName() {
        return className;
    }


    /**
     * Renaming changes the output of getFullClassName; the parameters stay as parsed.
     */
    public final void setClassName(String className) {
        this.className = className;
    }


    public final int getParameterCount() {
        return parameters.length;
    }


    public final GenericClassName getParameter(int index) {
        return parameters[ index];
    }


    /**
     * Gets the full class name of each generic parameter.
     *
     * @return The full names of the parameters.
     */
    public final String [] getFullParameterClassNames() {
        String [] result = new String[parameters.length];

        for (int i = 0; i < result.length; i++) {
            result[ i] = parameters[ i].getFullClassName();
        }
        return result;
    }

    /**
     * Gets the class name including its generic parameters, e.g.
     * <code>List&lt;Int32&gt;</code>.
     *
     * @return The full class name.
     */
    public final String getFullClassName() {
        if (parameters.length == 0) {
            return className;
        }

        StringBuilder builder = new StringBuilder();

        builder.append( className );
        builder.append( "<" );
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                builder.append( "," );
            }
            // Parameters are rendered recursively and joined with ',' without spaces, e.g. Map
            // with String and Int32 gives "Map<String,Int32>".
            builder.append( parameters[i].getFullClassName());
        }
        builder.append( ">" );
        return builder.toString();
    }


    /**
     * Parses a class name with optional generic parameters.
     *
     * @param className  Class name to parse.
     * @return The parsed class name.
     */
    public static GenericClassName parse(String className) {

        // The text before the first '<' is the master class name; the text up to the
        // matching '>' is split on top-level commas and each part is parsed recursively.
        int leftPos = className.indexOf( "<" );

        // Without '<' the whole text is the name, with zero parameters.
        if (leftPos < 0) {
            return new GenericClassName(className);
        }

        int rightPos = Sources.getNextIndex( className, leftPos+1, ">", "<", ">", "\"");
        String masterClassName = className.substring( 0, leftPos );
        // Both brackets are excluded: for "List<Int32>", the master is "List" and the parameter
        // text is "Int32".
        String parameterString = className.substring( leftPos + 1, rightPos );

        String [] tmp = Strings.split( parameterString, ",", "({<", ")}>", "\"" );
        GenericClassName [] parameters = new GenericClassName[ tmp.length ];

        for (int i = 0; i < parameters.length; i++) {
            parameters[ i] = parse(tmp[ i]);
        }
        return new GenericClassName(masterClassName, parameters);
    }


}
