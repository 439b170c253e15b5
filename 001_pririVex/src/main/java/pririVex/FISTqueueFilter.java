package pririVex;

/**
 * Decides for each queued item (desc) and its associated object (subj) whether it stays in the
 * queue: FISTqueue.filter removes the items for which filter returns false.
 */
public interface FISTqueueFilter
{
  /**
   * desc is the queued item and subj its associated object, which may be null.
   */
  public boolean filter(FISTqueue queue,Object desc,Object subj);
}
