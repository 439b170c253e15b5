package pririVex.beans.awt;

import pririVex.FISTobj;
import pririVex.FISTpropsObj;
import pririVex.LocalFISTenvironment;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocLink;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocViewPage;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTtiledSource;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.ShortFISTraster;
import pririVex.imaging.StdFISTgraphicRasterCatcher;
import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiDialog;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;

import java.awt.Event;

public class DisplayStatusAwtFISTbean extends BaseDisplayToolAwtFISTbean implements Runnable {
	private DocviewFISTclient itsAutoDocviewClient = null;
	private AwtFISTuiButton itsDialogDocPropsButton, itsDialogPagePropsButton;
	private AwtFISTuiOkCancelDialog itsDialog, itsDocPropsDialog, itsPagePropsDialog;
	private FISTpropsObj itsDialogDocProps, itsDialogPageProps;
	private boolean itsMetric = false;

	public DisplayStatusAwtFISTbean() {
		monitorAutoObject("DocviewClient");
		setHelpTool("displaystatus");
		itsMetric = "metric".equalsIgnoreCase(LocalFISTenvironment.getProp("measurement.default_system"));
	}

	private synchronized DocviewFISTclient getAutoDocviewClient() {
		return itsAutoDocviewClient;
	}

	protected void notifyAutoObjectSet(String theAutoNickname, Object theAutoObject) {
		if (theAutoNickname.equals("DocviewClient")) {
			//monitorAutoObject caller set a new auto object, so should hook onto newly set object
			DocviewFISTclient theNewAutoDocviewClient = null;
			// Any other object, including null, clears the auto client.
			if (theAutoObject instanceof DocviewFISTclient)
				theNewAutoDocviewClient = (DocviewFISTclient)theAutoObject;

			DocviewFISTclient theOldAutoDocviewClient;
			// The swap is guarded because getAutoDocviewClient may be called from other threads.
			// Monitoring changes are made outside the lock and only when the client really
			// changed, so the same client is never unmonitored and then monitored again.
			synchronized(this) {
				theOldAutoDocviewClient = itsAutoDocviewClient;
				itsAutoDocviewClient = theNewAutoDocviewClient;
			}
			if (theNewAutoDocviewClient != theOldAutoDocviewClient) {
				unmonitor(theOldAutoDocviewClient);
				monitor(theNewAutoDocviewClient);
			}
		} else {
			super.notifyAutoObjectSet(theAutoNickname, theAutoObject);
		}
	}

	//inherited
	protected void monitoredObjRevised(FISTobj theObj) {
		DocviewFISTclient theAutoDocviewClient = getAutoDocviewClient();
		if (theObj == theAutoDocviewClient) {
			//see if currently clicked item is a part or page
			Object theClickedItem = theAutoDocviewClient.takeClickedWarningErrorItem();
			if (theClickedItem instanceof FISTdocPart) {
				FISTdocPart theClickedPart = (FISTdocPart)theClickedItem;
				//display either the part's image raster, or the part's picture graphic, if the part supports it, else nothing
				Object theRasterOrGraphic = null;
				// An image raster is preferred. The picture graphic is tried only when the part
				// gives no raster, and a part offering neither shows no dialog.
				if (theRasterOrGraphic == null && theClickedPart instanceof FISTdocImage)
					theRasterOrGraphic = ((FISTdocImage)theClickedPart).getImageRaster();
				if (theRasterOrGraphic == null && theClickedPart instanceof FISTdocPicture)
					theRasterOrGraphic = ((FISTdocPicture)theClickedPart).getPictureGraphic();
				if (theRasterOrGraphic != null) {
					//say whatever raster or graphic we got is a part
					performTool("Part", theRasterOrGraphic, theClickedPart, theAutoDocviewClient);
				}
			} else if (theClickedItem instanceof FISTdocViewPage) {
				FISTdocViewPage theClickedPage = (FISTdocViewPage)theClickedItem;
				FISTgraphic theGraphic = theAutoDocviewClient.getDocViewPageGraphic(theClickedPage);
				if (theGraphic != null) {
					//say this graphic is a page
					performTool("Page", theGraphic, theClickedPage, theAutoDocviewClient);
				}
			}
		} else {
			super.monitoredObjRevised(theObj);
		}
	}

