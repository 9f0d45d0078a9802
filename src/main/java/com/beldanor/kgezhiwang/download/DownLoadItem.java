/*
 * Fetches one order item (a music track or a user recording) to local storage and reports
 * progress, success and errors through an IProcess callback. download asks the server for the file
 * URL and a version string. If the local file's sibling .txt version file matches, it reuses that
 * file; otherwise it trims the cache directory, streams the body into a temp file, renames it into
 * place and writes the version file. The URL lookups set the url and version fields, and the same
 * download call reads them afterwards. cancel sets a flag that the streaming loop polls between
 * reads.
 */
package com.beldanor.kgezhiwang.download;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obronia.common.SdCardManager;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.http.RecordJson;
import com.obronia.common.http.URLHelper;
import com.obronia.common.http.model.OrderItem;
import com.obronia.common.http.model.UserRecord;
import com.obronia.kit.debug.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadItem {

	private static final int CACHE_BUFFER = 4096;
	/**
	 * Responses whose declared length is below this many bytes are rejected, and that includes an
	 * unknown length reported as -1.
	 */
	private static final int MIN_BUFFER = 1024;
	/**
	 * This buffer is static, so every instance's read loop uses the same one.
	 */
	private static byte[] Buffer = new byte[CACHE_BUFFER];
	/**
	 * cancel sets this and downLoad polls it before each read; download resets it to false when it
	 * starts.
	 */
	private boolean mbCancel;
	OrderItem mItem;
	/**
	 * getMusicUrl or getRecordUrl fills in the URL and version, and getUrl clears both on a
	 * connection failure; download reads them after the lookup.
	 */
	private String url;
	private String version;
	
	public DownLoadItem(OrderItem item) {
		mItem = item;
	}
	
	public boolean isMusic(){
		return mItem.getMusic() != null;
	}

	public int getId() {
		return mItem.getId();
	}

	/**
	 * Returns true and reports the path through onProcessOK when the local file exists. If a
	 * version is given, the first line of the .txt sibling must also match it, ignoring case; a
	 * null version skips that check. For example, path ".../a.ktv" is compared against
	 * ".../a.txt".
	 */
	private boolean checkFile(IProcess cb , String version) {
		boolean result = false;
		String path;
		String ext;
		if(mItem.getMusic() == null){
			ext = ".aac";
			path = SdCardManager.getRecordPath(mItem.getRecord());
		}else{
			ext = ".ktv";
			path = SdCardManager.getMusicPath(mItem.getMusic());
		}
		AppLogger.d("lPath = "+path);
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			if(version != null){
				String vFile = path.replace(ext, ".txt");
				String lv = readVersion(vFile);
				if(lv == null || !lv.equalsIgnoreCase(version)){
					return result;
				}
			}
			// Updating the modification time marks the file as recently used, so initCache, which
			// deletes oldest first, keeps it longer.
			f.setLastModified(System.currentTimeMillis());
			cb.onProcessOK(mItem , path);
			result = true;
		}

		return result;
	}
	
	/**
	 * 初始化保留的缓存数量
	 */
	private static boolean initCache(File dir, final String ext, int num) {
		// A missing directory means there is nothing to trim. When the directory holds at least
		// num files with the extension (or any files at all when ext is null), the oldest fcount +
		// 1 - num are deleted along with their .txt siblings, which leaves room for the file about
		// to be added. For example, num 5 and 7 .aac files gives 3 deletions, leaving 4.
		if (!dir.exists() || !dir.isDirectory()) {
			return true;
		}
		File[] files = null;
		if (ext != null) {
			final String fext = ext;
			final int len = ext.length();
			FileFilter fileFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					boolean result = false;
					if (file.isFile()) {
						String filename = file.getName();
						result = filename.substring(filename.length() - len)
								.equalsIgnoreCase(fext);
					}
					return result;
				}
			};
			files = dir.listFiles(fileFilter);
		} else {
			files = dir.listFiles();
		}
		int fcount = files.length;
		if (fcount >= num) {
			int del_count = fcount + 1 - num;
			if (del_count > 0) {
				long modify_times[] = new long[fcount];
				for (int i = 0; i < fcount; i++) {
					modify_times[i] = files[i].lastModified();
				}
				int i, j;
				// Exchange sort in ascending order of modification time; the files array is
				// swapped in step with the times, so files[0] ends up as the oldest.
				for (i = 0; i < fcount - 1; i++) {
					for (j = i; j < fcount; j++) {
						if (modify_times[i] > modify_times[j]) {
							long t = modify_times[i];
							modify_times[i] = modify_times[j];
							modify_times[j] = t;
							File temp_file = files[i];
							files[i] = files[j];
							files[j] = temp_file;
						}
					}
				}
				for (i = 0; i < del_count; i++) {
					files[i].delete();
					// The version file shares the base name up to the last dot, so "song.ktv"
					// pairs with "song.txt".
					String path = files[i].getAbsolutePath();
					int p = path.lastIndexOf('.');
					if (p > 0) {
						path = path.substring(0, p);
					}
					path += ".txt";
					File f = new File(path);
					if(f.exists()){
						f.delete();
					}
				}
			}
		}
		return true;
	}
	
	private static boolean saveFile(File src, File dst, String version) {
		boolean result = false;
		File dstDir = dst.getParentFile();
		if (!dstDir.exists() || !dstDir.isDirectory()) {
			dstDir.mkdirs();
			if (!dstDir.exists()) {
				return result;
			}
		}
		// Moves the temp file into place by renaming it; if the rename fails, the temp file is
		// deleted and false is returned. On success, a non-null version is written to the .txt
		// sibling so that checkFile can match it later.
		boolean success = src.renameTo(dst);
		if (!success) {
			src.delete();
		} else {
			result = true;
			if(version != null){
				String path = dst.getAbsolutePath();
				int p = path.lastIndexOf('.');
				if (p > 0) {
					path = path.substring(0, p);
				}
				path += ".txt";
				updateVersion(path, version);
			}
		}
		return result;
	}


	void cancel() {
		mbCancel = true;
	}

	/**
	 * Runs one full fetch on the caller's thread and returns true only when onProcessOK has
	 * reported a valid local file. Errors go to onError. Progress is reported as 5 after the
	 * lookup, 5 to 90 while streaming and 99 after saving.
	 */
	boolean download(IProcess cb) {
		AppLogger.d("start down , music info = "+this);
		mbCancel = false;
		String musicPath = null;
		if(mItem.getMusic() == null){
			// A failed lookup has already reported its error through getUrl, so this simply
			// returns.
			if(!getRecordUrl(cb)){
				return false;
			}
			musicPath = SdCardManager.getRecordPath(mItem.getRecord());
		}else{
			if(!getMusicUrl(cb)){
				return false;
			}
			musicPath = SdCardManager.getMusicPath(mItem.getMusic());
		}
		cb.onProcessStep(mItem, 5, -1);
		boolean result = false;
		// The local copy is checked only after the lookup, because the server's version decides
		// whether the cached file is current.
		if(checkFile(cb , version)){// 检查本地文件
			result = true;
		}else if(url == null){
			cb.onError(mItem, "网络连接失败!");
		}else {
			File dstFile = new File(musicPath);
			File dstDir = dstFile.getParentFile();
			
			if(mItem.getMusic() == null){
				// Recordings keep up to 5 .aac files and tracks up to 10 .ktv files, counting the
				// one about to be saved.
				initCache(dstDir, ".aac", 5);
			}else{
				initCache(dstDir, ".ktv", 10);
			}
			// downLoad reports its own errors, so a null result returns without sending another
			// message.
			File srcFile = downLoad(url, mItem, cb, 5, 90);
			if(srcFile == null){
				return result;
			}
			if(!saveFile(srcFile, dstFile , version)){
				cb.onError(mItem, "保存文件失败!");
				return result;
			}
			cb.onProcessStep(mItem , 99 , -1);
			// A null version skips the comparison, because saveFile has just written the version
			// file.
			if (checkFile(cb , null)) {
				result = true;
			} else {
				cb.onError(mItem, "文件无效!");
			}
		}
		return result;
	}
	
	/**
	 * Overwrites the file with the version string; on an IO failure it logs and returns false.
	 */
	private static boolean updateVersion(String file , String version){
		boolean result = false;
		try {
			FileWriter fw = new FileWriter(file);
			fw.write(version);
			fw.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the first line, or null when the file is missing or cannot be read.
	 */
	private static String readVersion(String file){
		String version = null;
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(file));
			version = in.readLine();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Joins the lines without separators, which suits a single JSON body; returns null if reading
	 * fails.
	 */
	private static String getStringByStream(InputStream stream) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(
					new InputStreamReader(stream));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
	private boolean getMusicUrl(IProcess cb){
		boolean result = false;
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(HttpRequest.KTV_URL + "music_downLoadMusic?musicID=");
		urlBuffer.append(mItem.getId());
		JSONObject jsonObj = getUrl(urlBuffer.toString(), cb);
		if(jsonObj != null){
			result = true;
			// Relative paths from the server are resolved to absolute URLs, and the version is
			// also stored on the music object.
			url = URLHelper.getAbsoluteUrl(jsonObj.optString("musicUrl"));
			version = jsonObj.optString("version");
			mItem.getMusic().setVersion(version);
		}
		return result;
	}
	
	private boolean getRecordUrl(IProcess cb){
		boolean result = false;
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(HttpRequest.KTV_URL + "record_downloadRecording?recordID=");
		urlBuffer.append(mItem.getId());
		JSONObject rootJsonObj = getUrl(urlBuffer.toString(), cb);
		if(rootJsonObj != null){
			JSONObject jsonObj = rootJsonObj.optJSONObject("recording");
			if(jsonObj != null){
				UserRecord record = RecordJson.parseRecord(jsonObj);
				UserRecord src = mItem.getRecord();
				if(src != null){
					src.setListenerNum(record.getListenerNum());
					result = true;
					url = URLHelper.getAbsoluteUrl(record.getRecordUrl());
					// The URL itself is the version written to the .txt file, so a recording whose
					// URL changes is downloaded again instead of being served from the cache.
					version = url;
					
					// The image URLs in userImages become the item's lives list; an absent or
					// empty array leaves the list unchanged.
					JSONArray array = rootJsonObj.optJSONArray("userImages");
					int imageCount = 0;
					if(array != null){
						imageCount = array.length();
					}
					if(imageCount > 0){
						String[] images = new String[imageCount];
						for(int i = 0 ; i < imageCount ; i++){
							JSONObject json = array.optJSONObject(i);
							images[i] = URLHelper.getAbsoluteUrl(json.optString("imageUrl"));
						}
						mItem.setLives(images);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Performs a synchronous GET and returns the parsed JSON only when the status is 200 and
	 * "result" equals "success", ignoring case. Otherwise the error text is taken from the result
	 * value, the raw body when it is not JSON, the HTTP reason phrase, or a fixed message. That
	 * text is sent to onError before null is returned.
	 */
	private JSONObject getUrl(String param , IProcess cb){
		JSONObject result = null;
		String error = null;
		try {
			HttpResponse response = HttpRequest.getSync(param);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				String contentString = getStringByStream(is);
				if (!TextUtils.isEmpty(contentString)) {
					try {
						result = new JSONObject(contentString);
					} catch (JSONException e) {
					}
					if (result != null) {
						String state = result.optString("result");
						if (!state.equalsIgnoreCase("success")) {
							error = state;
						}
					}else{
						error = contentString;
					}
				} else {
					error = "数据异常!";
				}
			} else {
				error = response.getStatusLine().getReasonPhrase();
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			error = "网络连接失败!";
			// Clears any URL and version left on this item by an earlier lookup.
			url = null;
			version = null;
		} catch (Exception e) {
			e.printStackTrace();
			error = "下载异常!";
		}
		if(error != null){
			result = null;
			cb.onError(mItem, error);
		}
		return result;
	}

	/**
	 * Streams url into a new temp file named from the nanosecond clock and returns it, or returns
	 * null after reporting an error. Progress maps the bytes read linearly onto the range
	 * percentStart to percentEnd. For example, with 5 and 90, a 2000-byte body and 1000 bytes
	 * read, the value is 85 * 1000 / 2000 + 5 = 47.
	 */
	private File downLoad(String url, OrderItem item, IProcess cb , int percentStart, int percentEnd) {
		File tempFile = new File(SdCardManager.PATH_TEMP + System.nanoTime());
		File tempDir = tempFile.getParentFile();
		if (!tempDir.exists() || !tempDir.isDirectory()) {
			tempDir.mkdirs();
		} else {
			// An existing temp directory is emptied first, which removes partial files left by
			// earlier attempts.
			SdCardManager.cleanFilePath(SdCardManager.PATH_TEMP);
		}
		boolean isSuccess = false;
		FileOutputStream fos = null;
		int currentProgress = 0;
		HttpGet httpGet = null;
		try {
			try {
				Log.w("start down", "downLoad " + url);
				httpGet = new HttpGet(url);
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
				cb.onError(item, "下载文件失败!");
				return null;
			}
			HttpResponse res;
			try {
				res = HttpRequest.getAsyncHttpClient().getHttpClient()
						.execute(httpGet);
				if (res == null) {
					isSuccess = false;
					cb.onError(item, "下载异常!");
					return null;
				}
				int statusCode = res.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					isSuccess = false;
					if (statusCode == HttpStatus.SC_NOT_FOUND) {
						cb.onError(item, "找不到数据!");
					} else {
						cb.onError(item,
								"下载文件失败:" + res.getStatusLine().getReasonPhrase());
					}
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
				cb.onError(item, "下载文件失败!");
				return null;
			}
			InputStream is = res.getEntity().getContent();
			int totalSize = (int) res.getEntity().getContentLength();
			if (totalSize < MIN_BUFFER) {
				isSuccess = false;
				AppLogger.d("downLoad() -> 文件太小...");
				cb.onError(item, "下载文件太小!");
				return null;
			}
			// When free space is smaller than the body, the whole music and record caches are
			// cleared before writing.
			if(tempDir.getUsableSpace() < totalSize){
				SdCardManager.cleanFilePath(SdCardManager.getMusicDir());
				SdCardManager.cleanFilePath(SdCardManager.getRecordDir());
			}
			fos = new FileOutputStream(tempFile);
			int readLength = 0;
			long now = SystemClock.uptimeMillis();
			long last = now;
			long total = 0;
			long speed = 0;
			while(readLength != -1 && !mbCancel){
				try {
					readLength = is.read(Buffer);
					if(readLength > 0){
						currentProgress += readLength;
						fos.write(Buffer, 0, readLength);
						total += readLength;
						now = SystemClock.uptimeMillis();
						// Speed is the bytes read since the last update times 1000, divided by the
						// elapsed milliseconds. It is recomputed only when the clock has advanced,
						// so the divisor is never zero. For example, 8192 bytes over 4 ms gives
						// 2048000 bytes per second.
						if(now > last){
							long time = now - last;
							speed = (1000l * total) / time;
							last = now;
							total = 0;
						}
					}
					// The long cast keeps the product from overflowing an int on large files.
					cb.onProcessStep(item, (int) ((percentEnd - percentStart) * (long) currentProgress / totalSize) + percentStart, speed);
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
					cb.onError(item, "下载文件失败!");
					return null;
				}
			}
			// A cancelled read loop ends early, and the finally block discards the partial temp
			// file.
			if(mbCancel){
				isSuccess = false;
				cb.onError(item, "文件取消下载!");
				return null;
			}
			// A byte count that differs from the declared length, such as from a stream that ended
			// early, is treated as a failure.
			if(currentProgress != totalSize){
				isSuccess = false;
				cb.onError(item, "下载文件失败!");
				return null;
			}
			
			fos.close();
			fos = null;
			isSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
			cb.onError(item, "下载文件失败!");
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 未读完的响应: 断开连接, 归还连接池
			if (!isSuccess && httpGet != null) {
				httpGet.abort();
			}
			// Every failed path deletes the temp file, so only complete downloads are returned.
			if (!isSuccess && tempFile != null && tempFile.exists()
					&& tempFile.isFile()) {
				boolean result = tempFile.delete();
				AppLogger.d("delete temp result = " + result);
			}
		}
		return tempFile;
	}

	/**
	 * download calls these synchronously on its own thread.
	 */
	public interface IProcess {
		public void onProcessStep(OrderItem item ,int percent , long speed);
		
		public void onProcessOK(OrderItem item , String path);
		
		public void onError(OrderItem item , String error);
	}
}
