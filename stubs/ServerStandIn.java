// Stand-in for the web server that holds the accounts and commands the relay boards online.
// It answers the app's calls (GET <online.server><name>.php?u=..&p=..&i=..&m=..&d=..) from its own
// in-memory state. It has no board of its own: a board counts as heard from when it was added.
// Run: java stubs/ServerStandIn.java <port>
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerStandIn {
	static final String NO_BOARD = "Anda belum memiliki device yang terdaftar, silahkan tambah device";
	static final Map<String, String> passwords = new HashMap<>();
	// The boards of each account, by board id: its ten server values and when it was last heard from.
	static final Map<String, Map<String, Board>> boards = new HashMap<>();

	static class Board {
		String[] values = "0;0;1;1;1;1;1;1;1;1".split(";");
		LocalDateTime heard = LocalDateTime.now();
	}

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			Map<String, String> q = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			byte[] body = answer(name, q).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		System.out.println("Server on port " + args[0]);
	}

	static synchronized String answer(String name, Map<String, String> q) {
		String u = q.getOrDefault("u", ""), p = q.getOrDefault("p", ""), m = q.getOrDefault("m", "");
		Map<String, Board> own = boards.get(u);
		Board board = own == null ? null : own.get(m);
		switch (name) {
		case "reg_user":
			if (u.isEmpty() || p.isEmpty()) return "nama dan password harus diisi";
			if (passwords.containsKey(u)) return "nama " + u + " sudah terdaftar";
			passwords.put(u, p);
			boards.put(u, new LinkedHashMap<>());
			return "success to register";
		case "login_user":
			return p.equals(passwords.get(u)) ? "success to login" : "nama atau password salah";
		case "logout_user":
			return "success to logout";
		case "cek_macdevice_user":
			if (own == null || own.isEmpty()) return NO_BOARD;
			String ids = String.join("#", own.keySet());
			return "list device;" + ids + ";" + ids;
		case "add_macdevice_user":
			if (!m.startsWith("ID")) return "Invalid device";
			if (own == null || board != null) return "Failed to add device";
			own.put(m, new Board());
			return "success to add device";
		case "dell_device_by_user":
			return (board != null && own.remove(m) != null ? "berhasil hapus device " : "gagal hapus device ") + m;
		case "penulisan_server_by_user":
			String[] d = q.getOrDefault("d", "").split(";");
			if (board != null && d.length == 10) board.values = d;
			// fall through: the answer is the values as they now stand
		case "pembacaan_server_by_user":
			if (board == null) return "Invalid device";
			String values = String.join(";", board.values);
			return "device->" + values + "#server->" + values;
		case "cek_online_byuser":
			if (board == null) return "Invalid device";
			long minutes = java.time.Duration.between(board.heard, LocalDateTime.now()).toMinutes();
			String age = minutes < 1 ? "0" : (minutes / 1440) + "d" + (minutes / 60 % 24) + "h" + (minutes % 60) + "m";
			return "last online : " + board.heard.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "#Online#" + age;
		default:
			return "unknown call";
		}
	}
}
