/*
 * Turns a timestamp into a coarse Chinese "time ago" label by comparing calendar fields of now and
 * the given time, from year down to minute. The first field that is larger now decides the label,
 * and each difference is taken per field rather than from elapsed milliseconds.
 */
package com.obdera.chinaacc.ebook.jpush;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * shiJianChuo is epoch milliseconds, converted to a Date for getCreateAt.
     */
    public static String getShiCha(long shiJianChuo) {

        return getCreateAt(new Date(shiJianChuo));
    }

    public static String getCreateAt(Date dateTime) {
        String timeAgo = "";
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.YEAR) - (dateTime.getYear() + 1900) > 0)// 如果时间相差1年以上，则显示“**年前”的形式
        {
            int nianShiJianChuo = c.get(Calendar.YEAR) - (dateTime.getYear() + 1900);
            if (nianShiJianChuo == 1)// 如果相差1年，则检查相差的月份数，如果相差月份不到12则显示“**个月前”的形式，12个月及以上显示“1年前”
            {
                // Months are counted across the year boundary: month 10 last year seen in month 1
                // gives 12 - 10 + 1 = 3, so "3月前"; a result of 12 or more falls through to "1年前".
                int yueShiJianChuo = 12 - dateTime.getMonth() + c.get(Calendar.MONTH);
                if (yueShiJianChuo < 12)// 如果相差的月份小于12个月
                {
                    timeAgo = yueShiJianChuo + "月前";
                    return timeAgo;
                }
            }

            timeAgo = nianShiJianChuo + "年前";
        } else if (c.get(Calendar.MONTH) - dateTime.getMonth() > 0)// 如果相差1个月到12个月之间，则显示“*个月前”的形式
        {
            int yueShiJianChuo = c.get(Calendar.MONTH) - dateTime.getMonth();
            timeAgo = yueShiJianChuo + "月前";
        }
        else if (c.get(Calendar.DATE) - dateTime.getDate() > 0)// 时间相差1天到一月之内的，则显示“*天前”
        {
            // Lower fields are compared only when no higher field is larger now, so 23:50 on day 7
            // viewed at 00:10 on day 8 gives 8 - 7 = 1, "1天前".
            int tianShiJianChuo = c.get(Calendar.DATE) - dateTime.getDate();
            timeAgo = tianShiJianChuo + "天前";
        } else if (c.get(Calendar.HOUR_OF_DAY) - dateTime.getHours() > 0)// 相差1小时到1天内，则显示“*小时前”
        {
            int xiaoShiShIjianChuo = c.get(Calendar.HOUR_OF_DAY) - dateTime.getHours();
            timeAgo = xiaoShiShIjianChuo + "小时前";
        } else if (c.get(Calendar.MINUTE) - dateTime.getMinutes() > 0)// 时间相差1分钟到1小时之内的，则显示“*分钟前”
        {
            int fenZhongShiJianChuo = c.get(Calendar.MINUTE) - dateTime.getMinutes();
            timeAgo = fenZhongShiJianChuo + "分钟前";
        } else {
            // Reached when no field from year down to minute is larger now, which includes the
            // same minute and times in the future.
            timeAgo = "1分钟前";
        }
        return timeAgo;
    }

}
