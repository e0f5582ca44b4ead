package MITI.bridges.file.common.utils;

import java.lang.reflect.Array;

public class CommonUtils {
	/** The arrays' elements in order, in an array of the first array's component type. */
	@SafeVarargs
	public static <T> T[] concatArrays(T[]... arrays) {
		int length = 0;
		for (T[] array : arrays)
			length += array.length;
		@SuppressWarnings("unchecked")
		T[] all = (T[]) Array.newInstance(arrays[0].getClass().getComponentType(), length);
		int next = 0;
		for (T[] array : arrays) {
			System.arraycopy(array, 0, all, next, array.length);
			next += array.length;
		}
		return all;
	}
}
