/*
 * Holds a menu entry's number, title, subtitle and icon value; the no-argument constructor leaves
 * every field at its default.
 */
package com.dranerel.propertytax.vo;

public class MenuVo {
    public int number;
    public String title;
    public String subTitle;
    public int icon;

    public MenuVo(){

    }
    public MenuVo(int number, String title, String subTitle, int icon){
        this.number = number;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }

}
