/*
 * Runs a person search over a given vector of people as a PersonSearchTask on a job queue, and
 * holds the latest people found and the progress percentage that setPeopleFound replaces. Only one
 * search job is tracked: a new search aborts the previous one before queueing its own. Listener
 * and context handling is all passed to a CommonSink named "PersonList", and events are forwarded
 * with this object as their source.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class PersonListImpl implements GPersonListPrivate
{
    public PersonListImpl(GBrirotoPrivate briroto, GJobQueue jobQueue, String query, int limit)
    {
        // Persist
        m_briroto = briroto;
        m_jobQueue = jobQueue;
        m_query = query;
        m_limit = limit;

        // Initialize
        m_people = new GVector<GPerson>();
        m_percentage = 0;
        m_sink = new CommonSink(Helpers.staticString("PersonList"));
    }

    @Override
    public GArray<GPerson> getPeople()
    {
        return m_people;
    }

    @Override
    public int getPercentage()
    {
        return m_percentage;
    }

    @Override
    public void abort()
    {
        // Clearing the reference makes a second abort do nothing.
        if (null != m_searchJob) {
            m_searchJob.abort();
            m_searchJob = null;
        }
    }

    @Override
    public void search(GVector<GPerson> people)
    {
        if (null != m_searchJob) {
            // The old job is aborted but its reference stays until the new task replaces it below.
            m_searchJob.abort();
        }
        // m_results is the set being searched, separate from m_people, which holds what was found.
        m_results = people;
        PersonSearchTask task = new PersonSearchTask();
        task.briroto = m_briroto;
        task.personList = Helpers.wrapThis(this);
        task.persons = m_results;
        task.query = m_query;
        // The limit given to the constructor reaches the task as its contactTypes field.
        task.contactTypes = m_limit;
        // 100 is only the starting capacity of the results vector, not a cap on matches.
        task.results = new GVector<GPerson>(100);
        m_searchJob = task;
        m_jobQueue.addJob(task);
    }

    @Override
    public void setPeopleFound(GVector<GPerson> people, int percentage)
    {
        m_people = people;
        m_percentage = percentage;
    }

    @Override
    public void clearContext(long contextId)
    {
        m_sink.clearContext(contextId);
    }

    @Override
    public void associateContext(long contextId, Object context)
    {
        m_sink.associateContext(contextId, context);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return m_sink.getContextKeys();
    }

    @Override
    public Object getContext(long contextId)
    {
        return m_sink.getContext(contextId);
    }

    @Override
    public boolean hasContext(long contextId)
    {
        return m_sink.hasContext(contextId);
    }

    @Override
    public void deriveContext(GEventSink parentSink)
    {
        m_sink.deriveContext(parentSink);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return m_sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return m_sink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return m_sink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventId, int code, Object obj)
    {
        // Wraps this object as the source, so listeners receive the person list rather than the
        // sink.
        m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, eventId, code, obj);
    }

    public GVector<GPerson> m_results;
    public GJob m_searchJob;
    public GBrirotoPrivate m_briroto;
    public GJobQueue m_jobQueue;
    public String m_query;
    public int m_limit;
    public GVector<GPerson> m_people;
    public int m_percentage;
    public CommonSink m_sink;
}
