package eu.calrirex.ourhills.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import eu.calrirex.ourhills.database.dao.PeakDAO;
import eu.calrirex.ourhills.object.MinMaxElevation;
import eu.calrirex.ourhills.object.Peak;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class return filtered list of peaks
 */
public class PeaksListUtils {

    /**
     * Cache shared by all callers: the peaks near lastLocation, already filtered by max distance.
     */
    private static List<Peak> peaks;
    private static Location lastLocation;
    private static int lastMaxDistanceMax;

    /**
     * Find current peak
     * @param myPosition current position
     * @return first peak within 200 m of the current position, or null
     */
    public static Peak findCurrentPeak(Location myPosition , int max_distance_max) {
        // initialize peaks
        initializePeaksFromDatabase(myPosition,max_distance_max);

        // location of the checked peak
        Location peakLocation = new Location("Peak");
        // Returns the first peak in list order within 200 m, not necessarily the nearest;
        // distances are written back onto the cached peaks.
        float distance;
        for (Peak peak : peaks) {
            peakLocation.setLatitude(peak.getLat());
            peakLocation.setLongitude(peak.getLon());
            // calculate distance between peak and my position
            distance = peakLocation.distanceTo(myPosition);
            peak.setDistance(distance);
            if(distance <= 200){
                return peak;
            }
        }
        return null;
    }

    /**
     * Calculate minimal and maximal elevation of peaks around the last location
     */
    public static MinMaxElevation calculateMinElevationFromCurrentPeaks(int max_distance_max) {
        // initialize peaks
        initializePeaksFromDatabase(lastLocation,max_distance_max);
        // Needs an earlier call that set lastLocation; with no peaks the result is min 9999 and
        // max -9999.
        int minElevation = 9999;
        int maxElevation = -9999;
        for(Peak peak : peaks){
            if(peak.getEle()<minElevation){
                minElevation = peak.getEle();
            }
            if(peak.getEle()>maxElevation){
                maxElevation = peak.getEle();
            }
        }

        return new MinMaxElevation(minElevation, maxElevation);
    }

    /**
     * Find peaks by given parameters and latlng current position
     */
    public static ArrayList<Peak> findPeaksByDinstanceAndElevation(LatLng latLngCurrentPosition, float minDistance, float maxDistance, float minElevation, float maxElevation, int max_distance_max) {
        Location currentLocation = new Location("currentLocation");
        currentLocation.setLatitude(latLngCurrentPosition.latitude);
        currentLocation.setLongitude(latLngCurrentPosition.longitude);
        return findPeaksByDinstanceAndElevation(currentLocation, minDistance, maxDistance, minElevation, maxElevation,max_distance_max);
    }

    /**
     * Find peaks by given parameters
     */
    public static ArrayList<Peak> findPeaksByDinstanceAndElevation(Location currentLocation, float minDistance, float maxDistance, float minElevation, float maxElevation, int max_distance_max) {
        // initialize peaks
        initializePeaksFromDatabase(currentLocation,max_distance_max);

        ArrayList<Peak> foundPeaks = new ArrayList<Peak>();
        // location of the checked peak
        Location peakLocation = new Location("Peak");
        float distance;
        for (Peak peak : peaks) {
            peakLocation.setLatitude(peak.getLat());
            peakLocation.setLongitude(peak.getLon());
            // calculate distance between peak and my position
            distance = currentLocation.distanceTo(peakLocation);
            peak.setDistance(distance);
            if (distance <= maxDistance && distance >= minDistance) {
                // Passing -1 for either elevation bound turns the elevation filter off; all bounds
                // are inclusive and distances are metres.
                if (minElevation != -1 && maxElevation != -1) {
                    if ((peak.getEle() >= minElevation && peak.getEle() <= maxElevation)) {
                        foundPeaks.add(peak);
                    }
                } else {
                    // add all if elevation is not available
                    foundPeaks.add(peak);
                }
            }
        }
        return foundPeaks;
    }

    /**
     * Load peaks for the location and keep only those within the max distance
     */
    private static void initializePeaksFromDatabase(Location location ,int max_distance_max) {
        // Reloads when latitude or longitude differ exactly, or when max_distance_max differs from
        // the value the cached list was filtered with.
        if (lastLocation == null || peaks == null || lastLocation.getLatitude() != location.getLatitude() || lastLocation.getLongitude() != location.getLongitude() || lastMaxDistanceMax != max_distance_max) {
            peaks = (new PeakDAO()).loadAllByPosition(location.getLatitude(), location.getLongitude());
            lastLocation = location;
            lastMaxDistanceMax = max_distance_max;

            float distance;
            List<Peak> newPeakListToMaxDistanceFromSettings = new ArrayList<Peak>();
            Location peakLocation = new Location("Peak");
            for (Peak pea : peaks) {
                peakLocation.setLatitude(pea.getLat());
                peakLocation.setLongitude(pea.getLon());
                distance = peakLocation.distanceTo(location);
                pea.setDistance(distance);

                // keep only peaks within the max distance (km) from settings
                if(distance <= max_distance_max*1000) {
                    newPeakListToMaxDistanceFromSettings.add(pea);
                }
            }
            peaks = newPeakListToMaxDistanceFromSettings;
        }
    }

