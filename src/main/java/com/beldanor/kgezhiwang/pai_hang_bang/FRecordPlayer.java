/*
 * Plays one downloaded karaoke recording with scrolling lyrics and lets the viewer bookmark it,
 * follow its singer, report it, send flowers, open its discussion, and share or pk it. onCreate
 * reads the UserRecord from the arguments, and onCreateView wires the controls only when that
 * record exists. It then starts a download through DownloadManager and schedules a one-second
 * TimerTask. The timer thread polls the KtvSource and, once it is ready, posts to mHandler, which
 * prepares and starts the MediaPlayer on the main thread; while playback runs, each tick posts to
 * handleProgress to move the time label, seek bar and lyric line. Server actions go through
 * HttpHelper or UserManager callbacks, and onFragmentPop stops and releases the player and timer,
 * after which isCurrent keeps the handlers from touching views.
 */
package com.beldanor.kgezhiwang.pai_hang_bang;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.ShareActivity;
import com.beldanor.kgezhiwang.custom_view.LyricView;
import com.beldanor.kgezhiwang.download.DownloadManager;
import com.beldanor.kgezhiwang.download.KtvSource;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.model.OrderItem;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.http.response.AddReBookmark;
import com.obronia.common.http.response.AddReport;
import com.obronia.common.http.response.RemoveReBookmark;
import com.obronia.common.http.response.SendFlower;
import com.obronia.common.user.UserManager;
import com.obronia.common.user.model.User;
import com.obronia.kit.debug.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for its own buttons and for the report popup's five reason buttons,
 * and as the touch listener that dims the image buttons while pressed.
 */
