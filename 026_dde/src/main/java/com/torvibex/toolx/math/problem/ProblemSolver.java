/*
 * Two fitting methods over a ParameterProblem, both updating the caller's ParameterValues in
 * place. findOneByOne runs a grid search one parameter at a time against the RMS error.
 * findWithAdjustment runs Levenberg-Marquardt: each iteration builds a forward-difference
 * Jacobian, appends a damping block below it and passes the stacked system to
 * DoubleLeastSquares.calc. A step is kept only if the squared error drops; otherwise the damping
 * grows. Parameters not listed in indexes keep their values throughout.
 */
package com.torvibex.toolx.math.problem;

import com.torvibex.tool.message.Message;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;

/**
 * Solves parameter problems: a search of each parameter over a range of values, and a
 * least-squares adjustment (Levenberg-Marquardt, with numerical derivatives).
 */
public final class ProblemSolver
{
	/**
	 * Maximum number of adjustment iterations.
	 */
	private static final int MAX_ITERATIONS = 200;

	private ProblemSolver()
	{
	}

	/**
	 * Searches the parameters one after the other: each parameter gets the value of its range
	 * that gives the smallest observation error, the other parameters staying fixed. A parameter
	 * keeps its value if none of the range is better.
	 *
	 * @param problem The problem.
	 * @param values The start values, updated.
	 * @param ranges The ranges to search.
	 * @param verbose True to log the search.
	 */
	public static void findOneByOne(ParameterProblem problem, ParameterValues values, ParameterValueRange[] ranges, boolean verbose)
	{
		for (ParameterValueRange range : ranges)
		{
			int    index     = range.getIndex();
			double bestValue = values.getValueByIndex(index);
			// The baseline is the current error, so a grid value replaces the start value only if
			// it is strictly better. On a tie the earlier value stays.
			double bestError = problem.getObservationError(values);
			for (int step = 0; step < range.getStepCount(); step++)
			{
				values.setValueByIndex(index, range.getValue(step));
				double error = problem.getObservationError(values);
				if (error < bestError)
				{
					bestError = error;
					bestValue = range.getValue(step);
				}
			}
			// The grid loop leaves the last grid value in place, so the best value has to be
			// written back.
			values.setValueByIndex(index, bestValue);
			if (verbose)
				Message.print("ProblemSolver", "Best " + problem.getParameters()[index].getName() + " = " + bestValue + ", error " + bestError);
		}
	}

	/**
	 * Adjusts all the parameters of a problem.
	 *
	 * @see #findWithAdjustment(ParameterProblem, ParameterValues, int[], boolean)
	 */
	public static boolean findAllWithAdjustment(ParameterProblem problem, ParameterValues values, boolean verbose)
	{
		// Lists every parameter index, 0 to n-1, in order.
		int[] indexes = new int[problem.getParameters().length];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = i;
		return findWithAdjustment(problem, values, indexes, verbose);
	}

