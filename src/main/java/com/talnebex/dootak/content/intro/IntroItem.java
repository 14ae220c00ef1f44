/*
 * Holds the title and description text for one intro carousel page.
 */
package com.talnebex.dootak.content.intro;

public class IntroItem {
    public String title;
    public String description;
}
