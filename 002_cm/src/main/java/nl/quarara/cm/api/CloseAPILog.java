/*
 * Wraps the server routine registered as closeFP. call() builds a one-entry parameter list that
 * holds only the shared return-values structure, then runs the inherited call and returns its long
 * result.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.SimlibBaseApi;

public class CloseAPILog
	extends SimlibBaseApi {

	ProgramParameter[] parameterList;
	/**
	 * Constructor for CloseAPILog
	 */
	public CloseAPILog(AS400 pSystem) throws Exception {
		super(pSystem, "closeFP");
	}

	public long call() throws Exception {

		createProgramParameters();
		return super.call();
	}

	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters() throws Exception {

		parameterList = new ProgramParameter[1];
		parameterList[0] = getReturnValues().asProgramParameter();
	}
	

}
