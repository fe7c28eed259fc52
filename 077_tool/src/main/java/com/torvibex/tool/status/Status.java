/*
 * Pairs a shared Code with the detail of one occurrence; toString gives the code's "number : text"
 * followed by the detail in parentheses.
 */
package com.torvibex.tool.status;

/**
 * A status: a code with the details of one occurrence.
 */
public final class Status {

	private final Code code;
	private final String detail;

	public Status(Code code, String detail) {
		this.code = code;
		this.detail = detail;
	}

	public Code getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		return code + " (" + detail + ")";
	}
}
