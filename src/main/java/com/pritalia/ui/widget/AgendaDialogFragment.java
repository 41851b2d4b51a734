/*
 * Builds a confirmation dialog that, when validated, opens the device calendar's event editor
 * prefilled with either a movie screening or an event. The two factory methods store their inputs
 * in the fragment arguments. onCreateDialog reads them back, checks the movie first, and otherwise
 * falls back to the event. For events, start and end times are adjusted into an all-day or timed
 * entry. Both paths build the location from the app name plus the address in the proxy client's
 * app configuration.
 */
package com.pritalia.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.pritalia.R;
import com.pritalia.datas.bean.MovieAgenda;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.ui.utils.StringUtils;
import com.urw.proxyclient.ProxyClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dialog whose content depends on which factory filled its arguments; the positive button carries
 * the calendar intent and the negative button only closes the dialog.
 */
public class AgendaDialogFragment extends DialogFragment implements TraceFieldInterface {

    /**
     * Argument keys. MOVIE_KEY and SCHEDULE_KEY are always set together by the movie factory, and
     * EVENT_KEY is set alone by the event factory.
     */
    private static final String MOVIE_KEY = "MOVIE_KEY";
    private static final String SCHEDULE_KEY = "SCHEDULE_KEY";
    private static final String EVENT_KEY = "EVENT_KEY";

    /**
     * Holds the Trace passed in through _nr_setTrace from TraceFieldInterface.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    /**
     * Movie variant: schedule is the screening start and is stored next to the movie so
     * onCreateDialog can read both back from the arguments when the fragment is recreated.
     */
    public static AgendaDialogFragment newInstance(MovieAgenda movieAgenda, final Date schedule) {

        AgendaDialogFragment f = new AgendaDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(MOVIE_KEY, movieAgenda);
        args.putSerializable(SCHEDULE_KEY, schedule);
        f.setArguments(args);

        return f;
    }

    /**
     * Event variant: no schedule is stored, because begin and end come from the event's own from
     * and to dates.
     */
    public static AgendaDialogFragment newInstance(NewsAgenda eventAgenda) {

        AgendaDialogFragment f = new AgendaDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(EVENT_KEY, eventAgenda);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);


        // Only one factory's keys are present, so exactly one of movieAgenda or eventAgenda is
        // normally non-null.
        final MovieAgenda movieAgenda = (MovieAgenda) getArguments().getSerializable(MOVIE_KEY);
        final Date schedule = (Date) getArguments().getSerializable(SCHEDULE_KEY);
        NewsAgenda eventAgenda = (NewsAgenda) getArguments().getSerializable(EVENT_KEY);


        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        if (movieAgenda != null) {


            final long startTime = schedule.getTime();
            // Duration is multiplied by 60,000, so it is treated as minutes; for example, 120
            // gives an end 7,200,000 ms after the start.
            final long endTime = schedule.getTime() + (60 * 1000L * movieAgenda.getDuration());
            String address = "";
            // If the configuration or its details are missing, address stays empty and the
            // location reads as the app name followed by ", ".
            if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getDetails() != null){
                address = ProxyClient.INSTANCE.getAppConfiguration().getDetails().getAddress();
            }
            final String location = (getActivity().getString(R.string.pritalia_app_name) + ", " + address);

            alertDialogBuilder.setPositiveButton(getString(R.string.label_validate), (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                // Failures to start the editor, such as no activity handling the intent, are
                // caught and ignored, so the dialog just closes.
                try {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                    intent.putExtra(CalendarContract.Events.TITLE, movieAgenda.getTitle());
                    startActivity(intent);
                } catch (NumberFormatException e) {

                } catch (ActivityNotFoundException e) {
                }
            });


