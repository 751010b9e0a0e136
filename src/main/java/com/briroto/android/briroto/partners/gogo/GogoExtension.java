/*
 * Tracks in-flight handoff state reported by the handoff manager and turns it into prompts and
 * listener notifications. Once start registers it, eventsOccurred updates the available, paid,
 * handoff-mode and disabled-field flags from type 12 events, opens or cancels the three inner
 * prompt dialogs, and then calls checkForStateChange. That method notifies
 * GogoStateChangeListeners only when a flag differs from the last notified snapshot. ticketSent
 * shows a follow-up prompt after a send, chosen from the current flags. The constructor stores
 * each new instance in the static field that instance() returns.
 */
package com.briroto.android.briroto.partners.gogo;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GExtension;
import com.briroto.android.lib.GExtensionListener;

import java.util.LinkedList;

public class GogoExtension implements GExtension, GEventListener {
	//  Handoff support.
	private GBriroto _briroto;
	/**
	 * addListener keeps duplicates out, so each listener is notified at most once per change.
	 */
	private LinkedList<GogoStateChangeListener> _gogoStateChangeListeners = new LinkedList<GogoStateChangeListener>();
	/**
	 * The _last fields hold the values last delivered to listeners; checkForStateChange compares
	 * against them.
	 */
	private boolean _lastIsAvailable;
	private int _lastIsDisabledTicketFields;
	/**
	 * _isPaid is set true only while _isAvailable is also set, and every reset path clears both;
	 * _disabledTicketFields is zero whenever _isHandoffMode is false.
	 */
	private boolean _isAvailable;
	private boolean _isPaid;
	private boolean _isHandoffMode;
	private int _disabledTicketFields;
	private boolean _lastIsPaid;
	private boolean _lastIsHandoffMode;
	
	//  Prompting support.
	private DialogHandoff _dialogHandoff;
	/**
	 * Each prompt field is non-null while its dialog is outstanding and is cleared only in that
	 * dialog's onAction, so calling cancel alone does not allow a second prompt of the same kind.
	 */
	private DialogExternalSend _dialogExternalSend;
	private DialogSafeToExit _dialogSafeToExit;
	
	//  Extension instance.
	private static GogoExtension _instance;
	
	@Override
	public String getBrand() {
		return "gogo";
	}

	@Override
	public String getName() {
		return "Gogo";
	}

	@Override
	public void start(GBriroto briroto, GExtensionListener extensionListener) {
		_briroto = briroto;
		_briroto.getHandoffManager().addListener(this);
	}

	/**
	 * start must have been called first, since _briroto is dereferenced here.
	 */
	@Override
	public void stop() {
		//  Remove ourselves from the listener list.
		_briroto.getHandoffManager().removeListener(this);
		_briroto = null;
	}

	@Override
	public void setActive(boolean active) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
	
	/**
	 * Goes through the global G object rather than the _briroto field, and returns null when no
	 * handoff manager exists.
	 */
	private GHandoffProvider getHandoffProvider() {
		GHandoffManager hm = G.get().getBriroto().getHandoffManager();
		return (null != hm) ? hm.getHandoffProvider() : null;
	}
	
	private void checkForStateChange() {
		if (_lastIsAvailable != _isAvailable
			|| _lastIsPaid != _isPaid
			|| _lastIsHandoffMode != _isHandoffMode
			|| _lastIsDisabledTicketFields != _disabledTicketFields) {
			_lastIsAvailable = _isAvailable;
			_lastIsPaid = _isPaid;
			_lastIsHandoffMode = _isHandoffMode;
			_lastIsDisabledTicketFields = _disabledTicketFields;
			// Iterates a copy so that listeners may add or remove themselves inside
			// gogoStateChanged without disturbing the loop.
			GogoStateChangeListener[] _listenersCopy = _gogoStateChangeListeners.toArray(new GogoStateChangeListener[_gogoStateChangeListeners.size()]);
			for (GogoStateChangeListener listener: _listenersCopy)
				listener.gogoStateChanged(this);
		}
	}

