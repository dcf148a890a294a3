/*
 * Turns face tokens of the form [em_N] into inline images and finds the token just before a
 * cursor. N is one or two digits or 100 to 104. replace compiles the token pattern and passes the
 * text to dealExpression. dealExpression maps each token to the drawable face_N by reflection on
 * R.drawable, sizes it to faceSize and attaches it as an ImageSpan over the token's characters.
 * findFace applies the same pattern to at most the eight characters before the cursor.
 */
package com.solrelin.jl.wydoctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.bridarix.utils.PubUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.api.WYApp;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换工具类
 *
 */
public class FaceUtil {

    /**
     * Width and height given to every face drawable: the value PubUtil.sp2px returns for 18 with
     * the application instance, computed once when the class loads.
     */
    public static final int faceSize = PubUtil.sp2px(WYApp.getInstance(), 18);

    /**
     * 把表情转化为SpannableString
     *
     * @param str
     * @return
     */
    public static SpannableString replace(Context ct, String str) {
        SpannableString spannableString = new SpannableString(str == null ? "" : str);
        Pattern sinaPatten = Pattern.compile("\\[em_[0-9]{1,2}\\]|\\[em_10[0-4]\\]", Pattern.CASE_INSENSITIVE);
        // Any failure is swallowed, such as a token with no matching face_ field
        // (NoSuchFieldException). Spans already set stay, and later tokens keep their plain text.
        try {
            dealExpression(ct, spannableString, sinaPatten, 0);
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * 匹配表情
     *
     * @param ct
     * @param spannableString
     * @param patten
     * @param start
     * @throws Exception
     */
    private static void dealExpression(Context ct, SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Each recursion level rescans from the beginning, so tokens before start were already
            // handled by an outer level and are skipped.
            if (matcher.start() < start) {
                continue;
            }
            // 通过反射取得表情对应的资源id，如 [em_12] -> R.drawable.face_12
            Field field = R.drawable.class.getDeclaredField("face_" + key.substring(4, key.indexOf("]")));
            int resId = Integer.parseInt(field.get(null).toString());
            // A zero id skips this token, and the loop moves on to the next match.
            if (resId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), resId);
                Drawable d = null;
                try {
                    d = new BitmapDrawable(bitmap);
                    d.setBounds(0, 0, faceSize, faceSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageSpan imageSpan = new ImageSpan(d);
                int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // After one span, a recursive call handles the text past this token, and the break
                // ends this level. For "a[em_1]b[em_2]", the first level spans 1..7 and recurses
                // with start 7. That level skips [em_1] and spans 8..14. Because 14 equals the
                // length, recursion stops there.
                if (end < spannableString.length()) {
                    dealExpression(ct, spannableString, patten, end);
                }
                break;
            }
        }
    }

    /**
     * 查找表情
     *
     * @param str 输入文本
     * @param pos 输入框光标位置
     * @return 表情资源表达式
     */
    public static String findFace(String str, int pos) {
        // The longest token, [em_104], is eight characters, so only the last eight before pos are
        // examined; pos must lie between 0 and str.length(). For "hi[em_12]" with pos 9, temp is
        // "i[em_12]" and "[em_12]" is returned.
        String temp = str.substring(pos > 8 ? pos - 8 : 0, pos);
        Pattern patten = Pattern.compile("\\[em_[0-9]{1,2}\\]|\\[em_10[0-4]\\]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(temp);
        while (matcher.find()) {
            String expression = matcher.group();
            if (temp.endsWith(expression)) {
                return expression;
            }
        }
        // Empty when the text before the cursor does not end in a token.
        return "";
    }
}
