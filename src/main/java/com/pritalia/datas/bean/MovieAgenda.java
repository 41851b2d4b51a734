package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A movie to add to the calendar; its duration is in minutes.
 */
public class MovieAgenda implements Serializable {

    private final String title;
    private final int duration;

    public MovieAgenda(String title, int duration) {
        this.title = title;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }
}
