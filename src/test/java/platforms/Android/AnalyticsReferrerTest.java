/*
 * Each check stores a referrer in the installation preferences and starts SolonGame. It then reads
 * the last message logged under the PageTracker tag, which is the hit of that latest start.
 */
package platforms.Android;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** SolonGame's start takes the stored install referrer only when it names a campaign. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReferrerTest {

	private String lastPageHitAfterStartWith(String referrer) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("installation", Context.MODE_PRIVATE);
		// commit writes before it returns, so the activity's onCreate reads the new referrer.
		prefs.edit().putString("market.referrer", referrer).commit();
		Robolectric.buildActivity(SolonGame.class).create();
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("PageTracker");
		// An empty PageTracker log makes this throw an index error instead of returning a message.
		return hits.get(hits.size() - 1).msg;
	}

	@Test
	public void referrerWithoutCampaignGivesWayToOrganicAndClickIdIsTaken() {
		// A referrer without utm_campaign is replaced by utm_campaign=organic. A gclid counts as a
		// campaign and is passed through unchanged.
		assertTrue(lastPageHitAfterStartWith("utm_source=mail&utm_medium=email").contains(" campaign=utm_campaign=organic&"));
		assertTrue(lastPageHitAfterStartWith("gclid=4711").contains(" campaign=gclid=4711 "));
	}
}
