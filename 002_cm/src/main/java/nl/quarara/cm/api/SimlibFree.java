/*
 * Sends a session handle and a second pointer handle to the routine registered as SimFree. call()
 * rebuilds the three positional parameters on each invocation and returns the inherited call's
 * long result.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;

public class SimlibFree
	extends SimlibBaseApi {

	ProgramParameter[] parameterList;
	/**
	* Constructor for SimlibFree
	*/
	public SimlibFree(AS400 pSystem) throws Exception {
		super(pSystem, "SimFree");
	}

	public long call(PVOID sessionHandle, PVOID pointer) throws Exception {
		createProgramParameters(sessionHandle, pointer);
		return super.call();
	}

	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(PVOID sessionHandle, PVOID pointer) throws Exception {

		// The return-values structure sits last, after the two input handles, as in the other
		// Simlib wrappers.
		parameterList = new ProgramParameter[3];
		parameterList[0] = sessionHandle.asInputProgramParameter();
		parameterList[1] = pointer.asInputProgramParameter();
		parameterList[2] = getReturnValues().asProgramParameter();
	}

}
