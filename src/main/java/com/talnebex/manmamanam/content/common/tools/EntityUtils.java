/*
 * Holds the Jackson serializers and deserializers that entity fields plug in for their wire forms,
 * plus a shared lenient ObjectMapper and two type tables. Polymorphic values, the click action's
 * Context and a section's items, are first read as trees. Their Type then picks a class through
 * contextClass or itemClass, and the subtree is bound by the shared mapper. Flag fields go through
 * bit masks or the from factories, and digit strings pass through latinDigits in both directions.
 */
package com.talnebex.manmamanam.content.common.tools;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.talnebex.manmamanam.content.common.entity.AlertInfo;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.CBCInfo;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.PurchaseInfo;
import com.talnebex.manmamanam.content.common.entity.SendingOptions;
import com.talnebex.manmamanam.content.common.entity.StandardEntity;
import com.talnebex.manmamanam.content.common.widget.BannerListItem;
import com.talnebex.manmamanam.content.common.widget.CategoryListItem;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.CoverItem;
import com.talnebex.manmamanam.content.common.widget.GridListItem;
import com.talnebex.manmamanam.content.common.widget.ItemList;
import com.talnebex.manmamanam.content.common.widget.LargeImageListItem;
import com.talnebex.manmamanam.content.common.widget.LargePostListItem;
import com.talnebex.manmamanam.content.common.widget.ListItem;
import com.talnebex.manmamanam.content.common.widget.MediaPostListItem;
import com.talnebex.manmamanam.content.common.widget.PurchaseListItem;
import com.talnebex.manmamanam.content.common.widget.RowTopicListItem;
import com.talnebex.manmamanam.content.common.widget.SimpleLinkListItem;
import com.talnebex.manmamanam.content.common.widget.SimpleListItem;
import com.talnebex.manmamanam.content.common.widget.SingleGridListItem;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;
import com.talnebex.manmamanam.content.common.widget.SmallPostListItem;
import com.talnebex.manmamanam.content.common.widget.SmallTopicListItem;
import com.talnebex.manmamanam.content.common.widget.TopicListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The JSON forms of the entities that Jackson's default binding cannot give:
 * <ul>
 * <li>dates are epoch milliseconds;</li>
 * <li>a click action is {Type, Data, Context}, its Context's class chosen by Type;</li>
 * <li>a comment's permissions are one int of CommentConfig bits;</li>
 * <li>a media GUID is 32 hex digits, dashes allowed; media info is an object or its JSON text;</li>
 * <li>phone numbers and the like are strings of ASCII digits, read from numbers too;</li>
 * <li>sending options and allowed actions are int flags;</li>
 * <li>a section's items are {Type, List}, each item's class chosen by Type.</li>
 * </ul>
 */
