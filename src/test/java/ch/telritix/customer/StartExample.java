package ch.telritix.customer;

import static ch.telritix.customer.MainActivityTest.messages;
import static ch.telritix.customer.MainActivityTest.web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app under Robolectric as the launcher does (or as a click on the link given
 * with -Dlink=… does), lets the page finish loading, and prints the URL that the WebView loaded and
 * the messages sent to the page. Run: mvn -B test -Dtest=StartExample [-Dlink=https://service.example/t/AB12]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainActivity activity = MainActivityTest.start(System.getProperty("link")).get();
        System.out.println("loaded: " + web(activity).getLastLoadedUrl());
        System.out.println("to the page: " + web(activity).getLastEvaluatedJavascript());
        // the page finishes loading
        web(activity).getWebViewClient().onPageFinished(activity.findViewById(R.id.activity_main_webview),
                web(activity).getLastLoadedUrl());
        messages(activity).forEach(script -> System.out.println("to the page: " + script));
    }
}
