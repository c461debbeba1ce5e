/*
 * Selects cache records by their first header int and, when given a reference key other than -1,
 * also by the second int, which ties response records to their service. Records too short to read
 * never match the types used here.
 */
package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

class CacheStoreFilter implements RecordFilter {
		private int type = -1;
		private int ref_key = -1;
		
		public CacheStoreFilter(int recordType) {
			type = recordType;
		}
		
		public CacheStoreFilter(int recordType, int refKey) {
			this(recordType);
			ref_key = refKey;
		}
		
		public boolean matches(byte[] candidate) {
			int header = -1;
			int refKey = -1;
			try {
				ByteArrayInputStream bin = new ByteArrayInputStream(candidate);
				DataInputStream din = new DataInputStream(bin);
				header = din.readInt();
				if (ref_key != -1)
					refKey = din.readInt();
				din.close();
			}catch(IOException e) {}
			if (header == type && refKey == ref_key)
				return true;
			return false;
		}
}
