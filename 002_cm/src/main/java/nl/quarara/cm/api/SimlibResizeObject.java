/*
 * Sends a session handle, an object handle and a new size to the routine registered as
 * SimResizeObject. call() rebuilds the four positional parameters, with the size as an unsigned
 * value and the return-values structure last, then returns the inherited call's result. The
 * handles come from SimlibLogon and the open wrappers.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibResizeObject
	extends SimlibBaseApi {

	private ProgramParameter[] parameterList;
	/**
	* Constructor for SimlibResizeObject
	*/
	public SimlibResizeObject(AS400 pSystem) throws Exception {
		super(pSystem, "SimResizeObject");
	}
	public long call(PVOID pSessionHandle, PVOID pObjectHandle, long pNewSize) throws Exception {

		createProgramParameters(pSessionHandle, pObjectHandle, pNewSize);
		return super.call();
	}
	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(PVOID pSessionHandle, PVOID pObjectHandle, long pNewSize)
		throws Exception {

		parameterList = new ProgramParameter[4];
		TypeConverter tc = TypeConverter.instance();

		parameterList[0] = pSessionHandle.asInputProgramParameter();
		parameterList[1] = pObjectHandle.asInputProgramParameter();
		// The size is sent exactly as given; this code does not compare it with the object's
		// current length.
		parameterList[2] = tc.toUBin4(pNewSize);
		parameterList[3] = getReturnValues().asProgramParameter();
	}

}
