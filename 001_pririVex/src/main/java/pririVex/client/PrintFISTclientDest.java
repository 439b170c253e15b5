package pririVex.client;

/**
 * Print destinations for the {@link PrintFISTclient} implementation.
 * 
 */
public interface PrintFISTclientDest {
	/**
	 * Set details about a print job.
	 * 
	 * @param printObj
	 * @param jobTitle
	 * @param picHint
	 */
	public void setPrintJobInfo(PrintFISTclient printObj, String jobTitle, String picHint);

	/**
	 * Starting a print job.
	 * 
	 * @param printObj
	 */
	public void startingPrint(PrintFISTclient printObj);

	/**
	 * Enable the ability to cancel an on-going print job.
	 * 
	 * @param printObj
	 */
	public void enablePrintCancel(PrintFISTclient printObj);

	/**
	 * Set the status of a print job.
	 * 
	 * @param printObj
	 * @param bytes is the status text.
	 */
	public void setPrintStatus(PrintFISTclient printObj, String bytes);

	/**
	 * Set an error for a print job.
	 * 
	 * @param printObj
	 * @param errorText is an error string.
	 */
	public void setPrintError(PrintFISTclient printObj, String errorText);
	
	/**
	 * Set the error for one or more pages of a print job.
	 * 
	 * @param printObj
	 * @param pageStr is the page number or page range affected.
	 * @param errorStr is the error associated with the page.
	 */
	public void setPrintPageErrors(PrintFISTclient printObj, String pageStr, String[] errorStr);	
	
	/**
	 * Print job finished.
	 * 
	 * @param printObj
	 */
	public void finishingPrint(PrintFISTclient printObj);
}
