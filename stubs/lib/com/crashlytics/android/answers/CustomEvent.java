/* Stand-in for a Crashlytics Answers event (see AnswersEvent): an event of its own name. */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent>
{
    public CustomEvent(String name)
    {
        // The name is stored as an attribute here; Answers keeps it apart.
        put("name", name);
    }
}
