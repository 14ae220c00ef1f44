package com.talnebex.manmamanam.content.common.entity;

import java.io.Serializable;

/**
 * Standard Entity.
 * Every ModelEntity should be derived from this entity.
 */
public class StandardEntity implements Serializable
{
    /**
     * We have to specify the 'serialVersionUID' in our Java classes as we add attributes at later stage and do not wish this to
     * invalidate classes that have shipped with out previous implementation.
     * Wrong serialVersionUID throws InvalidClassExceptions on application side.
     */
    private static final long serialVersionUID = 0L;
}