	/**
	 * Adjusts the specified parameters, the others staying fixed, to minimize the sum of the
	 * squared differences between the predicted and the observed values.
	 *
	 * @param problem The problem.
	 * @param values The start values, updated with the adjusted values.
	 * @param indexes The indexes of the parameters to adjust.
	 * @param verbose True to log the iterations.
	 * @return True if the adjustment converged to finite values.
	 */
	public static boolean findWithAdjustment(ParameterProblem problem, ParameterValues values, int[] indexes, boolean verbose)
	{
		ObservationEquation[] equations = problem.getEquations();
		int m = equations.length;
		int n = indexes.length;
		// With nothing to adjust the values are left untouched and the call reports success.
		if (n == 0)
			return true;

		// The damped normal equations (JtJ + lambda * D) * delta = -Jt * r are solved as the least
		// squares of J stacked over sqrt(lambda * D)
		DoubleDenseMatrix u  = DoubleDenseMatrix.create(n, 1);
		// The first m rows of a hold the Jacobian, and the last n hold the diagonal sqrt(lambda *
		// D). l is never written below row m, so those rows stay zero. Minimizing the stacked
		// system therefore minimizes |J*d + r|^2 + lambda * sum(D_j * d_j^2).
		DoubleDenseMatrix a  = DoubleDenseMatrix.create(m + n, n);
		DoubleDenseMatrix l  = DoubleDenseMatrix.create(m + n, 1);
		DoubleDenseMatrix t1 = DoubleDenseMatrix.create(n, n);
		DoubleDenseMatrix t2 = DoubleDenseMatrix.create(n, n);
		double[] residuals = new double[m];
		double[] diagonal  = new double[n];
		// trial is a working copy used for the Jacobian probes and the steps. values changes only
		// when a step is accepted.
		ParameterValues trial = values.copy();
		// This also fills residuals for the first Jacobian.
		double  error     = getSquaredError(equations, values, residuals);
		double  lambda    = 1.0e-3;
		boolean converged = false;
		int     iteration = 0;

		if (verbose)
			Message.print("ProblemSolver", "Adjusting " + n + " parameters with " + m + " observations, start error " + Math.sqrt(error / Math.max(1, m)));
		while (!converged && iteration++ < MAX_ITERATIONS)
		{
			// Jacobian by forward differences
			for (int j = 0; j < n; j++)
			{
				double value = values.getValueByIndex(indexes[j]);
				// The step is relative: a value of 5 gives h = 5e-7. A value of 0 uses the floor,
				// giving h = 1e-10.
				double h = 1.0e-7 * Math.max(Math.abs(value), 1.0e-3);
				trial.set(values);
				trial.setValueByIndex(indexes[j], value + h);
				diagonal[j] = 0.0;
				for (int i = 0; i < m; i++)
				{
					// The difference quotient subtracts the stored residuals, so residuals must
					// always match values. Each accepted step recomputes them to keep that true.
					double d = (equations[i].getPredictedValue(trial) - equations[i].getTargetValue() - residuals[i]) / h;
					a.setElement(i, j, d);
					diagonal[j] += d * d;
				}
				// A parameter with no effect would leave a zero column. Using 1 keeps its damping
				// row non-zero, so the stacked system stays solvable.
				if (diagonal[j] == 0.0)
					diagonal[j] = 1.0;
			}
			for (int i = 0; i < m; i++)
				l.setElement(i, 0, -residuals[i]);

			// Increase the damping until a step lowers the error
			while (true)
			{
				// Each damping row is scaled by the squared norm of its Jacobian column, so
				// parameters of different magnitudes are damped in proportion.
				for (int j = 0; j < n; j++)
					for (int k = 0; k < n; k++)
						a.setElement(m + j, k, (j == k) ? Math.sqrt(lambda * diagonal[j]) : 0.0);
				// If calc throws, trialError stays NaN. NaN < error is false, so the step is
				// rejected and the damping grows.
				double trialError = Double.NaN;
				try
				{
					DoubleLeastSquares.calc(u, a, l, t1, t2);
					trial.set(values);
					for (int j = 0; j < n; j++)
						trial.setValueByIndex(indexes[j], values.getValueByIndex(indexes[j]) + u.getElement(j, 0));
					trialError = getSquaredError(equations, trial, null);
				}
				catch (ArithmeticException e)
				{
					// A singular system is retried with more damping
				}
				if (trialError < error)
				{
					// A relative gain of at most 1e-12 counts as convergence. For example, an
					// error of 1.0 falling to 0.9999999999995 stops here.
					converged = (error - trialError) <= 1.0e-12 * error;
					values.set(trial);
					// Recomputing the residuals keeps them matched to the accepted values for the
					// next Jacobian.
					error = getSquaredError(equations, values, residuals);
					// Success lowers the damping tenfold, but not below 1e-12.
					lambda = Math.max(lambda / 10.0, 1.0e-12);
					break;
				}
				// No step lowers the error: the values are at a minimum
				if ((lambda *= 10.0) > 1.0e12)
				{
					// Starting from 1e-3, roughly fifteen rejections in a row pass 1e12. values
					// then keep their last accepted state.
					converged = true;
					break;
				}
			}
			// An exact fit ends the iterations at once.
			if (error == 0.0)
				converged = true;
		}

		// A true result can also mean the damping ran out without further progress. It is false
		// only when the iteration limit is reached or the error is not finite.
		boolean success = converged && !Double.isNaN(error) && !Double.isInfinite(error);
		if (verbose)
			Message.print("ProblemSolver", (success ? "Converged" : "Failed to converge") + " after " + iteration + " iterations, error " +
				Math.sqrt(error / Math.max(1, m)) + ": " + values);
		return success;
	}

	/**
	 * Returns the sum of the squared differences between the predicted and the observed values,
	 * and stores the differences in 'residuals' if it is not null.
	 */
	private static double getSquaredError(ObservationEquation[] equations, ParameterValues values, double[] residuals)
	{
		double sum = 0.0;
		for (int i = 0; i < equations.length; i++)
		{
			// Each residual is predicted minus target. That is why l holds the negated residuals,
			// solving J * delta ≈ -r.
			double d = equations[i].getPredictedValue(values) - equations[i].getTargetValue();
			if (residuals != null)
				residuals[i] = d;
			sum += d * d;
		}
		return sum;
	}
}
