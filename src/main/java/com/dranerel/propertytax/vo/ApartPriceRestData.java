/*
 * Holds a page of ApartPriceVo items and a total count set on its own; addList appends, returns
 * the new size and never touches totalCount.
 */
package com.dranerel.propertytax.vo;

import java.util.ArrayList;

public class ApartPriceRestData {
    int totalCount = 0;
    ArrayList<ApartPriceVo> list = new ArrayList<>();

    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }
    public int getTotalCount(){
        return this.totalCount;
    }
    public int addList(ApartPriceVo apartPriceVo){
        list.add(apartPriceVo);
        return list.size();
    }

    public ArrayList<ApartPriceVo> getList(){
        return list;
    }
}
