package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A page header or footer: its left, center and right sections, each a list of items.
 */
public class HeaderFooter {
	private HeaderFooterItem[] left = new HeaderFooterItem[0];
	private HeaderFooterItem[] center = new HeaderFooterItem[0];
	private HeaderFooterItem[] right = new HeaderFooterItem[0];

	public HeaderFooterItem[] getLeft() {
		return left;
	}

	public HeaderFooterItem[] getCenter() {
		return center;
	}

	public HeaderFooterItem[] getRight() {
		return right;
	}

	public boolean isEmpty() {
		return left.length + center.length + right.length == 0;
	}

	/**
	 * Parses the header code syntax of BIFF's HEADER/FOOTER records and SpreadsheetML's x:Data:
	 * "&L", "&C", "&R" start a section (text before any goes to the center), "&&" is an ampersand.
	 */
	public static HeaderFooter parse(String s) {
		HeaderFooter hf = new HeaderFooter();
		List<HeaderFooterItem> l = new ArrayList<>(), c = new ArrayList<>(), r = new ArrayList<>();
		List<HeaderFooterItem> cur = c;
		StringBuilder text = new StringBuilder();
		int n = s == null ? 0 : s.length();
		for (int i = 0; i < n; i++) {
			char ch = s.charAt(i);
			if (ch != '&' || i + 1 >= n) {
				text.append(ch);
				continue;
			}
			char code = s.charAt(++i);
			if (code == '&') {
				text.append('&');
				continue;
			}
			flush(cur, text);
			char up = Character.toUpperCase(code);
			if (up == 'L' || up == 'C' || up == 'R') {
				cur = up == 'L' ? l : up == 'C' ? c : r;
			} else if (code == '"') {
				int end = s.indexOf('"', i + 1);
				end = end < 0 ? n : end;
				cur.add(new HeaderFooterItem(HeaderFooterItem.FONT, s.substring(i + 1, end)));
				i = end;
			} else if (Character.isDigit(code)) {
				int end = i;
				while (end < n && Character.isDigit(s.charAt(end)))
					end++;
				cur.add(new HeaderFooterItem(HeaderFooterItem.FONT_SIZE, s.substring(i, end)));
				i = end - 1;
			} else if (up == 'K') {
				int end = Math.min(n, i + 7);
				cur.add(new HeaderFooterItem(HeaderFooterItem.COLOR, s.substring(i + 1, end)));
				i = end - 1;
			} else {
				int type = HeaderFooterItem.LETTERS.indexOf(up);
				if (type > 0)
					cur.add(new HeaderFooterItem(type, null));
				else
					text.append('&').append(code);
			}
		}
		flush(cur, text);
		hf.left = l.toArray(new HeaderFooterItem[0]);
		hf.center = c.toArray(new HeaderFooterItem[0]);
		hf.right = r.toArray(new HeaderFooterItem[0]);
		return hf;
	}

	private static void flush(List<HeaderFooterItem> items, StringBuilder text) {
		if (text.length() > 0)
			items.add(new HeaderFooterItem(HeaderFooterItem.TEXT, text.toString()));
		text.setLength(0);
	}

	/** The header code text: "&L" left items, "&C" center items, "&R" right items; empty sections are left out. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, "&L", left);
		append(sb, "&C", center);
		append(sb, "&R", right);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String code, HeaderFooterItem[] items) {
		if (items.length == 0)
			return;
		sb.append(code);
		for (HeaderFooterItem item : items)
			sb.append(item.getCode());
	}
}
