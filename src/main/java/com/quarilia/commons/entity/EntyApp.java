/*
 * Keeps app-wide state in one lazily created instance: UserInfo objects keyed by account pattern,
 * the current pattern key, the current quote contract, market and ware header lists read from an
 * XML configuration, and assorted defaults set by callers. newInstance creates the instance on
 * first use, but every call reparses the configuration through UtilXml, puts a fresh UserInfo
 * under "GT" and reloads all header lists. As a result, values set earlier through the list
 * setters are overwritten. The title methods turn those lists into String arrays for column
 * headers, and getPatternMode creates accounts on demand.
 */
package com.quarilia.commons.entity;

import android.content.Context;

import com.quarilia.commons.entity.trade.EntyCompany;
import com.quarilia.commons.entity.trade.EntyValueName;
import com.quarilia.commons.util.xml.UtilXml;
import com.quarilia.commons.widget.bottommenu.entity.EntyMenuSourceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有常驻内存的全局数据都放到这个类中
 *
 */
public class EntyApp {

    private static final String TAG = EntyApp.class.getSimpleName();

    /**
     * 单件
     */
    private static EntyApp mEntyApp;

    /**
     * 上次登录成功的时候的时间点（使用系统时间戳）
     */
    private long lastVisit;

    /**
     * 设置锁屏时间
     */
    private int timeOut = 0;

    /**
     * 当前的报价合约ID
     */
    private String mCurrentWareId = null;

    /**
     * 当前的报价合约名称
     */
    private String mCurrentWareName = null;

    /**
     * 当前的账号信息 map key 表示当前账号的名字，value是userinfo
     */
    private Map<String, UserInfo> mMapPattern;

    /**
     * Filled from the configuration by setJQAndOTCTitle and exposed only through a getter.
     */
    private List<EntyValueName> valueNamesList;

    /**
     * 市场code值
     */
    private List<String> mMarketValues;
    /**
     * 市场名称
     */
    private List<String> mMarketName;

    /**
     * 协议号
     */
    private String SIGNATURE;

    /**
     * app名称
     */
    private String APP_NAME;

    /**
     * 销售交收 市场code值
     */
    private List<String> mSaleMarketValues;

    /**
     * 销售交收 市场名称
     */
    private List<String> mSaleMarketName;

    /**
     * 当前EntyApp为哪个账户，GT，YP
     */
    private String mNowPattern;

    /**
     * 当前EntyApp为哪个账户
     */
    private int positions;

    /**
     * leftlist，品种id列表
     */
    private List<String> wareIDs;

    /**
     * leftlist，交易模式列表
     */
    private List<String> wareModes;

    /**
     * leftlist，品种名称列表
     */
    private List<String> wareNames;

    /**
     * 交易现期货
     */
    private ArrayList<Map<String, String>> mTimeTradeingDay;

    /**
     * 报价合约线型
     */
    private String lineType;

    /**
     * 现货合约市场code值
     */
    private List<String> mOTCMarketValues;

    /**
     * 现货合约市场名称
     */
    private List<String> mOTCMarketName;

    /**
     * 期货默认处理字段 区分交易所 品种
     */
    private String defaultStartPage = null;
    /**
     * 订单分类 委托类型
     * */
    private String defaultOrderKinds = null;

    /**
     * 现货默认处理字段 区分交易所 品种
     */
    private String OTCdefaultStartPage = null;
    /**
     * 订单分类 委托类型
     * */
    private String OTCdefaultOrderKinds = null;
    /**
     * 投资通默认处理字段 区分交易所 品种
     */
    private String TZPdefaultStartPage = null;
    /**
     * 订单分类 委托类型
     * */
    private String TZPdefaultOrderKinds = null;
    /**
     * 销售默认处理字段 区分交易所 品种
     */
    private String SALEdefaultStartPage = null;
    /**
     * 订单分类 委托类型
     * */
    private String SALEdefaultOrderKinds = null;
    /**
     * 自选合约市场code值
     */
    private List<String> mOptionalMarketValues;

    /**
     * 自选合约市场名称
     */
    private List<String> mOptionalMarketName;

    /**
     * 新版界面热门添加数据
     * */
    private int mTypePosition = 0;

