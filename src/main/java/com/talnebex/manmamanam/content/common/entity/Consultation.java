/*
 * Plain data holder for a consultation (title, details, price, banner, categories and timetable),
 * with a nested Category type. No persistence annotations are declared.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class Consultation extends StandardEntity {
    public long Id;
    public String Title;
    public String Details;
    public Price Price;
    public Media Banner;
    public List<Category> Categories;
    public TimeTable TimeTable;

    public static class Category{
        public long Id;
        public Media Cover;
        public Media Icon;
        public String Name;
        public String Description;
    }
}
