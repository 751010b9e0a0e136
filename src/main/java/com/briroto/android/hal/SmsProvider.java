package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.lib.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Only one message is in flight at a time. Further messages wait in the queue until every part of
 * the current one has reported or timed out.
 */
public class SmsProvider implements GSmsProvider
{
    public Context context = null;
    /**
     * Number of parts of the current message still awaiting an SMS_SENT result or a timeout.
     */
    public int pendingCount = 0;
    public Queue<QueuedSms> queue = new LinkedList<QueuedSms>();
    public Handler handler = new Handler();

    public SmsProvider(Context context)
    {
        this.context = context;
    }

    @Override
    public int canDeviceSendSms()
    {
        // isAndroidIdAvailable always returns false, so noId never blocks sending.
        boolean noId = isAndroidIdAvailable();
        boolean isAirplaneModeOn = isAirplaneModeOn();
        boolean hasSendSmsPermission =
            AppContext.hasPermission(
                context,
                android.Manifest.permission.SEND_SMS);

        // If TelephonyManager fails, -1 stays. It matches neither PHONE_TYPE_NONE (0) nor
        // SIM_STATE_ABSENT (1), so the failure alone does not block.
        int phoneType = -1;
        int simState = -1;

        try
        {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            phoneType = manager.getPhoneType();
            simState = manager.getSimState();
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }

        // Device state outranks permission: 3 means the device cannot send, 2 means permission is
        // missing, and 1 means sending is possible.
        if ((noId == true) ||
            (phoneType == TelephonyManager.PHONE_TYPE_NONE) ||
            (TelephonyManager.SIM_STATE_ABSENT == simState) ||
            (isAirplaneModeOn == true))
        {
            return 3;
        }

        if (!hasSendSmsPermission)
        {
            return 2;
        }

        return 1;
    }

    public boolean saveToSentFolder(String address, String body)
    {
        if (AppContext.hasPermission(context, android.Manifest.permission.SEND_SMS) == false)
        {
            return false;
        }

        Uri uri = null;

        try
        {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();

            values.put("address", Helpers.getDigitsString(address));
            values.put("body", body);
            // Any exception leaves uri null, so the method returns false instead of throwing.
            uri = cr.insert(Uri.parse("content://sms/sent"), values);
        }
        catch (Throwable t)
        {
            Debug.log(
                1,
                "Unable to save SMS in system sent SMS folder. This is fine - you need " +
                "READ_SMS and SEND_SMS if you want this to work.");
        }

        return (uri != null);
    }

    public final boolean isAirplaneModeOn()
    {
        try
        {
            // A missing setting reads as 0, which means airplane mode is off.
            return (Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON,
                0
            ) != 0);
        }
        catch (Throwable t)
        {
            // Just in case
        }

