/*
 * Wraps one Session: connect creates it from the stored access token and from server properties
 * chosen by environment, and close tears it down and drops it. Nearly every other method
 * dereferences the session, so connect must succeed before they are called, and they fail with
 * NullPointerException after close. Context-share settings, workspace selection and the opening
 * and closing of resources are all forwarded to that session.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.mapping3d.account.CloudLogin;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.ContextShareResource;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.promise.AsyncValueLoader;

import java.util.Properties;

public class SessionManager{
    private Session session;

    /**
     * Kept so connect can build the login from it; it survives close and is reused by the next
     * connect.
     */
    private String accessToken;


    public SessionManager(String token){
        setAccessToken(token);
    }

    public Session getSession(){
        return session;
    }

    /**
     * Sets a fixed token and clears any loader installed by setContextShareServiceLoader.
     */
    public void setContextShareService(String URL,String authenticationType,String token) throws Exception  {
        session.getContextSharePlugin().setAuthenticationType(authenticationType);
        session.getContextSharePlugin().setServiceURL(URL);
        session.getContextSharePlugin().setToken(token);
        session.getContextSharePlugin().setTokenLoader(null);
    }

    /**
     * Installs a token loader but leaves in place any token set earlier by setContextShareService.
     */
    public void setContextShareServiceLoader(String URL, String type, AsyncValueLoader<String> tokenLoader){
        session.getContextSharePlugin().setAuthenticationType(type);
        session.getContextSharePlugin().setServiceURL(URL);
        session.getContextSharePlugin().setTokenLoader(tokenLoader);
    }

    /**
     * Open a document/data set on context share.
     */
    public ContextShareResource openContextShareResource(String path, String username) throws Exception {
        return session.getContextSharePlugin().openResource(path, username);
    }

    /**
     * Find a document on context share by its file.
     */
    public ContextShareResource findContextShareResourceByFile(String file) throws Exception {
        return session.getContextSharePlugin().findResourceByFile(file);
    }

    /**
     * Close a document/data set on context share.
     */
    public void closeContextShareResource(String username, String resource) throws Exception {
        session.getContextSharePlugin().closeResource(resource);
    }


    /**
     * Before connect only the field changes; once connected, the session's login gets the new
     * token too, and openResource reads the token from there.
     */
    public void setAccessToken(String accessToken){
        this.accessToken=accessToken;
        if(session!=null){
            session.getLogin().setAccessToken(accessToken);
        }
    }

    public Long getWorkspaceId() {
        return new Long(this.session.getWorkspaceId());
    }

    public void setWorkspaceId(int workspaceId) {
        session.setWorkspaceId(Numbers.intToLong(workspaceId));
    }

    /**
     * Outside the publisher environment the properties stay empty. Calling connect again replaces
     * the held session without closing the previous one.
     */
    public Session connect() throws Exception {
        Properties properties = new Properties();
        if ("publisher".equals(Mapping3D.getEnvironment())) {
            properties.setProperty("secure",""+Mapping3D.getPublisherSecure());
            properties.setProperty("server.name",Mapping3D.getPublisherName());
            properties.setProperty("server.prefix",Mapping3D.getPublisherPathPrefix());
            properties.setProperty("server.port",""+Mapping3D.getPublisherPort());
        }
        Message.print("SessionManager","Creating session with properties "+properties);
        session=Session.create("view",CloudLogin.create("appId", "appSecret", "user", accessToken,false),properties);
        return session;
    }

    /**
     * The session is nulled last, so a throw from close or closeResources leaves it set.
     */
    public void close() throws Exception {
        this.session.close();
        this.session.closeResources();
        this.session=null;
    }

    public String getServerFileName(String fileId) {
        return this.session.getServerFileName(fileId);
    }

    /**
     * Fetches the resource metadata with the session's current token and workspace, then registers
     * the resource with the session; if getResource throws, nothing is opened.
     */
    public Resource openResource(Long resourceId) throws NumberFormatException, Exception {
        // Get a Resource by its Id in the account associated with the access token
        //(access_token = session token)

        MInteger resourceOnServer = new MInteger(0);
        Resource resource = Mapping3D.getResource(null,
                this.session.getLogin().getAccessToken(),
                resourceId,
                new Long(this.session.getWorkspaceId()),
                "resource_metadata",
                resourceOnServer);
        this.session.openResource(resource);
        return resource;
    }

    /**
     * Linear search by id; only the first match is closed, and an unknown id is ignored.
     */
    public void closeResource(Long resourceId) {
        Resource r = null;
        for (int i=0;i<this.session.getResourceCount();i++) {
            Resource candidate = this.session.getResource(i);
            if (candidate.id.equals(resourceId)) {
                r = candidate;
                break;
            }
        }
        if (r!=null) {
            this.session.closeResource(r);
        }
    }
}
