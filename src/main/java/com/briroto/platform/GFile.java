/*
 * Reads and writes line-based text files in the app's private storage, adding ".txt" to every
 * name. OpenForOutput and OpenForInput each call Close first, so a GFile holds at most one open
 * file: an output stream for WriteLine or an in-memory buffer for ReadLine. Input is loaded whole
 * by ReadFileToByteArray and scanned with a CharArrayPointer. Each ReadLine returns the next
 * line's name/value pairs.
 */
package com.briroto.platform;

import android.content.Context;

import com.briroto.platform.common.CharArrayPointer;
import com.briroto.platform.common.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class GFile
{
    private FileOutputStream    m_oOutputStream;
    private CharArrayPointer    m_cap;

    public GFile()
    {
        m_oOutputStream = null;
        m_cap = null;
    }

    public boolean OpenForOutput(String strName)
    {
        Close();

        try
        {
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            m_oOutputStream = Platform.m_oContext.openFileOutput(strName + ".txt", Context.MODE_PRIVATE);
            if (null != m_oOutputStream)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }

        return false;
    }

    public boolean OpenForInput(String strName)
    {
        Close();

        try
        {
            // A missing or unreadable file gives null here, so the method returns false and keeps
            // no buffer.
            byte[] abFile = ReadFileToByteArray(strName);
            if (null != abFile)
            {
                m_cap = new CharArrayPointer(abFile);
                return true;
            }
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }

        return false;
    }

    public void Close()
    {
        if (null != m_oOutputStream)
        {
            try
            {
                m_oOutputStream.close();
            }
            catch (Exception ex)
            {
                Helpers.Log(ex);
            }

            // Cleared even when close throws, so a later Open starts from a clean state.
            m_oOutputStream = null;
        }

        m_cap = null;
    }

    public boolean WriteLine(String strLine)
    {
        if (null != m_oOutputStream)
        {
            try
            {
                // getBytes uses the platform default charset, and each line ends in CRLF. Returns
                // false when no output is open or the write fails.
                m_oOutputStream.write(strLine.getBytes());
                m_oOutputStream.write("\r\n".getBytes());
                return true;
            }
            catch (Exception ex)
            {
                Helpers.Log(ex);
            }
        }

        return false;
    }

    public Vector ReadLine()
    {
        Vector listNameValues = null;
        // Lines that parse to no pairs are skipped. Null is returned only when the buffer ends or
        // no input is open.
        while ((null == listNameValues) && (null != m_cap) && (false == m_cap.IsEnd()))
        {
            listNameValues = Helpers.ParseNameValuePairs(m_cap);
            if (listNameValues.isEmpty())
            {
                listNameValues = null;
            }

            // Drops whatever is left on this line, even if the parser stopped early, before
            // skipping whitespace for the next parse.
            while (!m_cap.IsLineEnd())
            {
                m_cap.Inc();
            }

            while (m_cap.IsSpace())
            {
                m_cap.Inc();
            }
        }

        return listNameValues;
    }

    public static byte[] ReadFileToByteArray(String strName)
    {
        File oFile = Platform.m_oContext.getFileStreamPath(strName + ".txt");
        return ReadFileToByteArray(oFile);
    }

    public static byte[] ReadFileToByteArray(File oFile)
    {
        byte abBytes[] = null;
        FileInputStream oStream = null;

        try
        {
            // File.length returns 0 for a missing file; FileInputStream then throws, and the
            // result becomes null.
            int nLength = (int) oFile.length();
            abBytes = new byte[nLength];

            oStream = new FileInputStream(oFile);
            int nBytesRead = 0;
            int nBytesToRead = nLength;

            // read may return fewer bytes than asked, so the loop repeats until the buffer is
            // full. An early end of stream leaves the remaining bytes as zero.
            while (nBytesRead < nLength)
            {
                nBytesToRead = nLength - nBytesRead;
                int nResult = oStream.read(abBytes, nBytesRead, nBytesToRead);
                if (nResult < 0)
                {
                    break;
                }
                else
                {
                    nBytesRead += nResult;
                }
            }
        }
        catch (Exception ex)
        {
            Helpers.Log("ReadFileToByteArray failed to read " + oFile.getAbsolutePath());
            abBytes = null;
        }
        finally
        {
            if (null != oStream)
            {
                try
                {
                    oStream.close();
                }
                catch (Exception ex)
                {
                    Helpers.Log(ex);
                }
            }
        }

        return abBytes;
    }
}
