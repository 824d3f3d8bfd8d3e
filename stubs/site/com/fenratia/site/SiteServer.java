/* Stand-in for the app's WordPress-style JSON site: an HTTP server on 127.0.0.1
 * answering the JSON API from a posts data file, thumbnails as solid PNGs. */
package com.fenratia.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {

	public final String url;

	private final List<JSONObject> posts = new ArrayList<JSONObject>();

	public SiteServer(String file) throws Exception {
		JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		for (int i = 0; i < all.length(); i++)
			posts.add(all.getJSONObject(i));
		// latest first: newer posts have higher ids
		posts.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (path.startsWith("/img/")) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[256];
			// Thumbnails are not stored images. Any /img/ path yields a 16 by 16 PNG of one
			// colour, read from the six hex digits after /img/.
			Arrays.fill(pixels, Integer.parseInt(path.substring(5, 11), 16));
			img.setRGB(0, 0, 16, 16, pixels, 0, 16);
			ImageIO.write(img, "png", out);
		} else {
			byte[] json;
			try {
				json = answer(ex.getRequestURI().getRawQuery()).toString().getBytes("UTF-8");
			} catch (JSONException e) {
				throw new IOException(e);
			}
			if (String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
				try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
					gzip.write(json);
				}
			} else
				out.write(json);
		}
		ex.sendResponseHeaders(200, out.size());
		ex.getResponseBody().write(out.toByteArray());
		ex.close();
	}

	private JSONObject answer(String query) throws JSONException, IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String json = q.getOrDefault("json", "1");
		JSONObject result = new JSONObject();
		if (json.equals("get_post")) {
			for (JSONObject post : posts)
				if (String.valueOf(post.getInt("id")).equals(q.get("id")))
					return result.put("post", show(post));
			// An unknown id gives only an error field, without the status of error that the
			// WordPress JSON API plugin adds.
			return result.put("error", "Not found.");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject post : posts) {
			boolean match = true;
			if (json.equals("get_category_posts"))
				match = post.optString("category").equals(q.get("slug"));
			else if (json.equals("get_search_results")) {
				String text = (post.getString("title_plain") + " " + post.getString("content")).toLowerCase(Locale.ROOT);
				for (String word : q.getOrDefault("search", "").toLowerCase(Locale.ROOT).trim().split("\\s+"))
					match &= text.contains(word);
			}
			if (match)
				found.add(post);
		}
		int count = Integer.parseInt(q.getOrDefault("count", "10"));
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++)
			list.put(show(found.get(i)));
		// Only pages and posts are sent, whereas the WordPress JSON API plugin also sends status,
		// count and count_total.
		return result.put("pages", (found.size() + count - 1) / count).put("posts", list);
	}

	private JSONObject show(JSONObject post) throws JSONException {
		JSONObject shown = new JSONObject(post.toString());
		shown.put("url", url + post.getString("slug") + "/");
		if (post.has("thumbnail"))
			shown.put("thumbnail", url + "img/" + post.getString("thumbnail") + ".png");
		return shown;
	}
}
