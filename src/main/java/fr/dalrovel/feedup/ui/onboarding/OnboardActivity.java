/*
 * Runs a three-page onboarding pager (intro, plugins, outro) with a tab indicator and footer skip
 * and next buttons. The field currPos mirrors the selected page: the page-change listener rewrites
 * it on every selection, skip jumps it to 2, and next increments it before moving the pager. The
 * footer buttons are hidden while the last page is shown, and the pager's adapter is detached when
 * the activity is destroyed.
 */
package fr.dalrovel.feedup.ui.onboarding;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.onboarding.IntroFragment;
import app.onboarding.OutroFragment;
import app.onboarding.PluginsOnboardingFragment;

import fr.dalrovel.feedup.R;

public class OnboardActivity extends AppCompatActivity {

    public ViewPager viewPager;
    /**
     * goToNextPage builds on this value, so it must match the visible page; onPageSelected keeps
     * it in step after swipes and tab taps too.
     */
    public int currPos = 0;

    private void skipToLastPage(View view) {
        // Index 2 is the outro, the last of the three pages added in onCreate.
        viewPager.setCurrentItem(2);
        currPos = 2;
    }

    private void goToNextPage(View view) {
        // Pre-increment updates currPos before the pager moves, e.g. from page 0 currPos becomes 1
        // and page 1 is shown.
        int nextPage=++currPos;
        viewPager.setCurrentItem(nextPage);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        viewPager = findViewById(R.id.onboarding_viewpager);
        SmartTabLayout tabs = findViewById(R.id.onboarding_tabs);
        Button skipButton = findViewById(R.id.footer_control_button_skip);
        ImageButton nextButton = findViewById(R.id.footer_control_button_next);

        // Holds the page items; the order of the add calls fixes the indexes: intro 0, plugins 1,
        // outro 2.
        FragmentPagerItems adapter = new FragmentPagerItems(getApplicationContext());

        adapter.add(FragmentPagerItem.of("", IntroFragment.class));
        adapter.add(FragmentPagerItem.of("", PluginsOnboardingFragment.class));
        adapter.add(FragmentPagerItem.of("", OutroFragment.class));

        FragmentPagerItemAdapter pagerAdapter=new FragmentPagerItemAdapter(getSupportFragmentManager(), adapter);

        viewPager.setAdapter(pagerAdapter);

        tabs.setViewPager(viewPager);

        skipButton.setOnClickListener(this::skipToLastPage);
        nextButton.setOnClickListener(this::goToNextPage);

        // Registered on the tab layout, which receives the pager's page changes after setViewPager
        // above.
        tabs.setOnPageChangeListener(
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    currPos = i;

                    /* Footer controls are hidden on the last page */
                    nextButton.setVisibility(i==2?View.INVISIBLE:View.VISIBLE);
                    skipButton.setVisibility(i==2?View.INVISIBLE:View.VISIBLE);
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter once the pager is no longer needed.
        viewPager.setAdapter(null);
    }
}
