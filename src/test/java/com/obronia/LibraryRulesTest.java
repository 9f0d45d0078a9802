package com.obronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;

import com.obronia.common.http.MultiPartEntity;
import com.obronia.kit.core.MessageProxy;
import com.obronia.kit.ui.BaseActivity;
import com.obronia.kit.utils.DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The library rules the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	private static Handler recorder(List<Message> got) {
		return new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m)));
	}

	@Test
	public void messageProxyDeliversOnlyToHandlersOfTheIdUntilUnregistered() {
		List<Message> a = new ArrayList<>(), b = new ArrayList<>();
		Handler ha = recorder(a), hb = recorder(b);
		MessageProxy.register(10019, ha);
		MessageProxy.register(10009, hb);
		MessageProxy.sendMessage(10019, 201);
		Object list = new ArrayList<>();
		MessageProxy.sendMessage(10009, list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.size());
		assertEquals(10019, a.get(0).what);
		assertEquals(201, a.get(0).arg1);
		assertNull(a.get(0).obj);
		assertEquals(1, b.size());
		assertSame(list, b.get(0).obj);

		MessageProxy.unregister(10019, ha);
		MessageProxy.sendEmptyMessage(10019);
		MessageProxy.unregister(10009, hb);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.size());
	}

	@Test
	public void multiPartBodyParsesBackIntoItsFieldsAndFile() throws Exception {
		File file = File.createTempFile("avatar", ".jpg");
		Files.write(file.toPath(), new byte[] {1, 2, 3, (byte) 0xff});
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("userID", 7);
		values.put("tokenKey", "tok-1");
		values.put("upload", file);
		MultiPartEntity entity = new MultiPartEntity(values, "7d226f700d0", "image/jpeg");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		assertEquals(out.size(), entity.getContentLength());
		assertTrue(entity.getContentType().getValue().endsWith("boundary=7d226f700d0"));

		String body = out.toString("ISO-8859-1");
		String[] parts = body.split("--7d226f700d0");
		assertEquals("--\r\n", parts[parts.length - 1]);
		Map<String, String> fields = new LinkedHashMap<>();
		for (int i = 1; i < parts.length - 1; i++) {
			String part = parts[i];
			int sep = part.indexOf("\r\n\r\n");
			String head = part.substring(0, sep);
			String name = head.replaceAll("(?s).*form-data; name=\"([^\"]*)\".*", "$1");
			fields.put(name, part.substring(sep + 4, part.length() - 2));
			if (name.equals("upload")) {
				assertTrue(head.contains("filename=\"" + file.getName() + "\""));
				assertTrue(head.contains("Content-Type: image/jpeg"));
			}
		}
		assertEquals("7", fields.get("userID"));
		assertEquals("tok-1", fields.get("tokenKey"));
		assertEquals("\u0001\u0002\u0003\u00ff", fields.get("upload"));
		assertEquals("jpg", MultiPartEntity.getExtensionName(file.getName()));
	}

	public static class Host extends BaseActivity {
		@Override
		protected boolean handleMessage(Message msg) {
			return false;
		}
	}

	@Test
	public void toastsShowStyledTextWithAndWithoutGravity() {
		BaseActivity host = Robolectric.buildActivity(Host.class).setup().get();
		host.showToast(new SpannableString("已收藏"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		host.showToast(new SpannableString("已关注"), Gravity.TOP, 0, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tableWithKeyColumnNumbersItsRows() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		ContentValues fields = new ContentValues();
		fields.put("name", DatabaseUtil.TEXT);
		DatabaseUtil.createTable(db, "songs", "_id", fields, "");
		ContentValues row = new ContentValues();
		row.put("name", "青花瓷");
		assertEquals(1, db.insert("songs", null, row));
		assertEquals(2, db.insert("songs", null, row));
		db.close();
	}
}
