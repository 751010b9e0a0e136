package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Fetches the user's tickets from users/self/tickets and hands the parsed list to the history
 * manager together with the details flag.
 */
class UserTickets extends ApiEndpointBasic {
    /**
     * Constructs a new instance of the class.
     * @param briroto Briroto implementation to be used as context.
     * @param details Whether invites and properties should be requested.
     * @param minEndTime Minimum end time for returned tickets.
     */
    public UserTickets(GBrirotoPrivate briroto, boolean details, long minEndTime) {
        _briroto = briroto;
        _details = details;
        _minEndTime = minEndTime;
        // Read once at construction. While history is not restored, the request adds state=active.
        _expired = _briroto.isHistoryRestored();
        _siblingTickets = _briroto.areSiblingTicketsAllowed();
        _parser = new ResponseParser();
        _handler = _parser;
    }

    /**
     * Tries to add the specified object to our list of ongoing
     * tasks.  If it isn't accepted then we should ignore it.
     * @param endpoint The endpoint being inserted into the queue.
     * @return Returns a non-zero value if we want this task
     * and an indication of where it should be placed relative
     * to similar tasks (lower values indicate higher priority
     * than higher values).
     */
    @Override
    public int shouldAdd(GApiEndpoint endpoint) {
        if (endpoint instanceof UserTickets) {
            UserTickets endpointCast = (UserTickets)endpoint;
            // Only another UserTickets with the same details flag and the same minimum end time is
            // accepted. It is placed at 4. Any other endpoint gets 0, meaning it is not wanted.
            if ((_details == endpointCast._details) && (_minEndTime == endpointCast._minEndTime)) {
                return 4;
            }
        }

        return 0;
    }

    /**
     * Fills the specified string with the API endpoint information.
     * @param sb StringBuilder into which the url should be placed.
     * @return Returns true if query arguments were appended, false otherwise.
     */
    @Override
    public boolean url(StringBuilder sb) {
        // Tracks whether '?' has been written, so the first argument gets '?' and the rest get
        // '&'. For example, with details off, history not restored, siblings on and minEndTime 0,
        // the URL is users/self/tickets?state=active&siblings=true.
        boolean separator = false;
        sb.append("users/self/tickets");
        if (_details) {
            sb.append("?invites=true&properties=true");
            separator = true;
        }
        if (!_expired) {
            sb.append(separator ? '&' : '?');
            sb.append("state=active");
            separator = true;
        }
        if (_siblingTickets) {
            sb.append(separator ? '&' : '?');
            sb.append("siblings=true");
            separator = true;
        }
        // A value of zero or below leaves the end-time filter out entirely.
        if (_minEndTime > 0) {
            sb.append(separator ? '&' : '?');
            sb.append("min_end_time=");
            sb.append(_minEndTime);
            separator = true;
        }
        return separator;
    }

    /**
     * Processes the results of hitting the API endpoint.
     * @return Boolean (True/False) value based upon processing success
     */
    @Override
    public boolean process() {
        if (_parser._result.equals("ok")) {
            // The list carries the same minimum end time that was sent in the request.
            _parser._ticketList._minEndTime = _minEndTime;
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
            historyManager.syncedWithServer(_parser._ticketList, _details);
            return true;
        }
        return false;
    }

    /**
     * Sets our internal state to disregard any
     * data which we are receiving from the server.
     */
    @Override
    public void cancel() {
        // start by eliminating any pending handler
        _parser = new ResponseParser();
        // Replacing the parser drops any tickets gathered so far. A later process() then sees only
        // the fresh parser's state.
        _handler = _parser;
    }

    /**
     * Context object.
     */
    private GBrirotoPrivate _briroto;

    /**
     * Ticket details flag.
     */
    private boolean _details;

    /**
     * History restored flag.
     */
    private boolean _expired;

    /**
     * Sibling tickets flag.
     */
    private boolean _siblingTickets;

    /**
     * Minimum end time for returned tickets.
     */
    private long _minEndTime;

    /**
     * Response parser.
     */
    private ResponseParser _parser;

    /**
     * Response parser.
     */
    private static class ResponseParser extends ApiEndpointHandler {
        /**
         * Instantiates a new parser.
         */
        public ResponseParser() {
            _ticketList = new InternalStructs.TicketList();
        }

        /**
         * Tries to process a ticket.
         */
        private void processTicket() {
            // A ticket is committed only when the next ticket starts or the array ends, so the
            // parser still in progress is never added early. Tickets with an empty id are dropped.
            // The last view time is the maximum over tickets that are mine only.
            if (null != _ticketParser) {
                GTicketPrivate ticket = _ticketParser._ticket;
                String id = ticket.getId();
                if (!Helpers.isEmpty(id)) {
                    _ticketList._tickets.addElement(ticket);
                    _ticketList._index.put(id, ticket);
                    if (ticket.isMine()) {
                        _ticketList._lastViewTime = Math.max(_ticketList._lastViewTime, _ticketParser._lastViewTime);
                    }
                }
            }
        }

        @Override public boolean startObject(int depth) {
            switch (depth) {
                // Each object at depth 4 is one ticket. The previous ticket is committed before
                // its parser is replaced.
                case 4:
                    processTicket();
                    _ticketParser = new TicketParsers.TicketParser(_handlerStack);
                    _handlerStack.pushHandler(_ticketParser, 1);
                    break;
            }

            // all done
            return true;
        }

        @Override public boolean endArray(int depth) {
            switch (depth) {
                // The last ticket has no following object to trigger its commit, so the closing
                // array does it.
                case 3:
                    processTicket();
                    break;
            }

            // all done
            return true;
        }

        @Override public boolean endObject(int depth) {
            switch (depth) {
                case 1:
                    // Closing the outermost object hands control back to the previous handler on
                    // the stack.
                    _handlerStack.popHandler();
                    break;
            }

            // all done
            return true;
        }

        @Override public boolean primitive(int depth, GJsonPrimitive value) {
            switch (depth) {
                case 1:
                    if (_jsonKey.equals("result")) {
                        _result = value.ownString(true);
                    }
                    break;
                case 2:
                    if (_jsonKey.equals("time")) {
                        _time = value.getLong();
                    } else if (_jsonKey.equals("error")) {
                        _error = value.ownString(true);
                    } else if (_jsonKey.equals("error_detail")) {
                        _errorDetail = value.ownString(true);
                    }
                case 3:
                    break;
            }

            // all done
            return true;
        }

        /**
         * Contains a list of retrieved tickets.
         */
        public InternalStructs.TicketList _ticketList;

        /**
         * Current ticket parser.
         */
        private TicketParsers.TicketParser _ticketParser;
    }
}
