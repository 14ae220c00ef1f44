/*
 * Answers custom event named "Instructor Viewed", with chainable setters that attach the
 * instructor id, instructor name and consultation category as custom attributes. Each setter
 * returns the same event so the calls can be chained before logging.
 */
package com.talnebex.manmamanam.content.android.logging.event;

import com.crashlytics.android.answers.CustomEvent;

public class OpenInstructorEvent extends CustomEvent {
    public OpenInstructorEvent() {
        super("Instructor Viewed");
    }

    public OpenInstructorEvent putInstructorId(String instructorId) {
        super.putCustomAttribute("Instructor Id", instructorId);
        return this;
    }

    public OpenInstructorEvent putInstructorName(String instructorName) {
        putCustomAttribute("Instructor Name",instructorName);
        return this;
    }

    public OpenInstructorEvent putConsultationCategory(String categoryName) {
        putCustomAttribute("Consultation Category",categoryName);
        return this;
    }
}
