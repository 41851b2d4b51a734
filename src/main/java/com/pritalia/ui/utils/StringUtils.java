package com.pritalia.ui.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * The text without its HTML tags.
     */
    public static String filterHtml(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
    }
}
