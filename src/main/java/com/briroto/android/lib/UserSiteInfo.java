package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Contact information for a user's site.
 */
public class UserSiteInfo implements GUserSiteInfoPrivate
{
    /**
     * Values are stored as given, and null is kept as null.
     */
    public UserSiteInfo(String fName, String lName, String email, String phone, String license, String company)
    {
        firstName = fName;
        lastName = lName;
        this.email = email;
        this.phone = phone;
        this.license = license;
        companyName = company;
    }

    /**
     * This constructor reads "first_name", "last_name" and "company_name", which differ from the
     * "first", "last" and "company" keys used by decode and encode. Output from encode therefore
     * must go through decode, not this constructor, or those three fields come back null.
     */
    public UserSiteInfo(GPrimitive contact)
    {
        firstName = contact.getString(Helpers.staticString("first_name"));
        lastName = contact.getString(Helpers.staticString("last_name"));
        email = contact.getString(Helpers.staticString("email"));
        phone = contact.getString(Helpers.staticString("phone"));
        license = contact.getString(Helpers.staticString("license"));
        companyName = contact.getString(Helpers.staticString("company_name"));
    }

    /* GUserSiteInfo */
    /**
     * Retrieves the first name for this contact.
     *
     * @return First name for contact
     */
    @Override
    public String getFirstName()
    {
        return firstName;
    }

    /**
     * Retrieves the last name for this contact.
     *
     * @return Last name for contact
     */
    @Override
    public String getLastName()
    {
        return lastName;
    }

    /**
     * Retrieves the email address for this contact.
     *
     * @return Email address for contact
     */
    @Override
    public String getEmail()
    {
        return email;
    }

    /**
     * Retrieves the phone number for this contact.
     *
     * @return Phone number for contact
     */
    @Override
    public String getPhone()
    {
        return phone;
    }

    /**
     * Retrieves the license number for this contact.
     *
     * @return License number for contact
     */
    @Override
    public String getLicense()
    {
        return license;
    }

    /**
     * Retrieves the company name for this contact.
     *
     * @return Company name for contact
     */
     @Override
    public String getCompanyName()
    {
        return companyName;
    }

    /**
     * Updates the first name for this contact.
     *
     * @param firstName New first name for contact
     */
    @Override
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    /**
     * Updates the last name for this contact.
     *
     * @param lastName New last name for contact
     */
    @Override
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * Updates the email address for this contact.
     *
     * @param email New email address for contact
     */
    @Override
    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Updates the phone number for this contact.
     *
     * @param phone New phone number for contact
     */
    @Override
    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    /**
     * Updates the license number for this contact.
     *
     * @param license New license number for contact
     */
    @Override
    public void setLicense(String license)
    {
        this.license = license;
    }

    /**
     * Updates the company name for this contact.
     *
     * @param companyName New company name for contact
     */
     @Override
    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    /* GBrirotoObject */
    @Override
    public void decode(GPrimitive object)
    {
        // The keys must match those in encode so that an encoded object round-trips. A missing key
        // leaves that field as whatever getString returns for it.
        firstName = object.getString(Helpers.staticString("first"));
        lastName = object.getString(Helpers.staticString("last"));
        email = object.getString(Helpers.staticString("email"));
        phone = object.getString(Helpers.staticString("phone"));
        license = object.getString(Helpers.staticString("license"));
        companyName = object.getString(Helpers.staticString("company"));
    }

    @Override
    public void encode(GPrimitive object, int verbosity)
    {
        // The verbosity argument is ignored, and all six fields are always written, null ones
        // included.
        object.put(Helpers.staticString("first"), firstName);
        object.put(Helpers.staticString("last"), lastName);
        object.put(Helpers.staticString("email"), email);
        object.put(Helpers.staticString("phone"), phone);
        object.put(Helpers.staticString("license"), license);
        object.put(Helpers.staticString("company"), companyName);
    }

    /* Public Data */
    public String  firstName;
    public String  lastName;
    public String  email;
    public String  phone;
    public String  license;
    public String  companyName;
}
