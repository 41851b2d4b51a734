/*
 * An immutable, serializable event record for the calendar: title, content, start and end dates,
 * an hours text and a NewsType code, all read back through getters.
 */
package com.pritalia.ui.widget;

import java.io.Serializable;
import java.util.Date;

/**
 * An event to add to the calendar; code is a NewsType code.
 */
public class NewsAgenda implements Serializable {

    private final String title;
    private final String content;
    /**
     * The Date objects are kept as passed, so a caller that later changes one changes this record
     * too.
     */
    private final Date from;
    private final Date to;
    private final String hours;
    private final int code;

    public NewsAgenda(String title, String content, Date from, Date to, String hours, int code) {
        this.title = title;
        this.content = content;
        this.from = from;
        this.to = to;
        this.hours = hours;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    public String getHours() {
        return hours;
    }

    public int getCode() {
        return code;
    }
}