    /**
     * Remove hidden peaks
     */
    public static List<Peak> removeHiddenPeaks(List<Peak> allPeaks) {
        //zoraď peaky podľa vzdialenosti od pozície
        Collections.sort(allPeaks, Peak.sortByDistance());

        // 1 = neskontrolovaný kopec
        // 2 = hlavný kopec
        // 3 = schovaný kopec
        Map<Peak, Integer> peakListMap = new LinkedHashMap<Peak, Integer>();

        // LinkedHashMap keeps the nearest-first order, so each peak still unchecked becomes a main
        // peak before any farther one is examined; peaks equal by equals collapse into one entry.
        for (Peak peak : allPeaks) {
            peakListMap.put(peak, 1);
        }

        // skontroluj a označ/schovaj skryté kopce
        for (java.util.Map.Entry<Peak, Integer> peakEntity : peakListMap.entrySet()) {
            //vlastný kopec kontroluj len ak nebol ešte skontrolovaný
            if (peakEntity.getValue() == 1) {
                // Zobraz ho, pretože jeho stav je neskontrolovaný a teda hlavný
                peakEntity.setValue(2);
                //takze kontrolujme vzdialenosti
                for (Map.Entry<Peak, Integer> peakZakrytEntity : peakListMap.entrySet()) {
                    // skontrolujeme iba kopce, ktoré by mohli byť schované
                    if (peakZakrytEntity.getValue() == 1) {
                        // skontroluj ci je kopec schovany
                        if (isPeakHidden(peakEntity.getKey(), peakZakrytEntity.getKey())) {
                            // A hidden peak is never used as a main peak later, so it cannot hide
                            // others.
                            peakZakrytEntity.setValue(3);
                        }
                    }
                }
            }
        }
        // Tu spracuj body okrem neviditelnych
        List<Peak> newPeakList = new ArrayList<Peak>();
        System.out.println(">>>> vsetky kopce peakListMap:" + peakListMap.size());
        int removedPeaks = 0;
        for (java.util.Map.Entry<Peak, Integer> peakEntity : peakListMap.entrySet()) {
            if (peakEntity.getValue() != 3) {
                newPeakList.add(peakEntity.getKey());
            } else {
                removedPeaks++;
            }
        }
        System.out.println("removed peaks:" + removedPeaks);
        System.out.println("nove pole ma velkost newPeakList:" + newPeakList.size());
        return newPeakList;
    }

    /**
     * Is peak hidden by parent peak
     */
    private static boolean isPeakHidden(Peak mainPeakKey, Peak secondPeak) {
        // druhy kopec je dalej a nizsi
        if (secondPeak.getDistance() > mainPeakKey.getDistance() && secondPeak.getEle() < mainPeakKey.getEle()) {
            // 1. vypocitaj si uhol medzi tymito kopcami
            double vzdialenostKopcovVStupnoch = Math.abs(mainPeakKey.getAngle() - secondPeak.getAngle());
            // Wraps the bearing difference, e.g. 350 and 10 give 340, then 20 degrees.
            if (vzdialenostKopcovVStupnoch > 180) {
                vzdialenostKopcovVStupnoch = 360 - vzdialenostKopcovVStupnoch;
            }
            // ak je uhol vacsi ako 60 nestoji za to ratat
            if (vzdialenostKopcovVStupnoch > 60) {
                return false;
            }

            // ak je uhol mensi, potom skontroluj vysku rohu, ktorym sa schovava
            // najprv vypocitaj
            double vzdielenostKopcovOdSeba = secondPeak.getDistance() * Math.tan(Math.toRadians(vzdialenostKopcovVStupnoch));
            // potom spocitaj rozdiel v metroch medzi dvoma kopcami
            double rozdielVysokKopcov = mainPeakKey.getEle() - secondPeak.getEle();
            // vypocitaj uhol, pod ktorym je skryty kopec

            double angleHiddenPoint = Math.toDegrees(Math.atan(vzdielenostKopcovOdSeba / rozdielVysokKopcov));

            // ak je vysledny uhol mensi ako 30 stupnov, kopec je schovany
            if (angleHiddenPoint < 30) {
                // With 175 m sideways and 400 m lower, atan(0.44) is about 23.6 degrees, so the
                // peak counts as hidden.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
