package pririVex.client;

/**
 * A FISTclientResourceManager provides resources to a FISTclient.
 * Methods on a FISTclientResourceManager will be called by that FISTclient to
 * allocate any needed remote resources.
 */

public interface FISTclientResourceManager
{
	/**
	 * Request allocation of a resource.  This method may be called from any thread associated
	 * with the owning FISTclient, and may not return until activity on an outside thread is
	 * completed.
	 * @param client The FISTclient associated with the requested resource
	 * @param str A specification of the resource or, can be null
	 * @param make_prime If true, then the returned reference needs to be able to be resolved
	 * 	immediately, synchronously and from any thread associated with 'client'.
	 */
	public boolean requestResource (FISTclient client, String str, boolean make_prime);

	/**
	 * Releases a resource reference.  This method may be called from any thread associated
	 * with the owning FISTclient, and may not return until activity on an outside thread is
	 * completed.
	 * @param client The FISTclient associated with the requested resource
	 * @param ref A resource reference (arbitrary object)
	 * @return the original requested resource called
	 */
	public String releaseResourceRef (FISTclient client, Object ref);
}
