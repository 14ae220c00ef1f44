/*
 * Stand-in for the events of Crashlytics Answers, an outside analytics service that is not
 * rebuilt: an event is its name and attributes.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent>
{
    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value)
    {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value)
    {
        return put(key, value);
    }

    public T putCustomAttribute(String key, Number value)
    {
        return put(key, value);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + attributes;
    }
}
