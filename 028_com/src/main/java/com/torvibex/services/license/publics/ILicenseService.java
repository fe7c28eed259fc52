/*
 * Declares an empty license service interface that has no methods.
 */
package com.torvibex.services.license.publics;

public interface ILicenseService {
}
