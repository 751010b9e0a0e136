/*
 * Local person record built from name fields, from a display name and avatar, or by copying
 * another GPerson. The first constructor derives each normalized field from its raw one with
 * getNormalizedName, while createPerson copies the source's normalized values as given instead of
 * recomputing them.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;

public class PersonLocal extends PersonBase
{
    public PersonLocal(long id, String firstName, String lastName, String name, String company)
    {
        _id = id;
        _firstName = firstName;
        _normalizedFirstName = getNormalizedName(firstName);
        _lastName = lastName;
        _normalizedLastName = getNormalizedName(lastName);
        _name = name;
        _normalizedName = getNormalizedName(name);
        _company = company;
        _normalizedCompany = getNormalizedName(company);
    }

    /**
     * Sets only name and avatar; id, the other names and every normalized field keep their
     * defaults.
     */
    public PersonLocal(String name, GImage avatar)
    {
        _name = name;
        _avatar = avatar;
    }

    public PersonLocal()
    {
    }

    public static PersonLocal createPerson(GPerson person)
    {
        PersonLocal personLocal = new PersonLocal();
        personLocal._id = person.getId();
        personLocal._firstName = person.getFirstName();
        personLocal._normalizedFirstName = person.getNormalizedFirstName();
        personLocal._lastName = person.getLastName();
        personLocal._normalizedLastName = person.getNormalizedLastName();
        personLocal._name = person.getName();
        personLocal._normalizedName = person.getNormalizedName();
        personLocal._company = person.getCompany();
        personLocal._normalizedCompany = person.getNormalizedCompany();
        personLocal._avatar = person.getAvatar();
        return personLocal;
    }
}
