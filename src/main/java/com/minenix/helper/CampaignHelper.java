/*
 * Converts server time strings to epoch seconds and back, and formats countdowns and month-day
 * labels. It starts a campaign by opening photo picking with its first template, or by getting
 * that template downloaded first. All parsing goes through the shared static formatters. The
 * campaign path checks the downloaded ids and the download service's map before starting the
 * service.
 */
package com.minenix.helper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.minenix.base.BaseActivity;
import com.minenix.model.Campaign;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.Theme;
import com.minenix.service.DownLoadTemplateService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CampaignHelper {
    public static final String SERVICEFORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String SERVICEFORMAT2 = "yyyy-MM-dd HH:mm";

    /**
     * Shared by stringToLong and longToString, so both work with second-precision "yyyy-MM-dd
     * HH:mm:ss" text.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(SERVICEFORMAT,
            Locale.CHINA);

    private static SimpleDateFormat sdf2 = new SimpleDateFormat(SERVICEFORMAT2,
            Locale.CHINA);

    private static SimpleDateFormat df = new SimpleDateFormat("MM月dd日",
            Locale.CHINA);

    /**
     * 时间倒计时
     */
    public static String countdown(String time, String nowTime) {
        // Both inputs go through stringToLong, so a null or unparsable string counts as 0 seconds.
        String countdown;
        long endTime = stringToLong(time);
        long currentSecond = stringToLong(nowTime);
        long cutTime = endTime - currentSecond;

        if (cutTime < 0) {
            countdown = "话题已结束";
        } else {
            // Example: a gap of 90061 seconds gives day 1, hour 1, minute 1 and second 1,
            // formatted as "01天01:01:01"; days above 99 print with more digits.
            int second = (int) (cutTime % 60);
            int minute = (int) (cutTime / 60 % 60);
            int hour = (int) (cutTime / 60 / 60) % 24;
            int day = (int) (cutTime / 60 / 60) / 24;

            countdown = String.format("%02d", day) + "天"
                    + String.format("%02d", hour) + ":"
                    + String.format("%02d", minute) + ":"
                    + String.format("%02d", second);
        }

        return countdown;
    }

    /**
     * 将字符串转为时间戳
     */

    public static long stringToLong(String time) {
        long l = 0;
        if (time != null) {
            try {
                Date dt2 = sdf.parse(time);

                // Date.getTime is in milliseconds, and dividing by 1000 drops the sub-second part;
                // null or unparsable input returns 0.
                l = dt2.getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return l;
    }

    /**
     * String转换成MM月dd日格式
     */
    public static String dateStringFormat(String time) {
        // Input must have minute precision; on a parse failure the empty string is returned.
        String timeStr = "";
        try {
            Date dt2 = sdf2.parse(time);
            Log.i("CampaignHelper", "date : dt2 :" + dt2);
            timeStr = df.format(dt2);
            Log.i("CampaignHelper", "date : " + timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * 将时间戳转为标准时间格式
     */
    public static String longToString(long currentTime) {
        // Takes seconds, the unit stringToLong returns.
        Date dt = new Date(currentTime * 1000);
        return sdf.format(dt);
    }

    /**
     * 参加话题
     */
    public static void joinCampaign(Campaign campaign, BaseActivity context) {
        // A campaign with templates starts from its first one; without any, the user picks a
        // template, with 0 passed as the last argument.
        if (campaign.getTemplateIds() != null
                && campaign.getTemplateIds().size() != 0) {
            // 点击模板下载
            downloadTemplate(campaign, context);
        } else {
            // 到模板库里选择模板
            StepIntoHelper.toChooseTemplate(context, campaign, 0);
        }
    }

    /**
     * 点击模板下载
     */
    public static void downloadTemplate(Campaign campaign, BaseActivity context) {
        // 已下载模板ID
        List<Integer> downloadedTemplateIds = DiyHelper
                .getDownloadedTemplateIds();
        // Only the first template's id is checked.
        if (downloadedTemplateIds.contains(campaign.getTemplateIds().get(0)
                .getId())) {
            // 到选照片界面
            intoPickPhoto(campaign, context);

        } else {
            // 显示下载中提示
            context.showLoadingDialog("模板下载中");

            // 如果没在下载，开启Service下载模板
            ConcurrentHashMap<Integer, DownLoadThemeItem> map = DownLoadTemplateService.map;
            // A template already in the service's map is taken as downloading, so only the dialog
            // is shown and the service is not started again.
            if (map == null
                    || !map.containsKey(campaign.getTemplateIds().get(0)
                    .getId())) {
                Intent intent = new Intent(context,
                        DownLoadTemplateService.class);
                Bundle bundle = new Bundle();
                DownLoadThemeItem item = TemplateHelper.themeToItem(campaign
                        .getTemplateIds().get(0));
                bundle.putSerializable("downLoadThemeItem", item);
                intent.putExtras(bundle);
                context.startService(intent);
            }
        }

    }

    /**
     * 进入选照片页面
     */
    public static void intoPickPhoto(Campaign campaign, BaseActivity context) {
        // Reads the first template, so the campaign's template list must be non-empty.
        Theme theme = campaign.getTemplateIds().get(0);
        StepIntoHelper.toPickPhoto(context, theme.getId(), campaign.getId(),
                campaign.getName(), theme.getMusicId(),theme.getNewType(),theme.getSettings(),theme.getIsRecommend(),theme);
    }
}
