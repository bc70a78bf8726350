package fr.dalrovel.feedup;

import static org.junit.Assert.*;

import androidx.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.dalrovel.feedup.ui.onboarding.OnboardActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void startsOnboardingThenMain() {
        OnboardActivity o = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        assertNotNull(o);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_launched", true).apply();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(m);
    }
}
