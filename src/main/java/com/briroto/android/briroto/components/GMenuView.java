package com.briroto.android.briroto.components;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.firebase.analytics.GButtonSummaryEvent;
import com.briroto.android.lib.GCalendarEvent;

/**
 * The G-button "create" menu, shown as a bottom sheet of the main activity. Its rows are rebuilt
 * each time it opens: share and request location, the favorites (first three, plus "add"), and
 * the calendar (first three timed events, or a row asking for the calendar permission). Taps go
 * to menuListener. During onboarding a tip is shown above the rows.
 */
public class GMenuView extends LinearLayout {

    public interface GMenuListener {
        void onSendCalendar(GCalendarEvent gCalendarEvent);
        void onViewCalendar();
        void onCalendarPermission();
        void onNewFavorite();
        void onViewFavorites();
        void onSendFavorite(GTicket ticket);
        void onShareLocation();
        void onRequestLocation();
    }

    /**
     * At most this many favorites and calendar events are listed.
     */
    private static final int MAX_ITEMS = 3;

    public GMenuListener menuListener;
    private final TextView _tip;
    private final LinearLayout _actionList;

    public GMenuView(Context context) {
        this(context, null);
    }

    public GMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Clicks on the sheet itself must not fall through to the map below.
        setClickable(true);

        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.backgroundCardColor, value, true)) {
            setBackgroundColor(value.data);
        }

        int padding = G.get().DpToPixelSize(16.0f);
        _tip = new TextView(context);
        _tip.setText(R.string.tip_g_menu_open);
        _tip.setPadding(padding, padding, padding, padding);
        _tip.setVisibility(GONE);
        addView(_tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _actionList = new LinearLayout(context);
        _actionList.setOrientation(VERTICAL);
        addView(_actionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnboarding(boolean onboarding) {
        _tip.setVisibility(onboarding ? VISIBLE : GONE);
    }

    /**
     * Called as the sheet opens (true) or closes (false). Opening rebuilds the rows; closing ends
     * the G-button analytics session.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            refreshItems();
        } else {
            GButtonSummaryEvent.instance().saveEvent();
        }
    }

    private void refreshItems() {
        _actionList.removeAllViews();

        addAction(G.getStr(R.string.share_location), R.drawable.share_location_icon, R.color.primary, R.color.briroto_white_text, "Share", new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onShareLocation();
            }
        });
        addAction(G.getStr(R.string.request_location), R.drawable.request_location_icon, R.color.g_menu_light, R.color.briroto_white_text, "Request", new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onRequestLocation();
            }
        });

        addAction(G.getStr(R.string.quick_header_favorites), R.drawable.ic_star_orange, 0, 0, "Favorites", new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onViewFavorites();
            }
        });
        GArray<GTicket> favorites = G.get().getBriroto().getFavoritesManager().getFavorites();
        for (int i = 0; i < MAX_ITEMS && i < favorites.length(); i++) {
            final GTicket favorite = favorites.at(i);
            addAction(H.getTicketName(favorite), R.drawable.ic_star_orange, 0, 0, "Favorite", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListener.onSendFavorite(favorite);
                }
            });
        }
        addAction(G.getStr(R.string.add_favorite), R.drawable.ic_add_black_24dp, 0, 0, "Add Favorite", new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onNewFavorite();
            }
        });

        addAction(G.getStr(R.string.tab_calendar), R.drawable.calendar_month, 0, 0, "Calendar", new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onViewCalendar();
            }
        });
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR)) {
            addAction(G.getStr(R.string.quick_calendar_instructions), R.drawable.ic_event_black_24dp, 0, 0, "Calendar Permission", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListener.onCalendarPermission();
                }
            });
        } else {
            int count = 0;
            for (final GCalendarEvent event : G.get().getCalendarManager().getEvents()) {
                if (count >= MAX_ITEMS) {
                    break;
                }
                // All-day events are left out, as in the calendar screen.
                if (!event.isAllDay()) {
                    count++;
                    addAction(event.getTitle(), R.drawable.ic_event_black_24dp, 0, 0, "Calendar Event", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.onSendCalendar(event);
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds one row. A colour of 0 keeps the row's default background or text colour. The name is
     * recorded as the G-button action before the click is handed on.
     */
    private void addAction(String name, int iconRes, int bgColorRes, int textColorRes, final String actionName, final OnClickListener click) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_g_action, _actionList, false);
        View actionView = row.findViewById(R.id.action_view);
        ImageViewEx icon = row.findViewById(R.id.action_icon);
        TextView text = row.findViewById(R.id.action_name);

        icon.setImageResource(iconRes);
        text.setText(name);
        if (0 != bgColorRes) {
            actionView.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), bgColorRes)));
        }
        if (0 != textColorRes) {
            text.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        }
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GButtonSummaryEvent.instance().setAction(actionName);
                if (null != menuListener) {
                    click.onClick(v);
                }
            }
        });
        _actionList.addView(row);
    }
}
