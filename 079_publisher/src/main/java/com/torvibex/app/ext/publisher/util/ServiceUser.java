/*
 * An immutable pair of a login's user name and the request's seat identifier, built once per
 * request by AbstractService and passed to the operation.
 */
package com.torvibex.app.ext.publisher.util;

/**
 * The user of a publisher service request: the user name of its login and the seat (the client
 * instance) it comes from.
 */
public final class ServiceUser {

	/** User name of the login, null for a request without login */
	public final String userName;
	/** Seat of the request (parameter "SeatId"), null if the request gives none */
	public final String seatId;

	public ServiceUser(String userName, String seatId) {
		this.userName = userName;
		this.seatId = seatId;
	}
}
