package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * This class contains the state for storing the current modifiers. It makes
 * the code more readable.
 */
final class ShadowParametersState {

    // Parameter info

    Modifier type;
    Modifier visibility;
    Modifier transparency;
    Modifier direction;
    Modifier distance;
    Modifier color;
    Modifier blurIterations;
    Modifier lightAngle;
    Modifier length;

    /**
     * Create the state.
     */
    ShadowParametersState() {
        // All modifiers start as null, which the readers treat as "use the description default".
        reset();
    }

    /**
     * Reset the parameters.
     */
    final void reset() {
        // After a reset every parameter falls back to its default until findModifiers runs again.
        type = null;
        visibility = null;
        transparency = null;
        direction = null;
        distance = null;
        color = null;
        blurIterations = null;
        lightAngle = null;
        length = null;
    }

    /**
     * Find the modifiers to go with the parameters.
     *
     * @param prefix The prefix.
     * @param modifierSet The modifier set.
     */
    final void findModifiers(String prefix, ModifierSet modifierSet) {

        // Each name is the prefix joined directly to the ShadowParameters constant with no
        // separator added, so the prefix must already end with one, as "Shadow." does. The
        // modifier currently held is passed to find together with the name.
        type = modifierSet.find(prefix +ShadowParameters.TYPE,
                                type);
        visibility = modifierSet.find(prefix +ShadowParameters.VISIBILITY,
                                      visibility);
        transparency = modifierSet.find(prefix +ShadowParameters.TRANSPARENCY,
                                        transparency);
        direction = modifierSet.find(prefix +ShadowParameters.DIRECTION,
                                     direction);
        distance = modifierSet.find(prefix +ShadowParameters.DISTANCE,
                                    distance);
        color = modifierSet.find(prefix +ShadowParameters.COLOR,
                                 color);
        blurIterations = modifierSet.find(prefix +ShadowParameters.BLUR_ITERATIONS,
                                          blurIterations);
        lightAngle = modifierSet.find(prefix +ShadowParameters.LIGHT_ANGLE,
                                      lightAngle);
        length = modifierSet.find(prefix +ShadowParameters.LENGTH,
                                  length);
    }

}
