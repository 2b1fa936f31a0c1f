/*
 * Holds one EntyMarket per ware and merges pushed quote maps into them, recolouring each
 * configured field by its type flag. Field names and the key/flag triples come from
 * ATradeApp.mAppMode through the two overridden getters. pushListPutData replaces a known ware's
 * data map in place, updates its colour maps and records the push time in mTimeMap.
 * backBgAndFontColor later restores one ware's colours and drops its time entry. Both methods find
 * the ware's row through mWareIDPosition.
 */
package com.quarilia.gxtw.commons.widge.priceListView.entity;

import android.content.Context;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.widget.pricelistview.entity.EntyMarket;
import com.quarilia.commons.widget.pricelistview.entity.marklist.EntyMarketListBase;
import com.quarilia.gxtw.ATradeApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行情接收所需实体
 */
public class EntyLTMarketList extends EntyMarketListBase {

    private List<String> mListMarketName;
    private List<String> mListMarketValues;
    /**
     * All configuration is handed to the base class.
     */
    public EntyLTMarketList(Context pContext, List<Map<String, String>> pMarketConfig, String pPriceTickSizeFieldKey) {
        super(pContext, pMarketConfig, pPriceTickSizeFieldKey);

    }

    /**
     * 给推送列别名赋值
     */
    public void setmListMarketName(List<String> pListMarketName){
        mListMarketName = pListMarketName;
    }

    /**
     * 重写返回行情品种别名数据List
     */
    @Override
    protected List<String> getmMarketName() {
        // The size of this list is the number of key/flag triples that the loops below walk
        // through.
        return ATradeApp.mAppMode.getmXsMarketName();
    }

    public void setmListMarketValues(List<String> pListMarketValues){
        mListMarketValues = pListMarketValues;
    }


    /**
     * 重写返回行情品种对应后台数据List
     */
    @Override
    protected List<String> getmMarketValues() {
        // Within this list, index j*3 holds a field key and j*3+2 its type flag.
        return ATradeApp.mAppMode.getmXsMarketValues();
    }

    /**
     * 推送接受设置数据至MAP集合
     * @param pListMap 导入数据
     */
    @Override
    public void pushListPutData(Context pContext, List<SerializableMap> pListMap) {
        // A null or empty push is only logged.
        if (!UtilList.isEmpty(pListMap)){
            // Times are collected locally and merged into mTimeMap after the loop, including for
            // ware IDs that have no matching row.
            Map<String, Long> newTimeMap = new HashMap<>();
            for (int i = 0; i < pListMap.size(); i++) {
                Map<String, String> mPrimeMap = pListMap.get(i).getMap();
                String SETPRICE = mPrimeMap.get("SETPRICE");
                String wareID = mPrimeMap.get("WAREID");
                //记录该品种最近一次推送数据的时间
                newTimeMap.put(wareID, System.currentTimeMillis());
                // A ware is updated only when local rows exist and its ID has a stored position;
                // otherwise it is only logged.
                if (!UtilList.isEmpty(mMarketList) && mWareIDPosition.containsKey(wareID)){
                    //从存放指定品种在集合中的位置的MAP中获取该品种在mMarketList集合中的位置
                    int mPosition = mWareIDPosition.get(wareID);
                    //取出指定集合中指定位置的EntyMarket类，并删除其在mMarketList集合中的数据，最后set插入新的数据
                    EntyMarket entyMarket = mMarketList.get(mPosition);
                    // The row is removed here and added back at the same index below, so the
                    // position stored in mWareIDPosition stays valid.
                    mMarketList.remove(mPosition);
                    //获取按顺序排序行情品种的名称数据List
                    List<String> mName = getmMarketName();
                    //获取按顺序排序行情品种对应后台数据List
                    List<String> mValues = getmMarketValues();
                    //获取EntyMarket类中存放行情数据的Map集合
                    Map<String, String> mSubMap = entyMarket.getMarketMap();
                    // WARENAME is copied from the stored row into the pushed map, which then
                    // becomes the row's data map. mSubMap still holds the old values for the
                    // comparisons below.
                    mPrimeMap.put("WARENAME",mSubMap.get("WARENAME"));
                    //重新赋值给EntyMarket类中存放行情数据的Map集合
                    entyMarket.setMarketMap(mPrimeMap);
                    //获取EntyMarket类中存放背景颜色数据的Map集合
                    Map<String, Integer> mColorBGMap = entyMarket.getBgColorMap();
                    //获取EntyMarket类中存放字体颜色数据的Map集合
                    Map<String, Integer> mColorFTMap = entyMarket.getFontColorMap();
                    //检测配置项中所有参数进行匹配
                    for (int j = 0; j < mName.size(); j++) {
                        // Flag "1" colours the field against SETPRICE, "2" marks changes on a
                        // plain field, "3" follows NEWPRICE, and any other flag resets the
                        // background.
                        String mValuesType = mValues.get(j * 3 + 2);
                        String pushData = mPrimeMap.get(mValues.get(j * 3));
                        String oldData = mSubMap.get(mValues.get(j * 3));
                        //判断数据类型，ValuesType若为“1”，则表明为正常涨跌需要红绿颜色显示数据
                        if ("1".equals(mValuesType)){
                            //判断数据是否变动
                            if (isEquals(pushData, oldData)){
                                // An unchanged type-1 value keeps its current colours.
                                continue;
                            }
                            // A changed type-1 value gets a background from comparing it with
                            // SETPRICE, and its text is set to white.
                            int newColor = getBgColor(pContext, mPrimeMap.get(mValues.get(j * 3)), SETPRICE);
                            mColorBGMap.put(mValues.get(j * 3), newColor);
                            //背景颜色为红或绿时的字体颜色为白色
                            mColorFTMap.put(mValues.get(j * 3), UtilCommon.getWhite(pContext));

                            //若为“2”，则表明为正常数据，普通字体颜色显示数据
                        }else if ("2".equals(mValuesType)){
                            //判断数据是否变动
                            if (!isEquals(pushData, oldData))
                                mColorBGMap.put(mValues.get(j * 3), UtilCommon.getmWhite(pContext));
                            //字体颜色为黄色
                            mColorFTMap.put(mValues.get(j * 3), UtilCommon.getYellow(pContext));
                            //若为“3”，则表明为最新价数据，判断涨跌显示相应红绿价格颜色
                        }else if ("3".equals(mValuesType)){
                            // Type 3 tests NEWPRICE rather than the field's own value, so the cell
                            // recolours whenever the latest price changes.
                            String newPrice = mPrimeMap.get("NEWPRICE");
                            String oldPrice = mSubMap.get("NEWPRICE");
                            //若新旧数据不同，则重新赋值，否则不赋值
                            if (!isEquals(newPrice, oldPrice)){
                                int newColor = getBgColor(pContext, newPrice, SETPRICE);
                                mColorBGMap.put(mValues.get(j * 3), newColor);
                                //背景颜色为红或绿时的字体颜色为白色
                                mColorFTMap.put(mValues.get(j * 3), UtilCommon.getWhite(pContext));
                            }
                            //若为其它数据类型，背景色为默认背景色
                        }else{
                            // Other types have their background reset to the page default on every
                            // push.
                            mColorBGMap.put(mValues.get(j * 3), UtilCommon.getPageDefault(pContext));
                        }
                    }
                    // These are the same map objects taken from the row above, and they are
                    // written back before the row is re-inserted.
                    entyMarket.setFontColorMap(mColorFTMap);

                    entyMarket.setBgColorMap(mColorBGMap);
                    //插入新更新的数据至指定位置
                    mMarketList.add(mPosition, entyMarket);
                }else{
                    Log.i("EntyMarketList", "mWareIDPosition:" + mWareIDPosition + ";wareID:" + wareID);
                    Log.i("EntyMarketList", "本地数据为空====>" + mMarketList + "==或没有找到索引中存在改品种==>" + wareID);
                }
            }
            if (mTimeMap == null){
                mTimeMap = new HashMap<>();
            }
            mTimeMap.putAll(newTimeMap);
        }else{
            Log.e("EntyMarketList", "推送接受数据异常为空=======>" + pListMap);
        }
    }

