/*
 * Pairs a name string with an int icon value, both set by the constructor.
 */
package com.cybezo.rtsp.data;

public class MenuItem {

    public String name = "";
    public int icon = -1;

    public MenuItem(String name,int icon) {
        this.name = name;
        this.icon = icon;
    }
}
