/*
 * Turns a format name into a new saver and runs annotation-only saves. A table built once maps
 * lower-case type keys to saver class names, and LocalFISTenvironment.newClass creates the
 * instance. The static methods share one lazily created instance. Annotation saves run only when
 * the saver reports a special annotation mode, and the saver is destroyed in every case.
 */
package pririVex.doc.save;

import pririVex.ByteFISTbuffer;
import pririVex.LocalFISTenvironment;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class FISTdocSaveUtils {
	private static FISTdocSaveUtils itsSoleInstance;
	private Hashtable itsTypeClasses;
	/**
	 * Synchronized so that concurrent first calls create a single shared instance.
	 */
	private static synchronized FISTdocSaveUtils getInstance() {
		if (itsSoleInstance==null)
			itsSoleInstance=new FISTdocSaveUtils();
		return itsSoleInstance;
		}
	FISTdocSaveUtils() {
		super();
		itsTypeClasses=new Hashtable();
		// The array alternates a type key and its class name, which is why the loop below steps by
		// two.
		String[] typeClasses={
				"tiff",
				"pririVex.doc.save.TiffFISTdocSaver",
				"png",
				"pririVex.doc.save.PngFISTdocSaver",
				"jpeg",
				"pririVex.doc.save.JpegFISTdocSaver",
				"modca",
				"pririVex.doc.save.ModcaFISTdocSaver",
				"dpview",
				"pririVex.doc.save.DpViewAnnotFISTdocSaver",
				"text",
				"pririVex.doc.save.TextFISTdocSaver"
				};
		for (int t=0;t<typeClasses.length;t+=2)
			itsTypeClasses.put(typeClasses[t],typeClasses[t+1]);
		}
	public static FISTdocSaver newDocSaver(String type) {
		return getInstance().instance_newDocSaver(type);
		}
	/**
	 * The lookup lower-cases the type, so "PNG" finds the png entry; it returns null for a null or
	 * unknown type or when the created object is not a FISTdocSaver.
	 */
	public FISTdocSaver instance_newDocSaver(String type) {
		if (type==null)
			return null;
		String cName=(String)itsTypeClasses.get(type.toLowerCase());
		if (cName!=null) {
			Object o=LocalFISTenvironment.newClass(cName);
			if (o instanceof FISTdocSaver)
				return (FISTdocSaver)o;
			}
		return null;
		}
	public static ByteFISTbuffer saveDocAnnots(Vector annots,int flags,String type) {
		return getInstance().instance_saveDocAnnots(annots,flags,type);
		}
	/**
	 * Returns null when the type is unknown or the saver has no special annotation mode; otherwise
	 * it returns the buffer filled by saveDocAnnots.
	 */
	ByteFISTbuffer instance_saveDocAnnots(Vector annots,int flags,String type) {
		FISTdocSaver docSaver=instance_newDocSaver(type);
		if (docSaver==null)
			return null;
		ByteFISTbuffer bBuf=null;
		if (docSaver.hasSpecialAnnotMode()) {
			bBuf=new ByteFISTbuffer();
			docSaver.setDocOutput(bBuf);
			docSaver.saveDocAnnots(annots,flags);
			}
		docSaver.destroy();
		return bBuf;
		}
	public static void saveDocAnnots(Vector annots,int flags,String type,File outFile) {
		getInstance().instance_saveDocAnnots(annots,flags,type,outFile);
		}
	/**
	 * Writes nothing to outFile when the saver lacks special annotation mode.
	 */
	void instance_saveDocAnnots(Vector annots,int flags,String type,File outFile) {
		FISTdocSaver docSaver=instance_newDocSaver(type);
		if (docSaver==null)
			return;
		if (docSaver.hasSpecialAnnotMode()) {
			docSaver.setDocFile(outFile);
			docSaver.saveDocAnnots(annots,flags);
			}
		docSaver.destroy();
		}
	}
