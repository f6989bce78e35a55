package app;

/**
 * Array helpers for the byte tile codes. Arrays never grow in place: append returns a new array.
 */
public class ByteArrays {

	public static byte[] append(byte[] array, byte item) {
		byte[] result = new byte[array.length + 1];
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = item;
		return result;
	}

	public static byte[][] append(byte[][] array, byte[] item) {
		byte[][] result = new byte[array.length + 1][];
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = item;
		return result;
	}

	/**
	 * A new array of all but the last element.
	 */
	public static byte[] copy(byte[] array) {
		byte[] result = new byte[array.length - 1];
		System.arraycopy(array, 0, result, 0, result.length);
		return result;
	}

	/**
	 * Sorts ascending, in place.
	 */
	public static void sort(byte[] array) {
		for (int i = 1; i < array.length; i++) {
			byte item = array[i];
			int j = i - 1;
			for (; j >= 0 && array[j] > item; j--) {
				array[j + 1] = array[j];
			}
			array[j + 1] = item;
		}
	}

	/**
	 * Sorts the rows ascending by the given column, in place.
	 */
	public static void sortByColumn(byte[][] rows, byte column) {
		for (int i = 1; i < rows.length; i++) {
			byte[] row = rows[i];
			int j = i - 1;
			for (; j >= 0 && rows[j][column] > row[column]; j--) {
				rows[j + 1] = rows[j];
			}
			rows[j + 1] = row;
		}
	}
}
