// Stand-in for the KTV box: a plain TCP server on a loopback address speaking the box protocol (API.md section 4).
package stubs;

import com.beldanor.kgezhiwang.service.SgConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StubBox {
	/** box -> phone frames must not exceed this many bytes of JSON (TcpClient's 4096-byte buffer minus the length) **/
	public static final int MAX_FRAME = 4092;
	public static String host = "127.0.0.2";
	public static String name = "KTV-Box";
	/** recordID answered to op 112 (share): one the server holds, the seed's first recording **/
	public static final int RECORD_ID = 201;

	private static ServerSocket server;
	private static final Object lock = new Object();
	private static final List<JSONObject> queue = new ArrayList<JSONObject>();
	private static final List<Integer> ops = new ArrayList<Integer>();
	private static boolean paused, raw, recording;
	private static long stamp;

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName(host), SgConstants.PORT));
		} catch (Exception e) {
			server = null;
			throw new RuntimeException(e);
		}
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s), "StubBox-conn");
					c.setDaemon(true);
					c.start();
				}
			} catch (Exception e) {
			}
		}, "StubBox-accept");
		t.setDaemon(true);
		t.start();
	}

	public static void reset() {
		synchronized (lock) {
			queue.clear();
			ops.clear();
			paused = raw = recording = false;
		}
	}

	/** the play queue, head = the song playing, as the phone sent each song (without op_type/task_flag) **/
	public static List<JSONObject> queue() {
		synchronized (lock) {
			return new ArrayList<JSONObject>(queue);
		}
	}

	public static List<Integer> queueIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (JSONObject m : queue())
			ids.add(m.optInt("musicID"));
		return ids;
	}

	/** op types received, in order **/
	public static List<Integer> ops() {
		synchronized (lock) {
			return new ArrayList<Integer>(ops);
		}
	}

	public static boolean isPaused() { synchronized (lock) { return paused; } }
	public static boolean isRaw() { synchronized (lock) { return raw; } }
	public static boolean isRecording() { synchronized (lock) { return recording; } }

	private static void serve(Socket s) {
		try (Socket sock = s) {
			OutputStream out = s.getOutputStream();
			send(out, new JSONObject().put("op_type", 100).put("name", name));
			InputStream in = s.getInputStream();
			ByteArrayOutputStream cur = new ByteArrayOutputStream();
			int depth = 0, n;
			boolean str = false, esc = false;
			byte[] buf = new byte[4096];
			// phone -> box commands are bare JSON objects, back to back: split them by brace depth
			while ((n = in.read(buf)) > 0) {
				for (int i = 0; i < n; i++) {
					byte b = buf[i];
					cur.write(b);
					if (str) {
						if (esc)
							esc = false;
						else if (b == '\\')
							esc = true;
						else if (b == '"')
							str = false;
					} else if (b == '"') {
						str = true;
					} else if (b == '{') {
						depth++;
					} else if (b == '}' && --depth == 0) {
						handle(new JSONObject(new String(cur.toByteArray(), StandardCharsets.UTF_8)), out);
						cur.reset();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void handle(JSONObject cmd, OutputStream out) throws Exception {
		int op = cmd.optInt("op_type", -1);
		JSONObject answer = null;
		synchronized (lock) {
			ops.add(op);
			switch (op) {
			case 101:
				answer = result(op, queue.isEmpty() ? 1 : 2);
				if (!queue.isEmpty()) { // replayed as FSing shows it (10018): accompaniment, recording
					paused = raw = false;
					recording = true;
				}
				break;
			case 102:
				if (!queue.isEmpty())
					queue.remove(0);
				paused = recording = false;
				break;
			case 103:
				paused = !paused;
				answer = result(op, paused ? 1 : 2);
				break;
			case 104:
				raw = !raw;
				if (raw) // the original vocal is not recorded (FSing's 10013 disables recording)
					recording = false;
				answer = result(op, raw ? 2 : 1);
				break;
			case 105:
				recording = !recording;
				answer = result(op, recording ? 1 : 2);
				break;
			case 106:
				cmd.remove("op_type");
				cmd.remove("task_flag");
				queue.add(cmd);
				break;
			case 109:
			case 110:
				int i = find(cmd);
				if (i >= 0) {
					JSONObject m = queue.remove(i);
					if (op == 110)
						queue.add(0, m);
				}
				break;
			case 111:
				sendList(out);
				break;
			case 112:
				answer = result(op, 3).put("recordID", RECORD_ID);
				break;
			case 113:
				answer = result(op, 1);
				break;
			case 114:
				answer = new JSONObject().put("op_type", op).put("isPlaying", String.valueOf(!queue.isEmpty() && !paused))
						.put("isRaw", String.valueOf(raw)).put("isRecording", String.valueOf(recording));
				break;
			}
		}
		if (answer != null)
			send(out, answer);
	}

	private static JSONObject result(int op, int result) throws Exception {
		return new JSONObject().put("op_type", op).put("result", result);
	}

	/** index = position in the list last answered to op 111 (RankListAdapter); fall back to musicID **/
	private static int find(JSONObject cmd) {
		int index = cmd.optInt("index", -1), id = cmd.optInt("musicID", -1);
		if (index >= 0 && index < queue.size() && queue.get(index).optInt("musicID") == id)
			return index;
		for (int i = 0; i < queue.size(); i++)
			if (queue.get(i).optInt("musicID") == id)
				return i;
		return -1;
	}

	/** op 111: the whole queue, split over frames of one time_stamp; an empty queue is one frame with list [] **/
	private static void sendList(OutputStream out) throws Exception {
		stamp = Math.max(stamp + 1, System.currentTimeMillis());
		List<JSONObject> part = new ArrayList<JSONObject>();
		for (JSONObject m : queue) {
			part.add(m);
			if (part.size() > 1 && listFrame(part).length > MAX_FRAME) {
				part.remove(part.size() - 1);
				write(out, listFrame(part));
				part.clear();
				part.add(m);
			}
		}
		write(out, listFrame(part));
	}

	private static byte[] listFrame(List<JSONObject> part) throws Exception {
		return new JSONObject().put("op_type", 111).put("time_stamp", stamp).put("package_count", queue.size())
				.put("list", new JSONArray(part)).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(OutputStream out, JSONObject frame) throws Exception {
		write(out, frame.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** box -> phone: 4-byte big-endian length, then the JSON bytes, in one write **/
	private static void write(OutputStream out, byte[] json) throws Exception {
		out.write(ByteBuffer.allocate(json.length + 4).putInt(json.length).put(json).array());
		out.flush();
	}
}
