/*
 * Groups four display strings: title, description, button title and placeholder.
 */
package com.talnebex.manmamanam.content.common.entity;

public class CBCInfo extends StandardEntity{
   public String title, description, buttonTitle, placeholderStr;
}
