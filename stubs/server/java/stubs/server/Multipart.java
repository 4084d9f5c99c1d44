/*
 * Stand-in for the vendor's app server (can't be had here): a small working replacement that
 * stores what the app uploads and computes each answer from it.
 *
 * Multipart: reads a multipart/form-data body. It takes both forms the app sends: the httpmime
 * one of the command endpoint (part CMD, photo file parts) and the hand-built one of the FIT
 * upload (boundary with '+', no space before filename, no part Content-Type).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Multipart {
	static final class Part {
		String name = "";
		String fileName = null;
		byte[] data = new byte[0];

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** Returns null when contentType is not multipart or names no boundary. */
	static List<Part> parse(String contentType, byte[] body) {
		String boundary = param(contentType, "boundary");
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || boundary == null || boundary.isEmpty())
			return null;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		int pos = indexOf(body, delim, 0);
		if (pos < 0)
			return parts;
		pos += delim.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			// skip the rest of the delimiter line
			while (pos < body.length && body[pos] != '\n')
				pos++;
			pos++;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd < 0)
				break;
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = indexOf(body, sep, dataStart);
			if (dataEnd < 0)
				dataEnd = body.length;
			Part part = new Part();
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					String v = line.substring(line.indexOf(':') + 1);
					part.name = nvl(param(v, "name"));
					part.fileName = param(v, "filename");
				}
			}
			part.data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, part.data, 0, part.data.length);
			parts.add(part);
			pos = dataEnd + sep.length;
		}
		return parts;
	}

	static Part find(List<Part> parts, String name) {
		if (parts != null)
			for (Part p : parts)
				if (p.name.equals(name))
					return p;
		return null;
	}

	/** Value of key in a "a; key=value; k2="v2"" header value, quotes removed; null if absent. */
	static String param(String header, String key) {
		if (header == null)
			return null;
		for (String item : header.split(";")) {
			int eq = item.indexOf('=');
			if (eq < 0 || !item.substring(0, eq).trim().equalsIgnoreCase(key))
				continue;
			String v = item.substring(eq + 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
				v = v.substring(1, v.length() - 1);
			return v;
		}
		return null;
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
