/*
 * Implements ObjectIndex as an index that is always empty: inserts store nothing, lookups return
 * -1 or null, and clear does nothing.
 */
package rtmp;

public final class NullRegistry implements ObjectIndex
  {

  @Override
  public int insert(int insertPoint, Object store)
    {
    return -1;
    }

  @Override
  public int indexOf(Object handle)
    {
    return -1;
    }

  @Override
  public Object get(int resultIndex)
    {
    return null;
    }

  @Override
  public void clear()
    {
    }

  @Override
  public int contains(Object target)
    {
    return -1;
    }

  }
