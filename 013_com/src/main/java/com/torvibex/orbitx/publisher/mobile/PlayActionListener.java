/*
 * A single no-argument callback for listeners on the play action state.
 */
package com.torvibex.orbitx.publisher.mobile;
public interface PlayActionListener {
void changedPlayActionState();
}
