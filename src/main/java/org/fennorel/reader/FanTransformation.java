/*
 * Page transformer that pins each page in place and swings it about its left edge like a fan,
 * hiding pages more than one page away.
 */
package org.fennorel.reader;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;

public final class FanTransformation implements ViewPager.PageTransformer {
   @Override
   public void transformPage(View page, float position) {
      Intrinsics.checkNotNullParameter(page, "page");
      // Cancels the pager's horizontal slide so that rotation alone moves the page; rotation
      // reaches ±120 degrees at position ±1, and position 0.5 gives 60.
      page.setTranslationX(-position * (float)page.getWidth());
      page.setPivotX(0.0F);
      page.setPivotY((float)(page.getHeight() / 2));
      page.setCameraDistance(2.0E4F);
      if (position < -1.0F) {
         page.setAlpha(0.0F);
      } else if (position <= 0.0F) {
         page.setAlpha(1.0F);
         page.setRotationY((float)(-120) * Math.abs(position));
      } else if (position <= 1.0F) {
         page.setAlpha(1.0F);
         page.setRotationY((float)120 * Math.abs(position));
      } else {
         page.setAlpha(0.0F);
      }

   }
}
