package com.pritalia.datas;

/**
 * The shopping centre the app runs for.
 */
public class Centre {

    private static final Centre INSTANCE = new Centre();

    public static Centre getInstance() {
        return INSTANCE;
    }
}
