/*
 * Turns one JSON text into plain values, AList and AMap containers, or SDK objects. deserialize
 * places a Jackson parser on the first token and hands it to readValue. readValue recurses into
 * arrays and objects and always leaves the parser on the last token of the value it read. Arrays
 * and objects are gathered in full first, because the common type or the target class is known
 * only once every item has been read.
 */
package dalratra.mapping3d.sdk.viewer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the values that the viewer's other side sends with its signals. The text is JSON: a
 * string, boolean or null stands for itself, a whole number becomes an Integer and any other
 * number a Double. An array becomes an AList, and an object an AMap, unless its member "_t" holds
 * the type code of an SDK class (Coordinate.TYPE, Bounds.TYPE, ...): then it becomes an instance
 * of that class, with each public field set from the member of the same name. A list or map takes
 * the type code its items share (see Collections), or Collections.TYPE_OBJECT.
 * 
 */
public class SerializeUtil {

    private static final String MEMBER_TYPE = "_t";

    /**
     * The classes that a "_t" code can select. Each one needs a public static TYPE field, which
     * createObject and getCommonType read by reflection.
     */
    private static final Class<?>[] CLASSES = { Bounds.class, Color.class, Coordinate.class, CoordinatePart.class, CoordinatePath.class, MapObject.class, MeasureProperty.class, MeasureState.class, TimeSpan.class };

    private static final JsonFactory FACTORY = new JsonFactory();

    /**
     * Deserialize a value.
     * 
     * @param data JSON text
     * @return the value, may be null
     */
    public static Object deserialize(String data) {
        // Only the first value of the text is read. An empty text yields no token, so readValue
        // throws, and the call fails with a RuntimeException that carries the text.
        try (JsonParser parser = FACTORY.createParser(data)) {
            parser.nextToken();
            return readValue(parser);
        } catch (IOException | ReflectiveOperationException e) {
            throw (new RuntimeException("Cannot deserialize: " + data, e));
        }
    }

    private static Object readValue(JsonParser parser) throws IOException, ReflectiveOperationException {
        JsonToken token = parser.currentToken();
        if (token == JsonToken.START_ARRAY) {
            ArrayList<Object> items = new ArrayList<Object>();
            // nextToken moves to the first token of the next item or to END_ARRAY. Since readValue
            // ends on an item's last token, nested arrays and objects are passed over whole.
            while (parser.nextToken() != JsonToken.END_ARRAY)
                items.add(readValue(parser));
            AList<Object> list = new AList<Object>(getCommonType(items));
            for (Object item : items)
                list.add(item);
            return list;
        }
        if (token == JsonToken.START_OBJECT) {
            LinkedHashMap<String, Object> members = new LinkedHashMap<String, Object>();
            // Each pass reads a FIELD_NAME, steps to its value and reads that value; END_OBJECT
            // ends the loop. LinkedHashMap keeps the member order, and a repeated name keeps its
            // last value.
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.currentName();
                parser.nextToken();
                members.put(name, readValue(parser));
            }
            return createObject(members);
        }
        if (token == JsonToken.VALUE_STRING)
            return parser.getText();
        // Whole numbers become Integer: 2 in "lineWidth":2 is an Integer, while 4.0 is a float
        // token and becomes a Double. A whole number outside the int range makes getIntValue
        // throw.
        if (token == JsonToken.VALUE_NUMBER_INT)
            return Integer.valueOf(parser.getIntValue());
        if (token == JsonToken.VALUE_NUMBER_FLOAT)
            return Double.valueOf(parser.getDoubleValue());
        if (token == JsonToken.VALUE_TRUE)
            return Boolean.TRUE;
        if (token == JsonToken.VALUE_FALSE)
            return Boolean.FALSE;
        if (token == JsonToken.VALUE_NULL)
            return null;
        throw (new IOException("Unexpected JSON token: " + token));
    }

    private static Object createObject(Map<String, Object> members) throws ReflectiveOperationException {

        // untyped object
        Object type = members.remove(MEMBER_TYPE);
        if (type == null) {
            AMap<Object> map = new AMap<Object>(getCommonType(new ArrayList<Object>(members.values())));
            for (Map.Entry<String, Object> member : members.entrySet())
                map.set(member.getKey(), member.getValue());
            return map;
        }

        // SDK class: its first constructor gets default arguments, the members set the fields
        Class<?> type2 = null;
        // Every class is tried, and the last one whose TYPE equals the code wins; an unknown code
        // fails the whole call.
        for (Class<?> c : CLASSES)
            if (type.equals(c.getField("TYPE").get(null)))
                type2 = c;
        if (type2 == null)
            throw (new IllegalArgumentException("Unknown type code: " + type));
        // The first public constructor gets placeholder arguments from getDefault. The JSON
        // members then overwrite the fields, and any field without a member keeps what the
        // constructor set.
        Constructor<?> constructor = type2.getConstructors()[0];
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] arguments = new Object[parameterTypes.length];
        for (int i = 0; i < arguments.length; i++)
            arguments[i] = getDefault(parameterTypes[i]);
        Object object = constructor.newInstance(arguments);
        for (Map.Entry<String, Object> member : members.entrySet()) {
            // getField finds public fields only. A member with no such field throws
            // NoSuchFieldException, and static fields such as TYPE are skipped.
            Field field = type2.getField(member.getKey());
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            Object value = member.getValue();
            // JSON numbers arrive as Integer or Double, so primitive fields are set through
            // Number: "lineWidth":2 gives 2.0 in a double field, and 4.7 gives 4 in an int field.
            if (field.getType() == double.class)
                field.setDouble(object, ((Number) value).doubleValue());
            else if (field.getType() == int.class)
                field.setInt(object, ((Number) value).intValue());
            else
                field.set(object, value);
        }
        return object;

    }

    /**
     * newInstance cannot pass null to a primitive parameter, so double, int and boolean get zero
     * or false, and every other type gets null.
     */
    private static Object getDefault(Class<?> type) {
        if (type == double.class)
            return Double.valueOf(0);
        if (type == int.class)
            return Integer.valueOf(0);
        if (type == boolean.class)
            return Boolean.FALSE;
        return null;
    }

    /**
     * The type code that all items share, or Collections.TYPE_OBJECT.
     */
    private static String getCommonType(ArrayList<Object> items) throws ReflectiveOperationException {
        String common = null;
        for (Object item : items) {
            String type = Collections.TYPE_OBJECT;
            if (item instanceof String)
                type = Collections.TYPE_STRING;
            else if (item instanceof Integer)
                type = Collections.TYPE_INT;
            else if (item instanceof Double)
                type = Collections.TYPE_FLOAT;
            else if (item instanceof Boolean)
                type = Collections.TYPE_BOOLEAN;
            else if (item instanceof AList)
                type = Collections.TYPE_LIST;
            else if (item instanceof AMap)
                type = Collections.TYPE_MAP;
            else if (item != null)
                type = (String) item.getClass().getField("TYPE").get(null);
            // The first mismatch decides the result. [1, 2.5] gives TYPE_INT and then TYPE_FLOAT,
            // and so TYPE_OBJECT, while [1, 2] keeps TYPE_INT; an empty list gets TYPE_OBJECT.
            if (common != null && !common.equals(type))
                return Collections.TYPE_OBJECT;
            common = type;
        }
        return common == null ? Collections.TYPE_OBJECT : common;
    }

}
