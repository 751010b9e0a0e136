/*
 * A configurable dialog that shows a title, an info line and, depending on which setter is called
 * after construction, a text input, a list or an inflated custom view, plus optional OK and Cancel
 * buttons. A Briroto.PromptForStringCallback, if set, hears about the outcome: Ok with the typed
 * text, Cancel, and finally Dismissed with whether OK was pressed. onClick and onDismiss share the
 * m_fCalledOk and m_fCalledCancel flags so that, once one outcome has fired, Cancel is not
 * reported on top of it. List clicks go through DlgOnItemClickListener, which forwards to the
 * caller's listener and then closes the dialog unless multi-layer mode is on.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class DlgChooser extends DlgBase
	implements DialogInterface, Button.OnClickListener, DialogInterface.OnDismissListener
{
	protected Button m_btnCancel;
	protected Button m_btnOk;
	protected ImageView m_icon;
	private View m_panelCommon;
	private View m_panelCustom;
	private View m_panelName;
	protected TextView m_txtEmpty;
	private TextView m_txtInfo;
	private EditText m_txtInput;
	private TextView m_txtTitle;

	/**
	 * When false, pressing OK reports Ok to the callback but leaves the dialog open; set through
	 * setOkLabel.
	 */
	private boolean m_fDismissOnOk = true;
	/**
	 * Set once OK has been reported; after that, neither onClick nor onDismiss will report Cancel.
	 */
	private boolean m_fCalledOk = false;
	private boolean m_fCalledCancel = false;

	// private data
	private Briroto.PromptForStringCallback m_oPromptForStringCallback;
	/**
	 * The caller's list listener; DlgOnItemClickListener wraps it and is only installed when this
	 * is non-null.
	 */
	private AdapterView.OnItemClickListener m_dialogClickListener;
	/**
	 * True keeps the dialog open after a list item click, so the listener can push another level
	 * of items.
	 */
	private boolean m_multiLayer;

	// construction/destruction
	public DlgChooser(Context context, String strName, int nTheme, int residIcon, int residTitle, String strInfo)
	{
		super(context, strName, nTheme);
		// Every constructor ends here, so all views are looked up and hidden the same way whatever
		// the theme or layout.
		InternalInit(context, residIcon, residTitle, strInfo, R.layout.dialog_chooser);
	}

	public DlgChooser(Context context, String strName, int residIcon, int residTitle, String strInfo)
	{
		super(context, strName, R.style.BrirotoTheme_Dialog);
		InternalInit(context, residIcon, residTitle, strInfo, R.layout.dialog_chooser);
	}

	public DlgChooser(Context context, String strName, int residIcon, int residTitle, String strInfo, int residLayout)
	{
		super(context, strName, R.style.BrirotoTheme_Dialog);
		InternalInit(context, residIcon, residTitle, strInfo, residLayout);
	}

	protected void InternalInit(Context context, int residIcon, int residTitle, String strInfo, int residLayout)
	{
		// Keeps the soft keyboard from opening on show; a caller that enables the input must ask
		// for the keyboard itself.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(residLayout);
		m_btnCancel = (Button)findViewById(R.id.btn_cancel);
		m_btnOk = (Button)findViewById(R.id.btn_ok);
		m_icon = (ImageView)findViewById(R.id.clip_icon);
		m_panelCommon = findViewById(R.id.panel_common);
		m_panelCustom = findViewById(R.id.panel_custom);
		m_panelName = findViewById(R.id.clip_name);
		m_txtInfo = (TextView)findViewById(R.id.txt_info);
		m_txtInput = (EditText)findViewById(R.id.txt_name);
		m_txtTitle = (TextView)findViewById(R.id.txt_title);

		// These fields are reset on each init, so any callback or listener must be set after
		// construction.
		m_oPromptForStringCallback = null;
		m_dialogClickListener = null;
		m_multiLayer = false;

		m_txtInfo.setText(strInfo);

		if ( residTitle != 0 )
		{
			setTitleText(residTitle);
		}
		setOnDismissListener(this);
		if ( residIcon != 0 )
		{
			setTitleIcon(residIcon);
		}

		// Buttons, input and name panel all start hidden; setOkLabel, setCancelLabel and
		// setEditText reveal what the caller needs.
		setButtonsVisible(false);
		Briroto.SetVisibilityIfChanged(m_btnOk, View.GONE);
		Briroto.SetVisibilityIfChanged(m_btnCancel, View.GONE);
		Briroto.SetVisibilityIfChanged(m_txtInput, View.GONE);
		Briroto.SetVisibilityIfChanged(m_panelName, View.GONE);
	}

	public void setButtonsVisible(boolean fVisible)
	{
		// The bottom divider is toggled along with the button panel so no stray rule shows when
		// there are no buttons.
		Briroto.SetVisibilityIfChanged(findViewById(R.id.div_bottom), (fVisible ? View.VISIBLE : View.GONE));
		Briroto.SetVisibilityIfChanged(findViewById(R.id.panel_buttons), (fVisible ? View.VISIBLE : View.GONE));
	}

	public void setOkLabel(int residLabel, boolean fDismiss)
	{
		// OK clicks land in onClick, which checks this flag to decide whether to dismiss after
		// reporting Ok.
		m_fDismissOnOk = fDismiss;
		m_btnOk.setText(residLabel);
		m_btnOk.setOnClickListener(this);
		Briroto.SetVisibilityIfChanged(m_btnOk, View.VISIBLE);
		setButtonsVisible(true);
	}

	public void setCancelLabel(int residLabel)
	{
		m_btnCancel.setText(residLabel);
		m_btnCancel.setOnClickListener(this);
		Briroto.SetVisibilityIfChanged(m_btnCancel, View.VISIBLE);
		setButtonsVisible(true);
	}

	public void setTitleIcon(Drawable oIcon)
	{
		m_icon.setImageDrawable(oIcon);
		Briroto.SetVisibilityIfChanged(m_icon, View.VISIBLE);
	}

	public void setTitleIcon(int residIcon)
	{
		m_icon.setImageResource(residIcon);
		Briroto.SetVisibilityIfChanged(m_icon, View.VISIBLE);
	}

	public void setTitleText(int residTitle)
	{
		m_txtTitle.setText(residTitle);
	}

	public void setTitleText(String strTitle)
	{
		m_txtTitle.setText(strTitle);
	}

	public void setPromptForStringCallback(Briroto.PromptForStringCallback callbacks)
	{
		m_oPromptForStringCallback = callbacks;
	}

	public void setEditText(String editText, boolean singleLine, int nMaxLen, boolean fFixInput, Briroto.PromptForStringCallback callbacks)
	{
		m_oPromptForStringCallback = callbacks;

		m_txtInput.setSingleLine(singleLine);
		// A zero or negative nMaxLen leaves the existing input filters unchanged.
		if ( nMaxLen > 0 )
		{
			m_txtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nMaxLen) });
		}
		if ( fFixInput )
		{
			// Replaces the key listener with one that capitalizes sentences and auto-corrects
			// text.
			m_txtInput.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, true));
		}
		m_txtInput.setText(editText);
		// Selecting all of the preset text lets the first keystroke overwrite it.
		m_txtInput.selectAll();

		m_btnOk.setOnClickListener(this);
		Briroto.SetVisibilityIfChanged(m_btnOk, View.VISIBLE);

		Briroto.SetVisibilityIfChanged(m_txtInput, View.VISIBLE);
		Briroto.SetVisibilityIfChanged(m_panelName, View.VISIBLE);
		setButtonsVisible(false);
	}

	public ViewGroup setCustomView(int nResource)
	{
		LayoutInflater oInflater = LayoutInflater.from(getContext());
		// With attachToRoot set to true, LayoutInflater returns the layout_common parent rather
		// than the new child, so callers receive that container.
		ViewGroup oViewGroup = (ViewGroup)oInflater.inflate(nResource, (ViewGroup)findViewById(R.id.layout_common), true);

		Briroto.SetVisibilityIfChanged(m_txtInfo, View.GONE);
		Briroto.SetVisibilityIfChanged(m_panelName, View.GONE);
		Briroto.SetVisibilityIfChanged(m_panelCommon, View.VISIBLE);

		return oViewGroup;
	}

	public ListView setAdapter(ListAdapter list, AdapterView.OnItemClickListener listener, boolean multiLayer, boolean fWantEmptyView, Briroto.PromptForStringCallback callbacks)
	{
		// Replaces any callback set earlier, including one passed to setEditText.
		m_oPromptForStringCallback = callbacks;
		m_dialogClickListener = listener;
		m_multiLayer = multiLayer;

		ListView listView = (ListView)findViewById(R.id.clip_list);
		listView.setAdapter(list);
		if ( m_dialogClickListener != null )
		{
			// The wrapper is needed only when a listener exists; without one, a click neither
			// forwards nor closes the dialog.
			listView.setOnItemClickListener(new DlgOnItemClickListener());
		}
		listView.refreshDrawableState();

		// Text to display when the list is empty
		m_txtEmpty = (TextView)findViewById(R.id.empty);
		// When fWantEmptyView is false the empty text view is still fetched into m_txtEmpty but is
		// not attached to the list.
		if ( fWantEmptyView )
		{
			listView.setEmptyView(m_txtEmpty);
		}

		Briroto.SetVisibilityIfChanged(m_txtInput, View.GONE);
		Briroto.SetVisibilityIfChanged(m_panelCommon, View.GONE);
		Briroto.SetVisibilityIfChanged(m_btnOk, View.GONE);
		Briroto.SetVisibilityIfChanged(m_panelCustom, View.VISIBLE);

		ImageView divTop = (ImageView)findViewById(R.id.div_top);
		// Zeroing the divider padding that faces the list keeps the list flush against both
		// dividers.
		divTop.setPadding(divTop.getPaddingLeft(), divTop.getPaddingTop(), divTop.getPaddingRight(), 0);
		ImageView divBottom = (ImageView)findViewById(R.id.div_bottom);
		divBottom.setPadding(divBottom.getPaddingLeft(), 0, divBottom.getPaddingRight(), divBottom.getPaddingBottom());

		return listView;
	}

	// internal listeners
	private class DlgOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> oAdpaterView, View oView, int nPos, long lRow)
		{
			// A negative position is ignored, so such a click neither forwards nor closes the
			// dialog.
			if ( nPos >= 0 )
			{
				if ( m_dialogClickListener != null )
				{
					m_dialogClickListener.onItemClick(oAdpaterView, oView, nPos, lRow);
				}
				if ( !m_multiLayer )
				{
					// In single-layer mode a pick ends the dialog, after the listener has run.
					cancel();
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if ( m_oPromptForStringCallback != null )
		{
			// Neither button reported an outcome, so the dialog was closed another way and is
			// reported as a Cancel before Dismissed.
			if ( m_fCalledOk == false && m_fCalledCancel == false )
			{
				m_fCalledCancel = true;
				m_oPromptForStringCallback.Cancel();
			}
			m_oPromptForStringCallback.Dismissed(m_fCalledOk);
			// Clearing the callback means a second dismissal reports nothing further.
			m_oPromptForStringCallback = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		// With no callback there is nothing to report, so any button, OK included, just cancels.
		if ( m_oPromptForStringCallback == null )
		{
			// nothing else to do, just cancel the dialog
			cancel();
			return;
		}

		switch ( v.getId() )
		{
		case R.id.btn_ok:
			m_fCalledOk = true;
			// The text is read from the input even if setEditText was never called.
			m_fCalledCancel = false;
			m_oPromptForStringCallback.Ok(m_txtInput.getText().toString());
			if ( m_fDismissOnOk == true )
			{
				// we're configured to dismiss the dialog on ok
				dismiss();
			}
			break;
		default:
			// Any button other than OK counts as cancel; the flags stop a repeat Cancel, including
			// one from onDismiss if cancelling leads to a dismissal.
			if ( m_fCalledOk == false && m_fCalledCancel == false )
			{
				m_fCalledOk = false;
				m_fCalledCancel = true;
				m_oPromptForStringCallback.Cancel();
			}
			cancel();
			break;
		}
	}
}
