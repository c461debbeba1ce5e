package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Holds service calls queued for later execution in a CacheManager keyed by reqMgrID. As its own
 * Runnable, it also replays pending calls from a monitor thread.
 */
public class ServiceManager implements Runnable {

	// This is the constant key for the request cache manager 
	final static String reqMgrID = "oracle-j2me-req-buf"; //$NON-NLS-1$

	/**
	 * Guards creation of the single instance. getInstance tests instanceCreated before taking this
	 * lock, and instance and instanceCreated both after it.
	 */
	private static final Object serviceManagerLock = new Object();

	private static ServiceManager instance;

	/**
	 * Set only after init succeeds, so no thread is handed a manager before its init has ended. It
	 * is reset to false when init throws, so a later call retries creation.
	 */
	private static volatile boolean instanceCreated = false;

	// This is the request manager for the queued requests
	private CacheManager reqMgr;

	// This is the thread to monitor if the connection is back
	private Thread connStsMonitor = null;

	// Where the monitor's next round starts in the pending list, so records that fail on every
	// replay do not hold back the later ones
	private int nextReq = 0;

	// This is the signal to stop all activities in this object
	private volatile boolean runSignal = true;

	/**
	 * Returns the shared manager, creating and initializing it on the first call. If init throws,
	 * the exception propagates and no instance is kept.
	 */
	public static ServiceManager getInstance() throws ServiceException {
		// quick check before actual sync.
		if (!instanceCreated) {

			// hold lock for creation
			synchronized (serviceManagerLock) {

				// another check as may have got the lock after a different
				// thread
				if (instance == null && !instanceCreated) {

					try {
						instance = new ServiceManager();
						instance.init();
						// as nulls are returned as valid responses
						// ensure instance created only once
						instanceCreated = true;

					} catch (ServiceException e) {

						// Clearing both fields lets the next getInstance try again instead of
						// handing out a manager whose init failed.
						instance = null;
						instanceCreated = false;
						throw e;
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Creates a new manager for queued services. There should only be one manager per session.
	 */
	private ServiceManager() {
	}

	/**
	 * Opens the request cache. If pending records are already stored, it starts the monitor so
	 * they are replayed without waiting for a new queueService call.
	 */
	private void init() throws ServiceException {
		// Initialize the system request mananger
		// by using the static key reqMgrID
		if (this.reqMgr == null)
			this.reqMgr = CacheManager.getInstance(reqMgrID);

		if (reqMgr != null) {
			// Failure scenario: Restore the backup queued services
			// if we can find some
			//
			int[] bufIds = null;
			try {
				bufIds = reqMgr.getServiceRecordIds(CacheManager.REC_EQ_SRV);
			} catch (ServiceException e) {
				// No cached service is allowed for this case.
				bufIds = null;
				// A failure while reading pending ids aborts init, so getInstance does not keep
				// this instance.
				throw e;
			}

			if (bufIds != null && bufIds.length > 0) {
				// Uses the same check as queueService under the same lock, so at most one live
				// monitor thread exists.
				synchronized (this) {
					if (this.connStsMonitor == null
							|| (this.connStsMonitor != null && !this.connStsMonitor
									.isAlive())) {
						this.connStsMonitor = new Thread(this);
						this.connStsMonitor.start();
					}
				}
			}
		}
	}

	/**
	 * Returns null, not an empty array, when no record has the requested status. An element is
	 * null when its record or its data is missing.
	 */
	public QueuedService[] getQueuedServices(boolean hasBeenInvoked)
			throws ServiceException {
		int[] serviceIds = reqMgr
				.getServiceRecordIds(hasBeenInvoked ? CacheManager.REC_DQ_SRV : CacheManager.REC_EQ_SRV);
		if (serviceIds != null && serviceIds.length > 0) {
			QueuedService[] qServices = new QueuedService[serviceIds.length];
			for (int i = 0; i < serviceIds.length; i++) {
				qServices[i] = getQueuedService(serviceIds[i]);
			}
			return qServices;
		}
		return null;
	}

	// Make this as the internal method used by other public methods
	// The implementation will be controlled by the outside public methods
	private QueuedService getQueuedService(int recId) throws ServiceException {
		// Decodes a record written by queueService. Fields must be read in the order written: url,
		// cookie, service name, method name, start marker, count, type tags, end marker, then the
		// values. Returns null when there is no record or its data is empty.
		CacheServiceRecord csr = reqMgr.getServiceById(recId);
		if (csr != null) {
			byte[] byteService = csr.getData();
			if (byteService != null && byteService.length > 0) {
				try {
					ByteArrayInputStream bin = new ByteArrayInputStream(
							byteService);
					DataInputStream din = new DataInputStream(bin);
					String url = din.readUTF();
					String cookie = din.readUTF();
					// The placeholder stands for a null or blank cookie, because writeUTF cannot
					// write null.
					if (cookie != null && cookie.equals("__empty_cookie__")) { //$NON-NLS-1$
						cookie = null;
					}
					String serviceName = din.readUTF();
					String methodName = din.readUTF();
					String paramDefStart = din.readUTF();
					// A marker mismatch means the bytes are not in the expected layout; it throws
					// BUF_REQ_REC_CORRUPTED.
					if (!paramDefStart.equals("__start_param_def__")) { //$NON-NLS-1$
						throw new ServiceException(
								"Cached Service Record corrupted!",
								ServiceException.BUF_REQ_REC_CORRUPTED);
					}
					int paramSize = din.readInt();
					String paramTypes[] = new String[paramSize];
					Vector parameters = new Vector(paramSize);
					for (int i = 0; i < paramSize; i++) {
						paramTypes[i] = din.readUTF();
					}
					String paramDefEnd = din.readUTF();
					if (!paramDefEnd.equals("__end_param_def__")) { //$NON-NLS-1$
						throw new ServiceException(
								"Cached Service Record corrupted!",
								ServiceException.BUF_REQ_REC_CORRUPTED);
					}
					// queueService writes only these four type tags.
					for (int i = 0; i < paramSize; i++) {
						if (paramTypes[i].equals("int")) { //$NON-NLS-1$
							parameters.addElement(new Integer(din.readInt()));
						} else if (paramTypes[i].equals("boolean")) { //$NON-NLS-1$
							parameters.addElement(new Boolean(din.readBoolean()));
						} else if (paramTypes[i].equals("date")) { //$NON-NLS-1$
							parameters.addElement(new Date(din.readLong()));
						} else if (paramTypes[i].equals("string")) { //$NON-NLS-1$
							parameters.addElement(din.readUTF());
						}
					}
					QueuedService qService = new QueuedService(url, cookie,
							serviceName, methodName, parameters);
					// The record id is what cancel later uses to delete the stored record.
					qService.setCSRId(recId);
					return qService;

				} catch (java.io.IOException e) {
					// Wrap the IOException with the ServiceException
					throw new ServiceException(e.getMessage(),
							ServiceException.BUFFER_REQ_IOERROR);
				}
			}
		}
		// Things that may russult in this
		// 1) There is no record for the recId
		// 2) the data in the record is not available
		return null;
	}

	/**
	 * Adds a service to list of services queued for execution. The queued service action is performed at a later
	 * indefinite time when the connection has been re-established. Operation can be cancelled using cancel command.
	 * 
	 * @param service - The service to queue
	 * @return QueuedService the queued service
	 * @throws ServiceException
	 */
	public QueuedService queueService(Service service) throws ServiceException {
		try {

			// This layout must stay in step with getQueuedService, which reads it back field by
			// field.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);

			dout.writeUTF(service.getConnection().getURL());
			String cookie = service.getConnection().getCookie();
			// Null or whitespace-only cookies become the placeholder, so the restored service gets
			// a null cookie.
			if (cookie != null && cookie.trim().length() > 0) {
				dout.writeUTF(cookie);
			} else {
				dout.writeUTF("__empty_cookie__"); //$NON-NLS-1$
			}
			dout.writeUTF(service.getServiceName());

			// A null or blank method name is rejected with QUEUE_EMPTY_SERVICE before anything is
			// stored.
			String methodName = service.getMethodName();
			if (methodName != null && methodName.trim().length() != 0) {
				dout.writeUTF(methodName);
			} else {
				throw new ServiceException("Empty Service can not be queued", //$NON-NLS-1$
						ServiceException.QUEUE_EMPTY_SERVICE);
			}

			// Parameters go in two passes: all type tags between the markers, then all values. The
			// reader therefore knows every type before reading any value.
			Vector params = service.getParameters();
			int paramNum = params.size();
			dout.writeUTF("__start_param_def__"); //$NON-NLS-1$
			dout.writeInt(params.size());
			for (int i = 0; i < paramNum; i++) {
				Object param = params.elementAt(i);
				if (param instanceof Integer) {
					dout.writeUTF("int"); //$NON-NLS-1$
				} else if (param instanceof Boolean) {
					dout.writeUTF("boolean"); //$NON-NLS-1$
				} else if (param instanceof java.util.Date) {
					dout.writeUTF("date"); //$NON-NLS-1$
				} else if (param instanceof String) {
					dout.writeUTF("string"); //$NON-NLS-1$
				} else {
					// Only Integer, Boolean, Date and String can be stored. Any other type fails
					// with UNSUPPORTED_PARAM_TYPE before a record is added.
					throw new ServiceException(
							"Unsupported data type " + param.getClass().getName(), //$NON-NLS-1$
							ServiceException.UNSUPPORTED_PARAM_TYPE);
				}
			}
			dout.writeUTF("__end_param_def__"); //$NON-NLS-1$
			for (int i = 0; i < paramNum; i++) {
				Object param = params.elementAt(i);
				if (param instanceof Integer) {
					dout.writeInt(((Integer) param).intValue());
				} else if (param instanceof Boolean) {
					dout.writeBoolean(((Boolean) param).booleanValue());
				} else if (param instanceof java.util.Date) {
					// The date is stored as epoch milliseconds, so the instant is kept but no time
					// zone.
					long time = ((Date) param).getTime();
					dout.writeLong(time);
				} else if (param instanceof String) {
					dout.writeUTF((String) param);
				}
			}

			// Flush the data into the byte array
			byte[] byteService = bout.toByteArray();

			dout.close();
			bout.close();

			// Add the service request to the cache manager
			// Initially the status is pending
			CacheServiceRecord csr = reqMgr.addServiceRecord(byteService,
					CacheManager.REC_EQ_SRV);

			// The returned object is built from the live service, including its original cookie,
			// not from the decoded record.
			QueuedService qService = new QueuedService(service.getConnection()
					.getURL(), service.getConnection().getCookie(), service
					.getServiceName(), service.getMethodName(), service
					.getParameters());
			qService.setCSRId(csr.getRecordId());

			// Start the monitor just after the first queued service
			synchronized (this) {
				// Starts a monitor if none exists yet or the previous one has ended.
				if (this.connStsMonitor == null
						|| (this.connStsMonitor != null && !this.connStsMonitor
								.isAlive())) {
					this.connStsMonitor = new Thread(this);
					this.connStsMonitor.start();
				}
			}

			return qService;

		} catch (java.io.IOException e) {
			// Wrap the IOException with the ServiceException
			throw new ServiceException(e.getMessage(),
					ServiceException.BUFFER_REQ_IOERROR);
		}

	}

	/**
	 * Cancels execution of the given queued service.
	 * 
	 * @param queuedService
	 * @return boolean - true if operation was cancelled or the record is already invalid, false otherwise.
	 */
	public boolean cancel(QueuedService queuedService) {
		try {
			reqMgr.deleteService(queuedService.getCSRId());
			return true;
		} catch (ServiceException e) {
			// INVALID_CACHE_REC_ID from deleteService is treated as "already gone", so repeating
			// a cancel still returns true. Any other failure returns false.
			if (e.getErrorCode() == ServiceException.INVALID_CACHE_REC_ID) {
				// Make this cancel idempotent in this case
				return true;
			}
			return false;
		}
	}

	/**
	 * Cancels all queued service calls of given service name.
	 * 
	 * @param serviceName
	 * @return boolean - true if all calls of the service were cancelled. false if one of the calls was not found or
	 *         not cancelled.
	 */
	public boolean cancelAll(String serviceName) {
		try {
			QueuedService[] qServices = getQueuedServices(false);
			boolean all = true;
			for (int i = 0; qServices != null && i < qServices.length; i++) {
				if (qServices[i] != null && qServices[i].getServiceName().equals(serviceName))
					all = cancel(qServices[i]) && all;
			}
			return all;
		} catch (ServiceException e) {
			return false;
		}
	}

	/**
	 * This method should be call to reclaim all the resources being used
	 * @throws ServiceException
	 */
	public void close() throws ServiceException {
		// The monitor sees this flag only after its sleep, so it may stop up to 15 seconds later.
		// The store is closed right away.
		this.runSignal = false;
		if (reqMgr != null)
			reqMgr.closeRecStore();
	}

	/**
	 * This method serves as a connection status monitor: It will keep on monitoring the the status of the connection
	 * If the connection is back, it will get all the data in the cache and invoke them related service
	 */
	public void run() {
		// Each round sleeps 15 seconds, then replays at most three pending records, starting where
		// the previous round stopped.
		while (this.runSignal) {
			try {
				// Poll every 15 seconds
				Thread.sleep(15000L);
			} catch (InterruptedException e) {
				// Bypass the exception
			}
			if (this.runSignal) {
				// We are not done yet
				try {
					// Get all the pending cached requests
					int[] bufReqIds = reqMgr
							.getServiceRecordIds(CacheManager.REC_EQ_SRV);
					// Do not flood the network with too many requests at a time
					// Try to restrict the number in a certain small range
					int bufReqNum = bufReqIds.length;
					// With 7 pending ids, only 3 are sent in this round.
					if (bufReqNum > 3) {
						bufReqNum = 3;
					}
					XmlRpcClient xmlRpcClient = new XmlRpcClient();
					// An exception from one call skips only that record; it is tried again in a
					// later round.
					for (int i = 0; i < bufReqNum; i++) {
						int recId = bufReqIds[(nextReq + i) % bufReqIds.length];
						try {
							QueuedService qService = getQueuedService(recId);
							// A record without data has nothing to replay
							if (qService == null)
								continue;
							// Retore the connection so that you can invoke it
							Connection conn = qService.restoreConnection();
							// invoke the service - use buffer version instead a Java Object
							// As we really need to get the buffered version
							byte[] rawResponse = xmlRpcClient
									.executeBuffer(
											qService.getServiceName()
													+ "." + qService.getMethodName(), qService.getParameters(), conn); //$NON-NLS-1$
							// Add the response cache data to the
							// CacheServiceRecord
							if (rawResponse != null && rawResponse.length > 0) {
								// The response is attached to the same cache record. A null or empty
								// response stores nothing.
								CacheServiceRecord csr = reqMgr
										.getServiceById(recId);
								csr.addResponse(rawResponse);
							}
						} catch (Exception e) {
							// The record stays pending for a later round
						}
					}
					nextReq += bufReqNum;
				} catch (ServiceException e) {
					// No exception for the time being
					// bypass it currently.
					continue;
				} catch (Exception e1) {
					// Intentionally catch all the exceptions as
					// monitor's exception handling policy is to
					// ignore all the potential exceptions
					continue;
				}
			}
		}
	}
}
