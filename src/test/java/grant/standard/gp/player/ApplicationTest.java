/*
 * Checks under Robolectric that the app's Application subclass starts ACRA crash reporting, set to
 * send JSON reports by HTTP POST to a fixed address, and that the launcher entry opens the video
 * list with the app name in its toolbar. ACRA's active settings are read from private fields
 * through the field helper, which GpPlayerActivityTest also imports.
 */
package grant.standard.gp.player;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.acra.ACRA;
import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.HttpSenderConfiguration;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void launcherStartsTheApplicationWithAcraAndShowsTheList() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        assertTrue(ACRA.isInitialised());
        // ACRA offers no getter for the running configuration, so the test follows the error
        // reporter's private reportExecutor field to that executor's config field; if ACRA renames
        // either field, this line throws NoSuchFieldException.
        CoreConfiguration config = (CoreConfiguration) field(field(ACRA.getErrorReporter(), "reportExecutor"), "config");
        assertEquals(StringFormat.JSON, config.reportFormat());
        HttpSenderConfiguration http = ConfigUtils.getPluginConfiguration(config, HttpSenderConfiguration.class);
        assertEquals(HttpSender.Method.POST, http.httpMethod());
        assertEquals("https://www.crashreports.example/crash/report.php", http.uri());

        // The launcher activity is resolved from the manifest rather than named, so the test also
        // catches a launcher intent that points at some other activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch)
                .setup().get();
        assertTrue(activity instanceof VideoListActivity);
        assertEquals(app.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses, so a field that
     * is inherited throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