	//adds props and, recursively, collapsable sub-categories under the given list item
	private void doAdd(FISTpropsObj thePropsObj, FISTuiList theList, FISTuiListItem theListItem) {
		String[] theProps = thePropsObj.getPropNames();
		if (theProps != null) {
			for (int i=0;i<theProps.length;++i) {
				String theProp = theProps[i];
				String thePropStr = null;
				Object theObj = thePropsObj.getProp(theProp);
				if (theObj != null)
					thePropStr = theObj.toString();
				// A property whose value is null is shown with the text "null", because string
				// concatenation turns it into that word.
				theList.addItem(theListItem, "<B>" + theProp + ": </B>" + thePropStr);
			}
		}
		String[] theSubNames = thePropsObj.getCategoryNames();
		if (theSubNames != null) {
			for (int i=0;i<theSubNames.length;++i) {
				String theSubName = theSubNames[i];
				FISTpropsObj itsSubCat = thePropsObj.getCategory(theSubName);
				// Each sub-category becomes a collapsible child under the current item and is
				// filled recursively. A null item means the top level of the list.
				FISTuiListItem theSubCatItem = theList.addItem(theListItem, "<I>" + theSubName + ": </I>").setCollapsable();
				doAdd(itsSubCat, theList, theSubCatItem);
			}
		}
	}

	protected void addPropsToList(FISTpropsObj thePropsObj, FISTuiList theList) {
		// With no properties or no list, nothing is added.
		if (thePropsObj != null && theList != null) {
			doAdd(thePropsObj, theList, null);
		}
	}

	//inherited
	protected AwtFISTuiButton makeButton() {
		// The order of these icons must match the index set in syncTool2: 0 means normal, 1 means
		// warning and 2 means error.
		return new AwtFISTuiButton(new AwtFISTuiIcon(
			"statusok", //THIS GOES FIRST, such that returning 0 for a valid page automatically maps to this icon
			"statuswarning", //THIS GOES SECOND, such that returning 1 for a page's having a warning automatically maps to this icon
			"statuserror" //THIS GOES THIRD, such that returning 2 for a page's having an error automatically maps to this icon
		)).setTooltip("Image Status");
	}

	//inherited
	protected boolean toolEnabled(DisplayFISTclient theClient) {
		//this tool can be turned on for clients which have an image (raster or graphic)
		return theClient.hasImage();
	}

	/**
	 * This returns the bit depth, taken from the raster class, with a colour-model name when the
	 * format code is known. It returns just the number when the code is unknown, or null when both
	 * the depth and the format are unknown.
	 */
	private String getFormat(FISTraster theRaster) {
		int theNumBits = 0;
		if (theRaster instanceof BitFISTraster) {
			theNumBits = 1;
		} else if (theRaster instanceof ByteFISTraster) {
			theNumBits = 8;
		} else if (theRaster instanceof ShortFISTraster) {
			theNumBits = 16;
		} else if (theRaster instanceof IntFISTraster) {
			theNumBits = 32;
		}
		String theFormatDesc = null;
		int theFormat = theRaster.getFormat();
		switch (theFormat) {
		case 1: theFormatDesc = "RGB"; break;
		case 2: theFormatDesc = "Grayscale (HD)"; break;
		case 3: theFormatDesc = "YCC"; break;
		case 4: theFormatDesc = "CMYK"; break;
		case 5: theFormatDesc = "CMY"; break;
		case 6: theFormatDesc = "YCCK"; break;
		case 100: theFormatDesc = "Grayscale"; break;
		}
		if (theNumBits > 0) {
			if (theFormatDesc != null)
				theFormatDesc = "" + theNumBits + " bit " + theFormatDesc;
			else
				theFormatDesc = "" + theNumBits;
		}
		return theFormatDesc;
	}

