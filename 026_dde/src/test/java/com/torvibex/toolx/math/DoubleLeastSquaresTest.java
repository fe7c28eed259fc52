/*
 * Fits a parabola to twenty noisy points with DoubleLeastSquares and checks that the three
 * coefficients come back within set tolerances.
 */
package com.torvibex.toolx.math;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DoubleLeastSquaresTest {

	@Test
	void fitRecoversTheParametersOfAParabola() {
		// y = 1.5 - 2 x + 0.25 x^2, observed at 20 points with alternating errors of +-0.01
		DoubleLeastSquaresParameters p = new DoubleLeastSquaresParameters();
		// Three unknowns and twenty observation rows.
		p.reset(3, 20);
		for (int i = 0; i < 20; i++) {
			double x = i * 0.5;
			// Row i of the design matrix is [1, x, x*x], so U holds the constant, linear and
			// square coefficients in that order.
			p.getA().setElement(i, 0, 1.0);
			p.getA().setElement(i, 1, x);
			p.getA().setElement(i, 2, x * x);
			p.getL().setElement(i, 0, 1.5 - 2.0 * x + 0.25 * x * x + ((i % 2 == 0) ? 0.01 : -0.01));
		}
		// Solves A U = L in the least-squares sense into U, with T1 and T2 as work matrices.
		DoubleLeastSquares.calc(p.getU(), p.getA(), p.getL(), p.getT1(), p.getT2());
		assertEquals(1.5, p.getU().getElement(0, 0), 0.02);
		assertEquals(-2.0, p.getU().getElement(1, 0), 0.01);
		assertEquals(0.25, p.getU().getElement(2, 0), 0.001);
	}
}