    /**
     * 品种数据map
     * */
    private List<String> mWareValues;

    /**
     * Loaded together with mWareValues from the configuration; both have getters but no setters.
     */
    private List<String> mWareName;

    //当前页面
    private int currentPage;

    //新版左右滑动数据集合
    private List<String> mTitleName;

    /**
     * Private so that only newInstance creates the instance, which is also where mMapPattern gets
     * its map.
     */
    private EntyApp() {

    }

    public static EntyApp newInstance(Context mContext) {
        // The map is created only together with the instance, so entries other than "GT" survive
        // later calls.
        if (mEntyApp == null) {
            mEntyApp = new EntyApp();
            mEntyApp.mMapPattern = new HashMap<String, UserInfo>();

        }

        // Runs on every call, so each call rereads the configuration.
        UtilXml utilXml = new UtilXml();

        // 从xml配置文件中获取配置信息
        EntyCompany entyCompany = utilXml.parse(mContext);

        // 建立一个账号
        UserInfo info = new UserInfo();
        // Replaces any existing "GT" entry with an empty UserInfo, dropping the state held in the
        // previous one.
        mEntyApp.mMapPattern.put("GT", info);

        // 添加各市场列数据
        setJQAndOTCTitle(entyCompany);

        return mEntyApp;
    }

    /**
     * 交易所 列数据
     *
     * @return 返回数组
     */
    public String[] getHeaderTitle() {

        // Reads through the static instance, and mMarketName must be non-null, so newInstance must
        // have run and the configuration must supply names. Example: names ["A", "B"] give the
        // array {"A", "B"}; each element's toString is used, so a null element would throw.
        Object[] marketNames = mEntyApp.mMarketName.toArray();
        String[] headerTitles = new String[marketNames.length];
        for (int i = 0; i < marketNames.length; i++) {
            headerTitles[i] = marketNames[i].toString();
        }

        return headerTitles;
    }

    /**
     * 销售交收 列数据
     *
     * @return 返回数组
     */
    public String[] getXsHeaderTitle() {

        // Same conversion as getHeaderTitle, applied to the sale names.
        Object[] mFormTitle = mEntyApp.mSaleMarketName.toArray();
        String[] mNewFormTitle;
        mNewFormTitle = new String[mFormTitle.length];
        for (int i = 0; i < mFormTitle.length; i++) {
            mNewFormTitle[i] = mFormTitle[i].toString();
        }

        return mNewFormTitle;
    }

    /**
     * 现货市场 列数据
     *
     * @return 返回数组
     */
    public String[] getOTCHeaderTitle() {

        // Same conversion, applied to the spot market names.
        Object[] mFormTitle = mEntyApp.mOTCMarketName.toArray();
        String[] mOTCNewFormTitle = new String[mFormTitle.length];
        for (int i = 0; i < mFormTitle.length; i++) {
            mOTCNewFormTitle[i] = mFormTitle[i].toString();
        }
        return mOTCNewFormTitle;
    }

    /**
     * 自选 列数据
     *
     * @return 返回数组
     */
    public String[] getOptionalHeaderTitle() {

        // Same conversion, applied to the optional market names.
        Object[] mFormTitle = mEntyApp.mOptionalMarketName.toArray();
        String[] mOptionalNewFormTitle = new String[mFormTitle.length];
        for (int i = 0; i < mFormTitle.length; i++) {
            mOptionalNewFormTitle[i] = mFormTitle[i].toString();
        }
        return mOptionalNewFormTitle;
    }

    /**
     * 从配置中读取各市场的列数据
     */
    private static void setJQAndOTCTitle(EntyCompany entyCompany) {
        // 交易所
        mEntyApp.mMarketValues = entyCompany.getHeaderValues();
        // The fields hold whatever list objects the parsed EntyCompany returns, so a null list
        // from the configuration leaves the matching title method unable to run.
        mEntyApp.mMarketName = entyCompany.getHeaderName();
        // 销售交收
        mEntyApp.mSaleMarketName = entyCompany.getSaleHeaderName();
        mEntyApp.mSaleMarketValues = entyCompany.getSaleHeaderValues();
        // 现货合约
        mEntyApp.mOTCMarketValues = entyCompany.getoHeaderValues();
        mEntyApp.mOTCMarketName = entyCompany.getoHeaderName();
        // 自选合约
        mEntyApp.mOptionalMarketValues = entyCompany.getOptionalHeaderValues();
        mEntyApp.mOptionalMarketName = entyCompany.getOptionalHeaderName();
        // 品种数据
        mEntyApp.mWareValues = entyCompany.getmWareValues();
        mEntyApp.mWareName = entyCompany.getmWareName();
        // 新版左右滑动数据
        mEntyApp.mTitleName = entyCompany.getmTitleName();
        mEntyApp.valueNamesList = entyCompany.getValueNamesList();
    }

