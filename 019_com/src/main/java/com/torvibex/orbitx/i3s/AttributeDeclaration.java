/*
 * Wraps one attribute declaration key and reads its fields on each call. The getters return null
 * when a field is absent. The "standard" variants map an attribute named RGB, in any letter case,
 * to the common color attribute name and to the value type "color". All other names and types pass
 * through unchanged.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;

public final class AttributeDeclaration {
    private DataKey declaration;

    public AttributeDeclaration(DataKey declaration) {
        this.declaration = declaration;
    }

    public final String getKey() {
        return this.declaration.getChildValue("key",null);
    }

    public final String getName() {
        return this.declaration.getChildValue("name",null);
    }

    public final String getStandardName() {
        String name = this.getName();
        if (Strings.equalsIgnoreCase(name, "RGB")) {
            return StandardAttributes.COLOR.getName();
        }
        return name;
    }


    public final String getEncoding() {
        return this.declaration.getChildValue("encoding",null);
    }

    /**
     * False when no encoding is declared; otherwise true only for encodings starting with
     * "embedded-".
     */
    public final boolean isEmbedded() {
        String encoding = this.getEncoding();
        if (encoding == null) {
            return false;
        }
        return Strings.startsWith(encoding, "embedded-");
    }

    public final String getValueType() {
        // Both value-type and values-per-element are read from the nested "attributeValues" child,
        // not from the declaration itself.
        return this.declaration.getChild("attributeValues").getChildValue("valueType",null);
    }

    public final String getStandardValueType() {
        String valueType = this.getValueType();
        String name = this.getName();
        if (Strings.equalsIgnoreCase(name, "RGB")) {
            valueType = "color";
        }
        return valueType;
    }

    public final int getValuesPerElement() {
        // Parsing fails with NumberFormatException unless the text is a decimal integer.
        return Integer.parseInt(this.declaration.getChild("attributeValues").getChildValue("valuesPerElement",null));
    }
}
