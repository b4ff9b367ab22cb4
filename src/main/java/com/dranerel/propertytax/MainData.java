/*
 * Static state shared by all screens: current coordinates and one price manager.
 */
package com.dranerel.propertytax;

public class MainData {
    public static double currentLat = 0;
    public static double currentLng = 0;
    public static ApartPriceManager apartPriceManager = new ApartPriceManager();
}
