/*
 * Keeps one recurring background job per active ticket, tagged with the ticket id, and shows or
 * clears a warning notification for each ticket. serviceStarted creates the job dispatcher and an
 * empty notification map and registers for top-level events. If the history is synced, it also
 * attaches to every active ticket and schedules its job. eventsOccurred then schedules or cancels
 * jobs and adds or removes ticket listeners as flag bits arrive. Each job run starts
 * NotificationService with a duration-check action and the ticket id. serviceStopped cancels all
 * jobs and notifications and drops the shared state, so serviceStarted must run before any other
 * method.
 */
package com.briroto.android.briroto.notifications;

import android.app.Service;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ui.GNotificationProvider;

import java.util.HashMap;
import java.util.Map;

public class EtaBeyondExpirationHandler implements GNotificationProvider, GEventListener {
    //_______________________________________________
    //* Section: Constants
    //_______________________________________________
    private static final int JOB_DELAY_START = 60 * 60;    //  Delay before the first check, in seconds
    /**
     * With a 3600 s delay and a 600 s window, a job's first run falls between 3600 and 4200
     * seconds after it is scheduled.
     */
    private static final int JOB_WINDOW = 60 * 10;  //  Length of the execution window, in seconds
    /**
     * Intent extra key shared by the job service's intent and the notification's tap intent.
     */
    public static final String TICKET_ID_KEY = "tid";
    public static final String CHECK_DURATION_ACTION = "CHECK_DURATION";

    //_______________________________________________
    //* Section: Member Variable
    //_______________________________________________

    private GBriroto _briroto;
    private Service _service;
    /**
     * Notifications currently shown, keyed by ticket id, which is also the job tag.
     */
    private Map<String, EtaBeyondExpirationNotification> _notificationMap;

    /**
     * Created in serviceStarted, and every schedule and cancel call goes through it.
     */
    private FirebaseJobDispatcher _dispatcher;

    //_______________________________________________
    //* Section: Local Functions
    //_______________________________________________

    private void cancelJobForTicket(GTicket ticket) {
        // A null payload does nothing, so events without a ticket are ignored.
        if (ticket == null) {
            return;
        }

        String tag = getTagForTicket(ticket);
        // A null or empty id has no job or notification to cancel.
        if (!Helpers.isEmpty(tag)) {
            // Cancelling by tag stops future runs; the shown notification is also removed from the
            // screen but stays in the map.
            _dispatcher.cancel(tag);
            EtaBeyondExpirationNotification notification = _notificationMap.get(tag);
            if (notification != null) {
                notification.cancel();
            }
        }
    }

    /**
     * The ticket id serves as job tag and map key, which is how the job service gets the ticket
     * back from params.getTag().
     */
    private String getTagForTicket(GTicket ticket) {
        if (ticket == null) {
            return null;
        }

        return ticket.getId();
    }

    private void scheduleJobForTicket(GTicket ticket) {
        if (ticket == null) {
            return;
        }

        String tag = getTagForTicket(ticket);
        // Without a tag the job could not be told apart or cancelled later, so nothing is
        // scheduled.
        if (Helpers.isEmpty(tag)) {
            return;
        }

        // Because replace-current is set, scheduling the same ticket again restarts its timer
        // instead of adding a second job; the recurring job repeats until its tag is cancelled.
        Job.Builder builder = _dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(CheckEtaBeyondExpirationService.class)
                // uniquely identifies the specific job
                .setTag(tag)
                // recurring jobs simply have this set to true
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                // start between 60 and 70 minutes from now
                .setTrigger(Trigger.executionWindow(JOB_DELAY_START, JOB_DELAY_START + JOB_WINDOW))
                .setReplaceCurrent(true)
                // retry with exponential backoff
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);

        Job myJob = builder.build();

