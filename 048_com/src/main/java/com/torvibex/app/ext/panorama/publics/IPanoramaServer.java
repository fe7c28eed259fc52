/*
 * Server-side contract of the panorama extension: it exposes the publisher service, answers
 * whether a login may reach a named project, and keeps a registry of panorama-service listeners.
 */
package com.torvibex.app.ext.panorama.publics;

import com.torvibex.app.ext.publisher.publics.I_PublisherService;
import com.torvibex.services.login.publics.Login;

public interface IPanoramaServer {

    public static final String APPLICATION_NAME = "MobileMappingPublisher";

    public I_PublisherService getPublisherService();
    
    public boolean hasProjectAccess(String projectName, Login login);

    public  void addPanoramaServiceListener(IPanoramaServiceListener listener);
    
    public  void removePanoramaServiceListener(IPanoramaServiceListener listener);

}
