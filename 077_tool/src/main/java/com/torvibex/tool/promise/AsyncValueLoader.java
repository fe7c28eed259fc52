/*
 * Declares a single-method contract that hands back a value of type T on request.
 */
package com.torvibex.tool.promise;

public interface AsyncValueLoader<T> {

    T getValue();
}
