package com.torvibex.orbit.system.dataset.descriptor.join;

/**
 * Declares no members; KeySorter and TableUtil.createFilter refer to it as a type.
 */
final class FieldHolder
{
}