	//rounds to two decimal places
	private double decPlaces(double theDouble) {
		int theScale = 100;
		// Adding 0.5 before the int cast rounds half up for positive values only, because the cast
		// truncates toward zero. For example, 21.589 becomes 2158.9, then 2159.4, then 2159, and
		// finally 21.59.
		return (double)(int)((theDouble * theScale) + 0.5) / theScale;
	}

	/*
	Shows the status dialog for a raster or graphic; the source may be a single client,
	a clicked-on warning/error icon in a part, or a clicked-on page.
	*/
	protected void performTool(String theStatusSource, Object theRasterOrGraphic, Object theStatusSourceObject, DocviewFISTclient theDocviewClient) {
		// The field stays set until run() clears it after the modal dialog closes, so clicks made
		// while a dialog is open are ignored rather than stacking dialogs.
		if (itsDialog != null) //only one status dialog at a time
			return;

		//set up a dialog in which to show all this information
		itsDialog = new AwtFISTuiOkCancelDialog(true, true, false);
		itsDialog.setMessage(translate(theStatusSource) + translate(" Status:"));
		itsDialog.addBottomLeft(itsDialogDocPropsButton = new AwtFISTuiButton("Document Properties"));
		itsDialog.addBottomLeft(itsDialogPagePropsButton = new AwtFISTuiButton("Page Properties"));
		AwtFISTuiListPanel theListPanel = new AwtFISTuiListPanel();
		itsDialog.setMain(new AwtFISTuiEnclosure(theListPanel, 10)); //with 10-width insets
		//get raster, graphic and other needed raster stats
		String theImageType = null;
		String theFormat = null;
		// A width and height of -1 survive only when the object is neither a raster nor a graphic,
		// and are then shown as "-1 pixels".
		int x = 0, y = 0, width = -1, height = -1;
		double theDPI = 0.0, theActualDPI = 0.0, theAspectRatio = 1.0; //raw aspect ratio, as in pixelAspectRatio
		int theMem = -1;
		FISTraster[] theStdGraphicRasters = null;
		if (theRasterOrGraphic instanceof FISTraster) {
			FISTraster theRaster = (FISTraster)theRasterOrGraphic;
			//get raster's mem, size width and height, etc, for the world to see
			theImageType = "Raster";
			theFormat = getFormat(theRaster);
			width = theRaster.getWidth();
			height = theRaster.getHeight();
			theDPI = theRaster.getDPI();
			theAspectRatio = theRaster.getPixelAspectRatio();
			theMem = theRaster.totalBytesUsed(true);
		} else if (theRasterOrGraphic instanceof FISTgraphic) {
			FISTgraphic theGraphic = (FISTgraphic)theRasterOrGraphic;
			//get graphic's mem, size width and height, etc, for the world to see
			theImageType = "Graphic";
			if (theGraphic.hasGrayscale()) {
				theFormat = "Grayscale";
				if (theGraphic.hasColor())
					theFormat = "and Color";
			} else if (theGraphic.hasColor()) {
				theFormat = "Color";
			}
			if (theFormat == null)
				theFormat = "Monochrome";
			x = theGraphic.getX();
			y = theGraphic.getY();
			width = theGraphic.getWidth();
			height = theGraphic.getHeight();
			theDPI = theGraphic.getDPI();
			theActualDPI = theGraphic.getActualDPI();
			theMem = theGraphic.totalBytesUsed(true);
			theStdGraphicRasters = StdFISTgraphicRasterCatcher.getRasters(theGraphic);
		}
		//add all image related information to the list, now
		AwtFISTuiList theList = theListPanel.getList();
		if (theImageType != null)
			theList.addItem(translate("<B>Image:</B> ") + theImageType);
		if (theFormat != null)
			theList.addItem(translate("<B>Format:</B> ") + theFormat);
		// A position is listed only when it is not at the origin. Rasters always keep 0,0 here.
		if (x != 0 || y != 0)
			theList.addItem("<B>X</B> = " + x + ", <B>Y</B> = " + y);
		String theWidthStr, theHeightStr;
		if (theDPI > 0.0) {
			//show real-world size at the given dpi
			double theFinalWidth = (double)width / theDPI;
			double theFinalHeight = (double)height / theDPI;
			// An aspect ratio below 1 stretches the height and one above 1 stretches the width, so
			// exactly one side is corrected. Zero or negative ratios leave both sides as they are.
			if (theAspectRatio > 0.0) {
				if (theAspectRatio < 1.0) {
					theFinalHeight /= theAspectRatio;
				} else if (theAspectRatio > 1.0) {
					theFinalWidth *= theAspectRatio;
				}
			}
			// Physical size is width divided by DPI, then corrected for non-square pixels, and the
			// metric option multiplies inches by 2.54. For example, 1700 pixels at 200 DPI is 8.5
			// inches, shown as 21.59 cm.
			if (itsMetric) { //convert to cm as necessary
				theWidthStr = "" + decPlaces(theFinalWidth * 2.54) + " cm";
				theHeightStr = "" + decPlaces(theFinalHeight * 2.54) + " cm";
			} else { //use inches
				theWidthStr = "" + decPlaces(theFinalWidth) + " inches";
				theHeightStr = "" + decPlaces(theFinalHeight) + " inches";
			}
		} else {
			//show pixel size
			theWidthStr = "" + width + " pixels";
			theHeightStr = "" + height + " pixels";
		}
		theList.addItem(translate("<B>Width</B> = ") + theWidthStr + translate(", <B>Height</B> = ") + theHeightStr);
		if (theRasterOrGraphic instanceof FISTtiledSource) {
			FISTtiledSource theTiledSource = (FISTtiledSource)theRasterOrGraphic;
			if (theTiledSource.isTiled()) {
				int theTileWidth = theTiledSource.getTileWidth();
				int theTileHeight = theTiledSource.getTileHeight();
				// Tiling is mentioned only when a tile is smaller than the image, because a single
				// tile covering the whole image tells the user nothing.
				if (theTileWidth < width || theTileHeight < height) { //only display tile info if it matters
					theList.addItem("<B>(tiled</B> " + theTileWidth + " <B>x</B> " + theTileHeight + " <B>)</B>");
				}
			}
		}
		String theDPIStr = translate("<B>DPI</B>=") + theDPI;
		// The graphic's actual DPI appears in brackets only when it is positive. Rasters never set
		// it.
		if (theActualDPI > 0.0)
			theDPIStr += " (" + decPlaces(theActualDPI) + ")";
		theList.addItem(theDPIStr + translate(" <B>Pixel Aspect Ratio</B>=") + theAspectRatio);
		if (theMem >= 0) {
			theList.addItem( //leave unwrapped
				"<B>FIST " + translate("Memory Usage:</B> ") + AwtFISTbeanUtils.memUsed(theMem)
			);
		}
		if (theStdGraphicRasters != null) {
			//get rasters' stats, for the world to see
			FISTuiListItem theRastersItem = theList.addItem(
				"<I>" +
				theStdGraphicRasters.length +
				" Raster" + (theStdGraphicRasters.length == 1 ? "" : "s") + ": " +
				"</I>"
			).setCollapsable();
			// The per-raster list starts collapsed, so a graphic with many rasters does not flood
			// the dialog.
			theList.collapseItem(theRastersItem);
			for (int i = 0; i < theStdGraphicRasters.length; ++i) {
				FISTraster theRaster = theStdGraphicRasters[i];
				String theFormatStr = getFormat(theRaster);
				int theWidth = theRaster.getWidth(), theHeight = theRaster.getHeight();
				String theTileStr = "";
				if (theRaster instanceof FISTtiledSource) {
					FISTtiledSource theTiledSource = (FISTtiledSource)theRaster;
					if (theTiledSource.isTiled()) {
						int theTileWidth = theTiledSource.getTileWidth();
						int theTileHeight = theTiledSource.getTileHeight();
						if (theTileWidth < theWidth || theTileHeight < theHeight) { //only display tile info if it matters
							theTileStr = " (tiled " + theTileWidth + "x" + theTileHeight + ")";
						}
					}
				}
				double theRasterDPI = theRaster.getDPI();
				double theRasterAspectRatio = theRaster.getPixelAspectRatio();
				theList.addItem(
					theRastersItem,
					"" +
					theFormatStr +
					" w=" + theWidth +
					",h=" + theHeight +
					theTileStr +
					" dpi=" + theRasterDPI +
					" aspect=" + theRasterAspectRatio
				);
			}
		}
		//find and show all errors and warnings in whatever object has them
		String[] theErrors = null, theWarnings = null, theNotifications = null;
		if (theStatusSourceObject instanceof FISTdocPart) {
			FISTdocPart theStatusSourcePart = (FISTdocPart)theStatusSourceObject;
			theErrors = theStatusSourcePart.getPartErrors();
			theWarnings = theStatusSourcePart.getPartWarnings();
			theNotifications = theStatusSourcePart.getPartNotifications();
		} else if (theStatusSourceObject instanceof FISTdocViewPage) {
			FISTdocViewPage theStatusSourcePage = (FISTdocViewPage)theStatusSourceObject;
			theErrors = theStatusSourcePage.getPageErrors();
			theWarnings = theStatusSourcePage.getPageWarnings();
			theNotifications = theStatusSourcePage.getPageNotifications();
		}
		// A null array means there is nothing to report, so no heading is added. An empty array
		// still adds a heading with no children.
		if (theErrors != null) {
			FISTuiListItem theErrorsItem = theList.addItem(translate("<B>ERRORS:</B>"));
			for (int i=0;i<theErrors.length;++i) {
				String theError = theErrors[i];
				theList.addItem(theErrorsItem, theError);
			}
		}
		if (theWarnings != null) {
			FISTuiListItem theWarningsItem = theList.addItem(translate("<B>WARNINGS:</B>"));
			for (int i=0;i<theWarnings.length;++i) {
				String theWarning = theWarnings[i];
				theList.addItem(theWarningsItem, theWarning);
			}
		}
		if (theNotifications != null) {
			FISTuiListItem theNotificationsItem = theList.addItem(translate("<B>NOTIFICATIONS:</B>"));
			for (int i=0;i<theNotifications.length;++i) {
				String theNotification = theNotifications[i];
				theList.addItem(theNotificationsItem, theNotification);
			}
		}
		//if the source is a page, show its missing linked parts and the parts having errors or warnings
		if (theStatusSourceObject instanceof FISTdocViewPage) {
			FISTdocViewPage theStatusSourcePage = (FISTdocViewPage)theStatusSourceObject;
			int theNumPageParts = theStatusSourcePage.getNumPageParts();
			FISTuiListItem thePartsItem = theList.addItem(
				"<B>Page has</B> " +
				theNumPageParts +
				" <B>Part" + (theNumPageParts == 1 ? "" : "s") + ".</B>"
			);
			for (int i = 0; i < theNumPageParts; ++i) {
				FISTdocPart theDocViewPart = theStatusSourcePage.getPagePart(i);
				// A link is replaced by the part it refers to. When that part is missing it is
				// reported, and the null part is skipped below.
				if (theDocViewPart instanceof FISTdocLink) {
					FISTdocLink theDocViewLink = (FISTdocLink)theDocViewPart;
					FISTdocPart theReferencedPart = theDocViewLink.getLinkedPart();
					if (theReferencedPart == null) {
						theList.addItem(
							thePartsItem,
							"<B>MISSING LINKED PART " +
							(i + 1) +
							" type=</B>" +
							theDocViewLink.getLinkRefType() +
							"<B> name=</B>" +
							theDocViewLink.getLinkRefName()
						);
					}
					theDocViewPart = theReferencedPart;
				}
				if (theDocViewPart == null)
					continue; //that's all we can do here
				String thePartName = theDocViewPart.getPartName();
				String[] thePartErrors = theDocViewPart.getPartErrors();
				String[] thePartWarnings = theDocViewPart.getPartWarnings();
				if (thePartErrors == null && thePartWarnings == null)
					continue; //not interested in parts without errors and warnings
				// The part number counts from 1 and follows the page order. When a part has
				// errors, the title mentions only errors, even if it also has warnings.
				String thePartTitle = "Part " + (i + 1);
				if (thePartName != null)
					thePartTitle += " \"" + thePartName + "\"";
				if (thePartErrors != null)
					thePartTitle += " Has Errors";
				else
					thePartTitle += " Has Warnings";
				FISTuiListItem theDocViewPartItem = theList.addItem(
					thePartsItem,
					"<B>" + thePartTitle + "</B>"
				).setCollapsable();
				theList.collapseItem(theDocViewPartItem);
				if (thePartErrors != null) {
					FISTuiListItem theDocViewPartErrorsItem = theList.addItem(theDocViewPartItem, translate("<B>ERRORS:</B>"));
					for (int j=0;j<thePartErrors.length;++j) {
						String theDocViewPartError = thePartErrors[j];
						theList.addItem(theDocViewPartErrorsItem, theDocViewPartError);
					}
				}
				if (thePartWarnings != null) {
					FISTuiListItem theDocViewPartWarningsItem = theList.addItem(theDocViewPartItem, translate("<B>WARNINGS:</B>"));
					for (int j=0;j<thePartWarnings.length;++j) {
						String theDocViewPartWarning = thePartWarnings[j];
						theList.addItem(theDocViewPartWarningsItem, theDocViewPartWarning);
					}
				}
			}
		}
		//collect document and page properties for the properties buttons
		itsDialogDocProps = null; //assume there are none
		itsDialogPageProps = null; //assume there are none
		// Document properties need both the client, to find the document, and a source object. For
		// a part, its part properties take the place of page properties.
		if (theDocviewClient != null && theStatusSourceObject != null) {
			FISTdoc theDoc = theDocviewClient.getDisplayRefDoc(theStatusSourceObject);
			if (theDoc != null)
				itsDialogDocProps = theDoc.getDocProps();
		}
		if (theStatusSourceObject instanceof FISTdocViewPage)
			itsDialogPageProps = ((FISTdocViewPage)theStatusSourceObject).getPageProps();
		else if (theStatusSourceObject instanceof FISTdocPart)
			itsDialogPageProps = ((FISTdocPart)theStatusSourceObject).getPartProps();
		// The properties buttons are enabled only when there is something to show, so handleEvent
		// can build their dialogs from these fields.
		itsDialogDocPropsButton.setButtonEnabled(itsDialogDocProps != null);
		itsDialogPagePropsButton.setButtonEnabled(itsDialogPageProps != null);
		//show the dialog modally on a separate thread
		LocalFISTenvironment.newThread(this).start();
	}

