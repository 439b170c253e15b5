/*
 * Parses a run of length-prefixed triplets from a byte buffer and keeps each recognized triplet's
 * fields in instance fields that the getters return afterwards. Callers construct it with a
 * buffer, start offset, length and code page, may call setLog and specialFontMode, then call
 * read(), which walks every triplet once through readTriplets. All read helpers share and advance
 * the single cursor itsOffset. Unknown triplet ids are recorded once each as error strings for
 * getErrors. Int fields that no triplet sets stay -1, and destroy drops the buffer, errors, names
 * and attribute value.
 */
package pririVex.doc.load;

import pririVex.IntObjFISThashtable;

import java.io.PrintStream;
import java.util.Vector;

public class ModcaFISTdocLoadTriplets {
	/**
	 * The constructor stores the caller's array itself, so bytes the caller changes before read()
	 * are the ones parsed.
	 */
	private byte itsBuf[];				// triplet buffer
	/**
	 * Read cursor: every read helper advances it, and readTriplets moves it to the start of the
	 * next triplet after each one.
	 */
	private int itsOffset;				// offset to first triplet
	/**
	 * Exclusive end: once the cursor reaches this offset, readC returns -1.
	 */
	private int itsEndOffset;			// offset to end of triplets
	/**
	 * Passed to ModcaFISTdocLoadUtils.getAscii to convert each string byte read by readString.
	 */
	private int itsBufCodePage;			// buffer code page

	private PrintStream itsLog = null;	// logging PrintStream
	private String itsLogPrefix = null;	// logging prefix

	/**
	 * Only changes how id 2 triplets of type 132 with exactly 8 data bytes are read.
	 */
	private boolean
		itsSpecialFontMode = false;		// true=load fonts in FOCA format
	/**
	 * Holds distinct messages only; it is created on the first error and stays null when there are
	 * none.
	 */
	private Vector						// Vector of Strings
		itsErrors = null;				// errors detected

	private int
		itsCharSet = -1,				// character set
		itsCodePage = -1,				// character set coded font code page
		itsFontTypeface = -1,			// character set coded font typeface
		itsFontWidth = -1;				// character set coded font width
	/**
	 * Created on the first fully qualified name triplet that is not read as font data, so it stays
	 * null when there is none.
	 */
	private IntObjFISThashtable			// (String object) hashmap of
		itsFullyQualifiedNames = null;	// fully-qualified name by type
	private int
		itsMappingOption = -1;			// string mapping option
	private int
		itsInterchangeSetType = -1,		// interchange set type
		itsInterchangeSetID = -1;		// interchange set ID
	private int
		itsResourceObjectType = -1,		// resource object type
		itsResourceLocalType = -1,		// resource local type
		itsResourceLocalID = -1,		// resource local ID
		itsResourceSectionNumber = -1;	// resource section number
	private int
		itsDescriptorPosition = -1;		// descriptor position
	private int
		itsObjectByteOffset = -1;		// object offset from file system file start, in bytes
	private String
		itsAttributeValue = null;		// attribute value
	/**
	 * These stay false unless an id 75 triplet is read.
	 */
	private boolean
		itsMeasurementUnitsX10Cm,		// true=X units per 10cm, else per 10in
		itsMeasurementUnitsY10Cm;		// true=Y units per 10cm, else per 10in
	private int
		itsMeasurementUnitsX = -1,		// units per X axis
		itsMeasurementUnitsY = -1,		// units per Y axis
		itsObjectAreaSizeX = -1,		// maximum size X
		itsObjectAreaSizeY = -1;		// maximum size Y
	private int
		itsFontEncodingSchemeID = -1;	// font encoding scheme id
	private int
		itsMediumMapPageNumber = -1;	// medium map page number
	private int
		itsObjectByteExtent	= -1,		// object byte extent, in bytes
		itsObjectStructuredFieldOffset = -1,
		// object structured field offset from object start, in bytes
		itsObjectStructuredFieldExtent = -1;
		// object structured field byte extent, in bytes
	private int
		itsObjectDocumentOffset = -1,
		// object document offset from object start, in bytes
		itsObjectPageOffset = -1,
		// object page offset from object start, in bytes
		itsObjectPageCount = -1;
		// object page count
	private int
		itsStampType = -1;				// time stamp type
	private int
		itsChecksumFormat = -1,			// checksum format
		itsChecksumCrc = -1,
		itsChecksumFlags = -1;			// checksum flags
	private int
		itsMediumOrientation = -1,		// medium orientation
		itsTonerSaver = -1;				// toner saver
	private int
		itsAttributeSequenceNumber = -1,// sequence number
		itsAttributeLevelNumber = -1;	// level number
	private int
		itsPagePositionRepeatingGroup = -1;	// page position repeating group
	private int
		itsPresentationControlFlags = -1;	// presentation control flags

