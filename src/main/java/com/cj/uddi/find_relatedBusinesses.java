/*
 * JSP tag that asks a UDDI registry for businesses related to one businessKey. doEndTag posts a
 * find_relatedBusinesses request to url via SOAPer. It then saves the reply under id in page
 * scope, or prints it into the page when id is absent.
 */
package com.cj.uddi;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class find_relatedBusinesses extends BodyTagSupport {

  PageContext pageContext;
  private String url;
  private String businessKey;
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

  public void setBusinessKey( String businessKey ) {
    this.businessKey = businessKey;
  }

  public String getBusinessKey() {
    return businessKey;
  }

  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  public int doEndTag() throws JspException {
    String msg = "";

    msg = msg + "<find_relatedBusinesses generic=" + "\"1.0\"" + " xmlns=" + "\"urn:uddi-org:api\">" + "\n";
    // The key is sent as escaped element text, so a < in it becomes &lt;.
    msg = msg + "<businessKey>" + SOAPer.escape(businessKey) + "</businessKey>" + "\n";
    msg = msg + "</find_relatedBusinesses>";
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
    // The attribute fields are cleared after each end tag and again on release.
    dropData();
    // EVAL_PAGE lets the rest of the page run after the reply is delivered.
    return EVAL_PAGE;
  }

  public void release() {
    dropData();
  }

  private void dropData() {
    url = null;
    businessKey = null;
    id = null;
  }

}
