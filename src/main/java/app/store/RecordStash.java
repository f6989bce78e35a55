/*
 * Keeps string key/value pairs in memory and stores them as a single record in a MIDP record
 * store. open creates the store wrapper and calls load, and returns null if the store cannot be
 * opened or its record count cannot be read. setValue changes only the in-memory table. save
 * serializes every pair and writes them as record 1, adding that record when the store is empty.
 */
package app.store;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/*
 * 保存游戏记录
 */

public class RecordStash {
	private RecordStore store;
	private Hashtable entries = new Hashtable();

	private RecordStash(String path) throws RecordStoreException {
		store = RecordStore.openRecordStore(path, true);
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreNotOpenException exc) {
		} catch (RecordStoreException exc) {
		}
	}


	/**
	 * Each pair is written as a length byte and the key bytes, then a length byte and the value
	 * bytes: key "lv" with value "3" becomes 02 'l' 'v' 01 '3'. parseEntries reads the lengths
	 * back as 0 to 255.
	 */
	public void save() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			byte[] name = key.getBytes();
			out.write((byte) name.length);
			out.write(name, 0, name.length);
			String value = (String) entries.get(key);
			byte[] text = value.getBytes();
			out.write((byte) text.length);
			out.write(text, 0, text.length);
		}
		byte[] data = out.toByteArray();
		byte count = recordCount();
		if (count == 0) {
			// 记录不存在，调用appendRecord
			appendRecord(data);
		} else {
			// 记录存在，覆盖记录
			overwriteRecord(data);
		}
	}

	private void overwriteRecord(byte[] data) {
		try {
			// The data lives in record ID 1, the first ID addRecord assigns in a new store.
			store.setRecord(1, data, 0, data.length);
		} catch (RecordStoreNotOpenException exc) {
		} catch (InvalidRecordIDException exc) {
		} catch (RecordStoreException exc) {
		}
	}

	private void appendRecord(byte[] data) {
		try {
			store.addRecord(data, 0, data.length);
		} catch (RecordStoreNotOpenException exc) {
		} catch (RecordStoreException exc) {
		}
	}

	public String getValue(String key) {
		return (String) entries.get(key);
	}

	public void setValue(String key, String value) {
		entries.put(key, value);
	}

	public static RecordStash open(String path) {
		RecordStash stash = openStore(path);
		if ((stash != null) && (stash.load() == false)) {
			stash = null;
		}
		return stash;
	}

	/**
	 * A count of -1 means the store could not be queried, and the open fails. A count of 0 leaves
	 * the table empty and 1 loads the single record. Any other count loads nothing but still
	 * succeeds.
	 */
	private boolean load() {
		boolean loaded = true;
		byte count = recordCount();
		if (count == -1) {
			loaded = false;
		} else if (count == 1) {
			
			loaded = loadEntries();
		}
		return loaded;
	}

	private boolean loadEntries() {
		byte[] data = readRecord();
		if (data != null) {
			return parseEntries(data);
		}
		return false;
	}

	/**
	 * Reads pairs in the order save wrote them until the data runs out; each length byte is masked
	 * with 0xFF, so 200 reads as 200 rather than -56.
	 */
	private boolean parseEntries(byte[] data) {
		int start = 0, pos;
		while (start < data.length) {
			pos = start;
			int len = data[pos++] & 0xFF;
			String name = new String(data, pos, len);
			pos += len;

			len = data[pos++] & 0xFF;
			String value = new String(data, pos, len);
			pos += len;
			setValue(name, value);
			start = pos;
		}
		return true;
	}

	private byte[] readRecord() {
		byte[] data = null;
		try {
			data = store.getRecord(1);
		} catch (RecordStoreNotOpenException exc) {
		} catch (InvalidRecordIDException exc) {
		} catch (RecordStoreException exc) {
		}
		return data;
	}

	/**
	 * Returns -1 when the store is not open; otherwise the count is narrowed to a byte.
	 */
	private byte recordCount() {
		byte count = -1;
		try {
			count = (byte) store.getNumRecords();
		} catch (RecordStoreNotOpenException exc) {
		}
		return count;
	}

	/**
	 * Any RecordStoreException while opening gives null.
	 */
	private static RecordStash openStore(String path) {
		RecordStash stash = null;
		try {
			stash = new RecordStash(path);
		} catch (RecordStoreException exc) {
		}
		return stash;
	}
}
