/*
 * Represents one cached service record, keeping its id, type code and payload in memory and
 * writing changes back through the CacheManager that produced it. Responses are separate records
 * whose second header int is this record's id. getResponseIDs finds them with a CacheStoreFilter
 * keyed on that id, and getResponseById decodes them into CacheResponseRecord objects. Adding the
 * first response to an enqueued record also rewrites it as dequeued.
 */
package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

class CacheServiceRecord {
	private int recordNum = -1;
	private byte[] payload = null;
	private int typeCode = 0;
	private CacheManager cm = null;
	
	protected CacheServiceRecord(int recNum, int type, CacheManager mgr, byte[] data) {
		recordNum = recNum;
		typeCode = type;
		cm = mgr;
		payload = data;
	}
	
	public int getRecordId() {
		return recordNum;
	}
	
	public int getTypeCode() {
		return typeCode;
	}
	
	public byte[] getData() throws ServiceException {
		return payload;
	}
	
	/**
	 * Replaces the record in place at the same id, using the same three-int header as
	 * CacheManager.addServiceRecord with the current typeCode. The cached payload changes only
	 * after setRecord succeeds, so a failure leaves the old data in memory.
	 */
	public void updateData(byte[] data) throws ServiceException {
		try {				
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeInt(typeCode);
			dout.writeInt(-1);
			dout.writeInt(data.length);
			if (data.length > 0) dout.write(data);
			dout.flush();
			
			byte[] newRec = bout.toByteArray();
			cm.getCacheStore().setRecord(recordNum, newRec, 0, newRec.length);
			payload = data;
			dout.close();
		}
		catch (Exception e) {
			throw new ServiceException("Fail to update service:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}	
	}
	
	/**
	 * Deletes responses one at a time; if a deletion fails, the earlier ones stay deleted and the
	 * rest remain.
	 */
	public void deleteResponses() throws ServiceException {
		try {
			int[] resIds = getResponseIDs();
			for (int i=0; i < resIds.length; i++)
				cm.getCacheStore().deleteRecord(resIds[i]);
		}
		catch (Exception e) {
			throw new ServiceException("Fail to delete response:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}
	
	public void addResponse(byte[] data) throws ServiceException {
		try {
			// The first response moves an enqueued record to REC_DQ_SRV by rewriting it with the
			// unchanged payload. typeCode is set before the write, so a failed write still leaves
			// this object marked dequeued.
			if (typeCode == CacheManager.REC_EQ_SRV) {
				typeCode = CacheManager.REC_DQ_SRV;
				updateData(payload);
			}
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeInt(CacheManager.REC_REP);
			// The reference field holds the owning service id, which is what getResponseIDs and
			// CacheStoreFilter match on.
			dout.writeInt(recordNum);
			dout.writeInt(data.length);
			if (data.length > 0) dout.write(data);
			dout.flush();
			byte[] res = bout.toByteArray();
			cm.getCacheStore().addRecord(res, 0, res.length);
			dout.close();
		}
		catch (Exception e) {
			throw new ServiceException("Fail to add response:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}		
	}
	
	public int[] getResponseIDs() throws ServiceException {
		CacheStoreFilter filter = new CacheStoreFilter(CacheManager.REC_REP, recordNum);
		try {
	        RecordEnumeration enumeration = cm.getCacheStore().enumerateRecords(filter, null, false);
	        int[] res = new int[enumeration.numRecords()];
	        int index = 0;
	        while (enumeration.hasNextElement()) {
	            res[index++] = enumeration.nextRecordId();
	        }
	        enumeration.destroy();
	        return res;
	    }
		catch (Exception e) {
			throw new ServiceException("Fail to get responses:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}	
	}
	
	public CacheResponseRecord getResponseById(int recId) throws ServiceException {
		CacheResponseRecord res = null;
		try {

			byte[] data = cm.getCacheStore().getRecord(recId);
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(bin); 
			// Neither header field is checked, so any record id is decoded as a response of this
			// service.
			din.readInt(); // record type
			din.readInt(); // owning service record ID
			int len = din.readInt();
			byte[] resData = new byte[len];
			if (len>0)
				din.readFully(resData);
			res = new CacheResponseRecord(recId, this, resData);
			din.close();
			return res;
		}
		catch (Exception e) {
			throw new ServiceException("Fail to get response by Id:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}
}
