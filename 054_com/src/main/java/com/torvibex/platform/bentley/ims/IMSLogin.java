/*
 * Base for logins against a token service: it holds the service URL, client id, scopes, an HTTP
 * client and the tokens from the last reply. Subclasses implement doLogin() to get the first
 * tokens and refreshAccessToken() to renew them; both subclasses do this through
 * callTokenService(). That method POSTs a form body to imsServiceURL + "/token" and stores the
 * JSON reply in the shared fields. getAccessToken() returns the stored token and, under
 * threadLock, triggers a refresh when it is within 120 seconds of expiry; getAccessTokenJWT() goes
 * through it, so the parsed token reflects any refresh.
 */
package com.torvibex.platform.bentley.ims;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.http.HTTPResponse;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/*---------------------------------------------------------------------------*/
/**
* Class to login with the Bentley IMS service
*/
public abstract class IMSLogin
  {
  /*---------------------------------------------------------------------------*/

  protected String imsServiceURL;
  protected String clientId;
  protected String scopes;

  /**
   * One client reused for every token request this login makes.
   */
  protected HTTPDownloader httpClient;
  /**
   * Serializes the expiry check and the refresh in getAccessToken().
   */
  protected Object threadLock; // For synchronization

  protected String accessToken;
  /**
   * Parsed form of accessToken, rebuilt with every stored token reply; null when the token is null
   * or does not have three dot-separated parts.
   */
  protected JsonWebToken accessTokenJWT;
  protected String refreshToken;
  protected String idToken;
  protected String tokenType;
  /**
   * Lifetime in seconds taken from expires_in, added to tokenRequestedAt (a Times.currentTime()
   * value) to get the expiry instant.
   */
  protected double tokenExpiresIn;
  protected double tokenRequestedAt;

  /*---------------------------------------------------------------------------*/

  public IMSLogin(String imsServiceURL, String clientId, String scopes)
    {
    this.imsServiceURL=imsServiceURL;
    this.clientId=clientId;
    this.scopes=scopes;

    httpClient=new HTTPDownloader();
    threadLock=new Object();

    accessToken=null;
    accessTokenJWT=null;
    refreshToken=null;
    idToken=null;
    tokenType=null;
    tokenExpiresIn=0.0;
    // Zero lifetime and request time would make any token look expired, but getAccessToken returns
    // null first while accessToken is still null.
    tokenRequestedAt=0.0;
    }

  /*---------------------------------------------------------------------------*/

  public String getClientId()
    {
    return clientId;
    }

  /*---------------------------------------------------------------------------*/

  public abstract boolean doLogin() throws Exception;

  /*---------------------------------------------------------------------------*/

  public String getAccessTokenType()
    {
    return tokenType;
    }

  /*---------------------------------------------------------------------------*/

  public String getAccessToken()
    {
    synchronized(threadLock)
      {
      // Returns null before any login; otherwise refreshes once fewer than 120 seconds remain,
      // e.g. requested at 1000 with expires_in 3600, a refresh starts once the clock passes 4480.
      if (accessToken==null)
        return null;
      else if (Times.currentTime()+120 > (tokenRequestedAt+tokenExpiresIn))
        {
        // Limit reached
        refreshAccessToken();
        }

      // After a failed refresh the old token comes back unchanged, since callTokenService only
      // overwrites fields after a successful reply.
      return accessToken;
      }
    }

  /*---------------------------------------------------------------------------*/

  public JsonWebToken getAccessTokenJWT()
    {
    getAccessToken(); // To refresh if needed

    return accessTokenJWT;
    }

  /*---------------------------------------------------------------------------*/

  /**
  * @param body the url encoded form body of the token request
  * @param basicAuth this parameter is optional, and if used must be the base64 encoded credentials for the basic authorization
  */
  protected boolean callTokenService(String body, String basicAuth) throws Exception
    {
    Properties requestProperties;
    Properties responseProperties;
    byte[] requestBody;
    Object responseBody;
    int responseCode;
    String url;

    // Prepare the request
    requestProperties=new Properties();
    // Token requests send a URL-encoded form; the Basic header is added only when credentials are
    // passed.
    requestProperties.setProperty("Content-Type","application/x-www-form-urlencoded");
    if (basicAuth!=null)
      requestProperties.setProperty("Authorization","Basic "+basicAuth);

    responseProperties=new Properties();
    // The body is encoded as ASCII, so callers pass a form whose values are already
    // percent-encoded.
    requestBody=body.getBytes(Strings.CHARSET_ASCII);
    // Time is taken before the request, so the stored expiry falls early by the request's duration
    // rather than late.
    double time=Times.currentTime();
    responseBody=null;

    // Query the token service
    url=imsServiceURL+"/token";
    // Asked for as JSON, so a successful reply is cast to DataKey below; the status code comes
    // back through responseProperties.
    responseBody=httpClient.download("POST",url,requestProperties,requestBody,responseProperties,"JSON");
    responseCode=HTTPDownloader.getResponseCode(responseProperties);
    Message.print("IMSLogin","Token service http response code: "+responseCode);

    // A non-success status returns false before any stored token is touched.
    if (HTTPResponse.isSuccess(responseCode)==false)
      {
      Message.print("IMSLogin","Failed request to the token service, http error "+responseCode);
      return false;
      }

    DataKey response=(DataKey)responseBody;
    Message.print("IMSLogin","Token response values:");

    // Each field is logged cut to 20 characters plus "..." so full token values do not reach the
    // log.
    for(DataKey child: response.listChildren())
      {
      String value=child.getValue();
      if (value.length()>20)
        value=value.substring(0,20)+"...";
      Message.print("IMSLogin","Response property '"+child.getName()+"' has value '"+value+"'");
      }

    // Save the tokens
    accessToken=response.getChildValue("access_token",accessToken);
    // Reparsed from whichever access token is now stored, so it always matches accessToken.
    accessTokenJWT=JsonWebToken.create(accessToken);
    // A missing field keeps its current value, so a refresh reply without refresh_token keeps the
    // old refresh token.
    refreshToken=response.getChildValue("refresh_token",refreshToken);
    idToken=response.getChildValue("id_token",idToken);
    tokenType=response.getChildValue("token_type",tokenType);
    // expires_in defaults to the previous lifetime as text, e.g. "3600.0", before parsing as a
    // double; a non-numeric value throws.
    tokenExpiresIn=Double.parseDouble(response.getChildValue("expires_in",""+tokenExpiresIn));
    tokenRequestedAt=time;

    // Only presence and length of the tokens are logged, never their content.
    if (refreshToken!=null)
      Message.print("IMSLogin","Have refresh token? "+(refreshToken.length()>0));
    if (idToken!=null)
      Message.print("IMSLogin","Have id token? "+(idToken.length()>0));
    if (accessToken!=null)
      Message.print("IMSLogin","Have access token? "+(accessToken.length()>0));
    if (accessToken!=null)
      Message.print("IMSLogin","Access token length is "+accessToken.length());
    Message.print("IMSLogin","Access token type is '"+tokenType+"'");
    Message.print("IMSLogin","Access token expires in "+tokenExpiresIn+" seconds");

    return true;
    }

  /*---------------------------------------------------------------------------*/

  protected abstract boolean refreshAccessToken();

  /*---------------------------------------------------------------------------*/
  };
/*---------------------------------------------------------------------------*/
