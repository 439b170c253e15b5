package pririVex.imaging;

/**
 * StepFISTgraphicSource interface : step interactive graphic source
 */
public interface StepFISTgraphicSource {

		
	/**
	 * Create a new stepObj for another iteration 
	 * 
	 * @return a new stepObj for another iteration 
	 */
	
	public Object newStepObj ();
	
	
	/**
	 * Get a graphic from this FISTgraphicSource onto the specified gr (next step)
	 * 
	 * @param stepObj -- current step obj
	 * @param gr -- graphic to write to
	 * @return true if there is another step. False when no more
	 */
	
	public boolean stepGetGraphic (Object stepObj, FISTgraphicDest gr);
	
	
	/**
	 * Destroy stepObj after use
	 * 
	 * @param stepObj -- object to destroy
	 */
	
	public void destroyStepObj (Object stepObj);

	}
