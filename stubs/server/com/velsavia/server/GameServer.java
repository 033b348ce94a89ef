/*
 * Stand-in for the game's own server (the one MindoUrls names): an HTTP server on 127.0.0.1 and a
 * free port that keeps its players in memory and answers the app's requests in the XML forms that
 * its parsers read. Questions, their images and the shop list come from plain files in
 * stubs/data; the system properties server.questions, server.products, server.minVersionCode and
 * server.lockMinutes change them.
 */
package com.velsavia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsavia.utils.MindoUrls;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GameServer implements HttpHandler {
	public static final int NEW_PLAYER_CREDITS = 100;
	public static final int FULL_LIFES = 6;
	public static final int SHARE_BONUS = 20;
	/* The prices of PurchaseDefinitions. */
	public static final int EXTRA_TIME_PRICE = 45, ANOTHER_CHANCE_PRICE = 85, EXTRA_LIFE_PRICE = 200;

	private final HttpServer server;
	private final File questionsFile = new File(System.getProperty("server.questions", "stubs/data/questions.xml"));
	private final List<Question> questions = new ArrayList<>();
	private final byte[] productsXml;
	private final Map<String, Integer> productTokens = new HashMap<>();
	private final int minVersionCode = Integer.getInteger("server.minVersionCode", 1);
	private final int lockMinutes = Integer.getInteger("server.lockMinutes", 3);
	private final Map<Long, Player> players = new LinkedHashMap<>();
	/* Every request path with its query, in the order it came. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public static class Player {
		public long userId;
		public String uniqueId, name, email;
		public int credits = NEW_PLAYER_CREDITS, lifes = FULL_LIFES, level = 1;
		public int gamesPlayed, wins, winsInRow, nextQuestion;
		public double totalAnswerTime;
		public long unlockAt;
	}

	private static class Question {
		String id, lang, xml;
		String rightAnswerId;
		int credit;
		boolean newLevel;
		File image;
	}

	public GameServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		loadQuestions();
		File productsFile = new File(System.getProperty("server.products", "stubs/data/products.xml"));
		productsXml = Files.readAllBytes(productsFile.toPath());
		NodeList products = parse(productsFile).getElementsByTagName("product");
		for (int i = 0; i < products.getLength(); i++) {
			Element product = (Element) products.item(i);
			productTokens.put(text(product, "productKey"), Integer.parseInt(text(product, "tokens")));
		}
		server.start();
	}

	/* Starts the stand-in and points the app's MindoUrls at it. */
	public static GameServer start() throws Exception {
		GameServer gameServer = new GameServer();
		MindoUrls.setHttpProtocol("http://");
		MindoUrls.setBaseUrl("127.0.0.1:" + gameServer.getPort());
		return gameServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Player player(String uniqueId) {
		for (Player player : players.values()) {
			if (player.uniqueId.equals(uniqueId)) {
				return player;
			}
		}
		return null;
	}

	private void loadQuestions() throws Exception {
		NodeList nodes = parse(questionsFile).getElementsByTagName("question");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			Question question = new Question();
			question.id = element.getAttribute("id");
			question.lang = element.getAttribute("lang");
			question.credit = Integer.parseInt(element.getAttribute("creditForRightAnswer"));
			question.newLevel = Boolean.parseBoolean(element.getAttribute("isNewLevelOnRightAnswer"));
			NodeList answers = element.getElementsByTagName("answer");
			for (int j = 0; j < answers.getLength(); j++) {
				Element answer = (Element) answers.item(j);
				if (answer.getAttribute("correct").trim().matches("(?i)true|1")) {
					question.rightAnswerId = answer.getAttribute("id");
				}
			}
			Element image = (Element) element.getElementsByTagName("image").item(0);
			question.image = new File(questionsFile.getAbsoluteFile().getParentFile(), image.getTextContent().trim());
			image.setTextContent("http://127.0.0.1:" + getPort() + "/images/" + question.id + ".png");
			element.removeAttribute("lang");
			StringWriter xml = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(element), new StreamResult(xml));
			question.xml = xml.toString();
			questions.add(question);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = parseQuery(query);
		byte[] body = exchange.getRequestBody().readAllBytes();
		params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
		synchronized (this) {
			requests.add(path + (query == null ? "" : "?" + query));
		}
		String page = path.substring(path.lastIndexOf('/') + 1);
		byte[] answer;
		String type = "text/xml; charset=utf-8";
		try {
			if (path.startsWith("/images/")) {
				answer = Files.readAllBytes(questionById(page.replace(".png", "")).image.toPath());
				type = "image/png";
			} else if (page.equals("getpackages.asp")) {
				answer = productsXml;
			} else {
				answer = answer(page, params).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			answer = ("<error>" + escape("" + e.getMessage()) + "</error>").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private synchronized String answer(String page, Map<String, String> params) throws Exception {
		switch (page) {
		case "Register.asp":
			if (Integer.parseInt(params.get("versionCode")) < minVersionCode) {
				return "<error id=\"0\">This version of Mindo is too old, please update it.</error>";
			}
			Player player = player(params.get("uniqueId"));
			if (player == null) {
				player = new Player();
				player.userId = players.size() + 1;
				player.uniqueId = params.get("uniqueId");
				players.put(player.userId, player);
			}
			player.name = params.get("userName");
			player.email = params.get("UserEmail");
			return profile(player);
		case "getQuestion.asp": {
			Player asking = user(params.get("userId"));
			List<Question> inLanguage = new ArrayList<>();
			for (Question question : questions) {
				if (question.lang.isEmpty() || question.lang.equals(params.get("lang"))) {
					inLanguage.add(question);
				}
			}
			List<Question> set = inLanguage.isEmpty() ? questions : inLanguage;
			return set.get(asking.nextQuestion++ % set.size()).xml;
		}
		case "answer.asp":
			return answerQuestion(user(params.get("userId")), params);
		case "buy.asp":
			return buy(user(params.get("userId")), params.get("productKey"));
		case "getprofile.asp":
			return profile(user(params.get("userid")));
		case "usersStatusByUniqueId.asp": {
			StringBuilder res = new StringBuilder("<profiles>");
			List<String> ids = Arrays.asList(params.getOrDefault("usersUniqueIds", "").replaceAll("[\\[\\]\\s]", "").split(","));
			for (Player friend : players.values()) {
				if (ids.contains(friend.uniqueId)) {
					res.append(profile(friend));
				}
			}
			return res.append("</profiles>").toString();
		}
		default:
			throw new Exception("unknown request " + page);
		}
	}

	private String answerQuestion(Player player, Map<String, String> params) throws Exception {
		int answerId = Integer.parseInt(params.get("answerId"));
		if (answerId >= 0) {
			Question question = questionById(params.get("questionId"));
			player.gamesPlayed++;
			player.totalAnswerTime += Double.parseDouble(params.get("totalAnswerTime"));
			if (params.get("answerId").equals(question.rightAnswerId)) {
				player.credits += question.credit;
				player.wins++;
				player.winsInRow++;
				if (question.newLevel) {
					player.level++;
				}
			} else {
				player.winsInRow = 0;
				player.lifes = Math.max(0, player.lifes - 1);
				if (player.lifes == 0) {
					player.unlockAt = System.currentTimeMillis() + lockMinutes * 60000L;
				}
			}
		}
		return profile(player);
	}

	private String buy(Player player, String productKey) throws Exception {
		if ("inbuy_getextratime".equals(productKey)) {
			player.credits -= EXTRA_TIME_PRICE;
		} else if ("inbuy_getanotherchance".equals(productKey)) {
			player.credits -= ANOTHER_CHANCE_PRICE;
		} else if ("inbuy_getextralife".equals(productKey)) {
			player.credits -= EXTRA_LIFE_PRICE;
			player.lifes = Math.min(FULL_LIFES, player.lifes + 1);
			player.unlockAt = 0;
		} else if ("inbuy_justShared".equals(productKey)) {
			player.credits += SHARE_BONUS;
		} else if (productTokens.containsKey(productKey)) {
			player.credits += productTokens.get(productKey);
		} else {
			throw new Exception("unknown product " + productKey);
		}
		return profile(player);
	}

	private Question questionById(String id) throws Exception {
		for (Question question : questions) {
			if (question.id.equals(id)) {
				return question;
			}
		}
		throw new Exception("unknown question " + id);
	}

	private Player user(String userId) throws Exception {
		Player player = userId == null || !userId.matches("\\d+") ? null : players.get(Long.parseLong(userId));
		if (player == null) {
			throw new Exception("unknown user " + userId);
		}
		return player;
	}

	private String profile(Player player) {
		long lockedFor = player.unlockAt - System.currentTimeMillis();
		if (player.lifes == 0 && lockedFor <= 0) {
			player.lifes = FULL_LIFES;
		}
		int minutesToUnlock = player.lifes == 0 ? (int) ((lockedFor + 59999) / 60000) : 0;
		return "<profile><userId>" + player.userId + "</userId><uniqueId>" + escape(player.uniqueId)
				+ "</uniqueId><userName>" + escape(player.name) + "</userName><userCredits>" + player.credits
				+ "</userCredits><lifes>" + player.lifes + "</lifes><minutesToUnlock>" + minutesToUnlock
				+ "</minutesToUnlock><statistics><wins>" + player.wins + "</wins><winsInRow>" + player.winsInRow
				+ "</winsInRow><successRate unit=\"%\">" + (player.gamesPlayed == 0 ? 0 : 100 * player.wins / player.gamesPlayed)
				+ "</successRate><avgAnswerTime unit=\"sec\">" + (player.gamesPlayed == 0 ? 0 : player.totalAnswerTime / player.gamesPlayed)
				+ "</avgAnswerTime><gamesPlayed>" + player.gamesPlayed + "</gamesPlayed><level>" + player.level
				+ "</level></statistics></profile>";
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static org.w3c.dom.Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
