/*
 * Stand-in for the vendor's app server (can't be had here): a small working replacement that
 * stores what the app uploads and computes each answer from it.
 *
 * Json: the server's own tiny JSON reader and writer (org.json is not on a plain JVM). Objects
 * become LinkedHashMap (key order kept, which the app's stream parsers depend on), arrays
 * ArrayList, numbers Long when written without '.', 'e' or 'E', otherwise Double.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String m_text;
	private int m_pos = 0;

	private Json(String text) {
		m_text = text;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.m_pos != p.m_text.length())
			throw p.error("trailing characters");
		return v;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON " + what + " at " + m_pos);
	}

	private void ws() {
		while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
			m_pos++;
	}

	private char next() {
		ws();
		if (m_pos >= m_text.length())
			throw error("unexpected end");
		return m_text.charAt(m_pos);
	}

	private void expect(char c) {
		if (next() != c)
			throw error("expected '" + c + "'");
		m_pos++;
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			m_pos++;
			Map<String, Object> map = new LinkedHashMap<>();
			if (next() == '}') {
				m_pos++;
				return map;
			}
			while (true) {
				if (next() != '"')
					throw error("expected name");
				String name = string();
				expect(':');
				map.put(name, value());
				if (next() == ',') {
					m_pos++;
					continue;
				}
				expect('}');
				return map;
			}
		}
		if (c == '[') {
			m_pos++;
			List<Object> list = new ArrayList<>();
			if (next() == ']') {
				m_pos++;
				return list;
			}
			while (true) {
				list.add(value());
				if (next() == ',') {
					m_pos++;
					continue;
				}
				expect(']');
				return list;
			}
		}
		if (c == '"')
			return string();
		if (m_text.startsWith("true", m_pos)) {
			m_pos += 4;
			return Boolean.TRUE;
		}
		if (m_text.startsWith("false", m_pos)) {
			m_pos += 5;
			return Boolean.FALSE;
		}
		if (m_text.startsWith("null", m_pos)) {
			m_pos += 4;
			return null;
		}
		int start = m_pos;
		while (m_pos < m_text.length() && "+-0123456789.eE".indexOf(m_text.charAt(m_pos)) >= 0)
			m_pos++;
		String num = m_text.substring(start, m_pos);
		if (num.isEmpty())
			throw error("unexpected character");
		try {
			if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0)
				return Long.valueOf(num);
			return Double.valueOf(num);
		} catch (NumberFormatException e) {
			throw error("bad number " + num);
		}
	}

	private String string() {
		m_pos++; // opening quote
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (m_pos >= m_text.length())
				throw error("unterminated string");
			char c = m_text.charAt(m_pos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = m_text.charAt(m_pos++);
			switch (e) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				sb.append((char) Integer.parseInt(m_text.substring(m_pos, m_pos + 4), 16));
				m_pos += 4;
				break;
			default: sb.append(e); break;
			}
		}
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null)
			sb.append("null");
		else if (v instanceof String)
			quote(sb, (String) v);
		else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "0.0" : Double.toString(d));
		} else if (v instanceof Number || v instanceof Boolean)
			sb.append(v.toString());
		else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else
			quote(sb, v.toString());
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}

	/** Builds an ordered object from name, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object v) {
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<>();
	}

	static long num(Object v, long def) {
		if (v instanceof Number)
			return ((Number) v).longValue();
		if (v instanceof String) {
			try {
				return Long.parseLong(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	static double dbl(Object v, double def) {
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof String) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	static String str(Object v) {
		return v == null ? "" : v.toString();
	}
}