    /**
     * Get-or-create: an absent or null entry is replaced by a new UserInfo that is stored and
     * returned. Example: the first call with "YP" adds an entry, and later calls return that same
     * object.
     */
    public UserInfo getPatternMode(String mPattern) {
        if (mMapPattern.get(mPattern) == null) {
            UserInfo userInfo = new UserInfo();
            mMapPattern.put(mPattern, userInfo);
        }
        return mMapPattern.get(mPattern);
    }

    /**
     * Unlike getPatternMode, creates nothing: returns null when mNowPattern is null or has no
     * entry.
     */
    public UserInfo getCurrentUserInfo() {
        return mMapPattern.get(mNowPattern);
    }

    public String getmNowPattern() {
        return mNowPattern;
    }

    public void setmNowPattern(String value) {
        mNowPattern = value;
    }

    /**
     * Returns the same map as getmMapPattern; both setters replace it, and a null map would make
     * getPatternMode and getCurrentUserInfo throw.
     */
    public Map<String, UserInfo> getmPattern() {
        return mMapPattern;
    }

    public void setmPattern(Map<String, UserInfo> mMapPattern) {
        this.mMapPattern = mMapPattern;
    }

    public String getmCurrentWareId() {
        return mCurrentWareId;
    }

    public void setmCurrentWareId(String value) {
        mCurrentWareId = value;
    }

    public String getmCurrentWareName() {
        return mCurrentWareName;
    }

    public void setmCurrentWareName(String value) {
        mCurrentWareName = value;
    }

    public Map<String, UserInfo> getmMapPattern() {
        return mMapPattern;
    }

    public void setmMapPattern(Map<String, UserInfo> mMapPattern) {
        this.mMapPattern = mMapPattern;

    }

