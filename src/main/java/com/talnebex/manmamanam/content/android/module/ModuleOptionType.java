/*
 * Module option kinds. ModuleXmlParser picks one by upper-casing an option's Name attribute.
 */
package com.talnebex.manmamanam.content.android.module;

public enum ModuleOptionType {
    FRIENDS,
    CONSULT,
    PRODUCTS,
    TOOLS,
    CONTENT,
}
