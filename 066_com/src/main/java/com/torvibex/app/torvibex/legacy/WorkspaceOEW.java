/*
 * Declares an empty public class with no fields or methods.
 */
package com.torvibex.app.torvibex.legacy;

public class WorkspaceOEW {
}
