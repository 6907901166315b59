/*
 * Supplies FlipPageView fragments to a pager, one per position, with a page count that starts at 3
 * and is changed through setCount. getItem keeps each created fragment in pageViews keyed by
 * position and returns the cached one on later calls. destroyItem drops that entry when the pager
 * destroys the position, and clearViews empties the whole cache. Each new fragment receives its
 * position and the shared remoter before it is returned.
 */
package org.fennorel.reader;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Remoter;

public final class FlipAdapter extends FragmentStatePagerAdapter {

     public final Remoter remoter;

     public final FragmentManager fragmentManager;
     public int count;


     public final Map<Integer, FlipPageView> pageViews;


     public final void clearViews() {
          pageViews.clear();
     }

     public final void setCount(int count) {
          // Zero, negative and unchanged counts are ignored, so notifyDataSetChanged runs only on
          // a real change; setCount(3) on a fresh adapter does nothing.
          if (count > 0 && count != this.count) {
               this.count = count;
               this.notifyDataSetChanged();
          }

     }

     public void destroyItem( ViewGroup container,  int position,   Object object) {
          Intrinsics.checkNotNullParameter(container, "container");
          Intrinsics.checkNotNullParameter(object, "object");
          super.destroyItem(container, position, object);
          if (this.pageViews.containsKey(position)) {
               this.pageViews.remove(position);
          }

     }

     @Override
     public Parcelable saveState() {
          return null;
     }

     // Fragments are cached per position and reused until destroyed
     public Fragment getItem(int position) {
          FlipPageView pageView = this.pageViews.get(position);
          if (pageView != null) {
               return pageView;
          } else {
               pageView = new FlipPageView();
               pageView.setPosition(position);
               pageView.setRemoter(this.remoter);
               this.pageViews.put(position, pageView);
               return pageView;
          }
     }

     public final Map<Integer, FlipPageView> getPageViews() {
          return this.pageViews;
     }

     public int getCount() {
          return this.count;
     }

     public FlipAdapter( Remoter remoter,  FragmentManager fm) {
          super(fm);
          this.remoter = remoter;
          this.fragmentManager = fm;
          this.count = 3;
          this.pageViews = new LinkedHashMap<>();
     }



}
