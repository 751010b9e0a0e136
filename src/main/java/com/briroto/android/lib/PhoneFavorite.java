/*
 * Holds a contact favorite as a name, an address and an invite type, and can turn it into a
 * ticket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;

public class PhoneFavorite implements GPhoneFavorite
{
    public PhoneFavorite(String name, String address, int type)
    {  
        m_name = name;
        m_address = address;
        m_type = type;
    }

    //------------------------------------------------------------- 
    // GPhoneFavorite Interface 
    //------------------------------------------------------------- 
    
    @Override
    public String getAddress()
    {
        return m_address;
    }
    
    @Override
    public String getName()
    {
        return m_name;
    }
    
    @Override
    public int getType()
    {
        return m_type;
    }
    
    @Override
    public GTicket toTicket()
    {
        // Each call builds a new ticket with type 0 and null data, then adds one invite made from
        // this favorite's type, name and address. The favorite itself is unchanged.
        GTicket ticket = BrirotoFactory.createTicket(0, null, null);
        GInvite invite = BrirotoFactory.createInvite(m_type, m_name, m_address);
        ticket.addInvite(invite);
        
        return ticket;
    }

    
    //------------------------------------------------------------- 
    // Private Data
    //------------------------------------------------------------- 
    
    public String m_name;
    public String m_address;
    public int m_type;
}
