/*
 * Static helpers that turn bytes into hex text and turn JSON text into an entity or a map. The
 * JSON conversion goes through one shared Jackson mapper, and every failure becomes null.
 */
package com.talnebex.manmamanam.content.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnebex.manmamanam.content.common.logger.Log;

import java.util.Map;

/**
 * JSON and byte helpers shared by the data layer. The mapper binds the entities' public fields by
 * their exact names and skips keys an entity does not have.
 */
public class Util
{
    private static final String TAG = "Util";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Built once and shared; a Jackson mapper can be used from several threads once it is
     * configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String convertToHexString(byte[] data)
    {
        // Null gives an empty string, not an exception.
        if (data == null)
            return "";
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            // The mask removes the sign bits that the shift carries in for negative bytes. 0xAB is
            // -85 as a byte, shifts to -6 and masks to 10, so with the low digit it gives "ab".
            chars[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Null for a null, empty or malformed body.
     */
    public static <T> T deserializeJson(String serializedData, Class<T> clazz)
    {
        if (serializedData == null || serializedData.isEmpty())
            return null;
        try
        {
            // A JSON null literal also returns null.
            return mapper.readValue(serializedData, clazz);
        }
        catch (Exception e)
        {
            Log.w(TAG, "Unable to parse " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> deserializeJsonMap(String serializedData)
    {
        // Values come back as Jackson's plain types: nested objects as maps, arrays as lists, and
        // numbers as Integer, Long or Double.
        return deserializeJson(serializedData, Map.class);
    }
}
