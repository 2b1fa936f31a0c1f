/*
 * Client for the news endpoints: each public method posts the caller's parameter map to one
 * endpoint through the inherited gxtwAtradePost and returns the resulting map as is. The base
 * class is built from the global request address and this adapter's path, and the endpoint
 * constants come from ConstantsAdapter. All nine calls pass the same two false flags, so they
 * differ only in the endpoint path.
 */
package com.quarilia.gxtw.activity.news;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.gxtw.commons.constants.ConstantsAdapter;
import com.quarilia.gxtw.data.GxtwDataJSONHttpAdapterAPI;

import java.util.Map;

/**
 * 资讯相关接口
 */
public class NewsAdapter extends GxtwDataJSONHttpAdapterAPI implements ConstantsAdapter {
    /**
     * Adapter path handed to the base class along with GlobalConfig.REQUEST_ADDRESS; every request
     * made here goes through it.
     */
    private static final String NEWS_ADAPTER = "/gxwAdapter?";

    /**
     * How the address and path are joined into a request is decided in the base class.
     */
    public NewsAdapter() {
        super(GlobalConfig.REQUEST_ADDRESS, NEWS_ADAPTER);
    }

    /** 获取资讯栏目列表(VIP专区) */
    public Map<String, Object> getNewsCategories(Map<String, String> params) {
        // The two false flags go unchanged to the base post; their meaning is defined there and is
        // identical for every endpoint below.
        return gxtwAtradePost(params, GET_NEWS_CATEGORIES_URL, false, false);
    }

    /** 获取资讯列表 */
    public Map<String, Object> getNewsLists(Map<String, String> params) {
        return gxtwAtradePost(params, GET_NEWS_LISTS_URL, false, false);
    }

    /** 获取资讯详细内容 */
    public Map<String, Object> getNewsDetail(Map<String, String> params) {
        return gxtwAtradePost(params, GET_NEWS_DETAIL_URL, false, false);
    }

    /** 获取资讯评论列表 */
    public Map<String, Object> getNewsCommLists(Map<String, String> params) {
        return gxtwAtradePost(params, GET_NEWS_COMM_LISTS_URL, false, false);
    }

    /** 提交评论内容 */
    public Map<String, Object> submitCommData(Map<String, String> params) {
        return gxtwAtradePost(params, SUBMIT_COMM_DATA_URL, false, false);
    }

    /** 收藏/取消收藏资讯 */
    public Map<String, Object> submitFavorite(Map<String, String> params) {
        return gxtwAtradePost(params, SUBMIT_FAVORITE_URL, false, false);
    }

    /** 获取banner */
    public Map<String, Object> getAdBanners(Map<String, String> params) {
        return gxtwAtradePost(params, GET_AD_BANNERS_URL, false, false);
    }

    /** 流量统计 */
    public Map<String, Object> getNewsTrace(Map<String, String> params) {
        return gxtwAtradePost(params, GET_NEWS_TRACE_URL, false, false);
    }

    /** 获取资讯滚动条栏目列表 */
    public Map<String, Object> getNewNewsCategories(Map<String, String> params) {
        return gxtwAtradePost(params, GET_NEW_NEWS_CATEGORIES_URL, false, false);
    }
}
