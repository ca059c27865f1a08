/*
 * Runs queued network Requests on two worker threads. A dict thread works through mDictQueue by
 * calling each request's work callbacks. A large-file thread works through mLargeQueue by
 * downloading each request's URL to its destination path. postRequest picks the queue from the
 * request's type range, marks the request ready and starts the matching thread if its slot in
 * mWorkThread is null. Each thread clears its slot and releases its wake lock once its queue is
 * empty. Both queues are guarded by locking on the list itself, and the query and cancel methods
 * treat the head of mDictQueue as the request being run. Successful requests flagged modifyDict
 * are handed to ModifyDictWork, whose doModifyProcess later runs their dict operators.
 */
package com.sohu.inputmethod.internet;

import android.content.Context;
import android.os.PowerManager;

import com.sohu.inputmethod.settings.NetWorkSettingInfoManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BackgroundService {

	/**
	 * Called by the dict thread once its queue has been drained, after the wake lock is released.
	 */
	public static interface BackgroundTraceListener {
		void onBackgroundAllDone();
	}

	private static final boolean DEBUG = false;
	private static final boolean DEBUG_DICT_QUEUE = false;

	private static final String TAG = "BackgroundService";

	private static final int DICT_THREAD_INDEX = 0;
	private static final int LARGE_THREAD_INDEX = 1;

	private ArrayList<Request> mDictQueue = new ArrayList<Request>();
	private ArrayList<Request> mLargeQueue = new ArrayList<Request>();
	/**
	 * Slot 0 holds the dict thread and slot 1 the large-file thread. A null slot means no thread
	 * is running for that queue, so the next post starts one. Each thread sets its own slot back
	 * to null when it exits.
	 */
	private Thread[] mWorkThread = new Thread[2];
	private Context mContext;
	// Notified when the dict thread has finished all queued work.
	private BackgroundTraceListener mBackgroundTraceListener;
	// Software-update tips state.
	private SpecialTips mSpecialTips = new SpecialTips();

	public void setBackgroundTraceListener(BackgroundTraceListener mBackgroundTraceListener) {
		this.mBackgroundTraceListener = mBackgroundTraceListener;
	}

	/**
	 * The first call creates the instance with its context; contexts passed to later calls are not
	 * used.
	 */
	public static BackgroundService getInstance(Context mContext) {
		if (gBackgroundService == null) {
			gBackgroundService = new BackgroundService(mContext);
		}
		return gBackgroundService;
	}

	private BackgroundService(Context mContext) {
		this.mContext = mContext;
	}

	static class SpecialTips {
		boolean hasSoftwareNeedUpdated;
		String softwareNeedUpdateTips;
	}

	public void setHasSpecialTipsSoftware(boolean flag, String updateTipsStr) {
		this.mSpecialTips.hasSoftwareNeedUpdated = flag;
		this.mSpecialTips.softwareNeedUpdateTips = updateTipsStr;
	}

	/**
	 * Only affects mDictQueue; requests in mLargeQueue keep their background setting.
	 */
	public void setAllRequestBackground() {
		synchronized (mDictQueue) {
			for (Request rq : mDictQueue) {
				rq.setBackgroud(true);
			}
		}
	}
	/**
	 * A cancelled request gets onCancel here at once with a null client, even if it is the running
	 * head. The dict thread removes it from the queue on its next pass.
	 */
	public void cancelForeground() {
		synchronized (mDictQueue) {
			for (Request rq : mDictQueue) {
				// background requests and software updates are moved to background instead of cancelled
				if (rq.isBackground() || rq.mType == Request.SOFTWARE_UPDATE) {
					rq.setBackgroud(true);
				} else {
					rq.mStatus |= Request.FLAG_CANCELED;
					rq.mWork.onCancel(null, rq);
				}
			}
		}
	}
	public void cancelForeground(Request rq) {
		synchronized (mDictQueue) {
			if (rq.isBackground() || rq.mType == Request.SOFTWARE_UPDATE) {
				rq.setBackgroud(true);
			} else {
				rq.mStatus |= Request.FLAG_CANCELED;
				rq.mWork.onCancel(null, rq);
			}
		}
	}
	/**
	 * Returns the head's type only if the head is background, has started, and is neither
	 * cancelled nor finished. An empty queue or any other head state gives -1.
	 */
	public int getBackgroundRunningRequestType() {
		synchronized (mDictQueue) {
			if(mDictQueue.size() > 0){
				Request rq = mDictQueue.get(0);
				LOGD("[[getBackgroundRunningRequestType]] rq index 0 type = " + Request.getTypeString(rq));
				if (rq.mIsBackground && (rq.mStatus & Request.FLAG_CANCELED) == 0  && (rq.mStatus & Request.FLAG_RUN) !=0 && (rq.mStatus & Request.FLAG_FINISH) == 0 ) {
					LOGD("[[getBackgroundRunningRequestType]] return the type = " + Request.getTypeString(rq));
					return rq.mType;
				}
			}			
		}
		LOGD("[[getBackgroundRunningRequestType]] return -1");
		return -1;
	}

	/**
	 * Routes by type range: the large range goes to mLargeQueue and the large-file thread, while
	 * the special and normal ranges go to mDictQueue and the dict thread. A null request, or a
	 * type in none of the three ranges, is not queued. Every path returns -1.
	 */
	synchronized public int postRequest(Request rq) {
		if (rq == null || rq.mType <= Request.NORMAL_TYPE_BEGIN || rq.mType >= Request.NORMAL_TYPE_END) {
			if (rq != null && rq.mType > Request.LARGE_TYPE_BEGIN && rq.mType < Request.LARGE_TYPE_END) {

				rq.mStatus = Request.FLAG_READY;
				rq.mBgService = this;
				synchronized (mLargeQueue) {
					mLargeQueue.add(rq);
					synchronized (mWorkThread) {
						if (mWorkThread[LARGE_THREAD_INDEX] == null) {
							mWorkThread[LARGE_THREAD_INDEX] = new LargeFileThread();
							mWorkThread[LARGE_THREAD_INDEX].start();
						}
					}
				}
			}
			else if (rq != null && rq.mType > Request.SPECIAL_TYPE_BEGIN && rq.mType < Request.SPECIAL_TYPE_END) {
				rq.mStatus = Request.FLAG_READY;
				rq.mBgService = this;
				synchronized (mDictQueue) {
					mDictQueue.add(rq);
					synchronized (mWorkThread) {
						if (mWorkThread[DICT_THREAD_INDEX] == null) {
							mWorkThread[DICT_THREAD_INDEX] = new DictThread();
							mWorkThread[DICT_THREAD_INDEX].start();
						}						
					}
				}
			}
			return -1;
		}
		rq.mStatus = Request.FLAG_READY;
		rq.mBgService = this;
		synchronized (mDictQueue) {
			mDictQueue.add(rq);
			synchronized (mWorkThread) {
				if (mWorkThread[DICT_THREAD_INDEX] == null) {
					mWorkThread[DICT_THREAD_INDEX] = new DictThread();
					mWorkThread[DICT_THREAD_INDEX].start();
				}
			}
		}
		return -1;
	}

	/**
	 * Like postRequest(Request) but inserts at index and returns the request's position. A
	 * negative index returns -1 without queueing, though the status has already been set. An index
	 * past the end appends: with size 2 and index 5, the request lands at 2 and 2 is returned.
	 * Index 0 puts it ahead of the running head, so head-based queries then see it instead.
	 */
	synchronized public int postRequest(int index, Request rq) {
		int result = -1;
		if (rq == null || rq.mType <= Request.NORMAL_TYPE_BEGIN || rq.mType >= Request.NORMAL_TYPE_END) {
			if (rq != null && rq.mType > Request.LARGE_TYPE_BEGIN && rq.mType < Request.LARGE_TYPE_END) {
				rq.mStatus = Request.FLAG_READY;
				rq.mBgService = this;
				synchronized (mLargeQueue) {
					if (index < 0) {
						return result;
					}
					if (index > mLargeQueue.size()) {
						mLargeQueue.add(rq);
					} else {
						mLargeQueue.add(index, rq);
					}
					synchronized (mWorkThread) {
						if (mWorkThread[LARGE_THREAD_INDEX] == null) {
							mWorkThread[LARGE_THREAD_INDEX] = new LargeFileThread();
							mWorkThread[LARGE_THREAD_INDEX].start();
						}
					}
					result = mLargeQueue.indexOf(rq);
					return result;
				}

			} else if (rq != null && rq.mType > Request.SPECIAL_TYPE_BEGIN && rq.mType < Request.SPECIAL_TYPE_END) {
					rq.mStatus = Request.FLAG_READY;
					rq.mBgService = this;
					synchronized (mDictQueue) {
						if (index < 0) {
							return result;
						}
						if (index > mDictQueue.size()) {
							mDictQueue.add(rq);
						} else {
							mDictQueue.add(index, rq);
						}
						synchronized (mWorkThread) {
							if (mWorkThread[DICT_THREAD_INDEX] == null) {
								mWorkThread[DICT_THREAD_INDEX] = new DictThread();
								mWorkThread[DICT_THREAD_INDEX].start();
							}
						}
						result = mDictQueue.indexOf(rq);
						return result;
					}
				}
			return result;
			}

		rq.mStatus = Request.FLAG_READY;
		rq.mBgService = this;
		synchronized (mDictQueue) {
			if (index < 0) {
				return result;
			}
			if (index > mDictQueue.size()) {
				mDictQueue.add(rq);
			} else {
				mDictQueue.add(index, rq);
			}
			synchronized (mWorkThread) {
				if (mWorkThread[DICT_THREAD_INDEX] == null) {
					mWorkThread[DICT_THREAD_INDEX] = new DictThread();
					mWorkThread[DICT_THREAD_INDEX].start();
				}
			}
			result = mDictQueue.indexOf(rq);
			return result;
		}
	}

	public void bindRuningRequest(Request rq) {
	}
	
	/**
	 * Gives the position of the first uncancelled queued request with the same type as rq, or -1;
	 * it need not be rq itself.
	 */
	public int findRequest(Request rq) {
		int result = -1;
		if (rq != null) {
			synchronized (mDictQueue) {
				if (mDictQueue.size() == 0) {
					return result;
				}
				for (Request r : mDictQueue) {
					if (r.mType == rq.mType && (r.mStatus & Request.FLAG_CANCELED) == 0) {
						result = mDictQueue.indexOf(r);
						break;
					}
				}

			}
		}
		return result;
	}

	public int findRequest(int type) {
		int result = -1;
		synchronized (mDictQueue) {
			if (mDictQueue.size() == 0) {
				return result;
			}
			for (Request r : mDictQueue) {
				if (r.mType == type && (r.mStatus & Request.FLAG_CANCELED) == 0) {
					result = mDictQueue.indexOf(r);
					break;
				}
			}

		}

		return result;

	}

	/**
	 * Returns the first request of type m even if it was cancelled. Clearing its cancel flag stops
	 * the dict thread from dropping it at its next purge, unless that purge has already removed
	 * it.
	 */
	public Request getRequest(int m)
	{
		synchronized(mDictQueue)
		{
			for (Request r : mDictQueue) {
				if (r.mType == m) {
					 r.mStatus &=  ~Request.FLAG_CANCELED;// clear the cancel flag
					return r;
					
				}
			}			
		}
		return null;
	}
	/**
	 * Reports the head's type whatever its status, including a cancelled head not yet purged; -1
	 * when empty.
	 */
	public int getRunningRequestType() {
		synchronized (mDictQueue) {
			int ret = -1;
			if (mDictQueue.size() > 0) {
				ret = mDictQueue.get(0).mType;
			}
			return ret;
		}

	}
	/**
	 * Compares types only, so a different request of the same type at the head also counts as
	 * running.
	 */
	public boolean RequestIsRunning(Request rq) {
		if(rq == null )
			return false;
		synchronized (mDictQueue) {
			if (mDictQueue.size() == 0) {
				return false;
			}
			else
			{				
				if(mDictQueue.get(0).mType == rq.mType)
					return true;
			}
		}
		return false;

	}


	/**
	 * True if at least one dict request is not cancelled; large requests are not checked.
	 */
	public boolean containDictRequest() {
		synchronized (mDictQueue) {
			boolean result = false;
			if (mDictQueue.size() == 0) {
				return result;
			}
			for (Request req : mDictQueue) {
				if ((req.mStatus & Request.FLAG_CANCELED) == 0) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	void updateBackgroundStatus(Request rq) {
		if (rq == null)
			return;
		// Only notifies the work object; the request keeps its place in the queue.
		rq.mWork.onSwitchToBackground(rq);
		if ((rq.mStatus & Request.FLAG_RUN) != 0) {

		}

	}

	/**
	 * A request that has not started is moved to index 1 so it runs right after the current head.
	 * Example: queue [A,B,C] with C not running becomes [A,B] and then [A,C,B]. If the removal
	 * empties the queue, it goes to index 0.
	 */
	void updateForegroundStatus(Request rq) {
		if (rq == null)
			return;
		synchronized (mDictQueue) {
			if ((rq.mStatus & Request.FLAG_RUN) == 0) {
				mDictQueue.remove(rq);
				if (mDictQueue.size() >= 1) {
					mDictQueue.add(1, rq);
				} else {
					mDictQueue.add(0, rq);
				}
			}
			rq.mWork.onSwitchToForeground(rq);
		}
	}

	/**
	 * If the head's type differs from rq's, every later queued request of that type is flagged,
	 * searching from index 1. If the head matches, only the head is flagged. No onCancel is called
	 * here; the dict thread reacts to the flag after onPrepare or purges the request on its next
	 * pass.
	 */
	synchronized public void cancelRequest(Request rq) {
		if (rq != null) {
			synchronized (mDictQueue) {
				if (mDictQueue.size() != 0) {
					LOGD("[[cancelRequest]] mDictQueue 0 type = " + Request.getTypeString(mDictQueue.get(0).mType)
							+ " input request type = " + Request.getTypeString(rq.mType));
				}
				if (mDictQueue.size() == 0 || mDictQueue.get(0).mType != rq.mType) {
					for (int i = 1; i < mDictQueue.size(); i++) {
						if (mDictQueue.get(i).mType == rq.mType) {
							mDictQueue.get(i).setFlags(Request.FLAG_CANCELED);
						}
					}
					return;
				}
				if ((mDictQueue.get(0).mStatus & Request.FLAG_RUN) != 0) {
					mDictQueue.get(0).setFlags(Request.FLAG_CANCELED);
				} else {
					mDictQueue.get(0).setFlags(Request.FLAG_CANCELED);
				}
			}
		}
	}

	// Thread for process Dict
	private final class DictThread extends Thread {

		DictThread() {
		}
		@Override
		public void run() {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running until the whole queue is drained.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DictThread");
			wakeLock.acquire();

			while (!mDictQueue.isEmpty()) {
				Request rq = null;
				// drop cancelled requests and take the first remaining one:
				synchronized (mDictQueue) {
					// Rebuilding the list and calling retainAll purges every cancelled request in
					// one locked step before the head is picked.
					ArrayList<Request> avtiveList = new ArrayList<Request>();
					for (Request rqCheck : mDictQueue) {
						if ((rqCheck.mStatus & Request.FLAG_CANCELED) == 0) {
							avtiveList.add(rqCheck);
						}
					}
					mDictQueue.retainAll(avtiveList);
					if (!mDictQueue.isEmpty()) {
						rq = mDictQueue.get(0);
						// FLAG_RUN is set while the lock is held, so updateForegroundStatus and
						// cancelRequest see the head as started.
						rq.mStatus |= Request.FLAG_RUN;
					}
				}
				if (rq != null && rq.mWork != null) {
					HttpClient hc = null;
					try {
						if ((rq.mIsBackground && !rq.mHide)) {

						}
						// Start Work:
						rq.mWork.onPrepare(hc, rq);
						// Cancellation is checked again after onPrepare, so a cancel during
						// preparation skips onWork. The continue still passes through finally,
						// which removes the request.
						if ((rq.mStatus & Request.FLAG_CANCELED) != 0) {
							rq.mWork.onCancel(hc, rq);
							continue;
						} else {
							rq.mWork.onWork(hc, rq);
							rq.mWork.onFinish(hc, rq);
							// Only background requests that succeed and change the dictionary are
							// queued for doModifyProcess.
							if (rq.modifyDict && rq.mWork.isOK() && rq.mIsBackground) {
								ModifyDictWork.getInstance().addFinishWork(rq);
							}
						}
					} catch (Exception e) {
						// a failed request is just dropped from the queue below
					} finally {
						synchronized (mDictQueue) {
							rq.mStatus |= Request.FLAG_FINISH;
							mDictQueue.remove(rq);
						}
					}
				}
				// Notify the listener that a background request finished.
				if (rq != null && rq.isBackground() && rq.mWork.isOK() && rq.mNotifyListener != null) {
					rq.mNotifyListener.notifyRequestFinish(rq);
				}
			}
			synchronized (mWorkThread) {
				// Clearing the slot lets the next postRequest start a fresh dict thread.
				mWorkThread[DICT_THREAD_INDEX] = null;
			}
			wakeLock.release();
			if (mBackgroundTraceListener != null) {
				mBackgroundTraceListener.onBackgroundAllDone();
			}
			// The software-update tip flag is reset each time the dict thread drains its queue.
			if (mSpecialTips.hasSoftwareNeedUpdated) {
				mSpecialTips.hasSoftwareNeedUpdated = false;
			}

		}
	}
	// Thread for large file downloads

	private final class LargeFileThread extends Thread {

		LargeFileThread() {
		}
		@Override
		public void run() {

			// Runs at background priority so downloads compete less with foreground work.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DictThread");
			wakeLock.acquire();

			while (!mLargeQueue.isEmpty()) {
				Request rq = null;
				// drop cancelled requests and those without a url or a file, and take the first remaining one:
				synchronized (mLargeQueue) {
					ArrayList<Request> avtiveList = new ArrayList<Request>();
					for (Request rqCheck : mLargeQueue) {
						// Requests without a URL or destination path are purged together with
						// cancelled ones.
						if ((rqCheck.mStatus & Request.FLAG_CANCELED) == 0 && rqCheck.mUrl != null && rqCheck.mDestPath != null) {
							avtiveList.add(rqCheck);
						}
					}
					mLargeQueue.retainAll(avtiveList);
					if (!mLargeQueue.isEmpty()) {
						rq = mLargeQueue.get(0);
						rq.mStatus |= Request.FLAG_RUN;
					}
				}
				if (rq != null && ((rq.mDestPath != null) && rq.mUrl != null)) {
					HttpGet get = new HttpGet();
					try {
						// All spaces are stripped before parsing, so "a b/c" becomes "ab/c".
						String urlPathFixed = rq.mUrl.replace(" ", "");
						URI url = new URI(urlPathFixed);
						get.setURI(url);
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
						// a url that is no URI can't be fetched: dropped at the top of the loop
						rq.mStatus |= Request.FLAG_CANCELED;
						continue;
					}
					// A new client is built for each download, using the parameters and headers
					// from NetWorkSettingInfoManager.
					HttpClient hc = new DefaultHttpClient(NetWorkSettingInfoManager.getInstance(mContext).getParams());
					NetWorkSettingInfoManager.getInstance(mContext).setHeader(get);
					try {
						HttpResponse response = hc.execute(get);
						File file = new File(rq.mDestPath);
						if (!file.exists()) {
							file.createNewFile();
						}
						// -1 when the reply gives no length, as in chunks
						int fileSize = -1;
						if (response.getFirstHeader("Content-Length") != null) {
							// A non-numeric Content-Length throws NumberFormatException, which the
							// RuntimeException handler catches, so the request is dropped without
							// modifyDict work.
							fileSize = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());
						}
						boolean workDone = true;
						BufferedInputStream fis = null;
						int readLength = 0;
						int progress = 0;
						// A zero length skips reading entirely; the file is left as it was found
						// or created, and workDone stays true. An unknown length of -1 still reads
						// until end of stream.
						if (fileSize != 0) {
							fis = new BufferedInputStream(response.getEntity().getContent());
							FileOutputStream fos = new FileOutputStream(file, false);
							byte[] buffer = new byte[1024];
							// The cancel flag is checked before each read of up to 1024 bytes, so
							// a cancel stops the download within one buffer.
							while ((rq.mStatus & Request.FLAG_CANCELED) == 0 && (readLength = fis.read(buffer, 0, 1024)) != -1) {
								fos.write(buffer, 0, readLength);
								fos.flush();
								progress += readLength;
							}
							fos.close();
							fis.close();
							// A cancelled download deletes the partial file and skips the
							// modifyDict hand-off.
							if ((rq.mStatus & Request.FLAG_CANCELED) != 0) {
								file.delete();
								get.abort();
								workDone = false;
							}
						}
						if (rq.modifyDict && workDone) {
							ModifyDictWork.getInstance().addFinishWork(rq);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} finally {
						// done or failed, the request leaves the queue
						synchronized (mLargeQueue) {
							rq.mStatus |= Request.FLAG_FINISH;
							mLargeQueue.remove(rq);
						}
					}
				}
			}
			synchronized (mWorkThread) {
				// Clearing the slot lets the next large post start a fresh thread.
				mWorkThread[LARGE_THREAD_INDEX] = null;
			}
			wakeLock.release();
		}
	}

	// Collects finished requests whose dictionary operators are run later by doModifyProcess.
	public static class ModifyDictWork {
		private ArrayList<Request> modifyDictWorkList;
		private static ModifyDictWork gModifyDictWork = null;

		private ModifyDictWork() {
			modifyDictWorkList = new ArrayList<Request>();
		}

		public static ModifyDictWork getInstance() {
			if (gModifyDictWork == null) {
				gModifyDictWork = new ModifyDictWork();
			}
			return gModifyDictWork;
		}

		/**
		 * Keeps the first finished request of each type; later ones of the same type are ignored
		 * until doModifyProcess clears the list.
		 */
		void addFinishWork(Request rq) {
			for (Request rqCheck : modifyDictWorkList) {
				if (rqCheck.mType == rq.mType) {
					return;
				}
			}
			modifyDictWorkList.add(rq);
		}
		/**
		 * Runs each request's dict operator in insertion order, skipping those without one, then
		 * empties the list. The result is true in every case.
		 */
		public boolean doModifyProcess() {
			for (Request rq : modifyDictWorkList) {
				if (rq.mDictOperator != null) {
					rq.mDictOperator.doWork(rq);
				}
			}
			modifyDictWorkList.clear();
			return true;
		}
		/**
		 * Returns the live list itself, so changes to it affect what doModifyProcess runs.
		 */
		ArrayList<Request> getFinishWork() {
			return modifyDictWorkList;
		}
		public int getModifyDictWorkSize() {
			return modifyDictWorkList.size();
		}
	}
	/**
	 * The body is empty, so every LOGD call does nothing.
	 */
	private void LOGD(String str){
	}
	private static BackgroundService gBackgroundService;
}
