/*
 * Wraps a 3D line with an optional offset and an optional map from attribute name to value; the
 * length comes from the line and a missing offset reads as 0.
 */
package com.torvibex.orbitx.uif.viewer.measure2.model;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

import java.util.TreeMap;

/**
 * This class is a segment of an OL3D line, represented in the metric system
 *
 */
public class MetricLineSegment {

	private OLine3D metricLine;
	private Double offset;
	private TreeMap<String,Object> attributes;

	public MetricLineSegment(OLine3D metricLine, Double offset) {
		this.metricLine = metricLine;
		this.offset = offset;
	}

	public OLine3D getMetricLine() {
		return metricLine;
	}

	public double getLength() {
		return metricLine.getLength();
	}

	public double getOffset() {
		if (offset == null) { return 0;}
		return offset.doubleValue();
	}

	/**
	 * Copies values by index under each definition's attribute name, but only when both arguments
	 * are non-null and their sizes match; otherwise the earlier map stays as it was. A successful
	 * call replaces the whole map.
	 */
	public void addAttributes(AttributeSetDefinition definition,AttributeSet values) {
		if (definition == null) return;
		if (values == null) return;
		if (definition.size() != values.getSize()) { return; }
		attributes = new TreeMap<String, Object>();
		for (int i=0;i<definition.size();i++) {
			AttributeDefinition attributeDefinition = definition.get(i);
			attributes.put(attributeDefinition.getName(), values.getRawObject(i));
		}
	}

	/**
	 * Before any successful addAttributes this returns a new empty map each time, so changes made
	 * to it are not kept.
	 */
	public TreeMap<String,Object> getAttributes() {
		if (attributes == null) {
			return new TreeMap<String, Object>();
		}
		return attributes;
	}
}
