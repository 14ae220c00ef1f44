/*
 * A topic with id, name, color and image. Jackson ignores isSelected in both directions.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class IntroTopic extends StandardEntity {
    public long Id;
    public String Name;
    public String Color;
    public Media Image;
    @JsonIgnore
    public boolean isSelected;
}
