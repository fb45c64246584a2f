package com.synerel.sff12.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

	public static final String TAG = Utils.class.getSimpleName();

	/** Elements that never have a closing tag. */
	private static final List<String> VOID_TAGS = Arrays.asList("br", "img", "hr", "input", "meta", "link", "area", "base", "col", "param", "wbr");

	/**
	 * Keeps at most maxLen visible characters of html (tags do not count, an entity such as
	 * &amp;amp; counts as one). When text was cut, appends ellipsis and closes the tags still open,
	 * innermost first. Otherwise returns html unchanged.
	 */
	public static String truncateHTML(String html, int maxLen, String ellipsis) {
		if (html == null)
			return null;
		StringBuilder out = new StringBuilder();
		ArrayList<String> open = new ArrayList<String>();
		int visible = 0;
		int i = 0;
		int n = html.length();
		while (i < n) {
			char c = html.charAt(i);
			if (c == '<') {
				int end = html.indexOf('>', i);
				if (end < 0)
					end = n - 1;
				String tag = html.substring(i, end + 1);
				out.append(tag);
				trackTag(tag, open);
				i = end + 1;
				continue;
			}
			if (visible >= maxLen) {
				// Visible text remains beyond the limit: cut here.
				out.append(ellipsis == null ? "" : ellipsis);
				for (int k = open.size() - 1; k >= 0; k--)
					out.append("</").append(open.get(k)).append('>');
				return out.toString();
			}
			if (c == '&') {
				int semi = html.indexOf(';', i);
				if (semi > i && semi - i <= 10 && html.substring(i + 1, semi).matches("#?[A-Za-z0-9]+")) {
					out.append(html, i, semi + 1);
					i = semi + 1;
					visible++;
					continue;
				}
			}
			out.append(c);
			visible++;
			i++;
		}
		return out.toString();
	}

	private static void trackTag(String tag, ArrayList<String> open) {
		if (tag.startsWith("<!") || tag.startsWith("<?") || tag.endsWith("/>"))
			return;
		boolean closing = tag.startsWith("</");
		String body = tag.substring(closing ? 2 : 1).replace(">", "").trim();
		int sp = 0;
		while (sp < body.length() && !Character.isWhitespace(body.charAt(sp)) && body.charAt(sp) != '/')
			sp++;
		String name = body.substring(0, sp).toLowerCase();
		if (name.length() == 0 || VOID_TAGS.contains(name))
			return;
		if (closing) {
			int k = open.lastIndexOf(name);
			if (k >= 0)
				while (open.size() > k)
					open.remove(open.size() - 1);
		} else {
			open.add(name);
		}
	}
}
