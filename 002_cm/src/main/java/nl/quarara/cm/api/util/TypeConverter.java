package nl.quarara.cm.api.util;

import com.ibm.as400.access.AS400Bin8;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400UnsignedBin2;
import com.ibm.as400.access.AS400UnsignedBin4;
import com.ibm.as400.access.ProgramParameter;

public class TypeConverter {

    private static TypeConverter singleton=null;
	/**
	 * Static converters are set up by the private constructor, so use goes through instance()
	 * first.
	 */
	private static AS400UnsignedBin4 ubin4 = null;
	private static AS400UnsignedBin2 ubin2 = null;
	private static AS400Bin8 bin8 = null;
	
	private TypeConverter(){
		ubin2 = new AS400UnsignedBin2();
		ubin4 = new AS400UnsignedBin4();
		bin8 = new AS400Bin8();
	}
	public static synchronized TypeConverter instance(){
		if(singleton == null){
			singleton = new TypeConverter();	
		}
		return singleton;
	}

	/**
	 * Convert an int to a Program parameter
	 * @param aValue 
	 * @return ProgramParameter with type UNSIGNED2
	 * @throws Exception
	 */
	public ProgramParameter toUBin2(int aValue) throws Exception{
		return new ProgramParameter(ubin2.toBytes(aValue));
	}

	/**
	 * Convert an int to a Program parameter
	 * @param aValue 
	 * @return ProgramParameter with type UNSIGNED4
	 * @throws Exception
	 */
	public ProgramParameter toUBin4(int aValue) throws Exception{
		// Widens the int to a long; a negative int is not a valid unsigned 4-byte value.
		return toUBin4(Long.parseLong(String.valueOf(aValue)));
	}
	
	/**
	 * Convert a long to a Program parameter
	 * @param aValue 
	 * @return ProgramParameter with type UNSIGNED4
	 * @throws Exception
	 */
	
	public ProgramParameter toUBin4(long aValue) throws Exception{
		return new ProgramParameter(ubin4.toBytes(aValue));
	}

	/**
	 * Convert a long to a Program parameter
	 * @param aValue 
	 * @return ProgramParameter with type BIN8
	 * @throws Exception
	 */
	public ProgramParameter toBin8(long aValue) throws Exception{
		return new ProgramParameter(bin8.toBytes(aValue));
	}
	
	public ProgramParameter toBin8ByReference(long aValue) throws Exception{
		return byReference(toBin8(aValue));		
	}

	public ProgramParameter toUBin4ByReference(long aValue) throws Exception{
		return byReference(toUBin4(aValue));		
	}
		
	
	/**
	 * Changes the passed parameter itself and returns the same object.
	 */
	public ProgramParameter byReference(ProgramParameter value) throws Exception{
		value.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
		return value;
	}
	
	public ProgramParameter toCString(String nonNullTerminateString) throws Exception{
		// The field length is the character count of the string; an empty string gives a single
		// byte holding only the terminator.
		AS400Text text = new AS400Text(nonNullTerminateString.length());
		byte[] data = text.toBytes(nonNullTerminateString);
		byte[] result = new byte[data.length + 1];
		for(int i=0;i < data.length;i++){
			result[i] = data[i];
		}
		// Appends a zero byte so the receiver sees a C-style terminated string.
		result[result.length-1] = (byte)0x0;
		return byReference(new ProgramParameter(result));
	}
	
	public String toJString(ProgramParameter In) throws Exception{
		byte[] output = In.getOutputData();
		// Drops only the last output byte, on the assumption that it is the terminator; empty
		// output throws.
		byte[] data = new byte[output.length-1];
		for(int i=0;i<data.length;i++){
			data[i] = output[i];
		}
		AS400Text text = new AS400Text(data.length);
		return (String)text.toObject(data);
	}
	
}
