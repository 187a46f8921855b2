/*
 * Base for NetConnectionClient implementations that stores a type name and dynamic flag and a
 * level that starts at 5, which only subclasses can change; close does nothing by default.
 */
package rtmp;

import java.util.Map;

public abstract class BaseLevelObject
  implements NetConnectionClient
{
  private int level;
  private final String typeName;
  private final boolean dynamic;

  public BaseLevelObject(String typeName, boolean dynamic)
  {
    this.level = 5;
    this.typeName = typeName;
    this.dynamic = dynamic;
  }

  @Override
  public int getLevel() {
    return this.level;
  }

  protected final void setLevel(int level) {
    this.level = level;
  }

  @Override
  public void close(Map<String, Object> paramMap)
  {
  }
}
