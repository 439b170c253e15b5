/*
 * Rewrites a server address so that it points at CMServiceServlet. It then sends a DocumentRequest
 * built from the viewer parameters through WebServiceClient and returns the reply as a
 * DocumentBean.
 */
package nl.quarara.cm.webservice;

import nl.quarara.cm.web.ViewerParameter;
import nl.quarara.ws.WebServiceClient;

public class CMWebServiceClient {

	/** Connect to CM webservice at given location and exchange document.
	 */
	public static DocumentBean getDocument(String server, ViewerParameter viewerParameter) throws Exception {
		// For example, host/app/servlet/CMServlet and host/app both become
		// host/app/servlet/CMServiceServlet.
		if (server.indexOf("CMServiceServlet") < 0) {
			int i = server.indexOf("CMServlet"); 
			if (i >= 0) {
				server = server.substring(0, i) + "CMServiceServlet"; 
			} else {
				// Everything from the first "servlet" onward is replaced.
				i = server.indexOf("servlet");
				if (i < 0) {
					server += (server.endsWith("/") ? "servlet/CMServiceServlet" : "/servlet/CMServiceServlet");
				} else {
					server =server.substring(0, i) + "servlet/CMServiceServlet";
				}
			}
		}
		return (DocumentBean) WebServiceClient.getObject(server, new DocumentRequest(viewerParameter), DocumentBean.class);
	}
}
