/*
 * Performs an interactive authorization-code login with an S256 code challenge. performLogin
 * starts a CallbackHandler on the port and path of the redirect URL and, on Windows, opens the
 * authorize URL in the system browser. It then polls the handler once a second for up to 180
 * seconds, stops it, and checks the returned state before handing back the code. doLogin exchanges
 * that code and the generated verifier at the token endpoint, and refreshAccessToken later posts
 * the stored refresh token.
 */
package com.torvibex.platform.bentley.ims;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.util.Base64;
import com.torvibex.tool.http.MutableURL;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MString;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinDef;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

/*---------------------------------------------------------------------------*/
public class IMSLoginInteractive extends IMSLogin
  {
  /*---------------------------------------------------------------------------*/

  private String redirectURL;

  /*---------------------------------------------------------------------------*/

  public IMSLoginInteractive(String imsServiceURL, String clientId, String redirectURL, String scopes)
    {
    super(imsServiceURL,clientId,scopes);

    this.redirectURL=redirectURL;
    }

  /*---------------------------------------------------------------------------*/

  public String getRedirectURL()
    {
    return redirectURL;
    }

  /*---------------------------------------------------------------------------*/

  /**
  * Run the interactive login procedure
  *
  * @param codeVerifier receives the generated code verifier
  * @return the authorization code, or null if the login failed
  */
  private String performLogin(MString codeVerifier) throws Exception
    {
    Message.print("IMSLoginInteractive","Performing interactive IMS login");

    MutableURL url=new MutableURL(redirectURL);

    // Integer.parseInt throws unless the redirect URL's port part is numeric; the URL's path
    // becomes the suffix the handler matches.
    CallbackHandler callbackHandler=new CallbackHandler(Integer.parseInt(url.getPort()),url.getPath());
    callbackHandler.start();

    SecureRandom random=new SecureRandom();

    // Create a random state
    String state="";
    // State is 16 characters picked by SecureRandom from the 66-character alphabet; nextInt(66)
    // covers every index of that string.
    for(int i=0;i<16;i++)
      state+="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~".charAt(random.nextInt(66));

    // Create a random code verifier;
    String code_verifier="";
    // The verifier is 64 characters from the same alphabet and is passed out through codeVerifier,
    // because doLogin must send the original value in the token exchange.
    for(int i=0;i<64;i++)
      code_verifier+="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~".charAt(random.nextInt(66));
    codeVerifier.set(code_verifier);

    // Calculate the code challenge
    byte[] code_challenge=MessageDigest.getInstance("SHA-256").digest(code_verifier.getBytes(Strings.CHARSET_ASCII));
    // The SHA-256 digest of the ASCII verifier is base64 encoded, then turned into the URL-safe
    // form that code_challenge_method=S256 expects.
    String code_challenge_base64=Base64.toURL(Base64.toBase64(code_challenge)).toString();

    // Request the IMS service for an authentiation
    String authorizeURL=imsServiceURL+"/authorize";
    // Only redirect_uri and scope are percent-encoded; the challenge and the state contain only
    // URL-safe characters by construction.
    authorizeURL+="?response_type=code";
    authorizeURL+="&code_challenge_method=S256";
    authorizeURL+="&code_challenge="+code_challenge_base64;
    authorizeURL+="&client_id="+clientId;
    authorizeURL+="&redirect_uri="+Strings.encodeURIComponent(redirectURL);
    authorizeURL+="&scope="+Strings.encodeURIComponent(scopes);
    authorizeURL+="&state="+state;

    Message.print("IMSLoginInteractive","Requesting IMS authorization");
    Message.print("IMSLoginInteractive","State is '"+state+"'");

    // Start the user browser
    Properties properties=null;
    String queryURL=authorizeURL;

    boolean startedSystemBrowser=false;
    // The flag starts false, so on Windows this branch always runs; elsewhere no browser opens,
    // the wait is skipped and the method ends with the timeout message.
    if (startedSystemBrowser==false && Platform.isWindows())
      {
      Message.print("IMSLoginInteractive","Using Win32 ShellExecute to open '"+queryURL+"'");

      // Show command 5 is SW_SHOW; the shell opens the URL with its default handler, and return
      // values of 32 or less are error codes.
      WinDef.INT_PTR hInstance=Shell32.INSTANCE.ShellExecute(null,null,queryURL,null,null,5);
      long code=Pointer.nativeValue(hInstance.toPointer());
      boolean error=(code<=32);

      Message.print("IMSLoginInteractive","ShellExecute result is "+code+", error? "+error);
      startedSystemBrowser=true;
      }

    Message.print("IMSLoginInteractive","Started system browser? "+startedSystemBrowser);

    if (startedSystemBrowser)
      {
      // Wait the authorization code from the redirect request
      Message.print("IMSLoginInteractive","Waiting for IMS callback");

      // 180 one-second polls give the user about three minutes; the loop breaks as soon as the
      // handler holds parameters.
      int tries=3*60; // Wait up to 3 minutes
      for(int i=0;i<tries;i++)
        {
        try
          {
          // An interrupted sleep is ignored and still counts as one try.
          Thread.sleep(1000);
          }
        catch(InterruptedException e)
          {
          }

        properties=callbackHandler.getProperties();

        if (properties!=null)
          break;
        }
      }

    // The handler is stopped on both the callback path and the timeout path before the results are
    // checked.
    callbackHandler.stop();

    if (properties==null)
      {
      Message.print("IMSLoginInteractive","Timeout while waiting for IMS login callback");
      return null;
      }

    // Extract the arguments from the redirect query
    String returnedState=properties.getProperty("state");
    // A missing or different state rejects the callback, so a redirect that did not come from this
    // attempt's authorize request yields no code.
    if (returnedState==null)
      {
      Message.print("IMSLoginInteractive","No state property in the IMS login response");
      return null;
      }
    else if (returnedState.equals(state)==false)
      {
      Message.print("IMSLoginInteractive","Wrong state property in the IMS login response");
      return null;
      }

    // A redirect that carries the right state but no code parameter also ends with null.
    String code=properties.getProperty("code");

    if (code==null)
      {
      Message.print("IMSLoginInteractive","No authorization code in the IMS login response");
      return null;
      }

    Message.print("IMSLoginInteractive","Received an authorization code");
    return code;
    }

  /*---------------------------------------------------------------------------*/

  @Override
  public boolean doLogin() throws Exception
    {
    boolean success;

    // Do an interactive login / authorization
    MString codeVerifier=new MString(null);
    // The verifier comes back through the MString and is only meaningful when a code is returned.
    String code=performLogin(codeVerifier);
    if (code==null)
      {
      Message.print("IMSLoginInteractive","Login failed");
      return false;
      }

    // Use the authorization code to request tokens
    Message.print("IMSLoginInteractive","Exchanging the authorization code for an access token");

    String body="";
    // The exchange repeats the redirect URI and sends the original verifier, which the token
    // service checks against the challenge sent earlier.
    body+="grant_type=authorization_code";
    body+="&code="+code;
    body+="&client_id="+this.clientId;
    body+="&redirect_uri="+Strings.encodeURIComponent(redirectURL);
    body+="&scope="+Strings.encodeURIComponent(this.scopes);
    body+="&code_verifier="+Strings.encodeURIComponent(codeVerifier.get());

    // No Basic credentials are sent; this client identifies itself only by client_id in the body.
    success=callTokenService(body,null);

    if (success==false)
      {
      Message.print("IMSLoginInteractive","Login failed");
      return false;
      }

    // Done
    Message.print("IMSLoginInteractive","Login succes");
    return true;
    }

  /*---------------------------------------------------------------------------*/

  @Override
  protected boolean refreshAccessToken()
    {
    try
      {
      // Without a refresh token no request is made, and false leaves the current token in place.
      if (refreshToken==null)
        return false;

      Message.print("IMSLoginInteractive","Using the refresh token to request a new access token");

      String body="";
      body+="grant_type=refresh_token";
      body+="&client_id="+clientId;
      body+="&refresh_token="+refreshToken;
      return callTokenService(body,null);
      }
    catch(Exception e)
      {
      // Failures are logged and reported as false, so getAccessToken, which declares no
      // exceptions, keeps the old token.
      Message.printError("IMSLoginInteractive",e,"Error while refreshing access token");
      return false;
      }
    }

  /*---------------------------------------------------------------------------*/
  };
/*---------------------------------------------------------------------------*/
