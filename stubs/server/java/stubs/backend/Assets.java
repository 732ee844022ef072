// Stand-in for the app's backend server: its seed catalogue and the files it serves (templates, music, font, stickers), built at start.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The seed catalogue (stubs/server/seed.json) and the files the backend serves, built at start
 * into a temporary folder that /files/ maps to: template folders and zips, music, fonts, chartlet
 * zips, campaign pages, and later the uploaded works, voice labels and avatars.
 */
final class Assets {
	final File home, root;
	final JsonObject seed;
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

	Assets() throws IOException {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		home = findHome();
		try (Reader r = new InputStreamReader(Files.newInputStream(new File(home, "seed.json").toPath()), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		root = Files.createTempDirectory("backend-files").toFile();
		File pages = new File(home, "files/pages");
		for (String name : names(pages)) copy(new File(pages, name), new File(root, "pages/" + name));
		for (JsonObject t : list("templates")) buildTemplate(t);
		for (JsonObject m : list("musics")) write(new File(root, "musics/" + m.get("id").getAsLong() + ".mp3"), mp3(40));
		File font = findFont();
		if (font == null) System.err.println("[backend] no .ttf font found on this machine: font downloads will answer 404");
		else for (JsonObject f : list("fonts")) copy(font, new File(root, "fonts/" + f.get("id").getAsLong() + ".ttf"));
		for (JsonObject c : list("chartlets")) buildChartlet(c);
	}

	/** stubs/server: the backend.home property, or found from the working folder upwards. */
	private static File findHome() throws IOException {
		String prop = System.getProperty("backend.home");
		if (prop != null) return new File(prop);
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			if (new File(d, "seed.json").isFile() && new File(d, "files/template").isDirectory()) return d;
			if (new File(d, "stubs/server/seed.json").isFile()) return new File(d, "stubs/server");
		}
		throw new IOException("stubs/server/seed.json not found from " + new File("").getAbsolutePath() + " (set -Dbackend.home)");
	}

	private static File findFont() {
		String prop = System.getProperty("backend.font");
		if (prop != null && new File(prop).isFile()) return new File(prop);
		File best = null;
		List<File> todo = new ArrayList<>(Arrays.asList(new File("/usr/share/fonts"), new File("/usr/local/share/fonts")));
		while (!todo.isEmpty()) {
			File f = todo.remove(0);
			File[] kids = f.listFiles();
			if (kids != null) {
				Arrays.sort(kids);
				todo.addAll(Arrays.asList(kids));
			} else if (f.getName().toLowerCase().endsWith(".ttf") && (best == null || f.getName().equals("DejaVuSans.ttf"))) {
				best = f;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- seed look-ups

	/** A copy of the seed array of that name, as objects. */
	List<JsonObject> list(String name) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(name)) out.add(e.getAsJsonObject());
		return out;
	}

	private JsonObject byId(String name, long id) {
		for (JsonObject o : list(name)) if (o.get("id").getAsLong() == id) return o;
		return null;
	}

	JsonObject template(long id) {
		return byId("templates", id);
	}

	JsonObject campaign(long id) {
		return byId("campaigns", id);
	}

	JsonObject music(long id) {
		return byId("musics", id);
	}

	JsonObject chartlet(long id) {
		return byId("chartlets", id);
	}

	/**
	 * The template summary, as the app reads it from summary.js and from Theme.settings: the
	 * photo counts, the chartlets to fetch with the template (dynamic_elements) and its music.
	 */
	static String summary(JsonObject t) {
		return "({template:{ver:'" + Api.num(t, "ver") + "',title:'" + Api.str(t, "name").replace("'", "\\'")
				+ "',max_photos_num:" + Api.num(t, "photos") + ",min_photos_num:1,edit_type:1,dynamic_elements:"
				+ t.get("chartlets") + ",audio_id:" + Api.num(t, "musicId") + "}})";
	}

	// ---------------------------------------------------------------- building

	/**
	 * A template folder laid out as the app unpacks it into themes/id/: summary.js, logo.png,
	 * builder/ (the editor page), demo/ (the sample page), preview/ and upload/ (where the app
	 * writes its pages), each with common/ and theme/ styles, and preview_tpl/preview.js and
	 * upload_tpl/index.js (the page makers). The zip holds the same tree at its root.
	 */
	private void buildTemplate(JsonObject t) throws IOException {
		int id = Api.num(t, "id"), photos = Math.max(Api.num(t, "photos"), 1);
		String name = Api.str(t, "name"), color = Api.str(t, "color");
		File dir = new File(root, "templates/" + id);
		write(new File(dir, "summary.js"), summary(t).getBytes(StandardCharsets.UTF_8));
		write(new File(dir, "logo.png"), picture("template" + id + "_320x480.png"));
		String css = source("wi.css"), theme = source("theme.css").replace("{{color}}", color);
		for (String part : new String[]{"demo", "builder", "preview", "upload"}) {
			write(new File(dir, part + "/common/wi.css"), css.getBytes(StandardCharsets.UTF_8));
			write(new File(dir, part + "/theme/theme.css"), theme.getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder pages = new StringBuilder();
		for (int i = 1; i <= photos; i++) {
			write(new File(dir, "demo/theme/photo" + i + ".png"), picture("template" + id + "photo" + i + "_640x800.png"));
			pages.append("<section class=\"wi-page\"><img class=\"wi-photo\" src=\"theme/photo").append(i)
					.append(".png\"><p class=\"wi-text\">").append(name).append(" ").append(i).append("</p></section>\n");
		}
		write(new File(dir, "demo/index.html"), source("demo.html").replace("{{title}}", name)
				.replace("{{desc}}", "").replace("{{pages}}", pages).getBytes(StandardCharsets.UTF_8));
		write(new File(dir, "builder/builder.html"), source("builder.html").replace("{{title}}", name).getBytes(StandardCharsets.UTF_8));
		write(new File(dir, "builder/builder.js"), source("builder.js").getBytes(StandardCharsets.UTF_8));
		write(new File(dir, "preview_tpl/preview.js"), source("tpl.js").replace("{{use}}", "lurl").getBytes(StandardCharsets.UTF_8));
		write(new File(dir, "upload_tpl/index.js"), source("tpl.js").replace("{{use}}", "rurl").getBytes(StandardCharsets.UTF_8));
		zip(dir, new File(root, "templates/" + id + ".zip"), "");
	}

	/** A chartlet: resources/image.png and resources/config.json, zipped with the resources/ folder at the root. */
	private void buildChartlet(JsonObject c) throws IOException {
		long id = c.get("id").getAsLong();
		File dir = new File(root, "chartlets/" + id);
		write(new File(dir, "resources/image.png"), picture("chartlet" + id + "_200x200.png"));
		JsonObject config = new JsonObject();
		config.addProperty("id", id);
		config.addProperty("name", Api.str(c, "name"));
		config.addProperty("image", "image.png");
		write(new File(dir, "resources/config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
		zip(dir, new File(root, "chartlets/" + id + ".zip"), "");
	}

	/** The page of a seed work: its template's sample page under opus/id/upload/, with a cover. */
	void seedOpusPage(long id, int templateId, String title, String desc) {
		try {
			File src = new File(root, "templates/" + templateId + "/demo"), dst = new File(root, "opus/" + id + "/upload");
			for (String part : new String[]{"common/wi.css", "theme/theme.css"}) copy(new File(src, part), new File(dst, part));
			for (String f : names(new File(src, "theme"))) copy(new File(src, "theme/" + f), new File(dst, "theme/" + f));
			String html = new String(Files.readAllBytes(new File(src, "index.html").toPath()), StandardCharsets.UTF_8);
			html = html.replaceFirst("<title>[^<]*</title>", Matcher.quoteReplacement("<title>" + title + "</title>"))
					.replaceFirst("<h1>[^<]*</h1><p></p>", Matcher.quoteReplacement("<h1>" + title + "</h1><p>" + desc + "</p>"));
			write(new File(dst, "index.html"), html.getBytes(StandardCharsets.UTF_8));
			copy(new File(root, "templates/" + templateId + "/logo.png"), new File(dst, "diy/logo.png"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private String source(String name) throws IOException {
		return new String(Files.readAllBytes(new File(home, "files/template/" + name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * A short silent MP3: MPEG-1 layer III frames at 128 kbit/s, 44.1 kHz, mono (417 bytes and
	 * 26 ms each) with empty side information.
	 */
	static byte[] mp3(int frames) {
		byte[] out = new byte[frames * 417];
		for (int i = 0; i < frames; i++) {
			out[i * 417] = (byte) 0xFF;
			out[i * 417 + 1] = (byte) 0xFB;
			out[i * 417 + 2] = (byte) 0x90;
			out[i * 417 + 3] = (byte) 0xC4;
		}
		return out;
	}

	// ---------------------------------------------------------------- files

	/** A file under the served folder, or null if the path leaves it. */
	File file(String rel) {
		try {
			File f = new File(root, rel).getCanonicalFile();
			return f.getPath().startsWith(root.getCanonicalPath() + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	File save(String rel, byte[] bytes) {
		File f = file(rel);
		try {
			write(f, bytes);
		} catch (IOException e) {
			throw new Api.Fail(Api.SERVER_ERROR, "保存文件失败: " + e.getMessage());
		}
		return f;
	}

	/** Unpacks an uploaded zip into a new folder; entries that would leave it are skipped. */
	File unzip(byte[] zip, String rel) {
		File dir = file(rel);
		int count = 0;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				File f = file(rel + "/" + e.getName());
				if (f == null || e.isDirectory()) continue;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
				write(f, b.toByteArray());
				count++;
			}
		} catch (IOException e) {
			throw new Api.Fail(Api.BAD_PARAM, "作品包不是有效的 zip: " + e.getMessage());
		}
		if (count == 0) throw new Api.Fail(Api.BAD_PARAM, "作品包是空的或不是 zip");
		return dir;
	}

	static void write(File f, byte[] bytes) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			for (String n : names(from)) copy(new File(from, n), new File(to, n));
		} else {
			write(to, Files.readAllBytes(from.toPath()));
		}
	}

	private static List<String> names(File dir) {
		String[] n = dir.list();
		List<String> out = n == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(n));
		out.sort(null);
		return out;
	}

	/** Zips a folder; entry names are relative to it, behind the prefix. */
	private static void zip(File dir, File zipFile, String prefix) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addToZip(out, dir, prefix);
		}
	}

	private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
		for (String n : names(dir)) {
			File f = new File(dir, n);
			if (f.isDirectory()) {
				addToZip(out, f, prefix + n + "/");
			} else {
				out.putNextEntry(new ZipEntry(prefix + n));
				out.write(Files.readAllBytes(f.toPath()));
				out.closeEntry();
			}
		}
	}

	// ---------------------------------------------------------------- pictures

	private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.");
	private static final Pattern FONT_LOGO = Pattern.compile("^font(\\d+)[ab]_");

	/**
	 * A plain picture for a name: its size from a '_WxH.' part of the name (320x320 without one),
	 * its colour from the name, in the format of the extension the app asked for. A font's logo
	 * (font<id>a_ or font<id>b_) shows the font's name, the only word of the font chooser.
	 */
	byte[] picture(String name) {
		return pictures.computeIfAbsent(name, n -> {
			Matcher m = SIZE.matcher(n);
			boolean sized = m.find();
			int w = sized ? Math.min(Math.max(Integer.parseInt(m.group(1)), 1), 2000) : 320;
			int h = sized ? Math.min(Math.max(Integer.parseInt(m.group(2)), 1), 2000) : 320;
			String ext = n.substring(n.lastIndexOf('.') + 1).toLowerCase();
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((n.hashCode() & 0xffff) / 65536f, 0.35f, 0.92f));
			g.fillRect(0, 0, w, h);
			g.setColor(new Color(255, 255, 255, 120));
			g.fillOval(w / 4, h / 4, w / 2, h / 2);
			Matcher font = FONT_LOGO.matcher(n);
			JsonObject named = font.find() ? byId("fonts", Long.parseLong(font.group(1))) : null;
			if (named != null) {
				g.setColor(Color.DARK_GRAY);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 2));
				g.drawString(named.get("name").getAsString(), h / 4, h * 2 / 3);
			}
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, ext.equals("jpg") || ext.equals("jpeg") ? "jpg" : ext.equals("gif") ? "gif" : "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return out.toByteArray();
		});
	}

	/** Width and height of a stored picture, or null if it can't be read. */
	static int[] imageSize(File f) {
		try {
			BufferedImage img = ImageIO.read(f);
			return img == null ? null : new int[]{img.getWidth(), img.getHeight()};
		} catch (IOException e) {
			return null;
		}
	}

	static String mime(String name) {
		String n = name.toLowerCase();
		String ext = n.substring(n.lastIndexOf('.') + 1);
		switch (ext) {
		case "html": return "text/html; charset=UTF-8";
		case "js": return "application/javascript; charset=UTF-8";
		case "css": return "text/css; charset=UTF-8";
		case "json": case "config": return "application/json; charset=UTF-8";
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "mp3": return "audio/mpeg";
		case "ttf": return "font/ttf";
		case "zip": return "application/zip";
		default: return "application/octet-stream";
		}
	}

	/** The type of stored image bytes, by their signature. */
	static String sniff(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
		return "application/octet-stream";
	}
}
