/*
 * Empty key type with no fields or methods, used as the element type that KeySorter compares.
 */
package com.torvibex.orbit.system.dataset.descriptor.join;

final class Key
{
}
