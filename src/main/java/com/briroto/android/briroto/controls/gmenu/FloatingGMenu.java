/*
 * Implements an abstract floating button that expands into a vertical list of action rows and
 * collapses back. The constructor inflates the layout and picks one of two button views from
 * H.isNightMode(), hiding the other. It binds a bottom-up RecyclerView to the shared _actions list
 * and closes the list without animation after the first layout pass. Tapping the button runs
 * openActionList, which fades the button out and reveals the list in a circle. A row tap records
 * the action's label on GButtonSummaryEvent and dispatches its code to a hook that subclasses
 * override. Rows with a ticket load a Picasso image or fall back to an initials avatar, then ask
 * the adapter to redraw themselves.
 */
package com.briroto.android.briroto.controls.gmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.controls.RoundedTransformation;
import com.briroto.android.briroto.firebase.analytics.GButtonSummaryEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class FloatingGMenu extends FrameLayout
{
    /**
     * The button that opens the menu; in night mode this is the dark variant.
     */
    private final ImageView _gButton;
    /**
     * The unused button variant, hidden once in the constructor and not touched again.
     */
    private final ImageView _offButton;
    private GMenuListener _listener;
    /**
     * The same list instance is handed to ActionAdapter, so subclasses edit it in place and then
     * notify _actionAdapter; replacing the reference would disconnect the adapter.
     */
    protected final List<ActionItemViewModel> _actions = new ArrayList<>();
    protected final RecyclerView _actionList;
    protected final ActionAdapter _actionAdapter;
    /**
     * Action codes are distinct ints; each one has a case in ActionItemViewHolder.onClick and a
     * label in actionAsString, so a new code needs both.
     */
    protected static final int MENU_ACTION_ADD_FAVORITE = 5;
    protected static final int MENU_ACTION_ADD_HOME = 8;
    protected static final int MENU_ACTION_ADD_WORK = 9;
    protected static final int MENU_ACTION_FAVORITES = 3;
    protected static final int MENU_ACTION_HOME = 6;
    protected static final int MENU_ACTION_LEAVE_TAG = 12;
    protected static final int MENU_ACTION_REQUEST = 2;
    protected static final int MENU_ACTION_SEND_FAVORITE = 4;
    protected static final int MENU_ACTION_SHARE = 1;
    protected static final int MENU_ACTION_WORK = 7;
    protected static final int MENU_ACTION_SHARE_WITH_TAG = 10;
    protected static final int MENU_ACTION_TELL_ABOUT_TAG = 11;

    /**
     * Implementations rebuild _actions and notify the adapter; FloatingGMenuGroup clears the list,
     * re-adds the defaults and its own rows, then calls notifyDataSetChanged.
     */
    public abstract void refreshItems();

    protected abstract void onRequest();

    protected abstract void onShare();

    public interface GMenuListener
    {
        void onMenuOpened();
        void onMenuClosed();
    }

    /**
     * Non-static so a row model can reach the enclosing view's context, _actions and
     * _actionAdapter when its image arrives.
     */
    public class ActionItemViewModel
    {
        private int _iconRes;
        private int _action;
        private int _bgColorRes;
        private int _textColorRes;
        private GTicket _ticket;
        private String _name;
        /**
         * Kept in a field because Picasso holds targets only weakly; a local Target could be
         * collected before either callback runs.
         */
        private Target _target;
        /**
         * Stays null until the image load succeeds or fails; while null, replaceView shows
         * _iconRes instead.
         */
        private BitmapDrawable _favoriteIcon;

        public ActionItemViewModel(String name, int iconRes, int action)
        {
            this(name, iconRes, action, null);
        }

        /**
         * Defaults to the white-text color as background and black as text color.
         */
        public ActionItemViewModel(String name, int iconRes, int action, GTicket ticket)
        {
            this(name, iconRes, action, ticket, R.color.briroto_white_text, R.color.black);
        }

        public ActionItemViewModel(String name, int iconRes, int action, GTicket ticket, int bgColorRes, int textColorRes)
        {
            _name = name;
            _iconRes = iconRes;
            _action = action;
            _ticket = ticket;
            _bgColorRes = bgColorRes;
            _textColorRes = textColorRes;

            // Only rows tied to a ticket start an image load; all others keep their resource icon.
            if (ticket != null) {
                prefetchFavoriteImage();
            }
        }

        /**
         * One word gives its uppercased first letter; two or more give the first letters of the
         * first and last words, so "ada mary lovelace" gives "AL". The name must not be empty,
         * which generateAvatarFromName checks before calling.
         */
        private String getInitialsForName(String name)
        {
            String[] parts = name.split(" ");

            if (parts.length == 1) {
                return String.valueOf(Character.toUpperCase(parts[0].charAt(0)));
            } else {
                return (new StringBuilder(2))
                        .append(Character.toUpperCase(parts[0].charAt(0)))
                        .append(Character
                                .toUpperCase(parts[parts.length - 1].charAt(0)))
                        .toString();
            }
        }

        private void prefetchFavoriteImage()
        {
            final String name = H.getTicketName(_ticket);
            String searchTxt;

            try {
                // The ticket name goes into the query string UTF-8 encoded; if encoding throws,
                // the raw name is used unencoded.
                searchTxt = URLEncoder.encode(name, "UTF-8");
            } catch (Exception e) {
                searchTxt = name;
            }

            String url = String.format("http://images.example/svc/get_image?searchText=%s", searchTxt);

            // Both completion callbacks set _favoriteIcon and then refresh this row; they run
            // after the constructor has returned, by which time the model may already be in
            // _actions.
            _target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    _favoriteIcon = new BitmapDrawable(FloatingGMenu.this.getContext().getResources(), bitmap);
                    updateItem();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // Fall back to an avatar drawn from the name's initials
                    _favoriteIcon = new BitmapDrawable(FloatingGMenu.this.getContext().getResources(), generateAvatarFromName(name));
                    updateItem();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Picasso.with is the older entry point of the Picasso API; the load is asynchronous
            // and delivers its result to _target.
            Picasso.with(FloatingGMenu.this.getContext())
                    .load(url)
                    .transform(new RoundedTransformation(H.getColorForText(FloatingGMenu.this.getContext(), name)))
                    .into(_target);
        }

        /**
         * Finds this model's current position rather than storing one, because refreshItems can
         * reorder or clear the list. If the model has been removed, indexOf returns -1 and nothing
         * is notified, so a late callback cannot touch a row that now shows another model.
         */
        private void updateItem()
        {
            int index = _actions.indexOf(this);
            if (index >= 0) {
                _actionAdapter.notifyItemChanged(index);
            }
        }

        /**
         * Draws a filled circle in one of nine colors with the name's initials centred in it. The
         * same non-null name always maps to the same color; a null name picks one at random.
         */
        public Bitmap generateAvatarFromName(final String name)
        {
            final int resources[] = {
                    R.color.avatar_bg1,
                    R.color.avatar_bg2,
                    R.color.avatar_bg3,
                    R.color.avatar_bg5,
                    R.color.avatar_bg6,
                    R.color.avatar_bg7,
                    R.color.avatar_bg8,
                    R.color.avatar_bg9,
                    R.color.avatar_bg10
            };
            // A null or blank name yields an empty string, so only the colored circle is drawn.
            final String initials = (name == null || name.trim().isEmpty()) ? "" : getInitialsForName(name);
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            int colorIndex = 0;
            if (name != null) {
                // The hash picks the palette slot: a name hashing to 20 gives 20 % 9 = 2, the
                // third color in the array.
                colorIndex = Math.abs(name.hashCode()) % 9;
            } else {
                colorIndex = (int) (Math.random() * 9);
            }
            paint.setColor(G.get().getResources().getColor(resources[colorIndex]));
            int width = H.dpToPx(24);
            final int radius = width / 2;
            // Forces an even width so the circle fits exactly: if the pixel value were 63, the
            // radius is 31 and the width becomes 62.
            width = radius * 2;
            final Paint textPaint = new Paint();
            // Text size equals the radius, so the initials scale with the circle.
            textPaint.setTextSize(radius);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(ContextCompat.getColor(FloatingGMenu.this.getContext(), R.color.briroto_white_text));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            textPaint.setAntiAlias(true);

            Rect textBounds = new Rect();
            textPaint.getTextBounds(initials, 0, initials.length(), textBounds);
            // The baseline is set to half of (text height plus width), which places the text's
            // bounding box roughly in the middle: for width 48 and text height 16 the baseline is
            // 32, so the glyphs span about 16 to 32 around the centre at 24.
            float textHeightCenter = (float)(textBounds.height() + width) / 2.0f;
            Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(output);
            c.drawCircle(radius, radius, radius, paint);
            c.drawText(initials, 0, initials.length(), radius, textHeightCenter, textPaint);

            return output;
        }
    }

    /**
     * Each holder tags its clickable view with the bound model, so one listener per holder serves
     * whatever row it currently shows.
     */
    private class ActionItemViewHolder extends RecyclerView.ViewHolder implements OnClickListener
    {
        private final View _actionView;
        private final ImageViewEx _icon;
        private final TextView _name;

        public ActionItemViewHolder(View itemView)
        {
            super(itemView);

            _actionView = itemView.findViewById(R.id.action_view);
            _icon = (ImageViewEx) itemView.findViewById(R.id.action_icon);
            _name = (TextView) itemView.findViewById(R.id.action_name);

            _actionView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // Reads the model that replaceView stored on _actionView, so a holder must be bound
            // before it can be clicked.
            ActionItemViewModel model = (ActionItemViewModel) _actionView.getTag();
            // The label is recorded before dispatch and is written out later by saveEvent in
            // closeActionList.
            GButtonSummaryEvent.instance().setAction(actionAsString(model._action));

            // Codes with no case do nothing beyond the analytics label.
            switch (model._action) {
                case MENU_ACTION_SHARE:
                    onShare();
                    break;
                case MENU_ACTION_REQUEST:
                    onRequest();
                    break;
                case MENU_ACTION_FAVORITES:
                    onFavorites();
                    break;
                case MENU_ACTION_ADD_FAVORITE:
                    onAddFavorite();
                    break;
                case MENU_ACTION_SEND_FAVORITE:
                    onSendFavorite(model._ticket);
                    break;
                case MENU_ACTION_HOME:
                    onHome();
                    break;
                case MENU_ACTION_WORK:
                    onWork();
                    break;
                case MENU_ACTION_ADD_HOME:
                    onAddHome();
                    break;
                case MENU_ACTION_ADD_WORK:
                    onAddWork();
                    break;
                case MENU_ACTION_SHARE_WITH_TAG:
                    onShareWithTag();
                    break;
                case MENU_ACTION_TELL_ABOUT_TAG:
                    onTellAboutTag();
                    break;
                case MENU_ACTION_LEAVE_TAG:
                    onLeaveTag();
                    break;
            }
        }

        public void replaceView(ActionItemViewModel model)
        {
            // The background is rebuilt on every bind because holders are recycled across rows
            // with different colors. The empty state array makes the ripple color apply in every
            // view state.
            int bgColor = ContextCompat.getColor(FloatingGMenu.this.getContext(), model._bgColorRes);
            int[] colors = new int [] { ContextCompat.getColor(FloatingGMenu.this.getContext(), R.color.accent_ripple) };
            int[][] states = new int[][] { new int[0] };

            ColorStateList csl = new ColorStateList(states, colors);
            _actionView.setBackground(new RippleDrawable(csl,  new ColorDrawable(bgColor), null));

            int textColor = ContextCompat.getColor(FloatingGMenu.this.getContext(), model._textColorRes);
            _name.setTextColor(textColor);

            // A loaded or generated favorite image takes precedence over the static icon resource.
            if (model._favoriteIcon == null) {
                _icon.setImageResource(model._iconRes);
            } else {
                _icon.setImageDrawable(model._favoriteIcon);
            }

            _name.setText(model._name);
            // The tag is set last, after all visual state, and is what onClick relies on.
            _actionView.setTag(model);
        }
    }

    /**
     * Holds the same list object as the outer _actions, so it reflects edits there after a notify
     * call.
     */
    protected class ActionAdapter extends RecyclerView.Adapter<ActionItemViewHolder>
    {
        private List<ActionItemViewModel> _actions;

        public ActionAdapter(List<ActionItemViewModel> actions)
        {
            _actions = actions;
        }

        @Override
        public int getItemCount()
        {
            return _actions.size();
        }

        @Override
        public void onBindViewHolder(ActionItemViewHolder holder, int position)
        {
            ActionItemViewModel model = _actions.get(position);
            holder.itemView.setTag(model);
            holder.replaceView(model);
        }

        @Override
        public ActionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g_action, parent, false);
            return new ActionItemViewHolder(v);
        }
    }

    public FloatingGMenu(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.view_g_menu, this, true);
        // In night mode the dark variant is the live button and the light one is hidden; in day
        // mode the roles swap.
        _gButton = H.isNightMode() ? view.findViewById(R.id.g_button_dark) : view.findViewById(R.id.g_button);
        _offButton = H.isNightMode() ? view.findViewById(R.id.g_button) : view.findViewById(R.id.g_button_dark);
        _actionList = (RecyclerView) view.findViewById(R.id.action_list);

        _gButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionList();
            }
        });

        _offButton.setVisibility(INVISIBLE);
        // In day mode only, the live button gets the g_menu drawable; the dark variant keeps
        // whatever image the layout gives it.
        if (!H.isNightMode()) {
            _gButton.setImageResource(R.drawable.g_menu);
        }
        _gButton.setBackgroundTintList(ColorStateList.valueOf(H.getColorForCurrentTheme(getContext(), R.attr.floatingButtonBackgroundColor)));

        _actionAdapter = new ActionAdapter(_actions);
        // reverseLayout is true, so the first item in _actions sits at the bottom, next to the
        // button, and later items stack upward.
        _actionList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
        _actionList.setAdapter(_actionAdapter);
        // The list's size is known only after layout, so the initial hide waits for the first
        // pass. The listener removes itself first so it runs once, not on every later layout. The
        // call also fires onMenuClosed and saves the analytics event at startup.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                closeActionList(false);
            }
        });
    }

    /**
     * Maps an action code to the label stored by GButtonSummaryEvent; unknown codes become
     * "Unknown".
     */
    private String actionAsString(int action)
    {
        switch (action) {
            case MENU_ACTION_SHARE:
                return "Share";
            case MENU_ACTION_REQUEST:
                return "Request";
            case MENU_ACTION_FAVORITES:
                return "Favorites";
            case MENU_ACTION_ADD_FAVORITE:
                return "Add Favorite";
            case MENU_ACTION_SEND_FAVORITE:
                return "Favorite";
            case MENU_ACTION_HOME:
                return "Home";
            case MENU_ACTION_WORK:
                return "Work";
            case MENU_ACTION_ADD_HOME:
                return "Add Home";
            case MENU_ACTION_ADD_WORK:
                return "Add Work";
            case MENU_ACTION_SHARE_WITH_TAG:
                return "Share with tag";
            case MENU_ACTION_TELL_ABOUT_TAG:
                return "Tell about tag";
            case MENU_ACTION_LEAVE_TAG:
                return "Leave tag";
            default:
                return "Unknown";
        }
    }

    private Animation createRotateAnimation(int duration)
    {
        // Turns half a turn, from 180 to 360 degrees about the view's centre, and keeps the final
        // frame.
        Animation anim = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(duration);
        return anim;
    }

    private Animation createScaleAnimation(float fromValue, float toValue, long startOffset, int duration)
    {
        // Scales both axes equally about the centre, starting after startOffset milliseconds and
        // ending with the final frame held.
        Animation anim = new ScaleAnimation(fromValue, toValue, fromValue, toValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new FastOutLinearInInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(duration);
        anim.setStartOffset(startOffset);
        return anim;
    }

    /**
     * Fades the button out over 50 ms, then reveals the list. The button is set INVISIBLE when its
     * fade ends so it stops taking clicks, not only looking transparent.
     */
    private void openActionList()
    {
        AnimationSet animGButton = new AnimationSet(true);
        animGButton.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                _gButton.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(50);
        anim.setFillAfter(true);
        animGButton.addAnimation(anim);
        _gButton.startAnimation(animGButton);

        int x = _actionList.getWidth();
        int y = _actionList.getHeight();
        // The reveal starts at radius e, from the point (width - e, height - e) where e is
        // H.dpToPx(28). It grows to the list's diagonal, for example 500 for a 300 by 400 list.
        // The centre lies inside the list, so the diagonal reaches every corner.
        float startRadius = (float) Math.hypot(x, y);
        int endPoint = H.dpToPx(28);
        Animator animator = ViewAnimationUtils.createCircularReveal(_actionList, x - endPoint, y - endPoint, endPoint, startRadius);
        animator.setDuration(250);
        // Alpha is reset because closing leaves the list at alpha 0.
        _actionList.setAlpha(1.f);
        _actionList.setVisibility(VISIBLE);
        animator.start();

        // The listener is told right away, not when the reveal animation finishes.
        if (_listener != null) {
            _listener.onMenuOpened();
        }
    }

    /**
     * Scales the button from 0 to full size while rotating it half a turn, both over 250 ms with
     * no delay.
     */
    public void animateIn()
    {
        _gButton.setVisibility(VISIBLE);
        int duration = 250;
        long startOffset = 0;
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(createScaleAnimation(0.0f, 1.0f, startOffset, duration));
        animSet.addAnimation(createRotateAnimation(duration));
        _gButton.startAnimation(animSet);
    }

    public void animateOut()
    {
    }

    /**
     * With animate, the list shrinks back toward the reveal point over 100 ms and is hidden in the
     * end callback; without it, the list is hidden at once. In both cases the button is shown
     * again right away, the listener is told, and the analytics event is saved.
     */
    public void closeActionList(boolean animate)
    {
        if (animate) {
            int x = _actionList.getWidth();
            int y = _actionList.getHeight();
            float endRadius = (float) Math.hypot(x, y);
            int endPoint = H.dpToPx(28);
            Animator animator = ViewAnimationUtils.createCircularReveal(_actionList, x - endPoint, y - endPoint, endRadius, endPoint);
            animator.setDuration(100);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Alpha 0 and GONE together undo what openActionList set, so the next open can
                    // restore them.
                    _actionList.setAlpha(0.f);
                    _actionList.setVisibility(GONE);
                }
            });

            if (_gButton.getVisibility() != VISIBLE) {
                _gButton.setVisibility(VISIBLE);
            }

            animator.start();
        } else {
            if (_gButton.getVisibility() != VISIBLE) {
                _gButton.setVisibility(VISIBLE);
            }

            _actionList.setAlpha(0.f);
            _actionList.setVisibility(GONE);
        }

        if (_listener != null) {
            _listener.onMenuClosed();
        }
        // Runs after every close, including the silent close scheduled in the constructor.
        GButtonSummaryEvent.instance().saveEvent();
    }

    /**
     * The hooks up to onTellAboutTag do nothing by default; subclasses override the ones whose
     * rows they add.
     */
    protected void onFavorites()
    {

    }

    protected void onAddFavorite()
    {

    }

    protected void onSendFavorite(GTicket ticket)
    {

    }

    protected void onHome()
    {

    }

    protected void onWork()
    {

    }

    protected void onAddHome()
    {

    }

    protected void onAddWork()
    {

    }

    protected void onShareWithTag()
    {

    }

    protected void onLeaveTag()
    {

    }

    protected void onTellAboutTag()
    {

    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null stops
     * notifications.
     */
    public void setGMenuListener(GMenuListener listener)
    {
        _listener = listener;
    }

    /**
     * Appends the share and request rows without clearing the list, so callers clear _actions
     * first, as refreshItems does.
     */
    protected void setupDefaultActions()
    {
        String str = G.getStr(R.string.share_location);
        _actions.add(new ActionItemViewModel(str, R.drawable.share_location_icon, MENU_ACTION_SHARE, null, R.color.primary, R.color.briroto_white_text));
        str = G.getStr(R.string.request_location);
        _actions.add(new ActionItemViewModel(str, R.drawable.request_location_icon, MENU_ACTION_REQUEST, null, R.color.g_menu_light, R.color.briroto_white_text));
    }
}
