package pririVex;

/**
 *
 * Exception for a FISTstack - generated when the stack is used while
 * empty, or when an entry does not have the requested type.
 *
 */
public class FISTstackException extends RuntimeException
{
}
