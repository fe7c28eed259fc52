package com.torvibex.platform.bentley.ims;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.network.interfaces.http.server.ClosesConnection;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/*---------------------------------------------------------------------------*/
final class CallbackHandler implements ClosesConnection, HTTPOperation
  {
  /*---------------------------------------------------------------------------*/

  private int port;
  /**
   * Suffix a request prefix must end with to count as the callback; the test is endsWith, so "/cb"
   * also matches "/other/cb".
   */
  private String path;

  /**
   * Non-null only between start() and stop(); both methods use it as the running flag.
   */
  private HTTPService service;
  /**
   * Parameters of the last matching callback; null until one has been processed.
   */
  private Properties callbackProperties;

  /*---------------------------------------------------------------------------*/

  CallbackHandler(int port, String path)
    {
    this.port=port;
    this.path=path;

    service=null;
    callbackProperties=null;
    }

  /*---------------------------------------------------------------------------*/

  final void start() throws Exception
    {
    // Guard makes a second start() a no-op while the service is loaded.
    if (service==null)
      {
      Message.print("CallbackHandler","Starting the callback handler on port "+port+" with path '"+path+"'");

      // Binds the listener to the loopback address over plain HTTP and turns off the echo, test,
      // run-service and HTTP GET options.
      String[] settings=new String[]{
        "secure:false",
        "host:127.0.0.1",
        "port:"+port,
        "echo.enable:false",
        "run.test.enable:false",
        "run.service.enable:false",
        "http.get.enable:false"
      };

      DataKey registry=new DataKey("","");
      File path=new File(Settings.replaceMetaMappings("<SYSTEMPATH>/bin"));

      service=new HTTPService();
      service.load(null,new ServiceDeclaration("http",HTTPService.class.getName(),settings,registry,path));
      // Clears parameters from an earlier run so a stale callback is not handed to the next
      // poller.
      callbackProperties=null;

      // Hooks this object into the loaded service's protocol handler so requests reach
      // acceptsRequest and processRequest.
      service.getProtocolHandler().addOperation(this);
      }
    }

  /*---------------------------------------------------------------------------*/

  final void stop() throws Exception
    {
    if (service!=null)
      {
      Message.print("CallbackHandler","Stopping the callback handler on port "+port+" with path '"+path+"'");

      // The field is cleared before unloading so a repeated stop() sees null and returns; the
      // local copy still lets the operation be removed and the service unloaded.
      HTTPService s=service;
      service=null;
      s.getProtocolHandler().removeOperation(this);
      s.unload();
      }
    }

  /*---------------------------------------------------------------------------*/

  final Properties getProperties()
    {
    // Returns null until a matching callback has been handled; the value is only set after the
    // response is written and the one-second pause ends.
    return callbackProperties;
    }

  /*---------------------------------------------------------------------------*/

  public final String getName()
    {
    return "CallbackHandler";
    }

  /*---------------------------------------------------------------------------*/

  public final boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String requestBody) throws Exception
    {
    Message.print("CallbackHandler","Accepting request with prefix '"+query.getPrefix()+"' ?");

    // Accepts a request when its prefix ends with the path given at construction, e.g. path
    // "/callback" accepts prefix "/app/callback".
    return query.getPrefix().endsWith(path);
    }

  /*---------------------------------------------------------------------------*/

  public final void processRequest(RequestHeaderReader header, HTTPQuery query, String requestBody, InputStream in, OutputStream out) throws Exception
    {
    String responseMIMEType="text/html";
    byte[] responseContent=null;
    Properties properties=null;

    // The suffix test is repeated here, so a non-matching request gets the invalid-request page
    // and leaves the stored properties untouched.
    if (query.getPrefix().endsWith(path))
      {
      Message.print("CallbackHandler","Received callback request with query:");
      query.print();

      properties=new Properties();
      // Each parameter is copied by its raw value; with a repeated name only the last value stays,
      // because setProperty overwrites.
      for(int i=0;i<query.getParameterCount();i++)
        properties.setProperty(query.getParameter(i).getName(),query.getParameter(i).getRawValue());

      responseMIMEType="text/html";
      responseContent="<html><body>Login successful, please switch back to your application</body></html>".getBytes(Strings.CHARSET_UTF8);
      }
    else
      {
      responseMIMEType="text/html";
      responseContent="<html><body>Invalid request</body></html>".getBytes(Strings.CHARSET_UTF8);
      }

    if (true)
      {
      int offset=0;
      // Length stays 0 when no content was built, and then neither Content-Type nor Content-Length
      // is sent.
      int length=(responseContent!=null? responseContent.length: 0);

      // Status is 200 for both the success page and the invalid-request page.
      ResponseHeaderWriter writer=new ResponseHeaderWriter(HTTPVersion.V1_1,200);
      writer.addHeaderLine("Server","Orbit");
      writer.addHeaderLine("Date",HTTPMessage.getHTTPDate());

      if (responseContent!=null)
        {
        writer.addHeaderLine("Content-Type",responseMIMEType);
        writer.addHeaderLine("Content-Length",""+length);
        }

      // no-store keeps the response out of caches, and Connection: close ends the connection after
      // this single reply.
      writer.addHeaderLine("Cache-Control","no-store");
      writer.addHeaderLine("Connection","close");

      // Headers have to be on the stream before the body bytes that follow.
      writer.write(out);

      if (responseContent!=null)
        out.write(responseContent,offset,length);
      }

    try
      {
      // Waits one second before publishing the parameters; an interrupted sleep is ignored and the
      // method carries on.
      Thread.sleep(1000);
      }
    catch(InterruptedException e)
      {
      }

    // Only a matching request replaces the stored properties, so a later invalid request does not
    // erase a good callback.
    if (properties!=null)
      this.callbackProperties=properties;
    }

  /*---------------------------------------------------------------------------*/
  };
/*---------------------------------------------------------------------------*/
