/*
 * Supplies a view built for a context, for showPopup to display.
 */
package com.velsavia.interfaces;

import android.content.Context;
import android.view.View;

public interface HasPopupDisplay {
	public View getPopupView(Context cont);
}
