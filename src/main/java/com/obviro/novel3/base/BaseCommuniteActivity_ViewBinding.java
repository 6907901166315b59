/*
 * Binds the required SelectionLayout slOverall into the activity on construction and clears it on
 * unbind.
 */
package com.obviro.novel3.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obviro.novel3.view.SelectionLayout;
import com.vmi.reader.R;

public class BaseCommuniteActivity_ViewBinding implements Unbinder {
  public BaseCommuniteActivity target;

  @UiThread
  public BaseCommuniteActivity_ViewBinding(BaseCommuniteActivity target, View source) {
    this.target = target;

    target.slOverall = Utils.findRequiredViewAsType(source, R.id.slOverall, "field 'slOverall'", SelectionLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseCommuniteActivity target = this.target;
    // A second unbind call throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slOverall = null;
  }
}
