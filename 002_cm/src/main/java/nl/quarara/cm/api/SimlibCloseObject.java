/*
 * Sends a session handle and an object handle to the routine registered as SimCloseObject. call()
 * rebuilds the three positional parameters on each invocation, delegates to the inherited call and
 * returns that call's long result.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;

public class SimlibCloseObject
	extends SimlibBaseApi {

	ProgramParameter[] parameterList;
	/**
	 * Constructor for SimlibCloseObject
	 */
	public SimlibCloseObject(AS400 pSystem) throws Exception {
		super(pSystem, "SimCloseObject");
	}

	public long call(PVOID pSessionHandle, PVOID pObjectHandle) throws Exception {
		createProgramParameters(pSessionHandle, pObjectHandle);
		return super.call();
	}

	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(PVOID pSessionHandle, PVOID pObjectHandle) throws Exception {

		// ProgramCall parameters are positional, so the order must stay as it is: session handle,
		// then object handle, then the return structure.
		parameterList = new ProgramParameter[3];
		parameterList[0] = pSessionHandle.asInputProgramParameter();
		parameterList[1] = pObjectHandle.asInputProgramParameter();
		parameterList[2] = getReturnValues().asProgramParameter();
	}
	

}
