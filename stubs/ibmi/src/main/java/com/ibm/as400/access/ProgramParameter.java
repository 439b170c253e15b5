// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

public class ProgramParameter {

	public static final int PASS_BY_VALUE = 1;
	public static final int PASS_BY_REFERENCE = 2;

	final byte[] inputData;
	final int outputDataLength;
	byte[] outputData;
	/**
	 * JTOpen defaults to PASS_BY_REFERENCE.
	 */
	int parameterType = PASS_BY_VALUE;

	public ProgramParameter(byte[] inputData) {
		this.inputData = inputData;
		this.outputDataLength = 0;
	}

	public ProgramParameter(int outputDataLength) {
		this.inputData = null;
		this.outputDataLength = outputDataLength;
	}

	public void setParameterType(int type) {
		parameterType = type;
	}

	public byte[] getOutputData() {
		return outputData;
	}
}
