import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: plays the Android system's part under Robolectric. Starts the launcher activity from the
 * manifest's MAIN/LAUNCHER intent, starts each activity the app asks for in turn, lets the main looper run, taps the
 * view ids given in -Dtaps=id1,id2 in order, and prints logcat and the views of the activity on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private Activity current;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runAWhile();
        for (String id : System.getProperty("taps", "").split(",")) {
            if (!id.isEmpty()) {
                System.out.println("==== tap " + id);
                current.findViewById(current.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
                runAWhile();
            }
        }
        System.out.println("==== on screen: " + current.getClass().getName());
        print(current.getWindow().getDecorView(), "");
    }

    private void startActivity(Intent intent) throws Exception {
        System.out.println("==== start " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(type, intent).setup().get();
        finishLoading(current.getWindow().getDecorView());
    }

    /** Robolectric's WebView loads nothing: tell the page's client that its page has loaded, as the WebView would. */
    private void finishLoading(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishLoading(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void runAWhile() throws Exception {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                startActivity(next);
            }
        }
    }

    private void print(View view, String indent) {
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
