package com.torvibex.toolx.storage;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Tries to build a model of the performance of a file-system from logged data accesses.
 *
 */
public final class FileSystemPerformance {


	// ***************************************************************************
    // Members
    // ***************************************************************************

	private static ArrayList<Object[]> dataAccessLog = new ArrayList<Object[]>();

	// ***************************************************************************
    // Methods
    // ***************************************************************************

	private static Point2D.Double fitLine(ArrayList<Point2D.Double> points) {
		
		if (points.size() < 2) {
			return null;
		}
		
		// Normalize
		double x0 = points.get(0).getX();
		double y0 = points.get(0).getY();
		
		DoubleDenseMatrix m = DoubleDenseMatrix.create(points.size(), 2);
		DoubleDenseMatrix beta = DoubleDenseMatrix.create(2, 1);
		DoubleDenseMatrix y = DoubleDenseMatrix.create(points.size(), 1);
		DoubleDenseMatrix work1 = DoubleDenseMatrix.create(2, 2);
		DoubleDenseMatrix work2 = DoubleDenseMatrix.create(2, 2);
		for (int i=0; i<points.size(); i++) {
			Point2D.Double P = points.get(i);
			m.setElement(i, 0, (P.getX() - x0));
			// The column of ones gives the intercept term.
			m.setElement(i, 1, 1.0);
			y.setElement(i, 0, (P.getY() - y0));
		}
			
		// Solve for parameters of linear regression
		DoubleLeastSquares.calc(beta, m, y, work1, work2);
		
		// Get the results
		double a = beta.getElement(0, 0);
		double b = beta.getElement(1, 0);
		
		// Restore the intercept to the original coordinates
		b += y0 - a * x0;

		return new Point2D.Double(a, b);
	}

	private static Point2D.Double computeAccessTimeModel(Object[][] data) {

		ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
		for (Object[] piece : data) {
			int size = (Integer)piece[2];
			double time = (Double)piece[3];
			// Samples are converted to KB and ms. For example, 4096 bytes in 0.005 s becomes (4.0,
			// 5.0).
			points.add(new Point2D.Double((double)size / 1024.0, time * 1000.0));
		}
		Message.print("FileSystemPerformance", "Found " + points.size() + " access times");

		// Do some analysis on the samples
		if (points.size() < 10) {
			return null;
		}

		// Extract some features
		Point2D.Double P = fitLine(points);
		if (P == null) {
			return null;
		}
		Message.print("FileSystemPerformance", "Access time linear regression:");
		double a = P.getX();
		double b = P.getY();
		Message.print("FileSystemPerformance", "a = " + a);
		Message.print("FileSystemPerformance", "b = " + b);
		Message.print("FileSystemPerformance", "Access time(ms) = (" + Numbers.doubleToString(a, 6) +
			")*KB+(" + Numbers.doubleToString(b, 3) + ")");

		return (P);
	}

	private static void printCacheSimulation(Object[][] data, Point2D.Double coef, int pageSize) {
	
		// See what the estimates would be by just reading all
		double allTime = (double)0;
		for (Object[] piece : data) {
			allTime += ((Double)piece[3]).doubleValue() * 1000.0;
		}

		// See what the estimates are for a paged cache
		double cacheTime = (double)0;
		// Pages are never evicted, so this simulates an unbounded cache.
		TreeSet<Long> pageSet = new TreeSet<Long>();
		int hits = 0;
		int misses = 0;
		for (Object[] entry : data) {
			long start = (Long)entry[1];
			int length = (Integer)entry[2];
			// With start 5000, length 4000 and page size 4096, the request covers pages 1 to 2.
			long startBlock = start / pageSize;
			long endBlock = (start + length - 1L) / pageSize;
			// First, identify the blocks needed and which are already cached
			ArrayList<Long> s = new ArrayList<Long>();
			for (long p=startBlock; p<=endBlock; p++) {
				if (!pageSet.contains(p)) {
					s.add(p);
					pageSet.add(p);
					misses++;
				}
				else {
					hits++;
				}
			}
			
			// Now chop up the needed blocks into contiguous runs
			while (s.size() > 0) {
				long p0 = s.remove(0);
				int ct = 1;
				// The list s is ascending because pages were added in order, so adjacent values
				// form runs.
				while ((s.size() > 0) && (s.get(0).longValue() == (p0 + (long)ct))) {
					s.remove(0);
					ct++;
				}
				// Estimate the time to read this run
				cacheTime += (coef.getX() * (double)ct * (double)pageSize / 1024.0) + coef.getY();
			}
		}

		Message.print("FileSystemPerformance", "Cache page size: " + pageSize);
		Message.print("FileSystemPerformance", "Access time without cache: " +
			Numbers.toDottedNumber((int)allTime));
		Message.print("FileSystemPerformance", "Access time with cache: " +
			Numbers.toDottedNumber((int)cacheTime));
		Message.print("FileSystemPerformance", "Cache page count: " + pageSet.size());
		Message.print("FileSystemPerformance", "Cache hits: " + hits);
		Message.print("FileSystemPerformance", "Cache misses: " + misses);
	}

	public static void logDataAccess(String path, long start, int length, double time) {

		Object[] piece = new Object[4];
		piece[0] = path;
		piece[1] = new Long(start);
		piece[2] = new Integer(length);
		piece[3] = new Double(time);

		Object[][] analyze = null;
		synchronized (dataAccessLog) {
			dataAccessLog.add(piece);
			// Analyze only every so often
			if ((dataAccessLog.size() % 100) == 0) {
				analyze = dataAccessLog.toArray(new Object[0][]);
			}
			// Clear out every so often
			if ((dataAccessLog.size() % 10000) == 0) {
				dataAccessLog.clear();
			}
		}
		
		if (analyze == null) {
			return;
		}

		// Build a model of file access times
		Point2D.Double coef = computeAccessTimeModel(analyze);
		if (coef == null) {
			return;
		}

		// Try out different cache page sizes
		printCacheSimulation(analyze, coef, 2048);
		printCacheSimulation(analyze, coef, 4096);
		printCacheSimulation(analyze, coef, 8192);
		printCacheSimulation(analyze, coef, 16384);
		printCacheSimulation(analyze, coef, 32768);
		printCacheSimulation(analyze, coef, 65536);

	}

}
