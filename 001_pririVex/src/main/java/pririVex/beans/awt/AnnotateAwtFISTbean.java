/*
 * Bean that places a raster annotate component in its centre and ties it to an annotate client.
 * The client is published as both the DisplayClient and AnnotateClient auto objects. A
 * DisplayEngine auto object is passed to the current client, and either may arrive first, since
 * both paths hand the engine over whenever both are present.
 */
package pririVex.beans.awt;

import pririVex.FISTawtUtils;
import pririVex.client.AnnotateFISTclient;
import pririVex.engine.DisplayFISTengine;
import pririVex.ui.FISTuiRasterAnnotate;
import pririVex.ui.awt.AwtFISTuiRasterAnnotate;

import java.awt.BorderLayout;
import java.awt.Component;

public class AnnotateAwtFISTbean extends BaseAwtFISTbean {

	private AwtFISTuiRasterAnnotate itsRasterAnnotate;
	private DisplayFISTengine itsDisplayEngine;
	private AnnotateFISTclient itsAnnotateFISTclient;

	public AnnotateAwtFISTbean() {
		this(new AnnotateFISTclient());
	}

	public AnnotateAwtFISTbean(AnnotateFISTclient client) {
		monitorAutoObject("DisplayEngine");
		FISTawtUtils.registerComponent(this);
		setLayout(new BorderLayout());
		itsRasterAnnotate = new AwtFISTuiRasterAnnotate();
		add("Center",itsRasterAnnotate);
		setAnnotateFISTclient(client);
		enableMouseWheel(itsRasterAnnotate);
	}

	protected void notifyAutoObjectSet(String objectName, Object obj) {
		// A DisplayEngine value that is not a DisplayFISTengine is ignored and never reaches the
		// superclass.
		if (objectName.equals("DisplayEngine")) {
			if (obj instanceof DisplayFISTengine) {
				synchronized (this) {
					itsDisplayEngine = (DisplayFISTengine) obj;
					if (itsAnnotateFISTclient != null) {
						itsAnnotateFISTclient.setDisplayEngine(itsDisplayEngine);
					}
				}
			}
		} else {
			super.notifyAutoObjectSet(objectName,obj);
		}
	}

	protected void localDestroy() {
		// The client is detached from the raster display before the raster component is destroyed.
		if (itsAnnotateFISTclient != null) {
			itsAnnotateFISTclient.setUiRasterDisplay(null);
			itsAnnotateFISTclient = null;
		}
		itsDisplayEngine = null;
		if (itsRasterAnnotate != null) {
			itsRasterAnnotate.destroy();
			itsRasterAnnotate = null;
		}
		super.localDestroy();
	}

	public FISTuiRasterAnnotate getRasterAnnotate() {
		return itsRasterAnnotate;
	}

	/**
	 * The new client is ref'd before the old one is deref'd, with the deref outside the lock, so
	 * passing the current client again does not deref it before it is ref'd; null detaches the
	 * client and publishes null.
	 */
	public void setAnnotateFISTclient(AnnotateFISTclient client) {
		ref(client);
		AnnotateFISTclient prev;
		synchronized (this) {
			if (itsAnnotateFISTclient != null) {
				itsAnnotateFISTclient.setUiRasterDisplay(null);
			}
			prev = itsAnnotateFISTclient;
			itsAnnotateFISTclient = client;
			if (itsAnnotateFISTclient != null) {
				itsAnnotateFISTclient.setUiRasterDisplay(itsRasterAnnotate);
				if (itsDisplayEngine != null) {
					itsAnnotateFISTclient.setDisplayEngine(itsDisplayEngine);
				}
			}
			registerAutoObject("DisplayClient",itsAnnotateFISTclient);
			registerAutoObject("AnnotateClient",itsAnnotateFISTclient);
		}
		deref(prev);
	}

	public Component getFocusable() {
		return itsRasterAnnotate;
	}

}
