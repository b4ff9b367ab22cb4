/*
 * Holds an area and price as strings, set by the two-argument constructor, plus public numeric
 * fields that start at zero here.
 */
package com.dranerel.propertytax.vo;

public class MeanPriceVo {
    public String area;
    public String price;
    public double MarketPrice = 0;
    public double TaxPrice = 0;
    public double Jesanse = 0;
    public double Jigyose = 0;
    public double Dosi = 0;
    public double riseRate = 0;

    public MeanPriceVo(){

    }

    public MeanPriceVo(String area, String price){
        this.area = area;
        this.price = price;
    }
}
