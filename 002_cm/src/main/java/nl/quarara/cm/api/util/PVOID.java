/*
 * Holds the raw bytes of a pointer, 16 bytes by default, and wraps them as a pass-by-reference
 * parameter for a service program call.
 */
package nl.quarara.cm.api.util;

import com.ibm.as400.access.ProgramParameter;

public class PVOID {
	public static int size = 16;
	
	private byte[] pointer= new byte[size];
	
	
	public PVOID(byte[] ptr){ 
		pointer = ptr;
	}
	public PVOID(){ }
	
	/**
	 * Always reports size, even when the constructor or setValue stored an array of another
	 * length.
	 */
	public int getByteLength(){ return size; }

	public void setValue(byte[] ptr){ pointer= ptr; }
	public byte[] getValue(){ return pointer; }	
	
	
	public ProgramParameter asInputProgramParameter() throws Exception{
        ProgramParameter pp = new ProgramParameter(pointer);
        pp.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
        return pp;
	}
	
	public ProgramParameter asOutputProgramParameter() throws Exception{
		ProgramParameter pp = new ProgramParameter(pointer);
        pp.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
        return pp;
	}
}
