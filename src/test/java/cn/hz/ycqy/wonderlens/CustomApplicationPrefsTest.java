/*
 * Checks how CustomApplication's static setters persist login and socket state in the PrefsStore
 * shared preferences, read back through both the store and the getters. Addresses are written as
 * one "host,port" string. A change of account wipes per-account flags but keeps addresses, token
 * and session. clearSession drops only the session data, and logout leaves stored values in place.
 */
package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.bean.Version;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** The stored keys that login (J1/J5), the scan socket (J9) and the notify socket rest on. */
@RunWith(RobolectricTestRunner.class)
public class CustomApplicationPrefsTest {
    private PrefsStore prefs;

    @Before
    public void setUp() {
        // reset runs before getInstance, so the store held in prefs is the one obtained after the
        // reset.
        PrefsStore.reset();
        prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        // Without this, the static calls below could act on an application other than the one
        // whose store prefs reads.
        assertSame(RuntimeEnvironment.getApplication(), CustomApplication.getInstance());
    }

    /**
     * Builds a Version.Address with only host and port set, the two fields the address setters
     * persist.
     */
    private static Version.Address address(String host, int port) {
        Version.Address a = new Version.Address();
        a.host = host;
        a.port = port;
        return a;
    }

    private static User user(String wid) {
        User u = new User();
        u.wid = wid;
        return u;
    }

    @Test
    public void addressesAreStoredAsHostCommaPortAndReadBack() {
        CustomApplication.setScanAddress(address("127.0.0.1", 16081));
        CustomApplication.setNotifyAddress(address("localhost", 16082));

        assertEquals("127.0.0.1,16081", prefs.getString("scanAddress"));
        InetSocketAddress scan = CustomApplication.getScanAddress();
        // getHostString returns the host as written, without a reverse lookup, so the stored text
        // can be compared directly.
        assertEquals("127.0.0.1", scan.getHostString());
        assertEquals(16081, scan.getPort());
        InetSocketAddress notify = CustomApplication.getNotifyAddress();
        // A host name as well as an IP literal must survive the round trip.
        assertEquals("localhost", notify.getHostString());
        assertEquals(16082, notify.getPort());
    }

    @Test
    public void anotherAccountWipesPrefsButKeepsAddressesTokenAndSession() {
        CustomApplication.setUser(user("w1"));
        CustomApplication.setScanAddress(address("127.0.0.1", 16081));
        CustomApplication.setNotifyAddress(address("127.0.0.1", 16082));
        CustomApplication.setToken("tok-2");
        CustomApplication.setSession("ses-2");
        CustomApplication.setNewMsg(true);

        // Only wid changes here, from "w1" to "w2", so the wipe depends on the account changing.
        CustomApplication.setUser(user("w2"));

        assertFalse("the old account's flags are gone", CustomApplication.isNewMsg());
        assertEquals("w2", prefs.getString("wid"));
        assertEquals("w2", CustomApplication.getWid());
        assertEquals("127.0.0.1,16081", prefs.getString("scanAddress"));
        assertEquals("127.0.0.1,16082", prefs.getString("notifyAddress"));
        assertEquals("tok-2", prefs.getString("token"));
        assertEquals("ses-2", prefs.getString("session"));
    }

    @Test
    public void theSameAccountAgainKeepsItsPrefs() {
        CustomApplication.setUser(user("w1"));
        CustomApplication.setNewMsg(true);

        // Same wid "w1" again: nothing is wiped, and newMsg stays true.
        CustomApplication.setUser(user("w1"));

        assertTrue(CustomApplication.isNewMsg());
    }

    @Test
    public void clearSessionDropsSessionTokenAndVersionsOnly() {
        CustomApplication.setUser(user("w1"));
        CustomApplication.setScanAddress(address("127.0.0.1", 16081));
        CustomApplication.setToken("tok");
        CustomApplication.setSession("ses");
        CustomApplication.setPageVersion(3);

        CustomApplication.clearSession();

        assertNull(CustomApplication.getCurrentUser());
        // After clearSession, token and session read as empty strings, not null.
        assertEquals("", CustomApplication.getToken());
        assertEquals("", CustomApplication.getSession());
        assertEquals(0, prefs.getInt("pageVersion"));
        // wid and the scan address outlive clearSession.
        assertEquals("w1", CustomApplication.getWid());
        assertEquals(16081, CustomApplication.getScanAddress().getPort());
    }

    @Test
    public void logoutOnlyReopensTheStoreAndKeepsWhatWasSaved() {
        CustomApplication.setToken("tok");
        CustomApplication.setScanAddress(address("127.0.0.1", 16081));

        CustomApplication.logout();

        // A fresh getInstance call still returns the saved token after logout.
        assertEquals("tok", PrefsStore.getInstance(RuntimeEnvironment.getApplication()).getString("token"));
        assertEquals(16081, CustomApplication.getScanAddress().getPort());
    }
}
