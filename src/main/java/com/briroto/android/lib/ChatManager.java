package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPredefinedMessage;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GPusherWrapper;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

/**
 * Manages chat rooms: registers room channels on the pusher connection,
 * sends messages, fetches room state and predefined messages,
 * and keeps track of the last read sequence number of each room.
 */
public class ChatManager implements GChatManagerPrivate {

    /**
     * Set in start; every other method except the listener and context ones needs start to have
     * run.
     */
    public GBrirotoPrivate briroto;
    public CommonSink sink = new CommonSink(Helpers.staticString("ChatManager"));

    /**
     * Push connection used for the room channels.
     */
    public GPusherWrapper pusher;

    /**
     * Chat rooms by name.
     */
    public GHashtable<String, GChatRoom> chatRooms = new GHashtable<String, GChatRoom>();

    /**
     * Last message sent to each room, kept until the server response arrives.
     * A pushed message matching it is ignored, since the response delivers it.
     */
    public GHashtable<String, GChatMessage> pendingMessages = new GHashtable<String, GChatMessage>();
    /**
     * Last read sequence number per room name. It is loaded from and saved to storage, and may
     * hold rooms that are not registered.
     */
    public GHashtable<String, Long> readSequenceNumbers = new GHashtable<String, Long>();

    /**
     * Raw predefined message arrays by org id, as received from the server. They are decoded again
     * on every read.
     */
    public GHashtable<String, GPrimitive> predefinedMessages = new GHashtable<String, GPrimitive>();

    public boolean synced = false;

    /**
     * Whether the configuration is enterprise; passed along with sent messages.
     */
    public boolean isEnterprise = false;

    /**
     * URL-encoded app name, passed along with sent messages.
     */
    public String appName;

    /**
     * Persists the last read sequence number of each room.
     */
    public FileStorageUnit storage = new FileStorageUnit();

    public boolean addListener(GEventListener listener) {
        return sink.addListener(listener);
    }

    public void associateContext(long key, Object ctx) {
        sink.associateContext(key, ctx);
    }

    public boolean removeListener(GEventListener listener) {
        return sink.removeListener(listener);
    }

    /**
     * Sends a message to the given room without a predefined message id.
     */
    public void sendMessage(String message, String messageRoomName) {
        sendMessage(message, messageRoomName, -1L);
    }

    /**
     * Sends a message to the given room.
     *
     * @param message            - the message to be sent.
     * @param messageRoomName
     * @param predefinedMsgId    - id of Pre-defined message or -1.
     */
    public void sendMessage(String message, String messageRoomName, long predefinedMsgId) {
        // Invalid input is only logged: nothing is queued and no request is sent.
        if (Helpers.isEmpty(message)) {
            Debug.log(1, Helpers.staticString("ChatManager.sendMessageWithCode failed. Empty message"));
            return;
        }
        if (Helpers.isEmpty(messageRoomName)) {
            Debug.log(1, Helpers.staticString("ChatManager.sendMessageWithCode failed. Empty roomId"));
            return;
        }

        // The room must already be known, through registerChannel or a received room, before a
        // message can be sent.
        GChatRoom groupInfo = getChatRoom(messageRoomName);
        if (groupInfo == null) {
            Debug.log(1, Helpers.staticString("ChatManager.sendMessageWithCode failed. Room is not yet registered"));
            return;
        }

        GChatMessagePrivate pendingMessage = new ChatMessage();
        pendingMessage.setContents(message);
        // The author and contents are what isPendingMessage compares pushed messages against.
        pendingMessage.setAuthor(briroto.getUserManager().getSelf().getNickname());
        // Only one pending message is kept per room. A second send before the first response
        // replaces it, so only the latest one is matched.
        pendingMessages.put(messageRoomName, pendingMessage);

        HandoffDispatcher handler = new HandoffDispatcher(2);
        handler.m_sender = Helpers.wrapThis(this);
        handler.m_target = messageRoomName;
        ChatMessageRequest request = new ChatMessageRequest(handler, pendingMessage, messageRoomName, appName, isEnterprise, predefinedMsgId);
        briroto.getServerPost().invokeEndpoint(request, true);
    }

    /**
     * Must run before the other calls. It sets briroto, pusher, storage, isEnterprise and appName,
     * and loads the read state once storage is open.
     */
    public void start(GBrirotoPrivate briroto) {
        this.briroto = briroto;

        // Create the pusher object
        pusher = HalFactory.createPusherWrapper();

        // Storage must be open before loadReadState reads from it.
        GContextHolder contextHolder = this.briroto.getContextHolder();
        // Open the storage
        storage.openStorage(contextHolder, this.briroto.getPrefix(), null, Helpers.staticString("chat_rooms"));

        isEnterprise = this.briroto.getConfig().isEnterprise();
        appName = Helpers.urlEncode(Platform.getAppName(contextHolder.getContext()));

        // Load the stored read sequence numbers
        loadReadState();
    }

