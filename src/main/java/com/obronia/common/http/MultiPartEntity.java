/*
 * Builds a multipart/form-data request body from a map. The constructor turns each entry into
 * ordered parts: pre-encoded UTF-8 header and text bytes, or a File whose contents are streamed
 * later. getContentLength, writeTo and getContent all walk the same part list, so the body can be
 * written more than once, and file sizes are read each time the length is asked for.
 */
package com.obronia.common.http;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** multipart/form-data body: a File value becomes a file part, any other value a text field. */
public class MultiPartEntity extends AbstractHttpEntity {
	/**
	 * Each element is either a byte[] written as is or a File copied at write time. The list order
	 * is the order the bytes are written.
	 */
	private final List<Object> mParts = new ArrayList<Object>(); // byte[] or File

	public MultiPartEntity(Map<String, Object> values, String boundary, String fileMime) {
		setContentType("multipart/form-data; boundary=" + boundary);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			// Every part opens with the boundary line and a Content-Disposition naming the map
			// key; parts follow the map's iteration order.
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
			if (v instanceof File) {
				mParts.add(bytes(head + "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: "
						+ fileMime + "\r\n\r\n"));
				mParts.add(v);
				mParts.add(bytes("\r\n"));
			} else {
				// Non-file values are sent as their String.valueOf text, so a null value becomes
				// the text null.
				mParts.add(bytes(head + "\r\n\r\n" + String.valueOf(v) + "\r\n"));
			}
		}
		// The closing delimiter is the boundary followed by two dashes.
		mParts.add(bytes("--" + boundary + "--\r\n"));
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getExtensionName(String fileName) {
		// Returns the text after the last dot: song.mp3 gives mp3, a.b.c gives c, and a name with
		// no dot gives an empty string.
		int pos = fileName.lastIndexOf('.');
		return pos < 0 ? "" : fileName.substring(pos + 1);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		long len = 0;
		for (Object p : mParts) {
			len += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
		}
		return len;
	}

	@Override
	public InputStream getContent() throws IOException {
		// Buffers the whole body, file contents included, in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (Object p : mParts) {
			if (p instanceof File) {
				InputStream in = new FileInputStream((File) p);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write((byte[]) p);
			}
		}
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