    public long getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(long lastVisit) {
        this.lastVisit = lastVisit;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /**
     * Starts at 0 until a caller sets it.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public List<String> getmMarketValues() {
        return mMarketValues;
    }

    public List<String> getmMarketName() {
        return mMarketName;
    }

    /**
     * Returns the sale market values; the "Xs" getters and the "Sale" setters share the same
     * fields.
     */
    public List<String> getmXsMarketValues() {
        return mSaleMarketValues;
    }

    public List<String> getmXsMarketName() {
        return mSaleMarketName;
    }

    /**
     * Overwritten by the next newInstance call, which reloads the sale lists from the
     * configuration.
     */
    public void setmSaleMarketName(List<String> mSaleMarketName) {
        this.mSaleMarketName = mSaleMarketName;
    }

    public void setmSaleMarketValues(List<String> mSaleMarketValues) {
        this.mSaleMarketValues = mSaleMarketValues;
    }

    /**
     * 品种列表
     */
    public List<String> getWareIDs() {
        // Not loaded from the configuration; null until setWareIDs is called, as are wareModes and
        // wareNames until their setters run.
        return wareIDs;
    }

    public void setWareIDs(List<String> wareIDs) {
        this.wareIDs = wareIDs;
    }

    public List<String> getWareModes() {
        return wareModes;
    }

    public void setWareModes(List<String> wareModes) {
        this.wareModes = wareModes;
    }

    public List<String> getWareNames() {
        return wareNames;
    }

    public void setWareNames(List<String> wareNames) {
        this.wareNames = wareNames;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPositions() {
        return positions;
    }

    public void setPositions(int value) {
        this.positions = value;
    }

    /**
     * APP名称
     * */
    public String getAPP_NAME() {
        return APP_NAME;
    }

    public void setAPP_NAME(String value) {
        this.APP_NAME = value;
    }

    /**
     * 协议号
     * */
    public String getSIGNATURE() {
        return SIGNATURE;
    }

    public void setSIGNATURE(String value) {
        this.SIGNATURE = value;
    }

    /**
     * Null until a caller sets it.
     */
    public ArrayList<Map<String, String>> getmTimeTradeingDay() {
        return mTimeTradeingDay;
    }

    public void setmTimeTradeingDay(
            ArrayList<Map<String, String>> mTimeTradeingDay) {
        this.mTimeTradeingDay = mTimeTradeingDay;
    }

    /**
     * 报价合约线型
     * */
    public String getLineType() {
        return lineType;
    }

    public void setLineType(String value) {
        this.lineType = value;
    }

    /**
     * 现货合约市场code值
     */
    public List<String> getmOTCMarketValues() {
        return mOTCMarketValues;
    }

    /**
     * 自选合约市场code值
     */
    public List<String> getmOptionalMarketValues() {
        return mOptionalMarketValues;
    }

    /**
     * Like the sale setters, overwritten when newInstance reloads the configuration.
     */
    public void setmOptionalMarketValues(List<String> mOptionalMarketValues) {
        this.mOptionalMarketValues = mOptionalMarketValues;
    }

    public List<String> getmOptionalMarketName() {
        return mOptionalMarketName;
    }

    public void setmOptionalMarketName(List<String> mOptionalMarketName) {
        this.mOptionalMarketName = mOptionalMarketName;
    }

    /**
     * 现货市场名称
     */
    public List<String> getmOTCMarketName() {
        return mOTCMarketName;
    }

    public String getDefaultStartPage() {
        return defaultStartPage;
    }

    public void setDefaultStartPage(String value) {
        this.defaultStartPage = value;
    }

    public String getDefaultOrderKinds() {
        return defaultOrderKinds;
    }

    public void setDefaultOrderKinds(String value) {
        this.defaultOrderKinds = value;
    }

    public String getOTCdefaultStartPage() {
        return OTCdefaultStartPage;
    }

    public void setOTCdefaultStartPage(String defaultStartPage) {
        this.OTCdefaultStartPage = defaultStartPage;
    }

    public String getOTCdefaultOrderKinds() {
        return OTCdefaultOrderKinds;
    }

    public void setOTCdefaultOrderKinds(String defaultOrderKinds) {
        this.OTCdefaultOrderKinds = defaultOrderKinds;
    }

    public String getTZPdefaultStartPage() {
        return TZPdefaultStartPage;
    }

    public void setTZPdefaultStartPage(String tZPdefaultStartPage) {
        TZPdefaultStartPage = tZPdefaultStartPage;
    }

    public String getTZPdefaultOrderKinds() {
        return TZPdefaultOrderKinds;
    }

    public void setTZPdefaultOrderKinds(String tZPdefaultOrderKinds) {
        TZPdefaultOrderKinds = tZPdefaultOrderKinds;
    }

    public String getSALEdefaultStartPage() {
        return SALEdefaultStartPage;
    }

    public String getSALEdefaultOrderKinds() {
        return SALEdefaultOrderKinds;
    }

    public void setSALEdefaultOrderKinds(String defaultOrderKinds) {
        this.SALEdefaultOrderKinds = defaultOrderKinds;
    }

    public void setSALEdefaultStartPage(String defaultStartPage) {
        this.SALEdefaultStartPage = defaultStartPage;
    }

    public int getmTypePosition() {
        return mTypePosition;
    }

    public void setmTypePosition(int mTypePosition) {
        this.mTypePosition = mTypePosition;
    }

    /**
     * 品种数据
     * */
    public List<String> getmWareValues() {
        return mWareValues;
    }

    public List<String> getmWareName() {
        return mWareName;
    }

    public List<String> getmTitleName(){
        return mTitleName;
    }

    public List<EntyValueName> getValueNamesList(){
        return valueNamesList;
    }

    /**
     * Returns a new EntyMenuSource on each call; its constructor ignores the tag, so every tag
     * yields the same values.
     */
    public EntyMenuSourceBase getmEntyMenuSourceBase(String tag){
        return new EntyMenuSource(tag);
    }
}
