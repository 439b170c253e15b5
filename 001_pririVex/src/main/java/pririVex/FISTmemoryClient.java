package pririVex;

/**
 * Marks an object on whose behalf a FISTmemoryManager allocates arrays; the manager keeps the
 * arrays of each client so that they can be released together.
 */
public interface FISTmemoryClient
{
}
