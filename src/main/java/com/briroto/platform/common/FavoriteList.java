/*
 * Keeps the saved tickets, each with its recipients, and mirrors them to the favorites file. Every
 * change made through Add, MoveToTop, Remove or Rename rewrites the whole file through Save. Save
 * writes one T line per ticket, followed by one R line per recipient of that ticket. Load rebuilds
 * the list by attaching each R record to the most recently read ticket, so file order carries the
 * link between tickets and recipients. Start clears the list before loading, so a repeated start
 * does not duplicate entries.
 */
package com.briroto.platform.common;

import com.briroto.platform.GFile;
import com.briroto.platform.GVector;

import java.util.Enumeration;
import java.util.Vector;

public class FavoriteList {
	
	//
	//	Member Variables
	//

	private static final String FILE_NAME = "favorites";
	
	/**
	 * Kept in file order after Load; Add re-sorts it by last use time.
	 */
	public GVector.Tickets m_listTickets;
	public Ticket.CompareByLastUseTime m_oTicketComparator;
	
	
	//
	//	Lifecycle
	//
	
	public FavoriteList() {
		
		m_listTickets = new GVector.Tickets();
		m_oTicketComparator = new Ticket.CompareByLastUseTime();
	}

	public void Start() {
		
		// Clearing first keeps a second Start from appending the file's tickets again.
		Clear();
		
		Load();
	}
	
	public void Stop() {
		
		Clear();
	}
	
	
	//
	//	Public methods
	//
	
	public void Add(Ticket oTicket, String strName) {
		
		if(oTicket != null) {
			// A copy is stored, so later changes to the caller's ticket do not reach the favorite.
			// The copy gets the given name through SafeStr and the current corrected time before
			// the list is re-sorted.
			Ticket oTicketCopy = new Ticket(oTicket);
			oTicketCopy.m_strName = Helpers.SafeStr(strName);
			oTicketCopy.m_lLastUseTime = CorrectedTime.GetTime();
			m_listTickets.insertElementAt(oTicketCopy, 0);
			m_listTickets.Sort(m_oTicketComparator);
			Save();
		}
	}
		
	public void MoveToTop(Ticket oTicket) {
		
		// Moves the ticket to index 0 without re-sorting or touching its last use time, then
		// saves.
		m_listTickets.removeElement(oTicket);
		m_listTickets.insertElementAt(oTicket, 0);
		Save();
	}
	
	public void Remove(Ticket oTicket) {
		
		m_listTickets.removeElement(oTicket);
		Save();
	}
	
	public void Rename(Ticket oTicket, String strName) {
		
		// Changes the ticket object in place, so the new name is saved only if it is the list's
		// own instance.
		oTicket.m_strName = strName;
		Save();
	}
	
	public Ticket FindMatch(Ticket oTicket) {
		
		Ticket oTicketCur = null;
		
		Enumeration<Ticket> iterTicket = m_listTickets.elements();
		while(iterTicket.hasMoreElements()) {
			oTicketCur = iterTicket.nextElement();
			// Returns the first ticket whose Compare accepts the argument, or null when none does
			// or the list is empty.
			if(oTicketCur.Compare(oTicket)) {
				return oTicketCur;
			}
		}
		
		return null;
	}
	
	
	//
	//	Protected methods
	//
	
	protected void Clear() {
		
		m_listTickets.removeAllElements();
	}
	
	
	//
	//	Private methods
	//
	
	private void Save() {
		
		// open file for output
		GFile oGFile = new GFile();
		if(oGFile.OpenForOutput(FILE_NAME)) {
			
			StringBuffer strbuf = new StringBuffer();
			Ticket oTicketCur = null;
			Recipient oRecipientCur = null;

			Enumeration<Ticket> iterTicket = m_listTickets.elements();
			while(iterTicket.hasMoreElements()) {
				
				// write current ticket
				oTicketCur = iterTicket.nextElement();
				// The buffer is reused, so it is reset before each record; the leading T or R
				// tells Load which kind of line follows.
				strbuf.setLength(0);
				strbuf.append('T');
				oTicketCur.Serialize(strbuf);
				oGFile.WriteLine(strbuf.toString());
				
				// write recipients for current ticket
				Enumeration<Recipient> iterRecipient = oTicketCur.m_listRecipients.elements();
				while(iterRecipient.hasMoreElements()) {
					
					oRecipientCur = iterRecipient.nextElement();
					strbuf.setLength(0);
					strbuf.append('R');
					oRecipientCur.Serialize(strbuf);
					oGFile.WriteLine(strbuf.toString());
				}
			}
			oGFile.Close();
		}
	}

	public void Load() {
		
		// open file for input
		GFile oGFile = new GFile();
		if(oGFile.OpenForInput(FILE_NAME)) {
			
			Ticket oTicketCur = null;
			
			while(true) {
				
				// parse next line and stop when EOF
				Vector listNameValues = oGFile.ReadLine();
				if(null == listNameValues) {
					break;
				}
				
				// check the record type
				NameValueNode oNameValueNode = (NameValueNode)listNameValues.elementAt(0);
				// The first node's value is the record type, compared ignoring case.
				if(oNameValueNode.m_strValue.equalsIgnoreCase("T")) {

					// create new ticket to parse data and add to list
					oTicketCur = new Ticket();
					oTicketCur.Parse(listNameValues);					
					m_listTickets.addElement(oTicketCur);
				}
				else if(oNameValueNode.m_strValue.equalsIgnoreCase("R")) {

					// A recipient line read before any ticket has no owner and is dropped;
					// otherwise it joins the last ticket added.
					if(m_listTickets.size() > 0) {
						
						// create new recipient to parse data and add to list
						Recipient oRecipient = new Recipient();
						oRecipient.Parse(listNameValues);					
						Ticket oTicketLast = (Ticket)m_listTickets.elementAt(m_listTickets.size() - 1);
						oTicketLast.m_listRecipients.addElement(oRecipient);
					}
				}
			}
		}
		oGFile.Close();
	}
}
