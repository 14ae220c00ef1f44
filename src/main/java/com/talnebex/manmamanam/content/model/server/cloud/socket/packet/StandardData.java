/*
 * Contract for a binary buffer that messages write into and read from, with typed reads and writes
 * plus length, position, remaining and skip for moving through it.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket.packet;

public interface StandardData
{
    int length();

    int getPosition();

    int remaining();

    void skip(int length);

    /**
     * Overloaded by writeByte(byte); Java picks the overload by the argument's static type, so an
     * int expression comes here and a byte variable goes to the other form.
     */
    void writeByte(int Value);

    byte readByte();

    short readInt16();

    int readInt32();

    long readInt64();

    boolean readBool();

    double readDouble();

    String readString();

    byte[] readByteArray();

    void writeByte(byte Value);

    void writeInt16(short Value);

    void writeInt32(int Value);

    void writeInt64(long Value);

    void writeBool(boolean Value);

    void writeDouble(double Value);

    void writeString(String str);

    void writeByteArray(byte[] bytes);

    void writeRaw(byte[] data);

    void writeRaw(byte[] data, int srcOff, int dstOff);

    void writeByteArray(byte[] data, int srcOff, int dstOff);

    void readRaw(byte[] data);

    byte[] readData(int count);
}
