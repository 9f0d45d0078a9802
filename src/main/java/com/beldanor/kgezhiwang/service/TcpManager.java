/*
 * Process-wide front end to one TcpClient. Connecting, disconnecting and every command run as
 * tasks on a single background thread, so they happen in the order they were called and never on
 * the caller's thread. Incoming messages arrive on the receive thread through iTcpClient and go to
 * event. event turns each op_type and result pair into a MessageProxy message with a MessageWhats
 * code. Play lists can arrive in several parts, which checkPlayList joins before posting.
 */
package com.beldanor.kgezhiwang.service;

import com.beldanor.kgezhiwang.model.ServerInfo;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.music.MusicJson;
import com.obronia.common.music.model.Music;
import com.obronia.kit.core.MessageProxy;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class TcpManager implements SgConstants, MessageWhats, TcpConstants {
	private static TcpManager instance;
	/**
	 * A single static lock that guards singleton creation, play-list assembly, the connection
	 * check and task queuing.
	 */
	private static Object mLock = new Object();
	/** tcp连接对象 **/
	private TcpClient mTcpClient;
	/** 连接对象 **/
	private ServerInfo mServerInfo;
	/** 线程池 **/
	private ExecutorService pool;
	/** 当前播放列表 **/
	private List<Music> mPlayList = new ArrayList<Music>();
	/** 上一次获得播放列表的标记 **/
	private long mLastPlayListFlag = -1;
	/** 包和总数 **/
	private int mPackageCount = -1;

	/**
	 * Bridges TcpClient callbacks to this class: received text goes to event, and errors or drops
	 * become disconnection or dropped messages.
	 */
	private TcpClient.ITcpClient iTcpClient;

	/**
	 * Double-checked creation under mLock, so concurrent first calls share one instance.
	 */
	public static final TcpManager getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null)
					instance = new TcpManager();
			}
		}
		return instance;
	}

	public TcpManager() {
		try {
			// One worker thread runs queued tasks one at a time, so a send queued after connection
			// waits for the connect to finish.
			pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r);
				}
			});
			mTcpClient = new TcpClient();
			iTcpClient = new TcpClient.ITcpClient() {

				@Override
				public void onReceive(String str) {
					AppLogger.d("onReceive : " + str);
					TcpManager.this.event(str);
				}

				@Override
				public void onError(String error) {
					AppLogger.e("onError : " + error);
					MessageProxy.sendEmptyMessage(WHAT_CONN_STATUS_DISCONNECTION);
				}

				@Override
				public void onDropped(String dropped) {
					AppLogger.e("onDropped : " + dropped);
					MessageProxy.sendEmptyMessage(WHAT_CONN_STATUS_DROPPED);
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Messages without op_type get -1, and bad JSON is logged and dropped. In both cases nothing
	 * is posted.
	 */
	private void event(String str) {
		try {
			JSONObject lJson = new JSONObject(str);
			int op_type = lJson.optInt(OP_TYPE,-1);
			switch (op_type) {
			case TCP_CONN:
				MessageProxy.sendEmptyMessage(WHAT_CONN_STATUS_CONNECTION);
				break;
			case TCP_REPLAY:
				// For these commands result 1 and 2 pick the two opposite states: replay gives
				// unreplay/replay, pause gives pause/play, raw gives banchang/yuanchang and record
				// gives record/cancel. Any other result posts nothing.
				if (lJson.optInt(RESULT, -1) == 1)
					MessageProxy.sendEmptyMessage(WHAT_REPLAY_STATUS_UNREPLAY);
				else if (lJson.optInt(RESULT, -1) == 2)
					MessageProxy.sendEmptyMessage(WHAT_REPLAY_STATUS_REPLAY);
				break;
			case TCP_SWITCH:
				break;
			case TCP_PAUSE:
				if (lJson.optInt(RESULT, -1) == 1)
					MessageProxy.sendEmptyMessage(WHAT_PLAYER_STATUS_PAUSE);
				else if (lJson.optInt(RESULT, -1) == 2)
					MessageProxy.sendEmptyMessage(WHAT_PLAYER_STATUS_PLAY);
				break;
			case TCP_RAW:
				if (lJson.optInt(RESULT, -1) == 1)
					MessageProxy.sendEmptyMessage(WHAT_RAW_STATUS_BANCHANG);
				else if (lJson.optInt(RESULT, -1) == 2)
					MessageProxy.sendEmptyMessage(WHAT_RAW_STATUS_YUANCHANG);
				break;
			case TCP_RECORD:
				if (lJson.optInt(RESULT, -1) == 1)
					MessageProxy.sendEmptyMessage(WHAT_RECORD_STATUS_RECORD);
				else if (lJson.optInt(RESULT, -1) == 2)
					MessageProxy.sendEmptyMessage(WHAT_RECORD_STATUS_CANCEL);
				break;
			case TCP_DELETE:
				break;
			case TCP_PLAY_LIST:
				checkPlayList(lJson);
				break;
			case TCP_SHARE:
				// Result 3 sends the recordID, which is 0 if missing, with the upload-success
				// message. Results 1 and 2 post enabled and disabled.
				if (lJson.optInt(RESULT, -1) == 3) {
					MessageProxy.sendMessage(WHAT_SHARE_UPLOAD_SUCCESS, lJson.optInt("recordID"));
				} else if (lJson.optInt(RESULT, -1) == 1) {
					MessageProxy.sendEmptyMessage(WHAT_SHARE_STATUS_ENABLED);
				} else if (lJson.optInt(RESULT, -1) == 2) {
					MessageProxy.sendEmptyMessage(WHAT_SHARE_STATUS_DISABLED);
				}
				break;
			case TCP_CUT:
				if (lJson.optInt(RESULT, -1) == 1) {
					// Queues the disconnect on the worker thread and also posts the disconnected
					// status right away.
					TcpManager.getInstance().disconnection();
					MessageProxy.sendEmptyMessage(WHAT_CONN_STATUS_DISCONNECTION);
				}
				break;
			case TCP_INIT_PLAY_STATE:
				//播放状态
				if (lJson.optString(ISPLAYING, "none").equals("true")) {
					MessageProxy.sendEmptyMessage(WHAT_PLAYER_STATUS_PLAY);
				} else if (lJson.optString(ISPLAYING, "none").equals("false")) {
					MessageProxy.sendEmptyMessage(WHAT_PLAYER_STATUS_PAUSE);
				}
				//伴唱原唱状态
				if (lJson.optString(ISRAW, "none").equals("true")) {
					MessageProxy.sendEmptyMessage(WHAT_RAW_STATUS_YUANCHANG);
				} else if (lJson.optString(ISRAW, "none").equals("false")) {
					MessageProxy.sendEmptyMessage(WHAT_RAW_STATUS_BANCHANG);
				}
				//录音状态
				if (lJson.optString(ISRECORDING, "none").equals("true")) {
					MessageProxy.sendEmptyMessage(WHAT_RECORD_STATUS_RECORD);
				} else if (lJson.optString(ISRECORDING, "none").equals("false")) {
					MessageProxy.sendEmptyMessage(WHAT_RECORD_STATUS_CANCEL);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parts that share a time_stamp are joined. A newer stamp throws away any half-built list, and
	 * an older one is ignored. For example, with package_count 30, parts of 20 and 10 songs under
	 * the same stamp post the list once 30 have arrived.
	 */
	private void checkPlayList(JSONObject aJson) {
		synchronized (mLock) {
			long lLastPlayListFlag = aJson.optLong(TIME_STAMP, 0);
			// A missing or zero stamp is ignored. A missing package_count leaves -1, which no list
			// size can match, so that list is never posted.
			if (lLastPlayListFlag != 0) {
				if (mLastPlayListFlag < lLastPlayListFlag) {
					// 如果有新的列表，就把已有的列表清空
					mLastPlayListFlag = lLastPlayListFlag;
					mPlayList.clear();
					mPackageCount = aJson.optInt(PACKAGE_COUNT, -1);
				} else if (lLastPlayListFlag < mLastPlayListFlag)
					// 过期了不收
					return;
				JSONArray lArray = aJson.optJSONArray(LIST);
				if (lArray != null) {
					try {
						for (int i = 0; i < lArray.length(); i++) {
							JSONObject jsonObject = lArray.getJSONObject(i);
							mPlayList.add(MusicJson.parseMusic(jsonObject));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (mPackageCount == mPlayList.size()) {
						// Copied because the working list is cleared right after posting.
						List<Music> lList = new ArrayList<Music>(mPlayList);
						MessageProxy.sendMessage(WHAT_GET_PLAY_LIST, lList);
						mPlayList.clear();
						mPackageCount = -1;
						mLastPlayListFlag = -1;
					}
				}
			}
		}
	}

	/**
	 * 获取连接状态
	 * 
	 * @return
	 */
	public boolean isConnected() {
		synchronized (mLock) {
			return mTcpClient != null ? mTcpClient.isConnection() : false;
		}
	}

	/**
	 * 连接服务器
	 * 
	 * @param aServerInfo
	 */
	public void connection(final ServerInfo aServerInfo) {
		// The server info is stored before init runs, so getServerInfo returns it even if
		// connecting then fails.
		synchronized (mLock) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					if (mTcpClient != null) {
						mServerInfo = aServerInfo;
						mTcpClient.init(aServerInfo.getIp(), PORT, iTcpClient);
					}
				}
			});
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnection() {
		// Clearing mServerInfo and releasing run on the worker thread, after any tasks already
		// queued.
		synchronized (mLock) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					mServerInfo = null;
					if (mTcpClient != null) {
						mTcpClient.release();
					}
				}
			});
		}
	}

	/**
	 * On the worker thread, posts the op type as an operation-start message and then writes the
	 * text. Nothing happens if there is no client.
	 */
	private void send(final int opType, final String str) {
		synchronized (mLock) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					if (mTcpClient != null) {
						MessageProxy.sendMessage(WHAT_TCP_OP_START, opType);
						AppLogger.d(str);
						mTcpClient.send(str);
					}
				}
			});
		}
	}

	/**
	 * 歌曲上移
	 * 
	 * @param aMusic
	 */
	public void sendUp(String taskFlag, Music aMusic, int index) {
		try {
			// Builds on the song's own JSON, adding op_type, task_flag and the list position.
			// sendDelete uses the same layout.
			JSONObject lJson = aMusic.toJson();
			lJson.put(TcpConstants.OP_TYPE, TcpConstants.TCP_UP);
			lJson.put(TcpConstants.TASK_FLAG, taskFlag);
			lJson.put("index", index);
			send(TCP_UP, lJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点歌
	 * 
	 * @param aMusic
	 */
	public void sendOrder(String taskFlag, Music aMusic) {
		try {
			JSONObject lJson = aMusic.toJson();
			lJson.put(TcpConstants.OP_TYPE, TcpConstants.TCP_ORDER);
			lJson.put(TcpConstants.TASK_FLAG, taskFlag);
			send(TCP_ORDER, lJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only op_type and task_flag. Each argument-free command below uses this method.
	 */
	private void sendEmptyPackage(String taskFlag, int opType) {
		try {
			JSONObject lJson = new JSONObject();
			lJson.put(TcpConstants.OP_TYPE, opType);
			lJson.put(TcpConstants.TASK_FLAG, taskFlag);
			send(opType, lJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendPK(String taskFlag, UserRecord aRecord) {
		try {
			JSONObject lJson = aRecord.toJson();
			lJson.put(TcpConstants.OP_TYPE, TcpConstants.TCP_PK);
			lJson.put(TcpConstants.TASK_FLAG, taskFlag);
			send(TCP_PK, lJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendDelete(String taskFlag, Music aMusic, int index) {
		try {
			JSONObject lJson = aMusic.toJson();
			lJson.put(TcpConstants.OP_TYPE, TcpConstants.TCP_DELETE);
			lJson.put(TcpConstants.TASK_FLAG, taskFlag);
			lJson.put("index", index);
			send(TCP_DELETE, lJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重唱
	 */
	public void sendReplay(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_REPLAY);
	}

	/**
	 * 切歌
	 */
	public void sendSwitch(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_SWITCH);
	}

	/**
	 * 暂停
	 */
	public void sendPause(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_PAUSE);
	}

	/**
	 * 原唱伴唱
	 */
	public void sendRaw(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_RAW);
	}

	/**
	 * 开关录音
	 */
	public void sendRecord(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_RECORD);
	}

	public void getPlayList(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_PLAY_LIST);
	}

	public void sendShare(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_SHARE);
	}

	public void sendCut(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_CUT);
	}

	public void getInitPlayState(String taskFlag) {
		sendEmptyPackage(taskFlag, TCP_INIT_PLAY_STATE);
	}
	
	public void sendUpdateMusic(String taskFlag, Music aMusic){
		try {
			JSONObject lJson = aMusic.toJson();
			lJson.put(TcpConstants.OP_TYPE, TcpConstants.TCP_UPDATE_MUSIC);
			lJson.put(TcpConstants.TASK_FLAG, taskFlag);
			send(TCP_UPDATE_MUSIC, lJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the server last passed to connection, or null after disconnection. It changes only
	 * when those queued tasks run.
	 */
	public ServerInfo getServerInfo() {
		return mServerInfo;
	}

}
