/*
 * Starts a loopback HTTP server that sends back each posted body, with status 500 on the path
 * /fail, and an embedded Jetty serving src/main/webapp with JSP support. Tests then request
 * index.jsp with find, url and key parameters. Because the registry echoes the post, a page's body
 * contains the exact SOAP envelope the tag sent, so assertions can check each inquiry's XML,
 * including how the key is escaped. Every page call overwrites the shared static status, which
 * callers read right after it returns.
 */
package com.cj.uddi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs the example page in embedded Jetty against a loopback registry that sends back what it was posted.
public class UddiTagsTest {

  /**
   * ENVELOPE and UDDI are joined with each inquiry's tag, so assertions match the posted text
   * exactly, newlines included; any change in the page's whitespace or attribute order fails them.
   */
  private static final String ENVELOPE = "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<Body>\n";
  private static final String UDDI = " generic=\"1.0\" xmlns=\"urn:uddi-org:api\">\n";
  private static Server jetty;
  private static HttpServer registry;
  private static String echo;
  private static int status;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the system pick a free port, which is read back for echo, so the run needs no
    // fixed port.
    registry = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    registry.createContext("/", exchange -> {
      byte[] posted = read(exchange.getRequestBody()).getBytes("UTF-8");
      // Only the exact path /fail gets 500, with the same body, which gives the registry-error
      // case; the length sent is the byte count of the UTF-8 encoding, not the string length.
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, posted.length);
      exchange.getResponseBody().write(posted);
      exchange.close();
    });
    registry.start();
    echo = "http://127.0.0.1:" + registry.getAddress().getPort() + "/";

    jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
    // Registers the Jasper initializer, instance manager and initializer starter so the embedded
    // WebAppContext can compile and run index.jsp.
    webapp.setAttribute("org.eclipse.jetty.containerInitializers",
        Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
    webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
    jetty.setHandler(webapp);
    jetty.start();
  }

  @AfterClass
  public static void stop() throws Exception {
    jetty.stop();
    registry.stop(0);
  }

  private static String read(InputStream in) {
    // The delimiter \A matches only at the input's start, so next() returns the whole stream as
    // one token; an empty stream makes next() throw NoSuchElementException.
    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
  }

  private static String page(String find, String registryUrl, String key) throws Exception {
    // The port is taken from the first connector because Jetty was bound to port 0. find is not
    // encoded, so callers pass plain words; url and key are encoded so that "&" and "<" reach the
    // page intact.
    HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:"
        + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/index.jsp?find=" + find
        + "&url=" + URLEncoder.encode(registryUrl, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
    status = conn.getResponseCode();
    // Responses of 400 and above are read from the error stream, because getInputStream throws for
    // them.
    return read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
  }

  private static void assertPosted(String find, String key, String inquiry) throws Exception {
    String body = page(find, echo, key);
    assertEquals(body, 200, status);
    assertTrue(body, body.contains(ENVELOPE + inquiry));
  }

  @Test
  public void findBusinessPostsTheName() throws Exception {
    assertPosted("business", "Acme", "<find_business" + UDDI + "<name>Acme</name>\n");
    // The key "Smith & Sons" must arrive as "Smith &amp; Sons", so this checks that the tag
    // escapes the name.
    assertPosted("business", "Smith & Sons", "<find_business" + UDDI + "<name>Smith &amp; Sons</name>\n");
  }

  @Test
  public void findTModelPostsTheName() throws Exception {
    assertPosted("tModel", "uddi-org:http", "<find_tModel" + UDDI + "<name>uddi-org:http</name>\n");
    assertPosted("tModel", "a<b", "<find_tModel" + UDDI + "<name>a&lt;b</name>\n");
  }

  @Test
  public void findServicePostsTheBusinessKey() throws Exception {
    // Service and binding inquiries carry the key as an attribute and have no name child, so the
    // expected text ends after the namespace line.
    assertPosted("service", "B-1", "<find_service businessKey=\"B-1\"" + UDDI);
  }

  @Test
  public void findBindingPostsTheServiceKey() throws Exception {
    assertPosted("binding", "S-1", "<find_binding serviceKey=\"S-1\"" + UDDI);
  }

  @Test
  public void findRelatedBusinessesPostsTheBusinessKey() throws Exception {
    assertPosted("relatedBusinesses", "B-2",
        "<find_relatedBusinesses" + UDDI + "<businessKey>B-2</businessKey>\n");
  }

  @Test
  public void idStoresTheAnswerAsAVariable() throws Exception {
    String body = page("stored", echo, "Acme");
    assertTrue(body, body.startsWith("stored answer: <?xml") && body.contains(ENVELOPE + "<find_business" + UDDI));
  }

  @Test
  public void registryErrorOrNoRegistryFailsThePage() throws Exception {
    String closed;
    // The socket is bound and then closed by try-with-resources, which leaves a loopback port with
    // nothing listening. Both that refused connection and the /fail status must give a 500 page
    // naming the URL.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }
    for (String registryUrl : new String[] {echo + "fail", closed}) {
      String body = page("business", registryUrl, "Acme");
      assertEquals(500, status);
      assertTrue(body, body.contains("Could not read response from " + registryUrl));
    }
  }
}
