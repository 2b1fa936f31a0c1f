/*
 * Plain data holder for one contract row in a price list: its ID, name, mode, the raw field map,
 * and per-field font and background color maps. It implements Parcelable so rows can be passed
 * through Android bundles or intents. writeToParcel and readFromParcel must handle the fields in
 * the same order: three strings, then the three maps.
 */
package com.quarilia.commons.widget.pricelistview.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * @Description: 合约列表实体(用于实现列表排序)
 */
public class EntyMarket implements Parcelable {
    /**
     * Identifier of the contract; the list base uses it as the key for position lookups.
     */
    private String wareID;
    private String wareName;
    private String wareMode;
    /**
     * Raw field values of the row, keyed by field name; the sort comparator reads its columns from
     * here.
     */
    private Map<String, String> marketMap;

    //字体颜色 Map
    private Map<String, Integer> fontColorMap;
    //字体背景色 Map
    private Map<String, Integer> bgColorMap;

    public EntyMarket() {
        super();
    }

    /**
     * Required by the Parcelable contract; each parcel entry is rebuilt through the Parcel
     * constructor.
     */
    public static final Creator<EntyMarket> CREATOR = new Creator<EntyMarket>() {
        @Override
        public EntyMarket createFromParcel(Parcel source) {
            return new EntyMarket(source);
        }

        @Override
        public EntyMarket[] newArray(int size) {
            return new EntyMarket[size];
        }
    };

    /**
     * Runs the no-arg constructor first, then fills every field from the parcel in write order.
     */
    public EntyMarket(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must stay identical to readFromParcel; reordering or adding a field on one
     * side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wareID);
        dest.writeString(wareName);
        dest.writeString(wareMode);
        dest.writeMap(marketMap);
        dest.writeMap(fontColorMap);
        dest.writeMap(bgColorMap);
    }

    private void readFromParcel(Parcel in) {
        this.wareID = in.readString();
        this.wareName = in.readString();
        this.wareMode = in.readString();
        // Each map comes back as a HashMap whatever Map type was written.
        this.marketMap = in.readHashMap(Map.class.getClassLoader());
        this.fontColorMap = in.readHashMap(Map.class.getClassLoader());
        this.bgColorMap = in.readHashMap(Map.class.getClassLoader());
    }

    public String getWareID() {
        return wareID;
    }

    public void setWareID(String wareID) {
        this.wareID = wareID;
    }

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public String getWareMode() {
        return wareMode;
    }

    public void setWareMode(String wareMode) {
        this.wareMode = wareMode;
    }

    public Map<String, String> getMarketMap() {
        return marketMap;
    }

    public void setMarketMap(Map<String, String> marketMap) {
        this.marketMap = marketMap;
    }

    public Map<String, Integer> getFontColorMap() {
        return fontColorMap;
    }

    public void setFontColorMap(Map<String, Integer> fontColorMap) {
        this.fontColorMap = fontColorMap;
    }

    public Map<String, Integer> getBgColorMap() {
        return bgColorMap;
    }

    public void setBgColorMap(Map<String, Integer> bgColorMap) {
        this.bgColorMap = bgColorMap;
    }

}
