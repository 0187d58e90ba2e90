package agency.tango.materialintroscreen;

// Stand-in for material-intro-screen's SlideFragment (the library is not served). A slide made by
// SlideFragmentBuilder keeps its values in its arguments and builds its view in code; a subclass
// gives its own view and colours.

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideFragment extends Fragment {

    static final String ARG_BACKGROUND_COLOR = "background_color";
    static final String ARG_BUTTONS_COLOR = "buttons_color";
    static final String ARG_NEEDED_PERMISSIONS = "needed_permissions";
    static final String ARG_IMAGE = "image";
    static final String ARG_TITLE = "title";
    static final String ARG_DESCRIPTION = "description";

    /**
     * Colour resource id of the slide's background; 0 keeps the colour the screen has.
     */
    public int backgroundColor() {
        return getArguments() != null ? getArguments().getInt(ARG_BACKGROUND_COLOR) : 0;
    }

    /**
     * Colour resource id of the buttons; 0 keeps their colour.
     */
    public int buttonsColor() {
        return getArguments() != null ? getArguments().getInt(ARG_BUTTONS_COLOR) : 0;
    }

    /**
     * Permissions asked for before leaving the slide, or null.
     */
    public String[] neededPermissions() {
        return getArguments() != null ? getArguments().getStringArray(ARG_NEEDED_PERMISSIONS) : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(24);
        layout.setPadding(padding, padding, padding, padding);

        if (args.getInt(ARG_IMAGE) != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(args.getInt(ARG_IMAGE));
            layout.addView(image, new LinearLayout.LayoutParams(dp(160), dp(160)));
        }

        TextView title = new TextView(getContext());
        title.setText(args.getString(ARG_TITLE));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, padding, 0, padding / 2);
        layout.addView(title);

        TextView description = new TextView(getContext());
        description.setText(args.getString(ARG_DESCRIPTION));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);
        layout.addView(description);
        return layout;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
