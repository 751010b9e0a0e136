package unnamed;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;
import com.briroto.android.toolbox.listener.GSource;

/**
 * Re-posts an event to the main thread: to a sink (CommonSink) or to a source (CommonSource),
 * whichever constructor was used.
 */
public final class EventTask implements Runnable
{
    private final GEventSink sink;
    private final GBriroto briroto;
    private final GSource source;
    private final int type;
    private final int code;
    private final Object extra1;
    private final Object extra2;

    public EventTask(GEventSink sink, GBriroto briroto, int events, int param1, Object param2)
    {
        this.sink = sink;
        this.briroto = briroto;
        this.source = null;
        this.type = events;
        this.code = param1;
        this.extra1 = param2;
        this.extra2 = null;
    }

    public EventTask(GSource source, int type, int code, Object extra1, Object extra2)
    {
        this.sink = null;
        this.briroto = null;
        this.source = source;
        this.type = type;
        this.code = code;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    @Override
    public void run()
    {
        if (null != sink)
        {
            sink.eventsOccurred(briroto, type, code, extra1);
        }
        else
        {
            source.eventsOccurred(source, type, code, extra1, extra2);
        }
    }
}
