/*
 * Keeps a pattern only as a SHA-1 hex string under one fixed preference key, never the cells
 * themselves, and opens the set or confirm screen with a ButtonType extra. setPattern and
 * isPatternCorrect hash through the same patternToSha1, so a drawing matches only with the same
 * cells in the same order.
 */
package com.quarilia.gxtw.activity.mine.patternlock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quarilia.gxtw.activity.mine.patternlock.TWConfirmPatternActivity;
import com.quarilia.gxtw.activity.mine.patternlock.TWSetPatternActivity;
import com.quarilia.third.patternlock.PatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码：保存(只存SHA-1)、校验、清除，打开设置/确认界面
 */
public class PatternLockUtils {
    private static final String KEY_PATTERN_SHA1 = "pref_key_pattern_sha1";

    public static boolean hasPattern(Context context) {
        String sha1 = PreferenceUtils.getString(KEY_PATTERN_SHA1, null, context);
        // A missing or zero-length value counts as no pattern.
        return sha1 != null && sha1.length() > 0;
    }

    public static void setPattern(List<PatternView.Cell> pattern, Context context) {
        PreferenceUtils.putString(KEY_PATTERN_SHA1, patternToSha1(pattern), context);
    }

    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        // If the lookup yields null, equals returns false, so no drawing passes.
        return patternToSha1(pattern).equals(PreferenceUtils.getString(KEY_PATTERN_SHA1, null, context));
    }

    public static void clearPattern(Context context) {
        PreferenceUtils.putString(KEY_PATTERN_SHA1, null, context);
    }

    /** 设置手势密码，buttonType：3 交易，4 服务 */
    public static void setPatternByUser(Context context, int buttonType) {
        Intent intent = new Intent(context, TWSetPatternActivity.class);
        intent.putExtra("ButtonType", buttonType);
        // Started without a request code, so no result comes back to the caller.
        context.startActivity(intent);
    }

    /** 确认手势密码，结果在onActivityResult：RESULT_OK 正确，0 取消，1 忘记手势密码 */
    public static void confirmPattern(Activity activity, int requestCode, int buttonType) {
        confirmPattern(activity, requestCode, buttonType, null);
    }

    public static void confirmPattern(Activity activity, int requestCode, int buttonType, String title) {
        Intent intent = new Intent(activity, TWConfirmPatternActivity.class);
        intent.putExtra("ButtonType", buttonType);
        // The title extra is put only when a title is given.
        if (title != null) {
            intent.putExtra("title", title);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** 每个点按 行*3+列 记一个字节 */
    private static String patternToSha1(List<PatternView.Cell> pattern) {
        // One byte per cell, row*3+column: (0,0),(1,1),(2,2) gives bytes 0,4,8. On a three-column
        // grid, each cell gets its own byte.
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                // %02x writes each of the 20 digest bytes as two lowercase hex digits, negative
                // bytes by their unsigned value, so the result always has 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-1, so this path is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }
}
