/*
 * Package-private callback that reports which choice was tapped, by section index and row
 * position.
 */
package com.talnebex.manmamanam.content.android.module.shop;

interface ProductOptionSectionSelectListener
{
    void onComponentSelect(int sectionNumber, int position);
}
