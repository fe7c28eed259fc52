package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * This class contains the state for storing the current modifiers. It makes
 * the code more readable.
 */
final class SymbolRepetitionStyleState {

    // Parameter info

    Modifier visibility;
    /**
     * The field order follows SymbolRepetitionStyle's parameter names; each one is null when no
     * modifier was found.
     */
    Modifier type;
    Modifier interval;
    Modifier intervalOffset;
    Modifier orientationType;

    /**
     * Create the state.
     */
    SymbolRepetitionStyleState() {
        // Every modifier starts as null, so the defaults apply until findModifiers runs.
        reset();
    }

    /**
     * Reset the parameters.
     */
    final void reset() {
        // This is called from SymbolRepetitionStyle.resetModifiers; the defaults apply until the
        // next prepareForModifierSet.
        visibility = null;
        type = null;
        interval = null;
        intervalOffset = null;
        orientationType = null;
    }

    /**
     * Find the modifiers to go with the parameters.
     *
     * @param prefix The prefix.
     * @param modifierSet The modifier set.
     */
    final void findModifiers(String prefix, ModifierSet modifierSet) {

        // The names are the prefix joined directly to the style constants, matching the prefixed
        // descriptions in addParameterDescriptions2.
        visibility = modifierSet.find(prefix +SymbolRepetitionStyle.VISIBILITY,
                                      visibility);
        type = modifierSet.find(prefix +SymbolRepetitionStyle.TYPE,
                                type);
        interval = modifierSet.find(prefix +SymbolRepetitionStyle.INTERVAL,
                                    interval);
        intervalOffset = modifierSet.find(prefix +SymbolRepetitionStyle.INTERVAL_OFFSET,
                                          intervalOffset);
        orientationType = modifierSet.find(prefix +SymbolRepetitionStyle.ORIENTATION_TYPE,
                                           orientationType);
    }

}
