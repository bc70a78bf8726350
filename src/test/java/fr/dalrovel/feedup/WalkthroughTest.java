package fr.dalrovel.feedup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.dalrovel.feedup.ui.onboarding.OnboardActivity;

/** Starts the app as a new user would and prints the texts each screen shows, up to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {

    private static void texts(View view, List<String> out) {
        // Only views shown and on screen count. A TextView with text is taken whole and its
        // children are not searched.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString().replace('\n', ' '));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(String screen, Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity instanceof OnboardActivity) ((OnboardActivity) activity).viewPager.computeScroll(); // no frame is drawn: end the page scroll
        texts(activity.getWindow().getDecorView(), out);
        System.out.println("[" + screen + "] " + (out.isEmpty() ? "(no text)" : String.join(" | ", out)));
    }

    private static Intent next(Activity from) {
        // Takes the started intent off the queue, so each call returns the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("  -> " + intent.getComponent().getShortClassName());
        return intent;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One second of looper time lets the page scroll and delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void newUserReachesHome() throws Exception {
        HttpServer server = StartTest.offline();
        // Only create: the launch gate sends a new user on to onboarding.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        OnboardActivity onboarding = Robolectric.buildActivity(OnboardActivity.class, next(launcher)).setup().get();
        TestSupport.idle();
        print("onboarding 1/3", onboarding);
        click(onboarding, R.id.footer_control_button_next);
        print("onboarding 2/3", onboarding);
        click(onboarding, R.id.footer_control_button_next);
        print("onboarding 3/3", onboarding);
        click(onboarding, R.id.btn_get_started);
        print("loading", onboarding);
        // Four seconds of looper time let the delayed start of MainActivity fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainActivity main = TestSupport.main(next(onboarding)).get();
        print("home", main);
        assertEquals(R.id.nav_home, TestSupport.destination(main));
        server.stop(0);
    }
}
