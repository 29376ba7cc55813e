// Stand-in for the CounterFab library: a button that shows its label (android:text) and a count
// beside it (the label alone at 0).
package com.andremion.counterfab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CounterFab extends Button {
    private final CharSequence label;

    public CounterFab(Context context) {
        this(context, null);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    public void setCount(int count) {
        setText(count > 0 ? label + " " + count : label);
    }
}
