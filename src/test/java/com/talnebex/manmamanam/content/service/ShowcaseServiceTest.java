/*
 * Reads the home (Dynamo) and academy showcases from the test backend without signing in. The
 * tests check each section's list type, its title, the action behind its header and the action
 * behind its items. They also check that named bundles open with the expected sections and titles.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.ItemList;
import com.talnebex.manmamanam.content.common.widget.LargePostListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home (Dynamo) and academy showcases and their bundles, read before signing in.
 */
public class ShowcaseServiceTest extends BackendTest
{
    @Test
    public void homeShowcaseSectionsKeepTheirLayoutAndActions()
    {
        List<ListSection> sections = new DynamoCaseService().loadShowCase();

        // Each titled section comes after a header section of its own (AcademyService.normalize).
        ListSection header = sections.get(2), posts = sections.get(3);
        assertEquals(ItemList.TYPE_HEADER, header.Items.Type);
        assertEquals("تازه‌ترین مطالب", header.Title);
        // The header's more-action must open a bundle.
        assertEquals(ClickAction.TYPE_BUNDLE, header.MoreAction.Type);
        assertEquals(ItemList.TYPE_LARGE_POST, posts.Items.Type);
        assertTrue(posts.Items.get(0) instanceof LargePostListItem);
        // Items in a large-post list are LargePostListItem objects, and tapping one opens the
        // post.
        assertEquals(ClickAction.TYPE_OPEN_POST, ((LargePostListItem) posts.Items.get(0)).Action.Type);
    }

    @Test
    public void bundlesOpen()
    {
        // Bundles are fetched by name. The Categories bundle must hold four sections, the second
        // of them a simple list.
        SectionBundle dynamo = new DynamoCaseService().getDynamoBundle("Categories");
        SectionBundle academy = new AcademyService().getAcademyBundle("Consultations");

        assertEquals(4, dynamo.size());
        assertEquals(ItemList.TYPE_SIMPLE, dynamo.get(1).Items.Type);
        assertEquals("مشاوره تلفنی", academy.get(0).Title);
        // The academy sections are read separately from the bundle, and the first one must be
        // titled as expected.
        assertEquals("متخصصان", new AcademyService().getAcademySections().get(0).Title);
    }
}
