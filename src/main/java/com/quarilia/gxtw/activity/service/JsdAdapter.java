/*
 * Binds a request adapter to the shared request address plus the "/jsdAction?" path and offers one
 * call that forwards the caller's parameters under a fixed request code.
 */
package com.quarilia.gxtw.activity.service;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.gxtw.commons.constants.ConstantsAdapter;
import com.quarilia.gxtw.data.GxtwDataJSONHttpAdapterAPI;

import java.util.Map;

/**
 * 结算单接口
 */
public class JsdAdapter extends GxtwDataJSONHttpAdapterAPI implements ConstantsAdapter {
    private final static String SERVICE_ADAPTER = "/jsdAction?";

    public JsdAdapter() {
        super(GlobalConfig.REQUEST_ADDRESS, SERVICE_ADAPTER);
    }

    /**
     * 下载购销单
     */
    public Map<String, Object> downloadBuySaleSheet(Map<String, String> params) {
        // ServiceAdapter sends this same code through its own "/gxwAdapter?" path.
        return gxtwAtradePost(params, "GXW5031", false, false);
    }
}
