/*
 * Holds a titled, described list of Component entries, each with an icon, colour and title.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class OptionSection extends StandardEntity
{
    public String Description;
    public String Title;
    public List<Component> Components;

    public static class Component extends StandardEntity {

        public Media Icon;
        public String Color;
        public String Title;
        /**
         * Jackson neither reads nor writes isSelected, so it resets to false on every parse.
         */
        @JsonIgnore
        public boolean isSelected;
    }
}
