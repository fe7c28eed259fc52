/*
 * Member-less type: being final with a private constructor, it can have neither instances nor
 * subclasses.
 */
package com.torvibex.orbitx.publisher.mobile;

/**
 * Slot of a mobile resource view for a layer that highlights one photo; the view creates none
 * (the focus photo is highlighted by the nearby photo layer), so the type has no members.
 */
final class HighlightedPhotoLayer {

    private HighlightedPhotoLayer() {
    }
}