        return false;
    }

    //! Looks up the Android ID; the result is not used and this always reports false.
    public final boolean isAndroidIdAvailable()
    {
        try
        {
            Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
            );
        }
        catch (Throwable t)
        {
            // Just in case;
        }

        return false;
    }

    @Override
    public boolean sendSms(final String address, final String body, final GSmsListener listener)
    {
        // If we don't have permission to send SMS don't bother trying.
        if (AppContext.hasPermission(context, android.Manifest.permission.SEND_SMS) == false)
        {
            return false;
        }

        // First make sure we have access to SmsManger.
        if (Reflection._SmsManager.Load() == false)
        {
            return false;
        }

        // While parts are outstanding the message is queued and true is returned. The listener
        // hears the result only after the message is actually sent.
        if (pendingCount > 0)
        {
            enqueueSms(address, body, listener);

            return true;
        }

        ArrayList<SmsSentReceiver> receivers = new ArrayList<SmsSentReceiver>();

        try
        {
            // Get the default instance of the SmsManager.
            Object smsManager = Reflection._SmsManager.getDefault();

            // Divide up the message based on limits, punctuation, etc.
            ArrayList<String> messages = Reflection._SmsManager.divideMessage(smsManager, body);

            // Set up callbacks for when each part of the SMS is actually sent.
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messages.size());

            // Set before any part is sent. Each part's receiver or timeout decrements it once.
            pendingCount = messages.size();

            for (int i = 0; i < messages.size(); ++i)
            {
                // The listener hash code plus the part index makes each part's action unique.
                // listener must be non-null here.
                String action = SmsSentReceiver.SMS_SENT_ACTION + "_" + listener.hashCode() + "_" + i;
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE);

                sentIntents.add(pendingIntent);

                // Register our callback receivers.
                SmsSentReceiver receiver = new SmsSentReceiver(listener, intent.getAction(), address, body, i);
                receiver.parts = receivers;
                receivers.add(receiver);
            }

            // Send SMS_SENT using multiple pending intents (if necessary) - null for deliveryIntents.
            Reflection._SmsManager.sendMultipartTextMessage(smsManager, Helpers.getDigitsString(address), null, messages, sentIntents, null);

            return true;
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);

            for (SmsSentReceiver receiver : receivers)
            {
                handler.removeCallbacks(receiver.timeoutTask);
                receiver.unregister();
            }

            pendingCount = 0;
        }

        return false;
    }

    public final void enqueueSms(String address, String body, GSmsListener listener)
    {
        BrirotoUtils.log(1, "Adding message to queue: ", address);

        QueuedSms sms = new QueuedSms(address, body, listener);

        // FIFO and unbounded. Messages are sent in arrival order.
        queue.add(sms);
    }

    public void sendNextQueued()
    {
        // Does nothing when the queue is empty.
        QueuedSms sms = queue.poll();

        while (sms != null)
        {
            Debug.log(Debug.INFO, "Sending message from queue: " + sms.address);
            if (sendSms(sms.address, sms.body, sms.listener))
            {
                return;
            }

            if (sms.listener != null)
            {
                sms.listener.complete(false, 555, "Unable to send SMS", null);
            }

            sms = queue.poll();
        }
    }

    //! Receives the SMS_SENT broadcast for one part of a message. The action is made unique
    //! with the hash code of the listener and the part index, so a multi-part SMS creates
    //! one receiver per part.
    public class SmsSentReceiver extends BroadcastReceiver
    {
        //! Base action name, made unique with the listener's hash code and the part index.
        public static final String SMS_SENT_ACTION = "com.briroto.android.kit.send.SMS_SENT";

        //! Timeout runnable to handle cases where system never sends SMS_SENT intent.
        public class SmsTimeoutRunnable implements Runnable
        {
            @Override
            public void run()
            {
                // Get message to show we timed out.
                Debug.log(Debug.ERROR, "SMS Timeout - No SMS_SENT intent received");

                // A timed-out part counts as finished, so the queue can move on.
                pendingCount--;

                if (pendingCount == 0)
                {
                    // The next queued message starts before this listener is told about the
                    // timeout.
                    sendNextQueued();
                }
                // Notify listener that we timed out.
                notifyListener(false, 777, "SMS Timeout - No SMS_SENT intent received");
                // Unregister this receiver.
                unregister();
            };
        }

        //! Handle intent with the callback about the SMS send result.
        public final void handleResult(Intent intent)
        {
            String err = null;
            int code = 0;
            int result = 0;

            boolean success = false;
            boolean failed = false;
            boolean pending = false;

            // Process the SMS response.
            switch (getResultCode())
            {
                // Activity.RESULT_OK
                case -1:
                    break;

                // This code is treated as pending: the listener is neither completed nor
                // unregistered, and the intent is dumped.
                case 1999:
                    unexpectedResult = true;
                    pending = true;
                    break;

                // SmsManager.RESULT_ERROR_GENERIC_FAILURE
                case 1:
                    err = "General failure. The phone number may be invalid.";
                    result = 1;
                    // The errorCode extra reads as 0 when it is absent.
                    code = intent.getIntExtra("errorCode", 0);
                    break;

                // SmsManager.RESULT_ERROR_RADIO_OFF
                case 2:
                    err = "Radio is off. Are you in airplane mode?";
                    result = 2;
                    break;

                // SmsManager.RESULT_ERROR_NULL_PDU
                case 3:
                    err = "Invalid SMS message format";
                    result = 3;
                    break;

                // SmsManager.RESULT_ERROR_NO_SERVICE
                case 4:
                    err = "No SMS service";
                    result = 4;
                    break;

                default:
                    unexpectedResult = true;
                    err = "Unknown error";
                    code = getResultCode();
                    // Non-positive unknown codes map to 555, so a failure never reports a result
                    // of 0 or below.
                    if (code > 0)
                    {
                        result = code;
                    }
                    else
                    {
                        result = 555;
                    }
                    break;
            }

            // A code is only appended when it is nonzero, e.g. "No SMS service" stays bare and a
            // generic failure with errorCode 34 ends in " (34)".
            if ((err != null) &&
                (code != 0))
            {
                err += " (" + code + ")";
            }

            if (err != null)
            {
                failed = true;
            }
            else if (pending == false)
            {
                success = true;
            }

            // On successfully send, save to sent folder
            if (success && (partIndex == 0))
            {
                saveToSentFolder(address, body);
            }

            Debug.log(
                1, "SmsBroadcastReceiver.handleIntent() - " +
                    action + ", Success: " + success +
                    ", Failed: " + failed +
                    ", Error: " + err +
                    ", Code: " + code +
                    ", Result: " + result);

            // After an unexpected result code, dump the extras for informational debugging.
            if (unexpectedResult == true)
            {
                DebugBase.dumpIntent(intent);
            }

            // Notify listener of the result if it hasn't been notified yet.
            if ((success == true) ||
                (failed == true))
            {
                notifyListener(success, result, err);

                // Unregister on completion.
                unregister();
            }
        }

        //! Set once an unexpected result code arrives; the intent is then dumped.
        public boolean unexpectedResult;
        //! Receivers for every part of the same message; they share one notification.
        public ArrayList<SmsSentReceiver> parts = new ArrayList<SmsSentReceiver>();
        public boolean finished;
        public GSmsListener listener;
        public String action;
        public String address;
        public String body;
        public int partIndex;
        public SmsTimeoutRunnable timeoutTask = null;

        public SmsSentReceiver(GSmsListener listener, String action, String address, String body, int partIndex)
        {
            // Store parameters.
            this.listener = listener;
            this.action = action;
            this.address = address;
            this.body = body;
            this.partIndex = partIndex;

            Debug.log(Debug.INFO, "SmsBroadcastReceiver.SmsBroadcastReceiver() - " + action);

            // Setup timer to catch when result of sending SMS is lost.
            timeoutTask = new SmsTimeoutRunnable();
            // 10000 ms timeout, posted before registration and cancelled in onReceive.
            handler.postDelayed(timeoutTask, 10000);
            // Register for the desired intents.
            if (context != null)
            {
                context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            }
        }

        //! Handles the SMS_SENT result for this part and notifies the listener.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // A pending result keeps the timeout and the part outstanding until a final result.
                if (getResultCode() == 1999)
                {
                    handleResult(intent);
                    return;
                }

                // The timeout is cancelled first so this part is not counted twice.
                handler.removeCallbacks(timeoutTask);

                pendingCount--;

                // The next queued message starts before this part's result reaches the listener.
                if (pendingCount == 0)
                {
                    sendNextQueued();
                }

                handleResult(intent);
            }
            catch (Throwable t)
            {
                // Exceptions are logged so they do not escape from the broadcast callback.
                Debug.ex(t, false);
            }
        }

        //! Notifies the listener once per message: on the first failure, or once every part succeeded.
        private void notifyListener(boolean success, int result, String err)
        {
            finished = true;
            GSmsListener target = listener;

            for (SmsSentReceiver part : parts)
            {
                if (success && !part.finished)
                {
                    return;
                }
            }

            if (target == null)
            {
                return;
            }

            listener = null;
            for (SmsSentReceiver part : parts)
            {
                part.listener = null;
            }

            target.complete(success, result, err, null);
        }

        //! Unregisters this receiver.
        public final void unregister()
        {
            if (context != null)
            {
                try
                {
                    // Unregistering twice throws IllegalArgumentException, which is caught and
                    // logged here.
                    context.unregisterReceiver(this);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
    }

    public class QueuedSms
    {
        public String address;
        public String body;
        public GSmsListener listener;

        public QueuedSms(String address, String body, GSmsListener listener)
        {
            this.address = address;
            this.body = body;
            this.listener = listener;
        }
    }
}
