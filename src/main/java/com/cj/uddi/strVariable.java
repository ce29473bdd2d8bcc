/*
 * For a find tag with an id attribute, declares a new String scripting variable of that name,
 * available after the end tag, where doEndTag stores the reply. Without an id, no variable is
 * declared.
 */
package com.cj.uddi;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable extends TagExtraInfo {

  public strVariable() {
   super();
  }

  public VariableInfo[] getVariableInfo( TagData data ) {

    String id = data.getAttributeString("id");
    if (id == null) {
      return null;
    } else {
      VariableInfo info = new VariableInfo( id,
                    "java.lang.String",
                     true,
                     VariableInfo.AT_END);
      return new VariableInfo[] { info };
    }
  }

}
