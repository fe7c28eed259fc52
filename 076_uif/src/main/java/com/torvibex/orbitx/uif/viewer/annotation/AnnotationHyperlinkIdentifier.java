/*
 * Immutable holder for the four values parsed from an annotation hyperlink hotspot identifier,
 * read directly through its package-private final fields.
 */
package com.torvibex.orbitx.uif.viewer.annotation;

/**
 * The parts of an annotation hyperlink hotspot identifier
 * (measureId_instanceId_hasUrl_hasTooltip, see AnnotationHyperlinks.getIdentifier).
 */
final class AnnotationHyperlinkIdentifier {
	/** Annotation mode (filter of AnnotationManager.getAnnotationItems). */
	final int measureId;
	/** Instance id of the annotation item. */
	final int instanceId;
	/** The item has a hyperlink url. */
	final boolean hasUrl;
	/** The item has a hyperlink tooltip. */
	final boolean hasTooltip;

	AnnotationHyperlinkIdentifier(int measureId, int instanceId, boolean hasUrl, boolean hasTooltip) {
		this.measureId = measureId;
		this.instanceId = instanceId;
		this.hasUrl = hasUrl;
		this.hasTooltip = hasTooltip;
	}
}
