package com.pritalia.ui.utils;

import androidx.core.text.HtmlCompat;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * The text as a reader sees the HTML: entities decoded, line breaks where the HTML breaks lines.
     */
    public static String filterHtml(String html) {
        return html == null ? "" : HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
