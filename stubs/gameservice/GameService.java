// Stand-in for the game's web service (a game server, not rebuilt here): a small HTTP server on this
// machine that answers the protocol the app's RankingProvider, MedalsProvider and FacebookProvider
// write and parse. It keeps each user's best score per modality, the medals 3 and 22, and the
// invited friends, in memory. A request without a Facebook token (or with an empty one) is refused
// as an invalid FacebookToken. Start it with `main` (see the README); it listens where the app's
// olimbahiadas_ws setting points and decrypts scores with its crypto_aes_key.
package gameservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService {
	/** Modality ids where the lower result is the better one: the runs and the swims. */
	private static final List<Integer> LOWER_IS_BETTER = Arrays.asList(1, 2, 3, 4, 5);
	private static final int RUN_100M = 1;
	private static final int JAVELIN = 8;

	/** The medals whose rules the app states: id, game, badge, how, message. */
	private static final String[][] MEDALS = {
			{ "3", "100 metros rasos", "Velocista", "Complete a corrida de 100 metros em menos de 12 segundos.",
					"Voc\u00ea correu os 100 metros em menos de 12 segundos!" },
			{ "22", "Lan\u00e7amento de dardo", "Bra\u00e7o de ouro",
					"Lance o dardo acima da m\u00e9dia de todos os lan\u00e7amentos.",
					"Seu lan\u00e7amento de dardo ficou acima da m\u00e9dia!" } };

	private final HttpServer mServer;
	private final SecretKeySpec mKey;

	/** user id -> modality id -> best result. */
	private final Map<Long, Map<Integer, Float>> mBest = new HashMap<Long, Map<Integer, Float>>();
	/** Every javelin result received, for medal 22. */
	private final List<Float> mJavelinResults = new ArrayList<Float>();
	/** user id -> medal id -> when it was earned. */
	private final Map<Long, Map<Integer, Date>> mMedals = new HashMap<Long, Map<Integer, Date>>();
	/** user id -> the distinct friends invited. */
	private final Map<Long, Set<String>> mInvited = new HashMap<Long, Set<String>>();

	/** Listens on the URL's port and path; scores are decrypted with the password. */
	public GameService(String url, String password) throws Exception {
		URI uri = URI.create(url);
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		mKey = new SecretKeySpec(digest, 0, 16, "AES");
		mServer = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
		mServer.createContext(uri.getPath(), this::handle);
	}

	public GameService start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		try (InputStream in = exchange.getRequestBody()) {
			reply = answer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply = fault("Requisi\u00e7\u00e3o inv\u00e1lida: " + e.getMessage());
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized String answer(String body) throws Exception {
		JSONObject json = new JSONObject(body);
		if (!json.has("fb") || json.getString("fb").isEmpty()) {
			return fault("Invalid FacebookToken");
		}
		if (json.optLong("user", 0) <= 0) {
			return fault("Invalid user");
		}
		long user = json.getLong("user");
		JSONArray requests = json.getJSONArray("request");

		JSONObject result = new JSONObject();
		result.put("status", 1);
		for (int i = 0; i < requests.length(); i++) {
			result.put("response_" + (i + 1), new JSONArray().put(answer(user, requests.getJSONObject(i))));
		}
		result.put("responses", requests.length());
		result.put("friends", invited(user).size());
		return new JSONObject().put("response", new JSONArray().put(result)).toString();
	}

	private JSONObject answer(long user, JSONObject request) throws Exception {
		String type = request.getString("type");
		JSONObject reply = new JSONObject().put("type", type);
		if (type.equals("play") || type.equals("rank")) {
			int game = request.getInt("game");
			reply.put("game", game);
			if (type.equals("play")) {
				reply.put("badges", play(user, game, Float.parseFloat(decrypt(request.getString("score")))));
			}
			reply.put("ranking", ranking(game));
		} else if (type.equals("badges")) {
			JSONArray badges = new JSONArray();
			for (String[] medal : MEDALS) {
				badges.put(medal(user, medal));
			}
			reply.put("badges", badges);
		} else if (type.equals("friends")) {
			Matcher to = Pattern.compile("to\\[\\d+\\]=([^,]+)").matcher(request.optString("return", ""));
			while (to.find()) {
				invited(user).add(to.group(1).trim());
			}
		} else {
			throw new JSONException("unknown type " + type);
		}
		return reply;
	}

	/** Keeps the user's best and answers the medals this result earned. */
	private JSONArray play(long user, int game, float score) throws JSONException {
		Map<Integer, Float> best = mBest.get(user);
		if (best == null) {
			mBest.put(user, best = new HashMap<Integer, Float>());
		}
		Float old = best.get(game);
		if (old == null || better(game, score, old)) {
			best.put(game, score);
		}

		List<Integer> earned = new ArrayList<Integer>();
		if (game == RUN_100M && score < 12) {
			earned.add(3);
		}
		if (game == JAVELIN) {
			mJavelinResults.add(score);
			float sum = 0;
			for (float result : mJavelinResults) {
				sum += result;
			}
			if (score > sum / mJavelinResults.size()) {
				earned.add(22);
			}
		}

		JSONArray badges = new JSONArray();
		for (String[] medal : MEDALS) {
			int id = Integer.parseInt(medal[0]);
			if (earned.contains(id) && !medals(user).containsKey(id)) {
				medals(user).put(id, new Date());
				badges.put(medal(user, medal));
			}
		}
		return badges;
	}

	private static boolean better(int game, float score, float than) {
		return LOWER_IS_BETTER.contains(game) ? score < than : score > than;
	}

	private JSONArray ranking(final int game) throws JSONException {
		List<Long> users = new ArrayList<Long>();
		for (Map.Entry<Long, Map<Integer, Float>> entry : mBest.entrySet()) {
			if (entry.getValue().containsKey(game)) {
				users.add(entry.getKey());
			}
		}
		users.sort((a, b) -> {
			float sa = mBest.get(a).get(game), sb = mBest.get(b).get(game);
			return better(game, sa, sb) ? -1 : better(game, sb, sa) ? 1 : Long.compare(a, b);
		});
		JSONArray ranking = new JSONArray();
		for (int i = 0; i < users.size(); i++) {
			long user = users.get(i);
			ranking.put(new JSONObject().put("position", i + 1).put("score", (double) mBest.get(user).get(game))
					.put("id", user).put("user", "Jogador " + user));
		}
		return ranking;
	}

	private JSONObject medal(long user, String[] medal) throws JSONException {
		Date when = medals(user).get(Integer.parseInt(medal[0]));
		return new JSONObject().put("id", Integer.parseInt(medal[0])).put("game", medal[1]).put("badge", medal[2])
				.put("how", medal[3]).put("message", medal[4]).put("accrued", when != null)
				.put("when", when == null ? "NULL" : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(when));
	}

	private Map<Integer, Date> medals(long user) {
		Map<Integer, Date> medals = mMedals.get(user);
		if (medals == null) {
			mMedals.put(user, medals = new HashMap<Integer, Date>());
		}
		return medals;
	}

	private Set<String> invited(long user) {
		Set<String> invited = mInvited.get(user);
		if (invited == null) {
			mInvited.put(user, invited = new LinkedHashSet<String>());
		}
		return invited;
	}

	/** The app's scheme (utils.AESCrypto): Base64 of a 16-byte IV and AES/CBC/PKCS5Padding text. */
	private String decrypt(String text) throws Exception {
		byte[] data = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}

	private static String fault(String message) {
		try {
			JSONObject result = new JSONObject().put("status", 0).put("error_message", message);
			return new JSONObject().put("response", new JSONArray().put(result)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads olimbahiadas_ws and crypto_aes_key from the app's strings.xml and serves until killed. */
	public static void main(String[] args) throws Exception {
		String strings = new String(Files.readAllBytes(new File(args.length > 0 ? args[0]
				: "src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
		String url = setting(strings, "olimbahiadas_ws");
		new GameService(url, setting(strings, "crypto_aes_key")).start();
		System.out.println("Game service stand-in listening on " + url);
	}

	private static String setting(String strings, String name) {
		Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
		if (!m.find()) {
			throw new IllegalArgumentException("no " + name + " in strings.xml");
		}
		return m.group(1);
	}
}
