/*
 * Lays out the recipient grid: each non-empty list in TicketCache becomes one row and each of its
 * entries a column. Row numbers and counts are static, so every adapter instance and the static
 * getTicketForCoordinate share one mapping. Each setup method stores one list's length, recomputes
 * every row number, refreshes the pager and then calls the activity's grid-ready listener, so rows
 * appear one list at a time as results arrive. Each fragment gets its category code from
 * getRowIndex, and displayRowCategory needs setContext and setRowChangeListener called first.
 */
package com.briroto.android.briroto.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.util.TicketCache;
import com.briroto.android.hal.GVector;

public class RecipientViewPagerAdapter extends FragmentGridPagerAdapter {

    /**
     * Is -1 while that list has no entries. It is compared against grid row
     * numbers.
     */
    private static int favoritesRowIndex = -1;
    private static int recentsRowIndex = -1;
    private static int callLogRowIndex = -1;
    private static int calendarRowIndex = -1;
    private static int socialRowIndex = -1;
    private static int phoneRowIndex = -1;

    /**
     * Counts are read from TicketCache only in the setup methods, so a list whose setup was never
     * called counts as zero and gets no row.
     */
    private static int favoritesCount = 0;
    private static int recentsCount = 0;
    private static int callLogCount = 0;
    private static int calendarCount = 0;
    private static int socialCount = 0;
    private static int phoneCount = 0;

    private Context context;
    private RowChangeListener rowChangeListener;

    public RecipientViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getFragment(int row, int column) {
        // Each call builds a new fragment; the second argument is the list's category code, not
        // the grid row.
        return RecipientFragment.newInstance(RecipientViewPagerAdapter.getTicketForCoordinate(row, column), getRowIndex(row));
    }

    @Override
    public int getRowCount() {
        int numberOfRows = 0;

        // One row per list with at least one entry; for example, favorites 2, calendar 5 and all
        // others 0 give 2 rows.
        numberOfRows += ((favoritesCount > 0) ? 1 : 0);
        numberOfRows += ((recentsCount > 0) ? 1 : 0);
        numberOfRows += ((callLogCount > 0) ? 1 : 0);
        numberOfRows += ((calendarCount > 0) ? 1 : 0);
        numberOfRows += ((socialCount > 0) ? 1 : 0);
        numberOfRows += ((phoneCount > 0) ? 1 : 0);

        return numberOfRows;
    }

    @Override
    public int getColumnCount(int row) {
        int numberOfColumns = 0;

        // A row that matches no index gets zero columns; -1 never equals a real row.
        if (favoritesRowIndex == row) {
            numberOfColumns = favoritesCount;
        } else if (recentsRowIndex == row) {
            numberOfColumns = recentsCount;
        } else if (callLogRowIndex == row) {
            numberOfColumns = callLogCount;
        } else if (calendarRowIndex == row) {
            numberOfColumns = calendarCount;
        } else if (socialRowIndex == row) {
            numberOfColumns = socialCount;
        }  else if (phoneRowIndex == row) {
            numberOfColumns = phoneCount;
        }

        return numberOfColumns;
    }

    public void setContext(Context ctxt) {
        context = ctxt;
    }

    public void setupFavorites(RecipientActivity.GridReadyListener gridReadyListener) {
        favoritesCount = TicketCache.getFavorites().length();
        notifyGridReady(gridReadyListener);
    }

    public void setupRecents(RecipientActivity.GridReadyListener gridReadyListener) {
        recentsCount = TicketCache.getRecents().length();
        notifyGridReady(gridReadyListener);
    }

    public void setupCallLogs(RecipientActivity.GridReadyListener gridReadyListener) {
        callLogCount = TicketCache.getCallLog().length();
        notifyGridReady(gridReadyListener);
    }

    public void setupCalendar(RecipientActivity.GridReadyListener gridReadyListener) {
        calendarCount = TicketCache.getCalendarEvents().length();
        notifyGridReady(gridReadyListener);
    }

    public void setupSocial(RecipientActivity.GridReadyListener gridReadyListener) {
        socialCount = TicketCache.getSocial().length();
        notifyGridReady(gridReadyListener);
    }

    public void setupPhoneFavorites(RecipientActivity.GridReadyListener gridReadyListener) {
        phoneCount = TicketCache.getPhoneFavorites().length();
        notifyGridReady(gridReadyListener);
    }

    /**
     * Indices are reassigned before notifyDataSetChanged so the pager's row and column queries see
     * the new layout, and the listener runs last so it reads the final row count.
     */
    private void notifyGridReady(RecipientActivity.GridReadyListener gridReadyListener) {
        assignRowIndices();
        notifyDataSetChanged();
        gridReadyListener.onGridReady();
    }

