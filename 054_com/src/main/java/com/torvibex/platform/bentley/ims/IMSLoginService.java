/*
 * Logs in with the client-credentials grant. requestServiceToken builds a Basic authorization
 * value from the percent-encoded client id and secret, then posts a form with the scopes to the
 * token endpoint through callTokenService. doLogin and refreshAccessToken both call it, so renewal
 * requests a fresh token instead of using a refresh token.
 */
package com.torvibex.platform.bentley.ims;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

/*---------------------------------------------------------------------------*/
public class IMSLoginService extends IMSLogin
  {
  /*---------------------------------------------------------------------------*/

  private String clientSecret;

  /*---------------------------------------------------------------------------*/

  public IMSLoginService(String imsServiceURL, String clientId, String clientSecret, String scopes)
    {
    super(imsServiceURL,clientId,scopes);

    this.clientSecret=clientSecret;
    }

  /*---------------------------------------------------------------------------*/

  @Override
  public boolean doLogin() throws Exception
    {
    // Do a service login
    boolean success=requestServiceToken();
    if (success==false)
      {
      Message.print("IMSLoginService","Service login failed");
      return false;
      }
    else
      {
      Message.print("IMSLoginService","Service login succes");
      return true;
      }
    }

  /*---------------------------------------------------------------------------*/

  @Override
  protected boolean refreshAccessToken()
    {
    try
      {
      // Exceptions are logged and turned into false, so getAccessToken keeps the previous token.
      return requestServiceToken();
      }
    catch(Exception e)
      {
      Message.printError("IMSLoginService",e,"Error while refreshing access token");
      return false;
      }
    }

  /*---------------------------------------------------------------------------*/

  private boolean requestServiceToken() throws Exception
    {
    String basicAuth;

    // Create the basic authorization string
    String user=Strings.encodeURIComponent(clientId)+":"+Strings.encodeURIComponent(clientSecret);
    // Id and secret are each percent-encoded before joining with ':', so a colon inside them is
    // not read as the separator, e.g. id "app" and secret "s:1" become "app:s%3A1"; the UTF-8
    // bytes are then base64 encoded.
    basicAuth=Numbers.encodeBase64(Strings.stringToBytes(user,"UTF-8"));

    // Do a service login
    Message.print("IMSLoginService","Requesting a service token");

    String body="";
    body+="grant_type=client_credentials";
    // Only grant type and scope go in the body; the Basic header carries the client's identity.
    body+="&scope="+Strings.encodeURIComponent(this.scopes);

    return callTokenService(body,basicAuth);
    }

  /*---------------------------------------------------------------------------*/
  };
/*---------------------------------------------------------------------------*/
