/*
 * Turns a list of raw row maps into EntyMarket objects, resolving each field's text color from a
 * subclass-supplied column layout. It keeps parallel lists of IDs, names and modes, plus an
 * ID-to-position map, all in the same row order as mMarketList. sort reorders mMarketList in place
 * and then rebuilds those lists and the position map, so they stay aligned. Subclasses supply the
 * column layout and handle pushed updates and category switches. isEquals and getBgColor are
 * shared helpers for comparing price strings.
 */
package com.quarilia.commons.widget.pricelistview.entity.marklist;

import android.content.Context;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.widget.pricelistview.entity.EntyMarket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 合约列表实体(用于实现列表排序)基类
 */
public abstract class EntyMarketListBase {
    protected static final String TAG = "EntyMarketList";
    /**
     * Row objects in display order; index i here matches index i of mWareID, mWareName and
     * mWareMode.
     */
    protected List<EntyMarket> mMarketList;
    //合约ID对应的列表位置
    protected Map<String, Integer> mWareIDPosition;
    /**
     * Created lazily by initMarketList; nothing in this class reads or writes entries.
     */
    protected Map<String, Long> mTimeMap;
    protected List<String> mWareID;
    protected List<String> mWareName;
    protected List<String> mWareMode;

    /**
     * 行情项内容，每三项一组：第一项为字段名，第三项为颜色类型
     */
    protected abstract List<String> getmMarketValues();

    /**
     * 行情项名称
     */
    protected abstract List<String> getmMarketName();

    /**
     * 合约名称id
     */
    public final static String WAREID = "WAREID";
    /**
     * WAREID, WARENAME, NEWPRICE and SETPRICE are keys into each raw row map; a row's MODE is read
     * with a literal key instead.
     */
    public final static String WARENAME = "WARENAME";
    public final static String NEWPRICE = "NEWPRICE";
    public final static String SETPRICE = "SETPRICE";

    /**
     * 初始化行情列表
     *
     * @param mList
     */
    public EntyMarketListBase(Context context, List<Map<String, String>> mList, String mkType) {
        // Fields stay null when the given list is empty, because initMarketList assigns nothing in
        // that case.
        initMarketList(context, mList, mkType);
    }

