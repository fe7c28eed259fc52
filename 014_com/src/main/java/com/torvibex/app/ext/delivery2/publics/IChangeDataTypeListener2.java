/*
 * Declares one callback method through which implementers receive a single boolean flag.
 */
package com.torvibex.app.ext.delivery2.publics;

public interface IChangeDataTypeListener2 {
    public void changeDataType2(boolean real_or_string);
}
