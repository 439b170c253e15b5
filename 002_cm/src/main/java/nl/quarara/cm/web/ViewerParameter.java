/*
 * Holds the settings for one viewer request and converts them to and from a single URL parameter
 * value. The settings are the action, repository host and library, credentials, document id, part,
 * type flags, optional on/off switches and language. The public constructors all delegate to one
 * of two full constructors, which fill the fields through the setters. encode() joins the fields
 * with the base class separator through getEncodeData(), runs the result through Scrambler,
 * hex-encodes its UTF-8 bytes and wraps it as "f8…8f". The string constructor reverses this
 * through decode() and setDecodeData(), or hands digit-bounded input to the base class format.
 * hostUserId is a cached value built from host and user id, and setCMHost, setCMLibrary and
 * getUserId clear it.
 */
package nl.quarara.cm.web;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import nl.quarara.util.Scrambler;
import nl.quarara.util.http.CorruptParameterException;
import nl.quarara.util.http.DecodedURLParameters;

/**
 * Hooks into DecodedURLParameters by overriding validate, getEncodeData, setDecodeData, decode and
 * encode.
 */
@SuppressWarnings("nls")
public class ViewerParameter extends DecodedURLParameters
{
	private static final long serialVersionUID = 1L;

	// external parameters
	public static final int ACTION_LOAD_DOCUMENT = 1;
	/**
	 * validate accepts only these four action codes, 1 to 4; any other decoded value throws
	 * CorruptParameterException.
	 */
	public static final int ACTION_LOAD_VIEWER = 2;
	public static final int ACTION_VIEWER_NO_DOC = 4;
	public static final int ACTION_ANNOTATIONS = 3; // Does only show annotations
	/**
	 * The type is kept as a long and is written into the encoded string as its decimal text, so
	 * the default travels as "-1".
	 */
	public static final long TYPE_UNDEFINED = -1l; // Type not defined
	/**
	 * Each type constant sets a single distinct bit: annotation is 8, note is 64 and document is
	 * 128.
	 */
	public static final long TYPE_ANNOTATION = 0b0000000000000000000000000000000000000000000000000000000000001000;
	public static final long TYPE_NOTE = 0b0000000000000000000000000000000000000000000000000000000001000000;
	public static final long TYPE_DOCUMENT = 0b0000000000000000000000000000000000000000000000000000000010000000;

	/**
	 * A parameter built without an explicit action asks for the viewer.
	 */
	private int action = ACTION_LOAD_VIEWER;
	/**
	 * Cache for getHostUserId; null means it must be rebuilt on the next call.
	 */
	private String hostUserId = null;
	/**
	 * Host, library and language are written as an empty field when null, so they round-trip as
	 * empty rather than as the text "null".
	 */
	private String cMHost = "";
	private String cMLibrary = "";
	private String username = "";
	private String userId = "";
	private String password = "";
	private String documentId = "";
	private String language = "";
	/**
	 * Parts are counted from 1 here; the full document constructor keeps this default.
	 */
	private int part = 1;
	private long type = TYPE_UNDEFINED;
	/**
	 * The Boolean switches are tri-state: null means "not given", which the getters replace with
	 * the caller's default and which is encoded as an empty field.
	 */
	private Boolean editAnnotations;
	private Boolean toPrintOrNotToPrint;
	private Boolean enableLocalSaving;
	/**
	 * Starts as true, so getCpCollapsed returns true whatever default is passed.
	 */
	private Boolean cpCollapse = true;
	private Boolean supportDownloads;
	private String supportDownloadsFile;

	/**
	 * Constructor to load a document + annotations
	 * 
	 * @param documentId
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 */
	public ViewerParameter(final String documentId, final String cMLibrary, final String userId, final String password)
	{
		// The cast is needed because a bare null would match both the String-username and the
		// Boolean-editAnnotations six-argument constructors.
		this(documentId, null, cMLibrary, userId, password, (Boolean) null);
	}

