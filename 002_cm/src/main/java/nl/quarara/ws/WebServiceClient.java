package nl.quarara.ws;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.quarara.oxml.OXML;

/**
 * Posts a request object as OXML to a web-service servlet and returns the object that it answers,
 * a String or one of the answer types.
 */
public class WebServiceClient {

	public static Object getObject(String url, Object request, Class<?>... answerTypes) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data");
		OutputStream out = connection.getOutputStream();
		OXML.stream(request, out);
		out.close();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception(url + " answered " + connection.getResponseCode() + " " + connection.getResponseMessage());
		}
		InputStream in = connection.getInputStream();
		try {
			return OXML.parse(in, answerTypes);
		} finally {
			in.close();
		}
	}
}
