/*
 * Stores one GPrimitive as JSON text in a single file inside a GDirectory. openStorage, or
 * startFromBriroto, resolves the directory, creating it if opening fails, and builds the file name
 * from prefix and id. load, save, hasFile and remove then act on that file. Each does nothing, or
 * returns null or false, while the directory is null, as after stop or a failed open. Static
 * helpers do the same read, write, exists and delete steps for callers holding their own
 * directory.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GStorageUnit;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class FileStorageUnit implements GStorageUnit
{
    public GDirectory directory;
    public String fileName;

    /**
     * Each part that Helpers.isEmpty accepts is followed by an underscore, and suffix always ends
     * the name: ("app", "42", "cfg") gives app_42_cfg, and (null, "42", "cfg") gives 42_cfg.
     */
    public static String joinNameParts(String prefix, String id, String suffix)
    {
        StringBuilder builder = new StringBuilder(128);

        if (!Helpers.isEmpty(prefix)) {
            builder.append(prefix);
            builder.append('_');
        }

        if (!Helpers.isEmpty(id)) {
            builder.append(id);
            builder.append('_');
        }

        return builder.append(suffix).toString();
    }

    public static GPrimitive readPrimitive(GDirectory directory, String fileName)
    {
        String jsonText = directory.readText(fileName);

        // Empty text returns null without invoking the JSON parser.
        if (Helpers.isEmpty(jsonText))
        {
            return null;
        }

        return JsonSerializer.toPrimitive(jsonText);
    }

    @Override
    public GPrimitive load()
    {
        if (null != directory)
        {
            return readPrimitive(directory, fileName);
        }

        return null;
    }

    public boolean hasFile()
    {
        if (null != directory)
        {
            return fileExists(directory, fileName);
        }

        return false;
    }

    @Override
    public void remove()
    {
        if (null != directory)
        {
            directory.deleteFile(fileName);
        }
    }

    @Override
    public void save(GPrimitive prim)
    {
        if (null != directory)
        {
            writePrimitive(directory, fileName, prim);
        }
    }

    public void stop()
    {
        directory = null;
        // Clearing directory makes every instance method inert until openStorage runs again.
        fileName = null;    
    }

    public void startFromBriroto(GBrirotoPrivate briroto, String directoryPath, String id)
    {
        openStorage(briroto.getContextHolder(), briroto.getPrefix(), directoryPath, id);
    }

    public static void writePrimitive(GDirectory directory, String fileName, GPrimitive prim)
    {
        directory.writeText(fileName, JsonSerializer.toString(prim));
    }

    public static boolean fileExists(GDirectory directory, String fileName)
    {
        return directory.hasFile(fileName);
    }

    public static boolean deleteStoredFile(GBrirotoPrivate briroto, String directoryPath, String id)
    {
        // Builds the same name openStorage would, so it targets the file a unit with this prefix
        // and id uses. Unlike openStorage, it never creates the directory and returns false when
        // opening fails.
        String fileName = buildFileName(briroto.getPrefix(), id);
        GDirectory directory = HalFactory.openDirectory(briroto.getContextHolder().getContext(), directoryPath, true);
        if (null == directory)
        {
            return false;
        }
        return directory.deleteFile(fileName);
    }

    public static String buildFileName(String prefix, String id)
    {
        StringBuilder storageFileBuilder = new StringBuilder(128);
        if (!Helpers.isEmpty(prefix))
        {
            storageFileBuilder.append(prefix);
            storageFileBuilder.append('_');
        }

        // The id is appended as is, so prefix app and id user give app_user.dat, and an empty
        // prefix gives user.dat.
        return storageFileBuilder.append(id).append(".dat").toString();
    }

    public void openStorage(GContextHolder ch, String prefix, String directoryPath, String id)
    {
        String fileName = buildFileName(prefix, id);
        // Open storage
        GDirectory directory = HalFactory.openDirectory(ch.getContext(), directoryPath, true);
        if (null == directory)
        {
            // Creation is tried only after opening fails, so an existing directory is reused.
            directory = HalFactory.createDirectory(ch.getContext(), directoryPath, true);
            if (null == directory)
            {
                // Neither opening nor creating the directory worked
                BrirotoUtils.logDebug(5, "[StorageUnit.start] Failed to open/create directory ", directoryPath);
            }
        }

        // directory can still be null here, and then the instance methods all skip their file
        // work.
        this.directory = directory;
        this.fileName = fileName;
    }
}
