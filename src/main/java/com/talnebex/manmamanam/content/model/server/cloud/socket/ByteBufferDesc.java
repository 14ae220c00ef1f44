/*
 * Implements StandardData over a java.nio ByteBuffer, so packets are measured, written and read
 * with the same calls. The same write sequence gives a byte count on a justCalc instance and real
 * bytes on a buffered one. A packet can therefore be written once to learn length(), then again
 * into a ByteBufferDesc of that size. Reads work only on a buffered instance, such as one wrapping
 * received bytes.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket;

import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.StandardData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * The chat protocol's little-endian buffer. A measuring buffer only counts what would be written,
 * so a message can be sized before its frame is allocated. Strings are UTF-8 and byte arrays are
 * raw, each after an int32 length (-1 for null).
 */
public class ByteBufferDesc implements StandardData
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public ByteBuffer buffer;
    /**
     * Picks, for every write, between counting into len and putting into buffer.
     */
    private final boolean justCalc;
    /**
     * Used only while measuring; it is the byte count, or the furthest offset written through the
     * offset writes.
     */
    private int len;

    /**
     * Measures only; justCalc must be true.
     */
    public ByteBufferDesc(boolean justCalc)
    {
        this.justCalc = justCalc;
        if (!justCalc)
            buffer = ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN);
    }

    public ByteBufferDesc(int size)
    {
        // The capacity is fixed; writing past it throws java.nio's BufferOverflowException rather
        // than growing.
        this(ByteBuffer.allocate(size));
    }

    public ByteBufferDesc(byte[] bytes)
    {
        // ByteBuffer.wrap shares the array, so writes go straight into bytes and reads start at
        // index 0.
        this(ByteBuffer.wrap(bytes));
    }

    private ByteBufferDesc(ByteBuffer buffer)
    {
        this.justCalc = false;
        // Every constructor that has a buffer sets little-endian here, because a ByteBuffer
        // defaults to big-endian.
        this.buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public int length()
    {
        // In buffered mode this is the position, so it counts bytes written or read so far, not
        // the capacity.
        return justCalc ? len : buffer.position();
    }

    @Override
    public int getPosition()
    {
        return justCalc ? len : buffer.position();
    }

    @Override
    public int remaining()
    {
        // A measuring instance has no backing storage, so nothing remains to read.
        return justCalc ? 0 : buffer.limit() - buffer.position();
    }

    @Override
    public void skip(int length)
    {
        // Skipping while measuring counts the gap as written bytes, so sizes computed with skips
        // match the real frame.
        if (justCalc)
            len += length;
        else
            buffer.position(buffer.position() + length);
    }

    @Override
    public void writeByte(int value)
    {
        writeByte((byte) value);
    }

    @Override
    public void writeByte(byte value)
    {
        if (justCalc)
            len += 1;
        else
            buffer.put(value);
    }

    @Override
    public void writeInt16(short value)
    {
        if (justCalc)
            len += 2;
        else
            buffer.putShort(value);
    }

    @Override
    public void writeInt32(int value)
    {
        if (justCalc)
            len += 4;
        else
            buffer.putInt(value);
    }

    @Override
    public void writeInt64(long value)
    {
        if (justCalc)
            len += 8;
        else
            buffer.putLong(value);
    }

    @Override
    public void writeBool(boolean value)
    {
        writeByte(value ? 1 : 0);
    }

    @Override
    public void writeDouble(double value)
    {
        // The raw bits keep every double exactly, NaN payloads included, as 8 little-endian bytes.
        writeInt64(Double.doubleToRawLongBits(value));
    }

    @Override
    public void writeString(String str)
    {
        // E.g. "hé" is 3 bytes in UTF-8, so the string takes an int32 of 3 plus 3 bytes, 7 in all.
        writeByteArray(str == null ? null : str.getBytes(UTF8));
    }

    @Override
    public void writeByteArray(byte[] bytes)
    {
        if (bytes == null)
        {
            // A length of -1 marks null, distinct from an empty array with length 0; readByteArray
            // maps any negative length back to null.
            writeInt32(-1);
            return;
        }
        writeInt32(bytes.length);
        writeRaw(bytes);
    }

    @Override
    public void writeRaw(byte[] data)
    {
        if (justCalc)
            len += data.length;
        else
            buffer.put(data);
    }

    /**
     * Copies data from srcOff on into this buffer at dstOff, leaving the position after it.
     */
    @Override
    public void writeRaw(byte[] data, int srcOff, int dstOff)
    {
        // Everything from srcOff to the end of data is copied. While measuring, len grows to the
        // end of that span only if it reaches further, e.g. dstOff 10, data length 6, srcOff 2
        // gives count 4 and len at least 14.
        int count = data.length - srcOff;
        if (justCalc)
        {
            len = Math.max(len, dstOff + count);
            return;
        }
        // The position jumps absolutely to dstOff, so afterward it is dstOff + count even if
        // earlier writes had gone further.
        buffer.position(dstOff);
        buffer.put(data, srcOff, count);
    }

    @Override
    public void writeByteArray(byte[] data, int srcOff, int dstOff)
    {
        // Like writeRaw with offsets, plus a 4-byte count before the bytes; the same example
        // measures to at least 18.
        int count = data.length - srcOff;
        if (justCalc)
        {
            len = Math.max(len, dstOff + 4 + count);
            return;
        }
        buffer.position(dstOff);
        buffer.putInt(count);
        buffer.put(data, srcOff, count);
    }

    @Override
    public byte readByte()
    {
        return buffer.get();
    }

    @Override
    public short readInt16()
    {
        return buffer.getShort();
    }

    @Override
    public int readInt32()
    {
        return buffer.getInt();
    }

    @Override
    public long readInt64()
    {
        return buffer.getLong();
    }

    @Override
    public boolean readBool()
    {
        return buffer.get() != 0;
    }

    @Override
    public double readDouble()
    {
        return Double.longBitsToDouble(buffer.getLong());
    }

    @Override
    public String readString()
    {
        byte[] bytes = readByteArray();
        return bytes == null ? null : new String(bytes, UTF8);
    }

    @Override
    public byte[] readByteArray()
    {
        int count = buffer.getInt();
        // Any negative count reads as null, matching the -1 that writeByteArray writes for null.
        return count < 0 ? null : readData(count);
    }

    @Override
    public void readRaw(byte[] data)
    {
        // The whole array is filled, or java.nio throws BufferUnderflowException when fewer bytes
        // remain.
        buffer.get(data);
    }

    @Override
    public byte[] readData(int count)
    {
        // The count is checked before allocating, so a corrupt length fails at once, e.g. "Only 10
        // bytes left, 100 asked.", instead of allocating a huge array.
        if (count > remaining())
            throw new IllegalArgumentException("Only " + remaining() + " bytes left, " + count + " asked.");
        byte[] data = new byte[count];
        buffer.get(data);
        return data;
    }
}
