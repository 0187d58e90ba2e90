/*
 * Compound view that draws seven equal-width rounded day labels in one row and keeps their on/off
 * state in a boolean array. Every change, from a click or from setCheck, updates the array first
 * and then calls updateDay, which rebuilds that label's background and text colour from the array,
 * so the array and the look stay in step. getmIsCheckeds returns the array itself, not a copy.
 */
package br.com.rd.whats_bot.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.rd.whats_bot.R;

/**
 * Seven day toggles, Sunday first. Index 0 is Sunday and 6 is Saturday.
 */
public class WeekWidget extends LinearLayout {

    private static final String[] LABELS = {"D", "S", "T", "Q", "Q", "S", "S"};
    private static final String[] NAMES = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira",
            "Quinta-feira", "Sexta-feira", "Sábado"};

    private final boolean[] mIsCheckeds = new boolean[7];
    private final TextView[] days = new TextView[7];

    public WeekWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // dp scales by screen density, so on a density 3 screen this margin is 6 pixels.
        int margin = dp(2);
        for (int i = 0; i < days.length; i++) {
            // Copied into a final local so each click listener keeps its own day index.
            final int day = i;
            TextView textView = new TextView(context);
            textView.setText(LABELS[i]);
            textView.setContentDescription(NAMES[i]);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(16);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIsCheckeds[day] = !mIsCheckeds[day];
                    updateDay(day);
                }
            });
            // Width 0 with weight 1 splits the row into seven equal parts; the height is 40 dp.
            LayoutParams params = new LayoutParams(0, dp(40), 1f);
            params.setMargins(margin, margin, margin, margin);
            addView(textView, params);
            days[i] = textView;
            // All days start off, so each label is first drawn in the off style.
            updateDay(i);
        }
    }

    /**
     * The state of each day, Sunday first.
     */
    public boolean[] getmIsCheckeds() {
        return mIsCheckeds;
    }

    /**
     * True when at least one day is on.
     */
    public boolean isChecked() {
        for (boolean checked : mIsCheckeds) {
            if (checked) return true;
        }
        return false;
    }

    /**
     * Turns the given day on (0 Sunday ... 6 Saturday), or every day for -1.
     */
    public void setCheck(int day) {
        // -1 is the only special value; any other value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException. This method only turns days on and never turns one off.
        if (day == -1) {
            for (int i = 0; i < mIsCheckeds.length; i++) {
                mIsCheckeds[i] = true;
                updateDay(i);
            }
        } else {
            mIsCheckeds[day] = true;
            updateDay(day);
        }
    }

    // On: filled with the dark primary colour, white text. Off: outlined in gray, dark text.
    private void updateDay(int day) {
        // A new drawable is built on each update, so the off-state stroke does not remain on a day
        // that is switched on.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(20));
        if (mIsCheckeds[day]) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.primaryDarkColor));
            days[day].setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke(dp(1), ContextCompat.getColor(getContext(), R.color.active_rule_color_gray));
            days[day].setTextColor(Color.DKGRAY);
        }
        days[day].setBackground(background);
        days[day].setSelected(mIsCheckeds[day]);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 1 dp at density 1.5 gives 2 pixels.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
