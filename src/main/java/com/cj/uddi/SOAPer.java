/*
 * Posts a UDDI inquiry to a registry over SOAP. doPost wraps the stored body in a SOAP envelope,
 * sends it as UTF-8 XML to the host URL and returns the reply text. escape prepares the values
 * that the find tags place in their request XML.
 */
package com.cj.uddi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.jsp.JspException;

public class SOAPer {

  private String host;
  private String data;
  /**
   * The constructor sets this to the platform line separator, and doPost appends it after each
   * reply line.
   */
  private String NEWLINE = "\n";

  public SOAPer(String host, String data) {
    this.host = host;
    this.data = data;
    this.NEWLINE = System.getProperty("line.separator");
  }

  // Wraps the data in a SOAP envelope, posts it to host and returns the response text.
  public String doPost() throws JspException {

    URL url = null;
    URLConnection conn = null;
    PrintWriter out = null;
    BufferedReader in = null;
    String inputLine;
    StringBuffer str_buffer = new StringBuffer("");

    String msg = "";
    msg = msg + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n";
    msg = msg + "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "\n";
    msg = msg + "<Body>" + "\n";
    // data goes in as raw XML, so any values inside it must already be escaped.
    msg = msg + data;
    msg = msg + "</Body></Envelope>";
    try {
      url = new URL(host);
      conn = url.openConnection();
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.setRequestProperty("SOAPAction", "\"\"");

      out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
      out.print(msg);
      // Closing flushes the writer and sends the body, and this must happen before getInputStream
      // reads the reply.
      out.close();
    } catch(Exception ex) {
      throw new JspException("Could not read response from " + host, ex);
    }

    try {
      in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
      while ((inputLine = in.readLine()) != null ) {
        str_buffer.append(inputLine);
        str_buffer.append(NEWLINE);
      }
      in.close();

    } catch(Exception ex) {
      throw new JspException("Could not read response from " + host, ex);
    }

    return str_buffer.toString();
  }

  // Escapes a value for use in the inquiry XML.
  public static String escape(String value) {
    // & is replaced first so that the entities added after it are not escaped again. For example,
    // a<b becomes a&lt;b, and null becomes the text null.
    return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }


}
