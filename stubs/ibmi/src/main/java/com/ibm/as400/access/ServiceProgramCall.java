// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
// Calls a procedure of a service program that exists in the stand-in's IFS; the Simlib adapter's
// procedures are carried out by Simlib.
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.List;

public class ServiceProgramCall {

	public static final int RETURN_INTEGER = 1;

	private final AS400 system;
	private String program;
	private String procedureName;
	private ProgramParameter[] parameterList = new ProgramParameter[0];
	private final List<AS400Message> messages = new ArrayList<AS400Message>();
	private byte[] returnValue;

	public ServiceProgramCall(AS400 system) {
		this.system = system;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getProgram() {
		return program;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setReturnValueFormat(int format) {
		// the Simlib procedures all return an integer
	}

	public void setParameterList(ProgramParameter[] parameterList) {
		this.parameterList = parameterList;
	}

	public boolean run() {
		messages.clear();
		returnValue = null;
		if (!system.isConnected() || !Host.ifs(program).isFile()) {
			messages.add(new AS400Message("CPF4101: Service program " + program + " not found or not connected."));
			return false;
		}
		Long rc = new Simlib(system, parameterList).call(procedureName);
		if (rc == null) {
			messages.add(new AS400Message("CPF226E: Procedure " + procedureName + " not found in " + program + "."));
			return false;
		}
		returnValue = new AS400UnsignedBin4().toBytes(rc.longValue());
		return true;
	}

	public AS400Message[] getMessageList() {
		return messages.toArray(new AS400Message[messages.size()]);
	}

	public byte[] getReturnValue() {
		return returnValue;
	}
}
