/*
 * Serves the platform pages by the last segment of the request path. Register and login set the
 * last id that c_login.jsp returns, upload.jsp keeps each user's best score for the c_query.jsp
 * ranking, and the game pages read a fixed list of three. Any /gamepic/ path gets the same grey
 * picture, and unknown pages get a 404. One synchronized handler serves every request, and save
 * rewrites the optional file after each change.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game platform's server that MJ13MIDlet.homeUrl names (a game's server, not
 * rebuilt): users, best scores and recommended games in memory, answered in the forms the MIDlet
 * parses. The MIDlet's JVM reaches it as an HTTP proxy. Run: java stubs/server/platform/PlatformServer.java PORT [FILE];
 * with a FILE it keeps the users, best scores and last logged-in user there between runs.
 */
public class PlatformServer {

	private static final String[][] GAMES = {
			{ "2", "五子棋", "黑白两色棋子，先连成五子者胜。", "gobang.png" },
			{ "3", "斗地主", "三人扑克游戏，先出完牌者胜。", "landlord.png" },
			{ "4", "象棋", "楚河汉界，将死对方老将者胜。", "chess.png" } };

	private final Map<String, String[]> users = new LinkedHashMap<>(); // username: id, password, nickname
	private final Map<String, Integer> best = new HashMap<>(); // user id: best score
	private String lastId;
	private final File store; // null: in memory only

	@SuppressWarnings("unchecked")
	private PlatformServer(File store) throws Exception {
		this.store = store;
		if (store != null && store.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store))) {
				users.putAll((Map<String, String[]>) in.readObject());
				best.putAll((Map<String, Integer>) in.readObject());
				lastId = (String) in.readObject();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
	}

	public static HttpServer start(int port) throws Exception {
		return start(port, null);
	}

	private static HttpServer start(int port, File store) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		PlatformServer platform = new PlatformServer(store);
		server.createContext("/", platform::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String nickname = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_16LE);
		String answer = answer(path.substring(path.lastIndexOf('/') + 1), params(exchange.getRequestURI().getRawQuery()), nickname);
		byte[] body = path.startsWith("/gamepic/") ? picture() : answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private String answer(String page, Map<String, String> query, String nickname) throws IOException {
		switch (page) {
		case "c_login.jsp":
			return lastId != null ? lastId : "您还没有登录星河游戏平台，请先注册或登录";
		case "register.jsp":
			if (users.containsKey(query.get("username"))) {
				return "+1";
			}
			lastId = String.valueOf(1001 + users.size());
			users.put(query.get("username"), new String[] { lastId, query.get("password"), nickname });
			save();
			return "注册成功，您的用户号是" + lastId;
		case "login.jsp":
			String[] user = users.get(query.get("username"));
			if (user == null || !user[1].equals(query.get("password"))) {
				return "+2";
			}
			lastId = user[0];
			save();
			return "欢迎回来，" + user[2];
		case "upload.jsp":
			String[] owner = byId(query.get("userid"));
			if (owner == null) {
				return "+3";
			}
			best.merge(owner[0], Integer.valueOf(query.get("score")), Math::max);
			save();
			return "上传成功，您的最好成绩是" + best.get(owner[0]);
		case "c_query.jsp":
			StringBuilder ranks = new StringBuilder();
			best.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
					.limit(Integer.parseInt(query.get("number")))
					.forEach(e -> ranks.append("<name>").append(byId(e.getKey())[2]).append("</name><score>").append(e.getValue()).append("</score>"));
			return ranks.toString();
		case "gamequery.jsp":
			StringBuilder list = new StringBuilder();
			for (String[] game : GAMES) {
				list.append("<name>").append(game[0]).append("</name><score>").append(game[1]).append("</score>");
			}
			return list.toString();
		case "gamedetail.jsp":
			String[] game = game(query.get("gameid"));
			return game == null ? null : "<name>" + game[2] + "</name><score>" + game[3] + "</score>";
		case "getgame.jsp":
			String[] wanted = game(query.get("gameid"));
			return wanted == null ? null : "《" + wanted[1] + "》的下载地址已发送到您的手机";
		}
		return null;
	}

	/** Writes the users, best scores and last login to the store, where there is one. */
	private void save() throws IOException {
		if (store != null) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store))) {
				out.writeObject(users);
				out.writeObject(best);
				out.writeObject(lastId);
			}
		}
	}

	private String[] byId(String id) {
		for (String[] user : users.values()) {
			if (user[0].equals(id)) {
				return user;
			}
		}
		return null;
	}

	private static String[] game(String id) {
		for (String[] game : GAMES) {
			if (game[0].equals(id)) {
				return game;
			}
		}
		return null;
	}

	/** A blank placeholder picture. */
	private static byte[] picture() throws IOException {
		BufferedImage picture = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = picture.getGraphics();
		graphics.setColor(Color.LIGHT_GRAY);
		graphics.fillRect(0, 0, 80, 60);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return png.toByteArray();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}
}
