package com.briroto.android.hal;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Vector;

/**
 * Speaks text with the platform text-to-speech engine. Text given before the engine is ready is
 * spoken once it is.
 */
public class SpeechSynthesizer implements GSpeechSynthesizer, TextToSpeech.OnInitListener
{
    public SpeechSynthesizer(Context context)
    {
        m_tts = new TextToSpeech(context, this);
    }

    @Override
    public synchronized void onInit(int status)
    {
        m_ready = (TextToSpeech.SUCCESS == status);
        m_initDone = true;
        if (m_ready)
        {
            for (String text : m_pending)
            {
                m_tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
            }
        }
        m_pending.clear();
    }

    @Override
    public synchronized void speak(String text)
    {
        if (m_ready)
        {
            m_tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        }
        else if (!m_initDone)
        {
            m_pending.add(text);
        }
    }

    public final TextToSpeech m_tts;
    public boolean m_ready = false;
    private boolean m_initDone = false;
    public final Vector<String> m_pending = new Vector<String>();
}
