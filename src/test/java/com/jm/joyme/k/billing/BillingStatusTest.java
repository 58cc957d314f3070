/*
 * Tests BillingStatusRepository through BillingManager with a stub server whose /billing/status
 * route counts its hits, so every fetch decision can be checked exactly. The repository holds one
 * process-wide LiveData, so setUp and tearDown log out and clear it. The helper signIn stores a
 * bare User with only an id. The tests cover the fetched status, when a refetch happens, a failed
 * fetch that keeps the last status, and a local cache held per user id.
 */
package com.jm.joyme.k.billing;

import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.network.NetResult;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The user's billing status, fetched from the server and kept per user. */
@RunWith(RobolectricTestRunner.class)
public class BillingStatusTest {
    private StubServer server;
    /**
     * All tests share one repository, since it comes from the BillingManager singleton.
     */
    private final BillingStatusRepository repo = BillingManager.getInstance().getRepository();
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.route("/billing/status", req -> {
            hits.incrementAndGet();
            return server.data("vip.json").get("billingStatus");
        });
        UserManager.logout();
        // the status is process-wide: start each test without one
        ((MutableLiveData<?>) repo.getUserBillingStatus()).setValue(null);
    }

    @After
    public void tearDown() {
        UserManager.logout();
        ((MutableLiveData<?>) repo.getUserBillingStatus()).setValue(null);
        server.stop();
    }

    /**
     * Stores a minimal user; the id is all that the signed-in check and the per-user cache need
     * here.
     */
    private static void signIn(String id) {
        UserManager.User u = new UserManager.User();
        u.userId = id;
        UserManager.setUser(u);
    }

    /**
     * Waits for at least expectedHits fetches, then idles the main looper for 300 ms so any extra
     * fetch would be counted, and finally requires the exact number.
     */
    private void settle(int expectedHits) {
        waitUntil("status fetches", () -> hits.get() >= expectedHits);
        // let any extra fetch show up
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expectedHits, hits.get());
    }

    @Test
    public void signedInUserGetsTheServerStatus() {
        signIn("b1");
        LiveData<NetResult<UserPrivilege>> status = BillingManager.getInstance().getUserBillingStatus();
        waitUntil("status", () -> NetResult.isSuccess(status.getValue()));
        // The billingStatus in vip.json has newer true and hasExtraFlag false, and isNewUser
        // reflects newer.
        assertTrue(status.getValue().getData().newer);
        assertFalse(status.getValue().getData().hasExtraFlag);
        assertTrue(UserPrivilege.isNewUser());

        UserPrivilege paid = new UserPrivilege();
        paid.paid = true;
        // updateStatus pushes a paid status locally, and it is visible through both the manager
        // and the repository cache at once.
        repo.updateStatus(paid);
        assertFalse(UserPrivilege.isNewUser());
        assertTrue(BillingManager.getInstance().getLocalStatus().paid);
        assertTrue(repo.getLocalCache().paid);
    }

    @Test
    public void refetchOnlyWhenSignedInAndNoFreshServerStatus() {
        LiveData<NetResult<UserPrivilege>> status = repo.getUserBillingStatus();
        // Not signed in, so reading the status starts no fetch.
        settle(0);

        signIn("b2");
        repo.getUserBillingStatus();
        settle(1);
        waitUntil("server status", () -> NetResult.isSuccess(status.getValue()));
        // a server status is kept: no new fetch
        repo.getUserBillingStatus();
        settle(1);
        // a status from the cache is refetched
        repo.updateStatus(repo.getLocalCache());
        repo.getUserBillingStatus();
        settle(2);
        // A fresh cache has hasExtraFlag set (see cacheIsKeptPerUser), so this flag turning false
        // shows that the server status replaced it.
        waitUntil("server status", () -> !status.getValue().getData().hasExtraFlag);
        assertFalse(status.getValue().getData().hasExtraFlag);

        // a failed fetch keeps the last status
        server.route("/billing/status", req -> {
            hits.incrementAndGet();
            // The route now fails, but the hit is still counted, so settle(3) confirms that the
            // fetch ran.
            throw new StubServer.Failure(1, "down");
        });
        BillingManager.getInstance().refreshStatus();
        settle(3);
        // newer is still true from the last server status.
        assertTrue(status.getValue().getData().newer);
    }

    @Test
    public void cacheIsKeptPerUser() {
        signIn("b3");
        UserPrivilege paid = new UserPrivilege();
        paid.paid = true;
        repo.updateStatus(paid);
        signIn("b4");
        // b4 has no saved status, so it gets a default with paid false and hasExtraFlag true.
        UserPrivilege other = repo.getLocalCache();
        assertFalse(other.paid);
        assertTrue(other.hasExtraFlag);
        // Back on b3, its saved paid status is found again, so each user id keeps its own entry.
        signIn("b3");
        assertTrue(repo.getLocalCache().paid);
        assertTrue(repo.getLocalCache().hasExtraFlag);
    }
}
