package com.dranerel.propertytax.host;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.propertytax.MainActivity;
import com.dranerel.propertytax.R;
import com.dranerel.propertytax.helper.ApartPriceOpenApiHelper;
import com.dranerel.propertytax.helper.JusoOpenApiHelper;
import com.dranerel.propertytax.helper.NaverOpenApiHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric is its host: starts the stand-in server of the web
 * services on this machine, points the helpers at it, launches MainActivity and prints what the
 * screen shows. Run by `mvn -q test-compile exec:exec@start`; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Points the app's three web-service helpers at the stand-in server.
     */
    public static void pointHelpersAt(OpenApiServer server) {
        JusoOpenApiHelper.apiUrl = server.url() + OpenApiServer.JUSO_PATH;
        NaverOpenApiHelper.apiUrl = server.url() + OpenApiServer.REVERSE_GEOCODE_PATH;
        ApartPriceOpenApiHelper.apiUrl = server.url() + OpenApiServer.PRICE_PATH;
    }

    @Test
    public void start() throws Exception {
        OpenApiServer server = OpenApiServer.start(0, OpenApiServer.DEFAULT_DATA);
        pointHelpersAt(server);
        System.out.println("web services stand-in: " + server.url());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("[" + activity.getSupportActionBar().getTitle() + "]");
        ListView menu = activity.findViewById(R.id.lv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.tv_sub_title)).getText());
        }
        server.stop();
    }
}
