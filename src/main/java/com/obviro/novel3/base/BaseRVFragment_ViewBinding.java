/*
 * Binds the required EasyRecyclerView with id recyclerview into the fragment's mRecyclerView and
 * clears it on unbind.
 */
package com.obviro.novel3.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obviro.novel3.view.recyclerview.EasyRecyclerView;
import com.vmi.reader.R;

public class BaseRVFragment_ViewBinding implements Unbinder {
  public BaseRVFragment target;

  @UiThread
  public BaseRVFragment_ViewBinding(BaseRVFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", EasyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRVFragment target = this.target;
    // A second unbind call throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
