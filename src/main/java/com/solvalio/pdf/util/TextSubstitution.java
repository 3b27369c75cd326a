/*
 * Replaces the $keywords of stamp text ($author, $page, $date, $env(NAME), ...) with their values.
 */
package com.solvalio.pdf.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class TextSubstitution {
	/** Keyword names, longer before their prefixes so that $shortyear is not read as $short... */
	private static final String[] KEYWORDS = { "totalpages", "shortdate", "shortyear", "longhour", "filename", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"filepath", "author", "minute", "second", "month", "date", "time", "year", "hour", "ampm", "page", "day" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$

	/**
	 * Replaces every keyword in the text. A value in params (keyed by the keyword, with or without
	 * the $) wins; the date and time keywords and $author are otherwise computed now. A keyword
	 * with no value is left as it is.
	 */
	public static String substitute(String text, Map params) {
		if (text == null || text.indexOf('$') < 0) {
			return text;
		}
		Date now = new Date();
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c != '$') {
				sb.append(c);
				i++;
				continue;
			}
			String rest = text.substring(i + 1);
			if (rest.startsWith("env(") && rest.indexOf(')') > 4) { //$NON-NLS-1$
				String name = rest.substring(4, rest.indexOf(')'));
				String value = System.getenv(name);
				sb.append(value != null ? value : ""); //$NON-NLS-1$
				i += 1 + rest.indexOf(')') + 1;
				continue;
			}
			String keyword = null;
			for (int k = 0; k < KEYWORDS.length; k++) {
				if (rest.toLowerCase(Locale.ROOT).startsWith(KEYWORDS[k])) {
					keyword = KEYWORDS[k];
					break;
				}
			}
			String value = keyword == null ? null : getValue(keyword, params, now);
			if (value == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(value);
				i += 1 + keyword.length();
			}
		}
		return sb.toString();
	}

	private static String getValue(String keyword, Map params, Date now) {
		if (params != null) {
			Object v = params.get(keyword);
			if (v == null) {
				v = params.get("$" + keyword); //$NON-NLS-1$
			}
			if (v != null) {
				return v.toString();
			}
		}
		if (keyword.equals("author")) { //$NON-NLS-1$
			return System.getProperty("user.name"); //$NON-NLS-1$
		} else if (keyword.equals("date")) { //$NON-NLS-1$
			return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(now);
		} else if (keyword.equals("shortdate")) { //$NON-NLS-1$
			return format("MM/dd/yy", now); //$NON-NLS-1$
		} else if (keyword.equals("time")) { //$NON-NLS-1$
			return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(now);
		} else if (keyword.equals("day")) { //$NON-NLS-1$
			return format("d", now); //$NON-NLS-1$
		} else if (keyword.equals("month")) { //$NON-NLS-1$
			return format("MM", now); //$NON-NLS-1$
		} else if (keyword.equals("year")) { //$NON-NLS-1$
			return format("yyyy", now); //$NON-NLS-1$
		} else if (keyword.equals("shortyear")) { //$NON-NLS-1$
			return format("yy", now); //$NON-NLS-1$
		} else if (keyword.equals("second")) { //$NON-NLS-1$
			return format("ss", now); //$NON-NLS-1$
		} else if (keyword.equals("minute")) { //$NON-NLS-1$
			return format("mm", now); //$NON-NLS-1$
		} else if (keyword.equals("hour")) { //$NON-NLS-1$
			return format("h", now); //$NON-NLS-1$
		} else if (keyword.equals("ampm")) { //$NON-NLS-1$
			return format("a", now); //$NON-NLS-1$
		} else if (keyword.equals("longhour")) { //$NON-NLS-1$
			return format("H", now); //$NON-NLS-1$
		}
		return null;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
