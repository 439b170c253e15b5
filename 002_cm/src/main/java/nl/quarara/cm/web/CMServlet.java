/*
 * Serves an HTTP front end to a content store on an IBM i system. GET requests can return a viewer
 * page, either an HTML applet page or a JNLP file, whose parameters point back at this servlet.
 * They can also stream one document part through a pooled Connector, answer ping and reload, or
 * render self-test and diagnostic pages. POST requests carry multipart annotation uploads that are
 * written back as document parts. getViewerParameter turns every request into a ViewerParameter,
 * and its host/user key indexes two shared tables, one of Connectors and one of prepared SQL
 * statements; both are filled lazily and entries are dropped after failures. applicationBase and
 * applicationContext are computed once from configuration and the first request, and every
 * generated URL is built from them.
 */
package nl.quarara.cm.web;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.Part;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.cm.api.util.Configuration;
import nl.quarara.cm.connector.Connector;
import nl.quarara.util.Scrambler;
import nl.quarara.util.Scrambler2;
import nl.quarara.util.http.DecodedURLParameters;

/**
 *
 * This class provides an interface to the ContentManager HTTP API.
 *
 */

public class CMServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Body returned by the ping and reload requests; the diagnostic page fetches its own ping URL
     * and compares the first line of the reply with this value.
     */
    private static final String OK = "OK";
    /**
     * Used as the page title of every generated page, as the JNLP title, and as the result of
     * getServletInfo, so it also appears in the version comment of the viewer page.
     */
    private static final String TITLE = "UNIT4 Consist Web Viewer 2.19";

    /**
     * Absolute or relative URL of this servlet, made of applicationBase plus the servlet path,
     * computed on the first GET or POST and kept for the servlet's lifetime. It is the form
     * action, the JNLP href and the prefix of every document URL handed to the viewer.
     */
    private String applicationContext = null;
    private String applicationBase = null;

    /**
     * Connector pool keyed by ViewerParameter.getHostUserId(), holding at most one Connector per
     * key; getConnector fills it, and removeConnector and destroy close and drop entries.
     */
    private Hashtable connectors = new Hashtable();
    /**
     * Cache of PreparedStatements on the part table, keyed like the connector pool, so each
     * host/user pair signs on and opens a JDBC connection only on its first query.
     */
    private Hashtable statements = new Hashtable();

    private Configuration cfg = null;
    /**
     * JDBC URL most recently built by getPreparedStatement; it is overwritten on every cache miss
     * and read for the connection and the debug output.
     */
    private String url = null;
    /**
     * Copied from the configuration on each GET; it makes the applet 95% high instead of 100% and
     * adds a Close button below it in the HTML viewer.
     */
    private boolean button = false;

    /**
     * Static and shared by all requests: each GET (test pages excepted) sets it from "debug=on",
     * so one request turns logging on or off for every later request until another GET changes it.
     */
    static boolean debug = false;

    /**
     * Holds the AS400 session created most recently by createConnector; each new connector
     * overwrites it.
     */
    private AS400 as = null;

    /**
     *  Initializes the servlet and calls the  <code>createConfiguration</code> method in order to create
     *  a configuration object.
     *
     */
    public void init(ServletConfig config) throws ServletException{
        // An override of init(ServletConfig) must pass the config to the superclass, otherwise
        // getServletConfig and related calls return nothing usable.
        super.init(config);

        // Loaded once at startup; getConfiguration later returns this same object for every
        // request.
        cfg = createConfiguration(config);
        show("ContentManager servlet is loaded and ready for use! Version: " + getServletInfo());
    }

    /**
     *  Creates the configuration objects by retrieving the params in the web deployment descriptor (web.xml).
     *  Opens the configuration file, reads all config params and creates a configuration object.
     *
     */
    public Configuration createConfiguration(ServletConfig config) {
        // Ignores the ServletConfig and returns the shared Configuration singleton; a subclass can
        // override this to build its own configuration.
        return Configuration.instance();
    }

    /**
     *  Retrieves the configuration object, could optocially looked up in a particular servletcontext or per servlet request.
     *  By default there is one configuration per application, created at load time of the servlet.
     *
     */
    public Configuration getConfiguration(HttpServletRequest request) {
        // The request argument is not used; every request shares the configuration created in
        // init.
        return cfg;
    }

    /**
     *  Closes all open connectors.
     *
     */
    public void destroy() {
        // Runs when the container takes the servlet out of service. closeConnector catches and
        // logs its own failures, so one connector that fails to close does not stop the others
        // from being closed.
        Collection systems = connectors.values();
        for (Iterator iterator = systems.iterator(); iterator.hasNext();) {
            closeConnector((Connector) iterator.next());
        }
    }

    /**
     *  The servlet only receives POST messages when annotations
     *  must be saved.
     *
     */
    public void doPost(
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        if (debug)
            show("ContentManagerServlet received POST request received");

        // The base must exist before the context, because the context URL is built by appending
        // the servlet path to applicationBase.
        if (applicationBase == null) {
            createApplicationBase(request);
        }
        if (applicationContext == null) {
            createApplicationContext(request);
        }

        // Called outside the try block, so a request with no usable parameters ends in an
        // IOException for the container rather than in the status 550 reply below.
        ViewerParameter parameter = getViewerParameter(getConfiguration(request),
                                                       request);
        int action = parameter.getAction();

        try {
            // Only ACTION_ANNOTATIONS is accepted by POST. Any other action becomes an exception
            // whose message is a bundle text followed by the action number, and the catch block
            // reports it to the client.
            switch (action) {
                case ViewerParameter.ACTION_ANNOTATIONS:
                    saveAnnotations(request, response, parameter);
                    break;

                default:
                    throw new Exception(ResourceBundle.getBundle("CM").getString(
                                                "Unsupported_action_Requested_from_servlet")
                                        + Integer.toString(action));
            }
        } catch (Exception e) {
            // Logs which document and part failed before replying with status 550 through
            // sendErrorMessage.
            System.out.println("Error while saving " + parameter.getDocumentId() +
                               " part " + parameter.getPart() + ".");
            e.printStackTrace();
            sendErrorMessage(response, e);
        }
    }

    /**
     *  Returns the application base that is used when creating http url strings.
     *
     */
    private void createApplicationBase(HttpServletRequest request) {
        String host = getConfiguration(request).getHostNameOrIP();
        int port = getConfiguration(request).getHostPort();
        String path = getConfiguration(request).getContextBase();

        // A blank configured context base falls back to the context path of the current request.
        if (path == null || path.trim().length() == 0) {
            path = request.getContextPath();
        }

        if (path != null) {
            // Backslashes become slashes and a leading slash is forced, so a root context ""
            // becomes "/" and "cm\\web" becomes "/cm/web".
            path = path.replace('\\', '/');
            if (! path.startsWith("/")) {
                path = "/" + path;
            }
        }

        // A relative base is used only when neither a host nor a non-negative port is configured;
        // a configured port alone still yields an absolute URL built on the request host.
        if ((host == null 
        		|| host.trim().length() == 0)
            	&& port < 0) {
        	applicationBase = path;
        } else {
            if (host == null 
            		|| host.trim().length() == 0) {
		        // Host resolution cascade: request server name, then the local machine name if
		        // that is "localhost", then the local IP address if the name is still "localhost".
		        // Any exception falls back to the plain request server name.
		        try {
		            host = request.getServerName();
	                if (host == null || "localhost".equals(host)) {
	                	host = InetAddress.getLocalHost().getHostName();	           
	                }
                   if (host == null || "localhost".equals(host)) {
                	   host = InetAddress.getLocalHost().getHostAddress();	           
                   }
		        } catch (Exception ex) {
		            host = request.getServerName();
		        }
            	
            }
            // A negative configured port means that the port of the incoming request is used.
            if (port < 0)
                port = request.getServerPort();

            applicationBase =
                    (request.getScheme() + "://" + host + ":" + port + path);
        } 
    }

    /**
     * Runs the diagnostic chain for the form values isName, isPass and docId. It writes one list
     * item per check, and each check runs only when the one before it succeeded: name resolution
     * of the configured host, JPing, sign-on, three object-existence checks, Connector creation,
     * an optional document read, a request to this servlet itself, driver loading and a database
     * connection.
     */
    private void sendHappyPagePost(HttpServletRequest request,
                                   HttpServletResponse response) throws
            Exception {
        ServletOutputStream out = response.getOutputStream();
        String isName = request.getParameter("isName");
        String isPass = request.getParameter("isPass");
        String docId = request.getParameter("docId");
        OutputStreamWriter writer = new OutputStreamWriter(out);


        writer.write(
                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" +
                "<html><head>" +
                "\t<title>" + TITLE + " happy page, or not so happy page</title>" +
                "<link REL=\"SHORTCUT ICON\" HREF=\"../images/favicon.ico\">" +
                "\t<style type=\"text/css\"><!--" +
                " .error { " +
                "\t   color: red; " +
                "} " +
                ".ok { " +
                "\t   color: blue; " +
                "}" +
                "--></style>" +
                "</head><body>");
        // The form submits with GET and happy=happy, so doGet sends it back here. The fields are
        // refilled through escapeHtml, which writes "null" for a parameter that is absent.
        writer.write("<form action=\"" + applicationContext +
                     "\" ><input type=\"hidden\" value=\"happy\" name=\"happy\">" +
                     "<label>Login (iSeries)<input type=\"text\" name=\"isName\" value=\"" +
                     escapeHtml(isName) + "\" >" +
                     "</label><br><label>Password (iSeries)<input type=\"text\" name=\"isPass\"  value=\"" +
                     escapeHtml(isPass) + "\" >" +
                     "</label><br><label>Docid (optional)<input type=\"text\" name=\"docId\"  value=\"" +
                     escapeHtml(docId) + "\">" +
                     "</label><br><input type=\"submit\" value=\"Test again?\"></form>");
        Object anOkList = null;
        InetAddress[] rechableAdresses;
        try {
            // UnknownHostException from the lookup skips every other check and ends in the catch
            // at the bottom, which writes the same message as the empty-result branch.
            rechableAdresses =
                    InetAddress.getAllByName(getConfiguration(request).getCMHost());
            writer.write("<UL>");
            if (rechableAdresses == null) {
                // can't happen
            } else if (rechableAdresses.length == 0) {
                writeAnErrorForHappy(writer,
                                     "No, the iSeries is not found, check the name of the CM_HOST param.");
            } else {
                int i = 0;
                boolean canBePinged = false;
                for (;
                     i < rechableAdresses.length &&
                     rechableAdresses[i].getHostName().trim().length() > 0 &&
                     rechableAdresses[i].getHostName() != null && !canBePinged;
                     i++, canBePinged = true) {
                }
                if (!canBePinged) {
                    writeAnErrorForHappy(writer,
                                         "No, the iSeries is not reachable, check the network connection..");
                } else {
                    writeAnOkToHappy(writer,
                                     "Yes, the iSeries is reachable via the network...");
                    AS400JPing jping =
                            new AS400JPing(getConfiguration(request).getCMHost(),
                                           99);
                    // Sign-on is attempted only when the JPing to the configured host reports
                    // success.
                    if (!jping.ping()) {
                        writeAnErrorForHappy(writer,
                                             "No, the remote services are not started. You need to start SOCKS.");
                    } else {
                        writeAnOkToHappy(writer,
                                         "Yes, the iSeries is reachable and services are started.");
                        if (debug)
                            System.out.println("Creating AS400 with " +
                                               " host=" +
                                               getConfiguration(request).getCMHost() +
                                               ", user=" +
                                               isName + ", password=****"); // create
                        // Signs on with the credentials typed into the form, not with the
                        // configured ones. setGuiAvailable(false) keeps the toolbox from showing
                        // sign-on prompts on the server.
                        AS400 as400 =
                                new AS400(getConfiguration(request).getCMHost(),
                                          isName, isPass);
                        try {
                            as400.setGuiAvailable(false);
                            as400.connectService(7);
                            // Library objects are addressed as integrated file system paths: a
                            // library named ABC is checked as "/QSYS.LIB/ABC.LIB/".
                            IFSFile ifsFile = new IFSFile(as400, "/QSYS.LIB/" +
                                    getConfiguration(request).getAdapterApiLibrary() +
                                    ".LIB/");
                            if (!ifsFile.exists()) {
                                writeAnErrorForHappy(writer,
                                                     "No, we can\ufffdt find the API. Please check the ADAPTER_LIBRARY param in the config.");
                            } else {
                                writeAnOkToHappy(writer,
                                                 "Yes, the API library exists");
                                // This path is upper-cased, unlike the first check: library "abc"
                                // and program "svc" give "/QSYS.LIB/ABC.LIB/SVC.SRVPGM".
                                ifsFile =
                                        new IFSFile(as400, "/QSYS.LIB/" + getConfiguration(request).getAdapterApiLibrary().
                                                    toUpperCase() + ".LIB/" +
                                                    getConfiguration(request).getAdapterApiServiceProgram().
                                                    toUpperCase() + ".SRVPGM");
                                if (!ifsFile.exists()) {
                                    writeAnErrorForHappy(writer,
                                                         "No, we can\ufffdt find the API. Please check the ADAPTER_SERVICE_PROGRAM param in the config.");
                                } else {
                                    writeAnOkToHappy(writer,
                                                     "Yes, the API exists");
                                    ifsFile =
                                            new IFSFile(as400, "/QSYS.LIB/" + getConfiguration(request).getCMProgramLibrary() +
                                                        ".LIB/");
                                    if (!ifsFile.exists()) {
                                        writeAnErrorForHappy(writer,
                                                             "No, we can\ufffdt find VI. Check the CM_PROGRAM_LIBRARY param.");
                                    } else {
                                        writeAnOkToHappy(writer,
                                                         "Yes, the VI library exists");
                                        try {
                                            Connector con =
                                                    new Connector(as400);
                                            writeAnOkToHappy(writer,
                                                             "Yes, the VI library is found and can be executed");
                                            // When a document id is given, part 1 is read into
                                            // memory, and any non-zero byte count is reported as a
                                            // valid document.
                                            if (docId.trim().length() != 0) {
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                try {
                                                    con.getDocument(baos, docId, 1L, 0L);
                                                    if (baos.size() > 0)
                                                        writeAnOkToHappy(writer,
                                                                         "Yes, the document has an size of " +
                                                                         baos.
                                                                         size() +
                                                                         " seems to be valid.");
                                                    else
                                                        writeAnErrorForHappy(writer,
                                                                             "No, document doesn\ufffdt contain any data.");

                                                } catch (Exception e) {
                                                    writeAnErrorForHappy(writer,
                                                                         "No, we can\ufffdt execute the API. document is not found or is not readable");
                                                }

                                            }

                                            // Calls this servlet over HTTP at applicationContext
                                            // with "?ping". Any exception here, including one from
                                            // building the URL or connecting, is reported by the
                                            // outer catch with the rights message.
                                            HttpURLConnection myConnection =
                                                    (HttpURLConnection)new URL(applicationContext +
                                                            "?ping").openConnection();
                                            myConnection.connect();
                                            if (myConnection.getResponseCode() ==
                                                HttpURLConnection.HTTP_OK) {
                                                BufferedReader in =
                                                        new BufferedReader(new InputStreamReader(myConnection.
                                                        getInputStream()));
                                                // The self-request passes only when the first line
                                                // of the reply equals OK.
                                                if (in.readLine().equals(OK)) {
                                                    writeAnOkToHappy(writer,
                                                                     "Yes, I got a nice response from myself.");
                                                    try {
                                                        Class.forName("com.ibm.as400.access.AS400JDBCDriver");

                                                        writeAnOkToHappy(writer,
                                                                "Yes, I loaded the JDBC driver.");
                                                        try {
                                                            // The connection is opened only to prove that the
                                                            // database named by CM_DATABASE is reachable with
                                                            // the form credentials; its result is not kept.
                                                            DriverManager.
                                                                    getConnection("jdbc:as400://" + getConfiguration(request).getCMHost() + "/" + getConfiguration(request).getCMDatabase(),
                                                                    isName,
                                                                    isPass);
                                                            writeAnOkToHappy(writer,
                                                                    "Yes, I connected to the database.");
                                                        } catch (Exception e) {
                                                            writeAnErrorForHappy(writer,
                                                                    "No, we can\ufffdt connect to the VI database. Please check the CM_DATABASE param.");
                                                        }
                                                    } catch (Exception e) {
                                                        writeAnErrorForHappy(writer,
                                                                    "No, we can\ufffdt find the AS400 JDBC driver please check the jtopen jar..");
                                                    }
                                                    writeAnOkToHappy(writer,
                                                            "All tests done, I\ufffdm happy!!!");
                                                } else {
                                                    writeAnErrorForHappy(writer,
                                                            "No, we can\ufffdt find me. No response from me. Check the CM_CONTEXTPATH param");

                                                }
                                            } else {
                                                writeAnErrorForHappy(writer,
                                                        "No, we can\ufffdt find me. Check the CM_CONTEXTPATH param");

                                            }
                                        } catch (Exception e) {
                                            writeAnErrorForHappy(writer,
                                                                 "No, we can\ufffdt execute the API. Check the rights.");
                                        }
                                    }
                                }
                            }
                        } catch (PropertyVetoException e) {
                            // A PropertyVetoException from setGuiAvailable is only printed, and no
                            // list item is written for it.
                            e.printStackTrace();
                        }
                        catch (AS400SecurityException e) {
                            writeAnErrorForHappy(writer,
                                                 "No, we can\ufffdt sign in, check the username and password");
                        }
                        catch (IOException e) {
                            writeAnErrorForHappy(writer,
                                                 "No, can\ufffdt connect to the server, is Socks started?");
                        }

                        // Runs after every outcome of the sign-on block, because that block
                        // catches its own checked exceptions.
                        as400.disconnectAllServices();
                    }
                }
            }
        } catch (UnknownHostException e) {
            writeAnErrorForHappy(writer,
                                 "No, the iSeries is not found, check the name of the CM_HOST param.");
        }
        // Closing the writer also closes the response stream, so the doGet close that follows acts
        // on a stream that is already closed.
        writer.write("</UL>");
        writer.write("</body></html>");
        writer.flush();
        writer.close();
    }

    /**
     * Starts a list item styled by the "error" class; the text is written as given, so callers
     * pass fixed strings only.
     */
    private void writeAnErrorForHappy(OutputStreamWriter writer, String error) throws
            IOException {
        writer.write("<LI class=\"error\">");
        writer.write(error);
    }


    /**
     *  Let the servlet create a document/annotation pair and send it over the stream to the browser.
     *  Of called an exception occurs or for some reason the operation failes an error will be send.
     *
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws
            ServletException, IOException {
        if (debug)
            show("ContentManager servlet GET request received!.");
        // Test pages are served before the configuration, base URL or debug flag are touched, so
        // they work even when those settings are incomplete.
        if (request.getParameter("testpage") != null ||
            request.getParameter("test") != null) {
            sendTestPage(request, response);
            return;
        }

        Configuration configuration = getConfiguration(request);
            button = configuration.button();

        if (applicationBase == null) {
            createApplicationBase(request);
        }

        if (applicationContext == null) {
            createApplicationContext(request);
        }
        try {
            // Recomputed on every GET that reaches this point; any request without "debug=on"
            // turns logging off again for all requests.
            debug =
                    (request.getParameter("debug") != null
                     && request.getParameter("debug").equals("on"));
            // Dispatch order: reload, ping, happy, empty_doc, then the action encoded in the
            // viewer parameters; the first parameter present wins. Reload re-reads the
            // configuration and answers OK as plain text.
            if (request.getParameter("reload") != null) {
                OutputStreamWriter out = new OutputStreamWriter(response.getOutputStream());

                // Set content type
                response.setContentType("text/plain");
                configuration.reload();
                out.write(OK);
                out.flush();
            } else if (request.getParameter("ping") != null) {
                OutputStreamWriter out =
                        new OutputStreamWriter(response.getOutputStream());

                // Set content type
                response.setContentType("text/plain");
                out.write(OK);
                out.flush();
            } else if (request.getParameter("happy") != null) {
                // "happy=happy" runs the checks with the submitted values; any other value of
                // happy shows the empty form.
                if (request.getParameter("happy").equals("happy")) {
                    sendHappyPagePost(request, response);
                } else {
                    sendHappyPageStart(response.getOutputStream());
                }
            } else if (request.getParameter("empty_doc") != null) {
                // An empty ViewerParameter has a blank document id, so sendViewer writes only the
                // fixed part of the viewer and the closing tags.
                sendViewer(request, response,
                           new ViewerParameter("", "", "", "", false));
            } else {
                ViewerParameter parameter =
                        getViewerParameter(configuration, request);
                int action = parameter.getAction();

                // GETs with ACTION_LOAD_DOCUMENT and with ACTION_ANNOTATIONS both stream a stored
                // part; the viewer fetches existing annotations with the same mechanism it uses
                // for document parts.
                switch (action) {
                    case ViewerParameter.ACTION_LOAD_DOCUMENT:
                    case ViewerParameter.ACTION_ANNOTATIONS:
                        //continue to document or note
                        if (debug)
                            show("ContentManager loading document or note!");
                        sendDocument(request, response, parameter);
                        break;
                    case ViewerParameter.ACTION_LOAD_VIEWER:
                        if (debug)
                            show("ContentManager servlet will send the viewer!.");
                        sendViewer(request, response, parameter);
                        break;

                    default:
                        throw new Exception(ResourceBundle.getBundle("CM").getString(
                                                    "Unsupported_action_Requested_from_servlet ")
                                            + Integer.toString(action));
                }
            }
        } catch (IOException e) { //we kunnen de IOExceptions maar beter weer
                throw e; 	// naar Tomcat sturen, dat is een beter foutpatroon,
            //we kunnen ze best als IOExceptions bewaren
        } catch (ServletException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e.getMessage(), e);
        }
        // Reached only on success; any branch that throws leaves closing the stream to the
        // container.
        response.getOutputStream().close();
    }

    private void writeAnOkToHappy(OutputStreamWriter writer, String text) throws
            IOException {
        // Same markup as writeAnErrorForHappy, but with the "ok" class.
        writer.write("<LI class=\"ok\">");
        writer.write(text);
    }

    private void sendHappyPageStart(OutputStream out) throws IOException {

        // The writer is flushed but not closed; doGet closes the response stream after this method
        // returns.
        OutputStreamWriter writer = new OutputStreamWriter(out);


        writer.write(
                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" +
                "<html><head>" +
                "\t<title>" + TITLE + " happy page, or not so happy page</title>" +
                "\t<link REL=\"SHORTCUT ICON\" HREF=\"../images/favicon.ico\"> <style type=\"text/css\"><!--" +
                " error { " +
                "\t   color: red; " +
                "} " +
                "ok { " +
                "\t   color: blue; " +
                "}" +
                "--></style>" +
                "</head><body>");
        writer.write("<form action=\"" + applicationContext +
                     "\" ><input type=\"hidden\" value=\"happy\" name=\"happy\">" +
                     "<label>Login (iSeries)<input type=\"text\" name=\"isName\" >" +
                     "</label><br><label>Password (iSeries)<input type=\"text\" name=\"isPass\" >" +
                     "</label><br><label>Docid (optional)<input type=\"text\" name=\"docId\" >" +
                     "</label><br><input type=\"submit\" value=\"Happy?\"></form>");

        writer.write("</body></html>");
        writer.flush();
    }

    /**
     *  Returns the default testpage.
     *
     */
    private void sendTestPage(HttpServletRequest request,
                              HttpServletResponse response) throws IOException {
        // The form fields system, user, passw and docid match the simple parameters read by
        // getViewerParameter. Submitting them opens a new window with a plain viewer request,
        // because testpage is not sent again.
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        out.write(
                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        out.write(
                "<html>\n\t<head>\n\t\t<title>" + TITLE + " test page</title><link REL=\"SHORTCUT ICON\" HREF=\"../images/favicon.ico\">\n\t</head>\n\t<body>" +
                "\n\t\t<center>");
        // A slash is inserted only when the context path does not end with one and the servlet
        // path does not start with one: "/cm" and "/view" give "/cm/view", while "/cm" and "view"
        // give "/cm/view" as well.
        out.write("\n\t\t\t<form action=\"" + request.getContextPath() +
                  (!request.getContextPath().endsWith("/") && !
                  request.getServletPath().startsWith("/") ? "/" : "") +
                request.getServletPath() + "\" target=\"_blank\"><table bgcolor=\"#aaccff\">");
        out.write(
                "\n\t\t\t\t<tr><td colspan=\"2\"><center><h1>Test " + TITLE + "<h1></center></td></tr>");
        out.write(
                "\n\t\t\t\t<tr><td width=\"150px\"align=\"left\">CM System i </td><td><input type=\"text\"  name=\"system\"/></td></tr>");
        out.write(
                "\n\t\t\t\t<tr><td align=\"left\">User </td><td><input type=\"text\"  name=\"user\"/></td></tr>");
        out.write(
                "\n\t\t\t\t<tr><td align=\"left\">Password </td><td><input type=\"password\"  name=\"passw\"/></td></tr>");
        out.write(
                "\n\t\t\t\t<tr><td align=\"left\">Document id </td><td><input type=\"text\"  name=\"docid\"/></td></tr>");
        out.write(
                "\n\t\t\t\t<tr><td colspan=\"2\"><center><input type=\"submit\" value=\"Show\"></center></td></tr>\n\t\t\t</table></form>\n\t\t</center>\n\t</body>\n</html>");
        // Ends the response here; doGet returns right after this call without closing the stream
        // itself.
        out.close();

    }

    /**
     *  Sends the requested document/cm annotation to the browser. Called from the servlet when
     *  a document or note is requested.
     *
     */
    private synchronized void sendDocument(HttpServletRequest request,
                                           HttpServletResponse response,
                                           ViewerParameter parameter) throws
            Exception {
        Configuration cfg = getConfiguration(request);

        if (debug)
            show("CMServlet sending document now. DocId=" +
                 parameter.getDocumentId());
        try {
            // The connector comes from the pool under the parameter's host/user key, and a new one
            // is created when that key is absent or its connector is no longer valid.
            Connector connector = getConnector(cfg, parameter);
            String documentId = parameter.getDocumentId();
            int part = parameter.getPart();

            // The part travels as raw bytes; the content type must be set before
            // connector.getDocument starts writing to the response stream.
            response.setContentType("application/octet-stream");
            connector.getDocument(response.getOutputStream(), documentId, part,
                                  0L);
        } catch (IOException ex) {
            // When the IOException message contains "EAO", the same document is requested once
            // more through getConnector. If that retry fails, the connector is dropped and the
            // retry's error propagates; for any other IOException the connector is dropped. Both
            // branches end by rethrowing ex.
            if (ex.getMessage().indexOf("EAO") > -1) {
                try {
                    Connector con = getConnector(cfg, parameter);

                    con.getDocument(response.getOutputStream(),
                                    parameter.getDocumentId(),
                                    parameter.getPart(), 0L);
                } catch (Exception ex2) {
                    removeConnector(parameter);
                    throw ex2;
                }
            } else {
                removeConnector(parameter);
            }
            throw ex;
        } catch (Exception ex) {
            // Any non-IO failure drops the pooled connector, so the next request for this
            // host/user opens a fresh session.
            removeConnector(parameter);
            throw ex;
        }
        response.getOutputStream().flush();
    }

    private void createApplicationContext(HttpServletRequest request) {
        if (applicationBase == null) {
            createApplicationBase(request);
        }

        String path = getConfiguration(request).getContextPath();
        if (path == null || path.trim().length() == 0) {
            path = request.getServletPath();
        }

        if (path != null) {
            path = path.replace('\\', '/');
            // A slash is added only when neither side supplies one, so a base ending in "/" with
            // path "viewer" does not become a double slash.
            if (! applicationBase.endsWith("/") && ! path.startsWith("/")) {
                path = "/" + path;
            }
        }

        applicationContext = applicationBase + path;
    }

    /**
     * Reads the multipart body and stores each uploaded file part. A part whose file name carries
     * an encoded reference overwrites the document part it names. Any other file either overwrites
     * the first existing part of the request's type or, when none exists, becomes a new
     * annotation. Any failure drops the connector and rethrows.
     */
    private void saveAnnotations(HttpServletRequest request,
                                 HttpServletResponse response,
                                 ViewerParameter parameter) throws Exception {
        if (debug)
            show("CMServlet::savedocument entry");

        try {
            Configuration cfg = getConfiguration(request);
            // Marker that separates the encoded reference in an uploaded file name: everything
            // after the last "?" + PARAMETER_ID + "=" is decoded as a ViewerParameter. When the
            // marker is absent, lastIndexOf yields -1 and the substring starts at the marker
            // length minus one.
            String endOfBoundary = "?" +
                                   DecodedURLParameters.PARAMETER_ID + "=";
            // Integer.MAX_VALUE as the size limit means the parser imposes no practical cap on the
            // request body.
            MultipartParser multipartparser =
                    new MultipartParser(request, Integer.MAX_VALUE);
            Part part;

            while ((part = multipartparser.readNextPart()) != null)
                if (!part.isParam() && part.isFile()) {
                    FilePart filepart = (FilePart)part;
                    ByteArrayOutputStream byteoutput =
                            new ByteArrayOutputStream();
                    InputStream inputstream = filepart.getInputStream();

                    // Copies the upload one byte at a time into memory, because the whole part is
                    // passed as a byte array to the connector.
                    for (int i = inputstream.read(); i != -1;
                         i = inputstream.read())
                        byteoutput.write(i);

                    byte bytes[] = byteoutput.toByteArray();
                    String filename = filepart.getFileName();
                    if (filename != null) { // must be a reference
                        String id = filename.substring(filename.lastIndexOf(endOfBoundary) +
                                                       endOfBoundary.length());
                        if (id != null) {
                            ViewerParameter ref = new ViewerParameter(id);

                            getConnector(cfg, parameter).saveDocument(ref
                                    .getDocumentId(),
                                    ref.getPart(),
                                    bytes, true);
                        }
                        // Referenced uploads end here, so they never reach the annotation lookup
                        // below.
                        continue;
                    }
                    // Looks up the first stored part for this document and the request's type. For
                    // save URLs built by writeHTMLOrJNLPViewerDynamicPart that type is 8, the same
                    // type used to list annotations.
                    long annotationPartNumber =
                            getFirstPartNumber(cfg, parameter);
                    // -1 means that no row matched, so the bytes are stored as a new annotation
                    // under the request's part and type instead of overwriting an existing part.
                    if (annotationPartNumber < 0L) {
                        // not belonging yet to a document, has to be stored as an annotation
                        getConnector(cfg, parameter).creatAnnotation(parameter.
                                getDocumentId(), parameter.getPart(),
                                parameter.getType(),
                                bytes);
                    } else {
                        getConnector(cfg, parameter).saveDocument(parameter.
                                getDocumentId(), annotationPartNumber, bytes,
                                true);
                    }
                }
        } catch (Exception e) {
            removeConnector(parameter);
            throw e;
        }
    }

    private void sendViewer(HttpServletRequest request,
                            HttpServletResponse response,
                            ViewerParameter parameter) throws Exception {
        // The writer uses the platform default encoding, and the HTML branch reports that same
        // encoding in the content type so that the browser decodes the page consistently.
        OutputStreamWriter out =
                new OutputStreamWriter(response.getOutputStream());
        Configuration configuration = getConfiguration(request);
        if (debug) {
            System.out.println("encoding:" + out.getEncoding());
        }

        // The output format comes from configuration, not from the request. Both formats share the
        // dynamic part, which is written only when a document id is present, and the closing
        // markup is always written last.
        if (configuration.getOutputType() == Configuration.JNLP_OUTPUT) {
            response.setContentType("application/x-java-jnlp-file");
            writeJNLPViewer(out, parameter, getConfiguration(request));

            if (parameter.getDocumentId().trim().length() > 0) {
                writeHTMLOrJNLPViewerDynamicPart(configuration, out, parameter);
            }
            writeJNLPClose(out);

        } else {
            response.setContentType("text/html;charset=" + out.getEncoding());
            writeHTMLViewerFixedPart(configuration, out, parameter);
            if (parameter.getDocumentId().trim().length() > 0) {
                writeHTMLOrJNLPViewerDynamicPart(configuration, out, parameter);
            }
            writeHTMLViewerClosingTags(out);
        }

        out.flush();

    }

    private void writeJNLPViewer(OutputStreamWriter out,
                                 ViewerParameter parameter,
                                 Configuration cfg) throws IOException {

        // Each of the three flags follows the same rule: a configured "never" disables it, a
        // configured "always" enables it, and otherwise the request parameter decides, using the
        // configured value as its default.
        boolean editAnnotations =
                !cfg.isEditAnnotationsValueNever() &&
                (cfg.isEditAnnotationsValueAlways() ||
                 parameter.getEditAnnotations(cfg.
                                              editAnnotations()));
        boolean enableLocalSaving =
                !cfg.isSaveLocalValueNever() &&
                (cfg.isSaveLocalValueAlways() ||
                 parameter.isEnableLocalSaving(cfg.
                                               saveLocal()));
        boolean enablePrinting =
                !cfg.isPrintValueNever() &&
                (cfg.isPrintValueAlways() || parameter.isToPrintOrNotToPrint(cfg
                .print()));

        // The JNLP href repeats this servlet URL with the encoded parameters, so a launcher that
        // re-fetches the file receives the same viewer setup; codebase points at applicationBase,
        // where the jar and images are resolved.
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                  "<!-- " +
                  getServletInfo() +
                  " -->" +
                  "<jnlp  spec=\"1.0+\"  codebase=\"" +
                  applicationBase +
                  "\"  href=\"" + applicationContext +
                  "?" +
                  parameter.encode() +
                  "\"> " +
                  "<information> " +
                  " <title>" + TITLE + "</title> " +
                  "<link REL=\"SHORTCUT ICON\" HREF=\"../images/favicon.ico\"/>" +
                  " <vendor>UNIT4 Consist</vendor> " +
                  " <homepage href=\"http://www.viewer-vendor.example\"/> " +
                  " <description>" +
                  "UNIT4 Consist Web Viewer" +
                  "</description> " +
                  " <description kind=\"short\">" +
                  "UNIT4 Consist Web Viewer" + ", viewer </description> " +
                  " <icon href=\"images/icon.jpg\"/> " +
                  " <icon kind=\"splash\" href=\"images/splash.jpg\"/> " +
                  " <offline-allowed/> " +
                  "</information> " +
                  "<security> " +
                  " <all-permissions/> " +
                  "</security> " + "<resources> " +
                  " <j2se version=\"1.5.0_04+\" href=\"http://java.sun.com/products/autodl/j2se\" /> " +
                  " <jar href=\"unit4_consist_viewer.jar\"/> " +
                  "</resources>");
        // The applet-desc element stays open so that writeHTMLOrJNLPViewerDynamicPart can add
        // document parameters before writeJNLPClose ends it.
        out.write("<applet-desc documentBase =\"" + applicationContext +
                  "\" name =\"" +
                  TITLE +
                  " \" main-class=\"unit4_consist_viewer\" width=\"1024\" height =\"700\" > ");
        out.write("<param name=\"bg_color\" VALUE=\"" +
                  cfg.getBackGroundColor() + "\"/>\n");
        out.write("<param name=\"java_arguments\" VALUE=\"-Xmx512m\"/>\n");
        out.write(
                "<param name=\"thumbs_show_warnerrs\" value=\"yes\"/>\n");
        out.write(
                "<param name=\"thumbs_show_annots\" value=\"yes\"/>\n");
        out.write("<param name=\"cp_location\" value=\"bottom\"/>\n");
        out.write("<param name=\"cp_collapsed\" value=\"yes\"/>\n");
        out.write("<param name=\"view_persistence\" value=\"all\"/>\n");
        out.write("<param name=\"interactive_display\" value=\"yes\"/>\n");


        // With fast printing configured, scaling and centering are switched off; otherwise pages
        // are scaled to fit and centered. None of these parameters is written when printing is
        // disabled.
        if (enablePrinting) {
            out.write("<param name=\"fast_printing\" value=\"yes\"/>\n");
            if (cfg.getFastPrint()) {
                out.write(
                        "<param name=\"print_scale_to_fit\" value=\"no\"/>\n");
                out.write("<param name=\"print_center\" value=\"no\"/>\n");
            } else {
                out.write(
                        "<param name=\"print_scale_to_fit\" value=\"yes\"/>\n");
                out.write("<param name=\"print_center\" value=\"yes\"/>\n");
            }
        }
        out.write("<param name=\"auto_display\" value=\"yes\"/>\n"); // automatically display the loaded doc

        out.write("<param name=\"default_fit\" value=\"width\"/>\n");
        out.write("<param name=\"default_align\" value=\"top\"/>\n");
        out.write(
                "<PARAM NAME=\"doc.load.modca.partsonly\" VALUE=\"yes\"/>");

        // Stamp and annotation-tool parameters are sent only when editing is enabled. The label
        // markup is entity-escaped here because the value sits inside an XML attribute.
        if (editAnnotations) {
            out.write(
                    "<param name=\"stamp1_label\" value=\"&lt;B&gt;URGENT&lt;/B&gt;\"/>\n");
            out.write(
                    "<param name=\"stamp1_text\" value=\"&lt;B&gt;  URGENT!!!  &lt;/B&gt;\"/>\n");
            out.write(
                    "<param name=\"stamp1_font_face\" value=\"Arial\"/>\n");
            out.write(
                    "<param name=\"stamp1_point_size\" value=\"184\"/>\n");
            out.write(
                    "<param name=\"stamp1_options\" value=\"filled,border, pixel_point_units=96\"/>\n");


            // Always initialise the target in the save PARAMS, however unused it may be!
            out.write(
                    "<param name=\"saveannots_ref_url_name\" value=\"ref_url\"/>\n");
            out.write(
                    "<param name=\"saveannots_ref_url_name\" value=\"ref_url\"/>\n");
            out.write("<param name=\"saveannots_doc_url_name\" value=\"doc_url\"/>\n");

            out.write("<param name=\"initial_annotate_mode\" value=\"select\"/>\n"); // pan,annotate, select
            out.write(
                    "<param name=\"ap_ui\" value=\"{{[annotpointertool][annotpenciltool color=blue line_width=5]}{[annotrecthilightertool color=yellow][annotrecttool color=blue line_width=5]}{[annotovaltool color=green line_width=5][annotlinetool color=red line_width=10]}{[annotarrowlinetool color=red line_width=10][annottexttool color=blue pixel_point_units=96 point_size=72 text_alignment=1]}{[annottextprop][annotnotetool color=black 2ndcolor=yellow ]}} [annotrgbcolorpaletteprop] [annotlinewidthpaletteprop] {-[annotcutop][annotcopyop][annotpasteop]} {-[annotmovetobackop][annotmovetofrontop]} {-[annotundoop][annotredoop]} \"/>\n");


        }

        out.write("<param name=\"hide_doc_parts\" value =\"yes\"/>\n");
        out.write("<param name=\"button_type\" value=\"modern\"/>\n");
        out.write(
                "<param name=\"doc_parts_reorderable\" value=\"yes\"/>\n");
        out.write(
                "<param name=\"doc_pages_reorderable\" value=\"yes\"/>\n");

        // The toolbar value starts with the optional buttons and ends with the fixed ones; for
        // example, editing and printing enabled without local saving give "[saveallmodca] [print]
        // [viewpersistence] ...".
        out.write("<param name=\"toolbar_ui\" value=\"");
        if (editAnnotations) {
            out.write("[saveallmodca]");
        }
        if (enableLocalSaving) {
            out.write(" [savefilechoice] ");
        }
        if (enablePrinting) {
            out.write(" [print] ");
        }
        out.write(
                " [viewpersistence] [cplayout] [annotlayout] [rotdoc90][rotdoc180] [findprev][findtext][findnext] \"/>\n");
        out.write(
                "<param name=\"viewer_top_ui\" value=\"R[pagesupermenu][pagebuttons] [rotbuttons] [stamps];[transparentannots] \"/>\n");
        out.write(
                "<param name=\"viewer_left_ui\" value=\"[flyingmag] [bitmap][grayscale][interactivequality] ^[zoomslider]\"/>\n");
        out.write(
                "<param name=\"viewer_right_ui\" value=\"[invertdisplay] [viewpersistence] ^[vertpanscroll]\"/>\n");
        out.write(
                "<param name=\"viewer_bottom_ui\" value=\"[zoomback][zoomsupermenu][zoomin][zoomout][dragzoom][pan][fittowidth][fittoheight][fittowindow]^[horizpanscroll][displaystatus]\"/>\n");

    }

    /**
     * Must follow the dynamic part, because it closes the applet-desc element opened in
     * writeJNLPViewer as well as the document.
     */
    private void writeJNLPClose(OutputStreamWriter out) throws IOException {
        out.write("</applet-desc></jnlp>");

    }

    /**
     * Writes the per-document parameters as self-closed param elements, a form accepted in both
     * the JNLP and the HTML output. It lists type-128 parts as document URLs, then name, license
     * and language, then type-8 parts as annotation URLs, and finally the save URL when editing is
     * allowed.
     */
    private void writeHTMLOrJNLPViewerDynamicPart(Configuration cfg,
            OutputStreamWriter out,
            ViewerParameter parameter) throws Exception {

        String urlstr = applicationContext + "?";

        boolean editAnnotations =
                !cfg.isEditAnnotationsValueNever() &&
                (cfg.isEditAnnotationsValueAlways() ||
                 parameter.getEditAnnotations(cfg.
                                              editAnnotations()));

        // The copy keeps the request's host, library and credentials, so every URL generated from
        // it lets the viewer fetch parts under the same host/user key and therefore the same
        // pooled connector.
        ViewerParameter documentParameter = new ViewerParameter(ViewerParameter.ACTION_LOAD_DOCUMENT,
                parameter.getDocumentId(),
                parameter.getPart(),
                128L,
                parameter.getCMHost(),
                parameter.getCMLibrary(),
                parameter.getUserId(),
                parameter.getPassword(),
                parameter.getUsername());

        ResultSet resultSet = null;
        ResultSet annotSet = null;

        // Uses the cached statement first. On any exception that cache entry is removed and a
        // fresh statement is prepared and executed once; a second failure propagates to the
        // caller.
        try {
            PreparedStatement statement =
                    getPreparedStatement(cfg, parameter);
            statement.setString(1, parameter.getDocumentId());
            statement.setLong(2, documentParameter.getType());
            resultSet = statement.executeQuery();
        } catch (Exception e) {
            statements.remove(parameter.getHostUserId());
            // to be safe, retry with a fresh statement
            PreparedStatement statement =
                    getPreparedStatement(cfg, parameter);
            statement.setString(1, parameter.getDocumentId());
            statement.setLong(2, documentParameter.getType());
            resultSet = statement.executeQuery();
        }

        // Numbers the document URLs: the first row gives doc_url, the second doc_append1_url, the
        // third doc_append2_url, and so on.
        short spinoff = 0;
        while (resultSet.next()) {
            documentParameter.setPart(resultSet.getInt("KPARTNUM"));
            out.write("<param name=\"doc");
            if (spinoff > 0) {
                out.write("_append");
                out.write(String.valueOf(spinoff));
            }
            out.write("_url\" value=\"");
            out.write(urlstr);
            out.write(documentParameter.encode().trim());
            out.write("\"/>\n");
            spinoff++;
        }

        out.write("<param name=\"doc");
        out.write("_name\" value=\"");
        // Only the document id and a language taken from the request are escaped; the license code
        // and the configured language are written as they are.
        out.write(escapeHtml(parameter.getDocumentId()));
        out.write("\"/>\n");

        out.write("<param name=\"fist_license\" value=\"");
        out.write(cfg.getLicenseCode());
        out.write("\"/>\n");

        out.write("<param name=\"default_language\" value=\"");
        // A non-blank language parameter is trimmed and escaped; otherwise the configured viewer
        // language is used.
        out.write(isNullOrEmpty(
                parameter.getLanguage()) ? cfg.getViewerLanguage() :
                  escapeHtml(parameter.getLanguage().trim()));
        out.write("\"/>\n");



        // The same documentParameter is reused for annotations: the type changes to 8 and each row
        // then overwrites its part number.
        documentParameter.setType(8L);

        // The statement is the same cached object as before; under JDBC, running it again closes
        // the earlier ResultSet, which has already been read completely at this point.
        PreparedStatement annotstmt = getPreparedStatement(cfg, parameter);
        annotstmt.setString(1, parameter.getDocumentId());
        annotstmt.setLong(2, documentParameter.getType());
        annotSet = annotstmt.executeQuery();
        short number = 0;

        // Numbering starts at 1, so the first annotation row yields doc_annots1_url.
        while (annotSet.next()) {
            number++;
            documentParameter.setPart(annotSet.getInt("KPARTNUM"));
            out.write("<param name=\"doc_annots");
            out.write(String.valueOf(number));
            out.write("_url\" value=\"");
            out.write(urlstr);
            out.write(documentParameter.encode().trim());
            out.write("\"/>\n");
        }

        // The save URL carries ACTION_ANNOTATIONS, the originally requested part and type 8, which
        // the later POST uses to find the annotation part to overwrite.
        if (editAnnotations) {
            documentParameter.setAction(ViewerParameter.ACTION_ANNOTATIONS);
            documentParameter.setPart(parameter.getPart());
            out.write("<param name=\"saveannots_url\" value=\"");
            out.write(urlstr);
            out.write(documentParameter.encode().trim());
            out.write("\"/>\n");

        }

    }

    private void writeHTMLViewerFixedPart(Configuration cfg,
                                          OutputStreamWriter out,
                                          ViewerParameter parameter) throws
            Exception {

        boolean editAnnotations =
                !cfg.isEditAnnotationsValueNever() &&
                (cfg.isEditAnnotationsValueAlways() ||
                 parameter.getEditAnnotations(cfg.
                                              editAnnotations()));
        boolean enableLocalSaving =
                !cfg.isSaveLocalValueNever() &&
                (cfg.isSaveLocalValueAlways() ||
                 parameter.isEnableLocalSaving(cfg.
                                               saveLocal()));
        boolean enablePrinting =
                !cfg.isPrintValueNever() &&
                (cfg.isPrintValueAlways() || parameter.isToPrintOrNotToPrint(cfg
                .print()));

        parameter.getCpCollapsed(cfg.cpCollapse());
        // Downloads follow the request parameter, with the configured value as its default; the
        // file name defaults to an empty string when none is configured.
        boolean enableSaveDownloads =
          parameter.getSupportDownloads(cfg.supportDownloads());

        // the configured default file name is used on download when supportDownloads is enabled
        String saveDownloadsFilename = "";
        if (cfg.supportDownloadsFilename() != null) {
          saveDownloadsFilename = cfg.supportDownloadsFilename();
        }
        // close.js is loaded from applicationBase, so it resolves only when that base points at
        // this web application.
        out.write("<HTML>" + "<HEAD>" + "<TITLE>" + TITLE + "</TITLE><link REL=\"SHORTCUT ICON\" HREF=\"../images/favicon.ico\">" +
                  "<script src=\"" + applicationBase + "/js_viewer/close.js\"  language=\"javascript\"  type=\"text/javascript\"></script>" +
                  "</HEAD>" + "\n" + "<!--Version: " + getServletInfo() +
                  "-->" + "\n\r ");
        out.write("<body topmargin='0' leftmargin='0' bottommargin='0' rightmargin='0'>" + "\n");

        // Height shrinks to 95% when the Close button form is written after the applet, leaving
        // room for it on the page.
        out.write("<APPLET\tCODEBASE=\"" + applicationBase + "\" " +
                  "CODE=\"unit4_consist_viewer.class\"\t" +
                  "ARCHIVE=\"unit4_consist_viewer.jar\" " +
                  "name=\"viewer\" WIDTH=\"100%\" HEIGHT=\"" +
                  (button ? "95%" : "100%") +
                  "\" mayscript >" + "\n");
        out.write("<PARAM NAME=\"bg_color\" VALUE=\"" +
                  cfg.getBackGroundColor() + "\">" + "\n");
        out.write("<param name=\"java_arguments\" value=\"-Xmx1024m\">\n");

        // Font resources are addressed through applicationBase, just as the applet archive is.
        out.write("<param name=\"resource1_url\" VALUE=\"" + applicationBase +
                  "/fonts/stdfonts.bin\">\n");

        out.write("<param name=\"thumbs_show_warnerrs\" value=\"yes\">\n");
        out.write("<param name=\"thumbs_show_annots\" value=\"yes\">\n");

        if (enableSaveDownloads) {
          out.write("<param name=\"savefile_support_downloads\" value=\"yes\">\n");
          out.write("<param name=\"savefile_downloads_filename\" value=\"" + saveDownloadsFilename +"\">\n");
        }

        out.write("<param name=\"cp_location\" value=\"bottom\">\n");

        out.write(
                "<param name=\"active_local_userprefs\" value=\"cp_collapsed, annottools_hidden,default_fit,default_zoom\">\n");
        out.write("<param name=\"view_persistence\" value=\"all\">\n");

        out.write("<param name=\"fast_printing\" value=\"yes\">\n");

        out.write("<param name=\"auto_display\" value=\"yes\">\n"); // automatically display the loaded doc

        out.write("<param name=\"default_fit\" value=\"width\">\n");
        out.write("<param name=\"default_align\" value=\"top\">\n");
        out.write(
                "<PARAM NAME=\"doc.load.modca.partsonly\" VALUE=\"yes\">");
        // In this HTML applet tag the stamp markup is written raw, unlike the entity-escaped form
        // used in the JNLP output.
        if (editAnnotations) {
            out.write(
                    "<param name=\"stamp1_label\" value=\"<B>URGENT</B>\">\n");
            out.write(
                    "<param name=\"stamp1_text\" value=\"<B>  URGENT!!!  </B>\">\n");
            out.write(
                    "<param name=\"stamp1_font_face\" value=\"Arial\">\n");
            out.write(
                    "<param name=\"stamp1_point_size\" value=\"184\">\n");
            out.write(
                    "<param name=\"stamp1_options\" value=\"filled,border, pixel_point_units=96\">\n");
            // Always initialise the target in the save PARAMS, however unused it may to be!
            out.write(
                    "<param name=\"saveannots_ref_url_name\" value=\"ref_url\">\n");
            out.write(
                    "<param name=\"saveannots_ref_url_name\" value=\"ref_url\">\n");
            out.write(
                    "<param name=\"saveannots_doc_url_name\" value=\"doc_url\">\n");
            out.write(
                    "<param name=\"initial_annotate_mode\" value=\"select\">\n"); // pan,annotate, select
            out.write(
                    "<param name=\"ap_ui\" value=\"{{[annotpointertool][annotpenciltool color=blue line_width=5]}{[annotrecthilightertool color=yellow][annotrecttool color=blue line_width=5]}{[annotovaltool color=green line_width=5][annotlinetool color=red line_width=10]}{[annotarrowlinetool color=red line_width=10][annottexttool color=blue pixel_point_units=96 point_size=72 text_alignment=1 ]}{[annottextprop][annotnotetool color=black 2ndcolor=yellow pixel_point_units=96 point_size=26 ]}} [annotrgbcolorpaletteprop] [annotlinewidthpaletteprop] {-[annotcutop][annotcopyop][annotpasteop]} {-[annotmovetobackop][annotmovetofrontop]} {-[annotundoop][annotredoop]} \">\n");
        }

        // Document parts are shown in the HTML viewer but hidden in the JNLP viewer.
        out.write("<param name=\"hide_doc_parts\" value =\"no\">\n");

        out.write("<param name=\"button_type\" value=\"modern\">\n");

        out.write(
                "<param name=\"doc_parts_reorderable\" value=\"yes\">\n");

        out.write(
                "<param name=\"doc_pages_reorderable\" value=\"yes\">\n");

        if (enablePrinting) {
            out.write("<param name=\"fast_printing\" value=\"yes\"/>\n");
            if (cfg.getFastPrint()) {
                out.write(
                        "<param name=\"print_scale_to_fit\" value=\"no\"/>\n");
                out.write("<param name=\"print_center\" value=\"no\"/>\n");
            } else {
                out.write(
                        "<param name=\"print_scale_to_fit\" value=\"yes\"/>\n");
                out.write("<param name=\"print_center\" value=\"yes\"/>\n");
            }
        }

        // Built the same way as the JNLP toolbar, so the three flags control the same buttons in
        // both outputs.
        out.write("<param name=\"toolbar_ui\" value=\"");
        if (editAnnotations) {
            out.write("[saveallmodca]");
        }
        if (enableLocalSaving) {
            out.write(" [savefilechoice] ");
        }
        if (enablePrinting) {
            out.write(" [print] ");
        }
        out.write(
                " [viewpersistence] [cplayout] [annotlayout] [rotdoc90][rotdoc180] [findprev][findtext][findnext] \">\n");
        out.write(
                "<param name=\"viewer_top_ui\" value=\"R[pagesupermenu][pagebuttons] [rotbuttons] [stamps];[transparentannots] \">\n");
        out.write(
                "<param name=\"viewer_left_ui\" value=\"[flyingmag] [bitmap][grayscale][interactivequality] ^[zoomslider]\">\n");
        out.write(
                "<param name=\"viewer_right_ui\" value=\"[invertdisplay] [viewpersistence] ^[vertpanscroll]\">\n");
        out.write(
                "<param name=\"viewer_bottom_ui\" value=\"[zoomback][zoomsupermenu][zoomin][zoomout][dragzoom][pan][fittowidth][fittoheight][fittowindow]^[horizpanscroll][displaystatus]\">\n");

    }

    /**
     * Write errors are printed and swallowed, so sendViewer still reaches its flush.
     */
    private void writeHTMLViewerClosingTags(OutputStreamWriter out) {
        try {
            out.write("</APPLET>\n");
            // The Close button sets window.opener to itself before calling window.close.
            if (button)
  	        out.write("<form><input type=button onClick='window.opener=self;window.close()' value='Close'></form>");
            out.write("</BODY>\n");
            out.write("</HTML>\n");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects the part number of each type-128 row for the document, in the order the query
     * returns them, as an array of Long.
     */
    private Long[] getPartNumbers(Configuration cfg,ViewerParameter parameter) throws Exception {
        ArrayList partList = new ArrayList(2);
        PreparedStatement stmt =
            getPreparedStatement(cfg,parameter);
        stmt.setString(1, parameter.getDocumentId());
        stmt.setLong(2, 128L);
        ResultSet resultSet = stmt.executeQuery();
        while (resultSet.next()) {
            partList.add(new Long(resultSet.getInt("KPARTNUM")));
        }
        return (Long[]) partList.toArray(new Long[partList.size()]);
    }

    /**
     * Returns the part number of the first row that matches the document id and the parameter's
     * type, or -1 when there is none; later rows are ignored.
     */
    private long getFirstPartNumber(Configuration cfg, ViewerParameter parameter) throws
            Exception {
        PreparedStatement stmt =
                getPreparedStatement(cfg, parameter);
        stmt.setString(1, parameter.getDocumentId());
        stmt.setLong(2, parameter.getType());
        ResultSet resultSet = stmt.executeQuery();
        long partNumber = -1;

        if (resultSet.next()) {
            partNumber = new Long(resultSet.getInt("KPARTNUM"));
        }

        return partNumber;
    }

    private void sendErrorMessage(HttpServletResponse response, Exception e) throws
            IOException {
        // Replies with the non-standard status 550 and the exception's toString as the message, so
        // the client sees both the exception class and its text.
        response.sendError(550, e.toString());
    }

    /**
     *  Returns a short description of the servlet.
     *
     */
    public String getServletInfo() {
        return TITLE;
    }

    /**
     * Log output goes to standard out, next to the stack traces printed elsewhere in this class.
     */
    private void show(String msg) {
        System.out.println(msg);
    }

    // Escapes text for use inside HTML attribute values
    private static String escapeHtml(String text) {
        // Null becomes the literal text "null", which is what the diagnostic form shows for absent
        // fields.
        if (text == null) {
            return "null";
        }
        StringBuffer buffer = new StringBuffer(text.length());
        // Replaces the five characters that matter inside quoted attributes: for example, a"b<c
        // becomes a&quot;b&lt;c.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\'':
                    buffer.append("&#39;");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }

    protected ViewerParameter getViewerParameter(Configuration cfg,
            HttpServletRequest request) throws
            IOException {
        // Two request forms are accepted: a single encoded value under PARAMETER_ID, or separate
        // plain fields that are encoded here and then decoded by the same ViewerParameter
        // constructor.
        String Id[] = request.getParameterValues(DecodedURLParameters.
                PARAMETER_ID);

        if (Id == null) {     // no encoded parameter, pure simple parameters are used
            String docId[] = request.getParameterValues("docid");
            String scrambledDocId[] = request.getParameterValues("docidx"); // scrambled variant
            String system[] = request.getParameterValues("system");
            String user[] = request.getParameterValues("user");
            String password[] = request.getParameterValues("passw");
            String enablePrinting[] =
                    request.getParameterValues("enablePrinting");
            String enableEditingAnnotations[] =
                    request.getParameterValues("enableEditingAnnotations");
            String enableLocalSaving[] =
                    request.getParameterValues("enableLocalSaving");


            // Missing flags become "", which getBoolean maps to null, meaning that the request
            // states no preference and the configured default applies.
            if (enablePrinting == null || enablePrinting.length == 0) {
                enablePrinting = new String[] { "" };
            }
            if (enableEditingAnnotations == null ||
                enableEditingAnnotations.length == 0) {
                enableEditingAnnotations = new String[] { "" };
            }
            if (enableLocalSaving == null || enableLocalSaving.length == 0) {
                enableLocalSaving = new String[] { "" };
            }
            // A missing system becomes null, so createConnector and getPreparedStatement fall back
            // to the configured host.
            if (system == null || system.length == 0) {
                system = new String[] { null };
            }


            // At least one of docid, docidx, user or passw must be present; a request with none of
            // them is rejected with an IOException.
            if ((docId == null || docId.length == 0) &&
                (scrambledDocId == null || scrambledDocId.length == 0) &&
                (user == null || user.length == 0) &&
                (password == null || password.length == 0)) {

                show("CMServlet::getViewerParameter - ERROR: NO ViewerParameter argument!");
                throw new IOException(
                        "getViewerParameter - ERROR: NO ViewerParameter argument!");
            } else {
                if (debug)
                    System.out.println("info:");
                if (debug)
                    System.out.println("sytem: " + (system != null &&
                                       system.length != 0 ? system[0] : ""));
                if (debug)
                    System.out.println("user: " + (user != null &&
                                       user.length != 0 ? user[0] : ""));
                if (debug)
                    System.out.println("passw: " + (password != null &&
                                       password.length != 0 ? "****" : ""));
                if (debug)
                    System.out.println("docid: " + (docId != null &&
                                       docId.length != 0 ? docId[0] : ""));
                if (debug)
                    System.out.println("docidx: " + (scrambledDocId != null &&
                                       scrambledDocId.length != 0 ? scrambledDocId[0] : ""));
                if (debug)
                    System.out.println("enablePrinting: " + (enablePrinting != null &&
                                       enablePrinting.length != 0 ? enablePrinting[0] : ""));
                if (debug)
                    System.out.println("enableLocalSaving: " + (enableLocalSaving != null &&
                                       enableLocalSaving.length != 0 ? enableLocalSaving[0] : ""));
                if (debug)
                    System.out.println("enableEditingAnnotations: " + (enableEditingAnnotations != null &&
                                       enableEditingAnnotations.length != 0 ?
                                       enableEditingAnnotations[0] : ""));

               // the only two possible combinations
                try {  // first try
                    // first implementatoin provides scrambled variant
                    String pmDocId;
                    // The scrambled docidx is preferred over the plain docid; the password is
                    // always unscrambled in this first attempt.
                    if (scrambledDocId != null && scrambledDocId.length > 0) {
                    	pmDocId = unscramble( scrambledDocId[0]);// preffered
                    } else {
                    	pmDocId = docId[0]; // back up
                    }

                    // When unscrambling or building the parameter throws, the catch below retries
                    // with the raw docid and password exactly as they were sent.
                    String pmPassword =  unscramble (password[0]);

                        // The user value is passed twice, once as the user and once as the user
                        // id.
                        return new ViewerParameter(getEncodedParms(pmDocId, system[0], user[0],
                                                                                     pmPassword, user[0],
                                                                                     enablePrinting[0],
                                                                                     enableEditingAnnotations[0],
                                                                                     enableLocalSaving[0]));
                } catch (Exception e) {
                    try {                       // second implementation provides encoded variant
                        return new ViewerParameter(getEncodedParms(docId[0], system[0], user[0],
                                                                                     password[0], user[0],
                                                                                     enablePrinting[0],
                                                                                     enableEditingAnnotations[0],
                                                                                     enableLocalSaving[0]));
                } catch (Exception e1) {
                    // If the second attempt also fails, control falls through to the encoded
                    // branch, where the null Id array makes Id[0] fail and the error reaches the
                    // caller as an IOException.
                    e1.printStackTrace();
                }
            }
            }

        }
        try {
            // The encoded form uses only the first value of the parameter, with surrounding
            // whitespace trimmed.
            return new ViewerParameter(Id[0].trim());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    private String unscramble (String encoded) {
       try {
             // Scrambler is tried first; any exception from it switches to Scrambler2, and an
             // exception from Scrambler2 propagates to the caller.
             return  Scrambler.unscramble(encoded);

         } catch (Exception e) {
               return Scrambler2.unscramble (encoded);
         }
    }
    private String getEncodedParms(String docId, String system, String user,String password, String userId,
                                String enablePrinting, String enableEditingAnnotations, String enableLocalSaving) throws
            Exception {
       

        // The three flags are passed as Boolean objects, so null is kept distinct from false.
        ViewerParameter viewerParameter = new ViewerParameter(docId, system, null, user, password, userId,
                             getBoolean(enableEditingAnnotations),
                             getBoolean(enablePrinting),
                             getBoolean(enableLocalSaving));
        // encode returns the parameter name followed by one separator character and the value; the
        // substring cuts off the name and that separator, leaving only the value that
        // ViewerParameter(String) decodes.
        String encoded = viewerParameter.encode();
        return encoded.substring(ViewerParameter.PARAMETER_ID.length()+1);
    }

    private Boolean getBoolean(String value) {
        // "true" and "yes" give TRUE, "false" and "no" give FALSE, ignoring case; anything else,
        // null and "" included, gives null.
        if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(value) ||
                   "no".equalsIgnoreCase(value)) {
            return Boolean.FALSE;
        }
        return null;
    }


    // ---------------------------------------------------------------------

    /**
     *  Retrieves a connector for the current system and userprofile, if possible the connector is
     *  taken from a preloaded connector pool.
     * 	Connectors are used to get access to the contentmanager database.
     *
     */
    protected Connector getConnector(Configuration cfg, ViewerParameter parameter) throws
            Exception {
        // An invalid pooled connector is closed and dropped before a replacement is created. The
        // new connector is stored under the same host/user key, so later calls for that key reuse
        // it.
        Connector connector = (Connector) connectors.get(parameter.getHostUserId());
        if (connector != null && !connector.isValid()) {
            removeConnector(parameter);
            connector = null;
        }
        if (connector == null) {
            connector = createConnector(cfg, parameter);
            connectors.put(parameter.getHostUserId(), connector);
        }

        return connector;
    }

    /**
     *  Close a Connector and remove it from the connectorpool.
     *
     */
    protected void removeConnector(ViewerParameter parameter) {
        // Closes the pooled connector and then removes its key; nothing happens when the key has
        // no entry. The statement cache is not touched.
        Connector connector = (Connector) connectors.get(parameter.getHostUserId());
        if (connector != null) {
            closeConnector(connector);
            connectors.remove(parameter.getHostUserId());
        }
    }

    /**
     *  Close a Connector and exeception and do a printstacktrace.
     *
     */
    protected void closeConnector(final Connector connector) {
        try {
            // Failures are logged rather than thrown, so callers such as destroy and
            // removeConnector always finish their own work.
            connector.close();
        } catch (Exception ex) {
            System.out.println(
                    "CMServlet: Closing connector failed! Error=" +
                    ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     *  Creates a new connector for the current system and userprofile.
     *
     */
    private Connector createConnector(Configuration cfg, ViewerParameter parameter) throws
            Exception {
        // A non-blank host from the request takes precedence over the configured host.
        String host = parameter.getCMHost() != null &&
                      parameter.getCMHost().trim().length() !=
                      0 ? parameter.getCMHost() : cfg.getCMHost();
        try  //try to connect to iseries
        {

            if (debug)
                System.out.println("Creating AS400 with " + " host=" + host +
                                   ", user=" + parameter.getUserId() +
                                   ", password=****"); // create
            as = new AS400(host, parameter.getUserId(),
                           parameter.getPassword());
            as.setGuiAvailable(false);
            as.connectService(7);

            // If the service is not connected after connectService, a ServletException is raised;
            // the catch below wraps it again, so callers always receive a ServletException whose
            // cause holds the original error.
            if (as.isConnected(7)) //check if user is valid
            {
                // The configured timeout is multiplied by 3,600,000 ms, so a value of 2 gives a
                // socket timeout of 7,200,000 ms, that is two hours.
                as.getSocketProperties().setSoTimeout(cfg.getTimeout() * 3600000); // make socket timeout
                Connector con = new Connector(as);
                return con;

            } else {
                System.out.println(
                        "CMServlet: User not valid, iSeries will not connect");
                throw new ServletException(
                        "CMServlet: Opening ContentManager Connector failed, User not valid");
            }
        } catch (Exception ex) {
            System.out.println(
                    "CMServlet: Opening ContentManager Connector failed! Error=" +
                    ex.getMessage());
            System.out.println(
                    "CMServlet: Hint: check configuration file! Userprofile for iseries must be subscribed to Contentmanager application!");
            ex.printStackTrace();
            throw new ServletException(
                    "CMServlet: Opening ContentManager Connector failed", ex);

        }

    }

    /**
     *  Gets a cm system i database connection statement.
     *
     */
    private PreparedStatement getPreparedStatement(Configuration configuration, ViewerParameter parameter)
                    throws Exception {
        if (!statements.containsKey(parameter.getHostUserId())) {
            String cascadedHost = !isNullOrEmpty(parameter.getCMHost()) ? parameter.getCMHost() : configuration.getCMHost();
            String cascadedLibrary = !isNullOrEmpty(parameter.getCMLibrary()) ? parameter.getCMLibrary() : configuration.getCMDatabase();
            url = "jdbc:as400://" + cascadedHost + "/" + cascadedLibrary;
            if (debug)
                System.out.println("url " + url + ".....");

            //check user once again
            Class.forName("com.ibm.as400.access.AS400JDBCDriver");
            AS400 as = new AS400(cascadedHost, parameter.getUserId(), parameter.getPassword());
            as.setGuiAvailable(false);
            as.connectService(7);
            if (as.isConnected(7)) {
                if (debug)
                    System.out.println("Creating database connection with " + url + ".....");
                Class.forName("com.ibm.as400.access.AS400JDBCDriver");
                Connection con =
                    DriverManager.getConnection(url, parameter.getUserId(), parameter.getPassword());

                // Selects the object id and part number of every row for one item id and one type;
                // callers bind the document id as parameter 1 and the type (128 for document
                // parts, 8 for annotations) as parameter 2.
                PreparedStatement st =
                    con.prepareStatement(
                        "select KOBJID,KPARTNUM from EKD0317 where KITEMID=? and KAFLTYPE=?");
                // The statement is stored under the same host/user key as the connector pool, and
                // its JDBC connection stays open for as long as the entry stays cached.
                statements.put (parameter.getHostUserId(), st);
            }
        }

        // When the sign-on check fails, nothing is cached and this lookup returns null.
        return (PreparedStatement)statements.get(parameter.getHostUserId());
    }

    private static boolean isNullOrEmpty(String in) {
        // Treats null and strings made only of whitespace alike, so " " counts as empty.
        return in == null || in.trim().length() == 0;
    }
}
