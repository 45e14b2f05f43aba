/*
 * Shows peaks on a map and offers three panels that slide in over it: map type, search by peak
 * name, and search by distance and elevation around a position. onCreate reads the launch position
 * and an optional peak from the Intent and initialises the map through GoogleMapUtil, falling back
 * to PeakActivity if that fails. The range seek bars write the shared fields minDistance,
 * maxDistance, minElevation and maxElevation, which doSearchArea passes to PeaksListUtils. Results
 * are kept in searchAreaPeakListItems and copied as row maps into the static searchAreaList behind
 * a SimpleAdapter. A sensor listener drives rotateCompass, and a custom search position is taken
 * from the next map tap after selectCustomPosition.
 */
package eu.calrirex.ourhills.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.android.custom.component.RangeSeekBar;
import eu.calrirex.ourhills.android.custom.component.RangeSeekBar.OnRangeSeekBarChangeListener;
import eu.calrirex.ourhills.constants.SortTypeEnum;
import eu.calrirex.ourhills.database.dao.PeakDAO;
import eu.calrirex.ourhills.object.MinMaxElevation;
import eu.calrirex.ourhills.object.Peak;
import eu.calrirex.ourhills.sensor.CompasRotationInterface;
import eu.calrirex.ourhills.sensor.MySensorEventListener;
import eu.calrirex.ourhills.timer.BigAdInterface;
import eu.calrirex.ourhills.utils.AndroidUtils;
import eu.calrirex.ourhills.utils.GoogleMapUtil;
import eu.calrirex.ourhills.utils.PeaksListUtils;
import eu.calrirex.ourhills.utils.PreferencesUtil;
import eu.calrirex.ourhills.utils.Security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * This Activity shows a map with all peaks
 */
public class MapScreenActivity extends MyActivity implements BigAdInterface, CompasRotationInterface {
	
	/**
	 * Log tag built from the fully qualified class name.
	 */
	private static final String TAG = MapScreenActivity.class.getName();
	
	/**
	 * Row keys shared by the HashMap rows and the "from" arrays of both SimpleAdapters, so a row
	 * value lands in the matching view id.
	 */
	private static final String PEAKLIST_PEAKNAME = "peaklist_peakname";
	private static final String PEAKLIST_PEAKELEVATION = "peaklist_peakelevation";
	private static final String PEAKLIST_LOCATION = "peaklist_location";

	/**
	 * Which overlay panel openMenu should show; null passed instead closes every panel.
	 */
	public enum MapScreenMenuTypeEnum{ 
		MAP_TYPE,SEARCH_NAME,SEARH_AREA
	}

	/**
	 * Extra keys read in onCreate; the position is used only when both the latitude and longitude
	 * extras are present, each as a serialized Double.
	 */
	public static final String INTENT_KEY_SELECTED_PEAK = "intent_key_selected_peak";
	public static final String INTENT_KEY_CURRENT_LOCATION_LAT = "intent_key_current_location_lat";
	public static final String INTENT_KEY_CURRENT_LOCATION_LON = "intent_key_current_location_lon";

	private List<Peak> searchNamePeakListItems = null;
	private List<Peak> searchAreaPeakListItems = null;
	private SimpleAdapter searchNameItemListAdapter;
	private ListView searchNameListView;
	/**
	 * Static, so the rows outlive any single activity instance; initializeSearchBar clears the
	 * list before the adapter is used.
	 */
	private static ArrayList<HashMap<String, String>> searchNameList = new ArrayList<HashMap<String, String>>();

	private SimpleAdapter searchAreaItemListAdapter;
	private ListView searchAreaListView;
	private static ArrayList<HashMap<String, String>> searchAreaList = new ArrayList<HashMap<String, String>>();

	/**
	 * Upper distance limit in kilometres from preferences, which the distance seek bar also uses
	 * as its maximum.
	 */
	private int MAX_DISTANCE_MAX;
	private int minElevation;
	private int maxElevation;
	/**
	 * minDistance and maxDistance are in metres, the seek bar's kilometre value times 1000.
	 */
	private int minDistance = 0;
	private int maxDistance;
	
	/**
	 * Set by selectCustomPosition and consumed by the next notifyMapClickEvent, which takes the
	 * tapped point as the search position.
	 */
	private boolean customPositionNeedToSetValue;
	private Peak selectedPeakFromPeakActivity;

	//Current gps position
	private LatLng gpsCurrentPosition;
	//Current gps position or selected custom position
	private LatLng currentPosition;


