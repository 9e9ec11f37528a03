/*
 * Callback for a click on a view at an adapter position, flagging long clicks.
 */
package com.ralmedex.encuentradiferencias;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);

}
