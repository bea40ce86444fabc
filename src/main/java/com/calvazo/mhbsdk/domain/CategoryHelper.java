/*
 * Copies a CategoryResponse into its own flag and per-category HelperItem list, and offers two
 * static launch helpers. One reopens a given activity with a close-app extra; the other starts an
 * installed app by package name or falls back to that app's store page.
 */
package com.calvazo.mhbsdk.domain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class CategoryHelper {

    private String sAllCtgy;

    private List<HelperItem> sub;

    final class HelperItem {

        private String sCtgy;

        private String sAllData;

        private List<String> sDataYM;

        public final void setSCtgy(String sCtgy) {
            this.sCtgy = sCtgy;
        }

        public final void setSAllData(String sAllData) {
            this.sAllData = sAllData;
        }

        public final void setSDataYM(List<String> sDataYM) {
            this.sDataYM = sDataYM;
        }
    }

    /**
     * A null or empty flag leaves sub null, and "Y" also sets sub to null because every category
     * is included. Any other value copies each response item field by field, so e.getSub() must be
     * non-null then. Each copy keeps the same sDataYM list reference as its source.
     */
    public CategoryHelper(CategoryResponse e) {
        sAllCtgy = e.getSAllCtgy();
        if (!TextUtils.isEmpty(sAllCtgy)) {
            if (sAllCtgy.equals("Y")) {
                sub = null;
            } else {
                sub = new ArrayList<>();
                for (int i = 0; i < e.getSub().size(); i++) {
                    HelperItem item = new HelperItem();
                    item.setSAllData(e.getSub().get(i).getSAllData());
                    item.setSCtgy(e.getSub().get(i).getSCtgy());
                    item.setSDataYM(e.getSub().get(i).getSDataYM());
                    sub.add(item);
                }
            }
        }
    }

    public CategoryHelper() {
    }

    /**
     * Adds isCloseApp=true and FLAG_ACTIVITY_CLEAR_TOP. If cls is already in the task, the
     * activities above it are removed, and the intent that is delivered carries the extra.
     */
    public static void startActivityClosingApp(Activity context, Class<?> cls) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCloseApp", true);
        intent.putExtras(bundle);
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    public static void openAppOrMarket(Activity context, String packname) {
        //context是上下文，packname是包名
        try {
            //根据包名，寻找本机是否可以启动欲启动的app
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packname);
            if (intent != null) {
                //如果可以找到，则说明该app已安装，那么直接启动即可
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                //如果找不到，说明未安装，那么需要提供直接连接跳转到对应的app进行下载
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //根据包名获取对应app在应用商店的链接
                intent.setData(Uri.parse("market://details?id=" + packname));
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }
}
