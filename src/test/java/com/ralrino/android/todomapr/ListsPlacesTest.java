/*
 * Drives the list and place screens under Robolectric by pressing the same views, menus and
 * dialogs a user would, then checks rows, toasts, started intents, the database and the default
 * shared preferences. Each test runs with a Geocoder whose name lookup always throws, AsyncTasks
 * that run inline, and a last-known GPS fix set before the test starts. Every helper that acts on
 * a screen idles the main looper afterwards, so queued results reach the list before it is read.
 * Coordinates go into the database as ints in millionths of a degree: for example, 40750000 is
 * read back as 40.75.
 */
package com.ralrino.android.todomapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** My Lists, List Details and My Places, run from Dashboard's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListsPlacesTest.GeocoderWithoutService.class)
public class ListsPlacesTest {

    /** The device's geocoder has no service behind it (else it waits 15 s and fails the same way). */
    @Implements(Geocoder.class)
    public static class GeocoderWithoutService {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            throw new IOException("Service not Available");
        }
    }



    /**
     * Runs before each test. The fix at 40.7455, -73.9901 is what the current-location test
     * expects to be saved and what the directions test expects as the start point.
     */
    @Before
    public void deviceState() {
        // AsyncTasks run at once; their results reach the screen when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7455);
        here.setLongitude(-73.9901);
        here.setTime(1000);
        // Tests that need no fix overwrite this with null for the same provider.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    // ---- My Lists ----

    @Test
    public void createdListOpensAndShowsItsItemCountWhileATakenNameIsRefused() {
        // The controller is kept so the screen can later be paused and resumed, which makes My
        // Lists reload its rows.
        ActivityController<TodoMaprMyListsActivity> c = fromDashboard(R.id.dashboard_mylists, TodoMaprMyListsActivity.class);
        TodoMaprListDetails details = newList(c.get(), "Groceries", "Milk", "Eggs");
        // The List Details title shows the list name after two leading spaces.
        assertEquals("  Groceries", ((TextView) details.findViewById(R.id.txtViewDetailsToDoList)).getText().toString());
        // Each row joins the list title and its item count, so "Groceries 2" means the list now
        // holds Milk and Eggs.
        TodoMaprMyListsActivity lists = c.pause().resume().get();
        assertEquals(Arrays.asList("Groceries 2"), rows(lists, R.id.mylists_row_title, R.id.mylists_row_total));

        // A name that differs only in case from an existing list is refused, so the name check
        // ignores case.
        enter(lists, R.id.mylists_title, R.id.mylists_quickadd, "groceries");
        assertEquals("List groceries already exists.", ShadowToast.getTextOfLatestToast());
        enter(lists, R.id.mylists_title, R.id.mylists_quickadd, "");
        assertEquals(lists.getString(R.string.EnterListName), ShadowToast.getTextOfLatestToast());
        // Neither refused name started List Details, and the row count shows nothing was added.
        assertNull(shadowOf(lists).getNextStartedActivity());
        assertEquals(1, rows(lists, R.id.mylists_row_title).size());
    }

    @Test
    public void rowMenuRenamesDuplicatesWithItemsAndDeletesOnlyAfterConfirm() {
        ActivityController<TodoMaprMyListsActivity> c = fromDashboard(R.id.dashboard_mylists, TodoMaprMyListsActivity.class);
        newList(c.get(), "Groceries", "Milk", "Eggs");
        TodoMaprMyListsActivity lists = c.pause().resume().get();

        // The row's context menu renames the list through a text dialog.
        menu(lists, 0, R.string.MyListsEditListName);
        answer("Food", DialogInterface.BUTTON_POSITIVE);
        // Each duplicate gets the next numeric suffix (_1, then _2) and copies both items, as the
        // counts of 2 show.
        menu(lists, 0, R.string.MyListsDuplicateList);
        menu(lists, 0, R.string.MyListsDuplicateList);
        assertEquals(Arrays.asList("Food 2", "Food_1 2", "Food_2 2"), rows(lists, R.id.mylists_row_title, R.id.mylists_row_total));
        // Renaming Food_1 to "food" clashes with Food regardless of case, so the update fails and
        // the title stays.
        menu(lists, 1, R.string.MyListsEditListName);
        answer("food", DialogInterface.BUTTON_POSITIVE);
        assertEquals(lists.getString(R.string.MyListsUpdateFailed), ShadowToast.getTextOfLatestToast());

        // The id is read before deleting, because the row is gone afterwards and the sublist check
        // below needs it.
        long food = lists.getListView().getItemIdAtPosition(0);
        menu(lists, 0, R.string.MyListsDeleteList);
        // Cancelling the confirm dialog leaves all three lists in place.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rows(lists, R.id.mylists_row_title).size());
        menu(lists, 0, R.string.MyListsDeleteList);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Food_1 2", "Food_2 2"), rows(lists, R.id.mylists_row_title, R.id.mylists_row_total));
        // After the delete, the database returns no sublists for the removed list's id.
        assertEquals(0, lists.database.getSublistsOf(food).getCount());
    }

    @Test
    public void searchShowsMatchingListsAndAddModeShowsAllAgain() {
        ActivityController<TodoMaprMyListsActivity> c = fromDashboard(R.id.dashboard_mylists, TodoMaprMyListsActivity.class);
        newList(c.get(), "Groceries", "Milk");
        newList(c.get(), "Garden");
        TodoMaprMyListsActivity lists = c.pause().resume().get();

        // The search menu item switches the quick-add box to search mode; "ROC" matches Groceries,
        // so matching ignores case and accepts a substring.
        shadowOf(lists).clickMenuItem(R.id.mylists_menu_search);
        enter(lists, R.id.mylists_title, R.id.mylists_quickadd, "ROC");
        assertEquals(Arrays.asList("Groceries 1"), rows(lists, R.id.mylists_row_title, R.id.mylists_row_total));
        // A search with no match only toasts; the previous result stays on screen.
        enter(lists, R.id.mylists_title, R.id.mylists_quickadd, "zzz");
        assertEquals(lists.getString(R.string.NoResults), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Groceries 1"), rows(lists, R.id.mylists_row_title, R.id.mylists_row_total));
        // The search also matches items; their rows are drawn with a count of 0.
        enter(lists, R.id.mylists_title, R.id.mylists_quickadd, "milk");
        assertEquals(Arrays.asList("Milk 0"), rows(lists, R.id.mylists_row_title, R.id.mylists_row_total));
        // back on the screen, the search is dropped and the labels say so
        c.pause().resume();
        // After the resume, the quick-add button is labelled Add again.
        assertEquals(lists.getString(R.string.Add), ((TextView) lists.findViewById(R.id.mylists_quickadd)).getText().toString());

        // Add mode lists every list again; Garden comes before Groceries although it was created
        // later.
        shadowOf(lists).clickMenuItem(R.id.mylists_menu_add);
        assertEquals(Arrays.asList("Garden 0", "Groceries 1"), rows(lists, R.id.mylists_row_title, R.id.mylists_row_total));
        // Searching and switching modes started no other screen.
        assertNull(shadowOf(lists).getNextStartedActivity());
    }

    @Test
    public void tappedListOpensOrInImportModeGoesBackToTheAskingScreen() {
        ActivityController<TodoMaprMyListsActivity> c = fromDashboard(R.id.dashboard_mylists, TodoMaprMyListsActivity.class);
        newList(c.get(), "Party", "Cups");
        TodoMaprMyListsActivity lists = c.pause().resume().get();
        // The row id is the list's id, which the started Intent must carry as rowId.
        long party = lists.getListView().getItemIdAtPosition(0);
        tap(lists, 0);
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(TodoMaprListDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(party, open.getLongExtra("rowId", 0));

        // As the new/edit task screens ask for a list to import (request 8).
        TodoMaprMyListsActivity picker = Robolectric.buildActivity(TodoMaprMyListsActivity.class,
                new Intent(app(), TodoMaprMyListsActivity.class).putExtra("import", true)).setup().get();
        // In import mode, a tap finishes My Lists with RESULT_OK and the list id instead of
        // opening List Details.
        tap(picker, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(party, shadowOf(picker).getResultIntent().getLongExtra("rowId", 0));
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    // ---- List Details ----

    @Test
    public void itemsAreAddedOnceAndDeletedFromTheRowMenu() {
        // The list is created with Nails and Glue already in it.
        TodoMaprListDetails details = newList(fromDashboard(R.id.dashboard_mylists, TodoMaprMyListsActivity.class).get(), "Hardware", "Nails", "Glue");
        // "NAILS" matches Nails regardless of case, so it is refused and the typed text stays in
        // the field for correcting.
        enter(details, R.id.txtListDetailsTodoListEntry, R.id.btnListDetailsAddToList, "NAILS");
        assertEquals(details.getString(R.string.NewItemAlreadyInList), ShadowToast.getTextOfLatestToast());
        assertEquals("NAILS", ((TextView) details.findViewById(R.id.txtListDetailsTodoListEntry)).getText().toString());
        // Rows are shown in name order, so Glue comes before Nails.
        assertEquals(Arrays.asList("Glue", "Nails"), rows(details, R.id.todolistRowTitle));

        // Deleting from the item's row menu takes effect at once, with no confirm dialog.
        menu(details, 0, R.string.DeleteListItem);
        assertEquals(Arrays.asList("Nails"), rows(details, R.id.todolistRowTitle));
    }

    @Test
    public void scannedBarcodeIsLookedUpAndItsProductAddedOnce() {
        TodoMaprListDetails details = newList(fromDashboard(R.id.dashboard_mylists, TodoMaprMyListsActivity.class).get(), "Shopping");
        // The scan button asks the scanner app for a result under request code 10.
        details.findViewById(R.id.btnListDetailsBarcodeScan).performClick();
        IntentForResult scan = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(10, scan.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        // The code is looked up and the product's name is added as an item.
        scanned(details, scan, "012345678905");
        assertEquals("Whole Wheat Bread 500g added to the list.", ShadowToast.getTextOfLatestToast());
        // The same code again is refused because the item already exists in the list.
        scanned(details, scan, "012345678905");
        assertEquals("Item already exists in list.", ShadowToast.getTextOfLatestToast());
        // A code with no product found only toasts, so the list keeps the one item.
        scanned(details, scan, "000000000017");
        assertEquals(details.getString(R.string.ProductNotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Whole Wheat Bread 500g"), rows(details, R.id.todolistRowTitle));
    }

    // ---- add a place by lookup ----

    @Test
    public void severalMatchesOpenTheMapAndThePickedPlaceIsSavedOnce() {
        // My Places is opened from its Dashboard tile.
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // The same search and pick run twice, so that the second pick meets the saved copy of the
        // first.
        for (int round = 0; round < 2; round++) {
            // "pharmacy" gives several matches, so My Places sends them to the map screen under
            // request code 6 instead of saving one.
            enter(places, R.id.myplaces_location, R.id.myplaces_quickadd, "pharmacy");
            IntentForResult map = shadowOf(places).getNextStartedActivityForResult();
            assertEquals(6, map.requestCode);
            assertEquals(LocationsMapViewActivity.class.getName(), map.intent.getComponent().getClassName());
            List<GeocodedCoordinates> found = map.intent.getParcelableArrayListExtra("locationsList");
            assertEquals("Elm Street Pharmacy", found.get(0).getName());
            assertEquals("Riverside Pharmacy", found.get(1).getName());
            // The map screen's answer for the picked pin (SelectLocationListener).
            shadowOf(places).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Riverside Pharmacy")
                    .putExtra("vicinity", "45 River Rd, Brookfield").putExtra("phone", "(555) 010-1012")
                    .putExtra("lat", "40.77").putExtra("lng", "-73.97"));
            // Idling lets the save triggered by the result finish before the next round or the
            // checks.
            idle();
        }
        // The second identical pick is refused, leaving a single row made of title and address.
        assertEquals(places.getString(R.string.MyPlacesAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Riverside Pharmacy 45 River Rd, Brookfield"), rows(places, R.id.myplaces_row_title, R.id.myplaces_row_address));
    }

    @Test
    public void oneAddressHitIsNamedSavedAndMarkedAsFinalDestination() {
        // Seeded before My Places starts, so Home is on screen from the start.
        seedPlaces("Home", 40760000, -73990000);
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // Home is first made the final destination from its row menu; the addToFinal button then
        // makes the place added next take that role, as the checks below show.
        menu(places, 0, R.string.AddToFinalDest);
        places.findViewById(R.id.myplaces_addToFinal).performClick();
        // The typed address gives a single hit, which asks for a name in a dialog before saving.
        enter(places, R.id.myplaces_location, R.id.myplaces_quickadd, "88 Harbor Ave");
        answer("Harbor coffee", DialogInterface.BUTTON_POSITIVE);

        assertEquals(places.getString(R.string.MyPlacesFinalDestAdded), ShadowToast.getTextOfLatestToast());
        // The final destination is listed first; Home has no address, so its row ends with the
        // joining space.
        assertEquals(Arrays.asList("Harbor coffee 88 Harbor Ave", "Home "), rows(places, R.id.myplaces_row_title, R.id.myplaces_row_address));
        // The preferences keep the destination's title and its latitude in the same
        // millionths-of-a-degree ints as the database.
        assertEquals("Harbor coffee", prefs().getString("finalDestination", null));
        assertEquals(40729000, prefs().getInt("finalDestLat", 0));
        // The final destination row shows the flag drawable, while other rows keep the plain pin.
        assertEquals(R.drawable.flag, shadowOf(((ImageView) places.getListView().getChildAt(0).findViewById(R.id.myplaces_row_pin)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.map_pin_new_tiny, shadowOf(((ImageView) places.getListView().getChildAt(1).findViewById(R.id.myplaces_row_pin)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void singleNearbyHitIsSavedAtOnceAndFailedLookupsOnlyToast() {
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // A single "burger" hit is saved at once, with no map screen and no naming dialog.
        enter(places, R.id.myplaces_location, R.id.myplaces_quickadd, "burger");
        assertEquals(Arrays.asList("Town Burger 120 Main St, Brookfield"), rows(places, R.id.myplaces_row_title, R.id.myplaces_row_address));
        // Searching again finds the same place, which is refused as already saved.
        enter(places, R.id.myplaces_location, R.id.myplaces_quickadd, "burger");
        assertEquals(places.getString(R.string.MyPlacesAlreadyExists), ShadowToast.getTextOfLatestToast());
        // A search with no hit only toasts.
        enter(places, R.id.myplaces_location, R.id.myplaces_quickadd, "zoo");
        assertEquals(places.getString(R.string.NoResults), ShadowToast.getTextOfLatestToast());
        // An empty box asks for a destination before any lookup.
        enter(places, R.id.myplaces_location, R.id.myplaces_quickadd, "");
        assertEquals(places.getString(R.string.PleaseEnterDestination), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(places, R.id.myplaces_row_title).size());
        // None of these lookups started another screen.
        assertNull(shadowOf(places).getNextStartedActivity());
    }

    // ---- a contact's postal address ----

    @Test
    public void contactsPostalAddressBecomesAPlaceUnderTheContactsName() {
        // Registers the provider below under the contacts authority, so My Places' two queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // Importing a contact starts the system picker for a result under request code 12.
        shadowOf(places).clickMenuItem(R.id.myplaces_menu_import_contact);
        IntentForResult pick = shadowOf(places).getNextStartedActivityForResult();
        assertEquals(12, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Contact 8 has a name but no postal address, so nothing is saved.
        shadowOf(places).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact(8)));
        idle();
        assertEquals(places.getString(R.string.MyPlacesContactNoPostal), ShadowToast.getTextOfLatestToast());
        // Contact 7's formatted address is saved under the contact's display name.
        shadowOf(places).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact(7)));
        idle();
        assertEquals(places.getString(R.string.MyPlacesContactImportSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Ann Baker 120 Main St, Brookfield"), rows(places, R.id.myplaces_row_title, R.id.myplaces_row_address));
        // The stored latitude for the imported row is 40740200, that is 40.7402 degrees.
        assertEquals(40740200, places.db.getStoredLocationLatById(places.getListView().getItemIdAtPosition(0)));
    }

    // ---- the current location ----

    @Test
    public void currentLocationIsSavedUnderTheTypedName() {
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // The current-location menu item opens a dialog that asks for a name.
        shadowOf(places).clickMenuItem(R.id.myplaces_menu_addcurrentlocation);
        // An empty name saves nothing.
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(places, R.id.myplaces_row_title).size());
        shadowOf(places).clickMenuItem(R.id.myplaces_menu_addcurrentlocation);
        answer("Office", DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Office"), rows(places, R.id.myplaces_row_title));
        long id = places.getListView().getItemIdAtPosition(0);
        // Stored ints divided by 1e6 give back the fix set up before the test: 40745500 / 1e6 =
        // 40.7455.
        assertEquals(40.7455, places.db.getStoredLocationLatById(id) / 1e6, 1e-5);
        assertEquals(-73.9901, places.db.getStoredLocationLng(id) / 1e6, 1e-5);
    }

    @Test
    public void withoutALocationFixTheCurrentLocationIsNeitherSavedNorUsedForDirections() {
        // Clears the fix set up before the test, so no last-known location is available.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        seedPlaces("Gym", 40750000, -73980000);
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // Without a fix, adding the current location only toasts.
        shadowOf(places).clickMenuItem(R.id.myplaces_menu_addcurrentlocation);
        assertEquals(places.getString(R.string.UnableCurrentLoc), ShadowToast.getTextOfLatestToast());
        // Directions need the current location as a start point, so without a fix no map Intent is
        // started.
        menu(places, 0, R.string.DrivingDirections);
        assertNull(shadowOf(places).getNextStartedActivity());
    }

    // ---- the place row menu ----

    @Test
    public void rowMenuAddsTasksAndSetsThenClearsTheFinalDestination() {
        // Gym is row 0 and Home row 1, in name order.
        seedPlaces("Gym", 40750000, -73980000, "Home", 40760000, -73990000);
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // Adding Gym to tasks creates a task at its stored coordinates dated today.
        menu(places, 0, R.string.AddToTasks);
        assertEquals(places.getString(R.string.MyPlacesSuccessfullyAddedDestToTasks), ShadowToast.getTextOfLatestToast());
        assertTrue(places.db.hasTaskAtCoordsOnDate(40750000, -73980000, AppSettings.getTodayDate()));
        // A place with a task today is not offered as the final destination.
        assertFalse(menuTitles(places, 0).contains(places.getString(R.string.AddToFinalDest)));

        // Making Home the final destination saves its title and moves it to the top.
        menu(places, 1, R.string.AddToFinalDest);
        assertEquals("Home", prefs().getString("finalDestination", null));
        assertEquals(Arrays.asList("Home", "Gym"), rows(places, R.id.myplaces_row_title));
        // Home is now row 0; clearing removes the preference key and restores name order.
        menu(places, 0, R.string.MyPlacesClearFinalDest);
        assertEquals(places.getString(R.string.ClearedFinalDest), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("finalDestination"));
        assertEquals(Arrays.asList("Gym", "Home"), rows(places, R.id.myplaces_row_title));

        // Home is back at row 1; once it has a proximity task, its menu stops offering that item.
        menu(places, 1, R.string.AddToProximityTask);
        assertEquals(places.getString(R.string.MyPlacesSuccessfullyAddedDestToProximityTasks), ShadowToast.getTextOfLatestToast());
        assertTrue(places.db.hasProximityTaskAtCoords(40760000, -73990000));
        assertFalse(menuTitles(places, 1).contains(places.getString(R.string.AddToProximityTask)));
    }

    @Test
    public void rowMenuRenamesGivesDirectionsSearchesAlongRouteAndDeletesAfterConfirm() {
        seedPlaces("Gym", 40750000, -73980000);
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // Renaming goes through a text dialog, and the row shows the new title.
        menu(places, 0, R.string.EditTitle);
        answer("Gym North", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Gym North"), rows(places, R.id.myplaces_row_title));

        // Directions open a map URL from the current fix to the stored place: 40750000 and
        // -73980000 become 40.75 and -73.98.
        menu(places, 0, R.string.DrivingDirections);
        Intent directions = shadowOf(places).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The start point is matched loosely, because it comes from the double fix, while the end
        // point comes from the stored ints.
        assertTrue(directions.getDataString(), directions.getDataString().matches(".*saddr=40\\.745\\d*,-73\\.990\\d*&daddr=40\\.75,-73\\.98"));
        // Search along route passes the destination as double extras together with the place's
        // title.
        menu(places, 0, R.string.SearchAlongRoute);
        Intent along = shadowOf(places).getNextStartedActivity();
        assertEquals(MapViewActivitySearchAlongRoute.class.getName(), along.getComponent().getClassName());
        assertEquals(40.75, along.getDoubleExtra("toLat", 0), 1e-9);
        assertEquals(-73.98, along.getDoubleExtra("toLng", 0), 1e-9);
        assertEquals("Gym North", along.getStringExtra("destination"));

        menu(places, 0, R.string.DeleteMyPlace);
        // Cancelling the confirm dialog keeps the place.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows(places, R.id.myplaces_row_title).size());
        menu(places, 0, R.string.DeleteMyPlace);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(places, R.id.myplaces_row_title).size());
    }

    @Test
    public void deletingAPlaceClearsTheFinalDestinationOnlyWhenItIsThatPlace() {
        seedPlaces("Gym", 40750000, -73980000, "Home", 40760000, -73990000);
        TodoMaprMyPlaces places = fromDashboard(R.id.dashboard_myplaces, TodoMaprMyPlaces.class).get();
        // Gym (row 0) gets a task today before Home (row 1) becomes the final destination and
        // moves to row 0.
        menu(places, 0, R.string.AddToTasks);
        menu(places, 1, R.string.AddToFinalDest);
        // Home's menu is opened last before Gym's, which (with its task today) offers neither final destination item.
        menuTitles(places, 0);
        // Row 1 is now Gym, whose deletion leaves the final destination, Home, set in both the
        // preferences and the database.
        menu(places, 1, R.string.DeleteMyPlace);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Home"), rows(places, R.id.myplaces_row_title));
        assertEquals("Home", prefs().getString("finalDestination", null));
        assertTrue(places.db.hasFinalDestination());

        // Deleting Home, which is the final destination, also clears it and toasts.
        menu(places, 0, R.string.DeleteMyPlace);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(places.getString(R.string.ClearedFinalDest), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("finalDestination"));
        assertEquals(0, rows(places, R.id.myplaces_row_title).size());
    }

    // ---- helpers ----

    /** Contacts 7 (with a postal address) and 8 (without), answering the two queries My Places makes. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers the two queries that importing a contact sends to the contacts authority.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI whose first segment is "contacts" is the lookup of the picked contact's name:
            // id 7 gives Ann Baker and any other id gives Bo Chen.
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME_PRIMARY});
                c.addRow(new Object[] {uri.getLastPathSegment().equals("7") ? "Ann Baker" : "Bo Chen"});
                return c;
            }
            // Any other URI is taken as the postal address query, which expects the contact id as
            // the first selection argument and the mime type as the second.
            MatrixCursor c = new MatrixCursor(new String[] {StructuredPostal.FORMATTED_ADDRESS});
            // Only contact 7 with the postal mime type gets an address row; everything else
            // returns an empty cursor.
            if (args[0].equals("7") && args[1].equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                c.addRow(new Object[] {"120 Main St, Brookfield"});
            }
            return c;
        }

        /**
         * Returning true makes the provider usable once registered; the other members below are
         * not backed by data and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Builds the contact URI the picker returns, whose first path segment is "contacts" and whose
     * last is the id, as the provider above expects.
     */
    private static Uri contact(long id) {
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the file named after the package with "_preferences", which is the file behind the
     * app's default shared preferences.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName() + "_preferences", 0);
    }

    /**
     * Runs every task queued on the main looper, including AsyncTask results posted back to the
     * screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts Dashboard, taps one of its tiles and starts the screen it opens. */
    private static <T extends Activity> ActivityController<T> fromDashboard(int tile, Class<T> screen) {
        // Dashboard is fully set up so its tile click listeners are in place.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(tile).performClick();
        // The target screen is built from the Intent Dashboard started, so it receives whatever
        // extras the tile put there.
        return Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    /** Creates a list on My Lists, which opens it, and adds the items there. */
    private static TodoMaprListDetails newList(TodoMaprMyListsActivity lists, String name, String... items) {
        // Creating a list on My Lists starts List Details for it.
        enter(lists, R.id.mylists_title, R.id.mylists_quickadd, name);
        // The details screen is built from that started Intent, so it receives the new list's id.
        TodoMaprListDetails details = Robolectric.buildActivity(TodoMaprListDetails.class, shadowOf(lists).getNextStartedActivity()).setup().get();
        for (String item : items) {
            enter(details, R.id.txtListDetailsTodoListEntry, R.id.btnListDetailsAddToList, item);
        }
        return details;
    }

    /**
     * Takes triples of title, latitude and longitude as Integer millionths of a degree; a length
     * that is not a multiple of three runs past the array, and a non-Integer value fails the cast.
     */
    private static void seedPlaces(Object... titleLatLng) {
        // Uses its own connection, which is closed afterwards, before the screen under test opens
        // the database.
        TaskDatabase db = new TaskDatabase(app());
        db.openDatabase();
        for (int i = 0; i < titleLatLng.length; i += 3) {
            // Address and the next field are stored as empty strings, which is why seeded rows
            // show no address.
            db.insertStoredLocation((String) titleLatLng[i], "", "", (Integer) titleLatLng[i + 1], (Integer) titleLatLng[i + 2]);
        }
        db.close();
    }

    private static void enter(Activity screen, int field, int button, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
        // Clicking the button runs the screen's own handler, and idling lets any inline AsyncTask
        // result reach the screen.
        screen.findViewById(button).performClick();
        idle();
    }

    private static void scanned(TodoMaprListDetails details, IntentForResult scan, String code) {
        // Answers the scan request the way the scanner app would, with the code in SCAN_RESULT.
        shadowOf(details).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    /** The texts of the given views in each shown row, joined by a space. */
    private static List<String> rows(ListActivity screen, int... views) {
        // Idles first so a pending list refresh is drawn before rows are read.
        idle();
        ListView list = screen.getListView();
        List<String> rows = new ArrayList<String>();
        // Only the row views currently laid out are read, not every row of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int v : views) {
                // A space is added whenever the row already has text, even if the next view is
                // empty: "Home" with an empty address gives "Home ".
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(v)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static void tap(ListActivity screen, int position) {
        idle();
        ListView list = screen.getListView();
        // Passing the row view, position and id matches a real tap, so the screen's listener
        // receives the row's database id.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Long-presses a row, which shows its context menu as a dialog. */
    private static ListView contextMenu(ListActivity screen, int position) {
        idle();
        // Robolectric shows the row's context menu as an AlertDialog, whose list holds the menu
        // items.
        screen.getListView().getChildAt(position).performLongClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static List<String> menuTitles(ListActivity screen, int position) {
        ListView items = contextMenu(screen, position);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
        }
        // The menu is dismissed after reading, so it does not stay open as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        return titles;
    }

    private static void menu(ListActivity screen, int position, int title) {
        ListView items = contextMenu(screen, position);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched exactly against the string resource; the first match is clicked.
            if (items.getAdapter().getItem(i).toString().equals(screen.getString(title))) {
                // No item view is passed; the menu reacts to the position.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // A menu item that is not offered fails the test here.
        throw new AssertionError("no menu item " + screen.getString(title));
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Types into the latest dialog's text field and presses one of its buttons. */
    private static void answer(String text, int which) {
        // Types into the first EditText found in the latest dialog.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
        button(which);
    }

    /**
     * Searches depth first and returns the first EditText found, or null if the view tree has
     * none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