public class EntityUtils
{
    /**
     * Shared by the nested reads below; it ignores unknown properties, so extra server fields
     * never fail a nested bind. Those nested values are bound with this mapper's settings, not the
     * caller's.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static class CustomJsonDateSerializer extends JsonSerializer<Date>
    {
        @Override
        public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers) throws IOException
        {
            gen.writeNumber(value.getTime());
        }
    }

    public static class CustomJsonDateDeserializer extends JsonDeserializer<Date>
    {
        @Override
        public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            // A date may arrive as a quoted number: it is trimmed, and a blank string gives null
            // while "123" gives new Date(123). A non-numeric string throws NumberFormatException.
            if (p.currentToken() == JsonToken.VALUE_STRING)
            {
                String text = p.getText().trim();
                return text.isEmpty() ? null : new Date(Long.parseLong(text));
            }
            // Any other token is read as a number of epoch milliseconds.
            return new Date(p.getLongValue());
        }
    }

    public static class CustomJsonClickActionDeserializer extends JsonDeserializer<ClickAction>
    {
        @Override
        public ClickAction deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            JsonNode node = p.getCodec().readTree(p);
            // A JSON null or a non-object value yields no action rather than an empty one.
            if (node == null || !node.isObject())
                return null;
            ClickAction action = new ClickAction();
            // A missing Type reads as 0 through the missing node. A non-text Data is turned into
            // its text, so the number 5 becomes "5".
            action.Type = node.path("Type").asInt();
            action.Data = node.hasNonNull("Data") ? node.get("Data").asText() : null;
            Class<? extends StandardEntity> contextClass = contextClass(action.Type);
            // A Context is bound only for types that contextClass names; for any other type it is
            // dropped, and Context stays unset.
            if (contextClass != null && node.hasNonNull("Context"))
                action.Context = mapper.treeToValue(node.get("Context"), contextClass);
            return action;
        }

        private static Class<? extends StandardEntity> contextClass(int type)
        {
            switch (type)
            {
                case ClickAction.TYPE_INSTRUCTOR:
                    return Instructor.class;
                case ClickAction.TYPE_GROUP:
                // Opening a group and opening a private class carry the same PublicGroup context.
                case ClickAction.TYPE_OPEN_PRIVATE_CLASS:
                    return PublicGroup.class;
                case ClickAction.TYPE_VIDEO:
                case ClickAction.TYPE_AUDIO:
                    return Media.class;
                case ClickAction.TYPE_OPEN_PURCHASE_INFO:
                    return PurchaseInfo.class;
                case ClickAction.TYPE_OPEN_ALERT:
                    return AlertInfo.class;
                case ClickAction.TYPE_OPEN_CBC:
                    return CBCInfo.class;
                default:
                    return null;
            }
        }
    }

    public static class CustomJsonCommentConfigSerializer extends JsonSerializer<CommentConfig>
    {
        @Override
        public void serialize(CommentConfig value, JsonGenerator gen, SerializerProvider serializers) throws IOException
        {
            // generateId runs first so that the number written is the id as generateId leaves it;
            // the deserializer below reads that number back as bits 0x01 to 0x08.
            value.generateId();
            gen.writeNumber(value.id);
        }
    }

    public static class CustomJsonCommentConfigDeserializer extends JsonDeserializer<CommentConfig>
    {
        @Override
        public CommentConfig deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            // Each bit sets one permission; e.g. 5 is 0x01 | 0x04, so deletable and reply enabled,
            // while not editable and not reportable. Bits above 0x08 are ignored.
            int flags = p.getIntValue();
            CommentConfig config = new CommentConfig();
            config.setIsDeletable((flags & 0x01) != 0);
            config.setIsEditable((flags & 0x02) != 0);
            config.setIsReplyEnable((flags & 0x04) != 0);
            config.setIsReportable((flags & 0x08) != 0);
            // Runs after all four setters so the id is generated from the finished config.
            config.generateId();
            return config;
        }
    }

    public static class CustomGUIDDeserializer extends JsonDeserializer<byte[]>
    {
        @Override
        public byte[] deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            // Dashes are removed before trimming, so "0a-1B" gives "0a1B", which becomes the bytes
            // 0x0A, 0x1B. The length is only checked for evenness, and an empty string gives an
            // empty array.
            String hex = p.getText().replace("-", "").trim();
            if (hex.length() % 2 != 0)
                throw ctxt.weirdStringException(hex, byte[].class, "odd number of hex digits");
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++)
            {
                int high = Character.digit(hex.charAt(i * 2), 16);
                int low = Character.digit(hex.charAt(i * 2 + 1), 16);
                if (high < 0 || low < 0)
                    throw ctxt.weirdStringException(hex, byte[].class, "not a hex digit");
                // The first digit of each pair is the high nibble: 'a' and '1' give (10 << 4) | 1
                // = 0x A1... that is, 161.
                bytes[i] = (byte) ((high << 4) | low);
            }
            return bytes;
        }
    }

    public static class CustomJsonMediaInfoDeserializer extends JsonDeserializer<MediaInfo>
    {
        @Override
        public MediaInfo deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            // Media info may arrive as JSON text inside a string; that text is parsed again, and
            // blank text gives an empty MediaInfo, not null.
            if (p.currentToken() == JsonToken.VALUE_STRING)
            {
                String text = p.getText();
                return text.trim().isEmpty() ? new MediaInfo() : mapper.readValue(text, MediaInfo.class);
            }
            // An object token is bound straight from the stream by the shared mapper.
            return mapper.readValue(p, MediaInfo.class);
        }
    }

    public static class CustomJsonNumericalStringSerializer extends JsonSerializer<String>
    {
        @Override
        public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException
        {
            // Digits are made ASCII on the way out as well, so stored strings and sent strings
            // agree.
            gen.writeString(latinDigits(value));
        }
    }

    public static class CustomJsonNumericalStringDeserializer extends JsonDeserializer<String>
    {
        @Override
        public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            // getValueAsString also accepts number tokens, so a JSON 912 reads as "912" before
            // digit conversion.
            return latinDigits(p.getValueAsString());
        }
    }

    /**
     * Persian and Arabic-Indic digits become ASCII digits; other characters stay.
     */
    static String latinDigits(String value)
    {
        if (value == null)
            return null;
        StringBuilder builder = new StringBuilder(value.length());
        for (char c : value.toCharArray())
        {
            // The distance from the block's zero is added to '0'; e.g. U+06F3 gives '0' + 3 = '3',
            // and "۰۹۱۲" becomes "0912".
            if (c >= '\u06F0' && c <= '\u06F9')
                c = (char) ('0' + c - '\u06F0');
            else if (c >= '\u0660' && c <= '\u0669')
                c = (char) ('0' + c - '\u0660');
            builder.append(c);
        }
        return builder.toString();
    }

