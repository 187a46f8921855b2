package rtmp;

import com.stream.client.amf.ClassObject;
import com.stream.io.ByteBuffer2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Deep equality comparison for AMF values that tolerates cyclic references.
 * <p>
 * In addition, this class provides methods for converting primitive arrays
 * to their boxed counterparts, so that all comparisons are done between
 * objects.
 */
public final class DeepEquals
{
    /**
     * Tests if {@code left} is deeply equal to {@code right}. Numbers are
     * compared by their double values, arrays and lists element by element,
     * maps entry by entry and named objects by class name and properties.
     *
     * @param left instance to compare.
     * @param right instance to compare.
     * @return {@code true} if objects are equal, or {@code false} if they
     * differ.
     */
    public static boolean deepEquals(final Object left, final Object right)
    {
        // Identical references, including two nulls, are equal without walking anything.
        boolean out = (left == right);
        if (!out && left != null)
        {
            // A fresh identity set per call keeps the visited objects of separate comparisons
            // apart.
            out =
                deepEqualsTracked
                (
                    left,
                    right,
                    new IdentityCollection(16)
                );
        }
        else if (left == right)
        {
            out = true;
        }
        return out;
    }

    /**
     * Tests if {@code left} is deeply equal to {@code right}.
     *
     * @param left instance to compare.
     * @param right instance to compare.
     * @param paths objects on the current comparison path; a pair containing
     * one of them is taken as equal, which stops recursion on cycles.
     * @return {@code true} if objects are equal, or {@code false} if they
     * differ.
     */
    private static boolean deepEqualsTracked
    (
        final Object left,
        final Object right,
        final Collection<Object> paths
    )
    {
        boolean out = false;

        // Two nulls or the same reference match before the visited check.
        if (left == right)
        {
            out = true;
        }
        else if (left == null)
        {
            // left is null and right is not, so this is always false.
            out = (left == right);
        }
        // left is non-null from here on
        else if (!paths.contains(left) && !paths.contains(right))
        {
            // Numbers compare by double value, so Integer 1 equals Double 1.0; Double.compare
            // makes NaN equal NaN and 0.0 differ from -0.0.
            if (left instanceof Number)
            {
                if (right instanceof Number)
                {
                    out =
                        Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue())
                        == 0;
                }
            }
            else if(left instanceof Object[])
            {
                final Object[] leftAsArray = (Object[]) left;

                // Arrays and lists of equal length compare element by element; an Object[] never
                // equals a Map.
                if(right instanceof Object[])
                {
                    final Object[] rightAsArray = (Object[]) right;

                    if(leftAsArray.length == rightAsArray.length)
                    {
                        // Both sides are marked before recursing, so a cycle back to either ends
                        // as equal instead of looping.
                        paths.add(left);
                        paths.add(right);
                        out = true;
                        for (int i = 0; i < leftAsArray.length; i++)
                        {
                            if
                            (
                                !deepEqualsTracked
                                (
                                    leftAsArray[i],
                                    rightAsArray[i],
                                    paths
                                )
                            )
                            {
                                out = false;
                                break;
                            }
                        }
                    }
                }
                else if(right instanceof List)
                {
                    @SuppressWarnings(value = "unchecked")
                    final List<Object> rightAsList = (List<Object>) right;

                    if(leftAsArray.length == rightAsList.size())
                    {
                        paths.add(left);
                        paths.add(right);
                        out = true;
                        for (int i = 0; i < leftAsArray.length; i++)
                        {
                            if
                            (
                                !deepEqualsTracked
                                (
                                    leftAsArray[i],
                                    rightAsList.get(i),
                                    paths
                                )
                            )
                            {
                                out = false;
                                break;
                            }
                        }
                    }
                }
            }
            else if(left instanceof List)
            {
                @SuppressWarnings(value = "unchecked")
                final List<Object> leftAsList = (List<Object>) left;

                // Swap the arguments so that the array case handles this
                if(right instanceof Object[])
                {
                    // deepEquals starts a new visited set, so cycles seen so far are not carried
                    // into the swapped comparison.
                    out = deepEquals(right, left);
                }
                else if(right instanceof List)
                {
                    @SuppressWarnings(value = "unchecked")
                    final List<Object> rightAsList = (List<Object>) right;

                    if(leftAsList.size() == rightAsList.size())
                    {
                        paths.add(left);
                        paths.add(right);
                        out = true;

                        final int length = leftAsList.size();
                        for (int i = 0; i < length; i++)
                        {
                            if
                            (
                                !deepEqualsTracked
                                (
                                    leftAsList.get(i),
                                    rightAsList.get(i),
                                    paths
                                )
                            )
                            {
                                out = false;
                                break;
                            }
                        }
                    }
                }
            }
            else if(left instanceof Map)
            {
                @SuppressWarnings(value = "unchecked")
                final Map<Object, Object> leftAsMap =
                    (Map<Object, Object>) left;

                if(right instanceof Map)
                {
                    @SuppressWarnings(value = "unchecked")
                    final Map<Object, Object> rightAsMap =
                        (Map<Object, Object>) right;

                    // Sizes are compared first so a key missing from right is caught by the key
                    // check alone.
                    if(leftAsMap.size() == rightAsMap.size())
                    {
                        paths.add(left);
                        paths.add(right);
                        out = true;

                        // containsKey uses the map's own equals, so keys must be equal by equals,
                        // not deeply.
                        for (final Object key : leftAsMap.keySet())
                        {
                            if(!rightAsMap.containsKey(key))
                            {
                                out = false;
                                break;
                            }
                        }

                        if(out)
                        {
                            for (final Map.Entry<Object, Object> mapping : leftAsMap.entrySet())
                            {
                                final Object key = mapping.getKey();
                                final boolean valueEqual =
                                    deepEqualsTracked
                                    (
                                        mapping.getValue(),
                                        rightAsMap.get(key),
                                        paths
                                    );

                                if (!valueEqual)
                                {
                                    out = false;
                                    break;
                                }

                            }
                        }
                    }
                }
            }
            else if (left instanceof ClassObject)
            {
                final ClassObject leftAmf = (ClassObject) left;
                if(right instanceof ClassObject)
                {
                    ClassObject rightAmf = (ClassObject) right;
                    // Class names are compared with equals, so a null left name throws
                    // NullPointerException.
                    if
                    (
                        leftAmf.className
                            .equals(rightAmf.className)
                    )
                    {
                        paths.add(left);
                        paths.add(right);

                        out =
                        deepEqualsTracked
                        (
                            leftAmf.properties,
                            rightAmf.properties,
                            paths
                        );
                    }
                }
            }
            else if(left instanceof ByteBuffer2)
            {
                final ByteBuffer2 leftAmf = (ByteBuffer2) left;
                ByteBuffer2 rightAmf = null;
                boolean isConverted = false;

                if(right instanceof byte[])
                {
                    rightAmf = new ByteBuffer2((byte[]) right);
                    isConverted = true;
                }
                else if(right instanceof ByteBuffer2)
                {
                    rightAmf = (ByteBuffer2) right;
                    isConverted = true;
                }
                // Remaining array types first converted to an object form
                else if
                (
                    right instanceof Object[]
                    || right instanceof List
                )
                {
                    // Boxing the range lets list or array elements be compared as Byte objects; a
                    // list of Integer values matches since numbers compare by double value.
                    out =
                        deepEqualsTracked
                        (
                            toByteObjects((ByteBuffer2) left),
                            right,
                            paths
                        );
                }

                // Compare the byte ranges
                if(isConverted && leftAmf.length == rightAmf.length)
                {
                    final int length = leftAmf.length;
                    for (int i = 0; i < length; i++)
                    {
                        // Only the ranges starting at each offset are compared, not the whole
                        // backing arrays.
                        if
                        (
                            leftAmf.data[leftAmf.offset + i]
                            != rightAmf.data[rightAmf.offset + i]
                        )
                        {
                            return false;
                        }
                    }

                    paths.add(left);
                    paths.add(right);
                    out = true;
                }
            }
            else if (left instanceof boolean[])
            {
                if(right instanceof boolean[])
                {
                    // Primitive arrays are boxed so element comparison follows the Object[] path.
                    out = deepEquals(boxBooleans((boolean[]) left), boxBooleans((boolean[]) right));
                }
                else if(right instanceof Object[] || right instanceof List)
                {
                    out = deepEquals(boxBooleans((boolean[]) left), right);
                }
            }
            else if (left instanceof byte[])
            {
                // A byte array is wrapped so it goes through the buffer path above.
                out = deepEqualsTracked(new ByteBuffer2((byte[]) left), right, paths);
            }
            else if (left instanceof double[])
            {
                if(right instanceof double[])
                {
                    out = deepEquals(boxDoubles((double[]) left), boxDoubles((double[]) right));
                }
                else if(right instanceof Object[] || right instanceof List)
                {
                    out = deepEquals(boxDoubles((double[]) left), right);
                }
            }
            else if (left instanceof float[])
            {
                if(right instanceof float[])
                {
                    out = deepEquals(boxFloats((float[]) left), boxFloats((float[]) right));
                }
                else if(right instanceof Object[] || right instanceof List)
                {
                    out = deepEquals(boxFloats((float[]) left), right);
                }
            }
            else if (left instanceof int[])
            {
                if(right instanceof int[])
                {
                    out = deepEquals(boxInts((int[]) left), boxInts((int[]) right));
                }
                else if(right instanceof Object[] || right instanceof List)
                {
                    out = deepEquals(boxInts((int[]) left), right);
                }
            }
            else if (left instanceof short[])
            {
                if(right instanceof short[])
                {
                    out = deepEquals(boxShorts((short[]) left), boxShorts((short[]) right));
                }
                else if(right instanceof Object[] || right instanceof List)
                {
                    out = deepEquals(boxShorts((short[]) left), right);
                }
            }
            else if (left instanceof long[])
            {
                if(right instanceof long[])
                {
                    out = deepEquals(boxLongs((long[]) left), boxLongs((long[]) right));
                }
                else if(right instanceof Object[] || right instanceof List)
                {
                    out = deepEquals(boxLongs((long[]) left), right);
                }
            }
            else
            {
                // Anything else, such as strings and booleans, uses the left object's equals.
                out = left.equals(right);
            }
            // Leaving this pair takes both sides off the current path.
            paths.remove(left);
            paths.remove(right);
        }
        else
        {
            // A side already visited is taken as equal, which ends recursion on cycles.
            out = true;
        }
        return out;
    }

    /**
     * Converts a {@code boolean[]} to a {@code Boolean[]}.
     *
     * @param in input array.
     * @return a copy of {@code in} with object members.
     * @see #deepEquals(java.lang.Object, java.lang.Object)
     */
    public static Boolean[] boxBooleans(final boolean[] in)
    {
        final Boolean[] out = new Boolean[in.length];

        for (int i = 0; i < out.length; i++) {
            // Uses the shared constants instead of allocating new Boolean objects.
            out[i] = in[i] ? Boolean.TRUE : Boolean.FALSE;
        }

        return out;
    }

    /**
     * Converts the byte range of a {@code ByteBuffer2} to an array of
     * objects.
     *
     * @param in input buffer.
     * @return an equal array of type {@code Byte[]}.
     */
    public static Byte[] toByteObjects(final ByteBuffer2 in)
    {
        final Byte[] out = new Byte[in.length];

        for (int i = 0; i < out.length; i++)
        {
            // Reads from offset for length bytes; a buffer with offset 4 and length 2 yields bytes
            // 4 and 5.
            out[i] = in.data[in.offset + i];
        }

        return out;
    }

    /**
     * Converts a {@code byte[]} to a {@code Byte[]}.
     *
     * @param in input array.
     * @return a copy of {@code in} with object members.
     * @see #deepEquals(java.lang.Object, java.lang.Object)
     */
    public static Byte[] boxBytes(final byte[] in)
    {
        final Byte[] out = new Byte[in.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = in[i];
        }
        return out;
    }

    /**
     * Converts a {@code double[]} to a {@code Double[]}.
     *
     * @param in input array.
     * @return a copy of {@code in} with object members.
     * @see #deepEquals(java.lang.Object, java.lang.Object)
     */
    public static Double[] boxDoubles(final double[] in)
    {
        final Double[] out = new Double[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i];
        }
        return out;
    }

    /**
     * Converts a {@code float[]} to a {@code Float[]}.
     *
     * @param in input array.
     * @return a copy of {@code in} with object members.
     * @see #deepEquals(java.lang.Object, java.lang.Object)
     */
    public static Float[] boxFloats(final float[] in)
    {
        final Float[] out = new Float[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i];
        }
        return out;
    }

    /**
     * Converts an {@code int[]} to an {@code Integer[]}.
     *
     * @param in input array.
     * @return a copy of {@code in} with object members.
     * @see #deepEquals(java.lang.Object, java.lang.Object)
     */
    public static Integer[] boxInts(final int[] in)
    {
        final Integer[] out = new Integer[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i];
        }
        return out;
    }

    /**
     * Converts a {@code long[]} to a {@code Long[]}.
     *
     * @param in input array.
     * @return a copy of {@code in} with object members.
     * @see #deepEquals(java.lang.Object, java.lang.Object)
     */
    public static Long[] boxLongs(final long[] in)
    {
        final Long[] out = new Long[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i];
        }
        return out;
    }

    /**
     * Converts a {@code short[]} to a {@code Short[]}.
     *
     * @param in input array.
     * @return a copy of {@code in} with object members.
     * @see #deepEquals(java.lang.Object, java.lang.Object)
     */
    public static Short[] boxShorts(final short[] in)
    {
        final Short[] out = new Short[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i];
        }
        return out;
    }
}
