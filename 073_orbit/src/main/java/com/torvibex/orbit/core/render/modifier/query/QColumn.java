package com.torvibex.orbit.core.render.modifier.query;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;

/**
 * A QColumn is a column of a QTable.<br>
 * A column have a name, an alias and a type.
 */
public final class QColumn {

    /**
     * Matched by hasName together with the alias; either may be null.
     */
    private String name;

    private String alias;

    private AttributeDefinition attribute;

    /**
     * In a joined table both name and alias carry the table prefix, so lookups there need the
     * prefixed form.
     */
    public QColumn(String name, String alias, AttributeDefinition attribute) {
        this.name = name;
        this.alias = alias;
        this.attribute = attribute;
    }

    /**
     * @return column name (source attribute name)
     */
    public final String getName() {
        return name;
    }

    /**
     * @return column alias (result attribute name)
     */
    public final String getAlias() {
        return alias;
    }

    /**
     * @return column attribute definition (can be null)
     */
    public final AttributeDefinition getAttribute() {
        return attribute;
    }

    /**
     * Check if this column has the name test.
     *
     * @param test name to test
     * @return true if this column name or alias equals test ignoring case, else false
     */
    public final boolean hasName(String test) {
        // The name is tried before the alias. A null name, alias or test never matches, since
        // equalsIgnoreCase returns false for null.
        if (name != null) {
            if (name.equalsIgnoreCase(test)) {
                return true;
            }
        }
        if (alias != null) {
            if (alias.equalsIgnoreCase(test)) {
                return true;
            }
        }
        return false;
    }
}
