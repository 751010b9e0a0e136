/*
 * Runs in two modes chosen by whether currentFile is null. With no file open, update lists the
 * folder with readable sizes, and taps open a file. With a file open, getItemCount returns
 * pageCount, and getItemView seeks to and reads each page only when its row is built. The opened
 * path is stored through the explorer's putUserData, so onResume reopens it, while onPause closes
 * the handle. The back key closes the file and rebuilds the list. Dividers are hidden for pages
 * and restored from dividerHeight, which onResume captures.
 */
package com.briroto.android.debug.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briroto.android.debug.ActivityOMExplorer;
import com.briroto.android.debug.R;
import com.briroto.android.lib.Debug;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Vector;

import unnamed.FileNameComparator;

/**
 * Lists files in the app's files/briroto/ data folder. Tapping one opens it, and the rows switch
 * to showing its content in 1024-byte pages.
 */
public class ActivityOMFiles extends ActivityOMListBase
{
    public static final FileNameComparator FILE_NAME_COMPARATOR = new FileNameComparator(5);

    public String              currentFileName;
    public int                 pageCount;
    public RandomAccessFile    currentFile;
    public String              basePath;
    public int                 dividerHeight;
    /**
     * One buffer serves every row, and each getItemView call overwrites it, so rows keep only the
     * String made from it.
     */
    public final byte[]        buffer = new byte[1024];

    public final void openFile(String target) throws Exception
    {
        // Closing first keeps at most one file handle open at a time.
        closeFile();
        currentFile = new RandomAccessFile(target, "r");
        // Page count rounds up; for example, a 2500-byte file has 2 full pages plus 452 bytes,
        // making 3, and an empty file gives 0.
        pageCount = (int)(currentFile.length() / buffer.length);
        if ((currentFile.length() % buffer.length) > 0)
        {
            ++pageCount;
        }
        currentFileName = new File(target).getName();
        updateCaption();
        // A file is open at this point, so the divider height is set to 0 and pages read as
        // continuous text.
        getListView().setDividerHeight((currentFile != null) ? 0 : dividerHeight);
    }

    public final void closeFile()
    {
        if (currentFile != null)
        {
            try
            {
                currentFile.close();
            }
            catch (Exception ex)
            {
                Debug.ex(ex, false);
            }
            currentFile = null;
        }
        // updateCaption only runs when a name was set, so repeated closes do nothing more.
        pageCount = 0;
        if (currentFileName != null)
        {
            currentFileName = null;
            updateCaption();
        }
    }

    @Override
    public final void updateCaption()
    {
        if ((currentFileName != null) && (currentFileName.length() > 0))
        {
        }
    }

    @Override
    public final int getItemCount()
    {
        // The row count switches between pages and directory entries with the mode.
        return (currentFile != null) ? pageCount : items.size();
    }

    @Override
    public final View getItemView(int position, LayoutInflater inflater)
    {
        final byte[] buffer = this.buffer;
        final View v = inflater.inflate(R.layout.files_list_item, null);
        final TextView nameTextView = (TextView)v.findViewById(R.id.nameTextView);
        final TextView sizeTextView = (TextView)v.findViewById(R.id.sizeTextView);
        if (currentFile != null)
        {
            v.setBackgroundColor(0xffffffff);
            sizeTextView.setVisibility(View.GONE);
            try
            {
                // Seeks to the start of the page. The last page can read fewer than 1024 bytes,
                // which is why bytesRead bounds the String. Bytes are decoded with the platform
                // default charset.
                currentFile.seek(position * buffer.length);
                int bytesRead = currentFile.read(buffer);
                String text = new String(buffer, 0, bytesRead);
                nameTextView.setText(text);
            }
            catch (Exception ex)
            {
                Debug.ex(ex, false);
            }
        }
        else
        {
            final ItemInfo item = (ItemInfo)items.elementAt(position);
            String title = item._title;
            final int length = title.length();
            // Names over 200 characters show their first 200 followed by "...".
            if (length > 200)
            {
                nameTextView.setText(title.substring(0, 200) + "...");
            }
            else
            {
                nameTextView.setText(title);
            }
            sizeTextView.setText(item._data);
        }
        return v;
    }

