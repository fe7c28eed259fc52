package com.torvibex.app.ext.publisher.publics;

import com.torvibex.app.ext.publisher.model.PublicationSetup;
import com.torvibex.services.login.publics.Login;

import java.util.List;

/**
 * The publisher service of the server that hosts the publisher extensions: it knows the
 * publications and who may open them. The server program hands it to its extensions.
 */
public interface I_PublisherService {

	/**
	 * @param login Login of the user.
	 * @return The publications the user may open.
	 */
	List<PublicationSetup> listAccessiblePublications(Login login) throws Exception;
}
