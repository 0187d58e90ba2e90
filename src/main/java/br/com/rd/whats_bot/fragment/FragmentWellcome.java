/*
 * Supplies the welcome slide of a material-intro-screen intro. It inflates the slide's layout and
 * reports the colors the slider uses for the slide background and for its buttons.
 */
package br.com.rd.whats_bot.fragment;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.rd.whats_bot.R;

public class FragmentWellcome  extends SlideFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the slider attaches the returned view itself.
        return inflater.inflate(R.layout.layout_fragment_wellcome, container, false);
    }

    @Override
    public int backgroundColor() {
        // Returns a color resource id, not a resolved ARGB value.
        return R.color.primaryColor;
    }

    @Override
    public int buttonsColor() {
        return R.color.primaryDarkColor;
    }
}
