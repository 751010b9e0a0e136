/*
 * Lowercases voice input, strips it to letters, digits and spaces, and fuzzily matches each word
 * against ticket names by Levenshtein distance. A ticket matches when any word's distance to its
 * name is below a third of that word's length, and each ticket is added at most once.
 */
package com.briroto.android.briroto.voice;

import com.briroto.android.api.GTicket;
import com.briroto.android.lib.GTicketPrivate;

import java.util.ArrayList;

public class VoiceProcessor
{
    public static void processVoiceInput(String input)
    {
        if (input == null)
        {
            return;
        }

        String lowercaseInput = input.toLowerCase();

        findMatchingTickets(lowercaseInput);
    }

    private static ArrayList<GTicket> findMatchingTickets(String input)
    {
        ArrayList<GTicket> tickets = new ArrayList<GTicket>();

        String strippedInput = input.replaceAll("[^A-Za-z0-9 ]", "");
        String[] words = strippedInput.split(" ");

        ArrayList<GTicketPrivate> allTickets = getAllTickets();

        for (GTicketPrivate ticket : allTickets)
        {
            for (String word : words)
            {
                // Integer division: a 7-letter word gives threshold 2, so only distance 0 or 1
                // matches; words under 3 characters, including empty ones from repeated spaces,
                // give 0 and never match.
                int threshold = word.length() / 3;

                int distance = getLevenshteinDistance(ticket.getName(), word);

                if (distance < threshold)
                {
                    tickets.add(ticket);
                    break;
                }
            }
        }

        return tickets;
    }

    private static ArrayList<GTicketPrivate> getAllTickets()
    {
        // Currently always empty.
        return new ArrayList<GTicketPrivate>();
    }

    public static int getLevenshteinDistance(String a, String b) {
        // Null on either side yields Integer.MAX_VALUE, which is never below any threshold.
        if (a == null || b == null) return Integer.MAX_VALUE;

        a = a.toLowerCase();
        b = b.toLowerCase();

        // i == 0
        int [] costs = new int [b.length() + 1];
        for (int j = 0; j < costs.length; j++)
            costs[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            // j == 0; nw = lev(i - 1, j)
            costs[0] = i;
            int nw = i - 1;
            for (int j = 1; j <= b.length(); j++) {
                // costs[j] still holds lev(i-1, j), costs[j-1] already holds lev(i, j-1) and nw
                // holds lev(i-1, j-1); the cheapest of deletion, insertion and
                // match-or-substitution gives lev(i, j), e.g. "kitten" versus "sitting" ends at 3.
                int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), a.charAt(i - 1) == b.charAt(j - 1) ? nw : nw + 1);
                // Saves the old row value before it is overwritten, so it serves as the diagonal
                // for column j+1.
                nw = costs[j];
                costs[j] = cj;
            }
        }
        return costs[b.length()];
    }
}
