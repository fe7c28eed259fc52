/*
 * Turns a sample-function string into nested lambdas by recursive descent: parseSum handles + and
 * -, parseProduct handles * and /, and parseFactor handles unary minus, parentheses, sample
 * variables and numbers. One parser instance keeps the text and a shared position that every step
 * advances. parse rejects any text left over after the top-level sum.
 */
package com.torvibex.tool.image.sample;

/**
 * Parses sample functions: arithmetic expressions of numbers, the operators + - * / and
 * parentheses, and the sample variables {@code s<i>} (band 0 of source i) and {@code s<i>b<j>}
 * (band j of source i). For example {@code (s0-s1)/(s0+s1)}.
 */
public final class ExpressionParser {

	/**
	 * A parsed sample function.
	 */
	public interface Function {

		/**
		 * Compute the function for the samples of one pixel, indexed by source and band.
		 */
		public double evaluate(double[][] samples);
	}

	private String text;
	private int position;

	private ExpressionParser(String text) {
		this.text = text;
	}

	/**
	 * Parse a sample function.
	 *
	 * @return the parsed {@link Function}
	 */
	public static Object parse(String expression) {
		ExpressionParser parser = new ExpressionParser(expression);
		// The result is typed Object, so callers cast it to Function, as SampleFunctionOperation
		// does.
		Function function = parser.parseSum();
		parser.skipSpaces();
		if (parser.position < expression.length()) {
			throw new IllegalArgumentException("ExpressionParser : Unexpected '" + expression.substring(parser.position)
				+ "' in '" + expression + "'");
		}
		return function;
	}

	private void skipSpaces() {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
			position++;
		}
	}

	/* Next character, 0 at the end */
	private char peek() {
		skipSpaces();
		return position < text.length() ? text.charAt(position) : 0;
	}

	private Function parseSum() {
		Function left = parseProduct();
		// The loop folds operators left to right, so 8-3-2 evaluates as (8-3)-2 = 3.
		for (char c = peek(); c == '+' || c == '-'; c = peek()) {
			position++;
			final Function a = left;
			final Function b = parseProduct();
			left = c == '+' ? s -> a.evaluate(s) + b.evaluate(s) : s -> a.evaluate(s) - b.evaluate(s);
		}
		return left;
	}

	private Function parseProduct() {
		Function left = parseFactor();
		for (char c = peek(); c == '*' || c == '/'; c = peek()) {
			position++;
			final Function a = left;
			final Function b = parseFactor();
			left = c == '*' ? s -> a.evaluate(s) * b.evaluate(s) : s -> a.evaluate(s) / b.evaluate(s);
		}
		return left;
	}

	private Function parseFactor() {
		char c = peek();
		// Unary minus binds tighter than * and /, so -s0*2 means (-s0)*2.
		if (c == '-') {
			position++;
			final Function a = parseFactor();
			return s -> -a.evaluate(s);
		}
		if (c == '(') {
			position++;
			Function a = parseSum();
			if (peek() != ')') {
				throw new IllegalArgumentException("ExpressionParser : Missing ')' in '" + text + "'");
			}
			position++;
			return a;
		}
		if (c == 's' || c == 'S') {
			position++;
			final int source = parseIndex();
			int band = 0;
			// No spaces are skipped inside a variable, so s0b1 reads band 1 of source 0, but in s0
			// b1 the b is left over and parse rejects it.
			if (position < text.length() && (text.charAt(position) == 'b' || text.charAt(position) == 'B')) {
				position++;
				band = parseIndex();
			}
			final int b = band;
			// Indices are checked only at evaluation, where an index beyond the samples array
			// throws ArrayIndexOutOfBoundsException.
			return s -> s[source][b];
		}
		int start = position;
		// An e or E is accepted only after the first character, so 1e5 reads as 100000, while text
		// starting with e is rejected as unexpected.
		while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.'
			|| ((text.charAt(position) == 'e' || text.charAt(position) == 'E') && position > start))) {
			position++;
		}
		if (start == position) {
			throw new IllegalArgumentException("ExpressionParser : Unexpected '" + text.substring(start) + "' in '" + text + "'");
		}
		final double value = Double.parseDouble(text.substring(start, position));
		return s -> value;
	}

	private int parseIndex() {
		int start = position;
		while (position < text.length() && Character.isDigit(text.charAt(position))) {
			position++;
		}
		if (start == position) {
			throw new IllegalArgumentException("ExpressionParser : Missing sample index in '" + text + "'");
		}
		return Integer.parseInt(text.substring(start, position));
	}
}
