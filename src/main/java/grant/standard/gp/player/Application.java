package grant.standard.gp.player;

import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

/**
 * Crash reports are sent as JSON by HTTP POST over TLS (https) to the configured endpoint.
 */
@AcraCore(buildConfigClass = BuildConfig.class,
        reportFormat = StringFormat.JSON)
@AcraHttpSender(httpMethod = HttpSender.Method.POST,
        uri = "https://www.crashreports.example/crash/report.php")
public class Application extends android.app.Application {

    @Override
    protected void attachBaseContext(Context base) {
        // ACRA is started here, the earliest application hook, so crashes during later startup are
        // also reported.
        super.attachBaseContext(base);
        ACRA.init(this);
    }

}
