package eu.valvolix.web.splash;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherAsksBrandInfoAndOpensHome() {
        HomeActivity home = startApp(HomeActivity.class);
        assertNotNull(home);
    }
}