	private GoogleMapUtil googleMapUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start activity.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_screen_activity);
		init();

		// this value come from preferences screen and are value in KM
		MAX_DISTANCE_MAX = PreferencesUtil.LoadMaxDistanceMaxValue(getApplicationContext());
		// Kilometres to metres: a preference of 15 gives maxDistance 15000, so the first area
		// search spans the whole range.
		maxDistance = MAX_DISTANCE_MAX*1000;
		googleMapUtil = new GoogleMapUtil(this);
		searchNameListView = (ListView) findViewById(R.id.peak_search_list);
		searchAreaListView = (ListView) findViewById(R.id.map_screen_activity_areasearchgroup_list);
		
		Intent myIntent = getIntent();
		
		// Both coordinates are copied into two separate LatLng objects: gpsCurrentPosition stays
		// the device position, while currentPosition may later be replaced by a custom tap.
		if(myIntent.hasExtra(INTENT_KEY_CURRENT_LOCATION_LAT) && myIntent.hasExtra(INTENT_KEY_CURRENT_LOCATION_LON)){		
			this.currentPosition = new LatLng((Double)myIntent.getSerializableExtra(INTENT_KEY_CURRENT_LOCATION_LAT), 
																				(Double)myIntent.getSerializableExtra(INTENT_KEY_CURRENT_LOCATION_LON));
			this.gpsCurrentPosition = new LatLng((Double)myIntent.getSerializableExtra(INTENT_KEY_CURRENT_LOCATION_LAT), 
					(Double)myIntent.getSerializableExtra(INTENT_KEY_CURRENT_LOCATION_LON));
			// A selected peak is read only when a position came with it.
			if(myIntent.hasExtra(INTENT_KEY_SELECTED_PEAK)){
				this.selectedPeakFromPeakActivity = (Peak)myIntent.getSerializableExtra(INTENT_KEY_SELECTED_PEAK);
			}
		}

		// If the map cannot be initialised, control goes straight back to PeakActivity and none of
		// the controls below are wired.
		if (!googleMapUtil.initializeMap()) {
			this.openPeakActivity();
		} else {
			if (this.currentPosition != null) {
				// Zoom 12 on the launch position and mark it as the current location.
				googleMapUtil.centerMapToPosition(this.currentPosition, 12);
				googleMapUtil.shownMarker(this.currentPosition, true, true);
			}
			
			// A peak sent from PeakActivity recentres the map at the wider zoom 10 and is drawn as
			// well; this runs after the zoom-12 step, so its zoom wins.
			if (this.selectedPeakFromPeakActivity != null) {
				googleMapUtil.centerMapToPosition(this.currentPosition, 10);
				googleMapUtil.showObject(this.selectedPeakFromPeakActivity);				
			}

			if (this.currentPosition != null) {
				// Elevation limits are computed only when there is a position; without one both
				// stay 0 and the elevation bar spans 0 to 0.
				MinMaxElevation minMaxElevation = PeaksListUtils.calculateMinElevationFromCurrentPeaks(this.MAX_DISTANCE_MAX);
				this.minElevation = minMaxElevation.getMinElevation();
				this.maxElevation = minMaxElevation.getMaxElevation();
			}

			// Distance and elevation seek bars
			this.distanceSeekBar();
			// Must run after the elevation limits above are set, since the bar is built from
			// minElevation and maxElevation.
			this.elevationSeekBar();

			findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The map is released before leaving so the next screen does not share it.
					clearResources();
					openPeakActivity();
				}
			});
			
			findViewById(R.id.map_screen_centermap).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Recentring needs a known position; without one a short toast is shown
					// instead.
					if(currentPosition != null){
						googleMapUtil.centerMapToPosition(currentPosition, 12);
					}else{
						Toast.makeText(MapScreenActivity.this, R.string.map_screen_activity_alert_no_location, Toast.LENGTH_SHORT).show();
					}
					
				}
			});

			((ToggleButton) findViewById(R.id.map_screen_maptype)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						openMenu(MapScreenMenuTypeEnum.MAP_TYPE);
					} else {
						openMenu(null);
					}
				}
			});
			
			findViewById(R.id.map_screen_maptype_header).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openMenu(null);
				}
			});
			
			//Rotate map function
			((ToggleButton) findViewById(R.id.map_screen_rotate_map)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Only sets the flag; rotateCompass reads it on each sensor update.
						googleMapUtil.compassRotationEnabled = true;
					} else {
						googleMapUtil.compassRotationEnabled = false;
						// Turning rotation off also resets the map bearing to 0 so it does not
						// stay at the last compass angle.
						googleMapUtil.rotateMap(0);
					}
				}
			});

			this.initializeSearchBar();
			this.initializeSearchAreaBar();

			Security.isDonateVersion(this, false);
			this.initCompass();
			this.initDonateVersion();
		}
	}
	
	
	@Override
	protected void initDonateVersion() {
		// Shows or hides the name search, area search and rotate toggles together, based on the
		// result of Security.isDonateVersion.
		if (Security.isDonateVersion(this,true)) {
			this.findViewById(R.id.map_screen_search).setVisibility(View.VISIBLE);
			this.findViewById(R.id.map_screen_search_distance).setVisibility(View.VISIBLE);
			this.findViewById(R.id.map_screen_rotate_map).setVisibility(View.VISIBLE);			
		}else{
			this.findViewById(R.id.map_screen_search).setVisibility(View.GONE);
			this.findViewById(R.id.map_screen_search_distance).setVisibility(View.GONE);
			this.findViewById(R.id.map_screen_rotate_map).setVisibility(View.GONE);			
		}
	}
	
	private void distanceSeekBar() {
		// The bar works in whole kilometres from 0 to MAX_DISTANCE_MAX; the listeners convert its
		// values to metres.
		RangeSeekBar<Integer> seekBarDistance = new RangeSeekBar<Integer>(0, MAX_DISTANCE_MAX, this);
		seekBarDistance.setSelectedMinValue(0);
		seekBarDistance.setSelectedMaxValue(MAX_DISTANCE_MAX);

		((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_mindistance)).setText("0 "+getString(R.string.unit_km));
		((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_maxdistance)).setText(MAX_DISTANCE_MAX+" "+getString(R.string.unit_km));

		seekBarDistance.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {

			// Called when the thumb is released; it reruns the area search with the current
			// elevation range, but only if a search position exists.
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				minDistance = minValue*1000;
				maxDistance = maxValue*1000;
				if(currentPosition != null){
					doSearchArea(false);
				}
			}

			@Override
			public void onRangeSeekBarCurrenDragValuesChanged(RangeSeekBar<?> bar, Integer absoluteMinValue, Integer absoluteMaxValue) {
				minDistance = absoluteMinValue*1000;
				maxDistance = absoluteMaxValue*1000;
				((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_mindistance)).setText(absoluteMinValue+" "+getString(R.string.unit_km));
				((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_maxdistance)).setText(absoluteMaxValue+" "+getString(R.string.unit_km));
			}
		});

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.map_screen_activity_areasearchgroup_distanceseeker);
		layout.addView(seekBarDistance);
	}

	private void elevationSeekBar() {
		// The bar's absolute range is the elevation limits at build time, so narrowing it through
		// the listeners also narrows the range a rebuilt bar would get; updateElevationSeekdBar
		// recomputes the limits first.
		RangeSeekBar<Integer> seekBarElevation = new RangeSeekBar<Integer>(this.minElevation, this.maxElevation, this);
		seekBarElevation.setSelectedMinValue(this.minElevation);
		seekBarElevation.setSelectedMaxValue(this.maxElevation);

		((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_minlevation)).setText(this.minElevation+" "+getString(R.string.unit_mnm));
		((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_maxelevation)).setText(this.maxElevation+" "+getString(R.string.unit_mnm));

		seekBarElevation.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {

			// Released thumb: stores the elevation range in metres above sea level and reruns the
			// area search when a position exists.
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				minElevation = minValue;
				maxElevation = maxValue;
				if(currentPosition != null){
					doSearchArea(false);
				}
			}

			@Override
			public void onRangeSeekBarCurrenDragValuesChanged(RangeSeekBar<?> bar, Integer absoluteMinValue, Integer absoluteMaxValue) {
				minElevation = absoluteMinValue;
				maxElevation = absoluteMaxValue;
				((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_minlevation)).setText(absoluteMinValue+" "+getString(R.string.unit_mnm));
				((TextView)findViewById(R.id.map_screen_activity_areasearchgroup_maxelevation)).setText(absoluteMaxValue+" "+getString(R.string.unit_mnm));
			}
		});

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.map_screen_activity_areasearchgroup_elevationseeker);
		layout.addView(seekBarElevation);
	}

	/**
	 * Runs the area search around currentPosition and redraws everything from the result: map
	 * items, position marker, search ring, result table and sort controls.
	 */
	private void doSearchArea(boolean searchAllElevations) {
		
		if (searchAllElevations) {
			// With searchAllElevations the elevation bounds are passed as -1 and -1 instead of the
			// seek bar values; the callers that pass true set a new search position.
			this.searchAreaPeakListItems = PeaksListUtils.findPeaksByDinstanceAndElevation(currentPosition, minDistance, maxDistance, -1, -1, MAX_DISTANCE_MAX);
		}else{
			this.searchAreaPeakListItems = PeaksListUtils.findPeaksByDinstanceAndElevation(currentPosition, minDistance, maxDistance, minElevation, maxElevation, MAX_DISTANCE_MAX);
		}
		// Previous peaks and search ring are removed before the new result is drawn.
		googleMapUtil.clearAllItems();
		googleMapUtil.showObjects(this.searchAreaPeakListItems);
		if(this.gpsCurrentPosition != null){
			//Show position marker on map
			googleMapUtil.shownMarker(currentPosition, false, this.currentPosition.latitude == this.gpsCurrentPosition.latitude && this.currentPosition.longitude == this.gpsCurrentPosition.longitude);
		}
		googleMapUtil.showSearchArea(currentPosition, minDistance, maxDistance);
		googleMapUtil.centerMapToPosition(currentPosition, 10);
		this.populateSearchAreaListByItems(this.searchAreaPeakListItems);
		// The new result always starts sorted by name ascending; doSort rebuilds the table rows in
		// that order.
		this.doSort(SortTypeEnum.BY_NAME_ASCENDING);
		// Syncs the sort controls with that default: the name toggle is shown and checked, and the
		// elevation toggle is replaced by its "off" button.
		this.findViewById(R.id.map_screen_activity_areasearchgroup_sort_name_off).setVisibility(View.GONE);
		this.findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation_off).setVisibility(View.VISIBLE);
		this.findViewById(R.id.map_screen_activity_areasearchgroup_sort_name).setVisibility(View.VISIBLE);
		this.findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation).setVisibility(View.GONE);
		((ToggleButton) this.findViewById(R.id.map_screen_activity_areasearchgroup_sort_name)).setChecked(true);

	}

	/**
	 * Sorts searchAreaPeakListItems in place and then rebuilds the table rows from it, so the
	 * table and the list stay in the same order for the item click handler.
	 */
	private void doSort(SortTypeEnum sortTypeEnum){
		switch (sortTypeEnum) {
		case BY_NAME_ASCENDING:
			Collections.sort(this.searchAreaPeakListItems,
					new Comparator<Peak>() {
				public int compare(Peak o1, Peak o2) {
					// Case-insensitive name order: "alpha" sorts before "Beta".
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			break;
		case BY_NAME_DESCENDING:
			Collections.sort(this.searchAreaPeakListItems,
					new Comparator<Peak>() {
				public int compare(Peak o1, Peak o2) {
					return o2.getName().compareToIgnoreCase(o1.getName());
				}
			});
			break;
		case BY_ELEVATION_ASCENDING:
			Collections.sort(this.searchAreaPeakListItems,
					new Comparator<Peak>() {
				@Override
				public int compare(Peak o1, Peak o2) {
					// Elevation ascending by plain comparison: 500 before 900, equal elevations
					// return 0 and keep their relative order.
					return o1.getEle() < o2.getEle() ? -1 : o1.getEle() > o2
							.getEle() ? 1 : 0;
				}
			});
			break;
		case BY_ELEVATION_DESCENDING:
			Collections.sort(this.searchAreaPeakListItems,
					new Comparator<Peak>() {
				@Override
				public int compare(Peak o1, Peak o2) {
					// Descending by swapping the operands: 900 sorts before 500.
					return o2.getEle() < o1.getEle() ? -1 : o2.getEle() > o1
							.getEle() ? 1 : 0;
				}
			});
			break;

		default:
			break;
		}
		// Rebuilding the rows also refreshes the result count label.
		this.populateSearchAreaListByItems(this.searchAreaPeakListItems);
	}

	private void initializeSearchBar() {	
		final EditText searchEditText = ((EditText) findViewById(R.id.peak_search_peakname));
		ImageButton clearSearchBtn = ((ImageButton) findViewById(R.id.peak_search_delete));
		final ListView searchSuggestionsListView = (ListView) findViewById(R.id.peak_search_list);
		// Starts empty so the list exists before the first query.
		this.searchNamePeakListItems = new ArrayList<Peak>();

		this.searchNameItemListAdapter = new SimpleAdapter(this, searchNameList, R.layout.peaklist_row, 
				new String[] { PEAKLIST_PEAKNAME, PEAKLIST_PEAKELEVATION, PEAKLIST_LOCATION }, 
				new int[] { R.id.peaklist_peakname, R.id.peaklist_peakelevation, R.id.peaklist_peakelposition });
		// The static row list may still hold rows from an earlier instance, so it is emptied
		// before the list view shows it.
		searchNameList.clear();

		this.searchNameListView.setAdapter(this.searchNameItemListAdapter);

		this.searchNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> itemListAdapter, View view, int index, long id) {
				AndroidUtils.hideKeyboard(searchEditText, MapScreenActivity.this);
				// The row index matches the peak list because populateSearchNameListByItems adds
				// rows in list order.
				Peak selectedPeak = searchNamePeakListItems.get(index);
				searchEditText.setText(selectedPeak.getName());
				searchSuggestionsListView.setVisibility(View.GONE);
				googleMapUtil.showObject(selectedPeak); 
				googleMapUtil.centerMapToPosition(new LatLng(selectedPeak.getLat(), selectedPeak.getLon()), 12);
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Suggestions are queried only from the third character on: "Kr" hides the list,
				// "Kri" queries the database.
				if (s.length() > 2) {
					PeakDAO peakDAO = new PeakDAO();
					// The CharSequence is turned into a String before it is passed to the DAO.
					searchNamePeakListItems = peakDAO.loadSuggestionsByName(s + "");
					// A null or empty result hides the suggestion list instead of showing an empty
					// one.
					if (searchNamePeakListItems != null && searchNamePeakListItems.size() > 0) {
						populateSearchNameListByItems(searchNamePeakListItems);
						searchSuggestionsListView.setVisibility(View.VISIBLE);
					} else {
						searchSuggestionsListView.setVisibility(View.GONE);
					}
				} else {
					searchSuggestionsListView.setVisibility(View.GONE);
					// Short input also empties the rows so stale suggestions cannot reappear.
					searchNameList.clear();//Empty search suggestion list
				}
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// On the Done action the exact typed name is looked up and the map zooms to it at
				// level 12.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					searchSuggestionsListView.setVisibility(View.GONE);
					
					try {
						PeakDAO peakDAO = new PeakDAO();
						Peak peakByNameObject = peakDAO.findPeakByName(searchEditText.getText().toString());
						googleMapUtil.showObject(peakByNameObject);
						googleMapUtil.centerMapToPosition(new LatLng(peakByNameObject.getLat(), peakByNameObject.getLon()), 12);

						handled = true;
						//If some problem not found the peak in the list then we can't show any on the map
					} catch (Exception e) {
					}
				}
				return handled;
			}
		});

		((ToggleButton) findViewById(R.id.map_screen_search)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					openMenu(MapScreenMenuTypeEnum.SEARCH_NAME);
				} else {
					openMenu(null);
				}
			}
		});

		// Tapping a panel header closes all panels, the same as unchecking its toggle.
		findViewById(R.id.map_screen_searchblock_header).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMenu(null);
					}
				});
		clearSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which hides the suggestions
				// and empties the rows.
				searchEditText.setText("");
			}
		});
	}

	/**
	 * Resets every panel toggle and hides every panel before showing the requested one, so at most
	 * one panel is open.
	 */
	private void openMenu(MapScreenMenuTypeEnum mapScreenTypeEnum) {
		((ToggleButton) findViewById(R.id.map_screen_search_distance)).setChecked(false);
		((ToggleButton) findViewById(R.id.map_screen_search)).setChecked(false);
		((ToggleButton) findViewById(R.id.map_screen_maptype)).setChecked(false);

		this.findViewById(R.id.mapType).setVisibility(View.GONE);
		this.findViewById(R.id.peak_search_list).setVisibility(View.GONE);
		findViewById(R.id.map_screen_searchblock).setVisibility(View.GONE);

		this.findViewById(R.id.map_screen_searchblock_distance).setVisibility(View.GONE);
		// The padding view is visible except while the area panel is open.
		this.findViewById(R.id.map_screen_right_fake_component_pading).setVisibility(View.VISIBLE);

		// Closing all panels also hides the keyboard left open by the name search.
		if (mapScreenTypeEnum == null) {
			AndroidUtils.hideKeyboard((EditText)findViewById(R.id.peak_search_peakname), this);
		} else {
			switch (mapScreenTypeEnum) {
			case MAP_TYPE:
				((ToggleButton) findViewById(R.id.map_screen_maptype)).setChecked(true);

				this.findViewById(R.id.mapType).setVisibility(View.VISIBLE);
				AndroidUtils.hideKeyboard((EditText)findViewById(R.id.peak_search_peakname), this);
				break;
			case SEARCH_NAME:
				((ToggleButton) findViewById(R.id.map_screen_search)).setChecked(true);
				findViewById(R.id.map_screen_searchblock).setVisibility(View.VISIBLE);
				break;
			case SEARH_AREA:
				((ToggleButton) findViewById(R.id.map_screen_search_distance)).setChecked(true);
				findViewById(R.id.map_screen_searchblock_distance).setVisibility(View.VISIBLE);
				findViewById(R.id.map_screen_right_fake_component_pading).setVisibility(View.GONE);
				// With a position, the first opening runs a search with the seek bar values, and
				// later openings with results only recentre at zoom 10.
				if(this.currentPosition != null){
					if (this.searchAreaPeakListItems == null
							|| this.searchAreaPeakListItems.size() == 0) {
						doSearchArea(false);
					} else {
						googleMapUtil.centerMapToPosition(this.currentPosition, 10); 
					}		
				}else{
					((RadioButton) findViewById(R.id.map_screen_position_custom)).setChecked(true);
					this.selectCustomPosition();
				}
				AndroidUtils.hideKeyboard((EditText)findViewById(R.id.peak_search_peakname), this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Wires the area search panel: position choice, result table, clear button and sort controls.
	 */
	private void initializeSearchAreaBar() {
		final RelativeLayout searchResultDistanceTableRelativeView = (RelativeLayout) findViewById(R.id.map_screen_searchblock_distance_table);
		final RelativeLayout searchSettinsBlockRelativeView =  (RelativeLayout) findViewById(R.id.map_screen_searchblock_distance_search);

		// The GPS label shows the position to three decimals, e.g. 47.12345 becomes "47.123".
		if (this.currentPosition != null) {
			((TextView) findViewById(R.id.map_screen_position_gps_label)).setText(getResources().getString(R.string.map_screen_activity_search_area_position_gps_msg)+" "+String.format("%.3f",currentPosition.latitude) + " | "+String.format("%.3f",currentPosition.longitude));			
		}

		this.searchAreaPeakListItems = new ArrayList<Peak>();

		this.searchAreaItemListAdapter = new SimpleAdapter(this, searchAreaList, R.layout.peaklist_row, 
				new String[] { PEAKLIST_PEAKNAME, PEAKLIST_PEAKELEVATION, PEAKLIST_LOCATION }, 
				new int[] { R.id.peaklist_peakname, R.id.peaklist_peakelevation, R.id.peaklist_peakelposition });
		searchAreaList.clear();

		this.searchAreaListView.setAdapter(this.searchAreaItemListAdapter);

		this.searchAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> itemListAdapter, View view,
					int index, long id) {
				// The map is given a new Peak built from the row's coordinates, elevation and
				// name, with null as the last argument.
				Peak selectedPeakFromGrid = new Peak(
						searchAreaPeakListItems.get(index).getLat(),
						searchAreaPeakListItems.get(index).getLon(),
						searchAreaPeakListItems.get(index).getEle(),
						searchAreaPeakListItems.get(index).getName(), null);
				googleMapUtil.showObject(selectedPeakFromGrid);
				googleMapUtil.centerMapToPosition(
						new LatLng(searchAreaPeakListItems.get(index).getLat(),
								searchAreaPeakListItems.get(index).getLon()), 12);
			}
		});

		((ToggleButton) findViewById(R.id.map_screen_search_distance))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							openMenu(MapScreenMenuTypeEnum.SEARH_AREA);
						} else {
							openMenu(null);
						}
					}
				});

		findViewById(R.id.map_screen_searchblock_distance_header)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMenu(null);
					}
				});

		findViewById(R.id.map_screen_position_current)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switching back to GPS works only when a GPS position exists; it searches
						// across all elevations and then rebuilds the elevation bar.
						if (gpsCurrentPosition != null) {
							findViewById(R.id.map_screen_position_gps_label).setVisibility(View.VISIBLE);
							findViewById(R.id.map_screen_position_custom_warning).setVisibility(View.GONE);

							findViewById(R.id.map_screen_position_custom_label).setVisibility(View.GONE);
							//GPS position
							currentPosition = new LatLng(gpsCurrentPosition.latitude, gpsCurrentPosition.longitude);
							doSearchArea(true);
							updateElevationSeekdBar();
						}
					}
				});

		findViewById(R.id.map_screen_position_custom)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectCustomPosition();
					}
				});
		findViewById(R.id.map_screen_activity_areasearchgroup_buttons_clear).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clear removes all map items, closes the area panel and resets the search
				// position to GPS when one is known.
				googleMapUtil.clearAllItems();
				((ToggleButton) findViewById(R.id.map_screen_search_distance)).setChecked(false);
				if(gpsCurrentPosition != null){
					currentPosition = new LatLng(gpsCurrentPosition.latitude, gpsCurrentPosition.longitude);
					((RadioButton) findViewById(R.id.map_screen_position_current)).setChecked(true);
				}
				// When there is no GPS position but a custom one was set, the marker is still
				// drawn, with the GPS-match flag false.
				if(currentPosition != null || gpsCurrentPosition != null){
					googleMapUtil.shownMarker(currentPosition, true, gpsCurrentPosition != null && currentPosition.latitude == gpsCurrentPosition.latitude && currentPosition.longitude == gpsCurrentPosition.longitude);
					googleMapUtil.centerMapToPosition(currentPosition, 12);
				}
				// Results, rows and list view are all emptied so the next panel opening runs a new
				// search.
				searchAreaPeakListItems.clear();
				searchAreaList.clear();
				searchAreaListView.invalidateViews();
			}
		});
		findViewById(R.id.map_screen_activity_areasearchgroup_buttons_table).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Table and settings share the panel; these two buttons swap which one is visible.
				searchResultDistanceTableRelativeView.setVisibility(View.VISIBLE);
				searchSettinsBlockRelativeView.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.map_screen_activity_areasearchgroup_hidetable).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchSettinsBlockRelativeView.setVisibility(View.VISIBLE);
				searchResultDistanceTableRelativeView.setVisibility(View.GONE);
			}
		});

		((ToggleButton)findViewById(R.id.map_screen_activity_areasearchgroup_sort_name)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked means ascending, unchecked descending; the same rule holds for the
				// elevation toggle below.
				if (isChecked) {
					doSort(SortTypeEnum.BY_NAME_ASCENDING);	
				}else{
					doSort(SortTypeEnum.BY_NAME_DESCENDING);	
				}

			}
		});


		// Only one sort toggle is visible at a time; the "off" button of the other field swaps the
		// pair and starts with an ascending sort.
		findViewById(R.id.map_screen_activity_areasearchgroup_sort_name_off).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_name_off).setVisibility(View.GONE);
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation_off).setVisibility(View.VISIBLE);
				
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_name).setVisibility(View.VISIBLE);
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation).setVisibility(View.GONE);
				
				((ToggleButton)findViewById(R.id.map_screen_activity_areasearchgroup_sort_name)).setChecked(true);
				doSort(SortTypeEnum.BY_NAME_ASCENDING);
			}
		});

		((ToggleButton)findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					doSort(SortTypeEnum.BY_ELEVATION_ASCENDING);
				}else{
					doSort(SortTypeEnum.BY_ELEVATION_DESCENDING);

				}

			}
		});
		findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation_off).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_name_off).setVisibility(View.VISIBLE);
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation_off).setVisibility(View.GONE);
				
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_name).setVisibility(View.GONE);
				findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation).setVisibility(View.VISIBLE);
				
				((ToggleButton)findViewById(R.id.map_screen_activity_areasearchgroup_sort_elevation)).setChecked(true);
				doSort(SortTypeEnum.BY_ELEVATION_ASCENDING);
			}
		});
		
	}

	/**
	 * Enters custom position mode: the GPS label is hidden, a prompt is shown and the flag waits
	 * for the next map tap.
	 */
	private void selectCustomPosition() {
		findViewById(R.id.map_screen_position_gps_label).setVisibility(View.GONE);
		findViewById(R.id.map_screen_position_custom_warning).setVisibility(View.VISIBLE);
		customPositionNeedToSetValue = true;
		findViewById(R.id.map_screen_position_custom_label).setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the suggestion rows: name, elevation with the unit string, and latitude and
	 * longitude to three decimals.
	 */
	private void populateSearchNameListByItems(List<Peak> searchNamePeakListItems) {
		searchNameList.clear();
		searchNameListView.invalidateViews();

		for (Peak peakEntity : searchNamePeakListItems) {
			HashMap<String, String> listItem = new HashMap<String, String>();

			listItem.put(PEAKLIST_PEAKNAME, peakEntity.getName());
			listItem.put(PEAKLIST_PEAKELEVATION, peakEntity.getEle() + " " + getResources().getString(R.string.unit_mnm));
			listItem.put(PEAKLIST_LOCATION, String.format("%.3f", peakEntity.getLat()) + " | "+ String.format("%.3f", peakEntity.getLon()));
			searchNameList.add(listItem);
		}

		searchNameListView.invalidateViews();
	}

	private void populateSearchAreaListByItems(List<Peak> searchAreaPeakListItems) {
		searchAreaList.clear();
		// The view is invalidated after clearing and again after filling.
		searchAreaListView.invalidateViews();

		for (Peak peakEntity : searchAreaPeakListItems) {
			HashMap<String, String> listItem = new HashMap<String, String>();

			listItem.put(PEAKLIST_PEAKNAME, peakEntity.getName());
			listItem.put(PEAKLIST_PEAKELEVATION, peakEntity.getEle() + " " + getResources().getString(R.string.unit_mnm));
			listItem.put(PEAKLIST_LOCATION, String.format("%.3f", peakEntity.getLat()) + " | "+ String.format("%.3f", peakEntity.getLon()));
			searchAreaList.add(listItem);
		}	

		((TextView) findViewById(R.id.map_screen_search_result_count)).setText(""+searchAreaList.size());

		searchAreaListView.invalidateViews();
	}

	/**
	 * Uses the clicked map position as the custom search position when one is expected.
	 * @param latLng
	 */
	public void notifyMapClickEvent(LatLng latLng) {
		// A tap is used only after selectCustomPosition; the flag is reset at once, so each
		// selection takes exactly one tap.
		if(this.customPositionNeedToSetValue){
			this.currentPosition = latLng;
			this.customPositionNeedToSetValue = false;
			findViewById(R.id.map_screen_position_custom_warning).setVisibility(View.GONE);
			((TextView) findViewById(R.id.map_screen_position_custom_label)).setText(getResources().getString(R.string.map_screen_activity_search_area_position_custom_msg)+" "+String.format("%.3f",currentPosition.latitude) + " | "+String.format("%.3f",currentPosition.longitude));			
			findViewById(R.id.map_screen_position_custom_label).setVisibility(View.VISIBLE);	
			// A new point searches across all elevations, then the elevation bar is rebuilt for
			// the new result.
			this.doSearchArea(true);
			this.updateElevationSeekdBar();
		}
	}

	/**
	 * Recomputes the elevation limits and replaces the elevation bar.
	 */
	private void updateElevationSeekdBar() {
		MinMaxElevation minMaxElevation = PeaksListUtils.calculateMinElevationFromCurrentPeaks(this.MAX_DISTANCE_MAX);
		this.minElevation = minMaxElevation.getMinElevation();
		this.maxElevation = minMaxElevation.getMaxElevation();
		((RelativeLayout) findViewById(R.id.map_screen_activity_areasearchgroup_elevationseeker)).removeAllViews();
		this.elevationSeekBar();
	}

	public void onMapTypeRadioClicked(View view) {			
		// The clicked radio view is passed to GoogleMapUtil, which picks the map type from it.
		googleMapUtil.switchMapType(view);
	}

	private void clearResources(){
		this.googleMapUtil.destroyMap();
		// Set to null after the map is destroyed; rotateCompass checks for null and skips
		// rotation.
		this.googleMapUtil = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.init();
		
		// Both sensors are registered with the normal delay only when the listener and both
		// sensors exist.
		if(this.rotationSensorListener != null && mAccelerometer != null && mMagnetometer != null){
			sensorManager.registerListener(this.rotationSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(this.rotationSensorListener, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
		}	

	}

	@Override
	protected void onPause() {
		super.onPause();
		this.init();
		// Unregistering the listener removes it from every sensor it was registered for.
		if(this.rotationSensorListener != null){
			sensorManager.unregisterListener(this.rotationSensorListener);
		}		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling the map is released and PeakActivity is opened.
		this.clearResources();
		this.openPeakActivity();
	}


	/**
	 * Starts PeakActivity and finishes this one, so this screen is not left behind it.
	 */
	private void openPeakActivity() {
		Intent myIntent = new Intent(getApplicationContext(), PeakActivity.class);
		startActivity(myIntent);
		finish();
	}
	@Override
	public void rotateCompass(float azimuth) {
		// Rotates only when the map exists, rotation is on and the angle changed by more than 1:
		// from 10.0 a reading of 10.8 is ignored and 11.5 rotates.
		if(this.googleMapUtil != null
				&& this.googleMapUtil.compassRotationEnabled
				&& Math.abs(azimuth-lastAzimuthRotation)>1){
			// lastAzimuthRotation changes only when the map rotates, so slow drift builds up until
			// it passes the threshold.
			lastAzimuthRotation = azimuth;
			this.googleMapUtil.rotateMap(azimuth);
		}
	}
	
	/**
	 * Compass state built in initCompass and registered or unregistered in onResume and onPause.
	 */
	private MySensorEventListener rotationSensorListener;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;
	private SensorManager sensorManager;
	private float lastAzimuthRotation = 0.0f;

	/**
	 * Init the magnetometer and accelerometer.
	 * Prepare the rotation listener.
	 */
	private void initCompass(){
		// Sets up the sensors and the listener; only the accelerometer is registered here, and
		// onResume registers both sensors.
		this.sensorManager =(SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		this.mAccelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.mMagnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		this.rotationSensorListener = new MySensorEventListener(this,this.mAccelerometer,this.mMagnetometer);
		this.rotationSensorListener.setListenerEnabled(true);
		this.sensorManager.registerListener(this.rotationSensorListener, this.mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

}
