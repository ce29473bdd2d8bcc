/*
 * JSP tag that searches a UDDI registry for tModels by name. doEndTag sends a find_tModel request
 * to url via SOAPer. It keeps the reply in page scope under id, or writes it to the page when id
 * is not set.
 */
package com.cj.uddi;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class find_tModel extends BodyTagSupport {

  PageContext pageContext;
  private String url;
  private String name;
  private String id = null;

  public void setUrl( String url ) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setId( String id ) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }
  
  public int doEndTag() throws JspException {
    String msg = "";

    msg = msg + "<find_tModel generic=" + "\"1.0\"" + " xmlns=" + "\"urn:uddi-org:api\">" + "\n";
    // A null name is sent as the text null, because escape passes it through String.valueOf.
    msg = msg + "<name>" + SOAPer.escape(name) + "</name>" + "\n";
    msg = msg + "</find_tModel>";
    SOAPer soaper = new SOAPer(getUrl(), msg);
    msg = soaper.doPost();
    if (this.id != null) {
      pageContext.setAttribute(this.id, msg, PageContext.PAGE_SCOPE);
    } else {
      try {
        pageContext.getOut().write(msg);
      } catch (Exception ex) {
        throw new JspException(ex.getMessage());
      }
    }
    // Fields are cleared only after the post succeeds; a JspException from doPost leaves them set
    // until release.
    dropData();
    return EVAL_PAGE;
  }

  public void release() {
    dropData();
  }

  private void dropData() {
    url = null;
    name = null;
    id = null;
  }

}
