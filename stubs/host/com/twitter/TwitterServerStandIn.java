// Stand-in for Twitter's API server, not Twitter's: on loopback, it hands out request tokens, an
// authorize page that redirects to the callback with a verifier, access tokens for a right verifier, and
// takes status updates from holders of an access token, kept in memory and printed. start() points
// Twitter4J at it through Twitter4J's own system properties.
package com.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServerStandIn
{
	public static final List<String> TWEETS = new ArrayList<String>();
	private static HttpServer s_Server;
	private static final Map<String, String> s_Callbacks = new HashMap<String, String>();
	private static final Map<String, String> s_Verifiers = new HashMap<String, String>();
	private static final List<String> s_AccessTokens = new ArrayList<String>();

	public static synchronized void start() throws IOException
	{
		if (s_Server != null)
			return;
		s_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + s_Server.getAddress().getPort();
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		s_Server.createContext("/", TwitterServerStandIn::handle);
		s_Server.start();
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String request = exchange.getRequestHeaders().getFirst("Authorization") + "," + body;
		String token = "t" + UUID.randomUUID();
		// No OAuth signature or consumer key is checked, unlike Twitter; only the tokens and
		// verifier handed out here matter.
		if (path.equals("/oauth/request_token"))
		{
			s_Callbacks.put(token, parameter(request, "oauth_callback"));
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
		}
		else if (path.equals("/oauth/authorize"))
		{
			String requestToken = exchange.getRequestURI().getQuery().replace("oauth_token=", "");
			String verifier = "v" + UUID.randomUUID();
			s_Verifiers.put(requestToken, verifier);
			exchange.getResponseHeaders().set("Location", s_Callbacks.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
			send(exchange, 302, "");
		}
		else if (path.equals("/oauth/access_token") && parameter(request, "oauth_verifier").equals(s_Verifiers.get(parameter(request, "oauth_token"))))
		{
			s_AccessTokens.add(token);
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&user_id=1&screen_name=player");
		}
		else if (path.equals("/1.1/statuses/update.json") && s_AccessTokens.contains(parameter(request, "oauth_token")))
		{
			String status = parameter(request, "status");
			TWEETS.add(status);
			System.out.println("Twitter stand-in: tweeted \"" + status + "\"");
			String date = "Wed Dec 16 00:00:00 +0000 2026";
			send(exchange, 200, "{\"id\":" + TWEETS.size() + ",\"text\":" + JSONObject.quote(status) + ",\"created_at\":\"" + date + "\",\"user\":{\"id\":1,\"screen_name\":\"player\",\"created_at\":\"" + date + "\"}}");
		}
		else
			send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
	}

	private static String parameter(String request, String name) throws IOException
	{
		Matcher matcher = Pattern.compile(name + "=\"?([^\"&,]*)").matcher(request);
		return matcher.find() ? URLDecoder.decode(matcher.group(1), "UTF-8") : "";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
