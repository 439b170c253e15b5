package nl.quarara.cm.api.util;

import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400UnsignedBin2;
import com.ibm.as400.access.AS400UnsignedBin4;
import com.ibm.as400.access.ProgramParameter;

public class RCStruct extends AS400Structure
{
    private static final long serialVersionUID = 1L;

	//—— -- Structure member indexes
	private static int memberCount = 0;

    private static int ULSTRUCT      = memberCount++;
    private static int ULRC          = memberCount++;
    private static int USRESERVED    = memberCount++;
    private static int USPARAM       = memberCount++;
    private static int ULPARAM1      = memberCount++;
    private static int ULPARAM2      = memberCount++;
    private static int PPARAM1       = memberCount++;
    private static int PPARAM2       = memberCount++;
    private static int ULEXTRC       = memberCount++;
    private static int ULEXTREASON   = memberCount++;
    private static int PAPPLDATA     = memberCount++;
    private static int ULAPPLDATA    = memberCount++;
    private static int ULRESERVED    = memberCount++;
    private static int HERRLOG         = memberCount++;
    private static int FILLER        = memberCount++;

    
    private Object[] structMembers;

    public RCStruct()
    {

        // Fixed at 15 entries, matching the 15 members declared above; adding a member needs this
        // size raised.
        AS400DataType types[] = new AS400DataType[15];

        types[ULSTRUCT]     = new AS400UnsignedBin4();
        types[ULRC]         = new AS400UnsignedBin4();
        types[USRESERVED]   = new AS400UnsignedBin2();
        types[USPARAM]      = new AS400UnsignedBin2();
        types[ULPARAM1]     = new AS400UnsignedBin4();
        types[ULPARAM2]     = new AS400UnsignedBin4();
        types[PPARAM1]      = new AS400ByteArray(PVOID.size);
        types[PPARAM2]      = new AS400ByteArray(PVOID.size);
        types[ULEXTRC]      = new AS400UnsignedBin4();
        types[ULEXTREASON]  = new AS400UnsignedBin4();
        types[PAPPLDATA]    = new AS400ByteArray(PVOID.size);
        types[ULAPPLDATA]   = new AS400UnsignedBin4();
        types[ULRESERVED]   = new AS400UnsignedBin4();
        types[HERRLOG]      = new AS400ByteArray(PVOID.size);
        // Trailing padding; with the fields above the structure totals 128 bytes (36 in 4- and
        // 2-byte fields, 64 in four pointers, 28 filler).
        types[FILLER]       = new AS400ByteArray(28);

        setMembers(types);
    }

    /**
    * Returns the defined return code of the called procedure
    * @return long containing the returncode
    **/
    public long getReturnCode() {
    	@SuppressWarnings("unused")
		AS400UnsignedBin4 element = (AS400UnsignedBin4)getMembers(ULRC);
    	// Only valid after loadResults; before that structMembers is null and this throws.
    	return Long.parseLong(structMembers[ULRC].toString());
    }

    /**
     * Returns a standard descriptive string for the defined return code
     * @return String containing the description of the return code
     */
	public String getReturnCodeDescription(){
		return ErrorCodes.instance().getErrorText(getReturnCode());
	}
	
	/**
	 * Get Parameter one as long.
	 * @return long (unsigned long) with parameter one.
	 */
	public long getULParam1() { return getULONGValue(ULPARAM1);}

	/**
	 * Get Parameter two as long.
	 * @return long (unsigned long) with parameter two.
	 */
	public long getULParam2() { return getULONGValue(ULPARAM2);}
	
    /**
     * Get Parameter one.
     * @return pointer (void *) with parameter one.
     */
	public PVOID getPParam1(){ return getPVOIDValue(PPARAM1);}
	
    /**
     * Get Parameter two.
     * @return pointer (void *) with parameter two.
     */
	public PVOID getPParam2() {return getPVOIDValue(PPARAM2);}	
    
	/**
	 * Get the extended returncode.
	 * @return long (unsigned long) with the extended returncode.
	 */
	public long getULEXTRC(){
		return getULONGValue(ULEXTRC);
	}
	
    /** Loads the returned results of a call to the program from the ProgramParameter
    **/
    public void loadResults(ProgramParameter pp) {
        // Replaces all member values with the output bytes decoded from offset 0 of the parameter.
        structMembers = (Object[])toObject(pp.getOutputData(), 0);
    }
   /**
    * Returns the ProgramParameter needed for calling this structure.
    * @return ProgramParameter as part of a call to the SIMADAPTER service program.
    **/
   public ProgramParameter asProgramParameter() throws Exception {
        // Output-only buffer sized to the whole structure; the called procedure fills it.
        ProgramParameter pp = new ProgramParameter(getByteLength());
        pp.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
        return pp;
    }
    
    private long getULONGValue(int member) {
        AS400UnsignedBin4 el = (AS400UnsignedBin4)getMembers(member);
        return Long.parseLong(structMembers[member].toString());
    }
    private PVOID getPVOIDValue(int member) {
        return new PVOID((byte[])structMembers[member]);
    }

}
