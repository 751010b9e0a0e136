/*
 * Turns incoming text messages into a search string and, when it contains one of a configured list
 * of phrases, opens the received-message screen for the sender. start() and stop() subscribe and
 * unsubscribe this object with the message center, and the message center then calls
 * eventsOccurred(), which hands each text message to messageReceived(). The phrase list is read
 * from a string resource on first use and then cached in _phrases.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GMessageCenter;
import com.briroto.android.lib.GTextMessage;

public class MessageParser implements GEventListener {
    void start() {
        GMessageCenter messageCenter = G.get().getBriroto().getMessageCenter();
        if (messageCenter != null) {
            messageCenter.addListener(this);
        }
    }

    void stop() {
        GMessageCenter messageCenter = G.get().getBriroto().getMessageCenter();
        if (messageCenter != null) {
            messageCenter.removeListener(this);
        }
    }

    /**
     * Only received, non-empty messages are checked; sent messages are ignored.
     */
    public void messageReceived(boolean isReceived, String phoneNumber, String messageText) {
        if (isReceived && !Helpers.isEmpty(messageText)) {
            int messageTextLength = messageText.length();
            // The text is rewritten as lower-case letters and digits, with each run of other
            // characters collapsed to one space and a space at both ends, so "Where ARE you?!"
            // becomes " where are you ". Every word is then bounded by single spaces, so a phrase
            // written with surrounding spaces matches only whole words.
            StringBuilder messageTextFiltered = new StringBuilder(messageTextLength + 2);
            messageTextFiltered.append(' ');
            // Starting as true stops a leading separator from adding a second space after the
            // initial one.
            boolean isLastCharSeperator = true;
            for (int i = 0 ; i < messageTextLength ; ++i) {
                char c = messageText.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    messageTextFiltered.append(Character.toLowerCase(c));
                    isLastCharSeperator = false;
                } else {
                    if (!isLastCharSeperator) {
                        messageTextFiltered.append(' ');
                        isLastCharSeperator = true;
                    }
                }
            }
            // Adds the closing space when the text ends in a letter or digit; a trailing separator
            // has already added one.
            if (!isLastCharSeperator) {
                messageTextFiltered.append(' ');
            }

            String filteredMessageText = messageTextFiltered.toString();
            // The list stays null until a message arrives while the setting is on. It is then
            // cached and is not reloaded, even if the setting is later turned off.
            if (null == _phrases && G.get().isParseWhereAreYou()) {
                String phrasesText = G.get().getString(R.string.message_parsing_phrases);
                _phrases = phrasesText.split("\n");
            }
            String[] phrases = Helpers.emptyIfNull(_phrases);
            for (String phrase : phrases) {
                if (filteredMessageText.contains(phrase)) {
                    GActivity top = G.get().getWindowManager().getCurrentActivity();
                    if (null != top) {
                        // The received-message screen is ActivityMessageReceived (no fragment of it exists).
                        ActivityMessageReceived.start(phoneNumber, phrase.trim());
                    }
                    // Only the first matching phrase is handled, and the search stops even when no
                    // activity is on screen.
                    break;
                }
            }
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj) {
        // Event bit 1 carries a GTextMessage
        if ((events & 1) != 0) {
            GTextMessage message = (GTextMessage)obj;
            messageReceived(message.isReceived(), message.getAddress(), message.getText());
        }
    }

    /**
     * Phrase list split on newlines from the resource; null until first loaded.
     */
    private String[] _phrases;
}
