/*
 * Declares two setters through which a view receives its empty-state view.
 */
package com.elmelia.smarthome.widget.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);

}
