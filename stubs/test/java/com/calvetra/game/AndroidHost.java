package com.calvetra.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Android's part under Robolectric, for the start and the tests: registers the store for the
 * billing bind, launches the app's activities as Android does (only the first is the task root),
 * lets queued and background work finish, hands the buy screen to the store and its answer back
 * as an activity result, and prints each intent started for another app (a permission request
 * among them).
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StoreStandIn store;
    public final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    /** The intents that the app started for other apps. */
    public final List<Intent> intents = new ArrayList<>();
    private final List<ShadowActivity.IntentSenderRequest> answered = new ArrayList<>();

    /** With a store that sells nothing. */
    public AndroidHost() throws Exception {
        this(new StoreStandIn(RuntimeEnvironment.getApplication(), Collections.<String>emptyList()));
    }

    public AndroidHost(StoreStandIn store) {
        this.store = store;
        ShadowCalvetraGameGame.replies.clear();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
    }

    public CalvetraGameGame start() throws Exception {
        launch(new Intent(app, CalvetraGameGame.class));
        settle();
        return (CalvetraGameGame) launched.get(0).get();
    }

    public Activity last() {
        return launched.get(launched.size() - 1).get();
    }

    /** Runs queued and background work, and what it starts, until nothing is left. */
    public void settle() throws Exception {
        boolean busy;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch background = new CountDownLatch(1);
            AsyncTask.execute(background::countDown); // runs after the tasks queued before it
            background.await(30, TimeUnit.SECONDS);
            busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    launch(intent);
                    continue;
                }
                intents.add(intent);
                System.out.println("intent " + intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType() + " extras=" + intent.getExtras());
                if (StoreStandIn.ACTION_BUY.equals(intent.getAction())) answerBuy(intent);
            }
        } while (busy);
    }

    /** The store's buy screen answers the activity that started it for a result. */
    private void answerBuy(Intent screen) throws Exception {
        for (ActivityController<? extends Activity> controller : launched) {
            ShadowActivity activity = shadowOf(controller.get());
            ShadowActivity.IntentSenderRequest buy = activity.getLastIntentSenderRequest();
            if (buy != null && !answered.contains(buy)) {
                answered.add(buy);
                Intent data = new Intent();
                activity.callOnActivityResult(buy.requestCode, store.answerPurchase(screen, data), data);
                return;
            }
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setIsTaskRoot(launched.isEmpty());
        launched.add(controller);
        controller.setup();
    }
}
