/*
 * Gives read, write, list and delete access to files inside a single directory that is resolved
 * once at construction. Each single-file call builds a File from m_dir and the given name. The
 * text calls pass through the binary calls using UTF-8. tryOpen and openDirectory behave
 * identically: they build an instance and return it only if the directory exists after any
 * creation, otherwise null.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.os.Environment;

import com.briroto.android.lib.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;


/**
 * Directory under the app's private files area (getBasePath plus optional subdir) or under
 * external storage in Android/data/<package>/cache/briroto. Every operation catches exceptions and
 * reports failure as false, null or an empty list.
 */
public class FileDirectory implements GDirectory
{
    public File m_dir = null;

    public FileDirectory(Context ctx, String subdir, boolean internal, boolean create)
    {
        if (internal) {
            String path = getBasePath(ctx);
            if (!Helpers.isEmpty(subdir)) {
                path = path + "/" + subdir;
            }
            m_dir = new File(path);
        } else {
            // The Android/data path is resolved as a child of the external storage root, and its
            // leading slash is joined to that root.
            File ext = Environment.getExternalStorageDirectory();
            String path = "/Android/data/" + ctx.getPackageName() + "/cache/briroto";
            if (!Helpers.isEmpty(subdir)) {
                path = path + "/" + subdir;
            }
            m_dir = new File(ext, path);
        }
        if (create) {
            try {
                // mkdirs also returns false when the directory already exists, so its result is
                // not checked. exists() later tells whether the directory is usable.
                m_dir.mkdirs();
            } catch (Throwable t) {
                Debug.ex(t, false);
            }
        }
    }

    @Override
    public boolean deleteFile(String filename)
    {
        try {
            File f = new File(m_dir, filename);
            // delete returns false for a missing file and for a non-empty directory.
            return f.delete();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public GVector<String> getContents()
    {
        GVector<String> contents = new GVector<String>();
        try {
            File[] files = m_dir.listFiles();
            // listFiles returns null when m_dir is not a readable directory, which yields an empty
            // list.
            if (null != files) {
                for (File f : files) {
                    String name = f.getName();
                    if (!Helpers.isEmpty(name)) {
                        contents.add(name);
                    }
                }
            }
        } catch (Throwable t) {
            // Do nothing.
        }
        return contents;
    }

    @Override
    public boolean hasFile(String filename)
    {
        try {
            File f = new File(m_dir, filename);
            // isFile is false for subdirectories, so only regular files count.
            return f.isFile();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public byte[] readBinary(String filename)
    {
        FileInputStream stream = null;
        byte[] data = null;
        try {
            File f = new File(m_dir, filename);
            if (!f.isFile()) {
                return null;
            }
            // The buffer is sized from the length reported before reading.
            int length = (int)f.length();
            data = new byte[length];

            stream = new FileInputStream(f);
            int pos = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full. At end of stream it stops early, leaving the remaining bytes zero.
            while (pos < length) {
                int count = stream.read(data, pos, length - pos);
                if (count < 0) {
                    break;
                }
                pos += count;
            }
        } catch (Throwable t) {
            Debug.ex(t, false);
            // On any error the method returns null, never a partially read buffer.
            data = null;
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (Throwable t) {
                    Debug.ex(t, false);
                }
            }
        }
        return data;
    }

    @Override
    public String readText(String filename)
    {
        String s = null;
        try {
            byte[] data = readBinary(filename);
            if (null != data) {
                s = new String(data, "UTF-8");
            }
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
        return s;
    }

    @Override
    public boolean writeBinary(String filename, byte[] buf, int length)
    {
        boolean success = false;
        FileOutputStream stream = null;
        try {
            File f = new File(m_dir, filename);
            // A missing file is created first. Failure to create it is logged and reported as
            // false without opening a stream.
            if (!f.exists() && !f.createNewFile()) {
                Debug.log(Debug.ERROR, "Failed to create file " + f.getAbsolutePath());
            } else {
                // Opening the stream truncates any existing content, so the file ends up holding
                // exactly the bytes written.
                stream = new FileOutputStream(f);
                // Only the first length bytes of buf are written. A length beyond the array
                // throws, and the exception is caught and reported as false.
                stream.write(buf, 0, length);
                success = true;
            }
        } catch (Throwable t) {
            Debug.ex(t, false);
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (Throwable t) {
                    Debug.ex(t, false);
                }
            }
        }
        return success;
    }

    @Override
    public boolean writeText(String filename, String text)
    {
        boolean success = false;
        try {
            // A null text throws here and is reported as false.
            byte[] data = text.getBytes("UTF-8");
            success = writeBinary(filename, data, data.length);
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
        return success;
    }

    public static GDirectory tryOpen(Context ctx, String subdir, boolean internal, boolean create)
    {
        try {
            FileDirectory dir = new FileDirectory(ctx, subdir, internal, create);
            if (dir.exists()) {
                return dir;
            }
        } catch (Throwable t) {
            // Do nothing.
        }
        return null;
    }

    public static GDirectory openDirectory(Context ctx, String subdir, boolean internal, boolean create)
    {
        try {
            FileDirectory dir = new FileDirectory(ctx, subdir, internal, create);
            if (dir.exists()) {
                return dir;
            }
        } catch (Throwable t) {
            // Do nothing.
        }
        return null;
    }

    public final boolean exists() {
        return ((null != m_dir) && m_dir.exists());
    }

    public static String getBasePath(Context ctx) {
        // The internal base is the app's files directory with "/briroto" appended, and an optional
        // subdir goes below it.
        return ctx.getFilesDir().getPath() + "/briroto";
    }
}
