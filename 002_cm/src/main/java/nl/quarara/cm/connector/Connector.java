package nl.quarara.cm.connector;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.CommandCall;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import nl.quarara.cm.api.CloseAPILog;
import nl.quarara.cm.api.SimlibCloseObject;
import nl.quarara.cm.api.SimlibLogoff;
import nl.quarara.cm.api.SimlibLogon;
import nl.quarara.cm.api.SimlibOpenObject;
import nl.quarara.cm.api.SimlibReadObject;
import nl.quarara.cm.api.SimlibResizeObject;
import nl.quarara.cm.api.SimlibStoreNewAnnotation;
import nl.quarara.cm.api.SimlibWriteObject;
import nl.quarara.cm.api.util.Configuration;
import nl.quarara.cm.api.util.ErrorCodes;
import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;

/**
 * Wraps one Simlib session on one AS400 connection. The public operations are synchronized, so
 * calls on one instance run one at a time and share the session handle.
 */
public class Connector {

	/**
	 * Object names are this type letter followed by the name, e.g. "D" + "ABC" gives "DABC".
	 */
	private static String DOCUMENT = "D";
	private static String FOLDER = "F";

	private PVOID sessionHandle = null;
	private AS400 as400 = null;
	private ErrorCodes ec = ErrorCodes.instance();
	private long lastUsed = 0;

