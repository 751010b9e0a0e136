// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.TTSChunk;
import com.smartdevicelink.proxy.rpc.enums.SpeechCapabilities;

import java.util.Vector;

public class TTSChunkFactory
{
    //! One text chunk, or null for null text.
    public static Vector<TTSChunk> createSimpleTTSChunks(String simple)
    {
        if (simple == null)
        {
            return null;
        }
        Vector<TTSChunk> chunks = new Vector<TTSChunk>();
        TTSChunk chunk = new TTSChunk();
        chunk.setText(simple);
        chunk.setType(SpeechCapabilities.TEXT);
        chunks.add(chunk);
        return chunks;
    }
}
