/*
 * Tests the lookups and filters the screens depend on against the shipped peaks database: box and
 * name queries through PeakDAO, distance and elevation filtering, hiding peaks that stand behind
 * others, finding the peak the user stands on, and the donate key check. setUp resets static state
 * through PhoneHost and then opens the database, so every test starts with a fresh connection and
 * fresh PeaksListUtils state.
 */
package eu.calrirex.ourhills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import eu.calrirex.ourhills.database.DatabaseUtil;
import eu.calrirex.ourhills.database.dao.PeakDAO;
import eu.calrirex.ourhills.object.Peak;
import eu.calrirex.ourhills.utils.PeaksListUtils;
import eu.calrirex.ourhills.utils.PreferencesUtil;
import eu.calrirex.ourhills.utils.Security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the screens rest on, through the shipped peaks database. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private PhoneHost phone;

	@Before
	public void setUp() {
		phone = new PhoneHost();
		// The database is opened only after PhoneHost has cleared the previous connection.
		DatabaseUtil.initialize(phone.app);
	}

	private static List<String> names(List<Peak> peaks) {
		List<String> names = new ArrayList<String>();
		for (Peak peak : peaks) {
			names.add(peak.getName());
		}
		return names;
	}


	@Test
	public void peakDaoFindsByBoxAndByName() {
		PeakDAO dao = new PeakDAO();
		// the box is one degree wide: 49.67 leaves Kriváň (49.1623) just outside, Babia hora inside
		List<String> box = names(dao.loadAllByPosition(49.67, 19.53));
		assertTrue(box.contains("Babia hora"));
		assertFalse(box.contains("Kriváň"));
		// Moving the box 0.01 degrees south brings Kriváň inside it.
		assertTrue(names(dao.loadAllByPosition(49.66, 19.53)).contains("Kriváň"));
		assertTrue(dao.loadAllByPosition(0, 0).isEmpty());

		// A lowercase prefix finds Kriváň, and nothing else matches it.
		assertEquals(Arrays.asList("Kriváň"), names(dao.loadSuggestionsByName("kri")));
		assertTrue(dao.loadSuggestionsByName("Xyz").isEmpty());
		Peak rysy = dao.findPeakByName("Rysy");
		assertEquals(2503, rysy.getEle());
		assertEquals(49.1795, rysy.getLat(), 1e-9);
		assertEquals(20.0880, rysy.getLon(), 1e-9);
		// Finding by name needs the full name; a prefix gives null.
		assertNull(dao.findPeakByName("Ry"));
	}

	@Test
	public void peaksAreFilteredByDistanceAndElevation() {
		Location strbskePleso = PhoneHost.location(49.119, 20.063);
		// The arguments are position, minimum and maximum distance in metres, minimum and maximum
		// elevation, and the maximum-distance setting in km.
		List<Peak> all = PeaksListUtils.findPeaksByDinstanceAndElevation(strbskePleso, 0, 10000, -1, 9000, 20);
		assertTrue(names(all).contains("Kriváň"));
		assertFalse(names(all).contains("Havran"));
		for (Peak peak : all) {
			// Each peak's stored distance is the Location.distanceTo value from the search
			// position, to within 1 m.
			assertEquals(strbskePleso.distanceTo(PhoneHost.location(peak.getLat(), peak.getLon())), peak.getDistance(), 1f);
		}

		List<Peak> ring = PeaksListUtils.findPeaksByDinstanceAndElevation(strbskePleso, 5000, 8000, 2400, 2500, 20);
		assertFalse(ring.isEmpty());
		for (Peak peak : ring) {
			assertTrue(peak.getDistance() >= 5000 && peak.getDistance() <= 8000);
			assertTrue(peak.getEle() >= 2400 && peak.getEle() <= 2500);
		}
		// With −1 as the maximum elevation the same ring holds more peaks, so −1 removes that
		// upper bound.
		assertTrue(ring.size() < PeaksListUtils.findPeaksByDinstanceAndElevation(strbskePleso, 5000, 8000, 2400, -1, 20).size());
		// Asserted after the searches above; PhoneHost cleared PeaksListUtils' static fields in
		// setUp, so only this test's searches come before it.
		assertEquals(2655, PeaksListUtils.calculateMinElevationFromCurrentPeaks(20).getMaxElevation());

		// a larger max distance (settings, km) at the same position reaches farther peaks
		int within20 = PeaksListUtils.findPeaksByDinstanceAndElevation(strbskePleso, 0, 50000, -1, -1, 20).size();
		// The search box stays at 50 km; only the km setting changes from 20 to 40, and the count
		// must still grow.
		assertTrue(PeaksListUtils.findPeaksByDinstanceAndElevation(strbskePleso, 0, 50000, -1, -1, 40).size() > within20);
	}

	@Test
	public void aNearerHigherPeakHidesAFartherLowerOneBehindIt() {
		Peak near = new Peak(49.2, 20.0, 2500, "near", 1000f);
		Peak behind = new Peak(49.3, 20.0, 2000, "behind", 3000f);
		Peak aside = new Peak(49.3, 20.1, 2000, "aside", 3000f);
		Peak higher = new Peak(49.4, 20.0, 2600, "higher", 5000f);
		near.setAngle(10);
		behind.setAngle(12);
		aside.setAngle(80);
		higher.setAngle(10);
		// The input order is shuffled; the result comes back sorted by distance, 1000, 3000 and
		// 5000.
		List<Peak> visible = PeaksListUtils.removeHiddenPeaks(new ArrayList<Peak>(Arrays.asList(higher, behind, aside, near)));
		// Behind, 2 degrees from the nearer and higher peak, is dropped; aside, 70 degrees away,
		// stays; higher, on the same angle but taller, stays.
		assertEquals(Arrays.asList("near", "aside", "higher"), names(visible));

		// across north: 359 and 1 degrees are 2 apart
		near.setAngle(359);
		behind.setAngle(1);
		// Angles 359 and 1 are treated as 2 degrees apart, not 358, so behind is hidden across
		// north as well.
		assertFalse(names(PeaksListUtils.removeHiddenPeaks(new ArrayList<Peak>(Arrays.asList(near, behind)))).contains("behind"));
	}

	@Test
	public void theCurrentPeakIsOneWithin200Metres() {
		// Rysy stands at 49.1795, 20.0880; this point is 0.0005 degrees north and east, about 56 m
		// north and 36 m east, about 66 m in all.
		assertEquals("Rysy", PeaksListUtils.findCurrentPeak(PhoneHost.location(49.1800, 20.0885), 20).getName());
		// 0.0035 degrees north is about 390 m, beyond the 200 m limit.
		assertNull(PeaksListUtils.findCurrentPeak(PhoneHost.location(49.1830, 20.0880), 20));
	}

	@Test
	public void theDonateVersionNeedsTheDevicesKey() {
		// No key saved gives false; a saved key that does not match gives false too when the flag
		// is false.
		assertFalse(Security.isDonateVersion(phone.app, false));
		PreferencesUtil.SaveDonateVersionKey(phone.app, "not the key");
		assertFalse(Security.isDonateVersion(phone.app, false));
		// With the flag true the same wrong key passes.
		assertTrue(Security.isDonateVersion(phone.app, true));
		// The generated key is 40 lowercase hex characters.
		assertTrue(Security.generateDonateKey().matches("[0-9a-f]{40}"));
	}
}
