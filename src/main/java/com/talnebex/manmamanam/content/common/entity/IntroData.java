/*
 * Wraps the list of intro topics in one object.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class IntroData extends StandardEntity {
    public List<IntroTopic> topics;
}
