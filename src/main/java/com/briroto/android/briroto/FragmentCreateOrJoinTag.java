/*
 * A screen for choosing a tag name and then either creating it as a new public group or joining
 * the existing one. Typing clears any earlier result, and the check button sends the trimmed name
 * to reservePremiumGroup on the group manager. The reply comes back through eventsOccurred, which
 * stores the returned name and availability for updateCreateButton to use when setting the buttons
 * and the category spinner. On confirm, an available name is created with the chosen category, and
 * the name is then passed to the listener that newInstance stored in an activity-scoped
 * FragmentViewModel.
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
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.components.CategorySpinner;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Group-manager events reach this fragment only between onResumeEx and onPauseEx, so a reply that
 * arrives while the fragment is paused is never seen here.
 */
public class FragmentCreateOrJoinTag extends GFragment implements GEventListener
{
    private TextView _reserveStatus;
    private TextInputEditText _tagName;
    private Button _btnCreate;
    private View _btnCancel;
    private Button _checkAvailabilityButton;
    private CategorySpinner _categorySpinner;
    /**
     * Name returned by the last reply, or null until a reply arrives or after any edit; an empty
     * value keeps the create button disabled.
     */
    private String _reservedName;
    /**
     * True means create a new tag, false means join an existing one; it starts true and is reset
     * to true on every edit, so the join path exists only after a negative reply.
     */
    private boolean _isAvailable;

    /**
     * The tint tracks the enabled state, so the button looks disabled whenever it cannot be
     * pressed.
     */
    private void enableCheckAvailabilityButton(boolean enable)
    {
        ColorStateList enabledColorStateList = ColorStateList.valueOf(getContext().getColor(R.color.blue_text));
        ColorStateList disabledColorStateList = ColorStateList.valueOf(getContext().getColor(R.color.grey_204));

        _checkAvailabilityButton.setEnabled(enable);
        _checkAvailabilityButton.setBackgroundTintList(enable ? enabledColorStateList : disabledColorStateList);
    }

