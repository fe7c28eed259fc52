/*
 * Holds the type tags used for AList and AMap and builds an empty list or map for a tag given as
 * text. createList and createMap accept the same fixed set of fifteen tags: five basic ones,
 * Bounds.TYPE, Color.TYPE and eight literal tags. Each returns a raw AList or AMap carrying that
 * tag, so no element type is enforced. Any other tag, including the collection tags AL and AM
 * themselves, ends in a RuntimeException that names the tag.
 */
package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Collection interface.
 * 
 */
public class Collections {

    // basic types    
    public static final String TYPE_OBJECT = "_o";
    public static final String TYPE_STRING = "_s";
    public static final String TYPE_INT = "_i";
    public static final String TYPE_FLOAT = "_f";
    public static final String TYPE_BOOLEAN = "_b";

    // collections    
    public static final String TYPE_LIST = "AL";
    /**
     * Neither createList nor createMap accepts these collection tags, so a list or map of lists
     * cannot be built through those methods.
     */
    public static final String TYPE_MAP = "AM";

    /**
     * Create a list of the specified generic type.
     * 
     * @param type
     * @return
     */
    public static IList createList(String type) {

        // basic
        if (Strings.equals(type, TYPE_OBJECT))
            return new AList(type);
        // Every branch builds the same raw AList; only the accepted tag set matters, and the tag
        // is stored verbatim for getGenericType.
        if (Strings.equals(type, TYPE_STRING))
            return new AList(type);
        if (Strings.equals(type, TYPE_INT))
            return new AList(type);
        if (Strings.equals(type, TYPE_FLOAT))
            return new AList(type);
        if (Strings.equals(type, TYPE_BOOLEAN))
            return new AList(type);

        // classes
        if (Strings.equals(type, Bounds.TYPE))
            return new AList(type);
        // Color.TYPE is "O", a tag distinct from TYPE_OBJECT, so a color list and an object list
        // differ only in this text.
        if (Strings.equals(type, Color.TYPE))
            return new AList(type);
        if (Strings.equals(type, "C"))
            return new AList(type);
        if (Strings.equals(type, "CL"))
            return new AList(type);
        if (Strings.equals(type, "CP"))
            return new AList(type);
        if (Strings.equals(type, "E"))
            return new AList(type);
        if (Strings.equals(type, "M"))
            return new AList(type);
        if (Strings.equals(type, "MP"))
            return new AList(type);
        if (Strings.equals(type, "MS"))
            return new AList(type);
        if (Strings.equals(type, "TS"))
            return new AList(type);

        // unknown
        throw (new RuntimeException("Cannot create list of type: " + type));

    }

    /**
     * Create a map of the specified generic type.
     * 
     * @param type
     * @return
     */
    public static IMap createMap(String type) {

        // basic
        if (Strings.equals(type, TYPE_OBJECT))
            return new AMap(type);
        // Mirrors createList branch for branch; a tag added to one method has to be added to the
        // other for both to accept it.
        if (Strings.equals(type, TYPE_STRING))
            return new AMap(type);
        if (Strings.equals(type, TYPE_INT))
            return new AMap(type);
        if (Strings.equals(type, TYPE_FLOAT))
            return new AMap(type);
        if (Strings.equals(type, TYPE_BOOLEAN))
            return new AMap(type);

        // classes
        if (Strings.equals(type, Bounds.TYPE))
            return new AMap(type);
        if (Strings.equals(type, Color.TYPE))
            return new AMap(type);
        if (Strings.equals(type, "C"))
            return new AMap(type);
        if (Strings.equals(type, "CL"))
            return new AMap(type);
        if (Strings.equals(type, "CP"))
            return new AMap(type);
        if (Strings.equals(type, "E"))
            return new AMap(type);
        if (Strings.equals(type, "M"))
            return new AMap(type);
        if (Strings.equals(type, "MP"))
            return new AMap(type);
        if (Strings.equals(type, "MS"))
            return new AMap(type);
        if (Strings.equals(type, "TS"))
            return new AMap(type);

        // unknown
        throw (new RuntimeException("Cannot create map of type: " + type));

    }

}
