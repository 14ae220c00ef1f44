/* Stand-in for a Crashlytics Answers event (see AnswersEvent): a search. */
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent>
{
    public SearchEvent putQuery(String query)
    {
        return put("query", query);
    }
}
