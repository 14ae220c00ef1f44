/*
 * Holds a postal address with its id, region, city, postal code and phone numbers.
 */
package com.talnebex.manmamanam.content.common.entity;

public class Address extends StandardEntity{
    public long Id;
    public String Province;
    public String City;
    public String Address;
    public String PostalCode;
    public String MobileNumber;
    public String PhoneNumber;
}