	/**
	 * instantiate a new connector
	 * @throws Exception 
	 */
	public Connector(AS400 as400) throws Exception {
		this.as400 = as400;
		
		Configuration config = Configuration.instance();
		String cmProgramLibrary = config.getCMProgramLibrary();
		String cmDatabase = config.getCMDatabase();
		String adapterApiLibrary = config.getAdapterApiLibrary();
		
		// Each entry goes to the front of the list, so the final order is cmDatabase,
		// adapterApiLibrary, cmProgramLibrary. A failed ADDLIBLE is only printed, and logon still
		// runs.
		addLibraryListEntry(cmProgramLibrary, true);
		addLibraryListEntry(adapterApiLibrary, true);
		addLibraryListEntry(cmDatabase, true);
		
		SimlibLogon logon = new SimlibLogon( this.as400 );
		checkResult( logon, logon.call(" ", " ", " ") );
		// Set only after a zero return code, so a failed logon leaves no usable Connector.
		sessionHandle  = logon.getSessionHandle();
	}
	/**
	 * log off
	 * @throws Exception 
	 */
	public void close() throws Exception {
		try
		{
			SimlibLogoff logoff = new SimlibLogoff( as400 );
	    	// Logoff runs before CloseAPILog, and both use the session that is still open.
	    	checkResult( logoff, logoff.call( getSessionHandle() ) );		
			new CloseAPILog( as400 ).call();
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			// Runs even when logoff fails, so the host connection is always dropped. The exception
			// is still rethrown.
			as400.disconnectAllServices();
		}
	}
	/**
	 * obtain the document  
	 * @param outputStream
	 * @param documentName
	 * @throws Exception 
	 */
	public synchronized void getDocument(OutputStream outputStream, String documentName, long pageNr, long recordNr) throws Exception {
		getObject( outputStream, DOCUMENT + documentName, pageNr, recordNr );
	}
	/**
	 * obtain the folder  
	 * @param outputStream
	 * @param folderName
	 * @throws Exception 
	 */
	public synchronized void getFolder(OutputStream outputStream, String folderName, long pageNr, long recordNr) throws Exception {
		getObject( outputStream, FOLDER + folderName, pageNr, recordNr);
	}
	/**
	 * obtain the document and return it as a byte array  
	 * @param documentName
	 * @throws Exception 
	 */
	public synchronized byte[] getDocument(String documentName) throws Exception {
		// Defaults to page 1, record 0.
		return getDocument(documentName, 1L, 0L);
	}
	/**
	 * obtain the document and return it as a byte array  
	 * @param documentName
	 * @throws Exception 
	 */
	public synchronized byte[] getDocument(String documentName, long pageNr, long recordNr) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		getObject( baos, DOCUMENT + documentName, pageNr, recordNr);
		return baos.toByteArray();
	}
	/**
	 * obtain the object (folder/ document) and write it to output stream
	 * @param outputStream
	 * @param name
	 * @param pageNr
	 * @param recordNr
	 * @throws Exception
	 */
	private synchronized void getObject(OutputStream outputStream, String name, long pageNr, long recordNr) throws Exception {
		PVOID sessionHandle = getSessionHandle();

		SimlibOpenObject open = new SimlibOpenObject( as400 );
		checkResult( open, open.call( sessionHandle, name, pageNr, recordNr) );
		PVOID objectHandle = open.getObjectHandle();
		
		// The object is read in chunks of at most 2000 bytes until the reader reports no more
		// data.
		long maxBytes = 2000;
		SimlibReadObject read = new SimlibReadObject( as400 );
		while ( read.hasMore() ) {
			checkResult( read, read.call( sessionHandle, objectHandle, maxBytes) );
			byte[] data = read.getBytesRead();
			outputStream.write(data,0, data.length);
		}

		SimlibCloseObject close = new SimlibCloseObject( as400 );
		// Reached only when every read returned zero.
		checkResult( close, close.call( sessionHandle, objectHandle) );
	}
	/**
	 * save a document
	 * @param documentName
	 * @param offset
	 * @param data
	 * @param added
	 * @throws Exception 
	 */
	public synchronized void saveDocument(String documentName, long offset, byte[] data, boolean added) throws Exception {
		saveObject( DOCUMENT + documentName, offset, data, added );
	}
	/**
	 * write the object (folder/ document) to the object store
	 * @param name
	 * @param offset
	 * @param data
	 * @throws Exception
	 */
	private synchronized void saveObject(String name, long offset, byte[] data, boolean added) throws Exception {
		final long maxBytes = 2000;
		
		PVOID sessionHandle = getSessionHandle();

		SimlibOpenObject open = new SimlibOpenObject( as400 );
		checkResult( open, open.call( sessionHandle, name, offset, SimlibBaseApi.SIM_ACCESS_READ_WRITE) );
		PVOID objectHandle = open.getObjectHandle();
		
		SimlibWriteObject write = new SimlibWriteObject( as400 );
		// The chunks come from data. For 4500 bytes this writes 2000, 2000 and 500. An empty array
		// returns -1 on the first read, so nothing is written.
		byte[] buf = new byte[(int) maxBytes];
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		int bytesRead = bais.read(buf, 0, (int)maxBytes);
		while (bytesRead >= 0) {
			checkResult( write, write.call( sessionHandle, objectHandle, buf, bytesRead) );
			bytesRead = bais.read(buf, 0, (int)maxBytes);
		}
		
		// Sets the object size to the number of bytes just written.
		if( added ) {
		    SimlibResizeObject resize = new SimlibResizeObject( as400 );
		    checkResult( resize, resize.call( sessionHandle, objectHandle, data.length) );
		}
		
		SimlibCloseObject close = new SimlibCloseObject( as400 );
		checkResult( close, close.call( sessionHandle, objectHandle) );
	}
	/**
	 * create an annotation
	 * @param documentName
	 * @param offset
	 * @param length
	 * @param annotationData
	 * @throws Exception
	 */
	public synchronized void creatAnnotation(String documentName, long offset, long length, byte[] annotationData) throws Exception {
		// fails when not logged on
		getSessionHandle();
		SimlibStoreNewAnnotation storeNewAnnotation  = new SimlibStoreNewAnnotation( as400 );
		checkResult( storeNewAnnotation, storeNewAnnotation.call(
					DOCUMENT + documentName, offset, length, annotationData) );
	}
	
	/**
	 * get the session handle for the current connection
	 * @throws ConnectionException 
	 */
	private PVOID getSessionHandle() throws ConnectionException {
		// Null until the constructor's logon succeeds.
		if(sessionHandle == null) {
			throw new ConnectionException("You are NOT logged on! Log on first.");
		}
		return sessionHandle;
	}
	/**
	 * check the result
	 * @param caller
	 * @param rc
	 * @throws ConnectionException
	 */
	private void checkResult(Object caller, long rc) throws ConnectionException {
		// Any nonzero code fails the call. The message holds the API class name, the code and its
		// text from ErrorCodes.
		if(rc!=0) {
	 	 	throw new ConnectionException(caller.getClass().getName() + " failed with error code " + Long.toString(rc) + 
	 	 								 "(" + ec.getErrorText(rc) + ")");
		}
	}
	/**
	 * set the VI400_LOG_ALL environment variable so all trace information is logged
	 * @throws Exception
	 */
	public void setVI400LogAll() throws Exception {
		//use the command call class to access QSYS commands: 
	    CommandCall cc = new CommandCall(as400);
	    //run the command: 
	    if (cc.run("ADDENVVAR ENVVAR(VI400_LOG_ALL) VALUE('Y')")!=true) {
	        AS400Message[] messageList = cc.getMessageList();
	        for (int i = 0; i < messageList.length; ++i) {
	        }
	        throw new Exception("Setting VI400 log to all failed!");
	    }
		
		
		
	}
	
	/**
	 * add a library to the library list; at the end unless first is set
	 * @throws Exception
	 */
	public void addLibraryListEntry(String library, boolean first) throws Exception {
	    //use the command call class to access QSYS commands: 
	    CommandCall cc = new CommandCall(as400);
	    //run the command: 
	    String commandstring = "ADDLIBLE LIB(" + library + ")";
    	// When first is set, no POSITION is given, so ADDLIBLE's default of the front of the list
    	// applies.
    	if(!first)commandstring += " POSITION(*LAST)";
	    // A failure is only logged to stdout and is not thrown.
	    if (cc.run(commandstring)!=true) {
	    	System.out.println("Commandstring=" + commandstring + " failed executing!");
	        //print any messages: 
	        AS400Message[] messageList = cc.getMessageList();
	        for (int i = 0; i < messageList.length; ++i) {
	          //Show each message. 
	          System.out.println(messageList[i].getText());
	        }
	    }
	}
	/**
	 * do an actual request to the data area to determine if
	 * this connection is valid
	 */
	public boolean isValid() {
		boolean retval = false;
		
		// isConnected alone does not prove the job answers, so a data area in the job's own QTEMP
		// is created and deleted as a real round trip.
		if(as400 != null && as400.isConnected()) {
			CharacterDataArea dtaara = 
					new CharacterDataArea(as400, "/QSYS.LIB/QTEMP.LIB/CHKCONN.dtaara");
			try {
				dtaara.create();
				dtaara.delete();
				retval = true;
			} catch (Exception e) {
				retval = false;
			}
		}		
		return retval;
	}

}