	/**
	 * Constructor to load a document + annotations
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password)
	{
		// Same cast as above, selecting the editAnnotations overload with no edit preference.
		this(documentId, cmHost, cMLibrary, userId, password, (Boolean) null);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param username
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final String username)
	{
		// A bare null works here, because among the seven-argument overloads that take a String
		// username only the Boolean editAnnotations form accepts null.
		this(documentId, cmHost, cMLibrary, userId, password, username, null);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 */
	public ViewerParameter(final String documentId, final String cMLibrary, final String userId, final String password, final Boolean editAnnotations)
	{
		// No host given, so the host field is set to null and getHostUserId would start with
		// "null".
		this(documentId, null, cMLibrary, userId, password, editAnnotations);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 */
	public ViewerParameter(final String documentId, final String cMLibrary, final String userId, final String password, final boolean editAnnotations)
	{
		// The primitive is boxed explicitly, so false is stored as FALSE and the default in
		// getEditAnnotations(boolean) is not used.
		this(documentId, null, cMLibrary, userId, password, editAnnotations ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final Boolean editAnnotations)
	{
		// Leaves the print switch unset by passing null to the seven-argument Boolean overload.
		this(documentId, cmHost, cMLibrary, userId, password, editAnnotations, null);
	}

	/**
	 * Constructor to load a document + annotationn
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param username
	 * @param editAnnotations
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final String username, final Boolean editAnnotations)
	{
		// Routes to the full constructor with both the print and local-saving switches left null.
		this(documentId, cmHost, cMLibrary, userId, password, username, editAnnotations, (Boolean) null, (Boolean) null);
	}

	/**
	 * Constructor to load a document + annotationn
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param username
	 * @param editAnnotations
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final String username, final boolean editAnnotations)
	{
		// Same as the Boolean form, but the edit flag is always set to TRUE or FALSE, never null.
		this(documentId, cmHost, cMLibrary, userId, password, username, editAnnotations ? Boolean.TRUE : Boolean.FALSE, (Boolean) null, (Boolean) null);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 * @param toPrintOrNotToPrint
	 */
	public ViewerParameter(final String documentId, final String cMLibrary, final String userId, final String password, final Boolean editAnnotations,
			final Boolean toPrintOrNotToPrint)
	{
		// Host left null; both switches are passed through unchanged, including null.
		this(documentId, null, cMLibrary, userId, password, editAnnotations, toPrintOrNotToPrint);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 * @param toPrintOrNotToPrint
	 */
	public ViewerParameter(final String documentId, final String cMLibrary, final String userId, final String password, final boolean editAnnotations,
			final boolean toPrintOrNotToPrint)
	{
		// Both primitives are boxed, so neither switch falls back to a getter default.
		this(documentId, null, cMLibrary, userId, password, editAnnotations ? Boolean.TRUE : Boolean.FALSE,
				toPrintOrNotToPrint ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 * @param toPrintOrNotToPrint
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final Boolean editAnnotations, final Boolean toPrintOrNotToPrint)
	{
		// The username is passed as null; note that getEncodeData writes username without a null
		// check.
		this(documentId, cmHost, cMLibrary, userId, password, null, editAnnotations, toPrintOrNotToPrint, null);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 * @param toPrintOrNotToPrint
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final boolean editAnnotations, final boolean toPrintOrNotToPrint)
	{
		// Boxed switches with the username and local-saving switch left null.
		this(documentId, cmHost, cMLibrary, userId, password, null, editAnnotations ? Boolean.TRUE : Boolean.FALSE, toPrintOrNotToPrint ? Boolean.TRUE : Boolean.FALSE,
				null);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 * @param toPrintOrNotToPrint
	 * @param enableLocalSaving
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final boolean editAnnotations, final boolean toPrintOrNotToPrint, final boolean enableLocalSaving)
	{
		// All three switches are boxed, so every one of them is encoded as "true" or "false".
		this(documentId, cmHost, cMLibrary, userId, password, null, editAnnotations ? Boolean.TRUE : Boolean.FALSE, toPrintOrNotToPrint ? Boolean.TRUE : Boolean.FALSE,
				enableLocalSaving ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param editAnnotations
	 * @param toPrintOrNotToPrint
	 * @param enableLocalSaving
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final Boolean editAnnotations, final Boolean toPrintOrNotToPrint, final Boolean enableLocalSaving)
	{
		// Boolean variant that leaves username null and passes the switches through unchanged.
		this(documentId, cmHost, cMLibrary, userId, password, null, editAnnotations, toPrintOrNotToPrint, enableLocalSaving);
	}

	/**
	 * Constructor to load a document + annotationn
	 * 
	 * @param documentId
	 * @param cmHost
	 * @param cMLibrary
	 * @param userId
	 * @param password
	 * @param username
	 * @param editAnnotations
	 * @param toPrintOrNotToPrint
	 * @param enableLocalSaving
	 */
	public ViewerParameter(final String documentId, final String cmHost, final String cMLibrary, final String userId, final String password,
			final String username, final Boolean editAnnotations, final Boolean toPrintOrNotToPrint, final Boolean enableLocalSaving)
	{
		// The full constructor always sets ACTION_LOAD_VIEWER; part, type and language keep their
		// defaults of 1, TYPE_UNDEFINED and "".
		this.setAction(ViewerParameter.ACTION_LOAD_VIEWER);
		this.setDocumentId(documentId);
		this.setCMHost(cmHost);
		this.setCMLibrary(cMLibrary);
		this.setUserId(userId);
		this.setPassword(password);
		this.setUsername(username);
		this.setEditAnnotations(editAnnotations);
		this.setToPrintOrNotToPrint(toPrintOrNotToPrint);
		this.setEnableLocalSaving(enableLocalSaving);
	}

	/**
	 * Constructor to load a document + annotationns
	 * 
	 * @param action
	 * @param documentId
	 * @param part
	 * @param cMLibrary
	 */
	ViewerParameter(final int action, final String documentId, final int part, final long type, final String cmHost, final String cMLibrary, final String userId,
			final String password, final String title)
	{
		// Package-level constructor that sets action, part and type directly; the title is stored
		// in the username field and the switches stay null.
		this.setAction(action);
		this.setDocumentId(documentId);
		this.setPart(part);
		this.setType(type);
		this.setCMHost(cmHost);
		this.setCMLibrary(cMLibrary);
		this.setUserId(userId);
		this.setPassword(password);
		this.setUsername(title);
	}

	/**
	 * Takes the encoded value; if decode reports CorruptParameterException, the text is parsed
	 * again by the base class decodeClear.
	 */
	public ViewerParameter(final String decodedParameters) throws Exception
	{
		try
		{
			this.decode(decodedParameters);
		}
		catch(final CorruptParameterException e)
		{
			this.decodeClear(decodedParameters);
		}
	}

	public String getDocumentId()
	{
		return this.documentId;
	}

	public void setDocumentId(final String documentId)
	{
		this.documentId = documentId;
	}

	@Override
	protected void validate() throws CorruptParameterException
	{
		// Checks only the action code; other fields are not validated here.
		if((this.action != ViewerParameter.ACTION_LOAD_DOCUMENT) && (this.action != ViewerParameter.ACTION_LOAD_VIEWER)
				&& (this.action != ViewerParameter.ACTION_ANNOTATIONS) && (this.action != ViewerParameter.ACTION_VIEWER_NO_DOC))
		{
			throw new CorruptParameterException("action parameter has illegal value:" + this.action);
		}
	}

	/**
	 * @return the action
	 */
	public int getAction()
	{
		return this.action;
	}

	/**
	 * @return the part
	 */
	public int getPart()
	{
		return this.part;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return this.password;
	}

	/**
	 * @return the username
	 */
	public String getUsername()
	{
		return this.username;
	}

	/**
	 * @return hostUserId symbolic name for user and cm-host
	 */
	public String getHostUserId()
	{
		// Built lazily as host + "_" + userId, for example host "srv" and user "u1" give "srv_u1",
		// then reused until setCMHost, setCMLibrary or getUserId clears it.
		if(this.hostUserId == null)
		{
			this.hostUserId = this.cMHost + "_" + this.userId;
		}

		return this.hostUserId;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(final int action)
	{
		this.action = action;
	}

	/**
	 * @param part
	 *            the part to set
	 */
	public void setPart(final int part)
	{
		this.part = part;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(final String password)
	{
		this.password = password;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(final String username)
	{
		this.username = username;
	}

	@Override
	public String toString()
	{
		// The password is replaced by a fixed row of asterisks; type, print and local-saving
		// switches are not printed.
		final StringBuffer str = new StringBuffer();
		str.append("============= ViewerParameter=======\n");
		str.append("CMHost=" + this.cMHost + "\n");
		str.append("CMLibrary=" + this.cMLibrary + "\n");
		str.append("userId\t=" + this.userId + "\n");
		str.append("password\t=" + "**********" + "\n");
		str.append("userName=" + this.username + "\n");
		str.append("action=" + this.action + "\n");
		str.append("docId=" + this.documentId + "\n");
		str.append("edtAnnon=" + this.editAnnotations + "\n");
		str.append("part=" + this.part + "\n");
		str.append("language=" + this.language + "\n");
		return str.toString();
	}

	public void sendRequest(final String s)
	{
	}

	/**
	 * @return the userId
	 */
	public String getUserId()
	{
		// Clearing the cache here makes the next getHostUserId rebuild the id from the current
		// host and user.
		this.hostUserId = null;
		return this.userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(final String userId)
	{
		this.userId = userId;
	}

	@Override
	protected String getEncodeData()
	{
		// Writes 13 fields in a fixed order: action, username, userId, password, documentId, part,
		// editAnnotations, type, print, host, library, language, localSaving. setDecodeData relies
		// on this exact order. With S for the separator, action 2, user "bob", id "u1", password
		// "pw", document "D7", part 1, no edit flag, type -1, print true, host "h", library "L"
		// and no language or saving flag give "2SbobSu1SpwSD7S1SS-1StrueShSLSS". Values must not
		// contain the separator, or every later field shifts.
		final StringBuffer encodeString = new StringBuffer();

		encodeString.append(this.action + DecodedURLParameters.SEPERATOR);
		encodeString.append(this.username + DecodedURLParameters.SEPERATOR);
		encodeString.append(this.userId + DecodedURLParameters.SEPERATOR);
		encodeString.append(this.password + DecodedURLParameters.SEPERATOR);
		encodeString.append(this.documentId + DecodedURLParameters.SEPERATOR);
		encodeString.append(this.part + DecodedURLParameters.SEPERATOR);
		// A null switch becomes an empty field; on decoding, an empty field leaves the target at
		// its current value, which is null for a freshly built object.
		encodeString.append((this.editAnnotations == null ? "" : String.valueOf(this.editAnnotations)) + DecodedURLParameters.SEPERATOR);
		encodeString.append(Long.toString(this.type) + DecodedURLParameters.SEPERATOR);
		encodeString.append((this.toPrintOrNotToPrint == null ? "" : String.valueOf(this.toPrintOrNotToPrint)) + DecodedURLParameters.SEPERATOR);
		encodeString.append((this.cMHost == null ? "" : this.cMHost) + DecodedURLParameters.SEPERATOR);
		encodeString.append((this.cMLibrary == null ? "" : this.cMLibrary) + DecodedURLParameters.SEPERATOR);
		encodeString.append((this.language == null ? "" : this.language) + DecodedURLParameters.SEPERATOR);
		// The last field has no trailing separator, so the field count equals the separator count
		// plus one.
		encodeString.append((this.enableLocalSaving == null ? "" : String.valueOf(this.enableLocalSaving)));

		return encodeString.toString();
	}

	@Override
	protected void setDecodeData(final String dataString)
	{
		// Separators are returned as tokens, so the field index advances on each one. Two adjacent
		// separators therefore skip a field without assigning it: "2SS5" sets action 2, then
		// assigns "5" to userId at index 2.
		final StringTokenizer tok = new StringTokenizer(dataString, DecodedURLParameters.SEPERATOR, true);
		int count = 0; // parameters count

		String str;
		while(tok.hasMoreTokens())
		{
			str = tok.nextToken();
			if(DecodedURLParameters.SEPERATOR.equals(str))
			{
				count++;
			}
			else
			{
				switch(count)
				{
					case 0:
						// Integer.parseInt and Long.parseLong throw NumberFormatException on
						// non-numeric text, and nothing here catches it.
						this.setAction(Integer.parseInt(str));
					break;
					case 1:
						this.setUsername(str);
					break;
					case 2:
						this.setUserId(str);
					break;
					case 3:
						this.setPassword(str);
					break;
					case 4:
						this.setDocumentId(str);
					break;
					case 5:
						this.setPart(Integer.parseInt(str));
					break;
					case 6:
						this.setEditAnnotations(this.getBoolean(str));
					break;
					case 7:
						this.setType(Long.parseLong(str));
					break;
					case 8:
						this.setToPrintOrNotToPrint(this.getBoolean(str));
					break;
					case 9:
						this.setCMHost(str);
					break;
					case 10:
						this.setCMLibrary(str);
					break;
					case 11:
						this.setLanguage(str);
					break;
					// Fields after index 12 match no case and are ignored.
					case 12:
						this.setEnableLocalSaving(this.getBoolean(str));
					break;
				}
			}
		}
	}

	/**
	 * Case-insensitive: "TRUE" and "false" are accepted; any other text, including empty, yields
	 * null, meaning "not given".
	 */
	private Boolean getBoolean(String value)
	{
		if("true".equalsIgnoreCase(value))
		{
			return Boolean.TRUE;
		}
		else if("false".equalsIgnoreCase(value))
		{
			return Boolean.FALSE;
		}
		else
		{
			return null;
		}
	}

	public long getType()
	{
		return this.type;
	}

	public void setType(final long flags)
	{
		this.type = flags;
	}

	public boolean getEditAnnotations(final boolean defaultValue)
	{
		// Falls back to the caller's default only when the flag was never given.
		return this.editAnnotations == null ? defaultValue : this.editAnnotations.booleanValue();
	}

	public void setEditAnnotations(final Boolean edit)
	{
		this.editAnnotations = edit;
	}

	boolean getCpCollapsed(final boolean defaultValue)
	{
		return this.cpCollapse == null ? defaultValue : this.cpCollapse;
	}

	boolean isToPrintOrNotToPrint(final boolean defaultValue)
	{
		return this.toPrintOrNotToPrint == null ? defaultValue : this.toPrintOrNotToPrint;
	}

	void setToPrintOrNotToPrint(final Boolean toPrintOrNotToPrint)
	{
		this.toPrintOrNotToPrint = toPrintOrNotToPrint;
	}

	boolean isEnableLocalSaving(final boolean defaultValue)
	{
		return this.enableLocalSaving == null ? defaultValue : this.enableLocalSaving;
	}

	void setEnableLocalSaving(final Boolean enableLocalSaving)
	{
		this.enableLocalSaving = enableLocalSaving;
	}

	public boolean getSupportDownloads(final boolean defaultValue)
	{
		return this.supportDownloads == null ? defaultValue : this.supportDownloads.booleanValue();
	}

	public String getCMHost()
	{
		return this.cMHost;
	}

	public void setCMHost(final String cmHost)
	{
		this.hostUserId = null;
		this.cMHost = cmHost;
	}

	public String getCMLibrary()
	{
		return this.cMLibrary;
	}

	public void setCMLibrary(final String cMLibrary)
	{
		this.hostUserId = null;
		this.cMLibrary = cMLibrary;
	}

	// --------------- Language -------------------------------

	public String getLanguage()
	{
		return this.language;
	}

	public void setLanguage(String language)
	{
		// Null or blank input is stored unchanged. Otherwise the value is trimmed and lower-cased,
		// and the first matching prefix picks a fixed name: " NL_be" becomes "dutch" and "EN-us"
		// becomes "english". Unmatched values are kept trimmed and lower-cased.
		if((language != null) && (language.trim().length() > 0))
		{
			language = language.trim().toLowerCase();
			if(language.startsWith("nl") || language.equalsIgnoreCase("dutch"))
			{
				language = "dutch";
			}
			else if(language.startsWith("en"))
			{
				language = "english";
			}
			else if(language.startsWith("du"))
			{
				language = "german";
			}
			else if(language.startsWith("fr"))
			{
				language = "frensh";
			}
			else if(language.startsWith("es"))
			{
				language = "spanish";
			}
		}
		this.language = language;
	}

	@Override
	protected void decode(final String parameter) throws ClassNotFoundException, IOException, CorruptParameterException
	{

		// Surrounding whitespace is dropped before the format is chosen.
		final String rest = parameter.trim();

		// purely numeric-bounded parameters use the base class format
		if(rest.length() > 1)
		{
			// Input of two or more characters that starts and ends with a digit is taken to be the
			// base class format; the scrambled formats start with "f", so they never take this
			// path.
			if(Character.isDigit(rest.charAt(0)))
			{
				if(Character.isDigit(rest.charAt(rest.length() - 1)))
				{
					super.decode(rest);
					return;
				}
			}
		}

		// Input that matches neither prefix and suffix pair sets nothing and throws nothing, so
		// the object keeps its defaults and the constructor's decodeClear fallback is not reached.
		String decodePart = null;
		int begin = 0;

		// The 2-character markers are stripped and the hex between them is turned into bytes. For
		// example, "f841428f" yields the bytes 0x41 0x42, which read as "AB" in UTF-8, and that
		// text is then unscrambled and split into fields.
		if((rest.length() > 4) && (rest.startsWith("f8")) && (rest.endsWith("8f")))
		{
			begin = 2;
			decodePart = new String(ViewerParameter.getBytesFromHexString(rest.substring(begin, rest.length() - 2)), "UTF-8");
			this.setDecodeData(Scrambler.unscramble(decodePart));

		}
		else if((rest.length() > 6) && (rest.startsWith("f16")) && (rest.endsWith("61f")))
		{
			// Same scheme with 3-character markers and UTF-16 text; encode() only ever produces
			// the f8 form.
			begin = 3;
			decodePart = new String(ViewerParameter.getBytesFromHexString(rest.substring(begin, rest.length() - 3)), "UTF-16");
			this.setDecodeData(Scrambler.unscramble(decodePart));
		}
	}

	@Override
	public String encode() throws IOException
	{
		// Joins the fields, scrambles the result, then hex-encodes the UTF-8 bytes so that the
		// value holds only the characters 0-9 and a-f between the markers.
		final String decode = this.getEncodeData();
		final String encode = "f8" + ViewerParameter.getHexString(Scrambler.scramble(decode).getBytes("UTF-8")) + "8f";
		// Returns a complete "name=value" pair, with the name taken from the base class.
		return DecodedURLParameters.PARAMETER_ID + "=" + encode;
	}

	// ********************** Testing
	public static void main(final String[] args) throws UnsupportedEncodingException
	{
		// Manual round-trip check that prints the raw bytes, their hex form, the text rebuilt from
		// that hex, the text rebuilt directly from the bytes, and the original string, for
		// comparison by eye.
		final String charSetName = "UTF-8";
		final String orgString = "\ufffd@\ufffd\ufffd\ufffd~!\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd{}\ufffd\ufffd\u07e2\ufffd\ufffd\ufffd\ufffd\"#$%&_()'?\\/\ufffd^*|<>\ufffd`+\ufffd,;\ufffd.:-=\ufffd][/*-+\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd`y\ufffd\ufffd\ufffd\ufffd";

		final byte[] bytes = orgString.getBytes(charSetName);

		for(int i = 0; i < bytes.length; i++)
		{
			System.out.print(bytes[i]);
		}
		System.out.println();

		System.out.println(ViewerParameter.getHexString(bytes));

		System.out.println(new String(ViewerParameter.getBytesFromHexString(ViewerParameter.getHexString(bytes)), charSetName));
		System.out.println(new String(bytes, charSetName));
		System.out.println(orgString);
	}

	public static String getHexString(final byte[] b)
	{
		String result = "";
		for(int i = 0; i < b.length; i++)
		{
			// Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
			// pair: byte -1 gives 0x1ff, so "ff", and byte 10 gives 0x10a, so "0a".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static byte[] getBytesFromHexString(final String hexString)
	{
		// Each pair of characters makes one byte, so an odd trailing character is ignored. "ff"
		// parses to 255, which the cast turns into byte -1, and a non-hex pair throws
		// NumberFormatException.
		final byte[] b = new byte[hexString.length() / 2];
		for(int i = 0; i < b.length; i++)
		{
			b[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

}
