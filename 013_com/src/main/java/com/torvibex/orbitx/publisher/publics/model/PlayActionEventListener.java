/*
 * Callback fired when a play action changes state.
 */
package com.torvibex.orbitx.publisher.publics.model;
public interface PlayActionEventListener {
void changedPlayActionState();
}
