package pririVex;

/**
 * Base of the objects that are handed through a FISTqueue (engine requests, clients, list items):
 * a reference-counted BaseFIST, so that whoever queues one can hold it until it has been taken.
 */
public class BaseFISTqueueable extends BaseFIST
{
  /**
   * Protected, so only subclasses are made.
   */
  protected BaseFISTqueueable() { super(); }
}
