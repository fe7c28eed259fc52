package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/*
 * The state modifiers of a fill style
 */

final class FillStyleState {
    Modifier visibility;                    //The visibility switch of the fill
    Modifier transparency;                  //The transparency of the fill
    Modifier color;                         //The color of the fill
    Modifier colorTransparency;             //The transparency of the fill color
    Modifier gradientType;                  //The type of gradient
    Modifier gradientColor;                 //The color of the 2nd gradient
    Modifier textureImageName;              //The name of a texture image
    Modifier textureWidth;                  //The width of a tiled texture image
    Modifier textureHeight;                 //The height of a tiled texture image
    Modifier hatchAngle1;                   //The angle of 1st directional hatch
    Modifier hatchAngle2;                   //The angle of 2nd directional hatch
    Modifier hatchDistance1;                //The distance between 1st directional hatch lines
    Modifier hatchDistance2;                //The distance between 2nd directional hatch lines

    /**
     * Not looked up by bindModifiers; only reset clears it, together with the modifiers.
     */
    CurrentTextureImage currentTextureImage;

    FillStyleState() {
        reset();
    }

    /**
     * After reset every field is null, including the texture image, so no binding from an earlier
     * modifier set remains.
     */
    final void reset() {
        visibility = null;
        transparency = null;
        color = null;
        colorTransparency = null;
        gradientType = null;
        gradientColor = null;
        textureImageName = null;
        textureWidth = null;
        textureHeight = null;
        hatchAngle1 = null;
        hatchAngle2 = null;
        hatchDistance1 = null;
        hatchDistance2 = null;
        currentTextureImage = null;
    }

    /**
     * Each name is the prefix plus a fixed suffix, e.g. prefix "Fill." gives "Fill.Color" and
     * "Fill.HatchAngle1". The current field is passed as the second argument of each find call.
     * currentTextureImage is left untouched.
     */
    final void bindModifiers(String pPrefix, ModifierSet mods) {
        visibility = mods.find(pPrefix + "Visibility", visibility);
        transparency = mods.find(pPrefix + "Transparency", transparency);
        color = mods.find(pPrefix + "Color", color);
        colorTransparency = mods.find(pPrefix + "ColorTransparency", colorTransparency);
        gradientType = mods.find(pPrefix + "GradientType", gradientType);
        gradientColor = mods.find(pPrefix + "GradientColor", gradientColor);
        textureImageName = mods.find(pPrefix + "TextureImageName", textureImageName);
        textureWidth = mods.find(pPrefix + "TextureWidth", textureWidth);
        textureHeight = mods.find(pPrefix + "TextureHeight", textureHeight);
        hatchAngle1 = mods.find(pPrefix + "HatchAngle1", hatchAngle1);
        hatchAngle2 = mods.find(pPrefix + "HatchAngle2", hatchAngle2);
        hatchDistance1 = mods.find(pPrefix + "HatchDistance1", hatchDistance1);
        hatchDistance2 = mods.find(pPrefix + "HatchDistance2", hatchDistance2);
    }
}
