/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.torvibex.services.license.client;

public class LicenseEntry {
}
