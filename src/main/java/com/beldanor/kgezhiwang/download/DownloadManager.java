/*
 * Runs queued downloads one at a time on a single background thread and forwards their progress to
 * the current KtvSource. Callers enqueue with download or setKtvSource under mQueueLock, and
 * runThread then wakes the worker, which sleeps in waitThread on mThreadLock while the queue is
 * empty. The worker takes the head of the queue, records it as the current item and runs
 * DownLoadItem.download with this manager as the callback. Callbacks reach the source only for the
 * item that the source holds.
 */
package com.beldanor.kgezhiwang.download;

import com.obronia.common.http.model.OrderItem;
import com.obronia.common.music.model.Music;
import com.obronia.kit.debug.AppLogger;

import java.util.Iterator;
import java.util.LinkedList;

public class DownloadManager extends Thread implements DownLoadItem.IProcess{

	private LinkedList<DownLoadItem> mDownloadList;
	private Object mQueueLock;
	private Object mThreadLock;
	private boolean mRun;
	private boolean mWait;
	private DownLoadItem mCurrentItem;
	private static DownloadManager instance;
	private KtvSource iKtvSource;

	/**
	 * Creates and starts the worker thread on the first call; later calls return the same
	 * instance.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
			instance.mRun = true;
			instance.start();
		}
		return instance;
	}

	private DownloadManager() {
		mDownloadList = new LinkedList<DownLoadItem>();
		mQueueLock = new Object();
		mThreadLock = new Object();
	}

	/**
	 * mWait tells runThread that there is a sleeping thread to notify; an interrupt simply returns
	 * to the run loop.
	 */
	private void waitThread() {
		synchronized (mThreadLock) {
			// 持锁再查队列: run() 查过之后才入队的项, 其 runThread() 唤不醒尚未睡下的线程
			if (!mWait && mDownloadList.isEmpty()) {
				AppLogger.d("waitThread");
				mWait = true;
				try {
					mThreadLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void runThread() {
		synchronized (mThreadLock) {
			if (mWait) {
				AppLogger.d("runThread()");
				mWait = false;
				mThreadLock.notify();
			}
		}
	}

	@Override
	public void run() {
		while (mRun) {
			int queueSize = 0;
			synchronized (mQueueLock) {
				// The current item is cleared under the queue lock between items, so duplicate
				// checks do not match an item that has finished.
				mCurrentItem = null;
				queueSize = mDownloadList.size();
			}
			if (queueSize == 0) {
				AppLogger.d("queue size is zore , wait for start ...");
				waitThread();
			}

			DownLoadItem item = null;
			synchronized (mQueueLock) {
				item = mDownloadList.poll();
				// The queue can still be empty after the thread wakes, so the loop starts over.
				if (item == null) {
					continue;
				}
				mCurrentItem = item;
			}
			if (item != null) {
				AppLogger.d("start down , music info = " + item);
				item.download(this);
			} else {
				AppLogger.d("Music info is null , retry ...");
			}
		}
		AppLogger.d("run over ...");
	}

	/**
	 * Wakes the worker only when the item was queued; an item that is already waiting in the queue
	 * is ignored.
	 */
	public void download(OrderItem item) {
		synchronized (mQueueLock) {
			if (!download(new DownLoadItem(item), false)) {
				return;
			}
		}
		runThread();
	}

	/**
	 * Puts the source's item at the head of the queue and cancels a different item that is
	 * downloading, so the source's item runs next.
	 */
	public void setKtvSource(KtvSource ktvSource) {
		synchronized (mQueueLock) {
			iKtvSource = ktvSource;
			if (!download(new DownLoadItem((OrderItem) ktvSource.getObject()), true)) {
				return;
			}
		}
		runThread();
	}

	/**
	 * Removes only a matching item that is still queued; the item being downloaded is not
	 * affected.
	 */
	public OrderItem remove(OrderItem item) {
		synchronized (mQueueLock) {
			Iterator<DownLoadItem> it = mDownloadList.listIterator();
			while (it.hasNext()) {
				DownLoadItem temp = it.next();
				OrderItem src = temp.mItem;
				if (src.isSame(item)) {
					it.remove();
					return src;
				}
			}
		}
		return null;
	}

	public DownLoadItem getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Returns true without queueing when the item matches the one being downloaded. Otherwise, a
	 * queued duplicate makes a normal request return false, while a top request removes the
	 * duplicate and reinserts the item at the head.
	 */
	private boolean download(DownLoadItem item, boolean top) {
		if (mCurrentItem == null || !mCurrentItem.mItem.isSame(item.mItem)) {
			Iterator<DownLoadItem> it = mDownloadList.listIterator();
			while (it.hasNext()) {
				DownLoadItem temp = it.next();
				OrderItem src = temp.mItem;
				if (src.isSame(item.mItem)) {
					if (top) {
						it.remove();
					} else {
						return false;
					}
					break;
				}
			}
			if (top) {
				mDownloadList.addFirst(item);
				if (mCurrentItem != null) {
					mCurrentItem.cancel();
				}
			} else {
				mDownloadList.addLast(item);
			}
			return true;
		}
		return true;
	}

	public Music getCurrentMusic() {
		return iKtvSource.getMusic();
	}

	@Override
	public void onProcessStep(OrderItem item , int percent, long speed) {
		synchronized (mQueueLock) {
			// Progress from other queued items is dropped; only the source's own item updates it.
			if (iKtvSource != null) {
				OrderItem src = (OrderItem) iKtvSource.getObject();
				if (iKtvSource != null && item.isSame(src)) {
					iKtvSource.setDownloadProgress(percent, speed);
				}
			}
		}
	}

	@Override
	public void onProcessOK(OrderItem item , String path) {
		synchronized (mQueueLock) {
			if (iKtvSource != null) {
				OrderItem src = (OrderItem) iKtvSource.getObject();
				if (iKtvSource != null && item.isSame(src)) {
					// Success sets progress to 100 with speed -1 before the path is handed to the
					// source.
					iKtvSource.setDownloadProgress(100, -1);
					iKtvSource.setPath(path);
				}
			}
		}
	}

	@Override
	public void onError(OrderItem item , String msg) {
		synchronized (mQueueLock) {
			if (iKtvSource != null) {
				OrderItem src = (OrderItem) iKtvSource.getObject();
				if (iKtvSource != null && item.isSame(src)) {
					iKtvSource.setError(msg);
				}
			}
		}
	}
}
