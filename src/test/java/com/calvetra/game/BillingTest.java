/*
 * Drives billing through the game's JSON call-outs against a StoreStandIn that knows two products,
 * and checks the replies that ShadowCalvetraGameGame records, the intents the host captures and
 * the service connections Robolectric tracks. Each test starts its own AndroidHost on that store
 * and calls host.settle() before asserting on anything a call-out set going.
 */
package com.calvetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Listed with pack3 first, so replies led by Bag ($0.99, pack1) show the order is by SKU and
     * not by catalogue position.
     */
    private static final List<String> CATALOGUE = List.of(
            "{\"productId\":\"seveigningame.and.golditem.pack3\",\"title\":\"Chest\",\"price\":\"$9.99\"}",
            "{\"productId\":\"seveigningame.and.golditem.pack1\",\"title\":\"Bag\",\"price\":\"$0.99\"}");

    private static void callOut(String json) {
        CalvetraGameGame.callOut36207542CalvetraGame89352758(json);
    }

    private AndroidHost start(StoreStandIn store) throws Exception {
        AndroidHost host = new AndroidHost(store);
        host.start();
        return host;
    }

    @Test
    public void itemListGivesTitlesAndPricesInSkuOrderSkippingUnknownSkus() throws Exception {
        AndroidHost host = start(new StoreStandIn(RuntimeEnvironment.getApplication(), CATALOGUE));
        // Call-out 4 is answered by two replies, 6 with the titles and 7 with the prices, both in
        // the same SKU order.
        callOut("{\"functionName\": 4, \"params\": []}");
        host.settle();
        assertEquals(List.of("6 [\"Bag\",\"Chest\"]", "7 [\"$0.99\",\"$9.99\"]"), ShadowCalvetraGameGame.replies);
    }

    @Test
    public void itemListAnsweredAfterDestroyGivesReply8() throws Exception {
        AndroidHost host = start(new StoreStandIn(RuntimeEnvironment.getApplication(), CATALOGUE));
        callOut("{\"functionName\": 4, \"params\": []}");
        // The game is destroyed before settling, so the store answers after destroy; then the only
        // reply is 8 with an empty value.
        host.launched.get(0).pause().stop().destroy();
        host.settle();
        assertEquals(List.of("8 "), ShadowCalvetraGameGame.replies);
    }

    @Test
    public void unpaidPurchaseOfIndexAsksStoreForPackAndTellsGameNothing() throws Exception {
        AndroidHost host = start(new StoreStandIn(RuntimeEnvironment.getApplication(), CATALOGUE));
        // Index 5 lies past the two products and starts nothing; index 2 asks the store for pack3.
        callOut("{\"functionName\": 8, \"params\": [\"5\"]}");
        host.settle();
        assertEquals(0, host.intents.size());

        callOut("{\"functionName\": 8, \"params\": [\"2\"]}");
        host.settle();
        assertEquals(StoreStandIn.ACTION_BUY, host.intents.get(0).getAction());
        assertEquals("seveigningame.and.golditem.pack3", host.intents.get(0).getStringExtra("sku"));
        // An unpaid flow only launches the buy intent, so the game hears nothing.
        assertEquals(List.of(), ShadowCalvetraGameGame.replies);
    }

    @Test
    public void paidPurchaseFailsVerificationWithTheAppKeyAndGivesNoReply() throws Exception {
        // paid returns true for every SKU, so the store completes the purchase; the test expects
        // the failure to be logged under IAPManagerCalvetraGame and no reply.
        AndroidHost host = start(new StoreStandIn(RuntimeEnvironment.getApplication(), CATALOGUE) {
            @Override
            protected boolean paid(String sku) {
                return true;
            }
        });
        callOut("{\"functionName\": 8, \"params\": [\"0\"]}");
        host.settle();
        assertTrue(ShadowLog.getLogsForTag("IAPManagerCalvetraGame").stream()
                .anyMatch(log -> log.msg.equals("onIabPurchaseFinished -> isFailure")));
        assertEquals(List.of(), ShadowCalvetraGameGame.replies);
    }

    @Test
    public void destroyUnbindsBilling() throws Exception {
        AndroidHost host = start(new StoreStandIn(RuntimeEnvironment.getApplication(), CATALOGUE));
        host.launched.get(0).pause().stop().destroy();
        // Destroy must unbind exactly one connection.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }

    @Test
    public void secondGameFromCreatorLeavesBillingToTheFirstOnDestroy() throws Exception {
        AndroidHost host = start(new StoreStandIn(RuntimeEnvironment.getApplication(), CATALOGUE));
        // Stopping the creator opens the activity at launched.get(2); destroying it must leave the
        // first game's billing answering call-out 4.
        CalvetraGameGame.startCreatorActivity36207542CalvetraGame89352758();
        host.settle();
        CalvetraGameCreator.stopCreatorActivity36207542CalvetraGame89352758();
        host.settle();
        host.launched.get(2).pause().stop().destroy();
        callOut("{\"functionName\": 4, \"params\": []}");
        host.settle();
        assertEquals(List.of("6 [\"Bag\",\"Chest\"]", "7 [\"$0.99\",\"$9.99\"]"), ShadowCalvetraGameGame.replies);
        // Only destroying the first game unbinds, and just once.
        host.launched.get(0).pause().stop().destroy();
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }
}
