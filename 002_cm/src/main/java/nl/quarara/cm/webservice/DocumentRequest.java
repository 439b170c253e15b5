/*
 * Holds viewer parameters as encoded text for the document web-service call, in bean form with an
 * empty constructor and a getter/setter pair.
 */
package nl.quarara.cm.webservice;

import nl.quarara.cm.web.ViewerParameter;

public class DocumentRequest {

	/**
	 * Stays null after the no-argument constructor until the setter is called.
	 */
	private String encodedViewerParameter;
	
	public DocumentRequest() throws Exception {
	}
	
	public DocumentRequest(ViewerParameter vp) throws Exception {
		// keep the encoded form without its first six characters
		this.encodedViewerParameter = vp.encode().substring(6);
	}

	public String getEncodedViewerParameter() {
		return encodedViewerParameter;
	}

	public void setEncodedViewerParameter(String encodedViewerParameter) {
		this.encodedViewerParameter = encodedViewerParameter;
	}

	
	
	
}