	@Override
	public void eventsOccurred(GBriroto briroto, int type, int code, Object argument) {
		//  Check for handoff related changes.
		if (12 == type) {
			// Bit 2 is tested before bit 4, so a code with both bits set is handled only as the
			// bit-2 case; other event types go straight to checkForStateChange.
			if (0 != (code & 2)) {
				
				//  Check to see if the handoff was available.
				_isAvailable = true;
				GHandoffProvider provider = Helpers.tryCast(argument, GHandoffProvider.class);
				// When the argument yields no provider, the else branch leaves the state available
				// but unpaid.
				if (null != provider) {
					if (provider.isHandoffAvailable()) {
						_isPaid = true;
						
						//  See if handoff was enabled yet and grab restricted ticket feature info.
						_isHandoffMode = provider.isHandoffAllowed();
						// Disabled fields are read only in handoff mode, so they stay zero
						// otherwise.
						_disabledTicketFields = _isHandoffMode ? provider.getDisabledTicketFields() : 0;
							
						//  See if we need to cancel the send prompt if it's still showing.
						if (null != _dialogExternalSend) {
							_dialogExternalSend.cancel();
						}

						if (!_isHandoffMode && null == _dialogHandoff) {
							//  Prompt for a handoff.
							boolean hasActive = false;
							GHistoryManager hm = G.get().getBriroto().getHistoryManager();
							if ((null != hm) && hm.anyActive(false)) {
								hasActive = true;
							}
							// If the history manager reports an active item, the prompt uses
							// inflight_full_with_active, otherwise inflight_full_without_active;
							// no prompt is made once handoff is already allowed or while one is
							// outstanding.
							_dialogHandoff = new DialogHandoff(provider, hasActive ? R.string.inflight_full_with_active : R.string.inflight_full_without_active);
						}
					} else {
						_isPaid = false;
						_isHandoffMode = false;
						_disabledTicketFields = 0;
						if (null == _dialogExternalSend) {
							// The external-send prompt opens only if the provider returns an
							// action URI for 1; a null URI leaves the flags reset and shows no
							// dialog.
							String url = provider.getActionUri(1);
							if (null != url) {
								_dialogExternalSend = new DialogExternalSend(url);
							}
						}
					}
				} else {
					_isPaid = false;
					_isHandoffMode = false;
					_disabledTicketFields = 0;
				}
			} else if (0 != (code & 4)) {
				// Losing availability resets every flag and cancels every outstanding prompt.
				_isAvailable = false;
				_isPaid = false;
				_isHandoffMode = false;
				_disabledTicketFields = 0;
				if (null != _dialogHandoff) {
					_dialogHandoff.cancel();
				}
				if (null != _dialogExternalSend) {
					_dialogExternalSend.cancel();
				}
				if (null != _dialogSafeToExit) {
					_dialogSafeToExit.cancel();
				}
			}
		}
		
		//  Check if something we care about changed.
		checkForStateChange();
	}
	
	public boolean isAvailable() {
		return _isAvailable;
	}
	
	public boolean isPaid() {
		return _isPaid;
	}
	
	public boolean isHandoffMode() {
		return _isHandoffMode;
	}
	
	public int getDisabledTicketFields() {
		return _disabledTicketFields;
	}
	
	public void addListener(GogoStateChangeListener listener) {
		if (!_gogoStateChangeListeners.contains(listener)) {
			_gogoStateChangeListeners.add(listener);
		}
	}
	
	public void removeListener(GogoStateChangeListener listener) {
		_gogoStateChangeListeners.remove(listener);
	}

	public static GogoExtension instance() {
		return _instance;
	}
	
	public GogoExtension() {
		_instance = this;
	}
	
	private class DialogHandoff implements DialogMsgBox.MsgBoxListener {
        private DialogHandoff(GHandoffProvider handoffProvider, int messageId) {
            _handoffProvider = handoffProvider;
            _dialogMsgBoxGogo = DialogMsgBoxGogo.newInstance(G.get().getString(messageId), G.get().getString(R.string.common_enable), null, this);
			G.get().getWindowManager().queueDialog(_dialogMsgBoxGogo);
		}

		public void cancel() {
			if (!_cancelled) {
				_cancelled = true;
                if (null != _dialogMsgBoxGogo) {
                    _dialogMsgBoxGogo.dismiss();
                }
			}
		}
		
