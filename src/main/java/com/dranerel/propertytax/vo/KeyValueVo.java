package com.dranerel.propertytax.vo;

/**
 * One row of a key and its value; the index is the row's place, which the list order keeps.
 */
public class KeyValueVo {
    public String key;
    public String value;

    /**
     * Only key and value are stored.
     */
    public KeyValueVo(int index, String key, String value) {
        this.key = key;
        this.value = value;
    }
}