    /**
     * pusher is null if start never ran, hence the check.
     */
    public void stop() {
        storage.stop();
        if (pusher != null) {
            pusher.disconnect();
        }
    }

    public void eventsOccurred(GBriroto briroto, int type, int code, Object data) {
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, data);
    }

    public void deriveContext(GEventSink source) {
        sink.deriveContext(source);
    }

    public Enumeration<Long> getContextKeys() {
        return sink.getContextKeys();
    }

    public void clearContext(long key) {
        sink.clearContext(key);
    }

    public Object getContext(long key) {
        return sink.getContext(key);
    }

    public boolean hasContext(long key) {
        return sink.hasContext(key);
    }

    public GArray<GEventListener> getListeners() {
        return sink.getListeners();
    }

    public boolean fetchPredefinedMessages(String id) {
        if (Helpers.isEmpty(id)) {
            Debug.log(1, Helpers.staticString("ChatManager.fetchPredefinedMessages failed. Empty org id"));
            return false;
        }

        // Returns whether messages for this id were already stored before this call. The request
        // is sent either way.
        boolean requestSent = predefinedMessages.containsKey(id);
        HandoffDispatcher handler = new HandoffDispatcher(0);
        handler.m_sender = Helpers.wrapThis(this);
        handler.m_target = id;
        briroto.getServerPost().invokeEndpoint(new PredefinedChatMessagesJob(handler, id), true);

        return requestSent;
    }

    public GArray<GPredefinedMessage> getPredefinedMessages(String id) {
        // An unknown id yields an empty list, never null. Each call builds new message objects
        // from the stored primitive.
        GPrimitive primitive = predefinedMessages.get(id);
        if (primitive == null) {
            return new GVector<GPredefinedMessage>();
        }
        GVector predefinedMessagesList = new GVector<GPredefinedMessage>(primitive.size());
        int groupCount = primitive.size();
        GArray<GPrimitive> messageList = primitive.getArray();
        for (int i = 0; i < groupCount; i++) {
            GPrimitive predefinedMessageObject = messageList.at(i);
            GPersistable predefinedMessage = new PredefinedMessageImpl();
            predefinedMessage.decode(predefinedMessageObject);
            predefinedMessagesList.addElement(predefinedMessage);
        }
        return predefinedMessagesList;
    }

    /**
     * Creates the room if it is not known yet, fetches its messages
     * and subscribes to its channel.
     */
    public void registerChannel(String channel) {
        // Registering an already known room does nothing: no fetch and no second subscription.
        GChatRoom groupInfo = chatRooms.get(channel);
        if (groupInfo == null) {
            // Create
            connectPusher();

            // connectPusher runs before subscribing, because subscribeChannel needs a connection.
            // The first fetch starts at sequence number 0 to get the whole room.
            GChatRoomPrivate chatRoom = new ChatRoomImpl();
            chatRoom.setName(channel);

            // Add it
            chatRooms.put(channel, chatRoom);

            // Fetch the room's messages
            fetchRoomState(channel, 0L);

            subscribeChannel(channel);
        }
    }

    /**
     * Removes the room and unsubscribes from its channel.
     */
    public void unregisterChannel(String channel) {
        // Remove
        GChatRoom groupInfo = chatRooms.get(channel);
        // The pusher is connected even for an unknown room, so the unsubscribe is always sent.
        if (groupInfo != null) {
            chatRooms.remove(channel);
        }

        // Make sure the pusher is connected
        connectPusher();

        // Unsubscribe
        unsubscribeChannel(channel);
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * A null name gives null instead of a table lookup.
     */
    public GChatRoom getChatRoom(String room) {
        return room == null ? null : chatRooms.get(room);
    }

    public GArray<GChatRoom> getChatRoomList() {
        GVector<GChatRoom> result = new GVector<GChatRoom>(chatRooms.size());
        Enumeration<String> keys = chatRooms.keys();
        while (keys.hasMoreElements()) {
            // Goes through getChatRoom, so each name found in keys maps to its room.
            result.addElement(getChatRoom(keys.nextElement()));
        }
        return result;
    }

    public boolean isConnected() {
        return pusher.isConnected();
    }

    /**
     * Only true has an effect. Each room is fetched again from its own current sequence number, so
     * only newer state is requested.
     */
    public void setActive(boolean active) {
        // Refresh every room from its current sequence number
        if (active) {
            Enumeration<String> keys = chatRooms.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                GChatRoom chatRoom = chatRooms.get(key);
                fetchRoomState(key, chatRoom.getSequenceNumber());
            }
        }
    }

    public void setRoomAsRead(String messageRoomName) {
        if (Helpers.isEmpty(messageRoomName)) {
            Debug.log(1, Helpers.staticString("ChatManager.setRoomAsRead failed. Empty roomId"));
            return;
        }

        GChatRoomPrivate chatRoom = (GChatRoomPrivate) getChatRoom(messageRoomName);
        if (chatRoom == null) {
            Debug.log(1, Helpers.staticString("ChatManager.setRoomAsRead failed. Room does not exist"));
            return;
        }

        // The new read position is written to storage at once, on every call.
        chatRoom.markAsRead();
        readSequenceNumbers.put(messageRoomName, chatRoom.getLastReadSequenceNumber());
        saveReadState();
    }

    // Adds a pushed message to its room unless it is already there
    // or is the pending message that the server response will deliver.
    public void spreadMessageReceived(String room, GChatMessage message) {
        final GChatRoomPrivate chatRoom = (GChatRoomPrivate) getChatRoom(room);

        // The duplicate check comes first, so a message already in the room is dropped silently.
        // The pending check runs only for new ones.
        if (chatRoom == null || containsMessage(chatRoom, message)) {
            return;
        }

        // The pending entry stays in place. Only the send response in onMessageReceived removes
        // it.
        if (isPendingMessage(room, message)) {
            Debug.log(1, Helpers.staticString("ChatManager.pendingMessage received as event before API response"));
            return;
        }

        // Add latest received message
        chatRoom.addMessage(message);

        // Code 16 marks a message that arrived by push.
        dispatchEvent(16, room);
    }

    /**
     * Relies on the room's messages being in ascending id order. An empty room always gives false.
     */
    public final boolean containsMessage(GChatRoom chatRoom, GChatMessage message) {
        long messageId = message.getId();
        GArray<GChatMessage> messages = chatRoom.getChatMessages();

        // Scans from the newest message back, so a recent message is found after a few steps.
        for (int i = messages.length() - 1; i >= 0; --i) {
            GChatMessage existingMessage = messages.at(i);
            if (existingMessage.getId() == messageId) {
                return true;
            }
            // Messages are ordered by id, so stop once past the position where the message would be
            if (existingMessage.getId() < messageId) {
                return false;
            }
        }

        return false;
    }

    public static void onRoomReceivedStatic(ChatManager chatManager, GPrimitive roomPrimitive, String roomName) {
        chatManager.onRoomReceived(roomPrimitive, roomName);
    }

    /**
     * Builds a new room from the server data and merges it into an existing room, so objects
     * already handed out stay current.
     */
    public final void onRoomReceived(GPrimitive roomPrimitive, String roomName) {
        ChatRoomImpl room = new ChatRoomImpl();
        room.decode(roomPrimitive);

        // Restore the stored read position
        Long seq = readSequenceNumbers.get(room.getName());
        // The stored read position is looked up by the decoded room name, while the table entry
        // uses roomName.
        if (seq != null) {
            room.setLastReadSequenceNumber(seq);
        }

        GChatRoomPrivate chatRoom = (GChatRoomPrivate) getChatRoom(roomName);
        if (chatRoom != null) {
            chatRoom.merge(room);
        } else {
            // A room not registered before is added here without subscribing to its channel.
            this.chatRooms.put(roomName, room);
        }

        // Spread message notification
        dispatchEvent(4, roomName);
    }

    public static void onMessageReceivedStatic(ChatManager chatManager, GPrimitive messagePrimitive, String roomName) {
        chatManager.onMessageReceived(messagePrimitive, roomName);
    }

    /**
     * The send response clears the pending entry before the message is added. Pushes of the same
     * message after this point are caught by containsMessage.
     */
    public final void onMessageReceived(GPrimitive messagePrimitive, String roomName) {
        pendingMessages.remove(roomName);

        ChatMessage message = new ChatMessage();
        message.decode(messagePrimitive);

        GChatRoomPrivate chatRoom = (GChatRoomPrivate) getChatRoom(roomName);
        if (chatRoom != null) {
            chatRoom.addMessage(message);
        }

        // Update the last read sequence number
        setRoomAsRead(roomName);
        // The room is marked as read first, which also saves the read state, since the user wrote
        // this message.
        dispatchEvent(1, roomName);
    }

    public static void storePredefinedMessagesStatic(ChatManager chatManager, GPrimitive predefinedMessages, String id) {
        chatManager.storePredefinedMessages(predefinedMessages, id);
    }

    public static void dispatchEventStatic(ChatManager chatManager, int eventCode, Object source) {
        chatManager.dispatchEvent(eventCode, source);
    }

    /**
     * Every chat event uses type 31; the code tells them apart, for example 1 for a send response
     * and 4 for a received room.
     */
    public final void dispatchEvent(int eventCode, Object source) {
        eventsOccurred(briroto, 31, eventCode, source);
    }

    public final void storePredefinedMessages(GPrimitive primitive, String id) {
        predefinedMessages.put(id, primitive);
        dispatchEvent(32, id);
    }

    /**
     * Checks whether the message matches the message pending for the room.
     */
    public final boolean isPendingMessage(String room, GChatMessage message) {
        // Matches by author and contents, since the pending message carries no id from the server.
        if (pendingMessages.get(room) == null) {
            return false;
        }
        GChatMessage pendingMessage = pendingMessages.get(room);
        return Helpers.safeEquals(message.getAuthor(), pendingMessage.getAuthor()) && Helpers.safeEquals(message.getContents(), pendingMessage.getContents());
    }

    /**
     * Connects at most once; later calls return while the connection is up.
     */
    public final void connectPusher() {
        // Skip if already done
        if (pusher.isConnected()) {
            return;
        }

        // Only an exact match with this base URL selects the production key; any other URL uses
        // the development key.
        boolean isProductionServer = Helpers.safeEquals(briroto.getBaseUrl(), Helpers.staticString("s-api.chatservice.example"));
        String key = isProductionServer ? Helpers.staticString("PUSHER_APP_KEY_PRODUCTION") : Helpers.staticString("PUSHER_APP_KEY_DEVELOPMENT");
        String cluster = Helpers.staticString("us2");
        ChatMessageListener listener = new ChatMessageListener();
        listener.messageSpreader = Helpers.wrapThis(this);
        pusher.connect(key, cluster, listener);
    }

    /**
     * Subscribes to the given channel.
     *
     * @param channel The name of the channel.
     */
    public final void subscribeChannel(String channel) {
        pusher.subscribe(channel);
    }

    /**
     * Unsubscribes from the given channel.
     *
     * @param channel The name of the channel.
     */
    public final void unsubscribeChannel(String channel) {
        pusher.unsubscribe(channel);
    }

    /**
     * Loads the stored read sequence number of each room.
     */
    public final void loadReadState() {
        // Missing data or a missing rooms entry leaves the table unchanged.
        GPrimitive data = storage.load();
        if (data != null) {
            // Look for read status
            GPrimitive rooms = data.get(Helpers.staticString("rooms"));
            if (rooms != null) {
                int n = rooms.size();
                for (int i = 0; i < n; i++) {
                    GPrimitive room = rooms.get(i);
                    String name = room.getString(Helpers.staticString("id"));
                    long readSequenceNumber = room.getLong(Helpers.staticString("read_sequence_number"));
                    readSequenceNumbers.put(name, readSequenceNumber);
                }
            }

            // Keep at most 512 entries
            if (readSequenceNumbers.size() > 512) {
                // Room names are read as numbers for sorting. With 600 entries, the first 88 in
                // sorted order are removed, leaving 512.
                GVector sorted = new GVector<>(readSequenceNumbers.size());
                Enumeration<String> keys = readSequenceNumbers.keys();
                while (keys.hasMoreElements()) {
                    sorted.addElement(CoreFactory.createLong(Helpers.toLong(keys.nextElement())));
                }
                sorted.sort(new SortComparator(2));
                for (int i = 0; i < sorted.size() - 512; i++) {
                    long time = ((Long) sorted.elementAt(i)).longValue();
                    readSequenceNumbers.remove(Helpers.toString(time));
                }
            }
        }
    }

    /**
     * Saves the read sequence number of each room.
     */
    public final void saveReadState() {
        // Rewrites the whole read state on every call.
        GPrimitive data = new Primitive(2);

        GPrimitive rooms = new Primitive(1);
        Enumeration<String> keys = readSequenceNumbers.keys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            final GPrimitive room = new Primitive(2);
            room.put(Helpers.staticString("id"), key);

            GChatRoom chatRoom = chatRooms.get(key);
            // A registered room's live read position wins over the number kept in the table.
            if (chatRoom != null) {
                room.put(Helpers.staticString("read_sequence_number"), chatRoom.getLastReadSequenceNumber());
            } else {
                long seq = readSequenceNumbers.get(key);
                room.put(Helpers.staticString("read_sequence_number"), seq);
            }

            rooms.put(room);
        }
        data.put(Helpers.staticString("rooms"), rooms);
        storage.save(data);
    }

    /**
     * sequenceNumber 0 fetches the whole room; a higher value asks for the state after that point.
     */
    public final void fetchRoomState(String id, long sequenceNumber) {
        HandoffDispatcher handler = new HandoffDispatcher(1);
        handler.m_sender = Helpers.wrapThis(this);
        handler.m_target = id;
        ChatMessagesRequest request = new ChatMessagesRequest(handler, id, sequenceNumber);
        briroto.getServerPost().invokeEndpoint(request, true);
    }
}