	//inherited
	protected void performTool(DisplayFISTclient theClient) {
		Object theRasterOrGraphic = theClient.getRaster();
		if (theRasterOrGraphic == null) {
			theRasterOrGraphic = theClient.getGraphic();
		}
		// The raster is used first, with the graphic as a fallback. The client's reference decides
		// which errors, warnings and properties are shown.
		performTool("Display", theRasterOrGraphic, theClient.getRef(), getAutoDocviewClient());
	}

	//inherited
	/**
	* Sets the button's icon to reflect whether the client's part or page is normal,
	* has warnings or has errors.
	**/
	protected void syncTool2(DisplayFISTclient theClient) {
		//image is either normal (no warnings or errors), with warning (no errors) or with error(s)
		int theIconIndex = 0;
		Object theSrcObj = theClient.getRef();
		if (theSrcObj instanceof FISTdocPart) {
			FISTdocPart theSrcPart = (FISTdocPart)theSrcObj;
			if (theSrcPart.getPartErrors() != null)
				theIconIndex = 2;
			else if (theSrcPart.getPartWarnings() != null)
				theIconIndex = 1;
		} else if (theSrcObj instanceof FISTdocViewPage) {
			FISTdocViewPage theSrcPage = (FISTdocViewPage)theSrcObj;
			if (theSrcPage.getPageErrors() != null) {
				theIconIndex = 2;
			} else {
				if (theSrcPage.getPageWarnings() != null)
					theIconIndex = 1;
				//a missing linked part is an error; a part with errors or warnings only warns
				for (int i = 0; i < theSrcPage.getNumPageParts(); ++i) {
					FISTdocPart theMaybeLink = theSrcPage.getPagePart(i);
					if (theMaybeLink instanceof FISTdocLink) {
						if (((FISTdocLink)theMaybeLink).getLinkedPart() == null)
							theIconIndex = 2;
					} else if (theMaybeLink != null
							&& (theMaybeLink.getPartErrors() != null || theMaybeLink.getPartWarnings() != null)
							&& theIconIndex == 0) {
						theIconIndex = 1;
					}
				}
			}
		}
		AwtFISTuiButton theButton = getButton();
		if (theButton != null) {
			theButton.setIconIndex(theIconIndex);
		}
	}