            // The message shows only the screening's hour and minute, formatted in the device
            // locale.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            alertDialogBuilder.setTitle(getString(R.string.movies_alert_calendar_title));
            alertDialogBuilder.setMessage(getString(R.string.movies_notify_screening, formatter.format(schedule)));
        } else {


            // If neither a movie nor an event was passed, the dialog ends up with only the cancel
            // button and no title or message.
            if (eventAgenda != null) {
                // Get start date
                Date from = eventAgenda.getFrom();

                if (from != null) {

                    // Add to calendar
                    final Calendar fromCalendar = GregorianCalendar.getInstance();
                    fromCalendar.setTime(from);

                    boolean allDay = false;
                    // A midnight start is read as having no time. A geolocated event gets this
                    // treatment on that basis alone, while a plain event also needs an empty hours
                    // text. In both cases the start moves to 10:00 and is flagged all-day.
                    if (fromCalendar.get(Calendar.HOUR_OF_DAY) == 0
                            && eventAgenda.getCode() == NewsType.GEOLOCATED_EVENT.getCode()) {
                        fromCalendar.set(Calendar.HOUR_OF_DAY, 10);
                        allDay = true;

                        // Event + hours empty + 00h00 = allDay
                    } else if (StringUtils.isEmpty(eventAgenda.getHours())
                            && eventAgenda.getCode() == NewsType.EVENT.getCode()
                            && fromCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
                        fromCalendar.set(Calendar.HOUR_OF_DAY, 10);
                        allDay = true;
                    }

                    final long beginDate = fromCalendar.getTimeInMillis();
                    // Default end is two hours after begin, since 1000*60*60*2 is 7,200,000 ms; a
                    // 10:00 begin ends at 12:00.
                    long endDate = fromCalendar.getTimeInMillis() + (1000 * 60 * 60 * 2);

                    boolean allDayEnd = false;

                    // Get end date
                    Date to = eventAgenda.getTo();
                    if (to != null) {

                        final Calendar toCalendar = GregorianCalendar.getInstance();
                        toCalendar.setTime(to);

                        // if equals start date or before
                        if (from.after(to) || from.equals(to)) {
                            endDate = fromCalendar.getTimeInMillis() + (1000 * 60 * 60 * 2);
                        } else if (eventAgenda.getCode() == NewsType.GEOLOCATED_EVENT.getCode() && toCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
                            // Geolocated event + hour 00h00 = allDay
                            toCalendar.set(Calendar.HOUR_OF_DAY, 22);
                            endDate = toCalendar.getTimeInMillis();
                            allDayEnd = true;
                        } else if (StringUtils.isEmpty(eventAgenda.getHours()) && eventAgenda.getCode() == NewsType.EVENT.getCode()
                                && toCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
                            // Event + hours empty + 00h00 = allDay
                            toCalendar.set(Calendar.HOUR_OF_DAY, 22);
                            endDate = toCalendar.getTimeInMillis();
                            allDayEnd = true;
                        } else {
                            endDate = toCalendar.getTimeInMillis();
                        }

                    }

                    // Effectively-final copies are needed because the button lambda captures them.
                    final boolean finalAllDay = allDay;
                    final boolean finalAllDayEnd = allDayEnd;
                    final long finalEndDate = endDate;
                    String address = "";
                    if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getDetails() != null){
                        address = ProxyClient.INSTANCE.getAppConfiguration().getDetails().getAddress();
                    }
                    final String location = (getActivity().getString(R.string.pritalia_app_name) + ", " + address);
                    alertDialogBuilder.setPositiveButton(getString(R.string.label_validate), (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginDate);
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                        try {
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, finalEndDate);
                            // The all-day flag is set only when both start and end got the
                            // midnight treatment. For example, a start at midnight with an end at
                            // 18:00 stays a timed entry from 10:00 to 18:00.
                            if (finalAllDay && finalAllDayEnd) {
                                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                            }
                        } catch (NumberFormatException e) {

                        }
                        intent.putExtra(CalendarContract.Events.TITLE, eventAgenda.getTitle());
                        // HTML is filtered from the event content before it is used as the
                        // calendar description.
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, StringUtils.filterHtml(eventAgenda.getContent()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    });


                    alertDialogBuilder.setTitle(getString(R.string.event_alert_calendar_title));
                    alertDialogBuilder.setMessage(getString(R.string.event_alert_calendar_text, eventAgenda.getTitle()));
                } else {
                    // Without a start date, no validate button is added, so the user sees only the
                    // error message and cancel.
                    alertDialogBuilder.setMessage(getString(R.string.data_loading_error, eventAgenda.getTitle()));
                }
            }
        }


        // A null listener means cancel just dismisses the dialog.
        alertDialogBuilder.setNegativeButton(getString(R.string.label_cancel), null);
        // Create the dialog.
        return alertDialogBuilder.create();
    }


}