    /**
     * 初始化行情列表
     */
    protected void initMarketList(Context context, List<Map<String, String>> mList, String mkType) {
        if (!UtilList.isEmpty(mList)) {
            if (mTimeMap == null) {
                mTimeMap = new HashMap<String, Long>();
            }
            List<EntyMarket> marketList = new ArrayList<EntyMarket>();
            Map<String, Integer> wareIDPosition = new HashMap<String, Integer>();
            List<String> wareID = new ArrayList<String>();
            List<String> wareName = new ArrayList<String>();
            List<String> wareMode = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                EntyMarket entyMarket = new EntyMarket();
                String setPrice = mList.get(i).get(SETPRICE);
                // Row color from comparing the new price with the settlement price; it is reused
                // for every column whose color code is "3".
                int bgColor = UtilCommon.getColorByCompare(context, mList.get(i).get(NEWPRICE), setPrice);
                entyMarket.setMarketMap(mList.get(i));
                entyMarket.setWareID(mList.get(i).get(WAREID));
                entyMarket.setWareName(mList.get(i).get(WARENAME));
                entyMarket.setWareMode(mList.get(i).get("MODE"));

                wareID.add(mList.get(i).get(WAREID));
                wareName.add(mList.get(i).get(WARENAME));
                wareMode.add(mList.get(i).get("MODE"));

                // A repeated WAREID keeps only the index of its last row.
                wareIDPosition.put(mList.get(i).get(WAREID), i);

                Map<String, Integer> fontColorMap = new HashMap<String, Integer>();
                // Never filled, so every row gets an empty background map.
                Map<String, Integer> bgrColorMap = new HashMap<String, Integer>();

                List<String> mMarketName = getmMarketName();
                List<String> mMarketValues = getmMarketValues();
                if (!UtilList.isEmpty(mMarketName)) {
                    // The loop runs over the names list but indexes the values list by j*3, so the
                    // values list needs three entries per name. With two names, j=0 reads
                    // values[0] and values[2], and j=1 reads values[3] and values[5].
                    for (int j = 0; j < mMarketName.size(); j++) {
                        int k = j * 3;
                        String color = mMarketValues.get(k + 2);
                        if ("0".equals(color)) {
                            fontColorMap.put(mMarketValues.get(k), UtilCommon.getmWhite(context));
                        } else if ("1".equals(color)) {
                            int mKColor = UtilCommon.getColorByCompare(context, mList.get(i).get(mMarketValues.get(k)), setPrice);
                            if ("OTC".equals(mkType)) {
                                fontColorMap.put(mMarketValues.get(k), UtilCommon.getmWhite(context));
                            } else {
                                fontColorMap.put(mMarketValues.get(k), mKColor);
                            }
                        } else if ("2".equals(color)) {
                            fontColorMap.put(mMarketValues.get(k), UtilCommon.getmYellow(context));
                        } else if ("3".equals(color)) {
                            fontColorMap.put(mMarketValues.get(k), bgColor);
                        } else {
                            fontColorMap.put(mMarketValues.get(k), UtilCommon.getPageDefault(context));
                        }
                    }
                }

                entyMarket.setFontColorMap(fontColorMap);
                entyMarket.setBgColorMap(bgrColorMap);
                marketList.add(entyMarket);
            }
            this.mWareID = wareID;
            this.mWareName = wareName;
            this.mWareMode = wareMode;
            this.mWareIDPosition = wareIDPosition;
            this.mMarketList = marketList;
        }
    }

    /**
     * 查询时进行马上数据更改
     *
     * @param mList
     */
    public abstract void pushListPutData(Context context, List<SerializableMap> mList);

    /**
     * 切换不同的分类时进行颜色和字体颜色的改动
     */
    public abstract boolean backBgAndFontColor(Context context, String mkType);

    /**
     * 按列排序
     *
     * @param colIndex  列序号
     * @param ascending 排序方向
     */
    public List<EntyMarket> sort(final int colIndex, final boolean ascending) {
        if (UtilList.isEmpty(mMarketList) || UtilMap.isEmpty(mWareIDPosition)) {
            // With no data, nothing is sorted and the current list, possibly null, is returned.
            Log.i(TAG, "数据源为空========>" + mMarketList);
        } else {
            Collections.sort(mMarketList, new Comparator<EntyMarket>() {
                @Override
                public int compare(EntyMarket left, EntyMarket right) {
                    // Looked up even for column 0, so the values list must hold at least
                    // colIndex*3+1 entries.
                    String colName = getmMarketValues().get(colIndex * 3);
                    if (colIndex == 0) {
                        if (ascending) {
                            return right.getMarketMap().get(WAREID).compareTo(left.getMarketMap().get(WAREID));
                        } else {
                            return left.getMarketMap().get(WAREID).compareTo(right.getMarketMap().get(WAREID));
                        }
                    }
                    if (ascending) {
                        return UtilNumber.DoubleValueOf(right.getMarketMap().get(colName)).compareTo(UtilNumber.DoubleValueOf(left.getMarketMap().get(colName)));
                    } else {
                        return UtilNumber.DoubleValueOf(left.getMarketMap().get(colName)).compareTo(UtilNumber.DoubleValueOf(right.getMarketMap().get(colName)));
                    }
                }
            });

            // After sorting, the parallel lists and the position map are rebuilt in the new order.
            // Existing map keys are overwritten with their new index.
            mWareID.clear();
            mWareName.clear();
            mWareMode.clear();
            for (int i = 0; i < mMarketList.size(); i++) {
                mWareIDPosition.put(mMarketList.get(i).getWareID(), i);
                mWareID.add(mMarketList.get(i).getWareID());
                mWareName.add(mMarketList.get(i).getWareName());
                mWareMode.add(mMarketList.get(i).getWareMode());
            }
        }

        return mMarketList;
    }

    /**
     * 比较两个价格是否相等，非数字按0处理
     *
     * @param price
     * @param comparePrice
     */
    protected boolean isEquals(String price, String comparePrice) {
        price = UtilNumber.isNumeric(price) ? price : "0";
        comparePrice = UtilNumber.isNumeric(comparePrice) ? comparePrice : "0";
        Double value1 = UtilNumber.DoubleValueOf(price);
        Double value2 = UtilNumber.DoubleValueOf(comparePrice);
        return value1.doubleValue() == value2.doubleValue();
    }

    /**
     * 根据比较返回不同的背景色
     *
     * @param price
     * @param comparePrice
     */
    protected static int getBgColor(Context context, String price, String comparePrice) {
        price = UtilNumber.isNumeric(price) ? price : "0";
        comparePrice = UtilNumber.isNumeric(comparePrice) ? comparePrice : "0";
        Double value1 = Double.valueOf(price);
        Double value2 = Double.valueOf(comparePrice);
        if ("0".equals(price)) {
            return UtilCommon.getWhite(context);
        }

        if (value1.doubleValue() == value2.doubleValue()) {
            return UtilCommon.getListHeader(context);
        } else if (value1 > value2) {
            return UtilCommon.getRed(context);
        } else {
            return UtilCommon.getGreen(context);
        }
    }

    /**
     * The getters hand out the live fields, so changing a returned list changes this object's
     * state.
     */
    public List<EntyMarket> getmMarketList() {
        return mMarketList;
    }

    public void setmMarketList(List<EntyMarket> mMarketList) {
        this.mMarketList = mMarketList;
    }

    public Map<String, Integer> getmWareIDPosition() {
        return mWareIDPosition;
    }

    public void setmWareIDPosition(Map<String, Integer> mWareIDPosition) {
        this.mWareIDPosition = mWareIDPosition;
    }

    public Map<String, Long> getmTimeMap() {
        return mTimeMap;
    }

    public void setmTimeMap(Map<String, Long> mTimeMap) {
        this.mTimeMap = mTimeMap;
    }

    public List<String> getmWareID() {
        return mWareID;
    }

    public void setmWareID(List<String> mWareID) {
        this.mWareID = mWareID;
    }

    public List<String> getmWareName() {
        return mWareName;
    }

    public void setmWareName(List<String> mWareName) {
        this.mWareName = mWareName;
    }

    public List<String> getmWareMode() {
        return mWareMode;
    }

    public void setmWareMode(List<String> mWareMode) {
        this.mWareMode = mWareMode;
    }
}