	public boolean handleEvent(Event theAwtEvent) {
		//deal with possible document properties window show request
		if (theAwtEvent.id == Event.ACTION_EVENT) {
			if (theAwtEvent.target == itsDialogDocPropsButton) {
				itsDocPropsDialog = new AwtFISTuiOkCancelDialog(true, true, false);
				itsDocPropsDialog.setStyledMessage("Document Properties");
				AwtFISTuiListPanel theListPanel = new AwtFISTuiListPanel();
				addPropsToList(itsDialogDocProps, theListPanel.getList());
				itsDocPropsDialog.setMain(theListPanel);
				itsDocPropsDialog.createModalComp(this);
				itsDocPropsDialog.destroyAfterModal();
				return true;
			} else if (theAwtEvent.target == itsDialogPagePropsButton) {
				itsPagePropsDialog = new AwtFISTuiOkCancelDialog(true, true, false);
				itsPagePropsDialog.setStyledMessage("Page Properties");
				AwtFISTuiListPanel theListPanel = new AwtFISTuiListPanel();
				addPropsToList(itsDialogPageProps, theListPanel.getList());
				itsPagePropsDialog.setMain(theListPanel);
				itsPagePropsDialog.createModalComp(this);
				itsPagePropsDialog.destroyAfterModal();
				return true;
			}
		} else if (theAwtEvent.id == Event.WINDOW_DESTROY) {
			if (theAwtEvent.target == itsDocPropsDialog) {
				itsDocPropsDialog = null;
			} else if (theAwtEvent.target == itsPagePropsDialog) {
				itsPagePropsDialog = null;
			} else if (theAwtEvent.target == itsDialog) {
				return true;
			}
		}
		return super.handleEvent(theAwtEvent);
	}

	//shows the status dialog modally, then releases it
	public void run() {
		// A thread started without a pending dialog has nothing to show.
		if (itsDialog == null)
			return;
		// This call blocks until the user answers. The properties buttons keep working meanwhile
		// through handleEvent, which reads the fields set in performTool.
		int theAnswer = itsDialog.doModalComp(this, true);
		AwtFISTuiOkCancelDialog theDialog = itsDialog;
		if (theAnswer == AwtFISTuiDialog.CANCEL) {
			itsDialog = null;
			return;
		}
		itsDialog = null;
		// Releasing these references lets the page, document and buttons from the last dialog be
		// garbage-collected.
		itsDialogDocProps = null; //ready for garbage collection
		itsDialogPageProps = null; //ready for garbage collection
		itsDialogDocPropsButton = null; //ready for garbage collection
		itsDialogPagePropsButton = null; //ready for garbage collection
	}
}
