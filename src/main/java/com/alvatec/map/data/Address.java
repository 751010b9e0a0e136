package com.alvatec.map.data;

/**
 * This class Address represents detailed address information. 
 *
 */
public class Address {
	/**
	 * All parts are kept as strings, so a building number with letters or a range is held exactly
	 * as given.
	 */
	private String number;
	private String street, street2;
	private String city;
	private String county;
	private String state;
	/**
	 * The postal code is a string, so leading zeros and letters are kept.
	 */
	private String postal;
	private String country;
	
	/**
	 * Constructor for Address
	 * @param number A string representing the building number.
	 * @param street A string representing the main street.
	 * @param street2 A string representing the alternate street address.
	 * @param city A string representing the city.
	 * @param county A string representing the county.
	 * @param state A string representing the state.
	 * @param postal A string representing the postal code.
	 * @param country A string representing the country.
	 */
	public Address(String number, String street, String street2, String city, String county, String state, String postal, String country) {
		// Every part is stored as passed, with no trimming, validation or null check, so any field
		// may be null or empty.
		this.number = number;
		this.street = street;
		this.street2 = street2;
		this.city = city;
		this.county = county;
		this.state = state;
		this.postal = postal;
		this.country = country;
	}

	/**
	 * Get the city portion of the address.
	 * @return city portion of the address.
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Get the country portion of the address.
	 * @return country portion of the address.
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Get the county portion of the address.
	 * @return county portion of the address.
	 */
	public String getCounty() {
		return county;
	}

	/**
	 * Get the house number associated with the address.
	 * @return The house number associated with the address.
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * Get the postal code associated with the address.
	 * @return A string representing the postal code associated with the address.
	 */
	public String getPostal() {
		return postal;
	}

	/**
	 * Get the state associated with the address.
	 * @return A string representing the state associated with the address.
	 */
	public String getState() {
		return state;
	}

	/**
	 * Get the street name associated with the address.
	 * @return A string representing the street name. 
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * Get the street name associated with secondary address.
	 * @return A string representing the secondary street name. 
	 */
	public String getStreet2() {
		return street2;
	}

	/**
	 * Set the city portion of the address.
	 * @param city String representing the city portion of the address.
	 */
	public void setCity(String city) {
		// Each setter replaces one part only; the others keep their old values, so a partly
		// updated address can mix old and new parts.
		this.city = city;
	}


	/**
	 * Set the country portion of the address.
	 * @param country String representing the country portion of the address.
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Set the county portion of the address.
	 * @param county String representing the county portion of the address.
	 */
	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * Set the house number associated with the address.
	 * @param number The house number associated with the address.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Set the postal code associated with the address.
	 * @param postal A string representing the postal code associated with the address.
	 */
	public void setPostal(String postal) {
		this.postal = postal;
	}

	/**
	 * Set the state associated with the address.
	 * @param state A string representing the state associated with the address.
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Set the street name associated with the address.
	 * @param street A string representing the street name. 
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Set the street name associated with the secondary address.
	 * @param street2 A string representing the secondary street name. 
	 */
	public void setStreet2(String street2) {
		this.street2 = street2;
	}
}
