/*
 * Keeps the settings of one server account and the SOAP client built from them. The constructor
 * builds the service URL and creates the client at once, throwing any failure unchecked. login
 * loads the user name, the decrypted password and the language into the client before connecting,
 * and logout disconnects, only logging errors. openNewSession builds a separate client with the
 * same credentials; it is not stored here.
 */
package com.ralnetix.service.android.requests;

import android.util.Log;

import com.ralnetix.service.android.security.PasswordEncoder;
import com.ralnetix.service.soapclient.ServiceClient;
import com.ralnetix.service.soapclient.ServiceClientFactory;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;

import java.io.IOException;
import org.xmlpull.v1.XmlPullParserException;
import java.net.URL;

public class ServerConnection
{
  private String host = null;
  private String appName = null;
  private String username = null;
  private String password = null;
  private String language = null;
  private String protocol = null;
  
  private ServiceClient soapClient = null;
  
  /**
   * The password field holds the value later passed to the decrypt method of PasswordEncoder at
   * each login.
   */
  public ServerConnection(String host, String appName, String username, String password, String language, boolean ssl)
  {
    this.host = host;
    this.appName = appName;
    this.username = username;
    this.password = password;
    this.language = language;
    this.protocol = ssl ? "https" : "http";
    
    connect();
  }

  private void connect()
  {
    try
    {
      soapClient = ServiceClientFactory.create(new URL(buildServiceUrl()));
      
      // A null from the factory becomes an exception, so after construction soapClient is never
      // null.
      if (soapClient == null) throw new Exception("Error connecting to the server.");
    } 
    catch (Throwable e)
    {
      // A checked failure, such as a malformed URL, leaves the constructor unchecked.
      throw rethrow(e);
    }
  }

  /**
   * Builds the protocol, "://" and the host, then a slash unless the host already ends in one,
   * then the app name and a slash unless the host ends in cgi-bin, and finally the fixed path
   * segment followed by the app name and ".woa".
   */
  public String buildServiceUrl()
  {
    boolean isCgiBin = false;
    if (host.endsWith("cgi-bin") || host.endsWith("cgi-bin/"))
    {
      isCgiBin = true;
    }
    
    StringBuilder sb = new StringBuilder(protocol);
    sb.append("://");
    sb.append(host);

    if (!(host.endsWith("/")))
    {
      sb.append('/');
    }
     
    if (!isCgiBin)
    {
      sb.append(appName);
      sb.append('/');
    }

    sb.append("WebObjects/");
    sb.append(appName);
    sb.append(".woa");

    return sb.toString();
  }

  /**
   * Returns true when the given connection differs from this one in any of its settings.
   */
  public boolean differsFrom(ServerConnection newConnection)
  {
    boolean result = true;
    
    // Host, app name and user name match ignoring case; password and protocol must match exactly.
    // A null argument counts as different.
    if (newConnection != null && 
        newConnection.host.equalsIgnoreCase(host) &&
        newConnection.appName.equalsIgnoreCase(appName) &&
        newConnection.username.equalsIgnoreCase(username) &&
        newConnection.password.equals(password) &&
        newConnection.protocol.equals(protocol) &&
        (newConnection.language == null && language == null ||
        !(newConnection.language == null || language == null) && 
        newConnection.language.equals(language)))
    {
      result = false;
    }

    return result;
  }

  public boolean isLoggedIn()
  {
    return soapClient.hasHeaders();
  }

  public void login() throws XmlPullParserException, SoapClientException, IOException
  {
    // Sends the user name, the decrypted password and the language before connect.
    soapClient.setUserId(username);
    soapClient.setAuthKey(PasswordEncoder.getInstance().decrypt(password));
    soapClient.setSessionToken(language);
    // The credentials must be on the client before connect, since connect is what sends them.
    soapClient.connect();
  }
  
  public void logout()
  {
    try
    {
      // Errors are only logged, so calling this from a finally block does not replace an exception
      // that is already on its way out.
      soapClient.disconnect();
    }
    catch (Exception e)
    {
      Log.d(getClass().getSimpleName(), "An error occurred on disconnect", e);
    }
    
  }
  
  public ServiceClient getSoapClient()
  {
    return soapClient;
  }

  /**
   * Each call creates and connects a new client; the caller owns it and must disconnect it, since
   * this object keeps no reference.
   */
  public ServiceClient openNewSession() throws XmlPullParserException, SoapClientException, IOException
  {
    ServiceClient newClient = ServiceClientFactory.create(new URL(buildServiceUrl()));
    
    newClient.setUserId(username);
    newClient.setAuthKey(PasswordEncoder.getInstance().decrypt(password));
    newClient.setSessionToken(language);
    newClient.connect();

    return newClient;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and T is erased, so any Throwable, checked or not, leaves
    // unchanged without a throws clause; callers write "throw rethrow(e)" so the compiler knows
    // control does not continue.
    throw (T) thrown;
  }
}
