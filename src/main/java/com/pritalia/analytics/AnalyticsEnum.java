/*
 * Event names for screenView, which prints the constant's name into the event text.
 */
package com.pritalia.analytics;

public enum AnalyticsEnum {
    NAME_LOYALTY
}
