// Stand-in for a UDDI version 1 registry, to try the tag library by hand; not a real registry.
// From the project's root: java stubs/UddiRegistry.java [port]  (port 8090 by default, on 127.0.0.1)
// It answers the five inquiries of the tags from the data in stubs/registry.xml.
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class UddiRegistry {

  static DocumentBuilder xml;
  static Element data;

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
    xml = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    data = xml.parse(new File("stubs/registry.xml")).getDocumentElement();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int status = 200;
      try {
        Document out = xml.newDocument();
        Element body = add(add(out, "Envelope"), "Body");
        out.getDocumentElement().setAttribute("xmlns", "http://schemas.xmlsoap.org/soap/envelope/");
        try {
          answer(body, (Element) xml.parse(exchange.getRequestBody()).getElementsByTagName("Body").item(0));
        } catch (IllegalArgumentException ex) {
          // A key that is not in the data gets a fault with this stub's own message as
          // faultstring, unlike a real UDDI registry, which reports E_invalidKeyPassed in a
          // dispositionReport in the fault's detail.
          status = 500;
          body.setTextContent("");
          Element fault = add(body, "Fault");
          add(fault, "faultcode").setTextContent("Client");
          add(fault, "faultstring").setTextContent(ex.getMessage());
        }
        Transformer serializer = TransformerFactory.newInstance().newTransformer();
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        serializer.transform(new DOMSource(out), new StreamResult(bytes));
      } catch (Exception ex) {
        throw new IOException(ex);
      }
      exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
      exchange.sendResponseHeaders(status, bytes.size());
      bytes.writeTo(exchange.getResponseBody());
      exchange.close();
    });
    server.start();
    System.out.println("UDDI registry stand-in at http://127.0.0.1:" + port + "/");
  }

  // Adds to body the answer to the first inquiry in the request's body.
  static void answer(Element body, Element request) {
    Element inquiry = (Element) request.getElementsByTagName("*").item(0);
    String find = inquiry.getTagName();
    // Only the name or key is read. The findQualifiers, maxRows and bag criteria that a real UDDI
    // registry applies to these inquiries are ignored here.
    String name = text(inquiry, "name");
    if (find.equals("find_business") || find.equals("find_tModel")) {
      String kind = find.substring(5);
      Element infos = add(list(body, kind + "List"), kind + "Infos");
      for (Element found : all(data, kind.equals("business") ? "businessEntity" : kind)) {
        if (text(found, "name").regionMatches(true, 0, name, 0, name.length())) {
          Element info = info(infos, kind + "Info", found, kind + "Key");
          if (kind.equals("business")) {
            services(add(info, "serviceInfos"), found);
          }
        }
      }
    } else if (find.equals("find_service")) {
      services(add(list(body, "serviceList"), "serviceInfos"), byKey("businessEntity", "businessKey", text(inquiry, "businessKey")));
    } else if (find.equals("find_binding")) {
      Element list = list(body, "bindingDetail");
      for (Element binding : all(byKey("businessService", "serviceKey", text(inquiry, "serviceKey")), "bindingTemplate")) {
        list.appendChild(list.getOwnerDocument().importNode(binding, true));
      }
    } else if (find.equals("find_relatedBusinesses")) {
      String key = text(inquiry, "businessKey");
      byKey("businessEntity", "businessKey", key);
      Element list = list(body, "relatedBusinessesList");
      add(list, "businessKey").setTextContent(key);
      Element infos = add(list, "relatedBusinessInfos");
      for (Element assertion : all(data, "publisherAssertion")) {
        String from = text(assertion, "fromKey");
        String to = text(assertion, "toKey");
        if (from.equals(key) || to.equals(key)) {
          info(infos, "relatedBusinessInfo", byKey("businessEntity", "businessKey", from.equals(key) ? to : from), "businessKey");
        }
      }
    } else {
      // Any other inquiry gets no SOAP fault here: the exception passes the
      // IllegalArgumentException handler and ends as an IOException before a status is sent,
      // whereas a real registry answers with a fault.
      throw new UnsupportedOperationException("Unsupported inquiry " + find);
    }
  }

  static Element list(Element parent, String tag) {
    Element list = add(parent, tag);
    list.setAttribute("generic", "1.0");
    list.setAttribute("xmlns", "urn:uddi-org:api");
    return list;
  }

  static void services(Element infos, Element entity) {
    for (Element service : all(entity, "businessService")) {
      info(infos, "serviceInfo", service, "serviceKey", "businessKey");
    }
  }

  static Element info(Element parent, String tag, Element from, String... keys) {
    Element to = add(parent, tag);
    for (String key : keys) {
      to.setAttribute(key, from.getAttribute(key));
    }
    for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeName().matches("name|description")) {
        to.appendChild(to.getOwnerDocument().importNode(child, true));
      }
    }
    return to;
  }

  static Element byKey(String tag, String attribute, String key) {
    for (Element element : all(data, tag)) {
      if (element.getAttribute(attribute).equals(key)) {
        return element;
      }
    }
    throw new IllegalArgumentException(attribute + " " + key + " is not in the registry");
  }

  static String text(Element element, String name) {
    NodeList found = element.getElementsByTagName(name);
    return element.hasAttribute(name) ? element.getAttribute(name)
        : found.getLength() > 0 ? found.item(0).getTextContent().trim() : "";
  }

  static List<Element> all(Element parent, String tag) {
    NodeList found = parent.getElementsByTagName(tag);
    List<Element> list = new ArrayList<>();
    for (int i = 0; i < found.getLength(); i++) {
      list.add((Element) found.item(i));
    }
    return list;
  }

  static Element add(Node parent, String tag) {
    Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
    return (Element) parent.appendChild(doc.createElement(tag));
  }
}
