/*
 * Contract for saving documents in one output format. A caller sets a destination (URL, file,
 * stream or byte writer) and optionally a progress, then calls one of the saveDoc or saveDocs
 * variants. getFileExtension and getMimeType describe the format produced. FISTdocSaveUtils
 * creates implementations by type name.
 */
package pririVex.doc.save;

import pririVex.ByteFISTwriter;
import pririVex.FISTobj;
import pririVex.FISTprogress;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewableSpec;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

public interface FISTdocSaver extends FISTobj {
	public boolean canSaveDoc(FISTdoc doc);
	public boolean addExtension(Object ext);
	public void setProgress(FISTprogress progress);
	public void setDocURL(URL url);
	public void setDocFile(File docFile);
	public void setDocOutput(OutputStream out);
	public void setDocOutput(ByteFISTwriter out);
	/**
	 * FISTdocSaveUtils calls saveDocAnnots only when this returns true.
	 */
	public boolean hasSpecialAnnotMode();
	public void saveDoc(FISTdoc doc);
	public void saveDoc(FISTdoc doc,FISTdocViewableSpec[] specs);
	public void saveDoc(FISTdoc doc,FISTdocSpec spec,boolean copyAnnotations,boolean copyMarked);
	public void saveDocs(FISTdoc[] docs);
	public void saveDocs(FISTdoc[] docs,FISTdocViewableSpec[][] specs);
	public void saveDocs(FISTdoc[] docs,FISTdocSpec[] specs,boolean copyAnnotations,boolean copyMarked);
	public void saveDocAnnots(Vector annots,int flags);
	public String getFileExtension();
	public String getMimeType();
	}
