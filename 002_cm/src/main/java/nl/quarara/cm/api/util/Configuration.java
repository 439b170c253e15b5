/*
 * Loads Configuration.properties from the class path into one shared Properties object and offers
 * typed getters for host, libraries, service program and viewer settings. instance() creates and
 * loads it once, and reload() replaces the loaded properties. Most getters go through
 * getValue(key, default), so a missing or blank entry gives a built-in default, while the
 * one-argument getValue and the raw getProperty reads can give null.
 */
package nl.quarara.cm.api.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *         This class loads the CM and ADAPTER_API configuration
 */

public class Configuration {

	/**
	 * Values returned by getOutputType; every CM_OUTPUT value other than "JNLP" maps to
	 * HTML_OUTPUT.
	 */
	public static int JNLP_OUTPUT = 0;
	public static int HTML_OUTPUT = 1;

	private Properties propertiesFile = null;
	private static String bundleName = "Configuration.properties";
	private static Configuration singleton = null;

	private Configuration() {
		// Load the configuration;
		reload();
	}

	public static synchronized Configuration instance() {
		if (singleton == null) {
			singleton = new Configuration();
		}
		return singleton;
	}

	public String getCMDatabase() {
		return getValue("CM_DATABASE", "QUSRVI");
	}

	/**
	 * Only this flag compares case-insensitively, so "YES" or "Yes" also count; an unset or blank
	 * key gives true through the "yes" default.
	 */
	public boolean getFastPrint() {
		return getValue("CM_FAST_PRINTING", "yes").toLowerCase().equals("yes");
	}
	
	public String getCMProgramLibrary() {
		return getValue("CM_PROGRAM_LIBRARY", "QVI");
	}

	public String getAdapterApiLibrary() {
		return getValue("ADAPTER_LIBRARY", "IBSNLCENV");
	}

	public String getAdapterApiServiceProgram() {
		return getValue("ADAPTER_SERVICE_PROGRAM", "SIMADAPTER");
	}

	public String getCMHost() {
		return getValue("CM_HOST");
	}

	public String getLogFile() {
		return getValue("CM_LOGFILE");
	}

	public String getContextPath() {
		return getValue("CM_CONTEXTPATH");
	}

	public String getContextBase() {
		return propertiesFile.getProperty("CM_CONTEXTBASE");
	}

	public String getLicenseCode() {
		return getValue("CM_NB_LICENSE");
	}

	/**
	 * Requires exactly "YES", so "yes" or an unset key gives false.
	 */
	public boolean button() {
		return (getValue("CM_CLOSE_BUTTON", "NO").equals("YES"));
	}

	public String getViewerLanguage() {
		return getValue("CM_NB_LANGUAGE", "dutch");
	}

	public String getHostNameOrIP() {
		String serverNameOrIP = propertiesFile.getProperty("CM_SERVER_NAME");
		return serverNameOrIP;
	}
	
	/**
	 * CM_SAVE_LOCAL is read three ways. saveLocal is true only for "yes", so a value of "always"
	 * makes it false while isSaveLocalValueAlways is true; CM_EDIT_ANNOTATIONS follows the same
	 * pattern.
	 */
	public boolean saveLocal() {
		return "yes".equals(getValue("CM_SAVE_LOCAL", "no"));
	}
	
	public boolean isSaveLocalValueAlways() {
		return "always".equals(getValue("CM_SAVE_LOCAL", ""));
	}
	
	public boolean isSaveLocalValueNever() {
		return "never".equals(getValue("CM_SAVE_LOCAL", ""));
	}
	
	public boolean editAnnotations() {
		return "yes".equals(getValue("CM_EDIT_ANNOTATIONS", "no"));
	}

	public boolean isEditAnnotationsValueAlways() {
		return "always".equals(getValue("CM_EDIT_ANNOTATIONS", ""));
	}
	
	public boolean isEditAnnotationsValueNever() {
		return "never".equals(getValue("CM_EDIT_ANNOTATIONS", ""));
	}
	
