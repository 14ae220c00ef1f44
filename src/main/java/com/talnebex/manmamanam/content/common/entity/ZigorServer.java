/*
 * Describes one chat socket server, how to reach it and the parameters of its own encryption, with
 * identity set only by address and port.
 */
package com.talnebex.manmamanam.content.common.entity;

/**
 * A chat socket server as /Chat/InitiateZigor lists it, with the keys of its own encryption.
 */
public class ZigorServer extends StandardEntity
{
    public String Address;
    public int Port;
    public boolean ForceSecureConnection;
    public boolean UseSelfEncryption;
    public String EncryptionAlgorithm;
    public String Modulus;
    public String Exponent;
    public String KeyExchange;

    /**
     * The same server is the same address and port.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ZigorServer))
            return false;
        ZigorServer that = (ZigorServer) o;
        // The encryption fields are ignored, so two entries for the same address and port with
        // different keys compare equal. A null Address equals only another null.
        return Port == that.Port && (Address != null ? Address.equals(that.Address) : that.Address == null);
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal servers hash alike in sets and maps; a null
        // Address counts as 0.
        return 31 * (Address != null ? Address.hashCode() : 0) + Port;
    }
}
