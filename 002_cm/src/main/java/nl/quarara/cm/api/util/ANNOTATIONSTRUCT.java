package nl.quarara.cm.api.util;

import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400UnsignedBin2;
import com.ibm.as400.access.AS400UnsignedBin4;
import com.ibm.as400.access.ProgramParameter;

public class ANNOTATIONSTRUCT extends AS400Structure
{
    private static final long serialVersionUID = 1L;

	//—— -- Structure member indexes
	private static int memberCount = 0;

    /**
     * Each index is taken from memberCount in declaration order, so moving a line changes the byte
     * layout sent to the service program.
     */
    private static int UL_STRUCT     = memberCount++;
    private static int UL_PART       = memberCount++;
    private static int UL_PAGE_NUMBER= memberCount++;
    private static int US_X          = memberCount++;
    private static int US_Y          = memberCount++;
    private static int US_T          = memberCount++;
    private static int US_ANNOT_UNUSED = memberCount++;

    
    private Object[] structMembers;

    public ANNOTATIONSTRUCT()
    {

        // The array has exactly one slot per member and is passed to setMembers as it is.
        AS400DataType types[] = new AS400DataType[memberCount];

        types[UL_STRUCT]      = new AS400UnsignedBin4();
        types[UL_PART]        = new AS400UnsignedBin4();
        types[UL_PAGE_NUMBER] = new AS400UnsignedBin4();
        types[US_X]           = new AS400UnsignedBin2();
        types[US_Y]           = new AS400UnsignedBin2();
        types[US_T]           = new AS400UnsignedBin2();
        types[US_ANNOT_UNUSED]  = new AS400UnsignedBin2();
        
        

        // Fixed layout: three 4-byte fields then four 2-byte fields, 20 bytes in total.
        setMembers(types);
        structMembers = (Object[]) getDefaultValue();
    }

    public void setPartNumber(long part){ setULONGValue(UL_PART, part);}
    public void setPageNumber(long pageNumber){ setULONGValue(UL_PAGE_NUMBER, pageNumber); }
    /**
     * Both values are written as unsigned 2-byte fields, so each must fit in 0..65535.
     */
    public void setCordinates(int x, int y){
    	setUSHORTValue(US_X, x); setUSHORTValue(US_Y, y); 
    }
    /**
    * Returns the ProgramParameter needed for calling this structure.
    * @return ProgramParameter as part of a call to the SIMADAPTER service program.
    **/
   public ProgramParameter asInputProgramParameter() throws Exception {
        // The first field carries the structure's own byte length, so it is filled from
        // getByteLength just before conversion.
        this.setULONGValue(UL_STRUCT, Long.parseLong(String.valueOf(getByteLength())));
        // Serialises structMembers; members never set by a setter keep their default value 0.
        ProgramParameter pp = new ProgramParameter(this.toBytes(structMembers));
        pp.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
        return pp;
    }
    
    
    /**
     * Stores the numeric value in structMembers at the member's index; conversion to bytes
     * happens in asInputProgramParameter.
     */
    private void setULONGValue(int member, long value) {
        structMembers[member] = Long.valueOf(value);
    }
    private void setUSHORTValue(int member, int value){
    	structMembers[member] = Integer.valueOf(value);
    }

}
