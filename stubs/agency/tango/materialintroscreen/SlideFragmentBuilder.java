/*
 * Build copies the collected arguments, so setter calls made afterwards leave fragments already
 * built unchanged.
 */
package agency.tango.materialintroscreen;

// Stand-in for material-intro-screen's SlideFragmentBuilder (the library is not served): makes a
// SlideFragment showing an image, a title and a description.

import android.os.Bundle;

public class SlideFragmentBuilder {

    private final Bundle args = new Bundle();

    public SlideFragmentBuilder backgroundColor(int colorRes) {
        args.putInt(SlideFragment.ARG_BACKGROUND_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        args.putInt(SlideFragment.ARG_BUTTONS_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder neededPermissions(String[] permissions) {
        args.putStringArray(SlideFragment.ARG_NEEDED_PERMISSIONS, permissions);
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        args.putInt(SlideFragment.ARG_IMAGE, drawableRes);
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        args.putString(SlideFragment.ARG_TITLE, title);
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        args.putString(SlideFragment.ARG_DESCRIPTION, description);
        return this;
    }

    public SlideFragment build() {
        SlideFragment slide = new SlideFragment();
        slide.setArguments(new Bundle(args));
        return slide;
    }
}
