/*
 * Represents which message kinds may be sent as eleven booleans and decodes them from an int bit
 * mask in which each kind owns one bit. from tests every flag on its own, so any mix of kinds can
 * be set, and bits above CONTACT_FLAG are ignored.
 */
package com.talnebex.manmamanam.content.common.entity;

//DTO class
public class SendingOptions extends StandardEntity
{
    /**
     * Bit positions follow the constants below, not the field order: audio is bit 0 though text is
     * declared first.
     */
    public boolean text;

    public boolean sticker;

    public boolean emoji;

    public boolean image;

    public boolean video;

    public boolean audio;

    public boolean link;

    public boolean location;

    public boolean file;

    public boolean voice;

    public boolean contact;


    // Its Flag

    //0x001 : audio
    public static final int AUDIO_FLAG = 1;
    //0x002 : video
    public static final int VIDEO_FLAG = 1 << 1;
    //0x004 : text
    public static final int TEXT_FLAG = 1 << 2;
    //0x008 : image
    public static final int IMAGE_FLAG = 1 << 3;
    //0x010 : sticker
    public static final int STICKER_FLAG = 1 << 4;
    //0x020 : emoji
    public static final int EMOJI_FLAG = 1 << 5;
    //0x040 : link
    public static final int LINK_FLAG = 1 << 6;
    //0x080 : location
    public static final  int LOCATION_FLAG = 1 << 7;
    //0x0100: file
    public static final int FILE_FLAG = 1 << 8;
    //0x200: voice
    public static final int VOICE_FLAG = 1 << 9;
    //0x400: contact
    public static final int CONTACT_FLAG = 1 << 10;

    /**
     * Builds a new instance from a mask; e.g. flag 13 (8 + 4 + 1) sets image, text and audio and
     * leaves the rest false. A flag of 0 gives all false, and -1 sets all eleven because every low
     * bit is 1.
     */
    public static SendingOptions from(int flag)
    {
        SendingOptions sendingOptions = new SendingOptions();

        sendingOptions.audio = (flag&AUDIO_FLAG)!=0;

        sendingOptions.video = (flag&VIDEO_FLAG)!=0;

        sendingOptions.text = (flag&TEXT_FLAG)!=0;

        sendingOptions.image = (flag&IMAGE_FLAG)!=0;

        sendingOptions.sticker = (flag&STICKER_FLAG)!=0;

        sendingOptions.emoji = (flag&EMOJI_FLAG)!=0;

        sendingOptions.link = (flag&LINK_FLAG)!=0;

        sendingOptions.location = (flag&LOCATION_FLAG)!=0;

        sendingOptions.file = (flag&FILE_FLAG)!=0;

        sendingOptions.voice = (flag&VOICE_FLAG)!=0;

        sendingOptions.contact = (flag&CONTACT_FLAG)!=0;


        return sendingOptions;
    }
}
