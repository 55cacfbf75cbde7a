/*
 * Fills TimerSettingView's three bound fields by looking up their IDs in a source view, and sets
 * them back to null on unbind. The one-argument constructor uses the target as its own source.
 */
package com.qualavan.lifelapse.view.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class TimerSettingView_ViewBinding implements Unbinder {
	private TimerSettingView target;

	@UiThread
	public TimerSettingView_ViewBinding(TimerSettingView target) {
		this(target, target);
	}

	@UiThread
	public TimerSettingView_ViewBinding(TimerSettingView target, View source) {
		this.target = target;

		// These lookups are required: ButterKnife throws, naming the field, if the ID is missing
		// or the view has the wrong type.
		target.itemsLayout = Utils.findRequiredViewAsType(source, R.id.layoutItems, "field 'itemsLayout'", LinearLayout.class);
		target.activeTimer = Utils.findRequiredViewAsType(source, R.id.TextViewActiveTimer, "field 'activeTimer'", TextView.class);
		target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
	}

	@Override
	@CallSuper
	public void unbind() {
		TimerSettingView target = this.target;
		// A second unbind throws instead of silently clearing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.itemsLayout = null;
		target.activeTimer = null;
		target.root = null;
	}
}