    public static class CustomJsonSendingOptionsDeserializer extends JsonDeserializer<SendingOptions>
    {
        @Override
        public SendingOptions deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            // The token must be an int; its bits are handed whole to SendingOptions.from.
            return SendingOptions.from(p.getIntValue());
        }
    }

    public static class CustomJsonAllowActionsDeserializer extends JsonDeserializer<AllowActions>
    {
        @Override
        public AllowActions deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            return AllowActions.from(p.getIntValue());
        }
    }

    public static class CustomJsonItemListDeserializer extends JsonDeserializer<ItemList>
    {
        @Override
        @SuppressWarnings("unchecked")
        public ItemList deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            // The whole section is read as a tree so that Type is known before any item is bound.
            JsonNode node = p.getCodec().readTree(p);
            int type = node.path("Type").asInt();
            Class<? extends ListItem> itemClass = itemClass(type);
            List<ListItem> items = new ArrayList<>();
            JsonNode list = node.get("List");
            // A missing or non-array List gives an empty item list, never null, and the section's
            // type is kept either way.
            if (list instanceof ArrayNode)
            {
                for (JsonNode item : list)
                    items.add(mapper.treeToValue(item, itemClass));
            }
            return new ItemList(type, items);
        }
    }

    /**
     * The item class each section layout binds, as the section view holders read them.
     */
    public static Class<? extends ListItem> itemClass(int type)
    {
        // Several layouts share one item class, and a type not listed here, including a missing
        // Type read as 0 unless a constant equals it, falls back to SimpleListItem.
        switch (type)
        {
            case ItemList.TYPE_BANNER:
            case ItemList.ADVERTISE:
            case ItemList.LARGE_BANNER:
            case ItemList.TYPE_TRANS_PROMOTE:
            case ItemList.TYPE_BANNER_SINGLE:
            case ItemList.LARGE_BANNER_SINGLE:
            case ItemList.TYPE_TRANS_PROMOTE_SINGLE:
                return BannerListItem.class;
            case ItemList.TYPE_LARGE_IMAGE:
            case ItemList.TYPE_SMALL_CATEGORY:
                return LargeImageListItem.class;
            case ItemList.TYPE_SMALL_DETAILED:
            case ItemList.TYPE_SINGLE_PRODUCT:
                return SmallDetailedListItem.class;
            case ItemList.TYPE_SMALL_TOPIC:
                return SmallTopicListItem.class;
            case ItemList.TYPE_SIMPLE:
                return SimpleLinkListItem.class;
            case ItemList.TYPE_GRID:
                return GridListItem.class;
            case ItemList.TYPE_ROW_TOPIC:
            case -7:
                return RowTopicListItem.class;
            case ItemList.TYPE_COVER:
                return CoverItem.class;
            case ItemList.TYPE_TOPIC_ITEM:
                return TopicListItem.class;
            case ItemList.TYPE_LARGE_POST:
            case ItemList.TYPE_SINGLE_LARGE_POST:
                return LargePostListItem.class;
            case ItemList.TYPE_SMALL_POST:
                return SmallPostListItem.class;
            case ItemList.TYPE_MEDIA_POST:
            case ItemList.TYPE_SINGLE_MEDIA_POST:
                return MediaPostListItem.class;
            case ItemList.TYPE_CATEGORY_ITEM:
                return CategoryListItem.class;
            case ItemList.TYPE_PURCHASE_ITEM:
                return PurchaseListItem.class;
            case ItemList.TYPE_SINGLE_GRID_TOPIC_ITEM:
            case ItemList.TYPE_SINGLE_GRID_CATEGORY_ITEM:
                return SingleGridListItem.class;
            default:
                return SimpleListItem.class;
        }
    }
}
