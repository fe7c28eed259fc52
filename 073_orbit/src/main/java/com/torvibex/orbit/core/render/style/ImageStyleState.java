/*
 * Holds the set of image-style modifiers, such as visibility, colours, transparency, sample
 * handling and tone adjustments. It fills them in by looking each one up by name in a ModifierSet.
 * Every lookup key is the caller's prefix followed by a fixed property name, so one state object
 * can be filled from differently prefixed modifier names. The fields start out null and keep
 * whatever findModifiers last stored in them.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * Package-private, so it is visible only inside this package; its fields are read directly rather
 * than through getters.
 */
final class ImageStyleState {

    /**
     * Each field is null until findModifiers has been called.
     */
    Modifier visibility;
    Modifier transparency;
    Modifier foregroundColor;
    Modifier backgroundColor;
    Modifier foregroundTransparency;
    Modifier backgroundTransparency;
    Modifier useTransparentColor;
    Modifier transparentColor;
    Modifier transparentColorMargin;
    Modifier sharpen;
    Modifier grayscale;
    Modifier thematicColor;
    Modifier hasBackgroundSample;
    Modifier backgroundSampleValue;
    Modifier backgroundSampleColor;
    Modifier hasMissingSample;
    Modifier missingSampleValue;
    Modifier missingSampleColor;
    Modifier brightnessAdjustment;
    Modifier saturationAdjustment;
    Modifier contrastAdjustment;
    Modifier gammaAdjustment;

    /**
     * Repeats the same lookup for all twenty-two fields. Each field's current value is passed to
     * find together with its key, and the field is overwritten with whatever find returns. Calling
     * it again with a different prefix or set re-runs every lookup against that set.
     */
    final void findModifiers(String prefix, ModifierSet modifierSet) {

        // With prefix "Image", the key is "ImageVisibility"; an empty prefix gives plain
        // "Visibility".
        visibility = modifierSet.find(prefix + "Visibility",
                                      visibility);
        transparency = modifierSet.find(prefix + "Transparency",
                                        transparency);
        foregroundColor = modifierSet.find(prefix + "ForegroundColor",
                                           foregroundColor);
        backgroundColor = modifierSet.find(prefix + "BackgroundColor",
                                           backgroundColor);
        foregroundTransparency = modifierSet.find(prefix + "ForegroundTransparency",
                                                  foregroundTransparency);
        backgroundTransparency = modifierSet.find(prefix + "BackgroundTransparency",
                                                  backgroundTransparency);
        useTransparentColor = modifierSet.find(prefix + "UseTransparentColor",
                                               useTransparentColor);
        transparentColor = modifierSet.find(prefix + "TransparentColor",
                                            transparentColor);
        transparentColorMargin = modifierSet.find(prefix + "TransparentColorMargin",
                                                  transparentColorMargin);
        sharpen = modifierSet.find(prefix + "Sharpen",
                                   sharpen);
        grayscale = modifierSet.find(prefix + "Grayscale",
                                     grayscale);
        thematicColor = modifierSet.find(prefix + "ThematicColor",
                                         thematicColor);
        hasBackgroundSample = modifierSet.find(prefix + "HasBackgroundSample",
                                               hasBackgroundSample);
        backgroundSampleValue = modifierSet.find(prefix + "BackgroundSampleValue",
                                                 backgroundSampleValue);
        backgroundSampleColor = modifierSet.find(prefix + "BackgroundSampleColor",
                                                 backgroundSampleColor);
        hasMissingSample = modifierSet.find(prefix + "HasMissingSample",
                                            hasMissingSample);
        missingSampleValue = modifierSet.find(prefix + "MissingSampleValue",
                                              missingSampleValue);
        missingSampleColor = modifierSet.find(prefix + "MissingSampleColor",
                                              missingSampleColor);
        brightnessAdjustment = modifierSet.find(prefix + "BrightnessAdjustment",
                                               brightnessAdjustment);
        saturationAdjustment = modifierSet.find(prefix + "SaturationAdjustment",
                                       saturationAdjustment);
        contrastAdjustment = modifierSet.find(prefix + "ContrastAdjustment",
                                             contrastAdjustment);
        gammaAdjustment = modifierSet.find(prefix + "GammaAdjustment",
                                          gammaAdjustment);

    }

}
