/*
 * A standalone program that compares two 24-bit depth encodings at distances doubling from 0.1 up
 * to far. For each distance it prints how much distance one step of the stored depth value covers,
 * under a logarithmic encoding and under the perspective encoding. Each figure is paired with the
 * stored value as a percentage of the full range.
 */
package com.torvibex.orbit.core.rendergl.graphics;

public final class Test
{
	/**
	 * Scales a 24-bit value to 0..100. For example, 0xFFFFFF gives 100 and 0x800000 gives 50.
	 */
	private static int depthPercent(int depth)
	{
		double maxValue = 16777215;

		return (int)(Math.round(100 * ((0 + depth) / maxValue)));
	}

	public static void main(String[] args)
	{
		double maxDepth = 0xFFFFFF;
		double near = 0.125;
		double far = 384400.0 * 1000;

		double depth = 0.1;
		System.out.println("MAX Z = " + (int)maxDepth);

		System.out.println("");
		System.out.println("NEAR = " + near);
		System.out.println("FAR  = " + far);

		do
		{
			// Logarithmic depth: error between this depth value and the previous one.

			double distance = Math.log(1.0 + depth) / Math.log(1.0 + far);
			// The log mapping sends distance 0 to 0 and distance far to 1.
			int depthD = (int)Math.round(distance * maxDepth);

			double unDepth   = Math.exp((depthD - 0) / maxDepth * Math.log(1.0 + far)) - 1.0;
			double unDepth_0 = Math.exp((depthD - 1) / maxDepth * Math.log(1.0 + far)) - 1.0;

			// e0 is the distance gap between this stored value and the one just below it.
			double e0 = Math.abs(unDepth - unDepth_0);

			// Linear (perspective) depth, only from the near plane on.

			double e = -1;
			// e stays at -1 below near, which selects the shorter printf.
			int lDepth = 0;

			if (depth >= near)
			{
				// The perspective window depth: a distance of near gives 0 and a distance of far
				// gives 1.
				double linearDistance = (1.0 + (-depth * (near + far) / (near - far) + -2.0 * near * far / (far - near)) / depth);
				       linearDistance = linearDistance / 2.0;

				lDepth = (int)Math.round(linearDistance * maxDepth);

				double unlDepth_S = 2.0 * near * far / ((2.0 * (lDepth / maxDepth) - 1.0) * (near - far) + (far + near));
				double unlDepth_0 = 2.0 * near * far / ((2.0 * ((lDepth - 1) / maxDepth) - 1.0) * (near - far) + (far + near));

				e = Math.abs(unlDepth_S - unlDepth_0);
			}

			if (e < 0.0)
			{
				System.out.printf("depth: %12.1f, eLog=%.9f (%d)", depth, e0, depthPercent(depthD));
			}
			else
			{
				System.out.printf("depth: %12.1f, eLog=%.9f (%d), eLin=%.9f (%d)", depth, e0, depthPercent(depthD), e, depthPercent(lDepth));
			}
			System.out.println("");

			depth = depth * 2.0;
		}
		while (depth <= far);

		System.exit(0);
	}
}
