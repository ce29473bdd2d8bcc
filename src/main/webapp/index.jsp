<%@ page contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/WEB-INF/uddi.tld" prefix="uddi" %><%
  // Example page: index.jsp?find=<tag>&url=<registry's url>&key=<search value>
  String find = request.getParameter("find");
  String url = request.getParameter("url");
  String key = request.getParameter("key");
  if ("business".equals(find)) {
%><uddi:find_business url="<%= url %>" name="<%= key %>"/><%
  } else if ("tModel".equals(find)) {
%><uddi:find_tModel url="<%= url %>" name="<%= key %>"/><%
  } else if ("service".equals(find)) {
%><uddi:find_service url="<%= url %>" businessKey="<%= key %>"/><%
  } else if ("binding".equals(find)) {
%><uddi:find_binding url="<%= url %>" serviceKey="<%= key %>"/><%
  } else if ("relatedBusinesses".equals(find)) {
%><uddi:find_relatedBusinesses url="<%= url %>" businessKey="<%= key %>"/><%
  } else if ("stored".equals(find)) {
%><uddi:find_business id="answer" url="<%= url %>" name="<%= key %>"/>stored answer: <%= answer %><%
  } else {
%>find: business, tModel, service, binding, relatedBusinesses or stored<%
  }
%>