	/**
	 * The end offset is off + len: with off 10 and len 20, reading stops before index 30.
	 */
	public ModcaFISTdocLoadTriplets(byte buf[], int off, int len, int code_page) {
			itsBuf = buf;
			itsOffset = off;
			itsEndOffset = itsOffset + len;
			itsBufCodePage = code_page;
		}

	/**
	 * Prints the optional prefix and "triplet <id>: " with no newline, then log(String) ends the
	 * line; it returns false when no log stream is set, so callers skip building the message.
	 */
	protected boolean log(int id) {
			if (itsLog != null) {
				if (itsLogPrefix != null)
					itsLog.print(itsLogPrefix);
				itsLog.print("triplet " + id + ": ");
				return true;
			}
			return false;
		}

	protected void log(String s) {
			if (itsLog != null)
				itsLog.println(s);
		}

	/**
	 * Returns the byte as 0..255 (stored byte -1 gives 255); -1 means end of data, and in that
	 * case the cursor does not move.
	 */
	protected int readC()
		{ return itsOffset < itsEndOffset ? (int)itsBuf[itsOffset++] & 0xff : -1; }

	/**
	 * Does not check the end offset; if the cursor passes it, later readC calls return -1.
	 */
	protected void skipBytes(int len) { itsOffset += len; }

	/**
	 * Big-endian 16-bit value, e.g. bytes 0x01 0x2C give 300; any missing byte makes it -1.
	 */
	protected int readWord() {
			int i1 = readC(), i2 = readC();
			return i1 >= 0 && i2 >= 0 ? i1 * 256 + i2 : -1;
		}

	/**
	 * Big-endian 24-bit value, e.g. 0x00 0x01 0x00 gives 256; -1 if any byte is missing.
	 */
	protected int read24Word() {
			int i1 = readC(), i2 = readC(), i3 = readC();
			return i1 >= 0 && i2 >= 0 && i3 >= 0 ? (i1 * 256 + i2) * 256 + i3 : -1;
		}

	/**
	 * Big-endian 32-bit value; in int arithmetic a first byte of 0x80 or more wraps to a negative
	 * value, and 0xFFFFFFFF gives -1, the same value returned when data is missing.
	 */
	protected int readDWord() {
			int i1 = readC(), i2 = readC(), i3 = readC(), i4 = readC();
			return i1 >= 0 && i2 >= 0 && i3 >= 0 && i4 >= 0 ?
					((i1 * 256 + i2) * 256 + i3) * 256 + i4 : -1;
		}

