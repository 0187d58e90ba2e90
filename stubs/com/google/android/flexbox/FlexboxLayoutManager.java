package com.google.android.flexbox;

// Stand-in for flexbox-layout's FlexboxLayoutManager (not served): lays the items out as a plain
// vertical list.

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class FlexboxLayoutManager extends LinearLayoutManager {

    public FlexboxLayoutManager(Context context) {
        super(context);
    }

    // A plain list has nothing to justify, so the value is not used.
    public void setJustifyContent(int justifyContent) {
    }
}
