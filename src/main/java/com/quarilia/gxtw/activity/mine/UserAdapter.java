/*
 * Wraps the user-account server requests (login, registration, password questions, profile edits,
 * favourites, feedback, help and points) behind one adapter bound to a single endpoint. Each
 * public method passes the caller's string parameter map to the inherited gxtwAtradePost. It adds
 * a fixed GXW trade code and two false flags, and returns that call's map unchanged. The methods
 * keep no state of their own, so they can be called in any order.
 */
package com.quarilia.gxtw.activity.mine;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.gxtw.commons.constants.ConstantsAdapter;
import com.quarilia.gxtw.data.GxtwDataJSONHttpAdapterAPI;

import java.util.Map;

public class UserAdapter extends GxtwDataJSONHttpAdapterAPI implements ConstantsAdapter {
    private static final String USER_ADAPTER = "/gxwAdapter?";

    public UserAdapter() {
        // Every request from this adapter goes to GlobalConfig.REQUEST_ADDRESS joined with
        // USER_ADAPTER, so changing either value here redirects all sixteen calls at once.
        super(GlobalConfig.REQUEST_ADDRESS, USER_ADAPTER);
    }

    public Map<String, Object> loginSystem(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3001", false, false);
    }

    public Map<String, Object> getPswdQuestion(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3003", false, false);
    }

    public Map<String, Object> confirmPswdQuestion(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3020", false, false);
    }

    public Map<String, Object> verifyIsVip(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3002", false, false);
    }

    public Map<String, Object> registerSystem(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3005", false, false);
    }

    public Map<String, Object> getUserInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3006", false, false);
    }

    public Map<String, Object> modifyAvatar(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3007", false, false);
    }

    public Map<String, Object> changePswd(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3009", false, false);
    }

    public Map<String, Object> changeNickName(Map<String, String> params) {
        // The trade codes do not follow method order: nickname uses GXW3008 while the password
        // change above uses GXW3009, so copy the code of the intended request rather than the
        // neighbouring one.
        return gxtwAtradePost(params, "GXW3008", false, false);
    }

    public Map<String, Object> getMyFavoriteDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3011", false, false);
    }

    public Map<String, Object> getMyTrackDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3012", false, false);
    }

    public Map<String, Object> getMyInterestedDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3013", false, false);
    }

    public Map<String, Object> getAdviseType(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3014", false, false);
    }

    public Map<String, Object> submitAdvise(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3015", false, false);
    }

    public Map<String, Object> getHelpCenterData(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW3017", false, false);
    }

    public Map<String, Object> getMyPointInfo(Map<String, String> params) {
        // Point info uses GXW3010 even though it sits last, between the password and favourites
        // codes numerically.
        return gxtwAtradePost(params, "GXW3010", false, false);
    }
}
