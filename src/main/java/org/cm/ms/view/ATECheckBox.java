/*
 * A CheckBox whose three constructors each forward to the matching CheckBox constructor and then
 * call initAttrs with the attributes, or with null for the code-only constructor.
 */
package org.cm.ms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class ATECheckBox extends CheckBox {
    public ATECheckBox(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public ATECheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ATECheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
    }
}