        // mustSchedule throws if the driver cannot accept the job, rather than returning a result
        // code.
        _dispatcher.mustSchedule(myJob);
    }

    //_______________________________________________
    //* Section: GEventListener
    //_______________________________________________
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // Type 1 carries top-level events; bits are tested in order, so when several are set only
        // the first matching branch runs.
        if (1 == type) {
            if (0 != (code & 0x80000)) {
                cancelJobForTicket((GTicket) extra);
            } else if (0 != (code & 0x8000)) {
                GTicket ticket = (GTicket) extra;
                // Listening on the ticket routes its own type 4 events here; no job is scheduled
                // yet.
                ticket.addListener(this);
            } else if (0 != (code & 0x10000)) {
                GTicket ticket = (GTicket) extra;
                // The listener is detached before cancelling, so no later ticket event can
                // schedule the job again.
                ticket.removeListener(this);
                cancelJobForTicket(ticket);
            } else if (0 != (code & 0x20)) {
                // This is the same pass as in serviceStarted but without the synced check; since
                // scheduling replaces the current job, running it twice for one ticket leaves a
                // single job.
                GHistoryManager historyManager = briroto.getHistoryManager();
                if (null != historyManager) {
                    for (GTicket ticket : historyManager.getTickets()) {
                        if (ticket.isActive()) {
                            ticket.addListener(this);
                            scheduleJobForTicket(ticket);
                        }
                    }
                }
            }
        } else if (4 == type) {
            // Events raised by a single ticket
            if (0 != (code & 1)) {
                // Bit 1 schedules or restarts the ticket's job; bit 2 is checked only when bit 1
                // is clear.
                scheduleJobForTicket((GTicket) extra);
            } else if (0 != (code & 2)) {
                cancelJobForTicket((GTicket) extra);
            }
        }
    }

    //_______________________________________________
    //* Section: GNotificationProvider
    //_______________________________________________
    @Override
    public void serviceStarted(Service service, GBriroto briroto) {
        _service = service;
        _briroto = briroto;
        // Jobs run through the Google Play driver, bound to the service context.
        _dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(service));
        _notificationMap = new HashMap<>();

        // The listener is registered before history is read, so events raised after this point
        // reach the handler.
        _briroto.addListener(this);

        GHistoryManager historyManager = _briroto.getHistoryManager();
        // When history is not synced, nothing is scheduled here; the type 1 branch with bit 0x20
        // runs the same pass.
        if (null != historyManager && historyManager.isSynced()) {
            for (GTicket ticket : historyManager.getTickets()) {
                if (ticket.isActive()) {
                    ticket.addListener(this);
                    scheduleJobForTicket(ticket);
                }
            }

        }
    }

    @Override
    public void serviceStopped() {
        // Cancels every job through the driver, so no check runs after the service stops.
        _dispatcher.cancelAll();
        if (_briroto != null) {
            _briroto.removeListener(this);
            GHistoryManager historyManager = _briroto.getHistoryManager();
            if (null != historyManager) {
                for (GTicket ticket : historyManager.getTickets()) {
                    ticket.removeListener(this);
                }
            }
            _briroto = null;
        }
        // Clears every notification the app has posted, not only those in the map, before the map
        // is dropped.
        NotificationManagerCompat.from(_service).cancelAll();
        _notificationMap.clear();
        _notificationMap = null;
        _service = null;
    }

    public void showNotificationForTicket(GTicket ticket) {
        // The old notification is cancelled before it is replaced, so a ticket never has two; the
        // constructor posts the new one at once.
        EtaBeyondExpirationNotification notification = _notificationMap.get(ticket.getId());
        if (notification != null) {
            notification.cancel();
        }

        notification = new EtaBeyondExpirationNotification(_service, ticket);
        _notificationMap.put(ticket.getId(), notification);
    }

    /**
     * Static, so the job system can create it without a handler instance.
     */
    public static class CheckEtaBeyondExpirationService extends JobService {
        @Override
        public boolean onStartJob(final JobParameters params) {
            // Hand the duration check for this ticket over to NotificationService
            String tId = params.getTag();

            Intent intent = new Intent(G.get().getApplicationContext(), NotificationService.class);
            // The action is a JSON-style string carrying CHECK_DURATION_ACTION, and the ticket id
            // comes from the job tag.
            intent.setAction("{\"GLYMPSE_ACTION\":\"" + CHECK_DURATION_ACTION + "\"}");
            intent.putExtra(TICKET_ID_KEY, tId);
            startService(intent);
            // Returning false reports the work as finished at once, since it continues in the
            // started service.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // False means a stopped run is not retried; the recurring schedule still applies.
            return false;
        }
    }
}
