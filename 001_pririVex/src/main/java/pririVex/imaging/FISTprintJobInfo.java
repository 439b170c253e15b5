package pririVex.imaging;

/**
 * Names the printing system behind a print job and its version.
 */
public class FISTprintJobInfo {

    /**
     * Both fields are set once by the constructor and never change afterwards; a null name or
     * version is kept as given.
     */
    public final String itsName;
    public final String itsVersion;

    public FISTprintJobInfo(String name, String version) {
	itsName = name;
	itsVersion = version;
    }
}
