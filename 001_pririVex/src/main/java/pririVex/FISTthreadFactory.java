package pririVex;

/////////////////////////////////////////////////////////////////////////////////////////
///=========================================================================FISTthreadFactory===
////////////////////////////////////////////////////////////////////////////////////////

/** FISTthreadFactory allows the base API framework to create threads of the implementing
 *  FISTkonsole mode */
public interface FISTthreadFactory
{
 /** Create a new named thread of the installed mode */
  public Thread newThread(Runnable target,String name);

 /** Create a new thread of the installed mode */
  public Thread newThread(Runnable target);
}
