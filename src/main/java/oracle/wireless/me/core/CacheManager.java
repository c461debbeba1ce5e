/*
 * Persists service records and their responses as typed binary records in one shared RMS record
 * store. Every record starts with three ints (record type, a reference field, payload length),
 * followed by the payload. Service records carry -1 in the reference field, while
 * CacheServiceRecord writes responses whose reference field holds the owning service record id. A
 * single instance, created lazily by getInstance, opens the store in its constructor. The
 * CacheServiceRecord objects it hands out write back to the store through getCacheStore. Listing
 * uses one CacheStoreFilter per service type, built once and reused.
 */
package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class CacheManager {
	private static final Object cacheManagerLock = new Object();
	
	/**
	 * Type codes are written as the first int of every record; the filters array is indexed by the
	 * first three, so their values must stay 0 to 2.
	 */
	public static final int REC_SRV		= 0;
	public static final int REC_EQ_SRV	= 1;
	public static final int REC_DQ_SRV	= 2;
	public static final int REC_REP		= 3;
	
	static final String REC_STORE = "ORA_CACHE_STORE";
	
	private static volatile CacheManager instance = null;
	
	private String rCacheUrl = null;
	private CacheStoreFilter[] filters = new CacheStoreFilter[3]; // no filter for responses
	private CacheStoreFilter dqSrvFilter = null;
	private RecordStore cacheStore = null;
	
	private CacheManager(String cacheURL) throws ServiceException {
		rCacheUrl = cacheURL;
		filters[REC_SRV] = new CacheStoreFilter(REC_SRV);
		filters[REC_EQ_SRV] = new CacheStoreFilter(REC_EQ_SRV);
		filters[REC_DQ_SRV] = new CacheStoreFilter(REC_DQ_SRV);
		openRecStore();
	}
	
	private void openRecStore() throws ServiceException {
	    if (cacheStore == null) {
	    	try {
	        	// The second argument creates the store when it does not yet exist, so the first
	        	// run starts with an empty cache.
	        	cacheStore = RecordStore.openRecordStore(REC_STORE, true);
	        }
	        catch (Exception e) {
	        	throw new ServiceException("Can not open record store:"+e.getMessage(), ServiceException.CACHE_FAILURE);
	        }
	    }
	}
	
	public void closeRecStore() throws ServiceException {
	    try {
	        if (cacheStore != null)	cacheStore.closeRecordStore();
	    } catch (Exception e) {
	        throw new ServiceException("Can not close record store:"+e.getMessage(), ServiceException.CACHE_FAILURE);
	    }
	}
	
	public int[] getServiceRecordIds(int recType) throws ServiceException {
	    if (recType != REC_SRV && recType != REC_EQ_SRV && recType != REC_DQ_SRV)
	        throw new ServiceException("Unknown service record type:"+recType, ServiceException.UNKNOWN_RECORD_TYPE);
	    
		try {
			// The enumeration is not kept updated, so the array sized from numRecords matches the
			// ids walked; with three records of the given type the result has length 3, in no
			// defined order.
			RecordEnumeration enumeration = cacheStore.enumerateRecords(filters[recType], null, false);
	        int[] serviceIds = new int[enumeration.numRecords()];
	        int index = 0;
	        while (enumeration.hasNextElement()) {
	            serviceIds[index++] = enumeration.nextRecordId();
	        }
	        enumeration.destroy();
	        return serviceIds;
	    }
		catch (Exception e) {
			throw new ServiceException("Fail to get service record:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}
	
	public CacheServiceRecord getServiceById(int recId) throws ServiceException {
		CacheServiceRecord res = null;
		try {
			byte[] data = cacheStore.getRecord(recId);
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(bin); 
			// The header is read back in write order, but the type is not checked, so a response
			// record id also yields a record, with type REC_REP. A negative length fails
			// allocation and surfaces as CACHE_FAILURE.
			int type = din.readInt();
			din.readInt(); // reserved field
			int len = din.readInt();
			byte[] resData = new byte[len];
			if (len>0)
				din.readFully(resData);
			res = new CacheServiceRecord(recId, type, this, resData);
			din.close();
			return res;
		}
		catch (Exception e) {
			throw new ServiceException("Fail to get response by Id:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}

	/**
	 * Only REC_SRV and REC_EQ_SRV can be created here; REC_DQ_SRV is reached only when
	 * CacheServiceRecord.addResponse first runs on an enqueued record.
	 */
	public CacheServiceRecord addServiceRecord(byte[] data, int recType) throws ServiceException {
		if (recType != REC_SRV && recType != REC_EQ_SRV)
			throw new ServiceException("Unknown service record type:"+recType, ServiceException.UNKNOWN_RECORD_TYPE);
		CacheServiceRecord service = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeInt(recType);
			dout.writeInt(-1);
			// A 5-byte payload becomes a 17-byte record: 12 header bytes plus the data. A null
			// data array fails here and is reported as CACHE_FAILURE.
			dout.writeInt(data.length);
			if (data.length > 0) dout.write(data);
			dout.flush();
			byte[] payload = bout.toByteArray();
			int recId = cacheStore.addRecord(payload, 0 ,payload.length);
			service = new CacheServiceRecord(recId, recType, this, data);
			dout.close();
			return service;
		}
		catch (Exception e) {
			throw new ServiceException("Fail to get service record:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}
	
	/**
	 * Removes only the service record; response records pointing at it stay in the store unless
	 * CacheServiceRecord.deleteResponses is called. An unknown id maps to INVALID_CACHE_REC_ID,
	 * and any other failure maps to CACHE_FAILURE.
	 */
	public void deleteService(int recId) throws ServiceException {
		try {
			cacheStore.deleteRecord(recId);
		}
		catch (InvalidRecordIDException e){
			throw new ServiceException("Can not find this srvice record: "+e.getMessage(), ServiceException.INVALID_CACHE_REC_ID);
		}
		catch (Exception e) {
			throw new ServiceException("Fail to get service record:"+e.getMessage(), ServiceException.CACHE_FAILURE);
		}
	}
	
	/**
	 * Exposed so CacheServiceRecord can rewrite its own record and add or delete responses in the
	 * same store.
	 */
	protected RecordStore getCacheStore() {
		return cacheStore;
	}
	
	public static CacheManager getInstance(String rCacheURL) throws ServiceException {
		// Double-checked locking on the volatile field creates at most one instance; the URL from
		// the first successful call is kept and later arguments are ignored. If the constructor
		// throws, instance stays null and the next call tries again.
		if (instance == null) {
			synchronized(cacheManagerLock) {
				if (instance == null) {
					instance = new CacheManager(rCacheURL);
				}
			}
		}
		return instance;
	}
}
