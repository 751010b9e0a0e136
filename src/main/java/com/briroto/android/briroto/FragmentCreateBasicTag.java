/*
 * Lets the user pick a tag name, reserve it, choose a category and create a basic tag. Typing is
 * limited to letters, digits and underscores, and any edit drops the current reservation. The
 * availability button asks the group manager to reserve the name. The answer comes back through
 * eventsOccurred, which sets _reservedName. updateCreateButton enables creation only when a
 * reserved name and a valid category are both present. Group creation results also arrive through
 * eventsOccurred. Listeners on the group manager and on the created group are added in onResumeEx
 * and removed in onPauseEx, so events are only handled while the screen is resumed.
 */
package com.briroto.android.briroto;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.components.CategorySpinner;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentCreateBasicTag extends GFragment implements GEventListener
{

    public static FragmentCreateBasicTag newInstance()
    {
        return new FragmentCreateBasicTag();
    }

    public FragmentCreateBasicTag()
    {
    }

    public String getTitle() { return getString(R.string.menu_create_group); }
    public boolean shouldShowUpButton()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_create_basic_tag, container, false);
    }

    /**
     * Pause and resume must stay symmetric; _createdGroup is re-registered on resume so a creation
     * result is not lost if the screen was paused while waiting.
     */
    @Override
    public void onPauseEx()
    {
        super.onPauseEx();
        G.get().getBriroto().getGroupManager().removeListener(this);
        if (_createdGroup != null)
        {
            _createdGroup.removeListener(this);
        }
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();
        G.get().getBriroto().getGroupManager().addListener(this);
        if (_createdGroup != null)
        {
            _createdGroup.addListener(this);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The filter sees only the inserted chunk, and returning an empty string rejects that
        // whole insertion. Typing "ab_1" is kept, while pasting "a-b" is dropped entirely. A
        // deletion has an empty src, which fails the pattern and returns an empty string, the same
        // replacement the deletion already has, so deleting still works.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start,
                                       int end, Spanned dst, int dstart, int dend) {
                Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(src);
                if (!matcher.matches()) {
                    return "";
                }

                return src;
            }
        };

        _checkAvailabilityButton = view.findViewById(R.id.btn_check_availability);
        _checkAvailabilityButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button is disabled until a reply or further edit re-enables it, which stops
                // repeated reservation requests for the same name.
                G.get().hideKeyboard();
                enableCheckAvailabilityButton(false);
                GGroupManagerPrivate groupManager = (GGroupManagerPrivate) G.get().getBriroto().getGroupManager();
                groupManager.reservePremiumGroup(_tagName.getText().toString().trim());
            }
        });

        TextView tagPreview = view.findViewById(R.id.url_preview);

        _reserveStatus = view.findViewById(R.id.reserve_status);

        _tagName = view.findViewById(R.id.tag_name);
        _tagName.setFilters(new InputFilter[]{filter});
        _tagName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Every edit invalidates any earlier reservation and hides its status, so the
                // create button only enables again after a fresh availability check. The check
                // button stays disabled while the trimmed name is empty.
                String newTagName = _tagName.getText().toString().trim();
                tagPreview.setText("https://tags.example/!" + newTagName);
                enableCheckAvailabilityButton(!newTagName.isEmpty()); // we don't allow to check empty names
                _reservedName = null;
                _reserveStatus.setVisibility(View.INVISIBLE);
                updateCreateButton();
            }
        });

        _categorySpinner = view.findViewById(R.id.category_spinner);
        _categorySpinner.setCategorySpinnerListener(new CategorySpinner.CategorySpinnerListener()
        {
            @Override
            public void onSelection(String selection)
            {
                updateCreateButton();
            }

            @Override
            public void onDescriptionChange()
            {
                updateCreateButton();
            }
        });

        _btnCreate = view.findViewById(R.id.btn_create_tag);
        _btnCreate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Uses the name confirmed by the reservation reply, not the text field. The group
                // is stored and listened to so its result event reaches eventsOccurred. If the
                // group already reports state 4, the screen navigates to the tags list at once
                // instead of waiting for an event.
                GGroup group = BrirotoUtils.getGroupManager().createGroup(_reservedName,
                        _categorySpinner.getSelectedCategoryEnglish(), _categorySpinner.getOtherDescription());
                group.addListener(FragmentCreateBasicTag.this);
                _createdGroup = group;
                if(group.getState() == 4)
                {
                    Briroto briroto = (Briroto) getActivity();
                    briroto.navigate(FragmentTags.class);
                }
            }
        });

        _premiumMessage = view.findViewById(R.id.premium_message);

        _premiumButton = view.findViewById(R.id.btn_premium_tag);
        _premiumButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hands the reserved name and its expiration from the last successful reply to the
                // premium flow.
                pushFragment(FragmentCreatePremiumTag.newInstance(_reservedName, _reserveExpiration));
            }
        });

        enableCheckAvailabilityButton(false);
        updateCreateButton();
    }

    /**
     * Enabled uses the blue text color as the tint; disabled uses grey.
     */
    private void enableCheckAvailabilityButton(boolean enable)
    {
        ColorStateList textColor = ColorStateList.valueOf(getContext().getColor(R.color.blue_text));
        ColorStateList background = ColorStateList.valueOf(getContext().getColor(R.color.grey_204));
        _checkAvailabilityButton.setEnabled(enable);
        _checkAvailabilityButton.setBackgroundTintList(enable ? textColor : background);
    }

    /**
     * On failure the name is still shown in the unavailable message, but _reservedName is cleared
     * so creation stays disabled. Only a success reply carries a real expiration; the failure path
     * passes 0.
     */
    private void onReserveResponse(boolean success, String name, long expiration)
    {
        _reservedName = success? name : null;
        _reserveExpiration = expiration;
        _reserveStatus.setVisibility(View.VISIBLE);
        _reserveStatus.setTextColor(success ? getContext().getColor(R.color.blue_text) : getContext().getColor(R.color.history_expire_delete_button_text));
        _reserveStatus.setText(success ? G.getStr(R.string.tag_available_1s, name) : G.getStr(R.string.tag_unavailable_1s, name));
        updateCreateButton();
    }

    private void updateCreateButton()
    {
        // Example: reserved "abc", a category selected, a description required but left empty
        // gives false. With a non-empty description, or a category that needs none, it gives true.
        boolean isEnabled = !Helpers.isEmpty(_reservedName) &&
                !Helpers.isEmpty(_categorySpinner.getSelectedCategoryEnglish()) &&
                (!_categorySpinner.isDescriptionRequired() || !Helpers.isEmpty(_categorySpinner.getOtherDescription()));
        ColorStateList textColor = ColorStateList.valueOf(getContext().getColor(R.color.dark_orange_text));
        ColorStateList background = ColorStateList.valueOf(getContext().getColor(R.color.grey_204));

        _btnCreate.setEnabled(isEnabled);
        _btnCreate.setBackgroundTintList(isEnabled ? textColor : background);

        // The premium option is offered only in the same state that allows a basic tag to be
        // created.
        _premiumMessage.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        _premiumButton.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void eventsOccurred(GBriroto object, int type, int verb, Object extra)
    {
        // Type 9 carries reservation replies. The success and failure bits are tested
        // independently, and each has its own extra: a GPrimitive with "name" and "expiration" on
        // success, a plain String holding the name on failure.
        if (type == 9)
        {
            // success and fail handling
            if ((verb & 0x4000) != 0)
            {
                GPrimitive primitive = (GPrimitive) extra;
                onReserveResponse(true, primitive.getString("name"), primitive.getLong("expiration"));
            }
            if ((verb & 0x8000) != 0)
            {
                onReserveResponse(false, (String) extra, 0);
            }
        }

        if (type == 10)
        {
            // Type 10 is the creation result. On the failure bit the reservation is cleared after
            // a 3000 ms snack, so the user must check availability again before retrying.
            if ((verb & 0x100000) != 0)
            {
                Briroto briroto = (Briroto) getActivity();
                briroto.navigate(FragmentTags.class);
            }
            else if ((verb & 0x200000) != 0)
            {
                G.get().showSnack(R.string.unable_to_create_tag, 3000);
                _reservedName = null;
                updateCreateButton();
            }
        }
    }

    private TextInputEditText _tagName;
    private TextView _reserveStatus;
    /**
     * Non-null only while a successful reservation matches the current text; this is the name
     * passed to createGroup and to the premium screen.
     */
    private String _reservedName;
    private long _reserveExpiration;
    /**
     * Kept so the group's listener can be removed on pause and added back on resume.
     */
    private GGroup _createdGroup;
    private Button _checkAvailabilityButton;
    private CategorySpinner _categorySpinner;

    private View _btnCreate;

    private View _premiumMessage;
    private View _premiumButton;
}
