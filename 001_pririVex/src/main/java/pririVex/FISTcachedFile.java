/*
 * Wraps a file opened either for reading or for writing, a mode fixed at construction. In write
 * mode getWriter opens the output lazily and returns this object as the byte writer. The write
 * calls record any failure, and finishWrite closes the stream and deletes the file if it was
 * abandoned or any write failed.
 */
package pririVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FISTcachedFile implements ByteFISTwriter
{
    private File itsFile;
    private FileOutputStream itsOut = null;
    private boolean itsOutError = false;
    private boolean itsWriteCompleted = false;
    private boolean itsWriting;

    public FISTcachedFile (File f, boolean forWrite)
    {
        itsFile = f;
	itsWriting = forWrite;
    }

    public synchronized boolean isReadable ()
    {
        return (!itsWriting);
    }

    public synchronized InputStream openStream ()
    {
        if (itsWriting) return null;
	InputStream ret = null;
	try {
	    ret = new FileInputStream (itsFile);
	}
	catch(FileNotFoundException e) {
	}
	return ret;
    }

    public synchronized ByteFISTwriter getWriter ()
    {
        if (!itsWriting) return null;
	if (itsOut == null) {
	    try {
		itsOut = new FileOutputStream (itsFile);
	    }
	    catch(FileNotFoundException e) {
		return null;
	    }
	}
	return this;
    }

    /**
     * Passing false discards the file; writeCompleted becomes true whether or not the file was
     * kept.
     */
    public synchronized void finishWrite (boolean flush)
    {
        if (!itsWriting) return;
	if (itsOut != null) {
	    try {
		itsOut.flush();
	    }
	    catch(IOException e) {
	        itsOutError = true;
	    }
	    try {
		itsOut.close();
	    }
	    catch(IOException e) {
	        itsOutError = true;
	    }
	    itsOut = null;
	}
	if (!flush || itsOutError) {
	    if (!itsFile.delete()) {
	    }
	}
        itsWriteCompleted = true;
    }

    public synchronized boolean writeCompleted ()
    {
        return itsWriteCompleted;
    }

    /**
     * Writing with no open stream only sets the error flag, which a later finishWrite treats as a
     * failure.
     */
    public synchronized void writeByte (byte b)
    {
        if (itsOut != null) {
	    try {
		itsOut.write(b & 0xFF);
	        return;
	    }
	    catch(IOException e) {
	    }
	}
	itsOutError = true;
    }

    public synchronized void writeBytes (byte[] b, int off, int len)
    {
        if (itsOut != null) {
	    try {
		itsOut.write(b, off, len);
	        return;
	    }
	    catch(IOException e) {
	    }
	}
	itsOutError = true;
    }
}
