/*
 * Holds an alert's title and description along with widget elements to display.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.talnebex.manmamanam.content.common.widget.Element;

import java.util.List;

public class AlertInfo extends StandardEntity{
    public String Title;
    public String Description;
    public List<Element> Elements;
}
