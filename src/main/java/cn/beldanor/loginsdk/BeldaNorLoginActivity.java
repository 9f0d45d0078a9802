/*
 * Full-screen WebView activity that shows the server's login or register page and reports the
 * outcome through the static mCallBack, which BeldaNorUserSDK sets before it starts the activity.
 * onCreate opens the config database, sets up the WebView, and reads the game ID and URL extras.
 * It then either fails at once when the game ID is missing or loads the page. The page calls back
 * through the JavaScript object registered as "android": it can read the stored game ID, machine
 * code and token, and it can hand over a token, which is stored and reported as success before the
 * activity closes.
 */
package cn.beldanor.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldaNorLoginActivity extends Activity {
    /**
     * Static, so it outlives any one activity instance; login and register overwrite it before
     * each start, and results go to whichever callback was set last.
     */
    protected static BeldaNorUserSDK.ICallBack mCallBack;
    /**
     * Intent extra keys; BeldaNorUserSDK uses the same constants when it builds the intent.
     */
    protected final static String GAMEID = "gameId";
    protected final static String URL = "url";

    private String mIntentGameId;
    private String mIntentUrl;
    private WebView webview = null;
    private Context mContext;

    /**
     * Logs at error level, and only while BeldaNorUserSDK.DEBUG is true.
     */
    private void LOG(String msg) {
        if (BeldaNorUserSDK.DEBUG) {
            Log.e("BeldaNorLoginActivity", msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        webview = new WebView(mContext);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        // Keeps the keyboard hidden at first and resizes the window when the keyboard opens, so
        // the page's input fields stay visible.
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE|LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(webview);
        // The database is opened here as well, because the JavaScript calls below read and write
        // config rows through BeldaNorDataManager.
        BeldaNorDataManager.init(mContext);
        initWebView();
        mIntentGameId = getIntent().getStringExtra(BeldaNorLoginActivity.GAMEID);
        mIntentUrl = getIntent().getStringExtra(BeldaNorLoginActivity.URL);
        LOG("mIntentGameId = " + mIntentGameId);
        LOG("mIntentUrl = " + mIntentUrl);
        
        Log.i("" ,"20140521修改host为ip");
        //gamid为空，回调结果并finish
        if (mIntentGameId == null) {
            if (mCallBack != null) {
                mCallBack.fail(ResultCode.GAMEID_ISNULL);
            }
            Toast.makeText(mContext.getApplicationContext(), "Your GameId is null. Please Check your GameID!",
                    Toast.LENGTH_SHORT).show();
            BeldaNorLoginActivity.this.finish();
            // Returning here keeps the page from loading after finish has been called.
            return;
        }

        // A missing or empty URL falls back to the login page, so the register flow depends on its
        // extra being set.
        if (mIntentUrl == null || mIntentUrl.length() == 0) {
            mIntentUrl = ServerConfig.host+ServerConfig.loginUrl;
        }

        webview.loadUrl(mIntentUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSetting = webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setPluginsEnabled(true);
        // With no cache, every load fetches the page from the server again.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 覆盖WebChromeClient的onJsAlert函数
        webview.setWebChromeClient(new WebChromeClient() {
            // 重写onJsAlert，使用Android原生AlertDialog提示
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert text appears twice: once as a toast and once in the dialog below.
                Toast.makeText(mContext.getApplicationContext(), message,Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("Notice").setMessage(
                                message).setPositiveButton("ok", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming releases the page's script, which stays blocked in
                                // alert() until this happens.
                                result.confirm();
                            }
                        });
                // The dialog can't be cancelled, so the ok button is the only way out, and it
                // always confirms the alert.
                builder.setCancelable(false);
                builder.create();
                builder.show();
              // Returning true tells the WebView the alert was handled here, so it shows no dialog
              // of its own.
              return true;
            }
          });       
        webview.requestFocusFromTouch();
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(true);
        // The WebView keeps only the last client it is given, so this one is replaced by the
        // client set below before any page loads.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // 设置WebView不调用系统浏览器
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView; returning true stops the default
                // handling.
                view.loadUrl(url);
                return true;
            }

            // Load errors are ignored, and the WebView shows whatever it received.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            public void onLoadResource(WebView view, String url) {
                // Each time any resource loads, every cookie in the app's WebView cookie store is
                // removed.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LOG("finish load page url = " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LOG("start load page :url = " + url);
                super.onPageStarted(view, url, favicon);
            }
        });

        // Page scripts reach the methods of JavaScriptinterface as window.android.
        webview.addJavascriptInterface(new JavaScriptinterface(), "android");
    }

    /**
     * 设置回退键为webview回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back steps through the page history only on the first press (repeat count 0) and only
        // when there is history. Any other key, or Back with no history, goes to the default
        // handling, which for Back closes the activity.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && (event.getRepeatCount() == 0)) {
            webview.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * WebView calls these methods on a background thread, not the main thread; the synchronized
     * BeldaNorDataManager methods keep their database access serialized.
     */
    class JavaScriptinterface {
        @JavascriptInterface
        public void setTokenKey(String tokenKey) {
            LOG("JS:setTokenKey = " + tokenKey);
            // The token is stored and success is reported only when a callback is set; without one
            // the token is not saved, but the activity still closes.
            if (mCallBack != null) {
                BeldaNorDataManager.setTokenKey(tokenKey);
                mCallBack.success(tokenKey);
            }
            BeldaNorLoginActivity.this.finish();
        }

        @JavascriptInterface
        public String getVisitorMsg() {
            // JSONObject.put with a null value leaves that key out, so a row that was never
            // written is missing from the result instead of appearing as null.
            JSONObject json = new JSONObject();
            try {
                String gameId = BeldaNorDataManager.getgameID();
                String machineCode = BeldaNorDataManager.getMachineCode();
                String tokenKey = BeldaNorDataManager.getTokenKey();

                json.put("gameID", gameId);
                json.put("machineCode", machineCode);
                json.put("tokenKey", tokenKey);

                LOG("getVisitorMsg = " + json.toString());
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty string is returned only when building the JSON throws.
            return "";
        }

        @JavascriptInterface
        public void log(String msg) {
            // Lets page scripts write to logcat under a fixed tag, whatever the DEBUG setting.
            Log.d("Js to Android Log:", " = " + msg);
        }
    }
}
