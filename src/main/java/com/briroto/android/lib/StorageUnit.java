/*
 * Persists a single data tree as JSON text in one file of a platform directory. start resolves the
 * directory, creating it if opening fails, and fixes the file name as prefix_filename.dat. save,
 * load, hasFile and remove then act on that file until stop clears both. If no directory could be
 * obtained, or start was never called, save and remove do nothing, load returns null and hasFile
 * returns false. Static helpers offer the same operations to callers holding their own directory
 * and name.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GStorageUnit;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class StorageUnit implements GStorageUnit
{
    public StorageUnit()
    {
    }

    public void start(GBrirotoPrivate briroto, String dirname, String filename)
    {
        start(briroto.getContextHolder(), briroto.getPrefix(), dirname, filename);
    }

    public void start(GContextHolder contextHolder, String prefix, String dirname, String filename)
    {
        _root = HalFactory.openDirectory(contextHolder.getContext(), dirname, true);
        if (_root == null)
        {
            _root = HalFactory.createDirectory(contextHolder.getContext(), dirname, true);
            // Failure is only logged. _root stays null and the instance methods fall back to their
            // do-nothing results.
            if (_root == null)
                Debug.log(5, "[StorageUnit.start] Failed to open/create directory " + dirname);
        }
        _filename = formatFilename(prefix, filename);
    }

    public void stop()
    {
        _root = null;
        _filename = null;
    }

    @Override
    public void save(GPrimitive contents)
    {
        if (_root != null)
            save(_root, _filename, contents);
    }

    @Override
    public GPrimitive load()
    {
        return (_root != null) ? load(_root, _filename) : null;
    }

    public boolean hasFile()
    {
        return (_root != null) ? hasFile(_root, _filename) : false;
    }

    @Override
    public void remove()
    {
        if (_root != null)
            _root.deleteFile(_filename);
    }

    public static GPrimitive load(GDirectory root, String filename)
    {
        GPrimitive p = null;
        String data = root.readText(filename);
        // Empty or absent text yields null without a parse attempt.
        if (!Helpers.isEmpty(data))
        {
            p = JsonSerializer.toPrimitive(data);
        }
        return p;
    }

    public static void save(GDirectory root, String filename, GPrimitive contents)
    {
        String data = JsonSerializer.toString(contents);
        root.writeText(filename, data);
    }

    public static boolean hasFile(GDirectory root, String filename)
    {
        return root.hasFile(filename);
    }

    /**
     * Builds the prefixed name itself, so it can delete the file without a started instance. It
     * returns false when the directory cannot be opened.
     */
    public static boolean remove(GBrirotoPrivate briroto, String dirname, String filename)
    {
        String file = formatFilename(briroto.getPrefix(), filename);
        GDirectory root = HalFactory.openDirectory(briroto.getContextHolder().getContext(), dirname, true);
        return (root != null) ? root.deleteFile(file) : false;
    }

    /**
     * A non-empty prefix is joined with an underscore. Prefix "p" and filename "social_v2" give
     * "p_social_v2.dat", while a null or empty prefix gives "social_v2.dat".
     */
    public static String formatFilename(final String prefix, final String filename)
    {
        StringBuilder file = new StringBuilder(128);
        if (!Helpers.isEmpty(prefix))
        {
            file.append(prefix);
            file.append('_');
        }
        file.append(filename);
        file.append(".dat");
        return file.toString();
    }

    /**
     * Joins prefix and keyBase the same way as formatFilename, but adds no extension. Prefix "p",
     * an empty keyBase and filename "x" give "p_x".
     */
    public static String formatKey(final String prefix, final String keyBase, final String filename)
    {
        StringBuilder file = new StringBuilder(128);
        if (!Helpers.isEmpty(prefix))
        {
            file.append(prefix);
            file.append('_');
        }
        if (!Helpers.isEmpty(keyBase))
        {
            file.append(keyBase);
            file.append('_');
        }
        file.append(filename);
        return file.toString();
    }

    ////////////////////////////////////////////////////////////////
    // INTERNAL                                                   //
    ////////////////////////////////////////////////////////////////

    private GDirectory _root;
    private String _filename;
}
