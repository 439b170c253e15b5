/*
 * Writes a buffer to an opened object. call() sends the session and content handles, the buffer by
 * reference, a length value and the return-values structure, then returns the inherited call's
 * result. getActualBytesWritten reads the count back from the return structure.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibWriteObject
	extends SimlibBaseApi {

	private ProgramParameter[] parameterList;
	/**
	* Constructor for SimlibWriteObject
	*/
	public SimlibWriteObject(AS400 pSystem) throws Exception {
		super(pSystem, "SimWriteObject");
	}
	public long call(PVOID pSessionHandle, PVOID pContentHandle, byte[] pBuffer, long pLength)
		throws Exception {
		createProgramParameters(pSessionHandle, pContentHandle, pBuffer, pLength);
		return super.call();
	}
	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(
		PVOID pSessionHandle,
		PVOID pContentHandle,
		byte[] pBuffer,
		long pLength)
		throws Exception {

		parameterList = new ProgramParameter[5];
		TypeConverter tc = TypeConverter.instance();

		parameterList[0] = pSessionHandle.asInputProgramParameter();
		parameterList[1] = pContentHandle.asInputProgramParameter();
		ProgramParameter pp = new ProgramParameter(pBuffer);
		pp.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
		parameterList[2] = pp;
		// pLength is sent as given and is not checked against pBuffer.length.
		parameterList[3] = tc.toUBin4(pLength);

		parameterList[4] = getReturnValues().asProgramParameter();
	}
	/**
	 * Reads the first unsigned field of the return structure, so it is valid only after call().
	 */
	public long getActualBytesWritten() throws Exception {
		return super.getReturnValues().getULParam1();
	}
}
