/*
 * Base for calls to one procedure of the adapter service program. The constructor builds the
 * program path from Configuration, a subclass supplies the parameter list, and call() runs the
 * procedure and returns its integer result. After each successful call, the output of the last
 * parameter is loaded into the RCStruct that getReturnValues returns.
 */
package nl.quarara.cm.api.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400UnsignedBin4;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;

public abstract class SimlibBaseApi {

	public static long SIM_SYS_ATTR = 0x0000000000000000l;
	public static long SIM_USER_ATTR = 0x0000000000000002l;
	public static long SIM_WORK_ATTR = 0x0000000000000004l;
	public static long SIM_SRCH_VIEW = 0x0000000000000000l;
	public static long SIM_SRCG_ALL_VIEWS = 0x0000000000000001l;
	public static long SIM_SS_CONFIG = 0x0000000000000001l;
	public static long SIM_SS_NORMAL = 0x0000000000000002l;
	public static long SIM_ACCESS_SHARED_READ = 0x0000000000000000l;
	public static long SIM_ACCESS_EXCL_READ = 0x0000000000000001l;
	public static long SIM_ACCESS_READ_WRITE = 0x0000000000000002l;
	public static long SIM_ACCESS_UNKNOWN = 0x0000000000000004l;
	public static long SIM_ACCESS_PRIORITY = 0x0000000000000000l;

	/**
	 * Shared by all instances; each constructor replaces it with a 4-byte unsigned zero passed by
	 * reference.
	 */
	public static ProgramParameter NULL = null;
	
	private ServiceProgramCall spc;
	public AS400 as400 = null;
	private RCStruct rcStruct = new RCStruct();	
	private AS400UnsignedBin4 ubin4 = new AS400UnsignedBin4();;
	
	public SimlibBaseApi(AS400 as400, String entrypoint) throws Exception{
		super();
		this.as400 = as400;
		NULL = TypeConverter.instance().toUBin4(0);
		NULL.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
		Configuration c = Configuration.instance();
		String adapterlib = c.getAdapterApiLibrary();
		String adapterpgm = c.getAdapterApiServiceProgram();
	    spc = new ServiceProgramCall(this.as400);
	    // With the default settings this builds "/QSYS.LIB/IBSNLCENV.LIB/SIMADAPTER.SRVPGM".
	    spc.setProgram("/QSYS.LIB/" + adapterlib + ".LIB/" + adapterpgm +".SRVPGM");
	    spc.setProcedureName(entrypoint);
	    spc.setReturnValueFormat( ServiceProgramCall.RETURN_INTEGER);
	}
	
    /**
     * The same RCStruct is reused, so each call overwrites the results of the previous one.
     */
    public RCStruct getReturnValues() throws Exception{
    	return rcStruct;
    }
	
	/**
	 * The parameter list must end with the RCStruct output parameter, because the results are read
	 * from its last element. Any failure is rethrown with the program and procedure name,
	 * including a run that returns false, whose messages are printed first.
	 */
	protected long call() throws Exception {		
		long rc = ErrorCodes.EXECUTION_ERROR;
		try {
			ProgramParameter[] parms = getProgramParameters();
			if(parms != null){
				spc.setParameterList(parms);
			}
			if (spc.run()!= true) {
				AS400Message[] msgs = spc.getMessageList();
				for(int i=0;i<msgs.length;i++){
					System.out.println(msgs[i].getText());
				}
				throw new Exception("Physical call failed.");
			}else{
				// The procedure's return value is read as an unsigned 4-byte integer.
				rc = ubin4.toLong(spc.getReturnValue());
				rcStruct.loadResults(parms[parms.length-1]);				
			}
			return rc;
		} catch (Exception e) {
			e.printStackTrace();
		    throw new Exception("Exception during executing call to " + spc.getProgram() + "/" +spc.getProcedureName() + ".\nMessage=" + e.getMessage());
		}
		
	}
	
	protected abstract ProgramParameter[] getProgramParameters();		
	
}