	// reads up to len characters, stopping at the end of data or at a NUL
	protected String readString(int len) {
			// The byte that ends the string is still consumed, but readTriplets moves the cursor
			// to the triplet end anyway.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; ++i) {
				int c = readC();
				if (c >= 0) {
					char ac = ModcaFISTdocLoadUtils.getAscii(itsBufCodePage, c);
					if (ac != 0)
						sb.append(ac);
					else break;
				} else break;
			}
			return new String(sb);
		}

	/**
	 * The first call only creates the Vector and adds the message; later calls drop a message
	 * already present.
	 */
	protected void addError(String s) {
			if (itsErrors == null)
				itsErrors = new Vector();
			else
				if (itsErrors.contains(s))
					return;
			itsErrors.addElement(s);
		}

	// decodes EBCDIC digits (0xF0..0xF9), lowest byte being the least significant digit
	protected int decodeF0num(int val) {
			// Example: 0xF1F9 gives 9 + 1*10 = 19. Reading stops at the first byte outside F0..F9,
			// so 0 gives 0, and the -1 from a missing-data read (low byte 0xFF) also gives 0.
			int fact = 1, n = 0;
			while (true) {
				int c = val & 0xff;
				if (c >= 240 && c <= 249) {
					n += fact * (c - 240);
					fact *= 10;
					val >>= 8;
				} else return  n;
			}
		}

	/**
	 * Each triplet is a length byte that counts itself, then the id byte and the data. The loop
	 * ends when the length is below 3 or data runs out (readC gives -1). For example, with len 6
	 * and id 1, the two words come from off+2..off+5 and the cursor is then set to off+6.
	 */
	protected void readTriplets() {
			while (true) {
				int off = itsOffset, len = readC();
				if (len >= 3) {
					int id = readC();
					switch (id) {
					case 1:		// character set / code page
						{
						int
							char_set = readWord(),
							code_page = readWord();
						if (log(id))
							log("charset=" + char_set +
								" codepage=" + code_page);
						// A character set of 0 leaves both the stored character set and the stored
						// code page unchanged.
						if (char_set != 0) {
							itsCharSet = char_set;
							itsCodePage = code_page;
						}
						}
						break;
					case 2:		// fully qualified name
						{
						int type = readC(), format = readC();
						// len - 4 == 8 means eight bytes follow the type and format bytes, read
						// here as four words.
						if (itsSpecialFontMode &&
								type == 132 &&
								len - 4 == 8) {
							int
								char_set = readWord(),	// CHARSET
								code_page = readWord();	// CPGID
							if (char_set != 0) {
								itsCharSet = char_set;
								itsCodePage = code_page;
							}
							itsFontTypeface = readWord();	// typeface
							itsFontWidth = readWord();	// width
							if (log(id))
								log("charset=" + char_set +
									" codepage=" + code_page +
									" typeface=" + itsFontTypeface +
									" width=" + itsFontWidth);
						} else {
							// len - 4 leaves out the length, id, type and format bytes.
							String
								name = readString(len - 4);
							if (log(id))
								log("type=" + type + " name=" + name);
							if (itsFullyQualifiedNames == null)
								itsFullyQualifiedNames =
									new IntObjFISThashtable();
							itsFullyQualifiedNames.put(type, name);
						}
						}
						break;
					case 4:		// mapping option
						itsMappingOption = readC();
						if (log(id)) log("option=" + itsMappingOption);
						break;
					case 24:	// interchange set
						itsInterchangeSetType = readC();
						itsInterchangeSetID = readWord();
						if (log(id))
							log("type=" + itsInterchangeSetType +
									" id=" + itsInterchangeSetID);
						break;
					// Both inner switches have only a default branch, so this triplet is consumed
					// and logged but nothing is stored.
					case 29:
						{
						int i_axis = readWord();
						switch (i_axis >> 8) {
						default:
							{
							int b_axis = readWord();
							switch (b_axis >> 8) {
							default:
								if (log(id))
									log("i_axis=" + i_axis + " b_axis=" + b_axis);
							}
							}
						}
						}
						break;
					// These fields are read only for logging; after the triplet the cursor is
					// reset to off + len whatever was read or skipped here.
					case 31:
						{
						int rot = readC();
						readC();	// s_axis
						int height = readWord();
						int width = readWord();
						readC();
						skipBytes(10);
						readC();
						if (log(id))
							log("height=" + height + " width=" + width);
						}
						break;
					case 33:	// resource object class
						{
						itsResourceObjectType = readC();
						int vers = readC(),
							dca_fnset = readWord(),
							oca_fnset = readWord();
						if (log(id))
							log("obj_type=" + itsResourceObjectType +
									" arch_version=" + vers +
									" dca_fnset=" + dca_fnset +
									" oca_fnset=" +	oca_fnset);
						}
						break;
					case 36:	// resource local
						itsResourceLocalType = readC();
						itsResourceLocalID = readC();
						if (log(id))
							log("type=" + itsResourceLocalType +
									" id=" + itsResourceLocalID);
						break;
					case 37:	// resource section
						itsResourceSectionNumber = readC();
						if (log(id)) log("section=" + itsResourceSectionNumber);
						break;
					case 38:
						{
						// Logged only; the switch has no case other than default.
						int rot = readWord();
						switch (rot >> 8) {
						default:
							if (log(id)) log("char_rot=" + rot);
						}
						}
						break;
					case 67:	// descriptor position
						itsDescriptorPosition = readC();
						if (log(id))
							log("desc_pos=" + itsDescriptorPosition);
						break;
					case 45:	// object offset
						itsObjectByteOffset = readDWord();
						if (log(id)) log("byte_offs=" + itsObjectByteOffset);
						break;
					case 54:	// attribute value
						{
						// The word is read only to move past it, and the string takes the
						// remaining len - 4 bytes.
						int attr = readWord();
						itsAttributeValue = readString(len - 4);
						if (log(id)) log("attr_val=" + itsAttributeValue);
						}
						break;
					case 75:	// measurement units
						// Only a byte value of 1 selects 10 cm; any other value, including -1 at
						// end of data, gives false.
						itsMeasurementUnitsX10Cm =
							readC() == 1;
						itsMeasurementUnitsY10Cm =
							readC() == 1;
						itsMeasurementUnitsX = readWord();
						itsMeasurementUnitsY = readWord();
						if (log(id))
							log("x=" + itsMeasurementUnitsX +
								(itsMeasurementUnitsX10Cm ? "cm" : "in") +
								" y=" + itsMeasurementUnitsY +
								(itsMeasurementUnitsY10Cm ? "cm" : "in"));
						break;
					case 76:	// object area size
						{
						// Each size is a 24-bit value, so it is never negative except -1 for
						// missing data.
						int type = readC(),
							sz_x = read24Word(),
							sz_y = read24Word();
						itsObjectAreaSizeX = sz_x;
						itsObjectAreaSizeY = sz_y;
						if (log(id))
							log("type=" + type +
									" x=" + itsObjectAreaSizeX +
									" y=" + itsObjectAreaSizeY);
						}
						break;
					case 80:	// font encoding scheme
						itsFontEncodingSchemeID = readWord();
						if (log(id))
							log("scheme_id=" + itsFontEncodingSchemeID);
						break;
					case 86:	// medium map page number
						itsMediumMapPageNumber = readDWord();
						if (log(id))
							log("page_num=" + itsMediumMapPageNumber);
						break;
					case 87:	// object byte extent
						itsObjectByteExtent = readDWord();
						if (log(id))
							log("byte_extent=" + itsObjectByteExtent);
						break;
					case 88:	// object structured field offset
						itsObjectStructuredFieldOffset = readDWord();
						if (log(id))
							log("field_offs=" + itsObjectStructuredFieldOffset);
						break;
					case 89:	// object structured field extent
						itsObjectStructuredFieldExtent = readDWord();
						if (log(id))
							log("field_extent=" +
								itsObjectStructuredFieldExtent);
						break;
					case 90:	// object offset by field type
						{
						// lid is read only to move past it; offsets for types other than 168 and
						// 175 are logged and then dropped.
						int type = readC(), lid = readC();
						int offs = readDWord();
						if (log(id))
							log("type=" + type + " offset=" + offs);
						switch (type) {
						case 168:	// document
							itsObjectDocumentOffset = offs;
							break;
						case 175:	// page
							itsObjectPageOffset = offs;
							break;
						}
						}
						break;
					case 94:	// object count by field type
						{
						int type = readC(), index = readC();
						int count = readDWord();
						// Four more bytes are present only when len is at least 12 (2 header + 1 +
						// 1 + 4 = 8 without them); their value is ignored.
						if (len >= 12)
							readDWord();	// special page count
						if (log(id))
							log("type=" + type + " count=" + count);
						switch (type) {
						case 175:	// page
							itsObjectPageCount = count;
							break;
						}}
						break;
					case 98:	// time stamp
						{
						itsStampType = readC();
						int c = readC();
						// A byte below 240 selects 1900; 0xF0+n selects 2000 + n*100, e.g. 0xF1
						// gives 2100, and decodeF0num of the next word is added to it. Only the
						// stamp type is stored; the date parts are only logged.
						int century = 1900;
						if (c >= 240)
							century = 2000 + ((c - 240) * 100);
						int year = century + decodeF0num(readWord());
						int day = decodeF0num(read24Word());
						int hour = decodeF0num(readWord());
						int minute = decodeF0num(readWord());
						int second = decodeF0num(readWord());
						int hundredths = decodeF0num(readWord());
						if (log(id)) {
							log("year=" + year +
								" day=" + day +
								" hour=" + hour +
								" minute=" + minute +
								" second=" + second +
								" hundredths=" + hundredths);
						}
						}
						break;
					case 99:	// checksum
						{
						// Stored but never logged.
						itsChecksumFormat = readC();
						itsChecksumCrc = readWord();
						itsChecksumFlags = readC();
						}
						break;
					case 101:	// comment
						{
						// len - 2 because a comment has no type or format bytes before its text.
						String s = readString(len - 2);
						if (log(id))
							log("comment=" + s);
						}
						break;
					case 104:	// medium orientation
						itsMediumOrientation = readC();
						if (log(id)) log("orient=" + itsMediumOrientation);
						break;
					case 116:	// toner saver
						// Reads four bytes and keeps only the second.
						readC();	// (reserved)
						itsTonerSaver = readC();
						readWord();
						if (log(id)) log("toner=" + itsTonerSaver);
						break;
					case 128:	// attribute sequence / level
						itsAttributeSequenceNumber = readDWord();
						itsAttributeLevelNumber = readDWord();
						if (log(id))
							log("seq=" + itsAttributeSequenceNumber +
									" level=" + itsAttributeLevelNumber);
						break;
					case 129:	// page position repeating group
						itsPagePositionRepeatingGroup = readC();
						if (log(id))
							log("repeating_group=" +
									itsPagePositionRepeatingGroup);
						break;
					case 131:	// presentation control flags
						itsPresentationControlFlags = readC();
						if (log(id))
							log("flags=" + itsPresentationControlFlags);
						break;
					// The cursor is still reset to off + len below, so parsing continues past
					// unknown ids.
					default:
						addError("UNHANDLED TRIPLET ID=0x" +
								Integer.toHexString(id));
					}									// switch (id)
					// Reset from the saved start so that each case ends at the declared length,
					// whether it read fewer or more bytes.
					itsOffset = off + len;
				} else return;
			}
		}

	public void setLog(PrintStream ps, String prefix)
		{ itsLog = ps; itsLogPrefix = prefix; }

	public void specialFontMode()
		{ itsSpecialFontMode = true; }

	public void read() { readTriplets(); }

	/**
	 * Returns null when no error was recorded; otherwise returns a new array in the order the
	 * errors were first added.
	 */
	public String[] getErrors() {
			if (itsErrors == null)
				return null;
			String se[] = new String[itsErrors.size()];
			itsErrors.copyInto(se);
			return se;
		}

	public int getCharSet() { return itsCharSet; }

	public int getCodePage() { return itsCodePage; }

	public int getFontTypeface() { return itsFontTypeface; }

	public int getFontWidth() { return itsFontWidth; }

	/**
	 * Returns null when no name triplet was read.
	 */
	public String getFullyQualifiedName(int type) {
			return itsFullyQualifiedNames == null ? null :
				(String)itsFullyQualifiedNames.get(type);
		}

	public int getMappingOption() { return itsMappingOption; }

	public int getInterchangeSetType() { return itsInterchangeSetType; }

	public int getInterchangeSetID() { return itsInterchangeSetID; }

	public int getResourceObjectType() { return itsResourceObjectType; }

	public int getResourceLocalType() { return itsResourceLocalType; }

	public int getResourceLocalID() { return itsResourceLocalID; }

	public int getResourceSectionNumber() { return itsResourceSectionNumber; }

	public int getDescriptorPosition() { return itsDescriptorPosition; }

	public int getObjectByteOffset() { return itsObjectByteOffset; }

	public String getAttributeValue() { return itsAttributeValue; }

	public boolean getMeasurementUnitsX10Cm() { return itsMeasurementUnitsX10Cm; }

	public boolean getMeasurementUnitsY10Cm() { return itsMeasurementUnitsY10Cm; }

	public int getMeasurementUnitsX() { return itsMeasurementUnitsX; }

	public int getMeasurementUnitsY() { return itsMeasurementUnitsY; }

	public int getObjectAreaSizeX() { return itsObjectAreaSizeX; }

	public int getObjectAreaSizeY() { return itsObjectAreaSizeY; }

	public int getFontEncodingSchemeID() { return itsFontEncodingSchemeID; }

	public int getMediumMapPageNumber() { return itsMediumMapPageNumber; }

	public int getObjectByteExtent() { return itsObjectByteExtent; }

	public int getObjectStructuredFieldOffset() { return itsObjectStructuredFieldOffset; }

	public int getObjectStructuredFieldExtent() { return itsObjectStructuredFieldExtent; }

	public int getObjectDocumentOffset() { return itsObjectDocumentOffset; }

	public int getObjectPageOffset() { return itsObjectPageOffset; }

	public int getObjectPageCount() { return itsObjectPageCount; }

	public int getStampType() { return itsStampType; }

	public int getChecksumFormat() { return itsChecksumFormat; }

	public int getChecksumCrc() { return itsChecksumCrc; }

	public int getChecksumFlags() { return itsChecksumFlags; }

	public int getMediumOrientation() { return itsMediumOrientation; }

	public int getTonerSaver() { return itsTonerSaver; }

	public int getAttributeSequenceNumber() { return itsAttributeSequenceNumber; }

	public int getAttributeLevelNumber() { return itsAttributeLevelNumber; }

	public int getPagePositionRepeatingGroup() { return itsPagePositionRepeatingGroup; }

	public int getPresentationControlFlags() { return itsPresentationControlFlags; }

	/**
	 * Int results stay readable after this call; only the buffer, errors, names and attribute
	 * value are released.
	 */
	public void destroy() {
			itsBuf = null;
			if (itsErrors != null) {
				itsErrors.removeAllElements();
				itsErrors = null;
			}
			if (itsFullyQualifiedNames != null) {
				itsFullyQualifiedNames.clear();
				itsFullyQualifiedNames = null;
			}
			itsAttributeValue = null;
		}

	/**
	 * Calls the same cleanup as an explicit destroy.
	 */
	protected void finalize() { destroy(); }
}
