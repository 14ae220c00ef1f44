/*
 * An instructor's profile: the user record, expertise tags, two consultation lists, short and full
 * bios, a banner and reviews. The nested Reviews type holds an array of rates, a total count,
 * whether the user can review, the list of reviews, and the user's own review.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class Instructor extends StandardEntity {
    public User Profile;
    public List<ExpertiseTag> Professions;
    public List<Consultation> Consultations;
    public String ShortBio;
    public String Bio;
    public Media Banner;
    public List<Consultation> ChatConsultations;
    public Reviews Reviews;

    public static class ExpertiseTag extends StandardEntity {
        public int Id;
        public String Label;
    }

    public static class Reviews extends StandardEntity {
        public long CLID;
        public int[] Rates;
        public int Count;
        public boolean CanReview;
        public List<Review> Reviews;
        public Review UserComment;
    }
}
