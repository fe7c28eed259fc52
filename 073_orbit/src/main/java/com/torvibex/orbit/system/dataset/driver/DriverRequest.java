package com.torvibex.orbit.system.dataset.driver;

/**
 * Marker interface for requests sent to a resource driver.
 */
public interface DriverRequest {
}
