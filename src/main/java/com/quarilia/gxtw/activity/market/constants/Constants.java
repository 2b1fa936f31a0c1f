/*
 * Shared codes for classes that implement this interface: error codes, response map keys (STATE,
 * MSG, DATAS, SIZE), where STATE "0" means success, user-facing messages, and the page size of 20.
 */
package com.quarilia.gxtw.activity.market.constants;

/**
 * 常量信息
 */

public interface Constants {
    int ERROR_NETWORK_CONNECTED = 11111;// 网络连接错误代码
    int ERROR_BUSSINESS_THROW = 11114;// 业务网络通信失败
    int ERROR_BLL_HANDLE_THROW = 11115;// 业务处理失败

    // 返回结果
    String RESULTS_SUCCESSFUL = "0"; // 返回结果，0：成功
    String RESULTS_NAME_STATE = "STATE"; // 状态
    String RESULTS_NAME_MSG = "MSG"; // 返回信息的key
    String RESULTS_NAME_DATAS = "DATAS"; // 返回结果的key
    String RESULTS_NAME_SIZE = "SIZE"; // 返回条数的key

    String MSG_SUCCESS = "成功";
    String MSG_NETERROR = "网络异常，请检查后重试";
    String MSG_BLLERROR = "业务异常";

    // 分页
    int PAGE_COUNT = 20;// 每页个数

    // 返回结果
    int LOGIN_ON_OTHER_DEVICE = 108;
    int SIGNATURE_ERROR = 102;
}
