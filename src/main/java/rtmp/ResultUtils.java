/*
 * Helpers that turn command results into maps and argument lists into flat arrays.
 */
package rtmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ResultUtils
  {
  public static final Object[] EMPTY_ARGS = new Object[0];

  public static final Map<String, Object> toResultMap(CommandMessage response)
    {
    // The command object is used when present; the arguments are used only when it is null.
    return toMap(response.commandObject == null ? response.arguments : response.commandObject);
    }

  public static final Map<String, Object> toMap(Object response)
    {
    Map<String, Object> statusMsg = null;
    // A map is returned as is, through an unchecked cast. Any other value, null included, is
    // wrapped under the key result in a new map.
    if (response instanceof Map<?, ?>)
      {
      statusMsg = (Map<String, Object>) response;
      }
    else
      {
      statusMsg = new HashMap<String, Object>(4);
      statusMsg.put("result", response);
      }
    return statusMsg;
    }

  public static final Object[] concatArgs(Object former, Object latter)
    {
    Object[] args;

    // A null on either side yields the other side alone as an array. Otherwise arrays are
    // flattened one level and single values appended, so ([a, b], c) gives [a, b, c].
    if (former == null)
      args = toArgArray(latter);
    else if (latter == null)
      args = toArgArray(former);
    else
      {
      List<Object> params = new ArrayList(16);

      if (former instanceof Object[])
      	for (Object ob : (Object[])former)
      		params.add(ob);
      else
      	params.add(former);

      if (latter instanceof Object[])
      	for (Object ob : (Object[])latter)
      		params.add(ob);
      else
      	params.add(latter);

      args = params.toArray();
      }

    return args;
    }

  public static final Object[] toArgArray(Object former)
    {
    // null gives the shared empty array. An Object[] is returned itself rather than copied, so
    // changes to the result reach the caller's array.
    return former == null ? ResultUtils.EMPTY_ARGS :
      (former instanceof Object[]) ? (Object[])former : new Object[] {former};
    }

  }
