// Stand-in for a Wi-Fi relay board, as the app reaches it through the board's own hotspot.
// It answers the board's commands (GET /<command>) from its own in-memory state.
// Run: java stubs/DeviceStandIn.java <port> <id> <hotspot> <password>
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class DeviceStandIn {
	static String id, hotspot, password, wifi = "-", wifiPassword = "-";
	// relays[n] is relay n (1-8), v(n+1) of the state *v0;..;v9#: '0' on, '1' off; v0, v1 stay 0.
	static final char[] relays = "111111111".toCharArray();

	public static void main(String[] args) throws Exception {
		id = args[1];
		hotspot = args[2];
		password = args[3];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/", exchange -> {
			String command = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
			byte[] body = answer(command).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		System.out.println("Board " + id + " (hotspot " + hotspot + ") on port " + args[0]);
	}

	static synchronized String answer(String command) {
		if (command.equals("mac_id")) return "MACID : " + id;
		if (command.equals("tolong")) return "SSID : " + hotspot + ", PASS : " + password;
		if (command.equals("wifi_client")) return "SSID : " + wifi + ", PASS : " + wifiPassword;
		if (command.startsWith("name=")) return "ssid changed : " + (hotspot = command.substring(5));
		if (command.startsWith("pswd=")) return "password changed : " + (password = command.substring(5));
		if (command.startsWith("ncl=")) return "wifi changed : " + (wifi = command.substring(4));
		if (command.startsWith("pcl=")) return "password wifi changed : " + (wifiPassword = command.substring(4));
		if (command.matches("r(on|of)[1-8]")) relays[command.charAt(3) - '0'] = command.startsWith("ron") ? '0' : '1';
		else if (!command.equals("rfs")) return "unknown command";
		StringBuilder state = new StringBuilder("*0;0");
		for (int n = 1; n <= 8; n++) state.append(';').append(relays[n]);
		return state.append('#').toString();
	}
}
