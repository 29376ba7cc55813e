// Stand-in for the CounterFab library: a button that shows a count as its text (blank at 0).
package com.andremion.counterfab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CounterFab extends Button {

    public CounterFab(Context context) {
        super(context);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        setText(count > 0 ? String.valueOf(count) : "");
    }
}
