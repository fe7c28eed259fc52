package com.torvibex.services.database.publics;

/**
 * Interface of the Database service.
 *
 */
public interface IDatabaseService {

}
