/*
 * Adds no fields, yet Page.equals checks the exact class, so it is never equal to a plain Page or
 * a SupplierPage.
 */
package com.talnebex.manmamanam.content.common.entity;

public class TopicPage extends Page
{
}
