/*
 * Loads an instructor by user id and repackages its name and review data as a Product. The
 * inherited product review screen then lists and posts the instructor's reviews unchanged.
 */
package com.talnebex.manmamanam.content.android.module.content;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.service.AcademyService;

/**
 * An instructor's reviews (argument contentId: the instructor's user id), shown and written as a
 * product's are.
 */
public class InstructorReviewFragment extends ProductReviewFragment
{
    @Override
    protected Product loadProduct(long id)
    {
        Instructor instructor = ApplicationContext.getInstance().getService(AcademyService.class).loadInstructor(id);
        // With no instructor or no review block, no Product is built and null goes back to the
        // inherited caller.
        if (instructor == null || instructor.Reviews == null)
            return null;
        Product reviewed = new Product();
        // The Id stays the instructor's user id, and the title is the profile nickname, or null
        // without a profile. The review fields are assigned one by one, so object values are
        // shared, not copied.
        reviewed.Id = id;
        reviewed.Title = instructor.Profile != null ? instructor.Profile.Nickname : null;
        reviewed.Reviews = new Product.Reviews();
        reviewed.Reviews.CLID = instructor.Reviews.CLID;
        reviewed.Reviews.CanReview = instructor.Reviews.CanReview;
        reviewed.Reviews.Rates = instructor.Reviews.Rates;
        reviewed.Reviews.Count = instructor.Reviews.Count;
        reviewed.Reviews.Reviews = instructor.Reviews.Reviews;
        reviewed.Reviews.UserComment = instructor.Reviews.UserComment;
        return reviewed;
    }
}
