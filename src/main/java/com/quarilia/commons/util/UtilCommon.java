/*
 * Static helpers for display and responses. The color getters read either fixed color resources or
 * attributes of the current theme. Other helpers test connectivity and the STATE and MSG entries
 * of a response map, and two minute counters measure clock spans that may wrap past midnight.
 * setListViewText colors and formats a TextView cell from a color code and a text code taken from
 * the public static int fields. getColorByCompare and setListViewText build on the getters, so a
 * change to a color resource or theme attribute reaches them too.
 */
package com.quarilia.commons.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.quarilia.commons.R;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.number.UtilNumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Pairs such as getRed and getRedColor, or getSelectHex and getSelectHexColor, read the same
 * resource and return the same value.
 */
public class UtilCommon implements ConstantsResult {



    /**
     * 从资源文件 中获得红色
     *
     * @param paramContext
     * @return
     */
    public static int getRedColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.red);
    }

    public static int getRed(Context paramContext) {
        return paramContext.getResources().getColor(R.color.red);
    }

    public static int getGreenColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.green);
    }

    public static int getGreen(Context paramContext) {
        return paramContext.getResources().getColor(R.color.green);
    }

    public static int getGrayColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.gray);
    }

    public static int getWhiteColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.white);
    }

    public static int getWhite(Context paramContext) {
        return paramContext.getResources().getColor(R.color.white);
    }

    public static int getListHeader(Context paramContext) {
        return paramContext.getResources().getColor(R.color.day_list_header);
    }




    public static int getTimeSetPrice(Context paramContext) {
        return paramContext.getResources().getColor(R.color.time_set_price);
    }

    public static int getWhite2Color(Context paramContext) {
        return paramContext.getResources().getColor(R.color.white2);
    }

    public static int getYellowColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.yellow);
    }

    public static int getYellow(Context paramContext) {
        return paramContext.getResources().getColor(R.color.yellow);
    }

    /*得到模块中的定义的颜色*/
    public static int getmTime_sharing(Context paramContext) {
        // obtainStyledAttributes resolves the attribute against the context's current theme, so
        // the same call can give different colors under different themes, unlike the fixed R.color
        // getters.
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.getmTime_sharing});
        // Index 0 is the only attribute requested; Color.BLACK comes back when the theme does not
        // define it.
        int color = typedArray.getColor(0, Color.BLACK);
        // The TypedArray is recycled only after the color has been read into a local, because it
        // must not be used after recycle.
        typedArray.recycle();
        return color;
    }

    public static int getLightGrayColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.light_gray);
    }

    public static int getLightGray2(Context paramContext) {
        return paramContext.getResources().getColor(R.color.light_gray2);
    }

    public static int getLightGray2Color(Context paramContext) {
        return paramContext.getResources().getColor(R.color.light_gray2);
    }

    public static int get5DaysLineColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.kline_5_day);
    }

    public static int get10DaysLineColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.kline_10_day);
    }

    public static int get20DaysLineColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.kline_20_day);
    }

    public static int get30DaysLineColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.kline_30_day);
    }

    public static int getWareNameColor(Context paramContext) {
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.ware_name_color});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;
    }

    public static int getWareIdColor(Context paramContext) {
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.ware_id_color});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;
    }

    public static int getSelectHexColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.select_hex);
    }

    public static int getLightGray(Context paramContext) {
        return paramContext.getResources().getColor(R.color.light_gray);
    }

    public static int getWhite2(Context paramContext) {
        return paramContext.getResources().getColor(R.color.white2);
    }

    /*得到模块中的定义的颜色*/
    public static int getmWhite(Context paramContext) {
        // Reads ware_id_color, the same attribute getWareIdColor reads, so both return the same
        // color; getColorByCompare uses this as its equal-or-zero color.
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.ware_id_color});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;
    }

    public static int getmRed(Context paramContext) {
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.red_color});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;
    }

    public static int getmGreen(Context paramContext) {
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.green_color});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;
    }

    public static int getmChartBg(Context paramContext) {
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.chart_bg_color});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;

    }


    /**
     * 界面默认白色色背景
     *
     * @param paramContext
     * @return
     */
    public static int getPageDefaultColor(Context paramContext) {
        return paramContext.getResources().getColor(R.color.day_page_bg);
    }

    public static int getmPage_default(Context paramContext) {
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.pageBgColor});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;

    }

    public static int getmYellow(Context paramContext) {
        TypedArray typedArray = paramContext.obtainStyledAttributes(new int[]{R.attr.yellow_color});
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;
    }

    public static int getPageDefault(Context paramContext) {
        return paramContext.getResources().getColor(R.color.day_page_bg);
    }

    public static int getSelectHex(Context paramContext) {
        return paramContext.getResources().getColor(R.color.select_hex);
    }

    /**
     * 网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable(Context paramContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi and mobile types are queried, so any other network type does not count.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The result needs some network available and some network connected, and they need not be
        // the same one: Wi-Fi available with only mobile connected still returns true.
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 没有移动网络的设备上 mobileNetworkInfo 为 null
        return ((wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) || (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable()))
                && ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()));
    }

    /**
     * 处理转义字符
     *
     * @param str
     * @return String
     * @throws PatternSyntaxException 如　【变成[  ！变成!
     */
    public static String StringFilter(String str) throws PatternSyntaxException {

        // replaceAll takes a regular expression, but these characters have no special meaning in
        // one, so each is replaced literally: 【A！】 followed by a newline becomes [A!]. A null str
        // throws NullPointerException here.
        str = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("\n", "");//替换中文标号
        // Character class that removes every 『 and 』, so 『B』 becomes B.
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param formate   格式
     * @Description描述: 获取两个时间间隔的分钟数
     */
    @SuppressLint("SimpleDateFormat")
    public static Long getMinuteNum(String startTime, String endTime,
                                    String formate) {
        long result = 0;
        // A new formatter is built on each call; if formate does not match both strings, parse
        // throws and the catch leaves the result at 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formate);
        try {
            // This is a millisecond difference. It is negative when endTime is
            // earlier in the day.
            long diffMillis = (simpleDateFormat.parse(endTime).getTime() - simpleDateFormat
                    .parse(startTime).getTime());
            long day = diffMillis / (24 * 60 * 60 * 1000);
            long hour = (diffMillis / (60 * 60 * 1000) - day * 24);
            long min = ((diffMillis / (60 * 1000)) - day * 24 * 60 - hour * 60);
            // Whole days fold back into hours, so a 26-hour span (formate with a date) gives day
            // 1, hour 2, then hour 26.
            hour = hour + day * 24;
            // Example with formate HH:mm, start 21:00, end 15:30: the difference is -330 minutes,
            // so day is 0, hour -5 and min -30. Hour becomes 19, then 18 because min is negative,
            // and min becomes 30. The result is 18*60+30 = 1110.
            hour = hour < 0 ? 24 + hour : hour;// 跨日时时间会出现负数
            hour = min < 0 ? hour - 1 : hour;
            min = min < 0 ? 60 + min : min;
            result = hour * 60 + min;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * True only when UtilMap.isEmpty does not report the map empty and STATE maps to a non-null
     * value; the value's type is not checked.
     */
    public static <K, V> boolean isStateOk(Map<K, V> extras) {
        return !UtilMap.isEmpty(extras)
                && extras.containsKey("STATE")
                && extras.get("STATE") != null;
    }

    /**
     * STATE's string form, trimmed, must be exactly 0: an Integer 0 or the string " 0 " pass,
     * while 00 or 0.0 do not.
     */
    public static <K, V> boolean isSuccessful(Map<K, V> extras) {
        return isStateOk(extras)
                && "0".equals(extras.get("STATE").toString().trim());
    }


    /**
     * 根据两个值大小来返回颜色 相等返回白色、比较值大返回红色、比较值小返回绿色
     *
     * @param paramContext
     * @param paramString1
     * @param paramString2
     * @return int
     */
    public static int getColorByCompare(Context paramContext,
                                        String paramString1, String paramString2) {
        // A string that UtilNumber.isNumeric rejects is replaced by 0 before parsing, so a bad
        // value compares as zero.
        if (!UtilNumber.isNumeric(paramString1)) {
            paramString1 = "0";
        }
        if (!UtilNumber.isNumeric(paramString2)) {
            paramString2 = "0";
        }
        Double value = Double.valueOf(paramString1);
        Double compareValue = Double.valueOf(paramString2);
        int color;
        // Only the literal string 0, whether given or substituted, forces the neutral color
        // whatever the other value is; 0.00 goes on to the numeric comparison.
        if ("0".equals(paramString1)) {
            color = getmWhite(paramContext);
        } else {
            // 12.5 against 10 gives getmRed, 8 against 10 gives getmGreen, and 10 against 10.0
            // gives getmWhite, because the doubles are equal.
            if (value.doubleValue() == compareValue.doubleValue())
                color = getmWhite(paramContext);
            else if (value > compareValue) {
                color = getmRed(paramContext);
            } else {
                color = getmGreen(paramContext);
            }
        }
        return color;
    }


    /**
     * 全角转换为半角
     *
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is U+3000, the ideographic space, which becomes an ordinary space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // 65281 to 65374 are the full-width forms of ASCII 33 to 126, each exactly 65248 above
            // its half-width form: full-width A, 65313, becomes 65. Other characters pass
            // unchanged.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @Description描述: 获取两个时间间隔的分钟数
     */
    @SuppressLint("SimpleDateFormat")
    public static Long newGetMinuteNum(String startTime, String endTime) {
        long result = 0;
        // With the colons removed and 9 prefixed, each time becomes a comparison key; for HH:mm
        // strings of equal width, the keys follow clock order. Non-digit characters make parseLong
        // throw NumberFormatException.
        long startTimeNum = Long.parseLong("9"
                + startTime.replace(":", ""));
        long endTimeNum = Long.parseLong("9"
                + endTime.replace(":", ""));

        // 起始时间与结束时间的时分
        String[] startTimePart = startTime.split(":");
        // Only the hour and minute fields are used for the count; a string without a colon fails
        // with ArrayIndexOutOfBoundsException below.
        String[] endTimePart = endTime.split(":");


        // Whole hours between the two times, plus the minutes left in the start hour, plus the end
        // minutes: 11:00 to 12:30 gives (12-11-1)*60 + (60-0+30) = 90.
        if (startTimeNum < endTimeNum) { // 11:00 < 12:00
            result = (Integer.valueOf(endTimePart[0]).intValue() -
                    Integer.valueOf(startTimePart[0]).intValue() - 1) * 60
                    + (60 - Integer.valueOf(startTimePart[1])
                    .intValue() + Integer.valueOf(endTimePart[1])
                    .intValue());

        } else if (startTimeNum == endTimeNum) { // 11:00 = 11:00
            result = 0;
        } else if (startTimeNum > endTimeNum) { // 21:00>15:00
            // A span past midnight is split at 24:00: 21:00 to 15:00 gives 180 minutes to 24:00
            // plus 900 from 00:00, 1080 in all. For a start below 24:00, each recursive call has
            // start before end.
            result = newGetMinuteNum(startTime, "24:00")
                    + newGetMinuteNum("00:00", endTime);
        }
        return result;

    }

    /**
     * Needs a non-null, non-empty map whose MSG value is non-null and not blank after trim.
     */
    public static <K, V> boolean isMsgOk(Map<K, V> extras) {
        return extras != null
                && extras.size() > 0
                && extras.containsKey("MSG")
                && extras.get("MSG") != null
                && !"".equals(extras.get("MSG").toString().trim());

    }


    /**
     * Codes read by setListViewText: the Color codes pick the text color and the Text codes pick
     * the formatting. All twelve values differ, and a value matching none leaves that aspect of
     * the TextView untouched.
     */
    public static int ColorNumber = 1000;//数字字体颜色
    public static int ColorOther = 1001;//非数字字体颜色
    public static int ColorOther2 = 1002;
    public static int ColorBuy = 1011;//委托买
    public static int ColorSell = 1006;//委托卖
    public static int ColorProfit = 1008;
    public static int TextNumber = 1003;//数字
    public static int TextOther = 1004;//非数字
    public static int TextDate = 1005;//日期
    public static int TextTime = 1007;//时间
    public static int TextHeadNumber = 1009;
    public static int TextTailNumber = 1010;


    /**
     * 设置listview方法
     *
     * @param colorType
     */
    public static void setListViewText(Context context, TextView textView,
                                       int colorType, String text, int textType) {
        if (colorType == ColorNumber) {
            textView.setTextColor(UtilCommon.getYellowColor(context));
        } else if (colorType == ColorOther) {
            textView.setTextColor(UtilCommon.getWhiteColor(context));
        } else if (colorType == ColorOther2) {
            textView.setTextColor(UtilCommon.getLightGrayColor(context));
        } else if (colorType == ColorBuy) {
            textView.setTextColor(UtilCommon.getRedColor(context));
        } else if (colorType == ColorSell) {
            textView.setTextColor(UtilCommon.getGreenColor(context));
        } else if (colorType == ColorProfit) {
            // text is parsed here, so non-numeric text throws NumberFormatException. Negative
            // shows green, positive red and zero white; NaN matches no branch and keeps the
            // current color.
            if (Double.valueOf(text) < 0) {
                textView.setTextColor(UtilCommon.getGreenColor(context));
            } else if (Double.valueOf(text) > 0) {
                textView.setTextColor(UtilCommon.getRedColor(context));
            } else if (Double.valueOf(text) == 0) {
                textView.setTextColor(UtilCommon.getWhiteColor(context));
            }
        }

        if (textType == TextNumber) {
            String showText = text;
            // Negative-zero forms become 0, so their minus sign never reaches
            // UtilNumber.numBigDecimaStr, which is called with 2.
            if (showText.equals("-0.00") || showText.equals("-0.0")
                    || showText.equals("-0.") || showText.equals("-0")) {
                showText = "0";
            }
            textView.setText(UtilNumber.numBigDecimaStr(showText, 2));
        } else if (textType == TextOther) {
            textView.setText(text);
        } else if (textType == TextDate) {
            // Needs at least eight characters: 12345678 shows as 1234-56-78, and shorter text
            // throws StringIndexOutOfBoundsException.
            textView.setText(text.substring(0, 4) + "-"
                    + text.substring(4, 6) + "-" + text.substring(6, 8));
        } else if (textType == TextTime) {
            // Six characters split 2:2:2, so 093015 becomes 09:30:15; five split 1:2:2, so 93015
            // becomes 9:30:15; other lengths show unchanged.
            if (text.length() == 6) {
                textView.setText(text.substring(0, 2) + ":"
                        + text.substring(2, 4) + ":" + text.substring(4, 6));
            } else if (text.length() == 5) {
                textView.setText(text.substring(0, 1) + ":"
                        + text.substring(1, 3) + ":" + text.substring(3, 5));
            } else {
                textView.setText(text);
            }
        } else if (textType == TextHeadNumber) {
            String showText = "";
            if (text.equals("0.00") || text.equals("0.0") || text.equals("0.")
                    || text.equals("0") || text.equals("-0.00")
                    || text.equals("-0.0") || text.equals("-0.")
                    || text.equals("-0")) {
                showText = "0";
            } else if (text.endsWith(".0")) {
                // Text ending in .0 also loses the two digits before the dot: 1234.0 gives 12.
                showText = text.substring(0, text.indexOf(".") - 2);
            } else if (text.length() > 2) {
                // Otherwise the head keeps everything up to and including the dot, so 12.34 gives
                // 12.; with no dot, indexOf is -1 and the head is empty.
                showText = text.substring(0, text.indexOf(".") + 1);
            } else {
                showText = text;
            }
            textView.setText(showText);
        } else if (textType == TextTailNumber) {
            String showText = "";
            if (text.equals("0.00") || text.equals("0.0") || text.equals("0.")
                    || text.equals("0") || text.equals("-0.00")
                    || text.equals("-0.0") || text.equals("-0.")
                    || text.equals("-0")) {
                showText = "0";
            } else if (text.endsWith(".0")) {
                // The tail mirrors the head: 1234.0 gives 34, the two digits the head dropped.
                showText = text.substring(text.indexOf(".") - 2, text.length() - 2);
            } else {
                // The tail is everything after the dot, so 12.34 gives 34; with no dot, indexOf is
                // -1 and the whole text shows.
                showText = text.substring(text.indexOf(".") + 1);
            }
            textView.setText(showText);
        }
    }

}