    /**
     * 恢复背景和字体颜色为初始值
     */
    @Override
    public boolean backBgAndFontColor(Context pContext, String mWareID) {
        //判断本地数据有没有空，和对应品种ID的索引中有没有改品种ID
        if (!UtilList.isEmpty(mMarketList) && mWareIDPosition.containsKey(mWareID)){
            // Type-1 fields get a text colour from comparing their own value with SETPRICE, and
            // type-3 fields use NEWPRICE's colour. Every field's background returns to the page
            // default, while type-2 text colours are left unchanged.
            int mPosition = mWareIDPosition.get(mWareID);
            EntyMarket entyMarket = mMarketList.get(mPosition);
            String SETPRICE = entyMarket.getMarketMap().get("SETPRICE");
            //获取该品种的最新价的颜色
            int mTextColor = UtilCommon.getColorByCompare(pContext, entyMarket.getMarketMap().get("NEWPRICE"), SETPRICE);
            //获取按顺序排序行情品种名称List
            List<String> mName = getmMarketName();
            //获取按顺序排序行情品种对应后台数据List
            List<String> mValues = getmMarketValues();
            //按配置项重置字体和背景颜色
            for (int i = 0; i < mName.size(); i++) {
                String mValuesType = mValues.get(i * 3 + 2);
                if ("1".equals(mValuesType)){
                    int mFieldTextColor = UtilCommon.getColorByCompare(pContext, mMarketList.get(mPosition).getMarketMap().get(mValues.get(i * 3)), SETPRICE);
                    mMarketList.get(mPosition).getFontColorMap().put(mValues.get(i * 3), mFieldTextColor);
                }else if("3".equals(mValuesType)){
                    mMarketList.get(mPosition).getFontColorMap().put(mValues.get(i * 3), mTextColor);
                }
                mMarketList.get(mPosition).getBgColorMap().put(mValues.get(i * 3), UtilCommon.getPageDefault(pContext));
            }
            // Dropping the time entry marks this ware as restored; the method returns true on this
            // path and false when the ware is not found.
            mTimeMap.remove(mWareID);
        }else{
            Log.i("EntyMarketList", "本地数据为空====>" + mMarketList + "==或没有找到索引中存在改品种==>" + mWareID);
            return false;
        }
        return true;
    }
}