    private void onCancel(View view)
    {
        popFragment();
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.create_or_join_a_tag);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_create_or_join_tag, container, false);
    }

    @Override
    public void onPauseEx()
    {
        super.onPauseEx();

        G.get().getBriroto().getGroupManager().removeListener(this);
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        G.get().getBriroto().getGroupManager().addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Only letters, digits and underscores are allowed in a tag name
        InputFilter filter = new InputFilter() {
            // Accepts or rejects the whole inserted chunk: because the pattern must match all of
            // the source, pasting "ab c" inserts nothing. Returning "" drops the insertion, and
            // deletions pass because their empty source is replaced by "" either way.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)  {
                Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(source);
                if (!matcher.matches())
                    return "";
                return source;
            }
        };

        _checkAvailabilityButton = (Button)view.findViewById(R.id.btn_check_availability);
        _checkAvailabilityButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                G.get().hideKeyboard();

                // Disabled until a reply or an edit, so the same name is not sent again while it
                // is waiting.
                enableCheckAvailabilityButton(false);
                GGroupManagerPrivate privateManager = (GGroupManagerPrivate)G.get().getBriroto().getGroupManager();
                privateManager.reservePremiumGroup(_tagName.getText().toString().trim());
            }
        });

        final TextView tagPreview = (TextView)view.findViewById(R.id.url_preview);
        _reserveStatus = (TextView)view.findViewById(R.id.reserve_status);

        _tagName = (TextInputEditText)view.findViewById(R.id.tag_name);
        _tagName.setFilters(new InputFilter[] {filter});
        _tagName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Read from the field rather than from editable so the preview, the button state
                // and a later reservation all use the same trimmed text.
                String tag = _tagName.getText().toString().trim();
                tagPreview.setText("https://tags.example/!" + tag);

                enableCheckAvailabilityButton(!tag.isEmpty());
                // Any edit makes the earlier reply stale, so the name and result are cleared,
                // which disables create until the new name is checked.
                _reservedName = null;
                _isAvailable = true;
                _reserveStatus.setVisibility(View.INVISIBLE);
                updateCreateButton();
            }
        });

        _categorySpinner = (CategorySpinner)view.findViewById(R.id.category_spinner);
        _categorySpinner.setCategorySpinnerListener(new CategorySpinner.CategorySpinnerListener()
        {
            @Override
            public void onSelection(String category)
            {
                updateCreateButton();
            }

            @Override
            public void onDescriptionChange()
            {
                updateCreateButton();
            }
        });

        _btnCreate = (Button)view.findViewById(R.id.btn_create_tag);
        _btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                // getQualifiedName is null only for local or anonymous classes, which is why the
                // assertion below follows.
                if (className != null)
                {
                    FragmentViewModel model = (FragmentViewModel)provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                    // createGroup is called only for an available name; in the join case the name
                    // is simply passed on to the listener.
                    if (_isAvailable)
                    {
                        BrirotoUtils.getGroupManager().createGroup(_reservedName, _categorySpinner.getSelectedCategoryEnglish(), _categorySpinner.getOtherDescription());
                    }
                    model.onCreateOrJoin(_reservedName);

                    popFragment();
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });

        _btnCancel = view.findViewById(R.id.btn_cancel);
        _btnCancel.setOnClickListener(this::onCancel);

        // Initial state with the field empty: nothing to check, and because no name is reserved
        // the create button stays disabled and the spinner stays hidden.
        enableCheckAvailabilityButton(false);
        _isAvailable = true;
        updateCreateButton();
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    /**
     * Only event type 9 is handled. Bit 0x4000 carries a GPrimitive whose "name" string is
     * reported as available, and bit 0x8000 carries the name itself as a String, reported as
     * taken.
     */
    @Override public void eventsOccurred(GBriroto briroto, int type, int detail0, Object object)
    {
        if (type == 9)
        {
            if ((detail0 & 0x4000) != 0)
            {
                GPrimitive gprimitive = (GPrimitive)object;
                onReserveResponse(true, gprimitive.getString("name"));
            }
            // The two bits are tested independently, so if both are set both handlers run and the
            // 0x8000 result overrides the first.
            if ((detail0 & 0x8000) != 0)
            {
                String name = (String)object;
                onReserveResponse(false, name);
            }
        }
    }

    /**
     * The name shown and later used for creating or joining is the one from the reply, not the
     * current field text.
     */
    private void onReserveResponse(boolean available, String reserveName)
    {
        String responseString = "";

        _reservedName = reserveName;
        _isAvailable = available;
        _reserveStatus.setVisibility(View.VISIBLE);

        if (available)
        {
            responseString = G.getStr(R.string.tag_available_1s, _reservedName);
        }
        else
        {
            responseString = G.getStr(R.string.tag_already_exists);
        }

        _reserveStatus.setText(responseString);
        updateCreateButton();
    }

    /**
     * Example: reserved "cats" with available false gives true (join); available true with no
     * category gives false; the "other" category with a required but empty description gives
     * false.
     */
    private boolean shouldEnableButton()
    {
        if (Helpers.isEmpty(_reservedName))
        {
            return false;
        }

        // Joining needs no category, so no category checks are made.
        if (!_isAvailable)
        {
            return true;
        }

        String category = _categorySpinner.getSelectedCategoryEnglish();
        if (Helpers.isEmpty(category))
        {
            return false;
        }

        if (_categorySpinner.isDescriptionRequired())
        {
            String otherCategory = _categorySpinner.getOtherDescription();
            if (Helpers.isEmpty(otherCategory))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The category spinner is shown only when an available name is reserved, so it is hidden both
     * before a reply and for a join. The same state chooses the create or join label.
     */
    private void updateCreateButton()
    {
        boolean showCategory = !Helpers.isEmpty(_reservedName) && _isAvailable;

        _categorySpinner.setVisibility(showCategory ? View.VISIBLE : View.GONE);

        boolean enable = shouldEnableButton();

        ColorStateList enabledColorStateList = ColorStateList.valueOf(getContext().getColor(R.color.dark_orange_text));
        ColorStateList disabledColorStateList = ColorStateList.valueOf(getContext().getColor(R.color.grey_204));

        _btnCreate.setEnabled(enable);
        // Cancel is always enabled, and it keeps the grey tint whatever its state.
        _btnCancel.setEnabled(true);
        _btnCreate.setBackgroundTintList(enable ? enabledColorStateList : disabledColorStateList);
        _btnCancel.setBackgroundTintList(disabledColorStateList);

        _btnCreate.setText(_isAvailable ? R.string.create_public_tag : R.string.join_tag);
    }

    /**
     * The listener is stored in the activity's FragmentViewModel instead of in the fragment, so
     * the fragment itself is created with no constructor arguments.
     */
    public static FragmentCreateOrJoinTag newInstance(CreateOrJoinTagListener listener)
    {
        FragmentCreateOrJoinTag ret = new FragmentCreateOrJoinTag();

        // The listener lives in a view model scoped to the current activity
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null)
        {
            ((FragmentViewModel)provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass)).setListener(listener);
            // ret is returned only when the view model was found and given the listener.
            return ret;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        // Reached only after Assert.fail, if that call returns.
        return null;
    }

    /**
     * Holds the caller's listener in the view model, apart from any one fragment instance.
     */
    public static class FragmentViewModel extends ViewModel
    {
        private CreateOrJoinTagListener _listener;

        public void setListener(CreateOrJoinTagListener listener)
        {
            _listener = listener;
        }

        /**
         * Reads the field once into a local so that the null check and the call use the same
         * reference; a missing listener is skipped without error.
         */
        public void onCreateOrJoin(String groupName)
        {
            CreateOrJoinTagListener listener = _listener;
            if(listener != null)
            {
                listener.onCreateOrJoin(groupName);
            }
        }
    }

    public interface CreateOrJoinTagListener
    {
        void onCreateOrJoin(String groupName);
    }
}