public class FRecordPlayer extends SGBaseFragment implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Read from the "KEY_RECORD" argument in initExtra; when null, onCreateView returns the bare
	 * layout, while most other methods dereference it without a check.
	 */
	private UserRecord mUserRecord;
	/**
	 * Stays null until requesUserInfo succeeds, so the focus button does nothing before then.
	 */
	private User mUser;

	/**
	 * Set by downloadRecord and polled by the timer thread; it is set back to null once it is
	 * ready or has an error, so each outcome is handled only once.
	 */
	private KtvSource mDownloadSource;
	private String storePath;
	/**
	 * Written on the timer thread just before posting to mHandler, which reads it on the main
	 * thread.
	 */
	private String mRecordFilePath;

	/**
	 * One player for the whole screen; after onFragmentPop releases it, further calls throw
	 * IllegalStateException, which the timer task catches.
	 */
	private MediaPlayer mp = new MediaPlayer();

	private LyricView lyricView;
	private Lyric lyric;
	private TextView text_current;

	private SeekBar seekBar;
	/**
	 * Cancelled in onFragmentPop; a cancelled java.util.Timer cannot be scheduled again.
	 */
	private Timer mTimer = new Timer();

	private Button bookmark_button;
	private Button focus_button;
	private Button report_button;
	private ImageButton replay_button;
	private ImageButton play_button;
	private ImageButton pk_button;

	private TextView text_flowers;// 收到的鲜花
	private TextView text_listener;// 试听
	private TextView text_grade;// 获得的评分
	private TextView text_total;// 歌曲总长度
	private TextView text_comment;// 评论

	/**
	 * Free flowers the current user has left, filled by updateFlowerNum; it stays 0 until that
	 * reply arrives, so an early send attempt shows the not-enough-flowers dialog.
	 */
	private int mFlowerNum = 0;
	private boolean isPlaying = false;// 分享时主动暂停，恢复时继续播放

	/**
	 * True from onCreateView until onDestroyView or onFragmentPop; both handlers check it so they
	 * do not update views or start playback after the screen is gone.
	 */
	private boolean isCurrent = false;
	/**
	 * Set on the first handleProgress message, that is, once playback has really started; the play
	 * and replay buttons are ignored until then.
	 */
	private boolean isDownload = false;

	/**
	 * Reason text chosen in showPopupMenuThree and sent by requesReport when the confirm button is
	 * pressed.
	 */
	private String content;

	/**
	 * At most one popup is open at a time; each show method dismisses and clears the previous one
	 * first.
	 */
	private PopupWindow mPopupMenu;

	// 跳转操作
	LinearLayout actionLayout;
	LinearLayout flowersLayout;
	LinearLayout discussLayout;

	/** 播放完毕后退出 */
	private boolean isFinish = true;

	HeaderHolder headerHolder;

	/**
	 * Report reason picked from the five-button popup; showPopupMenuThree maps each value to its
	 * string resource.
	 */
	private enum Type {
		ADVERTISING_ARASSMENT, VERSION_TROUBLE, OTHER_REASON, POLITICAL_REASON, BAD_DISCUSS
	}

	private Type mType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v_record_player, container,
				false);

		// Lets the handlers work from here on.
		isCurrent = true;

		headerHolder = super.getHeaderHolder(view);
		headerHolder.back.setVisibility(View.VISIBLE);
		headerHolder.back.setEnabled(true);

		// Without a record, none of the views below are looked up and no listeners, download or
		// timer are set up.
		if (mUserRecord != null) {
			String headerTitle = mUserRecord.getMusicName();
			if (!TextUtils.isEmpty(headerTitle)) {
				headerHolder.title.setVisibility(View.VISIBLE);
				headerHolder.title.setText(headerTitle);
			}

			actionLayout = (LinearLayout) view.findViewById(R.id.actionLayout);
			int id = mUserRecord.getUserID();
			int userID = UserManager.getInstance().getUserId();
			// A user viewing their own recording gets no follow, bookmark or report actions.
			if (id == userID) {
				actionLayout.setVisibility(View.GONE);
			}

			text_flowers = (TextView) view.findViewById(R.id.text_flowers);
			text_listener = (TextView) view.findViewById(R.id.text_listener);
			text_grade = (TextView) view.findViewById(R.id.text_grade);
			text_comment = (TextView) view.findViewById(R.id.text_comment);
			text_current = (TextView) view.findViewById(R.id.text_current);
			text_total = (TextView) view.findViewById(R.id.text_total);

			bookmark_button = (Button) view.findViewById(R.id.bookmark_button);
			focus_button = (Button) view.findViewById(R.id.focus_button);
			report_button = (Button) view.findViewById(R.id.report_button);
			replay_button = (ImageButton) view.findViewById(R.id.replay_button);
			play_button = (ImageButton) view.findViewById(R.id.play_button);
			pk_button = (ImageButton) view.findViewById(R.id.pk_button);
			// Hidden here, yet it still gets its listeners below.
			pk_button.setVisibility(View.INVISIBLE);

			flowersLayout = (LinearLayout) view
					.findViewById(R.id.flowersLayout);
			discussLayout = (LinearLayout) view
					.findViewById(R.id.discussLayout);

			lyricView = (LyricView) view.findViewById(R.id.mylrc);
			seekBar = (SeekBar) view.findViewById(R.id.seekBar);
			// Kept disabled until playRecord has prepared the player and the duration is known.
			seekBar.setEnabled(false);

			bookmark_button.setOnClickListener(this);
			focus_button.setOnClickListener(this);
			report_button.setOnClickListener(this);

			replay_button.setOnClickListener(this);
			// The touch listener only changes the drawable alpha and returns false, so the click
			// listener still fires.
			replay_button.setOnTouchListener(this);

			play_button.setOnClickListener(this);
			play_button.setOnTouchListener(this);

			pk_button.setOnClickListener(this);
			pk_button.setOnTouchListener(this);

			flowersLayout.setOnClickListener(this);
			discussLayout.setOnClickListener(this);

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				// Seeks only when the finger lifts; while dragging, onProgressChanged updates only
				// the time label.
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekTo(seekBar.getProgress());
				}

				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser) {
						// Maps bar progress to milliseconds, e.g. duration 200000, progress 50 of
						// max 100 gives 100000, which timeString shows as "01:40".
						int pos = mp.getDuration() * progress
								/ seekBar.getMax();
						text_current.setText(timeString(pos));
					}
				}
			});

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					// isFinish is false while the screen is hidden, so a recording that ends in
					// the background does not close it.
					if (isFinish)
						finish();
				}
			});

			// downloadRecord creates mDownloadSource before the timer is scheduled, so the first
			// tick, which runs at once and then every 1000 ms, already sees it.
			initData();
			updateFlowerNum();
			downloadRecord();
			mTimer.schedule(mTimerTask, 0, 1000);
			requesUserInfo();
		}
		return view;
	}

	/**
	 * Fills the bookmark label and the four counters from the record as passed in; later changes
	 * come from the request callbacks.
	 */
	private void initData() {
		if (mUserRecord.getIsBookMark()) {
			bookmark_button.setText(R.string.remove_bookmark);
		} else {
			bookmark_button.setText(R.string.add_bookmark);
		}

		text_flowers.setText(Integer.toString(mUserRecord.getFlowerNum()));
		text_listener.setText(Integer.toString(mUserRecord.getListenerNum()));
		text_grade.setText(Integer.toString(mUserRecord.getSysGrade()));
		text_comment.setText(Integer.toString(mUserRecord.getDiscussNum()));
	}

	/**
	 * 请求用户信息
	 */
	private void requesUserInfo() {
		// Fetches the singer's profile to learn the follow state; on failure the focus button
		// keeps its layout text and clicks on it are ignored.
		UserManager.getInstance().requestFindUserInfo(
				mUserRecord.getUserID(), new Callback<User>() {

					@Override
					public void onSuccess(User data) {
						if (data != null) {
							mUser = data;
							// isFocus=1,表示您已关注。isFocus=0,表示没有关注该用户。
							if (mUser.getIsFocus() == 1) {
								focus_button
										.setText(R.string.cancel_focus);
							} else {
								focus_button
										.setText(R.string.focus_singger);
							}
						}
					}

					@Override
					public void onFailed(String reason) {
						AppLogger.d("fundUserInfo onFailure---" + reason);
					}

					@Override
					public void onStart() {

					}
				});
	}

	/**
	 * 删除收藏
	 */
	private void requesRemoveReBookmark() {
		// The record and label only switch on a non-null reply; a null reply still dismisses the
		// waiting dialog but shows no toast.
		HttpHelper.getInstance().getRemoveReBookmark(
				mUserRecord.getRecordID(),
				new Callback<RemoveReBookmark>() {
					@Override
					public void onSuccess(RemoveReBookmark data) {
						if (data != null) {
							mUserRecord.setIsBookMark(false);
							bookmark_button.setText(R.string.add_bookmark);
							showToast(R.string.remove_bookmark_success);
						}
						dismissWaitingDialog();
					}

					@Override
					public void onFailed(String reason) {
						showToast(R.string.remove_bookmark_failed);
						dismissWaitingDialog();
					}

					@Override
					public void onStart() {
						showWaitingDialog(R.string.common_waiting_loading);
					}
				});
	}

	/**
	 * 收藏 录制
	 */
	private void requesAddReBookmark() {
		// Mirror of requesRemoveReBookmark: a non-null reply marks the record bookmarked and flips
		// the button to its remove text.
		HttpHelper.getInstance().getAddReBookmark(
				mUserRecord.getRecordID(),
				new Callback<AddReBookmark>() {
					@Override
					public void onSuccess(AddReBookmark data) {
						if (data != null) {
							mUserRecord.setIsBookMark(true);
							bookmark_button.setText(R.string.remove_bookmark);
							showToast(R.string.add_bookmark_success);
						}
						dismissWaitingDialog();
					}

					@Override
					public void onFailed(String reason) {
						showToast(R.string.add_bookmark_failed);
						dismissWaitingDialog();
					}

					@Override
					public void onStart() {
						showWaitingDialog(R.string.common_waiting_loading);
					}
				});
	}

	/**
	 * 取消关注
	 */
	private void requesCancelFocus() {
		// mUser is non-null here because onClick only calls this after the profile has arrived.
		HttpHelper.getInstance().getCancelFocus(
				mUserRecord.getUserID(),
				new Callback<String>() {
					@Override
					public void onSuccess(String data) {
						if (data != null) {
							mUser.setIsFocus(0);
							focus_button.setText(R.string.focus_singger);
							showToast(R.string.cancel_focus_success);
						}
						dismissWaitingDialog();
					}

					@Override
					public void onFailed(String reason) {
						showToast(R.string.cancel_focus_failed);
						dismissWaitingDialog();
					}

					@Override
					public void onStart() {
						showWaitingDialog(R.string.common_waiting_loading);
					}
				});

	}

	/**
	 * 关注用户
	 */
	private void requesFocusUser() {
		// Same flow as requesCancelFocus but sets isFocus to 1, the value onClick reads to choose
		// between follow and cancel.
		HttpHelper.getInstance().getFocusUser(
				mUserRecord.getUserID(),
				new Callback<String>() {
					@Override
					public void onSuccess(String data) {
						if (data != null) {
							mUser.setIsFocus(1);
							focus_button.setText(R.string.cancel_focus);
							showToast(R.string.focus_success);
						}
						dismissWaitingDialog();
					}

					@Override
					public void onFailed(String reason) {
						showToast(R.string.focus_failed);
						dismissWaitingDialog();
					}

					@Override
					public void onStart() {
						showWaitingDialog(R.string.common_waiting_loading);
					}
				});
	}

	/**
	 * 举报
	 */
	private void requesReport(String content) {
		// Sends the chosen reason text for this record; a success toast needs a non-null reply.
		HttpHelper.getInstance().getAddReport(mUserRecord.getRecordID(),
				content, 2, new Callback<AddReport>() {
					@Override
					public void onSuccess(AddReport data) {
						if (data != null) {
							showToast(R.string.add_report_success);
						}
						dismissWaitingDialog();
					}

					@Override
					public void onFailed(String reason) {
						showToast(R.string.add_report_failed);
						dismissWaitingDialog();
					}

					@Override
					public void onStart() {
						showWaitingDialog(R.string.common_waiting_loading);
					}
				});

	}

	/**
	 * 轮询下载状态，并在播放时刷新进度
	 */
	TimerTask mTimerTask = new TimerTask() {
		// Runs on the Timer's background thread and hands playback start and progress updates to
		// the two main-thread handlers.
		public void run() {
			if (mDownloadSource != null) {
				if (mDownloadSource.isReady()) {
					dismissWaitingDialog();
					mRecordFilePath = mDownloadSource.getPath();
					// Clearing the source stops later ticks from posting the play message again.
					mDownloadSource = null;
					// If the screen is already gone, the downloaded file is kept in
					// mRecordFilePath but not played.
					if (isCurrent)
						mHandler.sendEmptyMessage(0);
				} else if (mDownloadSource.getError() != null) {
					dismissWaitingDialog();
					showToast(mDownloadSource.getError());
					mDownloadSource = null;
				}
			}
			
			// The player may be stopped or released on the main thread between these checks, which
			// makes isPlaying throw.
			try {
				// Skips updates while the seek bar is held, so the thumb does not jump under the
				// user's finger.
				if (mp != null && mp.isPlaying() && !seekBar.isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (IllegalStateException e) {
				// 播放器已在主线程释放
			}
		}
	};

	/**
	 * 下载
	 */
	public void downloadRecord() {
		// storePath points at the app cache directory with a trailing slash.
		if (mUserRecord != null) {
			storePath = new StringBuilder(getActivity().getCacheDir().getPath())
					.append("/").toString();
			showWaitingDialog(R.string.common_waiting_loading);
			OrderItem item = new OrderItem(mUserRecord);
			mDownloadSource = new KtvSource(item);
			// The download is only handed to DownloadManager; its completion is detected by the
			// timer polling isReady and getError.
			DownloadManager.getInstance().setKtvSource(mDownloadSource);
		}
	}

	/**
	 * 播放
	 */
	private void playRecord(String path) {
		// Sets the data source from the file descriptor, then closes the stream; the player does
		// not need the stream after setDataSource returns.
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			try {
				mp.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			// prepare blocks until the file is ready, so duration is valid for the labels below.
			mp.prepare();

			// The player is not yet playing, so playControl starts it and shows the pause icon.
			playControl();
			text_total.setText(timeString(mp.getDuration()));
			seekBar.setEnabled(true);
			headerHolder.back.setEnabled(true);
			// Lyrics are parsed from the same file path; a null result leaves the lyric view
			// without text.
			lyric = Lyric.parseLrcFromFile(path);
			if (lyric != null) {
				List<Lyric.Line> lines = new ArrayList<Lyric.Line>();
				for (int i = 0; i < lyric.lines.length; i++) {
					lines.add(lyric.lines[i]);
				}
				lyricView.setLyric(lyric);
				lyricView.invalidate();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			showToast(R.string.op_failed);
		}
	}

	/**
	 * 播放/暂停
	 */
	private void playControl() {
		// Toggles between pause and start and swaps the icon to show the action the next tap will
		// do.
		try {
			if (mp.isPlaying()) {
				mp.pause();
				play_button.setImageResource(R.drawable.player_play);
			} else {
				mp.start();
				play_button.setImageResource(R.drawable.player_pause);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新播放
	 */
	private void replay() {
		try {
			// Rewinds first; playback is then restarted only when stopped and lyrics were loaded.
			mp.seekTo(0);
			if (!mp.isPlaying() && lyric != null) {
				mp.start();
				play_button.setImageResource(R.drawable.player_pause);
			}

			if (lyric != null) {
				// Moves the lyric view back to the first line and scrolls it by one step.
				lyricView.SelectIndex(0);
				lyricView.setOffsetY(lyricView.getOffsetY()
						- lyricView.SpeedLrc());
				lyricView.invalidate();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拖动
	 */
	private void seekTo(int progress) {
		// Same progress-to-milliseconds mapping as the label in onProgressChanged, so the seek
		// lands where the label showed.
		int cur = mp.getDuration() * progress / seekBar.getMax();
		try {
			mp.seekTo(cur);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread once per timer tick while the player is playing.
	 */
	private Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isCurrent)
				return;
			int position = mp.getCurrentPosition();
			int duration = mp.getDuration();
			headerHolder.back.setEnabled(true);

			if (duration > 0) {
				text_current.setText(timeString(position));
				// Scales position to the bar, e.g. max 100, position 30000, duration 120000 gives
				// 25.
				long pos = seekBar.getMax() * position / duration;
				seekBar.setProgress((int) pos);

				if (lyric != null) {
					// A negative index leaves the lyric view as it is.
					int index = lyric.positionOfTime(position);
					if (index >= 0) {
						lyricView.SelectIndex(index);
						lyricView.setOffsetY(lyricView.getOffsetY()
								- lyricView.SpeedLrc());
						lyricView.invalidate();
					}
				}
			}
			// The first progress update proves playback began, which unlocks the play and replay
			// buttons.
			isDownload = true;
			text_listener
					.setText(Integer.toString(mUserRecord.getListenerNum()));
		}
	};

	/**
	 * pk
	 */
	private void pk() {
		TcpManager.getInstance().sendPK("pk", mUserRecord);
	}

	/**
	 * time format mm:ss
	 */
	private String timeString(int duration) {
		// Converts milliseconds to mm:ss, e.g. 125000 gives 2 minutes and 5 seconds, "02:05"; zero
		// or negative input gives "--:--", and 100 or more minutes show three minute digits.
		String timeString = "--:--";
		if (duration > 0) {
			int minutes = (duration / 1000) / 60;
			int seconds = (duration / 1000) % 60;
			String minutePrefix = minutes < 10 ? "0" : "";
			String secondPrefix = seconds < 10 ? "0" : "";
			timeString = minutePrefix + minutes + ":" + secondPrefix + seconds;
		}
		return timeString;
	}

	/**
	 * Bound to the thread that creates this screen, so playRecord and its view updates run there
	 * and not on the timer thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			playRecord(mRecordFilePath);
		}

	};

	@Override
	protected int getFlag() {
		// Chooses the tab flag from the "KEY_CLASS" argument: "paihangbang" and "bisai" have their
		// own flags, and anything else, including a missing value, falls back to WO.
		if (getArguments().getString("KEY_CLASS") != null
				&& getArguments().getString("KEY_CLASS").equals(
						"paihangbang")) {
			return FragmentHelper.PAI_HANG_BANG;
		} else if (getArguments().getString("KEY_CLASS") != null
				&& getArguments().getString("KEY_CLASS").equals(
						"bisai")) {
			return FragmentHelper.BI_SAI;
		} else {
			return FragmentHelper.WO;
		}
	}

	@Override
	protected String getName() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtra();
	}

	/**
	 * Runs in onCreate, before onCreateView, which relies on mUserRecord already being set.
	 */
	private void initExtra() {
		mUserRecord = (UserRecord) getArguments().getSerializable(
				"KEY_RECORD");
		if (mUserRecord != null) {
			AppLogger.d(mUserRecord.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.focus_button:
			if (mUser == null) // 用户信息尚未取到
				break;
			if (mUser.getIsFocus() == 1) {
				requesCancelFocus();
			} else {
				requesFocusUser();
			}
			break;
		// 举报
		case R.id.report_button:
			// The reason popup's buttons come back to this method through the cases below.
			showPopupMenuFive(view);
			break;
		// Each reason button records its Type and replaces the reason popup with the confirm
		// popup; the confirm popup reuses these ids but attaches its own listeners, so its clicks
		// do not reach these cases.
		case R.id.button_one:
			mType = Type.POLITICAL_REASON;
			showPopupMenuThree(view);
			break;
		case R.id.button_two:
			mType = Type.ADVERTISING_ARASSMENT;
			showPopupMenuThree(view);
			break;
		case R.id.button_three:
			mType = Type.VERSION_TROUBLE;
			showPopupMenuThree(view);
			break;
		case R.id.button_four:
			mType = Type.BAD_DISCUSS;
			showPopupMenuThree(view);
			break;
		case R.id.button_five:
			mType = Type.OTHER_REASON;
			showPopupMenuThree(view);
			break;
		case R.id.bookmark_button:
			// Toggles by the record's current flag, which the bookmark callbacks update on
			// success.
			if (mUserRecord.getIsBookMark()) {
				requesRemoveReBookmark();
			} else {
				requesAddReBookmark();
			}

			break;
		case R.id.flowersLayout:
			// Flowers can only be sent to someone else's recording.
			if (UserManager.getInstance().getUserId() != mUserRecord
					.getUserID())
				showPopupMenuOne(view);
			break;
		case R.id.discussLayout:
			Bundle bundle = new Bundle();
			bundle.putSerializable("KEY_RECORD", mUserRecord);
			// Passes the same KEY_CLASS on to the discussion screen; other values are not
			// forwarded.
			if (getArguments().getString("KEY_CLASS") != null
					&& getArguments().getString("KEY_CLASS")
							.equals("paihangbang")) {
				bundle.putString("KEY_CLASS", "paihangbang");
			} else if (getArguments().getString("KEY_CLASS") != null
					&& getArguments().getString("KEY_CLASS")
							.equals("bisai")) {
				bundle.putString("KEY_CLASS", "bisai");
			}
			showFragment(getFlag(), getName(), FDiscuss.class, bundle);
			break;
		case R.id.replay_button:
			// Ignored until handleProgress has run at least once.
			if (isDownload) {
				replay();
			}
			break;
		case R.id.play_button:
			if (isDownload) {
				playControl();
			}
			break;
		case R.id.pk_button:
			// From the ranking list, playback is paused and isPlaying remembers it so onResume can
			// restart it after ShareActivity closes; in other contexts a pk is sent through
			// TcpManager.
			if (getArguments().getString("KEY_CLASS") != null
					&& getArguments().getString("KEY_CLASS")
							.equals("paihangbang")) {
				if (mp.isPlaying()) {
					isPlaying = true;
					mp.pause();
				} else {
					isPlaying = false;
				}
				Intent intent = new Intent();
				intent.putExtra("KEY_ID", 2);
				intent.putExtra("KEY_CLASS", "paihangbang");
				intent.setClass(getActivity(), ShareActivity.class);
				startActivity(intent);
			} else {
				pk();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The cast holds because this listener is only registered on ImageButtons.
		ImageButton imgButton = (ImageButton) view;
		// Any action other than ACTION_DOWN, such as ACTION_UP or ACTION_CANCEL, restores full
		// opacity.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			imgButton.getDrawable().setAlpha(125);
			imgButton.invalidate();
		} else {
			imgButton.getDrawable().setAlpha(255);
			imgButton.invalidate();
		}
		return false;
	}

	/**
	 * 举报pop
	 */
	private void showPopupMenuFive(View view) {
		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
		View popMenu = LayoutInflater.from(getActivity()).inflate(
				R.layout.popmenu_button_five, null);
		Button one = (Button) popMenu.findViewById(R.id.button_one);
		one.setOnClickListener(this);
		Button two = (Button) popMenu.findViewById(R.id.button_two);
		two.setOnClickListener(this);
		Button three = (Button) popMenu.findViewById(R.id.button_three);
		three.setOnClickListener(this);
		Button four = (Button) popMenu.findViewById(R.id.button_four);
		four.setOnClickListener(this);
		Button five = (Button) popMenu.findViewById(R.id.button_five);
		five.setOnClickListener(this);

		// The popup is focusable and anchored below the report button.
		mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mPopupMenu.showAsDropDown(report_button);
	}

	/**
	 * 举报确认提示框
	 */
	private void showPopupMenuThree(View view) {
		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
		// Every Type value has a case, so content always holds a reason text before the confirm
		// button can send it.
		switch (mType) {
		case ADVERTISING_ARASSMENT:
			content = getString(R.string.advertising_arassment);
			break;
		case VERSION_TROUBLE:
			content = getString(R.string.version_trouble);
			break;
		case OTHER_REASON:
			content = getString(R.string.other_reason);
			break;
		case POLITICAL_REASON:
			content = getString(R.string.political_reason);
			break;
		case BAD_DISCUSS:
			content = getString(R.string.bad_discuss);
			break;
		}
		View popMenu = LayoutInflater.from(getActivity()).inflate(
				R.layout.popmenu_button_three_title, null);
		Button one = (Button) popMenu.findViewById(R.id.button_one);
		// Disabled so the first button acts only as the title of the confirm popup.
		one.setEnabled(false);
		Button two = (Button) popMenu.findViewById(R.id.button_two);
		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the stored reason, then closes the popup whatever the request's outcome.
				requesReport(content);
				if (mPopupMenu != null) {
					mPopupMenu.dismiss();
					mPopupMenu = null;
				}
			}
		});
		two.requestFocus();
		Button three = (Button) popMenu.findViewById(R.id.button_three);
		three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupMenu != null) {
					mPopupMenu.dismiss();
					mPopupMenu = null;
				}
			}
		});

		mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mPopupMenu.showAsDropDown(report_button);
	}

	/**
	 * 鲜花pop
	 */
	private void showPopupMenuOne(View view) {
		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
		View popMenu = LayoutInflater.from(getActivity()).inflate(
				R.layout.popmenu_button_one, null);
		Button one = (Button) popMenu.findViewById(R.id.button_one);
		// Labels the button by the remaining free flowers (1 to 3); any other count keeps the
		// layout's text.
		if (mFlowerNum == 1) {
			one.setText(R.string.free_flowers_one);
		} else if (mFlowerNum == 2) {
			one.setText(R.string.free_flowers_two);
		} else if (mFlowerNum == 3) {
			one.setText(R.string.free_flowers_three);
		}

		one.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the locally known count to avoid a request when none are left; the popup is
				// dismissed either way.
				if (mFlowerNum <= 0) {
					showResultDialog(getString(R.string.less_flower));
				} else {
					HttpHelper.getInstance().getSendFlower(
							mUserRecord.getRecordID(),
							new Callback<SendFlower>() {
								@Override
								public void onSuccess(SendFlower data) {
									dismissWaitingDialog();
									// Both branches refresh mFlowerNum from the server afterwards.
									if ("failure".equals(data.getResult())) { // none left on the server
										showResultDialog(getString(R.string.less_flower));
										updateFlowerNum();
										return;
									}
									showResultDialog(getString(R.string.present_flower_ok));
									updateFlowerNum();
									// Counts the sent flower locally instead of reloading the
									// record.
									mUserRecord.setFlowerNum(mUserRecord
											.getFlowerNum() + 1);
									text_flowers.setText(Integer
											.toString(mUserRecord
													.getFlowerNum()));
								}

								@Override
								public void onFailed(String reason) {
									dismissWaitingDialog();
									showResultDialog(getString(R.string.present_flower_fail));
								}

								@Override
								public void onStart() {
									showWaitingDialog(R.string.common_waiting_loading);
								}
							});
				}
				if (mPopupMenu != null) {
					mPopupMenu.dismiss();
					mPopupMenu = null;
				}
			}
		});

		mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		// Shown just above the lyric view's lower edge, 80 pixels up.
		mPopupMenu.showAsDropDown(lyricView, 0, -80);
	}

	/**
	 * 更新鲜花数量
	 */
	private void updateFlowerNum() {
		// Failures are ignored, so mFlowerNum keeps its previous value.
		HttpHelper.getInstance().getFlowerNum(new Callback<Integer>() {
			@Override
			public void onSuccess(Integer data) {
				mFlowerNum = data;
			}

			@Override
			public void onFailed(String reason) {

			}

			@Override
			public void onStart() {

			}
		});
	}

	@Override
	public void onFragmentResume() {
		// Reads the discussion count from the record again when the screen comes back to the
		// front.
		text_comment.setText(Integer.toString(mUserRecord.getDiscussNum()));
		super.onFragmentResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts only playback that the share action paused, then clears the flag so a later
		// resume does not start it again.
		if (isPlaying)
			mp.start();
		isPlaying = false;
		super.onResume();
	}

	@Override
	public void onFragmentPop() {
		// Stops the player before cancelling the timer and releasing, then clears isCurrent so
		// queued handler messages return early.
		mp.stop();
		mTimer.cancel();
		mp.release();
		lyricView.stop();
		isCurrent = false;
		super.onFragmentPop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// isFinish follows visibility, so the completion listener closes the screen only while it
		// is shown.
		if (hidden) {
			isFinish = false;
		} else {
			isFinish = true;
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		// Blocks any handler message still queued from touching views after they are destroyed.
		isCurrent = false;
		super.onDestroyView();
	}

}
