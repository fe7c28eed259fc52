/*
 * Mutable holder with no behaviour; each public field starts null.
 */
package com.torvibex.orbitx.publisher.publics.model;

public class ChangeEvent {
    public String type;
    public Object object;
    public String name;
    public String oldValue;
    public String newValue;
}
