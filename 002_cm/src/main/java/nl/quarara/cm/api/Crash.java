/*
 * Runs a fixed program object on the host through a ProgramCall with no parameters. Any Exception
 * from setup or run is caught and printed, so call() returns normally and failures show up only on
 * standard output.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramCall;

import nl.quarara.cm.api.util.RCStruct;

public class Crash {

	private AS400 as400;
	private RCStruct rcs = new RCStruct();
	
	public Crash(AS400 pAs400) {
		as400 = pAs400;
	}
	
	public RCStruct getReturnValues(){
		return rcs;
	}
	
	public void call() {
		try {
	
			ProgramCall program = new ProgramCall(as400);
			String ifsName = "/QSYS.LIB/klokwork.LIB/crash.PGM";
			program.setProgram(ifsName);

			program.run();
		
		} catch (Exception e) {
			System.out.println("Exception caugth while executing call to simliblogon"+e.getMessage());

		}
	}
}
