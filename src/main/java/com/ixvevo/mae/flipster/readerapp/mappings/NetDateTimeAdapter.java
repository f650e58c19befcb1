package com.ixvevo.mae.flipster.readerapp.mappings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates a .NET service writes. Both of its forms are accepted:
 * "/Date(1704067200000)/" or "/Date(1704067200000+0100)/", milliseconds since the epoch in UTC
 * (the offset only says where the value was written, so it does not change the instant), and
 * ISO 8601 text such as "2024-01-01T00:00:00.000Z", read as UTC when it names no zone.
 */
public class NetDateTimeAdapter implements JsonDeserializer<Date> {
    private static final Pattern NET_DATE = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();

        Matcher matcher = NET_DATE.matcher(value);
        if (matcher.matches()) {
            return new Date(Long.parseLong(matcher.group(1)));
        }

        try {
            return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(value).toDate();
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Unparseable date: " + value, e);
        }
    }
}
