/*
 * Hosts the main screen: a five-button tab bar that swaps fragments through FragmentHelper, and a
 * connection panel (ConnView) that reacts to server-search and connection messages. On a fresh
 * start it opens LoginActivity and shows the FSing fragment with the first tab selected.
 * handleMessage drives the panel and the waiting dialog. A connecting message opens a timed dialog
 * and starts a TcpManager connection, and a connected message hides the panel and closes that
 * dialog. The back key first hides the panel, then needs two presses within two seconds to end the
 * process. onResume also ends the process when the application's login ID is 1.
 */
package com.beldanor.kgezhiwang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.beldanor.kgezhiwang.bi_sai.FBiSai;
import com.beldanor.kgezhiwang.custom_view.ConnView;
import com.beldanor.kgezhiwang.model.ESearchServer;
import com.beldanor.kgezhiwang.model.ServerInfo;
import com.beldanor.kgezhiwang.more.FMore;
import com.beldanor.kgezhiwang.pai_hang_bang.FPaiHangBang;
import com.beldanor.kgezhiwang.service.TcpClient;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.beldanor.kgezhiwang.sing.FSing;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.beldanor.kgezhiwang.wo.FWo;
import com.obronia.kit.core.MessageProxy;
import com.obronia.kit.debug.AppLogger;
import com.obronia.kit.widget.WaitingDialog;

public class MainUI extends SGBaseActivity implements View.OnClickListener{

