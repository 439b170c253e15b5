/*
 * Sends HTTP requests for the rest of the program: form POSTs, raw PUTs over a socket and
 * multipart uploads, plus URL resolution, a stream opener that reports each redirect, and a local
 * host name lookup. The public post, putFile and uploadFile check one argument and hand off to
 * private do* methods, each of which turns a header Hashtable into a single Cookie header via
 * makeCS. Results go into a caller's Vector as response lines or a status line; on an IOException
 * it is cleared and left with one error line. openStream follows 301/302 itself so a
 * FISTnetResponseDest sees every hop. No state is kept between calls.
 */
package pririVex;

import pririVex.http.FISThttpResponseReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FISTnetUtils {

    /**
     * Joins every entry with a non-null value as "name=value", separated by "; ". For example
     * {a→1, b→null} gives "a=1". Order follows the Hashtable's enumeration, not insertion order.
     * Returns null when no entry qualifies, and callers then send no Cookie header.
     */
    private static String makeCS(Hashtable fields) {
	StringBuffer cookieBuf = null;
	for (Enumeration enumCN = fields.keys(); enumCN.hasMoreElements();) {
	    String cn = (String)enumCN.nextElement();
	    Object co = fields.get(cn);
	    if (co != null) {
		if (cookieBuf == null)
		    cookieBuf = new StringBuffer();
		else
		    cookieBuf.append("; ");
		cookieBuf.append(cn);
		cookieBuf.append("=");
		cookieBuf.append(co.toString());
	    }
	}

	if (cookieBuf != null)
	    return new String(cookieBuf);

	return null;
    }

    /**
     * Sends a form-encoded body and stores each response line in responseLinesDest when it is
     * non-null. Returns true only when the whole exchange finishes without an IOException; a null
     * base returns false before any network access.
     */
    private static boolean doPost(URL base, Hashtable headers, String[] rawDataItems, Hashtable fields,
				  Vector responseLinesDest) {
	if (base == null)
	    return false;

	try {
	    URLConnection conn = base.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    String headerString;
	    if (headers != null &&
		(headerString = makeCS(headers)) != null)
		conn.setRequestProperty("Cookie", headerString);
	    DataOutputStream inputStream = new DataOutputStream(conn.getOutputStream());
	    // Shared by both loops below, so "&" goes between raw items and named fields alike and
	    // never before the first one.
	    boolean firstField = true;
	    if (rawDataItems != null)
		for (int i = 0; i < rawDataItems.length; i++)
		    if (rawDataItems[i] != null) {
			if (firstField)
			    firstField = false;
			else
			    inputStream.writeBytes("&");
			// A raw item is encoded whole, so any "=" or "&" inside it is escaped. The named
			// fields below encode only the value.
			inputStream.writeBytes(URLEncoder.encode(rawDataItems[i].toString()));
		    }
	    if (fields != null) {
		for (Enumeration enumFields = fields.keys(); enumFields.hasMoreElements();) {
		    String fieldName = (String)enumFields.nextElement();
		    Object fieldValue = fields.get(fieldName);
		    if (fieldValue != null) {
			if (firstField)
			    firstField = false;
			else
			    inputStream.writeBytes("&");
			inputStream.writeBytes(fieldName);
			inputStream.writeBytes("=");
			inputStream.writeBytes(URLEncoder.encode(fieldValue.toString()));
		    }
		}
	    }
	    inputStream.flush();
	    // The body must be complete before getInputStream, which sends the request and waits for
	    // the reply.
	    inputStream.close();
	    DataInputStream outputStream = new DataInputStream(conn.getInputStream());
	    String oneLine;
	    while ((oneLine = outputStream.readLine()) != null)
		if (responseLinesDest != null)
		    responseLinesDest.addElement(oneLine);
	    outputStream.close();
	    return true;
	} catch (IOException e) {
	    // Drops any lines already read, so on failure the Vector holds only this one HTML-bolded
	    // error line.
	    if (responseLinesDest != null) {
		responseLinesDest.removeAllElements();
		responseLinesDest.addElement("<B>POST DATA EXCEPTION:</B> " + e);
	    }
	}

	return false;
    }

    /**
     * Writes a PUT request by hand over a plain socket and parses the reply with
     * FISThttpResponseReader. The scheme must be "http"; anything else returns false without
     * connecting.
     */
    private static boolean doPutFile(URL base, Hashtable additionalHeaders, ByteFISTbuffer dataBuffer,
				     Vector responseLinesDest) {
	if (!"http".equalsIgnoreCase(base.getProtocol()))
	    return false;

	String host = base.getHost();
	int port = base.getPort();
	if (port == -1)
	    port = 80;
	Date now = new Date();

	try {
	    Socket sock = new Socket(host, port);
	    InputStream serverInputStream = sock.getInputStream();
	    DataOutputStream serverOutputStream = new DataOutputStream(sock.getOutputStream());
	    serverOutputStream.writeBytes("PUT ");
	    serverOutputStream.writeBytes(base.getFile());
	    serverOutputStream.writeBytes(" HTTP/1.1\r\n");
	    // The port is always included, e.g. "Host: example:80" when the URL gave none.
	    serverOutputStream.writeBytes(new StringBuffer("Host: ").append(host).append(":").append(port).append("\r\n").toString());
	    serverOutputStream.writeBytes(new StringBuffer("Date: ").append(now.toGMTString()).append("\r\n").toString());
	    serverOutputStream.writeBytes("Content-Type: application/octet-stream\r\n");
	    // Content-Length is taken from the buffer, so writeTo must write exactly getLength()
	    // bytes.
	    serverOutputStream.writeBytes(new StringBuffer("Content-Length: ").append(dataBuffer.getLength()).append("\r\n").toString());
	    serverOutputStream.writeBytes("Connection: close\r\n");
	    if (additionalHeaders != null) {
		String cookieString = makeCS(additionalHeaders);
		if (cookieString != null)
		    serverOutputStream.writeBytes(new StringBuffer("Cookie: ").append(cookieString).append("\r\n").toString());
	    }
	    // The blank line ends the headers; the raw bytes follow directly.
	    serverOutputStream.writeBytes("\r\n");
	    
	    dataBuffer.writeTo(serverOutputStream);
	    serverOutputStream.flush();
	    FISThttpResponseReader responseReader = new FISThttpResponseReader(serverInputStream);
	    int statusCode = responseReader.getStatusCode();
	    String message = responseReader.getReasonPhrase();
	    if (responseLinesDest != null)
		responseLinesDest.addElement(new StringBuffer("PUT Status Code: ").append(statusCode).append(" Reason:").append(message).toString());
	    serverOutputStream.close();
	    serverInputStream.close();
	    sock.close();
	    // Integer division tests for a 2xx status: 204 / 100 is 2, so true; 301 / 100 is 3, so
	    // false.
	    return (statusCode / 100 == 2);
	} catch (UnknownHostException e) {
	    if (responseLinesDest != null) {
		responseLinesDest.removeAllElements();
		responseLinesDest.addElement("<B>PUT DATA EXCEPTION:</B> " + e);
	    }
	} catch (IOException e) {
	    if (responseLinesDest != null) {
		responseLinesDest.removeAllElements();
		responseLinesDest.addElement("<B>PUT DATA EXCEPTION:</B> " + e);
	    }
	}

	return false;
    }

    /**
     * Sends a multipart/form-data body: one part per non-null field, then the data as a part named
     * "file". A null filename becomes "".
     */
    private static boolean doUploadFile(URL base, Hashtable additionalHeaders, String filename,
					ByteFISTbuffer dataBuffer, Hashtable fields,
					Vector responseLinesDest) {
	if (base == null)
	    return false;

	if (filename == null)
	    filename = "";

	try {
	    URLConnection conn = base.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);

	    // The boundary is 27 dashes followed by the current time in hex, so it changes from call
	    // to call.
	    String boundary = "---------------------------" + Long.toHexString(System.currentTimeMillis());
	    conn.setRequestProperty("Content-Type", new StringBuffer("multipart/form-data; boundary=").append(boundary).toString());
	    String headerString;
	    if (additionalHeaders != null &&
		(headerString = makeCS(additionalHeaders)) != null)
		conn.setRequestProperty("Cookie", headerString);

	    // Inside the body each delimiter line is "--" plus the boundary declared in the header.
	    boundary = new StringBuffer("--").append(boundary).toString();

	    DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
	    if (fields != null) {
		for (Enumeration enumFields = fields.keys(); enumFields.hasMoreElements();) {
		    String fieldName = (String)enumFields.nextElement();
		    Object fieldValue = fields.get(fieldName);
		    if (fieldValue != null) {
			outputStream.writeBytes(new StringBuffer(boundary).append("\r\n").toString());
			outputStream.writeBytes(new StringBuffer("Content-Disposition: form-data; name=\"").append(fieldName).append("\"\r\n").toString());
			outputStream.writeBytes("\r\n");
			outputStream.writeBytes(fieldValue.toString());
			outputStream.writeBytes("\r\n");
		    }
		}
	    }
	    outputStream.writeBytes(new StringBuffer(boundary).append("\r\n").toString());
	    outputStream.writeBytes(new StringBuffer("Content-Disposition: form-data; name=\"file\"; filename=\"").append(filename).append("\"\r\n").toString());
	    outputStream.writeBytes("Content-Type: application/octet-stream\r\n");
	    outputStream.writeBytes("\r\n");
	    dataBuffer.writeTo(outputStream);
	    outputStream.writeBytes("\r\n");
	    // The final delimiter ends with an extra "--", which closes the multipart body.
	    outputStream.writeBytes(new StringBuffer(boundary).append("--\r\n").toString());
	    outputStream.flush();
	    outputStream.close();
	    DataInputStream inputStream = new DataInputStream(conn.getInputStream());
	    String oneLine;
	    while ((oneLine = inputStream.readLine()) != null)
		if (responseLinesDest != null)
		    responseLinesDest.addElement(oneLine);
	    inputStream.close();
	    return true;
	} catch (IOException e) {
	    if (responseLinesDest != null) {
		responseLinesDest.removeAllElements();
		responseLinesDest.addElement("<B>UPLOAD DATA EXCEPTION:</B> " + e);
	    }
	}

	return false;
    }

    /**
     * Resolves a link against base. Strings starting with "http:", "https:" or "file:" (any case,
     * longer than the prefix), or any string when base is null, are parsed as they stand. Returns
     * null for null input or a string that does not parse.
     */
    public static URL makeURL(URL base, String string) {
	if (string == null)
	    return null;

	int len = string.length();

	if (!((len > 5 && string.substring(0, 5).equalsIgnoreCase("http:")) ||
	      (len > 6 && string.substring(0, 6).equalsIgnoreCase("https:")) ||
	      (len > 5 && string.substring(0, 5).equalsIgnoreCase("file:"))) &&
	    base != null) {
	    try {
		if (len >= 1 &&
		    string.charAt(0) == '/')
		    return new URL(base.getProtocol(), base.getHost(), base.getPort(), string);

		// Swaps "./" for the directory part of base's file. Example: base file "/a/b.html" with
		// "./c.gif" gives sepPos 2 and path "/a/c.gif"; base file "/a/" gives "/a/c.gif" directly.
		if (string.startsWith("./")) {
		    String basePath = base.getFile();
		    if (basePath != null) {
			if (basePath.endsWith("/"))
			    string = new StringBuffer(basePath).append(string.substring(2)).toString();
			else {
			    // With no "/" at all, e.g. an empty path, only the "." is dropped, so "./c.gif"
			    // becomes "/c.gif".
			    int sepPos = basePath.lastIndexOf('/');
			    if (sepPos >= 0)
				string = new StringBuffer(basePath.substring(0, sepPos + 1)).append(string.substring(2)).toString();
			    else
				string = new StringBuffer(basePath).append(string.substring(1)).toString();
			}
		    }

		    return new URL(base.getProtocol(), base.getHost(), base.getPort(), string);
		}

		// otherwise resolve against the directory part of the base URL
		String baseString = base.toString();
		int sepPos = baseString.lastIndexOf('/');
		string = new StringBuffer(baseString.substring(0, sepPos + 1)).append(string).toString();
	    } catch (MalformedURLException e) {
		return null;
	    }
	}

	try {
	    return new URL(string);
	} catch (MalformedURLException e) {
	    // no error reporting - well, at least dbg?
	    return null;
	}
    }

    /**
     * Opens a stream for base. Given headers it adds a Cookie header; given responseDest it also
     * reports redirects, the final code and message, and any error body. The optional opener makes
     * every connection in place of the URL itself.
     */
    public static InputStream openStream(URL base, FISTurlOpener opener, boolean suppressCaches,
					 Hashtable headers, FISTnetResponseDest responseDest)
	throws IOException {
	// With nothing to add or report, no connection is set up by hand.
	if (headers == null &&
	    responseDest == null) {
	    if (opener != null)
		return opener.openStream(base);

	    return base.openStream();
	}

	URLConnection conn;
	URL currentURL = base;
	int redirects = 0;
	if (opener != null)
	    conn = opener.openConnection(base);
	else
	    conn = base.openConnection();
	// Each pass handles one hop. A 301 or 302 with a parsable Location opens a new connection and
	// loops; the 21st redirect (past the JDK's own limit of 20) ends the loop with an exception.
	while (conn != null) {
	    if (suppressCaches)
		conn.setUseCaches(false);
	    String headerString;
	    if (headers != null &&
		(headerString = makeCS(headers)) != null)
		conn.setRequestProperty("Cookie", headerString);

	    // With no response sink, or a non-HTTP connection, the stream is returned at once, with no
	    // redirect handling.
	    if (responseDest == null ||
		!(conn instanceof HttpURLConnection))
		return conn.getInputStream();

	    HttpURLConnection httpConn = (HttpURLConnection)conn;
	    // Automatic redirects are turned off so each hop can be reported and the cookie decision
	    // made here.
	    httpConn.setInstanceFollowRedirects(false);
	    int code = httpConn.getResponseCode();
	    /* handle redirects
	     */
	    if (code == HttpURLConnection.HTTP_MOVED_PERM ||
		code == HttpURLConnection.HTTP_MOVED_TEMP) {
		String locStr = httpConn.getHeaderField("Location");
		if (locStr != null) {
		    URL locURL = null;
		    try {
			// A relative Location does not parse here; the MalformedURLException is swallowed and
			// the 3xx response itself is reported and returned below.
			locURL = new URL(locStr);
			responseDest.addRedirect(code, locStr);
			httpConn.disconnect();
			if (++redirects > 20)
			    throw new ProtocolException("Too many redirects at " + locStr);
			/* the cookie header is set up again on the next pass, retaining
			 * context across a redirect to the same host
			 */
			if (!keepsCookieContext(currentURL, locURL))
			    headers = null;
			currentURL = locURL;
			if (opener != null)
			    conn = opener.openConnection(locURL);
			else
			    conn = locURL.openConnection();
			continue;
		    } catch (MalformedURLException e) {
		    }
		}
	    }

	    // Set before getInputStream, so the sink holds the code even when the next call throws.
	    responseDest.setResponseCode(code);
	    responseDest.setResponseMessage(httpConn.getResponseMessage());
	    try {
		return conn.getInputStream();
	    } catch (IOException e) {
		/* If there is an error stream, some responders return content
		 * describing the issue.
		 */
		InputStream errStrm = httpConn.getErrorStream();
		// Gives the sink any body the server sent with the error before the exception goes on to
		// the caller.
		if (errStrm != null)
		    responseDest.readResponseContent(errStrm);
		throw(e);
	    }
	}
	// Reached only when the connection is null at the loop test.
	return null;
    }

    private static boolean keepsCookieContext(URL from, URL to) {
	String fromHost = from.getHost();
	if (fromHost == null || !fromHost.equalsIgnoreCase(to.getHost()))
	    return false;
	return !("https".equalsIgnoreCase(from.getProtocol()) &&
		 !"https".equalsIgnoreCase(to.getProtocol()));
    }

    public static boolean post(URL base, Hashtable httpHeaderFields, String[] rawDataItems, Hashtable postFields,
			       Vector responseLinesDest) {
	// A null postFields returns false without any request, even when rawDataItems is given.
	if (postFields == null)
	    return false;

	return doPost(base, httpHeaderFields, rawDataItems, postFields, responseLinesDest);
    }

    public static boolean putFile(URL base, Hashtable httpHeaderFields,
				  ByteFISTbuffer srcData, Vector responseLinesDest) {
	// A null buffer returns false before any socket is opened.
	if (srcData == null)
	    return false;

	return doPutFile(base, httpHeaderFields, srcData, responseLinesDest);
    }

    public static boolean uploadFile(URL base, Hashtable httpHeaderFields, String filename,
				     ByteFISTbuffer srcData, Hashtable postFields,
				     Vector responseLinesDest) {
	// A null buffer returns false before any connection is opened.
	if (srcData == null)
	    return false;

	return doUploadFile(base, httpHeaderFields, filename, srcData, postFields,
			    responseLinesDest);
    }

    /**
     * Returns null when the local host cannot be resolved.
     */
    public static String getLocalHostName()
    {
	String name = null;
	try
	{
	    InetAddress addr = InetAddress.getLocalHost();
	    name = addr.getHostName();
	}
	catch (UnknownHostException e)
	{
	    // no error reporting - well, at least dbg?
	}

	return name;
    }
}
