/*
 * Holds one decoded response record: its store id, its payload without the header, and the service
 * record that read it, all fixed at construction.
 */
package oracle.wireless.me.core;

class CacheResponseRecord {
	private int recordNum = -1;
	private byte[] payload = null;
	private CacheServiceRecord srv = null;
	
	protected CacheResponseRecord(int recNum, CacheServiceRecord service, byte[] data) {
		recordNum = recNum;
		srv = service;
		payload = data;
	}
	
	public int getRecordId() {
		return recordNum;
	}
	
	public byte[] getData() {
		return payload;
	}
	
	public CacheServiceRecord getService() {
		return srv;
	}	
}
