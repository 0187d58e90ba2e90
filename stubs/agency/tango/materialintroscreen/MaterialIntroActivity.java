package agency.tango.materialintroscreen;

// Stand-in for material-intro-screen's MaterialIntroActivity (the library is not served): shows
// the added slides one at a time with a "next" button; a slide's missing permissions are asked
// for before leaving it, and the last slide's button finishes the activity.

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {

    // A fixed id (outside the app's and the framework's resource ids) lets a restored slide find
    // its container after the activity is recreated.
    private static final int CONTAINER_ID = 0x7e000001;
    private static final int PERMISSIONS_REQUEST = 7;
    private static final String STATE_POSITION = "material_intro_position";

    private final List<SlideFragment> slides = new ArrayList<>();
    private int position;
    private boolean lastSlideAlphaExitTransition;
    private LinearLayout root;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION);
        }
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        nextButton = new Button(this);
        nextButton.setText("Próximo");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        int margin = Math.round(16 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        root.addView(nextButton, params);

        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, position);
    }

    /**
     * Adds a slide at the end. The slide at the current position (the first one at the start)
     * is shown as soon as it is added.
     */
    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (slides.size() - 1 == position) {
            showSlide();
        }
    }

    /**
     * When enabled, leaving the last slide fades the screen out.
     */
    public void enableLastSlideAlphaExitTransition(boolean enable) {
        lastSlideAlphaExitTransition = enable;
    }

    private void next() {
        if (position >= slides.size()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        String[] needed = slides.get(position).neededPermissions();
        if (needed != null) {
            for (String permission : needed) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            moveOn();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The slide is left whatever the answer was.
        if (requestCode == PERMISSIONS_REQUEST) {
            moveOn();
        }
    }

    private void moveOn() {
        if (position >= slides.size() - 1) {
            finish();
            if (lastSlideAlphaExitTransition) {
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        } else {
            position++;
            showSlide();
        }
    }

    private void showSlide() {
        SlideFragment slide = slides.get(position);
        getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, slide).commitNow();
        if (slide.backgroundColor() != 0) {
            root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        }
        if (slide.buttonsColor() != 0) {
            ViewCompat.setBackgroundTintList(nextButton,
                    ColorStateList.valueOf(ContextCompat.getColor(this, slide.buttonsColor())));
        }
    }
}