		@Override
		public boolean onAction(DialogMsgBox dialog, int action) {
			if (!_cancelled) {
                // Re-checks _isAvailable and _isPaid because events may have changed them while
                // the dialog was shown; any other action, or a cancelled dialog, only clears
                // _dialogHandoff.
                if (1 == action && _isAvailable && _isPaid) {
                    //  Enable handoff.
                    _handoffProvider.allowHandoff();
                    // Reads back whether allowHandoff took effect instead of assuming it did, then
                    // notifies listeners if the flags changed.
                    _isHandoffMode = _handoffProvider.isHandoffAllowed();
                    _disabledTicketFields = (_isHandoffMode) ? _handoffProvider.getDisabledTicketFields() : 0;

                    //  See if anything happened.
                    checkForStateChange();
                }
			}
			_dialogHandoff = null;
			return true;
		}
		
		private boolean _cancelled;
		private DialogMsgBoxGogo _dialogMsgBoxGogo;
        private GHandoffProvider _handoffProvider;
	}
	
	private class DialogExternalSend implements DialogMsgBox.MsgBoxListener {
		private DialogExternalSend(String url) {
            _url = url;
			_dialogMsgBoxGogo = DialogMsgBoxGogo.newInstance(G.get().getString(R.string.inflight_limited), G.get().getString(R.string.inflight_send_briroto), G.get().getString(R.string.inflight_exit_briroto), this);
			G.get().getWindowManager().pushDialog(_dialogMsgBoxGogo);
		}

		public void cancel() {
			if (!_cancelled) {
				_cancelled = true;
                if (null != _dialogMsgBoxGogo) {
                    _dialogMsgBoxGogo.dismiss();
                }
			}
		}
		
		@Override
		public boolean onAction(DialogMsgBox dialog, int action) {
            if (!_cancelled) {
				// Action 1 opens the URL in a new task and returns false, leaving
				// _dialogExternalSend set; any other action clears the field and calls niceExit.
				if (1 == action) {
                    //  Open up URL.
                    G.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    //  Exit.
					_dialogExternalSend = null;
					G.get().niceExit(false);
                    return true;
				}
				return false;
			}
			// A cancelled dialog only clears the field, whatever the action was.
			_dialogExternalSend = null;
			return true;
		}
		
		private boolean _cancelled;
		private DialogMsgBoxGogo _dialogMsgBoxGogo;
        private String _url;
	}
	
	private class DialogSafeToExit implements DialogMsgBox.MsgBoxListener {
		private DialogSafeToExit() {
			// Message only, with no button labels.
			_dialogMsgBoxGogo = DialogMsgBoxGogo.newInstance(G.get().getString(R.string.inflight_sent_with_handoff), null, null, this);
			G.get().getWindowManager().queueDialog(_dialogMsgBoxGogo);
		}

		public void cancel() {
			if (!_cancelled) {
				_cancelled = true;
                if (null != _dialogMsgBoxGogo) {
                    _dialogMsgBoxGogo.dismiss();
                }
			}
		}
		
		@Override
		public boolean onAction(DialogMsgBox dialog, int action) {
            _dialogSafeToExit = null;
            return true;
		}
		
		private boolean _cancelled;
		private DialogMsgBoxGogo _dialogMsgBoxGogo;
	}
	
	/**
	 * Does nothing when unpaid. In handoff mode it shows the safe-to-exit notice; otherwise, if a
	 * provider is reachable, it offers handoff again with the sent-without-handoff message. An
	 * outstanding prompt of the same kind is never duplicated.
	 */
	public void ticketSent(GTicket ticket) {
		if (_isPaid) {
			if (_isHandoffMode) {
				if (null == _dialogSafeToExit) {
					_dialogSafeToExit = new DialogSafeToExit();
				}
			} else {
				GHandoffProvider provider = getHandoffProvider();
				if (null != provider) {
					if (null == _dialogHandoff) {
						_dialogHandoff = new DialogHandoff(provider, R.string.inflight_sent_without_handoff);
					}
				}
			}
		}
	}
	
    public static class DialogMsgBoxGogo extends DialogMsgBox {
        public static DialogMsgBoxGogo newInstance(String message, String positive, String negative, DialogMsgBox.MsgBoxListener listener) {
            DialogMsgBoxGogo dialog = new DialogMsgBoxGogo();

            // The texts and listener go to the activity's DialogViewModel, which this dialog reads.
            DialogMsgBox.newInstance("", message, positive, negative, false, listener);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * checkForStateChange calls this with the extension itself, so implementations read the new
     * state through its getters.
     */
    public interface GogoStateChangeListener {
		public void gogoStateChanged(GogoExtension gogo);
	}
}
