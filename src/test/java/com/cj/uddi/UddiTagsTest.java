package com.cj.uddi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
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

  private static Server jetty;
  private static HttpServer registry;
  private static int status;

  @BeforeClass
  public static void start() throws Exception {
    registry = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    registry.createContext("/", exchange -> {
      byte[] posted = readAll(exchange.getRequestBody());
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, posted.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(posted);
      }
    });
    registry.start();

    jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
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

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      bytes.write(buf, 0, n);
    }
    return bytes.toByteArray();
  }

  private static String registry(String path) {
    return "http://127.0.0.1:" + registry.getAddress().getPort() + path;
  }

  private static String page(String find, String registryUrl, String key) throws Exception {
    URL url = new URL("http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort()
        + "/index.jsp?find=" + find + "&url=" + URLEncoder.encode(registryUrl, "UTF-8")
        + "&key=" + URLEncoder.encode(key, "UTF-8"));
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    status = conn.getResponseCode();
    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
    return new String(readAll(in), StandardCharsets.UTF_8);
  }

  private static void assertInquiry(String body, String element) {
    assertEquals(body, 200, status);
    assertTrue(body, body.contains("<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">"));
    assertTrue(body, body.contains("<Body>"));
    assertTrue(body, body.contains(element));
  }

  @Test
  public void findBusinessPostsTheName() throws Exception {
    assertInquiry(page("business", registry("/"), "Acme"),
        "<find_business generic=\"1.0\" xmlns=\"urn:uddi-org:api\">\n<name>Acme</name>\n</find_business>");
  }

  @Test
  public void findTModelPostsTheName() throws Exception {
    assertInquiry(page("tModel", registry("/"), "uddi-org:http"),
        "<find_tModel generic=\"1.0\" xmlns=\"urn:uddi-org:api\">\n<name>uddi-org:http</name>\n</find_tModel>");
  }

  @Test
  public void findServicePostsTheBusinessKey() throws Exception {
    assertInquiry(page("service", registry("/"), "B-1"),
        "<find_service businessKey=\"B-1\" generic=\"1.0\" xmlns=\"urn:uddi-org:api\">");
  }

  @Test
  public void findBindingPostsTheServiceKey() throws Exception {
    assertInquiry(page("binding", registry("/"), "S-1"),
        "<find_binding serviceKey=\"S-1\" generic=\"1.0\" xmlns=\"urn:uddi-org:api\">");
  }

  @Test
  public void findRelatedBusinessesPostsTheBusinessKey() throws Exception {
    assertInquiry(page("relatedBusinesses", registry("/"), "B-2"),
        "<find_relatedBusinesses generic=\"1.0\" xmlns=\"urn:uddi-org:api\">\n<businessKey>B-2</businessKey>\n");
  }

  @Test
  public void idStoresTheAnswerAsAVariable() throws Exception {
    String body = page("stored", registry("/"), "Acme");
    assertInquiry(body, "<name>Acme</name>");
    assertTrue(body, body.startsWith("stored answer: <?xml"));
  }

  @Test
  public void registryErrorOrNoRegistryFailsThePage() throws Exception {
    String failing = registry("/fail");
    String body = page("business", failing, "Acme");
    assertEquals(500, status);
    assertTrue(body, body.contains("Could not read response from " + failing));

    String closed;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }
    body = page("business", closed, "Acme");
    assertEquals(500, status);
    assertTrue(body, body.contains("Could not read response from " + closed));
  }
}
