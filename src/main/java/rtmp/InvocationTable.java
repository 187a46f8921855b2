/*
 * Holds pending invocations in a growable array and hands out increasing ids. Each entry goes into
 * the first free slot and is later removed by matching its command's invoke id.
 */
package rtmp;

import java.util.concurrent.atomic.AtomicInteger;

public final class InvocationTable
  {
  private InvocationEnvelope[] entries = null;
  private AtomicInteger nextId = null;
  /**
   * Last id handed out, or -1 before any allocation. It is volatile so other threads see each
   * update.
   */
  private volatile int lastId = -1;

  public InvocationTable(int initialCapacity)
    {
    this(initialCapacity, 1);
    }

  public InvocationTable(int initialCapacity, int startIndex)
    {
    this.entries = new InvocationEnvelope[initialCapacity];
    this.nextId = new AtomicInteger(startIndex);
    }

  public int getLastId()
    {
    return lastId;
    }


  public synchronized InvocationEnvelope removeByInvocation(CommandMessage command)
    {
    for (int entryCount = 0; entryCount < this.entries.length; entryCount++)
      {
      InvocationEnvelope current = entries[entryCount];
      // Matching is by invokeId, not equals. The first matching slot is cleared and its envelope
      // returned.
      if (current != null && current.invocation.invokeId == command.invokeId)
        {
        entries[entryCount] = null;
        return current;
        }
      }

    return null;
    }

  public synchronized void add(InvocationEnvelope invocation)
    {
    for (int entryCount = 0; entryCount < this.entries.length; entryCount++)
      {
      if (entries[entryCount] == null)
        {
        entries[entryCount] = invocation;
        return;
        }
      }

    // When every slot is full the table doubles and the new entry takes the first new slot. A full
    // table of 4 grows to 8, with the entry at index 4.
    InvocationEnvelope[] newTable = new InvocationEnvelope[entries.length * 2];
    System.arraycopy(entries, 0, newTable, 0, entries.length);
    newTable[entries.length] = invocation;
    this.entries = newTable;
    }

  public int allocateId()
    {
    // The atomic counter gives each caller a distinct id without taking the table's lock.
    return this.lastId = nextId.getAndIncrement();
    }

  public synchronized void clear()
    {
    // Keeps the current capacity, so a table that has grown stays grown.
    entries = new InvocationEnvelope[entries.length];
    }
  }
