/*
 * Keeps gradients in insertion order. Only classes of this package can add to it, and getGradients
 * returns a new array on each call, so changing that array leaves the set unchanged.
 */
package com.torvibex.tool.gradient;

import java.util.ArrayList;

/**
 * An ordered set of gradients.
 */
public final class GradientSet {

	private ArrayList<Gradient> gradients = new ArrayList<Gradient>();

	void add(Gradient gradient) {
		gradients.add(gradient);
	}

	public int getGradientCount() {
		return gradients.size();
	}

	public Gradient getGradientAt(int index) {
		return gradients.get(index);
	}

	public Gradient[] getGradients() {
		return gradients.toArray(new Gradient[0]);
	}
}
