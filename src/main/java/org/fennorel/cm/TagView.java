/*
 * Small text label with white text on a rounded rectangle whose fill comes from a fixed ten-color
 * palette. The clr index picks the palette entry; any index outside 0..9 gets a random entry each
 * time a view is built. All instances share one static LayoutParams whose 7-pixel margins are set
 * in the static block.
 */
package org.fennorel.cm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TagView extends TextView {

    public final String getMText() {
        return mText;
    }

    public final int getTid() {
        return tid;
    }

    public final int tid;
    public final String mText;
    public final int clr;
    /**
     * Set to an empty map and not read or written elsewhere in this class.
     */
    public Map<Integer, View> views;

    public final int getClr() {
        return this.clr;
    }

    public static final LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    );// 标签布局参数

    /**
     * 可选的10种背景色，按clr取色，越界则随机
     */
    public static final List<String> colors;

    public static final Companion Companion = new Companion();

    public TagView(Context context, int tid, String mText, int clr, Object tag) {
        super(context);
        this.views = new LinkedHashMap<>();
        this.tid = tid;
        this.mText = mText;
        // Stored as given, even when out of range, so getClr can return -1 while a random color is
        // shown.
        this.clr = clr;
        setText(mText);     // 设置文本内容
        setPadding(15,15,15,15); // 四边内边距
        setLayoutParams(defaultParams);
        if (tag != null) {
            setTag(tag);
        } else {
            // Without an explicit tag, the view's tag is the boxed tid, so lookups by tag get an
            // Integer.
            setTag(tid);
        }// 设置标签对象
        setTextColor(Color.parseColor("#FFFFFF"));// 文字颜色
        // The resource is replaced by the drawable set at the end of the constructor.
        setBackgroundResource(R.drawable.tagview);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(30);
        int color;
        List<String> colors = TagView.colors;
        // For example clr 3 takes the fourth entry, while clr 10 or -1 draws a random index from 0
        // to 9.
        if (clr >= 0 && clr <= colors.size() - 1) {
            color = Color.parseColor(colors.get(clr));
        } else {
            color = Color.parseColor(colors.get(new Random().nextInt(colors.size())));
        }
        d.setColor(color);
        setBackgroundDrawable(d);
    }

    public TagView(Context context, int tid, String mText, int clr, Object tag, int mask, DefaultConstructorMarker marker) {
        // Bit 8 of mask forces clr to -1 (random color) and bit 16 forces tag to null (tid used as
        // tag); mask 24 applies both.
        this(context, tid, mText, (mask & 8) != 0 ? -1 : clr, (mask & 16) != 0 ? null : tag);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    static {
        defaultParams.setMargins(7, 7, 7, 7);
        colors = CollectionsKt.listOf(
                "#ED7D31", "#00B0F0", "#FF0000",
                "#D0CECE", "#00B050", "#9999FF",
                "#FF5FC6", "#FFC000", "#7F7F7F",
                "#4800FF"
        );
    }

}
