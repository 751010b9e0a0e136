/*
 * Holds one chat message as plain fields and copies them to and from a GPrimitive, with decode and
 * encode using the same six keys so that a message encoded and then decoded keeps all six values.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class ChatMessage implements GChatMessagePrivate {

    public long _id;
    public String _author;
    public long _createdTime;
    public long _sequenceId;
    public String _contents;
    /**
     * Starts false and changes only through decode, because the shown setters cover the other
     * fields but not this one.
     */
    public boolean _isAgent = false;

    @Override
    public void decode(GPrimitive p) {
        _id = p.getLong(Helpers.staticString("id"));
        _author = p.getString(Helpers.staticString("author"));
        _createdTime = p.getLong(Helpers.staticString("created_time"));
        _sequenceId = p.getLong(Helpers.staticString("sequence_id"));
        _contents = p.getString(Helpers.staticString("contents"));
        _isAgent = p.getBool(Helpers.staticString("is_agent"));
    }

    @Override
    public void encode(GPrimitive p, int format) {
        p.put(Helpers.staticString("id"), _id);
        p.put(Helpers.staticString("author"), _author);
        p.put(Helpers.staticString("created_time"), _createdTime);
        p.put(Helpers.staticString("sequence_id"), _sequenceId);
        p.put(Helpers.staticString("contents"), _contents);
        p.put(Helpers.staticString("is_agent"), _isAgent);
    }

    @Override
    public String getAuthor() {
        return _author;
    }

    @Override
    public String getContents() {
        return _contents;
    }

    @Override
    public long getCreatedTime() {
        return _createdTime;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public long getSequenceId() {
        return _sequenceId;
    }

    @Override
    public boolean isAgent() {
        return _isAgent;
    }

    @Override
    public void setAuthor(String author) {
        _author = author;
    }

    @Override
    public void setContents(String contents) {
        _contents = contents;
    }

    @Override
    public void setCreatedTime(long time) {
        _createdTime = time;
    }

    @Override
    public void setId(long id) {
        _id = id;
    }

    @Override
    public void setSequenceId(long sequenceId) {
        _sequenceId = sequenceId;
    }

}
