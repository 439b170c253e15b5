/*
 * Serves document fetches for GET, POST, PUT and DELETE alike. A multipart body is parsed as an
 * XML-mapped request, and its viewer parameter picks the connector that loads the document. The
 * document bytes, or the error message, are streamed back as XML. Other content types get no
 * response body.
 */
package nl.quarara.cm.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.cm.webservice.DocumentBean;
import nl.quarara.cm.webservice.DocumentRequest;
import nl.quarara.oxml.OXML;

public class CMServiceServlet extends CMServlet {

	private static final long serialVersionUID = -711983488475233597L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, 
																						IOException {
		// All four HTTP verbs route to the same handling.
		handle(request, response, "GET");
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
																						 IOException {
		handle(request, response, "POST");
	}

	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException,
																						IOException {
		handle(request, response, "PUT");
	}

	@Override
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
																						   IOException {
		handle(request, response, "DELETE");
	}

	private void handle(HttpServletRequest request, HttpServletResponse response, String method) throws ServletException, 
																									   IOException {
		try {
			Object requestObject = null;

			// Both checks are exact string matches, so a value carrying parameters, such as
			// "multipart/form-data; boundary=x", takes neither branch.
			if ( "multipart/form-data".equals(request.getHeader("Content-Type"))
				 || "multipart/form-data".equals(request.getContentType())) {
				requestObject = OXML.parse(request.getInputStream(), DocumentRequest.class);
				if ( requestObject instanceof DocumentRequest) {
					DocumentBean documentBean = new DocumentBean();
					ViewerParameter vp = new ViewerParameter(((DocumentRequest)requestObject).getEncodedViewerParameter());
					try {
						// The document id serves both as the fetch key and as the returned name.
						byte[] documentBytes = getConnector(getConfiguration(request), vp).getDocument(vp.getDocumentId());
						documentBean.setName(vp.getDocumentId());
						documentBean.setBytes(documentBytes);
						documentBean.setType("image/tiff");
					} catch (Exception e) {
						// On failure the connector for vp is removed and the message travels
						// inside the bean, so the client still gets an XML reply.
						removeConnector(vp);
						documentBean.setMessage(e.getMessage());
						e.printStackTrace();
					}
					response.setContentType("text/xml");
					OXML.stream(documentBean, response.getOutputStream());
				}
				else {
					response.setContentType("text/xml");
					// A null parse result reports "no input"; any other type reports its class
					// name.
					OXML.stream(
							requestObject == null
								? "no input"
								: "unknown input: " + requestObject.getClass().getName(),
							response.getOutputStream());
				}
			}
		} catch (IOException e) {		   
		    throw e;
		} catch (ServletException e) {
		    throw e;
		} catch(Exception e) {
		    // Other exceptions are wrapped because the servlet methods may throw only IOException
		    // or ServletException.
		    throw new ServletException(e);
		}
	}

}