	/**
	 * Unlike saveLocal and editAnnotations, the default here is "yes", so an unset CM_PRINT gives
	 * true.
	 */
	public boolean print() {
		return "yes".equals(getValue("CM_PRINT", "yes"));
	}

	public boolean isPrintValueAlways() {
		return "always".equals(getValue("CM_PRINT", ""));
	}
	
	public boolean isPrintValueNever() {
		return "never".equals(getValue("CM_PRINT", ""));
	}
	
	public boolean cpCollapse() {
		String cpc = getValue("CP_COLLAPSED", "yes");
		return "yes".equals(cpc);
	}

	/**
	 * True unless the value is exactly "no"; a missing key gives null and so also gives true.
	 */
	public boolean supportDownloads() {
		String supportDownload = getValue("SAVEFILE_DEFAULT_DOWNLOADS");
		if ("no".equals(supportDownload)) {
			return false;
		}
		return true;
	}

	public String supportDownloadsFilename() {
		String downloadFileName = getValue("SAVEFILE_DOWNLOADS_FILENAME");
		return downloadFileName;
	}

	/**
	 * Returns -1 when the port is missing, blank or not a plain integer; the value is parsed
	 * without trimming, so " 8080" also gives -1.
	 */
	public int getHostPort() {
		String portNr = propertiesFile.getProperty("CM_SERVER_PORT");
		if (portNr != null && portNr.trim().length() > 0) {
			try {
				return Integer.parseInt(portNr);
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * A null, empty or whitespace-only value falls back to defaultValue; any other value is
	 * returned as read, without trimming.
	 */
	public String getValue(String key, String defaultValue) {
		String result = propertiesFile.getProperty(key);
		if (result != null && result.trim().length() != 0) {
			return result;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Unlike the two-argument form, a missing key returns null; only a present but empty value is
	 * replaced by a "not found" text.
	 */
	public String getValue(String key) {
		String result = propertiesFile.getProperty(key);
		if (result != null && result.length() == 0) {
			result = "Text for key: " + key
					+ " not found in resource bundle: " + bundleName;
		}
		return result;
	}

	public int getOutputType() {
		String output = propertiesFile.getProperty("CM_OUTPUT");
		if (output.equals("JNLP")) {
			return JNLP_OUTPUT;
		} else {
			return HTML_OUTPUT;
		}

	}

	/**
	 * The default applies only when the key is absent; a key present with an empty value returns
	 * an empty string.
	 */
	public String getBackGroundColor() {
		return propertiesFile.getProperty("CM_BG_COLOR", "#ebe9d6");

	}

	/**
	 * An unset or blank key gives the default 2; a value that is not an integer, such as "ten",
	 * gives 10.
	 */
	public int getTimeout() {
		String result = getValue("CM_TIMEOUT", "2").trim();
		if (result != null && result.trim().length() > 0) {
			try {
				return Integer.parseInt(result);
			} catch (NumberFormatException e) {
				return 10;
			}
		} else {
			return 10;
		}
	}

	/**
	 * Starts from a fresh Properties object, so when the resource is missing the error is printed
	 * and every getter falls back to its default or null. Uses the system class loader when the
	 * class has none.
	 */
	public Configuration reload() {
		propertiesFile = new Properties();
		try {
			ClassLoader classLoader = getClass().getClassLoader();
			if (classLoader == null) {
				classLoader = ClassLoader.getSystemClassLoader();
			}
			if (classLoader != null) {
				InputStream input = classLoader
						.getResourceAsStream(bundleName);
				if (input == null) {
					System.out.println("ERROR: Property file " + bundleName
							+ " not found!!!." + "");
					throw new IOException("ERROR: Property file " + bundleName
							+ " not found!!!." + "");
				}// if
				propertiesFile.load(input);
			} else {
				System.out.println("ERROR: no classload");
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		if (propertiesFile == null) {
			System.out.println("ERROR: Property file " + bundleName
					+ " not found!!!." + "");
		}
		return singleton;
	}

}
