/*
 * Wraps one Google map fragment of an activity: it sets the map up once, then moves the camera,
 * draws markers for positions and peaks, draws search-radius circles and switches the map type.
 * initializeMap must succeed before the other methods are used, since they work on the map field
 * it fills. The public compassRotationEnabled flag is cleared while the camera animates to a new
 * bearing and re-read from the rotate toggle button after animations finish, on map load and on
 * camera change. Map clicks are passed to the activity when it is a MapScreenActivity.
 */
package eu.calrirex.ourhills.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.activity.MapScreenActivity;
import eu.calrirex.ourhills.object.Peak;

import java.util.List;

public class GoogleMapUtil {

	private static final String TAG = GoogleMapUtil.class.getName();
	/**
	 * Null until initializeMap obtains it from the fragment; every camera and drawing method
	 * dereferences it.
	 */
	private GoogleMap googleMap;
	private Activity activity;

	public GoogleMapUtil(Activity context) {
		activity = context;
	}

	
	public boolean compassRotationEnabled = false;
	
	/*
	 * Metoda, ktora vykona pociatocnu inicializaciu mapy
	 */
	public boolean initializeMap() {
		// Zisti ci nie je mapa uz vytvorena alebo nie
		if (googleMap == null) {
			// A null result leaves the field null, so a later call retries the lookup.
			googleMap = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
			// Ak je mapa stale null, tak to znamena ze ju nebolo mozne vytvorit
			if (googleMap == null) {
				Toast.makeText(activity.getApplicationContext(), R.string.map_screen_activity_alert_cant_create_map, Toast.LENGTH_SHORT).show();
				// Returns false after the toast, with no settings or listeners applied, so the
				// caller can skip map work.
				return false;
			}
			// Top padding of 50 pixels moves the map's controls and camera centre down by that
			// amount.
			googleMap.setPadding(0, 50, 0, 0);
			googleMap.setMyLocationEnabled(true);
			// The terrain type also selects the terrain radio button in the switch below, so the
			// map and the buttons start in step.
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			// The my-location layer ends up disabled, since this call comes after the enable
			// above.
			googleMap.setMyLocationEnabled(false);
			// nastavi zobrazovany radio button na vybranu hodnotu
			switch (GoogleMap.MAP_TYPE_TERRAIN) {
			case GoogleMap.MAP_TYPE_NORMAL:
				((RadioButton) activity.findViewById(R.id.radio_normal)).setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_SATELLITE:
				((RadioButton) activity.findViewById(R.id.radio_satellite)).setChecked(true);
				break;
			// This branch is the one taken, because the switch is on the terrain constant itself.
			case GoogleMap.MAP_TYPE_TERRAIN:
				((RadioButton) activity.findViewById(R.id.radio_terrain)).setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_HYBRID:
				((RadioButton) activity.findViewById(R.id.radio_hybrid)).setChecked(true);
				break;

			default:
				((RadioButton) activity.findViewById(R.id.radio_normal)).setChecked(true);
				break;
			}

			googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // Reads the rotate toggle once the map has loaded, so the flag starts out
                    // matching the button.
                    compassRotationEnabled = ((ToggleButton) activity.findViewById(R.id.map_screen_rotate_map)).isChecked();
                }
            });

			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
				}

			});

			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					// Keeps the current zoom but the int cast truncates it, e.g. zoom 12.7
					// animates to level 12.
					centerMapToPosition(marker.getPosition(), (int) googleMap.getCameraPosition().zoom);

					marker.showInfoWindow();

					// Returning true consumes the click, so the map's default marker handling is
					// skipped and only the centring and info window above happen.
					return true;
				}
			});
			// nastavi onclick
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {
					// oznami klik na mapu aktivite
					if (activity instanceof MapScreenActivity) {
						((MapScreenActivity) activity).notifyMapClickEvent(point);
					}

				}
			});
			
			// CAMERA LISTENER
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
                    // Re-syncs the flag from the rotate toggle on every camera change.
                    compassRotationEnabled = ((ToggleButton) activity.findViewById(R.id.map_screen_rotate_map)).isChecked();
				}
			});
		}
		// Vrati ci je mapa pripravena
		return true;
	}

	public void rotateMap(float bearing) {
		CameraPosition cp = googleMap.getCameraPosition();

        // Keeps target, zoom and tilt and replaces only the bearing, given in degrees clockwise
        // from north.
        CameraPosition cp1 = new CameraPosition(cp.target, cp.zoom, cp.tilt, bearing);

        // Cleared before the 500 ms animation so anything reading it sees rotation off while it
        // runs; onFinish restores it from the toggle, while onCancel leaves it false.
        compassRotationEnabled = false;
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp1), 500, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                compassRotationEnabled = ((ToggleButton) activity.findViewById(R.id.map_screen_rotate_map)).isChecked();
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    /*
     * Metoda, ktora odstrani vsetky objekty a vrsty pre mapu ked je potrebne ju
     * zrusit
     */
    public void destroyMap() {
        // odstrani vsetky objekty z mapy
        clearAllItems();
        // Clears the map first, then removes the fragment in a committed transaction; the
        // googleMap field keeps its reference, so initializeMap will not fetch a new map
        // afterwards.
        activity.getFragmentManager().beginTransaction().remove(activity.getFragmentManager().findFragmentById(R.id.map)).commit();
    }

    /**
     * Animates over 500 ms to the position at the given whole zoom level; on finish the rotation
     * flag is re-read from the toggle, on cancel it is left unchanged.
     */
    public void centerMapToPosition(LatLng pozicia, int zoomlevel) {
        // Posunie kameru na dane miesto
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pozicia, zoomlevel), 500, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                compassRotationEnabled = ((ToggleButton) activity.findViewById(R.id.map_screen_rotate_map)).isChecked();
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });

    }

    /*
     * Metoda na zobrazenie markerov na mape, cize oznaci miesto na mape
     */
    public void shownMarker(final LatLng location, final boolean vycistit, final boolean current) {
        // A null location only logs a warning; nothing is cleared or drawn.
        if (location != null) {
            // When set, removes every marker and circle first, so the new marker stands alone.
            if (vycistit)
                googleMap.clear();

            // Ukaze marker
            if (current) {
                // Snippet shows latitude and longitude to three decimals in the default locale,
                // e.g. 48.1486 and 17.1077 give 48.149 | 17.108.
                MarkerOptions markera = new MarkerOptions().position(location).title(activity.getString(R.string.map_screen_activity_current_position))
                        .snippet(String.format("%.3f", location.latitude) + " | " + String.format("%.3f", location.longitude));
                // Opens this marker's info window; the map shows one info window at a time.
                googleMap.addMarker(markera).showInfoWindow();
            } else {
                // inak vypise normalny marker
                MarkerOptions markera = new MarkerOptions().position(location).title(activity.getString(R.string.map_screen_activity_custom_position))
                        .snippet(String.format("%.3f", location.latitude) + " | " + String.format("%.3f", location.longitude));
                // Same snippet format as above; only the title resource differs from the
                // current-position case.
                googleMap.addMarker(markera).showInfoWindow();
            }

        } else {
            Log.w(TAG, "No marker to show, marker is null");
        }

    }

    public void clearAllItems() {
        // Removes every marker, circle and other overlay added to the map.
        googleMap.clear();
    }

    /*
     * Vykresli bod peaku podla suradnic na mape
     */
    public void showObject(final Peak objekt) {
        if (objekt != null) {
            // Snippet joins the elevation and the unit string with a space, e.g. elevation 1024
            // gives 1024 followed by the unit.
            MarkerOptions markera = new MarkerOptions().position(new LatLng(objekt.getLat(), objekt.getLon())).title(objekt.getName())
                    .snippet(objekt.getEle() + " " + activity.getString(R.string.unit_mnm))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.peak_marker));
            // Each peak opens its own info window, so after showObjects only the last peak's
            // window stays open.
            googleMap.addMarker(markera).showInfoWindow();

        } else {
            Log.w(TAG, "No peak to show, peak is null");
        }

    }

    /*
     * Vykresli zobrazene objekty na mape
     */
    public void showObjects(final List<Peak> objekty) {
        // Draws peaks in list order without clearing; showObject skips null entries with a
        // warning.
        for (Peak objekt : objekty) {
            showObject(objekt);
        }
    }

    /**
     * Adds two unfilled red rings with one-pixel outlines around the location, with radii in
     * metres, e.g. 500 and 5000 draw rings at 0.5 km and 5 km; existing overlays stay.
     */
    public void showSearchArea(LatLng currentLocation, int mindistance, int maxdistanve) {
        // vykresli kruh pre najmensiu vzdialenost hladania
        CircleOptions minSearchAreaCircle = new CircleOptions();
        minSearchAreaCircle.radius(mindistance);
        minSearchAreaCircle.strokeWidth(1);
        minSearchAreaCircle.strokeColor(activity.getResources().getColor(R.color.red));
        minSearchAreaCircle.center(currentLocation);
        googleMap.addCircle(minSearchAreaCircle);

        // vykresli kruh pre maximalnu vzdialenost hladania
        CircleOptions maxSearchAreaCircle = new CircleOptions();
        maxSearchAreaCircle.strokeWidth(1);
        maxSearchAreaCircle.strokeColor(activity.getResources().getColor(R.color.red));
        maxSearchAreaCircle.radius(maxdistanve);
        maxSearchAreaCircle.center(currentLocation);
        googleMap.addCircle(maxSearchAreaCircle);
    }

    /*
     * Metoda ktora meni typ mapy
     */
    public void switchMapType(View view) {
        // Meant as a radio button click handler: the view must be a RadioButton, and only a
        // checked button changes the map type.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_terrain:
                if (checked) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                }
                break;
            case R.id.radio_satellite:
                if (checked) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                }
                break;
            case R.id.radio_hybrid:
                if (checked) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                }
                break;
            // Any other id, the normal radio button included, selects the normal map type.
            default:
                if (checked) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                }
                break;
        }
    }

}
