package com.dranerel.propertytax;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.dranerel.propertytax.host.OpenApiServer;
import com.dranerel.propertytax.host.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Runs each test in Robolectric with the helpers pointed at the stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the first test starts the server and the later ones reuse it.
     */
    protected static OpenApiServer server;

    @Before
    public void pointHelpersAtServer() throws Exception {
        if (server == null) {
            server = OpenApiServer.start(0, OpenApiServer.DEFAULT_DATA);
        }
        Start.pointHelpersAt(server);
        // The manager is static and outlives each test, so rows from an earlier test would
        // otherwise remain.
        MainData.apartPriceManager.mList.clear();
    }

    /**
     * Idles the main looper until the condition holds, while the screens' worker threads talk to
     * the server.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Robolectric's main looper runs posted tasks only when idled, so results posted from
            // worker threads reach the views here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            // The short sleep lets the worker threads get on with their requests between idles.
            Thread.sleep(20);
        }
    }

    /**
     * Picks the name from the dropdown's list, as a tap on its row does.
     */
    @SuppressWarnings("unchecked")
    protected static void pick(AutoCompleteTextView view, String name) {
        // getPosition gives -1 when the name is not in the list.
        int position = ((ArrayAdapter<String>) view.getAdapter()).getPosition(name);
        // false stops filtering, so the dropdown does not open over the test.
        view.setText(name, false);
        // Calls the listener directly with the position as id and no parent, as the row tap would.
        view.getOnItemClickListener().onItemClick(null, view, position, position);
    }
}