    @Override
    public boolean canProcessBackKey()
    {
        // The back key is taken only while a file is open; in list mode it goes to the default
        // handling.
        return (currentFile != null);
    }

    @Override
    public void processBackKey()
    {
        try
        {
            if (currentFile != null)
            {
                closeFile();
                // Clearing the stored path keeps onResume from reopening the file.
                ActivityOMExplorer._this.putUserData(null);
                update();
            }
        }
        catch (Exception ex)
        {
            Debug.ex(ex, false);
            Toast.makeText(this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPause()
    {
        // Only the handle is closed here; the stored path remains, so onResume reopens the same
        // file.
        closeFile();
        getListView().setDividerHeight(dividerHeight);
        super.onPause();
    }

    @Override
    public void update() throws Exception
    {
        final ListView listView = getListView();
        listView.setDividerHeight((currentFile != null) ? 0 : dividerHeight);
        if (currentFile == null)
        {
            final Vector items = this.items;
            items.clear();
            try
            {
                // The folder is files/briroto/ under the app's data directory; basePath also
                // prefixes names in onListItemClick.
                basePath = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.dataDir + "/files/briroto/";
                final String[] files = (new File(basePath)).list();
                if (files != null)
                {
                    Arrays.sort(files, FILE_NAME_COMPARATOR);
                    for (int i = 0; i < files.length; ++i)
                    {
                        final ItemInfo item = new ItemInfo();
                        try
                        {
                            final long length = (new File(basePath + files[i])).length();
                            // For example, 500 bytes shows "500 b", 1536 bytes rounds 1.5 up to "2
                            // kb", and 3145728 bytes shows "3.0 mb".
                            if (length < 1024)
                            {
                                item._data = Long.toString(length) + " b";
                            }
                            else if (length < (1024 * 1024))
                            {
                                item._data = Integer.toString(Math.round(length / 1024.0f)) + " kb";
                            }
                            else
                            {
                                item._data = String.format("%.01f mb", length / (1024.0f * 1024.0f));
                            }
                            item._title = files[i];
                            items.add(item);
                        }
                        catch (Exception ex)
                        {
                            Debug.ex(ex, false);
                        }
                    }
                }
            }
            finally
            {
                // The adapter is notified even when listing throws, so the cleared list is still
                // shown.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onResume()
    {
        final ListView listView = getListView();
        // onPause has restored the original divider height by now, so this captures the height
        // meant for list mode.
        dividerHeight = listView.getDividerHeight();
        String target = (String)ActivityOMExplorer._this.getUserData();
        if (target != null)
        {
            try
            {
                openFile(target);
            }
            catch (Exception ex)
            {
                // On failure the stored path is cleared, so the next resume does not try the same
                // file again.
                closeFile();
                ActivityOMExplorer._this.putUserData(null);
                Debug.ex(ex, false);
                Toast.makeText(this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        super.onResume();
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id)
    {
        if (currentFile == null)
        {
            // Clicks outside the item range are ignored.
            if ((position < 0) || (position >= items.size()))
            {
                // Do nothing.
            }
            else
            {
                try
                {
                    ItemInfo item = (ItemInfo)items.elementAt(position);
                    String target = basePath + item._title;
                    openFile(target);
                    // The path is stored only after openFile succeeds, so a file that fails to
                    // open is never saved for reopening.
                    ActivityOMExplorer._this.putUserData(target);
                    adapter.notifyDataSetChanged();
                    // A newly opened file starts at its first page.
                    getListView().setSelectionFromTop(0, 0);
                }
                catch (Exception ex)
                {
                    try
                    {
                        closeFile();
                        ActivityOMExplorer._this.putUserData(null);
                        // Falls back to a fresh directory listing; a failure here is only logged,
                        // and the original error is still reported.
                        update();
                    }
                    catch (Exception ex1)
                    {
                        Debug.ex(ex1, false);
                    }
                    Debug.ex(ex, false);
                    Toast.makeText(this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        super.onListItemClick(l, v, position, id);
    }
}
