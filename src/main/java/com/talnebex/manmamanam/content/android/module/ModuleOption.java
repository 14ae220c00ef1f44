/*
 * Plain holder of one module's settings, filled through setters: its title and info text, its
 * ModuleOptionType, an int colour ID and icon, and the Activity class that belongs to it.
 */
package com.talnebex.manmamanam.content.android.module;

import android.app.Activity;

/**
 * One module of the app as the modules XML describes it.
 */
public class ModuleOption
{
    private String title;
    private String info;
    private ModuleOptionType type;
    private int mainColorID;
    /**
     * The bound allows only Activity subclasses to be stored.
     */
    private Class<? extends Activity> activityClass;
    private int icon;

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public void setType(ModuleOptionType type)
    {
        this.type = type;
    }

    public void setMainColorID(int mainColorID)
    {
        this.mainColorID = mainColorID;
    }

    public void setActivityClass(Class<? extends Activity> activityClass)
    {
        this.activityClass = activityClass;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }
}