    public static GTicket getTicketForCoordinate(int row, int column) {
        GVector<GTicket> tickets = null;
        GTicket ticket = null;

        if (favoritesRowIndex == row) {
            tickets = TicketCache.getFavorites();
        } else if (recentsRowIndex == row) {
            tickets = TicketCache.getRecents();
        } else if (callLogRowIndex == row) {
            tickets = TicketCache.getCallLog();
        } else if (calendarRowIndex == row) {
            tickets = TicketCache.getCalendarEvents();
        } else if (socialRowIndex == row) {
            tickets = TicketCache.getSocial();
        } else if (phoneRowIndex == row) {
            tickets = TicketCache.getPhoneFavorites();
        }

        // A column past the end of the list, or a row matching no list, yields null.
        if ( null != tickets && tickets.length() > column ) {
            ticket = tickets.get(column);
        }

        return ticket;
    }

    /**
     * Maps a grid row back to a fixed category code: 0 favorites, 1 recents, 2 call log, 3
     * calendar, 4 social, 5 phone favorites, or -1 for no match. RecipientFragment uses this code
     * for its icon and first line.
     */
    private int getRowIndex(int row) {
        int rowIndex = -1;

        if (favoritesRowIndex == row) {
            rowIndex = 0;
        } else if (recentsRowIndex == row) {
            rowIndex = 1;
        } else if (callLogRowIndex == row) {
            rowIndex = 2;
        } else if (calendarRowIndex == row) {
            rowIndex = 3;
        } else if (socialRowIndex == row) {
            rowIndex = 4;
        } else if (phoneRowIndex == row) {
            rowIndex = 5;
        }

        return rowIndex;
    }

    public void displayRowCategory(int row) {
        String category = null;
        Drawable drawable = null;

        if (favoritesRowIndex == row) {
            category = context.getString(R.string.favorites_label);
            drawable = context.getResources().getDrawable(R.drawable.ic_favorite_glympses);
        }
        else if(recentsRowIndex == row) {
            category = context.getString(R.string.recents_label);
            drawable = context.getResources().getDrawable(R.drawable.ic_list_history);
        }
        else if(callLogRowIndex == row) {
            category = context.getString(R.string.call_log_label);
            drawable = context.getResources().getDrawable(R.drawable.ic_list_recent);
        }
        else if(calendarRowIndex == row) {
            category = context.getString(R.string.calendar_label);
            drawable = context.getResources().getDrawable(R.drawable.ic_list_calendar);
        }
        else if (socialRowIndex == row) {
            // Social rows get no drawable, so the banner shows text only.
            category = context.getString(R.string.social_label);
        }
        else if (phoneRowIndex == row) {
            category = context.getString(R.string.phone_favorites_label);
            drawable = context.getResources().getDrawable(R.drawable.ic_list_favorites);
        }

        // rowChangeListener must be set by now; an unmatched row passes a null category and a null
        // drawable.
        rowChangeListener.onRowChange(category, drawable);
    }

    /**
     * Rows are assigned in the order favorites, phone favorites, recents, call log, calendar,
     * social, skipping empty lists. For example, favorites 0, phone favorites 3, recents 5 and the
     * others 0 give phone favorites row 0 and recents row 1, with the rest at -1.
     */
    private void assignRowIndices() {
        int currentIndex = 0;
        // Resetting all six to -1 first makes a list that has become empty lose its row.
        favoritesRowIndex = recentsRowIndex = callLogRowIndex = -1;
        calendarRowIndex = socialRowIndex = phoneRowIndex = -1;

        if (favoritesCount > 0) {
            //the Favorites (if exists) should always be the first row
            favoritesRowIndex = currentIndex++;
        }

        if (phoneCount > 0) {
            //the Phone Favorites should always be the second row, unless there are no Favorites
            phoneRowIndex = currentIndex++;
        }

        if (recentsCount > 0) {
            //the Recents (if exists) should be the third row, unless there are no Favorites or phone favorites
            recentsRowIndex = currentIndex++;
        }

        if (callLogCount > 0) {
            //the Call Log (if exists) row should be next
            callLogRowIndex = currentIndex++;
        }

        //If calendar and/or social exists, set the row indices
        if (calendarCount > 0) {
            calendarRowIndex = currentIndex++;
        }
        if (socialCount > 0) {
            socialRowIndex = currentIndex++;
        }
    }

    public void setRowChangeListener(RowChangeListener listener) {
        rowChangeListener = listener;
    }

    public interface RowChangeListener {
        void onRowChange(String category, Drawable drawable);
    }
}
