/*
 * The callback contract through which implementers are told of a data type switch.
 */
package com.torvibex.app.ext.delivery.publics;

public interface IChangeDataTypeListener {
    /**
     * Listeners receive one flag that selects between the real and string data types.
     */
    public void changeDataType(boolean real_or_string);
}
