/*
 * Reads a chunk of an opened object. call() supplies the session and object handles, a
 * by-reference output buffer of the requested size, and that size as an unsigned value. Afterwards
 * getResultSize gives the byte count from the return structure's second unsigned field.
 * getBytesRead returns the buffer trimmed to that count and clears hasMore when the chunk came
 * back short.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibReadObject
	extends SimlibBaseApi {

	private ProgramParameter[] parameterList;
	private boolean hasMore = true;
	/**
	* Constructor for SimlibReadObject
	*/
	public SimlibReadObject(AS400 pSystem) throws Exception {
		super(pSystem, "SimReadObject");
	}
	public long call(PVOID pSessionHandle, PVOID pObjectHandle, long pChunkSize) throws Exception {

		createProgramParameters(pSessionHandle, pObjectHandle, pChunkSize);
		return super.call();
	}
	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(PVOID pSessionHandle, PVOID pObjectHandle, long pSize) throws Exception {

		parameterList = new ProgramParameter[5];
		TypeConverter tc = TypeConverter.instance();

		parameterList[0] = pSessionHandle.asInputProgramParameter();
		parameterList[1] = pObjectHandle.asInputProgramParameter();
		// The long chunk size is narrowed to int for the buffer, so it must fit in an int.
		ProgramParameter pp = new ProgramParameter(new Long(pSize).intValue());
		pp.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
		parameterList[2] = pp;
		parameterList[3] = tc.toUBin4(pSize);
		parameterList[4] = getReturnValues().asProgramParameter();
	}

	public byte[] getBytesRead() throws Exception {
		hasMore = true;
		long l_bytesRead = getResultSize();
		byte[] ba = parameterList[2].getOutputData();
		// Example: with a chunk of 4096, reading 4096 bytes returns the buffer as is and keeps
		// hasMore true. Reading 1000 bytes copies only the first 1000 and sets hasMore false.
		if (ba.length == l_bytesRead) {
			return ba;
		}
		byte[] ba2 = new byte[new Long(l_bytesRead).intValue()];
		for (int i = 0; i < l_bytesRead; i++) {
			ba2[i] = ba[i];
		}
		hasMore = false;
		return ba2;
	}
	public boolean hasMore() {
		return hasMore;
	}
	public long getResultSize() throws Exception {
		return super.getReturnValues().getULParam2();
	}
}
