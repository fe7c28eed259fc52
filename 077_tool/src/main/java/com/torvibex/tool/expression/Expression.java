/*
 * Recursive descent parser turning text such as "OR(a,AND(b,c))" into a tree of immutable
 * Expression nodes. create starts parse at position 0 and rejects trailing non-space text; parse
 * reads a name up to the next bracket or comma, then its comma-separated arguments by calling
 * itself. toString prints the tree back without spaces, so "f( a , b )" prints as "f(a,b)".
 */
package com.torvibex.tool.expression;

import java.util.ArrayList;

/**
 * A parsed function expression such as "OR(a,AND(b,c))": a function name with its argument
 * expressions; a plain name is an expression without arguments.
 */
public final class Expression {

  /** Function (or plain) name. */
  private final String function;
  /** Argument expressions, empty for a plain name. */
  private final Expression[] arguments;

  /** Creates an expression. */
  private Expression(String function, Expression[] arguments) {
    this.function = function;
    this.arguments = arguments;
  }

  /* Parses the text, giving null when it is not a valid expression. */
  public static Expression create(String text) {
    if (text == null) return null;
    // A one-element array serves as a cursor that recursive calls advance and the caller reads
    // back.
    int[] position = new int[] {0};
    Expression expression = parse(text, position);
    // Leftover text makes the whole input invalid, e.g. "a)" parses "a" but leaves ")".
    if ((expression == null) || (text.substring(position[0]).trim().length() > 0)) return null;
    return expression;
  }

  /* Parses one expression from the position on, advancing the position. */
  private static Expression parse(String text, int[] position) {
    int start = position[0];
    int p = start;
    while ((p < text.length()) && ("(),".indexOf(text.charAt(p)) < 0)) p++;
    String name = text.substring(start, p).trim();
    // An empty name is invalid, e.g. "(a)", "f(,b)" or "f()".
    if (name.length() == 0) return null;
    ArrayList<Expression> arguments = new ArrayList<Expression>();
    if ((p < text.length()) && (text.charAt(p) == '(')) {
      p++;
      while (true) {
        position[0] = p;
        Expression argument = parse(text, position);
        if (argument == null) return null;
        arguments.add(argument);
        p = position[0];
        // Text ending inside brackets, e.g. "f(a", is rejected.
        if (p >= text.length()) return null;
        char c = text.charAt(p++);
        if (c == ')') break;
        // Anything else after an argument is invalid, e.g. "f(a(b)c)" stops at "c".
        if (c != ',') return null;
      }
      while ((p < text.length()) && Character.isWhitespace(text.charAt(p))) p++;
    }
    position[0] = p;
    return new Expression(name, arguments.toArray(new Expression[0]));
  }

  /* The function name. */
  public String getFunction() {
    return function;
  }

  /* The argument expressions (empty for a plain name). */
  public Expression[] getArguments() {
    return arguments;
  }

  @Override
  public String toString() {
    if (arguments.length == 0) return function;
    StringBuilder sb = new StringBuilder(function).append('(');
    for (int i = 0; i < arguments.length; i++) {
      if (i > 0) sb.append(',');
      sb.append(arguments[i]);
    }
    return sb.append(')').toString();
  }
}