	private MainUIApp mMainUIApp;
	/**
	 * The five tab buttons; after onCreate and after each click, the selected one is blue and
	 * disabled.
	 */
	private Button mSing, mShow, mShare, mZone, mMore;
	/**
	 * Time in ms of the last back press that showed the exit toast. It is 0 until then, so the
	 * first press always falls outside the two-second window.
	 */
	private long exitTime = 0;
	private ConnView mConnView;
	/**
	 * Guards the LoginActivity launch in onCreate; as an instance field it starts false for each
	 * new activity instance.
	 */
	private boolean mHasStarted = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main);

		mMainUIApp = (MainUIApp)getApplication();
		ShareSDK.initSDK(this);
		mSing = (Button)findViewById(R.id.btn_sing);
		// The first tab starts selected to match the FSing fragment shown below. It is disabled so
		// pressing it again does nothing.
		mSing.setBackgroundColor(Color.parseColor("#0080ff"));
		mSing.setEnabled(false);
		mShow = (Button)findViewById(R.id.btn_sg_space);
		mShare = (Button)findViewById(R.id.btn_share);
		mZone = (Button)findViewById(R.id.btn_zone);
		mMore = (Button)findViewById(R.id.btn_more);		
		mConnView = (ConnView)findViewById(R.id.conn_view);
		// Consume all touches so they don't reach the views beneath the connection panel
		mConnView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}
		});
				
		mSing.setOnClickListener(this);
		mShow.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mZone.setOnClickListener(this);
		mMore.setOnClickListener(this);
		
		// Opens login only on a fresh creation, not when the activity is recreated with a saved
		// bundle; the extra start=true goes to LoginActivity.
		if(!mHasStarted && savedInstanceState == null) {
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("start", true);
			
			startActivity(i);
			mHasStarted = true;
		}
		
		showFragment(FragmentHelper.DIAN_CHANG, FSing.class);
					
		// Lists the message codes this activity takes; each one has a case in handleMessage.
		registerMessages(WHAT_SEARCH_SERVER_START,
				WHAT_SEARCH_SERVER_END,
				WHAT_SEARCH_SERVER_FIND,
				WHAT_CONN_STATUS_CONNECTING,
				WHAT_SHOW_NO_CONN_TIP,
				WHAT_EXIT_CONN,
				WHAT_CONN_STATUS_CONNECTION);
	}

	/**
	 * Returns true for the search start, search end, found-server, connecting and connected cases.
	 * It returns false for every other code, including the ones it acts on and then leaves with
	 * break.
	 */
	@Override
	protected boolean handleMessage(Message msg) {	
		switch (msg.what) {
		case WHAT_SEARCH_SERVER_START:
			mConnView.setStatus(ESearchServer.Searching);
			return true;
		case WHAT_SEARCH_SERVER_END:	
			mConnView.setStatus(ESearchServer.SearchComplete);
			return true;
		case WHAT_SEARCH_SERVER_FIND:	
			// msg.obj must be a ServerInfo. A wrong type or a failure in addServerInfo is only
			// printed, and the message still counts as handled.
			try {
				mConnView.addServerInfo((ServerInfo)msg.obj);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return true;
		// Success path of a connection: hides the panel, broadcasts WHAT_CONN_STATUS_CHANGE
		// through MessageProxy and closes the waiting dialog opened by the connecting case.
		case WHAT_CONN_STATUS_CONNECTION:
			mConnView.setVisibility(View.GONE);			
			MessageProxy.sendEmptyMessage(WHAT_CONN_STATUS_CHANGE);

			dismissWaitingDialog();
			return true;
		case WHAT_CONN_STATUS_CONNECTING:
			// Shows a dialog with a 15*1000 = 15,000 ms timeout before connecting, so a connection
			// that never reports back ends with the time-out toast.
			showWaitingDialog(R.string.connecting, 15*1000, new WaitingDialog.OnTimeoutListener() {

				@Override
				public void onTimeout() {
					dismissWaitingDialog();
					showToast(R.string.connection_time_out);
				}
				
			});
			
			// The connect attempt takes the ServerInfo in msg.obj. Any exception, including a bad
			// cast, closes the dialog at once and shows connection_failed instead of waiting for
			// the timeout.
			try{
				TcpManager.getInstance().connection((ServerInfo)msg.obj);
			} catch(Exception e) {
				e.printStackTrace();
				dismissWaitingDialog();
				showToast(R.string.connection_failed);
			}
			
			return true;
		case WHAT_EXIT_CONN:
			mConnView.setStatus(ESearchServer.Exit);
			break;
		case WHAT_TCP_OP_START:
			// Waits up to 10*1000 = 10,000 ms; on timeout it only shows op_failed.
			showWaitingDialog(R.string.waiting, 10*1000, new WaitingDialog.OnTimeoutListener() {

				@Override
				public void onTimeout() {
					showToast(R.string.op_failed);
				}
				
			});
			break;
		case WHAT_SHOW_NO_CONN_TIP:
			showToast(R.string.connetion_to_tv);
			break;
		}
				
		return false;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		// Each case shows its fragment and paints the chosen button #0080ff and the rest #404040.
		// It puts the highlighted _h icon on the chosen button and the plain icon on the others,
		// and disables only the chosen one. Tabs map as btn_sing to FSing, btn_sg_space to
		// FPaiHangBang, btn_share to FWo, btn_zone to FBiSai and btn_more to FMore.
		case R.id.btn_sing:
			showFragment(FragmentHelper.DIAN_CHANG, FSing.class);
			mSing.setBackgroundColor(Color.parseColor("#0080ff"));
			mShow.setBackgroundColor(Color.parseColor("#404040"));
			mShare.setBackgroundColor(Color.parseColor("#404040"));
			mZone.setBackgroundColor(Color.parseColor("#404040"));
			mMore.setBackgroundColor(Color.parseColor("#404040"));

			Drawable drawable0 =getResources().getDrawable(R.drawable.tab_btn_sing_h);
			// Index 1 of getCompoundDrawables is the top icon, and the new icon copies its width
			// and height. Every button must therefore already have a top drawable, or this throws
			// a NullPointerException.
			drawable0.setBounds(0, 0, mSing.getCompoundDrawables()[1].getBounds().width(), mSing.getCompoundDrawables()[1].getBounds().height());
			mSing.setCompoundDrawables(null, drawable0, null, null);

			Drawable drawable1 =getResources().getDrawable(R.drawable.tab_btn_show);
			drawable1.setBounds(0, 0, mShow.getCompoundDrawables()[1].getBounds().width(), mShow.getCompoundDrawables()[1].getBounds().height());
			mShow.setCompoundDrawables(null, drawable1, null, null);

			Drawable drawable2 =getResources().getDrawable(R.drawable.tab_btn_share);
			drawable2.setBounds(0, 0, mShare.getCompoundDrawables()[1].getBounds().width(), mShare.getCompoundDrawables()[1].getBounds().height());
			mShare.setCompoundDrawables(null, drawable2, null, null);

			Drawable drawable3 =getResources().getDrawable(R.drawable.tab_btn_zone);
			drawable3.setBounds(0, 0, mZone.getCompoundDrawables()[1].getBounds().width(), mZone.getCompoundDrawables()[1].getBounds().height());
			mZone.setCompoundDrawables(null, drawable3, null, null);

			Drawable drawable4 =getResources().getDrawable(R.drawable.tab_btn_setting);
			drawable4.setBounds(0, 0, mMore.getCompoundDrawables()[1].getBounds().width(), mMore.getCompoundDrawables()[1].getBounds().height());
			mMore.setCompoundDrawables(null, drawable4, null, null);

			mSing.setEnabled(false);
			mShow.setEnabled(true);
			mShare.setEnabled(true);
			mZone.setEnabled(true);
			mMore.setEnabled(true);
			
			break;
		case R.id.btn_sg_space:
			showFragment(FragmentHelper.PAI_HANG_BANG, FPaiHangBang.class);
			mSing.setBackgroundColor(Color.parseColor("#404040"));
			mShow.setBackgroundColor(Color.parseColor("#0080ff"));
			mShare.setBackgroundColor(Color.parseColor("#404040"));
			mZone.setBackgroundColor(Color.parseColor("#404040"));
			mMore.setBackgroundColor(Color.parseColor("#404040"));

			Drawable drawable0_1 =getResources().getDrawable(R.drawable.tab_btn_show_h);
			drawable0_1.setBounds(0, 0, mShow.getCompoundDrawables()[1].getBounds().width(), mShow.getCompoundDrawables()[1].getBounds().height());
			mShow.setCompoundDrawables(null, drawable0_1, null, null);

			Drawable drawable1_1 =getResources().getDrawable(R.drawable.tab_btn_sing);
			drawable1_1.setBounds(0, 0, mSing.getCompoundDrawables()[1].getBounds().width(), mSing.getCompoundDrawables()[1].getBounds().height());
			mSing.setCompoundDrawables(null, drawable1_1, null, null);

			Drawable drawable2_1 =getResources().getDrawable(R.drawable.tab_btn_share);
			drawable2_1.setBounds(0, 0, mShare.getCompoundDrawables()[1].getBounds().width(), mShare.getCompoundDrawables()[1].getBounds().height());
			mShare.setCompoundDrawables(null, drawable2_1, null, null);

			Drawable drawable3_1 =getResources().getDrawable(R.drawable.tab_btn_zone);
			drawable3_1.setBounds(0, 0, mZone.getCompoundDrawables()[1].getBounds().width(), mZone.getCompoundDrawables()[1].getBounds().height());
			mZone.setCompoundDrawables(null, drawable3_1, null, null);

			Drawable drawable4_1 =getResources().getDrawable(R.drawable.tab_btn_setting);
			drawable4_1.setBounds(0, 0, mMore.getCompoundDrawables()[1].getBounds().width(), mMore.getCompoundDrawables()[1].getBounds().height());
			mMore.setCompoundDrawables(null, drawable4_1, null, null);

			mSing.setEnabled(true);
			mShow.setEnabled(false);
			mShare.setEnabled(true);
			mZone.setEnabled(true);
			mMore.setEnabled(true);
			
			break;
		case R.id.btn_share:
			showFragment(FragmentHelper.WO, FWo.class);
			mSing.setBackgroundColor(Color.parseColor("#404040"));
			mShow.setBackgroundColor(Color.parseColor("#404040"));
			mShare.setBackgroundColor(Color.parseColor("#0080ff"));
			mZone.setBackgroundColor(Color.parseColor("#404040"));
			mMore.setBackgroundColor(Color.parseColor("#404040"));

			Drawable drawable0_2 =getResources().getDrawable(R.drawable.tab_btn_share_h);
			drawable0_2.setBounds(0, 0, mShare.getCompoundDrawables()[1].getBounds().width(), mShare.getCompoundDrawables()[1].getBounds().height());
			mShare.setCompoundDrawables(null, drawable0_2, null, null);

			Drawable drawable1_2 =getResources().getDrawable(R.drawable.tab_btn_sing);
			drawable1_2.setBounds(0, 0, mSing.getCompoundDrawables()[1].getBounds().width(), mSing.getCompoundDrawables()[1].getBounds().height());
			mSing.setCompoundDrawables(null, drawable1_2, null, null);
			
			Drawable drawable2_2 =getResources().getDrawable(R.drawable.tab_btn_show);
			drawable2_2.setBounds(0, 0, mShow.getCompoundDrawables()[1].getBounds().width(), mShow.getCompoundDrawables()[1].getBounds().height());
			mShow.setCompoundDrawables(null, drawable2_2, null, null);
			
			Drawable drawable3_2 =getResources().getDrawable(R.drawable.tab_btn_zone);
			drawable3_2.setBounds(0, 0, mZone.getCompoundDrawables()[1].getBounds().width(), mZone.getCompoundDrawables()[1].getBounds().height());
			mZone.setCompoundDrawables(null, drawable3_2, null, null);
			
			Drawable drawable4_2 =getResources().getDrawable(R.drawable.tab_btn_setting);
			drawable4_2.setBounds(0, 0, mMore.getCompoundDrawables()[1].getBounds().width(), mMore.getCompoundDrawables()[1].getBounds().height());
			mMore.setCompoundDrawables(null, drawable4_2, null, null);
			
			mSing.setEnabled(true);
			mShow.setEnabled(true);
			mShare.setEnabled(false);
			mZone.setEnabled(true);
			mMore.setEnabled(true);
			
			break;
		case R.id.btn_zone:
			showFragment(FragmentHelper.BI_SAI, FBiSai.class);
			mSing.setBackgroundColor(Color.parseColor("#404040"));
			mShow.setBackgroundColor(Color.parseColor("#404040"));
			mShare.setBackgroundColor(Color.parseColor("#404040"));
			mZone.setBackgroundColor(Color.parseColor("#0080ff"));
			mMore.setBackgroundColor(Color.parseColor("#404040"));
			
			Drawable drawable0_3 =getResources().getDrawable(R.drawable.tab_btn_zone_h);
			drawable0_3.setBounds(0, 0, mZone.getCompoundDrawables()[1].getBounds().width(), mZone.getCompoundDrawables()[1].getBounds().height());
			mZone.setCompoundDrawables(null, drawable0_3, null, null);

			Drawable drawable1_3 =getResources().getDrawable(R.drawable.tab_btn_sing);
			drawable1_3.setBounds(0, 0, mSing.getCompoundDrawables()[1].getBounds().width(), mSing.getCompoundDrawables()[1].getBounds().height());
			mSing.setCompoundDrawables(null, drawable1_3, null, null);
			
			Drawable drawable2_3 =getResources().getDrawable(R.drawable.tab_btn_show);
			drawable2_3.setBounds(0, 0, mShow.getCompoundDrawables()[1].getBounds().width(), mShow.getCompoundDrawables()[1].getBounds().height());
			mShow.setCompoundDrawables(null, drawable2_3, null, null);
			
			Drawable drawable3_3 =getResources().getDrawable(R.drawable.tab_btn_share);
			drawable3_3.setBounds(0, 0, mShare.getCompoundDrawables()[1].getBounds().width(), mShare.getCompoundDrawables()[1].getBounds().height());
			mShare.setCompoundDrawables(null, drawable3_3, null, null);
			
			Drawable drawable4_3 =getResources().getDrawable(R.drawable.tab_btn_setting);
			drawable4_3.setBounds(0, 0, mMore.getCompoundDrawables()[1].getBounds().width(), mMore.getCompoundDrawables()[1].getBounds().height());
			mMore.setCompoundDrawables(null, drawable4_3, null, null);
			
			mSing.setEnabled(true);
			mShow.setEnabled(true);
			mShare.setEnabled(true);
			mZone.setEnabled(false);
			mMore.setEnabled(true);
			
			break;
		case R.id.btn_more:
			showFragment(FragmentHelper.SHE_ZHI, FMore.class);
			mSing.setBackgroundColor(Color.parseColor("#404040"));
			mShow.setBackgroundColor(Color.parseColor("#404040"));
			mShare.setBackgroundColor(Color.parseColor("#404040"));
			mZone.setBackgroundColor(Color.parseColor("#404040"));
			mMore.setBackgroundColor(Color.parseColor("#0080ff"));
			
			Drawable drawable0_4 =getResources().getDrawable(R.drawable.tab_btn_setting_h);
			drawable0_4.setBounds(0, 0, mMore.getCompoundDrawables()[1].getBounds().width(), mMore.getCompoundDrawables()[1].getBounds().height());
			mMore.setCompoundDrawables(null, drawable0_4, null, null);
			
			Drawable drawable1_4 =getResources().getDrawable(R.drawable.tab_btn_sing);
			drawable1_4.setBounds(0, 0, mSing.getCompoundDrawables()[1].getBounds().width(), mSing.getCompoundDrawables()[1].getBounds().height());
			mSing.setCompoundDrawables(null, drawable1_4, null, null);
			
			Drawable drawable2_4 =getResources().getDrawable(R.drawable.tab_btn_show);
			drawable2_4.setBounds(0, 0, mShow.getCompoundDrawables()[1].getBounds().width(), mShow.getCompoundDrawables()[1].getBounds().height());
			mShow.setCompoundDrawables(null, drawable2_4, null, null);
			
			Drawable drawable3_4 =getResources().getDrawable(R.drawable.tab_btn_share);
			drawable3_4.setBounds(0, 0, mShare.getCompoundDrawables()[1].getBounds().width(), mShare.getCompoundDrawables()[1].getBounds().height());
			mShare.setCompoundDrawables(null, drawable3_4, null, null);
			
			Drawable drawable4_4 =getResources().getDrawable(R.drawable.tab_btn_zone);
			drawable4_4.setBounds(0, 0, mZone.getCompoundDrawables()[1].getBounds().width(), mZone.getCompoundDrawables()[1].getBounds().height());
			mZone.setCompoundDrawables(null, drawable4_4, null, null);
			

			mSing.setEnabled(true);
			mShow.setEnabled(true);
			mShare.setEnabled(true);
			mZone.setEnabled(true);
			mMore.setEnabled(false);
			
			break;
		}
	}
	
	/**
	 * Shows a fragment on a tab with no payload.
	 */
	public void showFragment(int tabId, Class<? extends SGBaseFragment> fClazz) {
		showFragment(tabId, null, fClazz);
	}	
	
	public void showFragment(int tabId, String payload, Class<? extends SGBaseFragment> fClazz) {
		// Hands the tab id and the support fragment manager to FragmentHelper, then sets
		// showTabBar on the returned object so the tab bar shows.
		FragmentHelper.getInstance().showFragment(tabId, getSupportFragmentManager(), null, fClazz, null).showTabBar = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so the back key is reported as consumed; other keys take whatever the
		// superclass returns.
		boolean handled = true;
		AppLogger.d("onKeyDown" + keyCode);

		switch (keyCode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	    case KeyEvent.KEYCODE_DEL:
		// Volume, delete and every other key except back fall through to the superclass.
		default:
	      handled = super.onKeyDown(keyCode, event);
	      break;
		case KeyEvent.KEYCODE_BACK:
	        // The keyCode test always holds inside this case, so the branch depends only on the
	        // action being ACTION_DOWN.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
	        	if (mConnView.getVisibility() == View.VISIBLE) {
	        		mConnView.setVisibility(View.GONE);
	        	} else {
	        		// A press more than 2000 ms after the recorded time shows system_exit and
	        		// records the new time; a press within that window ends the process. Example:
	        		// presses at 10,000 and 11,500 ms differ by 1,500, so the second one exits. At
	        		// 12,500 they would differ by 2,500, and only the toast shows again.
	        		if ((System.currentTimeMillis() - this.exitTime) > 2000L) {
	        			showToast(R.string.system_exit);
	        			exitTime = System.currentTimeMillis();
	        		} else {
		        		finish();
		        		// finish alone only closes the activity; System.exit(0) then ends the
		        		// whole process at once.
		        		System.exit(0);
	        		}
	        	}
	        } else { 
	        	// Handles a back event that isn't ACTION_DOWN. It hides the panel if shown;
	        	// otherwise it pops FragmentHelper's stack and passes the key to the superclass
	        	// only when nothing was popped.
	        	if (mConnView.getVisibility() == View.VISIBLE) {
	        		mConnView.setVisibility(View.GONE);
	        	} else {
	        		if (!FragmentHelper.getInstance().pop(getSupportFragmentManager()))
	        			  handled = super.onKeyDown(keyCode, event);
	        	}	        	
	          }            	
       break;
	    }
	    return handled;
	}
	
	@Override
	protected void onDestroy() {
		// Stops the TcpClient check and ShareSDK before the superclass teardown.
		TcpClient.stopCheck();
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	/**
	 * Left empty and without a super call, so neither this activity nor its superclasses write
	 * anything into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
	}
	
	@Override
	protected void onResume() {	
		// Checked before super.onResume. A login ID of 1 on the shared application is reset to 0,
		// then the activity finishes and the process exits.
		if (mMainUIApp.getLoginID() == 1) {
			mMainUIApp.setLoginID(0);
			finish();
			System.exit(0);
		}
		AppLogger.d("onResume");
		super.onResume();
	}
}
