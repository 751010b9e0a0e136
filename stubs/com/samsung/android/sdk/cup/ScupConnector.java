// Stand-in for the Gear Fit band and its host app on the phone, reached through the Samsung CUP
// ("Scup") SDK (vendor jar, not on Maven Central; neither band nor host can be had). It takes the
// commands the dialogs send, creates and removes dialogs the way the band does (answering on the
// main thread), keeps what each open dialog shows, and sends the wearer's taps back to the dialogs
// in the SDK's event format (see CommandStream).
package com.samsung.android.sdk.cup;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScupConnector extends ScupServiceConnection
{
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, List<Command>> _shown = new LinkedHashMap<Integer, List<Command>>();
    private CommandListener _listener;
    private ConnectionCallbacks _callbacks;
    private boolean _connected;
    private boolean _bound;

    @Override
    public void setListener(CommandListener listener)
    {
        _listener = listener;
    }

    @Override
    public void setConnectionCallbacks(ConnectionCallbacks callbacks)
    {
        _callbacks = callbacks;
    }

    @Override
    public void connect(String service)
    {
        _connected = true;
        if (null != _listener)
        {
            _listener.onConnected();
        }
    }

    @Override
    public void disconnect()
    {
        _connected = false;
        _shown.clear();
        if (null != _listener)
        {
            _listener.onDisconnected();
        }
    }

    @Override
    public boolean isConnected()
    {
        return _connected;
    }

    @Override
    public void bind(String service)
    {
        _bound = true;
        if (null != _callbacks)
        {
            _callbacks.onConnect();
            _callbacks.onReady();
        }
    }

    @Override
    public boolean isBound()
    {
        return _bound;
    }

    @Override
    protected int deliver(final Command command)
    {
        if (!_connected)
        {
            return -1;
        }
        final ScupDialog dialog = find(command.dialogId);
        if (2 == command.classId && command.objectId == command.dialogId && 0 == command.methodId)
        {
            // Create: the band makes the dialog and tells the phone.
            _shown.put(command.dialogId, new ArrayList<Command>());
            if (null != dialog)
            {
                _handler.post(new Runnable() { public void run() { dialog.onCreate(); } });
            }
        }
        else if (2 == command.classId && command.objectId == command.dialogId && 1 == command.methodId)
        {
            // Remove
            _shown.remove(command.dialogId);
            if (null != dialog)
            {
                _handler.post(new Runnable() { public void run() { dialog.onDestroy(); } });
            }
        }
        else if (_shown.containsKey(command.dialogId))
        {
            _shown.get(command.dialogId).add(command);
        }
        return 0;
    }

    private static ScupDialog find(int dialogId)
    {
        for (ScupDialog dialog : new ArrayList<ScupDialog>(ScupDialog.getDialogs(false)))
        {
            if (dialog.getId() == dialogId)
            {
                return dialog;
            }
        }
        return null;
    }

    // The band's side

    //! The open dialogs' ids, oldest first; the last one is on top.
    public List<Integer> getDialogIds()
    {
        return new ArrayList<Integer>(_shown.keySet());
    }

    public int getTopDialogId()
    {
        List<Integer> ids = getDialogIds();
        return ids.isEmpty() ? 0 : ids.get(ids.size() - 1);
    }

    //! How many commands the open dialog has had (after it was created).
    public int getCommandCount(int dialogId)
    {
        List<Command> commands = _shown.get(dialogId);
        return (null == commands) ? 0 : commands.size();
    }

    //! Every text the dialog was given (titles, labels, buttons, list items), in order.
    public List<String> getTexts(int dialogId)
    {
        return getTexts(dialogId, 0);
    }

    //! The texts of the dialog's commands from the given one on.
    public List<String> getTexts(int dialogId, int from)
    {
        List<String> texts = new ArrayList<String>();
        List<Command> commands = _shown.get(dialogId);
        for (int i = from; null != commands && i < commands.size(); ++i)
        {
            Command command = commands.get(i);
            ByteBuffer buffer = ByteBuffer.wrap(command.values);
            int offset = 0;
            while (offset < command.values.length)
            {
                int type = buffer.get(offset++);
                switch (type)
                {
                case TYPE_BYTE: offset += 1; break;
                case TYPE_SHORT: offset += 2; break;
                case TYPE_INT: case TYPE_FLOAT: offset += 4; break;
                case TYPE_LONG: offset += 8; break;
                case TYPE_STRING:
                    String text = readString(buffer, offset);
                    texts.add(text);
                    offset += 2 + text.length() * 2;
                    break;
                case TYPE_INT_ARRAY: offset += 2 + buffer.getShort(offset) * 4; break;
                default: offset += 4 + buffer.getInt(offset); break;
                }
            }
        }
        return texts;
    }

    //! The object ids the dialog's widgets of this class were created with (class 4 button, 5 list).
    public List<Integer> getObjectIds(int dialogId, int classId)
    {
        List<Integer> ids = new ArrayList<Integer>();
        List<Command> commands = _shown.get(dialogId);
        for (Command command : (null == commands) ? new ArrayList<Command>() : commands)
        {
            if (command.classId == classId && !ids.contains(command.objectId))
            {
                ids.add(command.objectId);
            }
        }
        return ids;
    }

    //! The id the phone last registered for a listener (the first int of that command), 0 if none.
    private int listenerId(int dialogId, int objectId, int classId, int methodId)
    {
        int id = 0;
        List<Command> commands = _shown.get(dialogId);
        for (Command command : (null == commands) ? new ArrayList<Command>() : commands)
        {
            if (command.objectId == objectId && command.classId == classId && command.methodId == methodId
                    && command.values.length >= 5 && TYPE_INT == command.values[0])
            {
                id = ByteBuffer.wrap(command.values).getInt(1);
            }
        }
        return id;
    }

    //! The wearer taps a button (ScupButton, class 4; its listener is set with method 21).
    public boolean tapButton(int dialogId, int buttonId)
    {
        return event(dialogId, buttonId, 4, 2, ByteBuffer.allocate(7).put((byte)TYPE_INT)
                .putInt(listenerId(dialogId, buttonId, 4, 21)).put((byte)TYPE_BYTE).put((byte)0).array());
    }

    //! The wearer taps a list item (ScupListBox, class 5; its listener is set with method 40).
    public boolean tapItem(int dialogId, int listId, int itemId)
    {
        return event(dialogId, listId, 5, 41, ByteBuffer.allocate(19).put((byte)TYPE_INT)
                .putInt(listenerId(dialogId, listId, 5, 40)).put((byte)TYPE_BYTE).put((byte)0)
                .put((byte)TYPE_INT).putInt(itemId).put((byte)TYPE_INT).putInt(0)
                .put((byte)TYPE_BYTE).put((byte)0).array());
    }

    //! The wearer presses the dialog's action button (its listener is set with method 25).
    public boolean pressActionButton(int dialogId)
    {
        return event(dialogId, dialogId, 2, 2, ByteBuffer.allocate(7).put((byte)TYPE_INT)
                .putInt(listenerId(dialogId, dialogId, 2, 25)).put((byte)TYPE_BYTE).put((byte)0).array());
    }

    //! The wearer presses back (its listener is set with method 41 when the dialog has one).
    public boolean pressBack(int dialogId)
    {
        return event(dialogId, dialogId, 2, 3, ByteBuffer.allocate(7).put((byte)TYPE_INT)
                .putInt(listenerId(dialogId, dialogId, 2, 41)).put((byte)TYPE_BYTE).put((byte)0).array());
    }

    //! The wearer flicks across the dialog (its gesture listener is set with method 48); a
    //! negative x goes right to left.
    public boolean flick(int dialogId, int x)
    {
        return event(dialogId, dialogId, 2, 4, ByteBuffer.allocate(17).put((byte)TYPE_INT)
                .putInt(listenerId(dialogId, dialogId, 2, 48)).put((byte)TYPE_BYTE).put((byte)0)
                .put((byte)TYPE_INT).putInt(x).put((byte)TYPE_INT).putInt(0).array());
    }

    private boolean event(int dialogId, int objectId, int classId, int methodId, byte[] values)
    {
        ScupDialog dialog = find(dialogId);
        if (null == dialog)
        {
            return false;
        }
        dialog.dispatch(objectId, classId, methodId, ByteBuffer.wrap(values), 0);
        return true;
    }
}
