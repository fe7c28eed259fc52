package com.torvibex.orbit.system.dataset.descriptor.join;

/**
 * Declares no members.
 */
final class FieldHolder
{
}
