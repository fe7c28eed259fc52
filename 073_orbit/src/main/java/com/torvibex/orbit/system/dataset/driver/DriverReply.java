/*
 * Declares an empty marker interface, so implementing classes gain only its type.
 */
package com.torvibex.orbit.system.dataset.driver;

public interface DriverReply {
}
