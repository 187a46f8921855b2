/*
 * Copies byte and int arrays element by element and packs ints into bytes big-endian.
 */
package rtmp;

public final class PrimitiveArrays
{
	public static byte[] copyBytes(byte[] a)
	{
		byte[] r = new byte[a.length];
		for (int i = 0; i < r.length; ++i)
			r[i] = a[i];
		return r;
	}

	public static byte[] writeIntsBigEndian(byte[] data, int[] values)
	{
		// i starts at -1 and is incremented before each store, so value j fills data[4j] to
		// data[4j+3]. data needs at least 4 * values.length bytes. For example, {0x01020304} gives
		// 01 02 03 04.
		for (int i = -1, j = 0; j < values.length; ++j)
		{
			i += 1; data[i] = (byte)(values[j] >>> 24);
			i += 1; data[i] = (byte)(values[j] >>> 16);
			i += 1; data[i] = (byte)(values[j] >>>  8);
			i += 1; data[i] = (byte)(values[j] >>>  0);
		}
		return data;
	}

	public static int[] copyInts(int[] a)
	{
		int[] r = new int[a.length];
		for (int i = 0; i < r.length; ++i)
			r[i] = a[i];
		return r;
	}
}
