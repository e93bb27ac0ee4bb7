/*
 * Drives the main map screen. Most public methods start an RxJava chain that does database, asset,
 * archive or routing work on the io scheduler, then hands the result to the main thread, where it
 * is stored in a field and reported through the ViewCallback that the Context implements. The
 * point lists are filled by separate chains and merged by getScreenPois: allPois by
 * searchAndPublish, attractions and bestAttractions by loadAttractions, the seven fixed category
 * lists by loadExtraCategoryPois, and filteredAttractions by loadSelectedAttractions.
 * loadSelectedAttractions can only match points that are already in attractions, so it needs
 * loadAttractions to have finished. Every subscription is added to disposables, so disposing it
 * stops all pending work, including the endless download-progress poll.
 */
package com.soltato.seville.presenters;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;

import com.soltato.seville.R;
import com.soltato.seville.fragments.SearchFragment;
import com.soltato.seville.helpers.AppLanguage;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.MapManifest;
import com.soltato.seville.helpers.OfflineMapUtil;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.PlaceUtil;
import com.soltato.seville.helpers.RouteCalculator;
import com.soltato.seville.helpers.RouteSelection;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.helpers.ZipUtil;
import com.soltato.seville.db.Address;
import com.soltato.seville.db.AppDatabase;
import com.soltato.seville.db.AppDatabaseBuilder;
import com.soltato.seville.db.ListMenu;
import com.soltato.seville.db.Point;
import com.soltato.seville.db.VirtualPoint;
import com.soltato.seville.db.WikiCategory;
import com.soltato.seville.db.WikiCategoryDao;
import com.soltato.seville.db.WikiCategoryName;
import com.soltato.seville.myobjects.RegionItem;
import com.soltato.seville.myobjects.Route;
import com.soltato.seville.ui.MainScreenController;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MainModel {
	private OfflineMapUtil mapManager;
	private RouteCalculator routingHelper;
	/**
	 * Set in the constructor by casting the Context. Nearly every result handler reports through
	 * it, so the hosting Context has to implement ViewCallback.
	 */
	private MainModel.ViewCallback callback;
	private PlaceUtil searchHelper;
	private Context context;
	/**
	 * Holds each subscription this class starts, including the location debounce from the
	 * constructor and the repeating progress poll. Disposing it cancels all of them at once.
	 */
	public CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Replaced as a whole by publishAllPois and by clearPois, never changed in place. It is the
	 * unfiltered base list for getScreenPois(false).
	 */
	public List<Point> allPois = new ArrayList<>();
	/**
	 * Replaced by setAttractions at the end of loadAttractions. It is also read by
	 * selectPoisByUids, getPoiColor and the fallback endpoints in calculateRoute, so those see an
	 * empty list until the load finishes.
	 */
	public List<Point> attractions = new ArrayList<>();
	/**
	 * Holds either a copy of attractions or the last non-empty category selection. An empty
	 * selection leaves the previous value in place.
	 */
	private List<Point> filteredAttractions = new ArrayList<>();
	public List<ListMenu> categories = new ArrayList<>();
	public MainModel.Screen screen;
	private RouteSelection routes;
	/**
	 * Parsed once in the constructor from a language-specific asset. It is only searched by
	 * findRegionAt.
	 */
	private RegionItem[] regionItems;
	/**
	 * Reset to false by startProgressPolling. While it is true, each poll tick makes
	 * queryDownloadProgress return null.
	 */
	public boolean cancelled;
	/**
	 * Must be set by the caller before region lookups do anything. While it is null, findRegionAt
	 * returns an empty RegionItem for every location.
	 */
	public LatLngBounds mapBounds;
	private MainScreenController view;
	/**
	 * Callers push device locations into it. The constructor's chain debounces these and turns
	 * each one into a region shown through the callback.
	 */
	public PublishProcessor<LatLng> locationSubject;
	public static int counter;
	/**
	 * Ordered by orderCategoriesByLanguage. findAttractionCategory searches it linearly.
	 */
	public ArrayList<WikiCategoryName> attractionCategories;
	/**
	 * These seven lists each hold the points of one fixed category id, with tid stamped on every
	 * point. storeCategoryPois replaces them.
	 */
	private List<Point> category19Pois;
	private List<Point> category18Pois;
	private List<Point> category8Pois;
	private List<Point> category51Pois;
	private List<Point> category103Pois;
	private List<Point> category105Pois;
	private List<Point> category20Pois;
	/**
	 * Holds at most 20 cloned top-rated attractions with tid -25, built as a side step of
	 * loadAttractions.
	 */
	private List<Point> bestAttractions;
	/**
	 * Holds the wiki category ids chosen by the user. loadSelectedPoiIds reads it on the io
	 * thread, so changes made during a load may or may not be seen.
	 */
	public HashSet<Integer> selectedCategoryIds;

	/**
	 * With filtered set, the result is filteredAttractions without favourites, followed by all
	 * favourites, so each favourite appears once at the end. Otherwise allPois is treated the same
	 * way, and the seven category lists and bestAttractions are then appended as they are, without
	 * removing favourites. A new list is built on each call, so callers may modify it.
	 */
	public final List<Point> getScreenPois(boolean filtered) {
		List<Point> pois;
		if(filtered) {
			pois = excludeFavorites(this.filteredAttractions);
			pois.addAll(favoritePois());
		} else {
			pois = excludeFavorites(this.allPois);
			pois.addAll(favoritePois());
			pois.addAll(category19Pois);
			pois.addAll(category18Pois);
			pois.addAll(category8Pois);
			pois.addAll(category51Pois);
			pois.addAll(category103Pois);
			pois.addAll(category105Pois);
			pois.addAll(category20Pois);
			pois.addAll(bestAttractions);
		}

		return pois;
	}

	public MainModel(Context context, OfflineMapUtil mapManager, MainScreenController view) {
		this.screen = MainModel.Screen.Main;
		this.routes = RouteSelection.getInstance();
		this.cancelled = false;
		this.mapBounds = null;
		this.locationSubject = PublishProcessor.create();
		this.attractionCategories = new ArrayList<>();
		this.category19Pois = new ArrayList<>();
		this.category18Pois = new ArrayList<>();
		this.category8Pois = new ArrayList<>();
		this.category51Pois = new ArrayList<>();
		this.category103Pois = new ArrayList<>();
		this.category105Pois = new ArrayList<>();
		this.category20Pois = new ArrayList<>();
		this.bestAttractions = new ArrayList<>();
		this.selectedCategoryIds = new HashSet<>();
		this.context = context;
		this.routingHelper = new RouteCalculator(context);
		this.mapManager = mapManager;
		this.view = view;
		this.searchHelper = new PlaceUtil(context);

		// The cast fails when the Context does not implement ViewCallback; it is only logged and
		// callback stays null.
		try {
			this.callback = (ViewCallback)context;
		} catch (ClassCastException castError) {
			Log.e("MainModel", castError.getLocalizedMessage());
		}

		this.clearPois();
		// The regions asset is chosen by the saved language. readAssetFile wraps an IOException in
		// a RuntimeException, so a missing asset makes the constructor throw.
		String regionsJson = this.readAssetFile(AppPaths.getRegionsFileName(AppLanguage.getSavedLanguage()));
		this.regionItems = new Gson().fromJson(regionsJson, RegionItem[].class);
		// debounce passes a location on only after one quiet second, so a burst of updates
		// triggers a single lookup. debounce emits on RxJava's computation scheduler, so
		// findRegionAt runs there, and showRegion runs on the main thread.
		Flowable regionSource = this.locationSubject.subscribeOn(Schedulers.io())
			.debounce(1L, TimeUnit.SECONDS)
			.map((Function<LatLng, RegionItem>) this::findRegionAt)
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(regionSource.subscribe((Consumer<RegionItem>) this::showRegion, (Consumer<Throwable>) MainModel::logMapError));
	}

	// Current language first, then English, then the remaining languages.
	private ArrayList<WikiCategoryName> orderCategoriesByLanguage(List<WikiCategoryName> cc) {
		ArrayList<WikiCategoryName> ruCategories = new ArrayList<>();
		ArrayList<WikiCategoryName> enCategories = new ArrayList<>();
		ArrayList<WikiCategoryName> frCategories = new ArrayList<>();
		ArrayList<WikiCategoryName> esCategories = new ArrayList<>();
		ArrayList<WikiCategoryName> deCategories = new ArrayList<>();
		ArrayList<WikiCategoryName> itCategories = new ArrayList<>();
		ArrayList<WikiCategoryName> ptCategories = new ArrayList<>();
		ArrayList<WikiCategoryName> otherCategories = new ArrayList<>();
		HashMap<String, ArrayList<WikiCategoryName>> inputMap = new HashMap<>();
		inputMap.put("ru", ruCategories);
		inputMap.put("en", enCategories);
		inputMap.put("fr", frCategories);
		inputMap.put("es", esCategories);
		inputMap.put("de", deCategories);
		inputMap.put("it", itCategories);
		inputMap.put("pt", ptCategories);
		inputMap.put("zz", otherCategories);
		// Any lang other than the seven listed codes goes to the "zz" bucket, which is always
		// placed last.
		for(WikiCategoryName listMenu: cc) {
			if(listMenu.lang.equals("ru")) {
				((ArrayList<WikiCategoryName>)ruCategories).add(listMenu);
			} else if (listMenu.lang.equals("en")) {
				((ArrayList<WikiCategoryName>)enCategories).add(listMenu);
			} else if (listMenu.lang.equals("it")) {
				((ArrayList<WikiCategoryName>)itCategories).add(listMenu);
			} else if (listMenu.lang.equals("de")) {
				((ArrayList<WikiCategoryName>)deCategories).add(listMenu);
			} else if (listMenu.lang.equals("fr")) {
				((ArrayList<WikiCategoryName>)frCategories).add(listMenu);
			} else if (listMenu.lang.equals("es")) {
				((ArrayList<WikiCategoryName>)esCategories).add(listMenu);
			} else if (listMenu.lang.equals("pt")) {
				((ArrayList<WikiCategoryName>)ptCategories).add(listMenu);
			} else {
				otherCategories.add(listMenu);
			}
		}
		String usedLanguage = AppLanguage.getSavedLanguage();
		// The saved language is looked up among the eight keys. A language outside them gives
		// null, the ArrayList constructor then throws, and the chain ends in
		// logAttractionCategoriesError.
		ArrayList<WikiCategoryName> result = new ArrayList<>(inputMap.get(usedLanguage));
		// English is skipped here when it is already the saved language, and the loop below skips
		// it too, so it is never added twice.
		if(!usedLanguage.equals("en")) {
			result.addAll(inputMap.get("en"));
		}
		// HashMap key order is unspecified, so the languages placed after English come in hash
		// order, not in the order they were put into the map.
		for(String topLanguage: inputMap.keySet()) {
			if(!topLanguage.equals(usedLanguage) && !topLanguage.equals("en") && !topLanguage.equals("zz")) {
				result.addAll(inputMap.get(topLanguage));
			}
		}
		// The "zz" bucket is excluded from the loop above, so these entries are added exactly
		// once, at the end.
		result.addAll(otherCategories);
		return result;
	}

	/**
	 * Returns 100 when no download id is stored, no row is found or the download has succeeded;
	 * otherwise the percentage, for example 30 of 120 bytes gives 25.
	 */
	private Integer queryDownloadProgress(Long tick) {
		if(this.cancelled) {
			// RxJava 2 turns a null returned from a map stage into a NullPointerException. The
			// poll chain therefore ends in onProgressError, which shows 100.
			return null;
		} else {
			DownloadManager.Query query = new DownloadManager.Query();
			int progress = 100;
			// A stored id of 0 means no download is tracked, so the query is skipped and 100 is
			// reported.
			long downloadId = Preferences.getLong2("download_id");
			if(downloadId != 0L) {
				query.setFilterById(new long[]{downloadId});
				Cursor cursor = ((DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
				if(cursor != null) {
					cursor.moveToFirst();
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if(status != DownloadManager.STATUS_SUCCESSFUL) {
						long downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						long total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						// A zero total would otherwise divide by zero, so it is reported as 100.
						// The bytes are read with getInt, then widened to long before multiplying
						// by 100.
						progress = total != 0L?(int)(downloaded * 100L / total):100;
					}
					cursor.close();
				}
			}

			return Integer.valueOf(progress);
		}
	}

	/**
	 * Opens a database for this one tid and returns the first menu's mid, or an empty mid when
	 * there is none or no regions exist. The pair is wrapped in an Observable so
	 * loadExtraCategoryPois can flatMap over it.
	 */
	private ObservableSource<Pair<Integer, String>> fetchCategoryId(Integer tid) {
		Pair<Integer, String> pair;
		List<ListMenu> menus;
		if(mapManager.hasRegions) {
			AppDatabase database = AppDatabaseBuilder.buildDatabase(this.context, false);
			menus = database.getListMenuDao().getListMenusByTid(tid.intValue());
			database.close();
			if(menus.size() > 0) {
				pair = new Pair<>(tid, menus.get(0).mid);
			} else {
				pair = new Pair<>(tid, "");
			}
		} else {
			pair = new Pair<>(tid, "");
		}

		return Observable.just(pair);
	}

	private Pair<Integer, List<Point>> loadPoisForQuery(Pair<Integer, String> query) {
		AppDatabase database;
		// An empty mid means fetchCategoryId found no menu for the tid, so no database is opened
		// and the tid gets an empty list.
		if(!query.second.isEmpty() && mapManager.hasRegions) {
			database = AppDatabaseBuilder.buildDatabase(context, false);
			List<Point> points = database.getPointDao().getPointsByCategory(query.second);
			database.close();

			// Stamps the requested tid onto each loaded point, so each point carries the fixed
			// category it was loaded for.
			for(Point point: points) {
				point.tid = ((Integer)query.first).intValue();
			}

			return new Pair<>(query.first, points);
		} else {
			return new Pair<>(query.first, new ArrayList<Point>());
		}
	}

	/**
	 * Keeps the tid and reduces the points to one entry per uid for the given language.
	 */
	private Pair filterPairPois(String language, Pair<Integer, List<Point>> pair) {
		return new Pair<Integer, List<Point>>(pair.first, pickPoisByLanguage(pair.second, language));
	}

	// Regions containing the location, used only when it lies outside the current map bounds.
	private RegionItem findRegionAt(LatLng location) {
		if(this.mapBounds != null && this.regionItems != null && location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			ArrayList found = new ArrayList();

			for(RegionItem item: this.regionItems) {
				// This test is true when the location is outside the current map bounds, because
				// any failed strict bound check counts. For bounds from latitude 37 to 38, a
				// location at 39 passes, and regions are then tested; a location at 37.5 inside
				// the longitude range skips every region.
				if(!(this.mapBounds.getNorthEast().getLongitude() > longitude) || !(longitude > this.mapBounds.getSouthWest().getLongitude()) || !(latitude > this.mapBounds.getSouthWest().getLatitude()) || !(latitude < this.mapBounds.getNorthEast().getLatitude())) {
					if(item.c2 < latitude && latitude < item.c4 && longitude > item.c1 && longitude < item.c3) {
						new StringBuilder("Find: ").append(item.name);
						found.add(item);
					}
				}
			}

			// When several regions contain the location, they are sorted ascending by the
			// comparator and the first one is returned.
			if(found.size() > 1) {
				Collections.sort(found, new Comparator<RegionItem>() {
					public int compare(RegionItem first, RegionItem second) {
						return Double.valueOf(first.s_mb.a).compareTo(Double.valueOf(second.s_mb.a));
					}
				});
				return (RegionItem)found.get(0);
			} else {
				// A new RegionItem is returned instead of null when nothing matches, because a map
				// stage cannot emit null.
				return found.size() == 1?(RegionItem)found.get(0):new RegionItem();
			}
		} else {
			return new RegionItem();
		}
	}

	/**
	 * Runs on the main thread, at the end of the location chain started in the constructor.
	 */
	private void showRegion(RegionItem region) {
		this.callback.showSelectedRegion(region);
	}

	/**
	 * Delegates to PlaceUtil.addCoordinate, giving it the original query text, as the last step of
	 * search.
	 */
	private List appendCoordinatePoint(String query, List pois) {
		return PlaceUtil.addCoordinate(pois, query);
	}

	private void setFilteredAttractions(List<Point> pois) {
		// An empty selection keeps the previous filteredAttractions, but the list is refreshed
		// anyway.
		if(pois.size() != 0) {
			this.filteredAttractions = pois;
		}

		new StringBuilder("Filter Attractions: ").append(this.filteredAttractions.size());
		this.callback.refreshList();
	}

	private void checkGraphAndDeleteArchive(final File archive, Boolean unzipped) {
		// Runs only after a successful unzip, so a failed extraction leaves the archive in place.
		// The result of isGraphValid is not used.
		if(unzipped) {
			this.mapManager.isGraphValid();
			archive.delete();
		}
	}

	private void updateAdTracking(Boolean limitTracking) {
		// Stores the inverse of the limit flag. Analytics collection is switched off when tracking
		// is limited, and nothing here switches it back on.
		Preferences.setBoolean("is_ad_tracking_enabled", !limitTracking.booleanValue());
		if(limitTracking) {
			FirebaseAnalytics.getInstance(this.context).setAnalyticsCollectionEnabled(false);
		}
	}

	/**
	 * The chain has no observeOn, so updateAdTracking and its Firebase call run on the io thread.
	 * The advertising-id lookup blocks, which is why it runs off the main thread.
	 */
	public final void checkAdTracking() {
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, Boolean>) this::checkLimitAdTracking);
		this.disposables.add(source.subscribe((Consumer<Boolean>) this::updateAdTracking, (Consumer<Throwable>) MainModel::logPlayServicesError));
	}

	/**
	 * Returns the mid of the first primary menu. If there are no regions or no primary menu, it
	 * returns null, which RxJava 2 rejects in a map stage, so loadAttractions then ends in
	 * logLoadAllAttractionsError.
	 */
	private String loadPrimaryCategoryId(Boolean ignored) {
		if(this.mapManager.hasRegions) {
			AppDatabase database = AppDatabaseBuilder.buildDatabase(this.context, false);
			List<ListMenu> menus = database.getListMenuDao().getPrimaryListMenus();
			database.close();
			new StringBuilder("Result size: ").append(menus.size());
			if(menus.size() > 0) {
				return menus.get(0).mid;
			}
		}

		return null;
	}

	private List<Point> loadPoisByCategory(String mid, Boolean ignored) {
		return queryPoisByCategory(mid);
	}

	private List<Point> selectPoisForLanguage(String language, List<Point> pois) {
		return pickPoisByLanguage(pois, language);
	}

	private List<Point> filterAttractionsForLanguage(String language, List<Point> pois) {
		return pickPoisByLanguage(pois, language);
	}

	/**
	 * The language is read once, when the call is made, so a language change during the load does
	 * not affect it. The result replaces allPois wholesale.
	 */
	public final void searchAndPublish(String mid, final String title) {
		final String language = AppLanguage.getSavedLanguage();
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, List<Point>>) ignored -> loadPoisByCategory(mid, ignored))
			.map((Function<List<Point>, List<Point>>) pois -> selectPoisForLanguage(language, pois))
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<List<Point>>) pois -> publishAllPois(pois, title), (Consumer<Throwable>) MainModel::logLoadPoisError));
	}

	/**
	 * Replacing attractions also resets filteredAttractions to a copy of it, so any earlier
	 * category selection is dropped until loadSelectedAttractions runs again.
	 */
	private void setAttractions(List<Point> pois) {
		attractions = pois;
		snapshotAttractions();
		new StringBuilder("All attractions size: ").append(attractions.size());
		this.callback.refreshList();
	}

	/**
	 * Besides the list, the markers and the category title are updated, because allPois feeds the
	 * map through getScreenPois(false).
	 */
	private void publishAllPois(List<Point> pois, String title) {
		this.allPois = pois;
		new StringBuilder("All pois size: ").append(pois.size());
		this.callback.refreshList();
		this.callback.refreshMarkers();
		this.view.showCategoryTitle(title);
	}

	/**
	 * Makes a shallow copy: later reassignments of attractions do not affect it, but the Point
	 * objects are shared.
	 */
	public final void snapshotAttractions() {
		filteredAttractions = new ArrayList<>(this.attractions);
	}

	private List<Point> queryPoisByCategory(String mid) {
		// A null mid comes from loadPrimaryCategoryId when there is no default menu; it yields an
		// empty list rather than a query.
		if(mid != null && mapManager.hasRegions) {
			AppDatabase database = AppDatabaseBuilder.buildDatabase(context, false);
			List<Point> pois = database.getPointDao().getPointsByCategory(mid);
			database.close();
			return pois;
		}

		return new ArrayList<>();
	}

	private Boolean checkLimitAdTracking(Boolean ignored) {
		return Boolean.valueOf(isLimitAdTrackingEnabled());
	}

	/**
	 * Like every step of copyResources, this runs on the io thread, so the callback is invoked off
	 * the main thread. Its boolean result is passed to the next copy step, which ignores it.
	 */
	private Boolean notifyPicsArchiveCopied(Boolean ignored) {
		return Boolean.valueOf(this.callback.onPicsArchiveReady());
	}

	/**
	 * Each delete step of removeRegion ignores the previous step's boolean. Only the last step's
	 * result reaches markRegionRemoved, which ignores it too.
	 */
	private Boolean deleteAssetFile(String regionId, Boolean ignored) {
		return Boolean.valueOf(this.mapManager.deleteAssetFile(regionId));
	}

	private Boolean notifyBigPicsArchiveCopied(Boolean ignored) {
		return Boolean.valueOf(this.callback.onBigPicsArchiveReady());
	}

	private Boolean notifyDatabaseCopied(Boolean ignored) {
		return Boolean.valueOf(this.callback.onDatabaseCopied());
	}

	private Boolean notifyManifestCopied(Boolean ignored) {
		return Boolean.valueOf(this.callback.onManifestCopied());
	}

	private Boolean deleteGraphFiles(String regionId, Boolean ignored) {
		return Boolean.valueOf(this.mapManager.deleteGraphFiles(regionId));
	}

	private Boolean notifyGraphArchiveCopied(Boolean ignored) {
		return Boolean.valueOf(this.callback.onGraphArchiveReady());
	}

	private Boolean notifyMapboxCopied(Boolean ignored) {
		return Boolean.valueOf(this.callback.onMapboxCopied());
	}

	/**
	 * The picture and graph archives are copied to external app storage, where extractPictures and
	 * extractGraphArchive later look for them. The mapbox file and the manifest go to internal
	 * storage.
	 */
	private Boolean copyBigPicsArchive(Boolean ignored) {
		OfflineMapUtil mapManager = this.mapManager;
		mapManager.copyAssetToFile("map/" + AppPaths.getBigPicsZipName(), new File(mapManager.context.getExternalFilesDir((String)null), AppPaths.getBigPicsZipName()));
		return Boolean.valueOf(true);
	}

	private Boolean copyGraphArchive(Boolean ignored) {
		OfflineMapUtil mapManager = this.mapManager;
		mapManager.copyAssetToFile("map/" + AppPaths.getGraphZipName(), new File(mapManager.context.getExternalFilesDir((String)null), AppPaths.getGraphZipName()));
		return Boolean.valueOf(true);
	}

	private Boolean copyPicsArchive(Boolean ignored) {
		OfflineMapUtil mapManager = this.mapManager;
		mapManager.copyAssetToFile("map/" + AppPaths.getPicsZipName(), new File(mapManager.context.getExternalFilesDir((String)null), AppPaths.getPicsZipName()));
		return Boolean.valueOf(true);
	}

	private Boolean copyMapbox(Boolean ignored) {
		OfflineMapUtil mapManager = this.mapManager;
		mapManager.copyAssetToFile("map/" + AppPaths.getActiveMapboxName(), new File(mapManager.context.getFilesDir(), AppPaths.getActiveMapboxName()));
		return Boolean.valueOf(true);
	}

	private Boolean copyActiveDatabase(Boolean ignored) {
		// The asset name comes from the encoded active app id. With no active id stored, the
		// encoded empty string is used.
		mapManager.copyAssetToFile("map/" + AppPaths.encodeId(Preferences.getString2("active_app_id", "")) + ".sqlite", AppPaths.getActiveDbFile());
		return Boolean.valueOf(true);
	}

	private Boolean copyManifest(Boolean ignored) {
		OfflineMapUtil mapManager = this.mapManager;
		mapManager.copyAssetToFile("map/" + AppPaths.getJsonFileName(), new File(mapManager.context.getFilesDir(), AppPaths.getJsonFileName()));
		return Boolean.valueOf(true);
	}

	private HashSet<Integer> loadSelectedPoiIds(Boolean ignored) {
		// An empty selectedCategoryIds set skips the database entirely and produces an empty id
		// set, which setFilteredAttractions then ignores.
		if(this.mapManager.hasRegions && this.selectedCategoryIds.size() > 0) {
			AppDatabase database = AppDatabaseBuilder.buildDatabase(this.context, false);
			WikiCategoryDao dao = database.getWikiCategoryDao();
			HashSet<Integer> ids = this.selectedCategoryIds;
			// The uids of the found wiki categories become the set of point uids matched by
			// selectPoisByUids. Duplicates collapse in the HashSet.
			List<WikiCategory> found = dao.findWikiCategories(ids.toArray(new Integer[ids.size()]));
			database.close();

			ArrayList<Integer> uids = new ArrayList<>();
			for(WikiCategory category: found) {
				uids.add(Integer.valueOf(category.uid));
			}

			return new HashSet<>(uids);
		} else {
			return new HashSet<>();
		}
	}

	private List<WikiCategoryName> loadCategoriesFromDb(Boolean ignored) {
		if(this.mapManager.hasRegions) {
			AppDatabase database = AppDatabaseBuilder.buildDatabase(this.context, false);
			List<WikiCategoryName> names = database.getWikiCategoryNameDao().getWikiCategoryNames();
			database.close();
			return names;
		} else {
			// Without regions this returns null. RxJava 2 rejects a null from a map stage, so
			// loadAttractionCategories then ends in logAttractionCategoriesError.
			return null;
		}
	}

	private List<Point> selectPoisByUids(HashSet<Integer> uids) {
		ArrayList<Point> selected = new ArrayList<>();

		for(Point poi: attractions) {
			// Only points already in attractions can be selected, so loadAttractions must have
			// finished first for any match.
			if(uids.contains(poi.uid)) {
				selected.add(poi);
			}
		}

		return selected;
	}

	private List<ListMenu> sortCategories(List<ListMenu> menus) {
		// Sorts the given list in place by localized name. String.compareTo is case-sensitive, so
		// "Zoo" sorts before "art".
		Collections.sort(menus, new Comparator<ListMenu>() {
			public int compare(ListMenu first, ListMenu second) {
				return ListMenu.getLocalizedName(first).compareTo(ListMenu.getLocalizedName(second));
			}
		});
		return menus;
	}

	// Keeps one entry per uid: the first one in the given language, "default" or "en", else the last one.
	private static List<Point> pickPoisByLanguage(List<Point> pois, String language) {
		new StringBuilder("[Model] Total pois: ").append(pois.size());
		// Points are grouped by uid in a HashMap, so the output follows hash order, not input
		// order.
		HashMap<Integer, ArrayList<Point>> byUid = new HashMap<>();
		for(Point poi: pois) {
			ArrayList<Point> sameUid = byUid.get(poi.uid);
			if(sameUid == null) {
				sameUid = new ArrayList<>();
			}
			sameUid.add(poi);
			byUid.put(poi.uid, sameUid);
		}
		new StringBuilder("[Model] Unique serverIds: ").append(byUid.size());
		ArrayList<Point> result = new ArrayList<>();
		for(Map.Entry<Integer, ArrayList<Point>> entry: byUid.entrySet()) {
			int index = 0;
			for(Point poi: entry.getValue()) {
				// The three conditions are combined with OR, so the first entry matching any of
				// them wins. For uid 7 with entries [fr, en, ru] and language ru, the en entry is
				// kept. For uid 9 with [fr, it] and language ru, nothing matches and the last
				// entry, it, is kept.
				if(poi.lang.equals(language) || poi.lang.equals("default") || poi.lang.equals("en")) {
					result.add(poi);
					break;
				}
				if(index == entry.getValue().size() - 1) {
					result.add(poi);
				}
				index++;
			}
		}
		return result;
	}

	private void showPlacePois(int tid, List<Point> pois) {
		// An empty result is reported as an analytics Error event, keyed by the active app id with
		// the requested id as its value. The list is still passed to showPois.
		if(pois == null || pois.size() == 0) {
			JsonObject object = new JsonObject();
			object.addProperty(Preferences.getString2("active_app_id", ""), Integer.valueOf(tid));
			Analytics.trackEvent("Error", new Gson().toJson(object));
		}
		this.callback.showPois(pois);
	}

	private void showRoute(GHResponse response) {
		this.callback.showRouteResult(response);
	}

	/**
	 * Deletes only after a successful unzip, so a failed extraction leaves the archive on disk.
	 */
	private static void deleteArchive(File archive, Boolean unzipped) {
		if(unzipped) {
			archive.delete();
		}
	}

	private void notifyLoadCompleted(Boolean ignored) {
		this.callback.onDataLoaded();
	}

	private void markRegionRemoved(String regionId, boolean showDialog, Boolean ignored) {
		// When the removed region is the active one, it is cleared before the saved list is
		// rewritten, so nothing keeps pointing at it.
		if(regionId.equals(Preferences.getString2("active_app_id", ""))) {
			Preferences.setString("active_app_name", "");
			Preferences.setString("active_app_id", "");
		}
		RegionItem[] savedRegions = StoredData.getSavedCities();
		List<RegionItem> regions = new ArrayList<>(Arrays.asList(savedRegions));
		// Only the first saved region with this id is flagged. It stays in the saved list with
		// isRemoved set rather than being dropped.
		for(RegionItem region: regions) {
			if(region.id.equals(regionId)) {
				region.isRemoved = true;
				break;
			}
		}
		// The whole list, including the flag, is written back as JSON under saved_cities.
		Preferences.setString("saved_cities", new Gson().toJson(regions));
		if(showDialog) {
			this.view.showInfoDialog("Removing completed");
		}
	}

	private static void logAttractionCategoriesError(Throwable error) {
		Log.e("MainModel", "Load attractions cat: " + error.getLocalizedMessage());
	}

	private void setAttractionCategories(ArrayList<WikiCategoryName> cats) {
		new StringBuilder("Attraction cats size: ").append(cats.size());
		this.attractionCategories = cats;
		this.callback.showCategories(cats);
	}

	private static boolean containsPoi(Point[] pois, int uid) {
		// A linear scan by uid. excludeFavorites calls it once per point, so the cost grows with
		// points times favourites.
		for(Point poi: pois) {
			if(poi.uid.intValue() == uid) {
				return true;
			}
		}
		return false;
	}

	private Boolean extractPicturesArchive(File archive, Boolean ignored) throws IOException {
		// Unzips into a folder named after the active app id inside internal storage, which is
		// where createRoundedIcons reads the icon images.
		return ZipUtil.unzip(archive, new File(this.context.getFilesDir(), AppPaths.getActiveAppId()).getCanonicalPath());
	}

	private Boolean deleteDownloadedMap(String regionId, Boolean ignored) {
		return Boolean.valueOf(OfflineMapUtil.deleteOfflineFile(regionId));
	}

	private List searchPlaces(String query, String ignored) {
		PlaceUtil helper = this.searchHelper;
		String language = AppLanguage.getSavedLanguage();
		AppDatabase database = AppDatabaseBuilder.buildDatabase(helper.context, false);
		ArrayList words = PlaceUtil.splitWords(query);
		new StringBuilder("queryByWords= ").append(words);
		String[] values;
		// Only the six listed languages get the single prefix-match query; every other language
		// goes through PlaceUtil.buildSearchQueries.
		if(!language.equals("en") && !language.equals("de") && !language.equals("es") && !language.equals("fr") && !language.equals("pt")
				&& !language.equals("it")) {
			values = PlaceUtil.buildSearchQueries(words);
		} else {
			// Needs at least one word, because an empty word list throws
			// IndexOutOfBoundsException. For ["old", "town"], values[0] goes from "old*" to "
			// old*town*"; a third word "gate" gives "  old*town*gate*".
			values = new String[]{(String) words.get(0) + "*"};
			for(int index = 1; index < words.size(); index++) {
				values[0] = " " + values[0] + (String) words.get(index) + "*";
			}
			new StringBuilder("queryValues= ").append(values[0]);
		}
		List<VirtualPoint> found = database.getVirtualPointDao().searchByTitle(values);
		new StringBuilder("search result count = ").append(found.size());
		database.close();
		return PlaceUtil.toPlaces(found);
	}

	private List appendAddresses(String query, List results) {
		PlaceUtil helper = this.searchHelper;
		ArrayList words = PlaceUtil.splitWords(query);
		new StringBuilder("queryByWords= ").append(words);
		// The address query is always built in prefix-match form, whatever the language, by the
		// same loop as in searchPlaces.
		String[] values = {(String) words.get(0) + "*"};
		for(int index = 1; index < words.size(); index++) {
			values[0] = " " + values[0] + (String) words.get(index) + "*";
		}
		AppDatabase database = AppDatabaseBuilder.buildDatabase(helper.context, false);
		List<Address> addresses = database.getAddressDao().searchAddresses(values);
		database.close();
		// Address results are appended to the list produced by searchPlaces, which is modified in
		// place and returned.
		results.addAll(PlaceUtil.toPlacesFromSearch(addresses));
		return results;
	}

	private static ArrayList<Point> excludeFavorites(List<Point> pois) {
		ArrayList<Point> result = new ArrayList<>();
		// Favourites are read once per call, and every point is checked against that snapshot.
		Point[] favorites = StoredData.getFavorites();
		for(Point poi: pois) {
			if(!containsPoi(favorites, poi.uid.intValue())) {
				result.add(poi);
			}
		}
		return result;
	}

	private void storeCategoryPois(Pair pair) {
		String.format(Locale.getDefault(), "For tid '%d' we found %d points", pair.first,
				Integer.valueOf(((List) pair.second).size()));
		// Tids other than the seven fixed ids are dropped. The list is refreshed once per stored
		// category, so a full load refreshes it up to seven times.
		switch((Integer) pair.first) {
			case 8:
				category8Pois = (List) pair.second;
				break;
			case 18:
				category18Pois = (List) pair.second;
				break;
			case 19:
				category19Pois = (List) pair.second;
				break;
			case 20:
				category20Pois = (List) pair.second;
				break;
			case 51:
				category51Pois = (List) pair.second;
				break;
			case 103:
				category103Pois = (List) pair.second;
				break;
			case 105:
				category105Pois = (List) pair.second;
				break;
			default:
				break;
		}
		this.callback.refreshList();
	}

	private void showProgress(Integer progress) {
		new StringBuilder("Progress: ").append(progress);
		this.callback.showProgressValue(progress.intValue());
	}

	private void onProgressError(Throwable error) {
		new StringBuilder("Error: ").append(error.getLocalizedMessage());
		// On any polling error the progress is shown as 100. The repeating chain ends there, so
		// polling stops until startProgressPolling is called again.
		this.callback.showProgressValue(100);
	}

	private static void logRoundedIconsError(Throwable error) {
		new StringBuilder("Rounded icons create error: ").append(error.getLocalizedMessage());
	}

	private Boolean deletePictureFiles(String regionId, Boolean ignored) {
		return Boolean.valueOf(this.mapManager.deletePictureFiles(regionId));
	}

	private GHResponse buildRoute(Boolean ignored) {
		RouteCalculator calculator = this.routingHelper;
		Route from = this.routes.from;
		Route to = this.routes.to;
		String profile;
		// Every mode other than Car is routed with the foot profile.
		if(StoredData.getRouteProfile() == RouteSelection.TravelMode.Car) {
			profile = "car";
		} else {
			profile = "foot";
		}

		return calculator.calculateRoute(from, to, profile);
	}

	private Boolean loadRoutingGraph(Boolean ignored) {
		RouteCalculator calculator = this.routingHelper;
		// A new GraphHopper is built and loaded from disk for every route request. Contraction
		// hierarchies are disabled, so routing does not depend on prepared CH data for the chosen
		// profile.
		calculator.graphHopper = new GraphHopper();
		calculator.graphHopper = calculator.graphHopper.forMobile();
		calculator.graphHopper.setCHEnabled(false);
		File graphFolder = new File(calculator.context.getFilesDir(), AppPaths.getOfflineMapGhName());
		graphFolder.list();
		String path = graphFolder.getAbsolutePath();
		calculator.graphHopper.load(path);
		return Boolean.valueOf(true);
	}

	private void ensureDataReady(Boolean ignored) {
		// Runs on the main thread after the last copy. The copy results are ignored, and success
		// is judged only by isAllReady.
		if(!mapManager.isAllReady()) {
			callback.onMapCopyFailed();
		}
	}

	/**
	 * The id is passed to showPlacePois as well, so an empty result can be reported with the id it
	 * was loaded for. Failures go to reportError, which also sends an analytics event.
	 */
	public final void loadPlace(final int id) {
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, List<Point>>) ignored -> loadPoisByUid(id, ignored))
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<List<Point>>) pois -> showPlacePois(id, pois), (Consumer<Throwable>) MainModel::reportError));
	}

	private List<Point> loadPoisByUid(int id, Boolean ignored) {
		if(this.mapManager.hasRegions) {
			AppDatabase database = AppDatabaseBuilder.buildDatabase(this.context, false);
			// One uid can match several rows, one per language, so the whole list is passed on
			// without per-language filtering.
			List<Point> pois = database.getPointDao().getPointsByUid(id);
			database.close();
			return pois;
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Stages run in a fixed order: primary menu id, its points, one point per uid for the saved
	 * language, then bestAttractions is built as a side effect, before attractions is replaced on
	 * the main thread.
	 */
	public final void loadAttractions() {
		final String language = AppLanguage.getSavedLanguage();
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, String>) this::loadPrimaryCategoryId)
			.map((Function<String, List<Point>>) this::queryPoisByCategory)
			.map((Function<List<Point>, List<Point>>) pois -> filterAttractionsForLanguage(language, pois))
			.map((Function<List<Point>, List<Point>>) this::buildBestAttractions)
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<List<Point>>) this::setAttractions, (Consumer<Throwable>) MainModel::logLoadAllAttractionsError));
	}

	/**
	 * loadCategories has no observeOn, so this assignment happens on the io thread.
	 */
	private void setCategories(List<ListMenu> cats) {
		this.categories = cats;
		new StringBuilder("All cats size: ").append(this.attractions.size());
	}

	private Boolean extractToInternalStorage(File archive, Boolean ignored) throws IOException {
		// The graph archive is unzipped directly into the root of internal storage, where
		// loadRoutingGraph looks for its folder.
		return ZipUtil.unzip(archive, this.context.getFilesDir().getCanonicalPath());
	}

	private List<ListMenu> loadAllCategories(Boolean ignored) {
		if(this.mapManager.hasRegions) {
			AppDatabase database = AppDatabaseBuilder.buildDatabase(this.context, false);
			List<ListMenu> menus = database.getListMenuDao().getAllListMenus();
			database.close();
			return menus;
		} else {
			return null;
		}
	}

	public final void clearPois() {
		// A new list is assigned rather than clearing the old one, so lists already returned by
		// getScreenPois are unaffected.
		this.allPois = new ArrayList<>();
	}

	private Boolean createRoundedIconsUnless(boolean skipIcons, Boolean ignored) {
		// skipIcons is the bigPictures flag from extractPictures, so big-picture extraction
		// returns true without drawing anything.
		return Boolean.valueOf(createRoundedIcons(skipIcons));
	}

	private static void ignoreResult(Boolean ignored) {
	}

	private static void logCategoriesError(Throwable error) {
		Log.e("MainModel", error.getLocalizedMessage());
	}

	private Boolean generateRoundedIcons(Boolean ignored) {
		return Boolean.valueOf(createRoundedIcons(false));
	}

	// Draws every icon of the "204" folder as a circle with a coloured border into the "rounded" folder.
	private boolean createRoundedIcons(boolean skip) {
		if(skip) {
			return true;
		} else {
			File appFolder = new File(this.context.getFilesDir(), AppPaths.getActiveAppId());
			// The output folder is created before drawing. Icons whose source folder does not
			// exist are simply not drawn, and the method still returns true.
			File roundedFolder = new File(appFolder, "/rounded/");
			if(!roundedFolder.isDirectory()) {
				roundedFolder.mkdirs();
			}

			File[] icons = new File(appFolder, "204/").listFiles();
			if(icons != null) {
				for(File icon: icons) {
					// Converts 68 dp to pixels for the current screen, for example 136 px at a
					// density of 2.0.
					int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68.0F, this.context.getResources().getDisplayMetrics());

					try {
						// decodeFile returns null for a file that is not an image. The scaling
						// call then throws, the catch below skips that file, and the other icons
						// are still drawn.
						Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(icon.getCanonicalPath()), size, size, false);
						// The file name without its extension is used as a point uid to pick the
						// border colour, which depends on attractions already being loaded.
						int borderColor = this.getPoiColor(icon.getName().replaceAll(".jpg", ""));
						// The scaled bitmap is already size by size, so side equals size and the
						// crop below takes the whole image.
						int side = Math.min(scaled.getWidth(), scaled.getHeight());
						Bitmap rounded = Bitmap.createBitmap(side, side, scaled.getConfig());
						Canvas canvas = new Canvas(rounded);
						Bitmap square = Bitmap.createBitmap(scaled, 0, 0, side, side);
						Paint fillPaint = new Paint();
						fillPaint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
						fillPaint.setAntiAlias(true);
						canvas.drawCircle((float)(side / 2), (float)(side / 2), (float)side / 2.0F, fillPaint);
						Paint borderPaint = new Paint();
						borderPaint.setColor(borderColor);
						borderPaint.setStyle(Paint.Style.STROKE);
						borderPaint.setAntiAlias(true);
						borderPaint.setStrokeWidth(7.0F);
						// A stroke is centred on its path, so a 7 px border at radius (side − 7) /
						// 2 ends exactly at the edge. For side 136, the radius is 64.5 and the
						// outer edge is at 68.
						canvas.drawCircle((float)(side / 2), (float)(side / 2), ((float)side - 7.0F) / 2.0F, borderPaint);
						File output = new File(appFolder, "rounded/" + icon.getName());
						FileOutputStream stream = new FileOutputStream(output);
						// The rounded icon keeps the source file name but is written as PNG, for
						// which Android ignores the quality value.
						rounded.compress(Bitmap.CompressFormat.PNG, 90, stream);
						stream.close();
					} catch (Exception error) {
						new StringBuilder("Can\'t transform icon: ").append(error.getLocalizedMessage());
					}
				}
			}

			return true;
		}
	}

	// Yellow for attractions rated above 100, white otherwise.
	private int getPoiColor(String uid) {
		for(Point poi: this.attractions) {
			// Only the first attraction with this uid decides the colour. Before loadAttractions
			// has finished, every icon gets the white border.
			if(!String.valueOf(poi.uid).equals(uid)) {
				continue;
			}
			if(poi.rating != null && poi.rating.intValue() > 100) {
				return -256;
			}
			break;
		}

		return -1;
	}

	// Stores up to 20 copies of the best rated attractions and passes the input list on unchanged.
	private List<Point> buildBestAttractions(List<Point> pois) {
		ArrayList<Point> best = new ArrayList<>();
		for(Point poi: pois) {
			// Only ratings above 1 qualify. Clones are used, so setting tid does not change the
			// points that go on into attractions.
			if(poi.rating != null && poi.rating.intValue() > 1) {
				Point copy = poi.clone();
				if(copy != null) {
					copy.tid = -25;
					best.add(copy);
				}
			}
		}

		// Reversing the comparator sorts by descending rating. Ratings cannot be null here because
		// of the filter above.
		Collections.sort(best, Collections.reverseOrder(new Comparator<Point>() {
			public int compare(Point first, Point second) {
				Integer firstRating = first.rating;
				Integer secondRating = second.rating;
				return firstRating == null && secondRating == null?0:(secondRating == null?1:(firstRating == null?-1:firstRating.compareTo(secondRating)));
			}
		}));
		// With 35 qualifying points, the 20 highest-rated are kept. subList returns a view backed
		// by the sorted list.
		this.bestAttractions = best.size() > 20 ? best.subList(0, 20) : best;
		new StringBuilder("Total best attractions: ").append(this.bestAttractions.size());
		return pois;
	}

	private String readAssetFile(String fileName) {
		BufferedReader reader = null;

		try {
			StringBuilder builder = new StringBuilder();
			InputStream stream = this.context.getAssets().open(fileName);
			reader = new BufferedReader(new InputStreamReader(stream));
			// Lines are joined with a single newline and no trailing newline, so "\r\n" endings
			// and a final line break are not preserved.
			boolean firstLine = true;
			while(true) {
				String line = reader.readLine();
				if(line == null) {
					return builder.toString();
				}

				if(firstLine) {
					firstLine = false;
				} else {
					builder.append('\n');
				}

				builder.append(line);
			}
		} catch (IOException readError) {
			// Read failures become unchecked exceptions, so a missing asset propagates out of the
			// constructor.
			throw new RuntimeException(readError);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException closeError) {
				}
			}
		}
	}

	private static void logPlayServicesError(Throwable error) {
		Log.e("MainModel", error.getLocalizedMessage());
	}

	private static void logLoadAllAttractionsError(Throwable error) {
		Log.e("MainModel", "Load all attractions: " + error.getLocalizedMessage());
	}

	private void showSearchResults(List results) {
		SearchFragment fragment = this.view.findSearchFragment();
		if(fragment != null) {
			fragment.showResults(results);
		}
	}

	private static void logLoadPoisError(Throwable error) {
		Log.e("MainModel", error.getLocalizedMessage());
	}

	private static void logCategoryPoisError(Throwable error) {
		Log.e("MainModel", "L: " + error.getLocalizedMessage());
	}

	private static Iterable asIterable(List list) {
		return list;
	}

	private void onRemoveError(Throwable error) {
		new StringBuilder("Removing error: ").append(error);
		this.view.showErrorDialog("Removing completed with error");
	}

	private static void logFilterError(Throwable error) {
		Log.e("MainModel", "Filter Attractions: " + error.getLocalizedMessage());
	}

	private static void reportError(Throwable error) {
		Log.e("MainModel", error.getLocalizedMessage());
		JsonObject object = new JsonObject();
		object.addProperty("MainModel", Preferences.getString2("active_app_id", ""));
		Analytics.trackEvent("Error", new Gson().toJson(object));
	}

	private static void logMapError(Throwable error) {
		Log.e("MainModel", error.getLocalizedMessage());
	}

	private void onCopyError(Throwable error) {
		new StringBuilder("Resources copied with error: ").append(error.getLocalizedMessage());
		this.callback.onMapCopyFailed();
	}

	private static ArrayList<Point> favoritePois() {
		return new ArrayList<>(Arrays.asList(StoredData.getFavorites()));
	}

	private void onRouteError(Throwable error) {
		Log.e("MainModel", "Route build error", error);
		this.callback.showRouteResult((GHResponse) null);
	}

	private static boolean isLimitAdTrackingEnabled() {
		AdvertisingIdClient.Info info;
		try {
			// Any Play services or IO failure leaves info null, and tracking is then treated as
			// not limited.
			info = AdvertisingIdClient.getAdvertisingIdInfo(Mapbox.getApplicationContext());
		} catch (GooglePlayServicesNotAvailableException notAvailable) {
			notAvailable.printStackTrace();
			info = null;
		} catch (GooglePlayServicesRepairableException repairable) {
			repairable.printStackTrace();
			info = null;
		} catch (IOException ioError) {
			ioError.printStackTrace();
			info = null;
		}
		if(info != null) {
			return info.isLimitAdTrackingEnabled();
		}
		return false;
	}

	public final void calculateRoute() {
		Route from = this.routes.from;
		Route to = this.routes.to;
		// Endpoint checks run synchronously on the calling thread and change the shared
		// RouteSelection in place. An off-map start is replaced by the first attraction, which
		// needs at least one loaded attraction.
		if(!this.callback.isLocationOnMap(new LatLng(from.lat, from.lng))) {
			if(attractions.size() <= 0) {
				this.view.showMessage(this.context.getString(R.string.location_is_not_on_the_map));
				return;
			}
			this.view.showMessage(this.context.getString(R.string.location_is_not_on_the_map_changed));
			Point first = attractions.get(0);
			from.lat = first.lat;
			from.lng = first.lng;
			from.name = first.name;
		}
		if(!this.callback.isLocationOnMap(new LatLng(to.lat, to.lng))) {
			// An off-map destination needs at least two attractions and is replaced by the last
			// one. With five attractions and both ends off the map, the route runs from
			// attractions[0] to attractions[4].
			if(attractions.size() <= 1) {
				this.view.showMessage(this.context.getString(R.string.location_is_not_on_the_map));
				return;
			}
			this.view.showMessage(this.context.getString(R.string.location_is_not_on_the_map_changed));
			List<Point> pois = attractions;
			Point last = pois.get(pois.size() - 1);
			to.lat = last.lat;
			to.lng = last.lng;
			to.name = last.name;
		}
		// Loading the graph and routing both run on the io thread. A failure in either reaches
		// onRouteError, which passes a null response to the screen.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, Boolean>) this::loadRoutingGraph)
			.map((Function<Boolean, GHResponse>) this::buildRoute)
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<GHResponse>) this::showRoute, (Consumer<Throwable>) this::onRouteError));
	}

	public final void removeRegion(String regionId) {
		// Asset, graph, pictures and downloaded map are deleted in that order. An exception in any
		// step skips the rest and the bookkeeping, and shows the error dialog instead.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, Boolean>) ignored -> deleteAssetFile(regionId, ignored))
			.map((Function<Boolean, Boolean>) ignored -> deleteGraphFiles(regionId, ignored))
			.map((Function<Boolean, Boolean>) ignored -> deletePictureFiles(regionId, ignored))
			.map((Function<Boolean, Boolean>) ignored -> deleteDownloadedMap(regionId, ignored))
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<Boolean>) result -> markRegionRemoved(regionId, true, result), (Consumer<Throwable>) this::onRemoveError));
	}

	public final WikiCategoryName findAttractionCategory(int id) {
		// Returns null when no category has the id, including before loadAttractionCategories has
		// finished.
		for(WikiCategoryName category: attractionCategories) {
			if(id == category.id) {
				return category;
			}
		}
		return null;
	}

	public final void copyResources() {
		// Asset copies alternate with calls that tell the screen; every result is discarded by the
		// next copy, and the final outcome is judged by ensureDataReady.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, Boolean>) this::copyManifest)
			.map((Function<Boolean, Boolean>) this::notifyManifestCopied)
			.map((Function<Boolean, Boolean>) this::copyMapbox)
			.map((Function<Boolean, Boolean>) this::notifyMapboxCopied)
			.map((Function<Boolean, Boolean>) this::copyActiveDatabase)
			.map((Function<Boolean, Boolean>) this::notifyDatabaseCopied)
			.map((Function<Boolean, Boolean>) this::copyPicsArchive)
			.map((Function<Boolean, Boolean>) this::notifyPicsArchiveCopied)
			.map((Function<Boolean, Boolean>) this::copyGraphArchive)
			.map((Function<Boolean, Boolean>) this::notifyGraphArchiveCopied)
			.map((Function<Boolean, Boolean>) this::copyBigPicsArchive)
			.map((Function<Boolean, Boolean>) this::notifyBigPicsArchiveCopied)
			.observeOn(AndroidSchedulers.mainThread());
		// An exception in any copy or notification skips the remaining steps and calls
		// onCopyError, which reports the same failure callback as a failed readiness check.
		this.disposables.add(source.subscribe((Consumer<Boolean>) this::ensureDataReady, (Consumer<Throwable>) this::onCopyError));
	}

	public final void search(String query) {
		// Each call starts an independent chain and earlier searches are not cancelled, so results
		// arrive in completion order and the last to finish is the one shown.
		Flowable resultSource = Flowable.just(query).subscribeOn(Schedulers.io())
			.map((Function<String, List>) text -> searchPlaces(query, text))
			.map((Function<List, List>) results -> appendAddresses(query, results))
			.map((Function<List, List>) results -> appendCoordinatePoint(query, results))
			.observeOn(AndroidSchedulers.mainThread());
		Flowable latestSource = resultSource.onBackpressureLatest();
		this.disposables.add(latestSource.subscribe((Consumer<List>) this::showSearchResults));
	}

	public final void extractPictures(boolean bigPictures) {
		// Big pictures and the small pictures come from different archives; only the small
		// pictures go on to build rounded icons.
		final File archive = bigPictures ? new File(this.context.getExternalFilesDir((String)null), AppPaths.getBigPicsZipName())
				: new File(this.context.getExternalFilesDir((String)null), AppPaths.getPicsZipName());
		// The && short-circuits, so a failed unzip skips icon drawing. The archive is then deleted
		// only when both steps return true.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, Boolean>) ignored -> extractPicturesArchive(archive, ignored))
			.map((Function<Boolean, Boolean>) unzipped -> unzipped && createRoundedIconsUnless(bigPictures, unzipped))
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<Boolean>) result -> deleteArchive(archive, result)));
	}

	/**
	 * The fetched string is saved as JSON and onDataLoaded is called whatever saveJson returns.
	 */
	public final void copyResourcesFor(String request) {
		MapManifest loader = new MapManifest(this.context);
		Observable source = Observable.just(request).subscribeOn(Schedulers.io());
		Observable fetched = source.map((Function<String, String>) loader::downloadString);
		Observable stored = fetched.map((Function<String, Boolean>) loader::saveJson).observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(stored.subscribe((Consumer<Boolean>) this::notifyLoadCompleted));
	}

	public final void loadSelectedAttractions() {
		// Category ids are turned into point uids in the database and then matched against the
		// attractions already in memory.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, HashSet<Integer>>) this::loadSelectedPoiIds)
			.map((Function<HashSet<Integer>, List<Point>>) this::selectPoisByUids)
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<List<Point>>) this::setFilteredAttractions, (Consumer<Throwable>) MainModel::logFilterError));
	}

	// Polls the download progress every 500 ms.
	public final void startProgressPolling() {
		// Clears the cancel flag. Calling this again while a poll is running starts a second,
		// independent poll.
		this.cancelled = false;
		TimeUnit unit = TimeUnit.MILLISECONDS;
		Observable ticks = Observable.timer(500L, unit).subscribeOn(Schedulers.io())
			.map((Function<Long, Integer>) this::queryDownloadProgress);
		// repeat resubscribes to the one-shot timer after each tick, giving a new progress value
		// every 500 ms. The poll ends only on an error or when disposables is disposed.
		Observable progressSource = ticks.repeat().observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(progressSource.subscribe((Consumer<Integer>) this::showProgress, (Consumer<Throwable>) this::onProgressError));
	}

	// Loads the points of the fixed category ids shown on the main map.
	public final void loadExtraCategoryPois() {
		final String language = AppLanguage.getSavedLanguage();
		Observable idSource = Observable.just(Arrays.asList(new Integer[]{Integer.valueOf(18), Integer.valueOf(19), Integer.valueOf(8),
				Integer.valueOf(51), Integer.valueOf(103), Integer.valueOf(105), Integer.valueOf(20)})).subscribeOn(Schedulers.io());
		// Flattens the single list into its seven ids, which are then handled one at a time in
		// list order.
		Function flattenMapper = (Function<List, Iterable>) MainModel::asIterable;
		Observable ids = idSource.flatMapIterable(flattenMapper);
		Function categoryMapper = (Function<Integer, ObservableSource>) this::fetchCategoryId;
		// Each id opens the database twice, once to find its menu mid and once to load its points.
		// fetchCategoryId returns a synchronous Observable.just, so results stay in id order.
		Observable categoryNames = ids.flatMap(categoryMapper);
		Observable poiSource = categoryNames
			.map((Function<Pair, Pair>) pair -> loadPoisForQuery(pair))
			.map((Function<Pair, Pair>) pair -> filterPairPois(language, pair))
			.observeOn(AndroidSchedulers.mainThread());
		// Each pair is stored as soon as it arrives. An error for one id ends the whole chain, so
		// the remaining categories are not stored.
		this.disposables.add(poiSource.subscribe((Consumer<Pair>) this::storeCategoryPois, (Consumer<Throwable>) MainModel::logCategoryPoisError));
	}

	public final void loadCategories() {
		// This chain has no observeOn, so the database work and setCategories both run on the io
		// thread.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, List<ListMenu>>) this::loadAllCategories)
			.map((Function<List<ListMenu>, List<ListMenu>>) this::sortCategories);
		this.disposables.add(source.subscribe((Consumer<List<ListMenu>>) this::setCategories, (Consumer<Throwable>) MainModel::logCategoriesError));
	}

	public final void extractGraphArchive() {
		final File archive = new File(this.context.getExternalFilesDir((String)null), AppPaths.getGraphZipName());
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, Boolean>) ignored -> extractToInternalStorage(archive, ignored))
			.observeOn(AndroidSchedulers.mainThread());
		// The graph is checked and the archive deleted only when the unzip reports success.
		this.disposables.add(source.subscribe((Consumer<Boolean>) result -> checkGraphAndDeleteArchive(archive, result)));
	}

	public final void buildRoundedIcons() {
		// Always draws the icons, unlike extractPictures, which skips them for big pictures.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, Boolean>) this::generateRoundedIcons)
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<Boolean>) MainModel::ignoreResult, (Consumer<Throwable>) MainModel::logRoundedIconsError));
	}

	public final void loadAttractionCategories() {
		// Names are loaded, ordered with the saved language first, then stored and sent to the
		// screen on the main thread.
		Observable source = Observable.just(Boolean.valueOf(true)).subscribeOn(Schedulers.io())
			.map((Function<Boolean, List<WikiCategoryName>>) this::loadCategoriesFromDb)
			.map((Function<List<WikiCategoryName>, ArrayList<WikiCategoryName>>) this::orderCategoriesByLanguage)
			.observeOn(AndroidSchedulers.mainThread());
		this.disposables.add(source.subscribe((Consumer<ArrayList<WikiCategoryName>>) this::setAttractionCategories, (Consumer<Throwable>) MainModel::logAttractionCategoriesError));
	}

	/**
	 * The model starts on Main. This class assigns it nowhere else.
	 */
	public enum Screen {
		Main,
		Attractions
	}

	public interface ViewCallback {
		/**
		 * The six copy notifications return booleans that are passed down copyResources, but no
		 * later step reads them.
		 */
		boolean onManifestCopied();

		boolean onDatabaseCopied();

		boolean onMapboxCopied();

		boolean onPicsArchiveReady();

		boolean onGraphArchiveReady();

		boolean onBigPicsArchiveReady();

		void onDataLoaded();

		void refreshMarkers();

		/**
		 * calculateRoute uses this to decide whether a route endpoint must be replaced by an
		 * attraction.
		 */
		boolean isLocationOnMap(LatLng location);

		void onMapCopyFailed();

		void showPois(List<Point> pois);

		/**
		 * Receives null when loading the graph or computing the route fails.
		 */
		void showRouteResult(GHResponse response);

		void showSelectedRegion(RegionItem region);

		void refreshList();

		/**
		 * Receives 100 when there is no tracked download, when it has finished, or when polling
		 * fails.
		 */
		void showProgressValue(int progress);

		void showCategories(ArrayList<WikiCategoryName> categories);
	}
}
