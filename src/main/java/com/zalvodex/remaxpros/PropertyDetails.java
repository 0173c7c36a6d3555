/*
 * Shows one listing. onCreate reads the listingid and mls extras, looks the listing up in the
 * cached search reply, fills the text views and photo from its JSON fields, builds the action bar
 * and records the view. The static getters give helper classes such as DeletePropertyClickListener
 * access to the private id, data, price view and action bar. A tap on the photo opens the gallery
 * with every photo URL. A camera result is passed back up the chain so the map can act on it.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hillside.ImageGallery;

import org.json.JSONObject;

import unnamed.ActionBarItem;
import unnamed.MapHelper;
import unnamed.MobileServicesApi;
import unnamed.PropertyDetailsAction;
import unnamed.ViewPropertyTask;
import widget.ActionBar;

/**
 * Details of one listing (extras listingid and mls), read from the last search reply.
 */
public class PropertyDetails extends Activity implements View.OnClickListener {
    public PropertyDetailsAction saveAction;
    /**
     * Starts empty so getListingId and getStatsUrl get a string even before onCreate runs.
     */
    private String listingId = "";
    private JSONObject listingData;
    private TextView priceView;
    private ActionBar actionBar;
    private String[] imageUrls;

    /**
     * Static accessors let helpers outside the class, like DeletePropertyClickListener, read these
     * private fields.
     */
    public static String getListingId(PropertyDetails details) {
        return details.listingId;
    }

    public static JSONObject getListingData(PropertyDetails details) {
        return details.listingData;
    }

    public static TextView getPriceView(PropertyDetails details) {
        return details.priceView;
    }

    public static ActionBar getActionBarView(PropertyDetails details) {
        return details.actionBar;
    }

    /**
     * Appends the listing id and the shared parameters from MobileServicesApi.buildCommonParams to
     * the stats page address, so it relies on onCreate having set listingId.
     */
    public String getStatsUrl() {
        return "http://www.listings.example/MobilePropertyStats.aspx?Platform=Mobile&ListingID=" + listingId + "&" + MobileServicesApi.buildCommonParams(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_details);

        listingId = "" + getIntent().getStringExtra("listingid");
        String board = getIntent().getStringExtra("mls");
        // A missing board code, or one under two characters, falls back to the agent's region,
        // which feeds the fallback photo URL below.
        if (board == null || board.length() < 2) board = MapHelper.agentRegion;
        // The lookup runs only when a search reply is cached; in that case and when the listing
        // isn't found, an empty object is used, so the field reads below always get a non-null
        // object.
        if (MapHelper.jsonSearchResponse != null) listingData = MapViewActivity.findListing(listingId);
        if (listingData == null) listingData = new JSONObject();

        priceView = (TextView) findViewById(R.id.propPrice);
        priceView.setText(MapViewActivity.getJsonString(listingData, "Price"));
        ((TextView) findViewById(R.id.propAddress)).setText(MapViewActivity.getJsonString(listingData, "Address"));
        ((TextView) findViewById(R.id.propMlsNum)).setText("MLS# " + listingId);
        ((TextView) findViewById(R.id.propDetails)).setText("Beds: " + MapViewActivity.getJsonString(listingData, "Br")
                + "\t Baths: " + MapViewActivity.getJsonString(listingData, "Ba") + "\nBroker: " + MapViewActivity.getJsonString(listingData, "Bkr"));
        String remarks = MapViewActivity.getJsonString(listingData, "Remarks");
        // Notes are appended after a blank line only when present, e.g. remarks "Corner lot" and
        // notes "Pool" give "Corner lot\n\nNotes: Pool".
        if (MapViewActivity.getJsonString(listingData, "Notes").length() > 0) remarks += "\n\nNotes: " + MapViewActivity.getJsonString(listingData, "Notes");
        ((TextView) findViewById(R.id.propRemarks)).setText(remarks);

        // the listing's photos (ImageUrlCsv), else its first one
        String imageUrlCsv = MapViewActivity.getJsonString(listingData, "ImageUrlCsv");
        // E.g. "u1,u2" gives two URLs and u1 is the one shown; an empty CSV gives the single built
        // photo URL instead.
        imageUrls = imageUrlCsv.length() > 0 ? imageUrlCsv.split(",")
                : new String[] {"http://photos.example/GetPhoto.aspx?Board=" + board + "&PhotoNumber=A&Size=Large&LN=" + listingId};
        ImageView photo = (ImageView) findViewById(R.id.propPhoto);
        photo.setOnClickListener(this);
        // The loader is a shared static that may not be set yet; without it no image is loaded,
        // but a tap still opens the gallery.
        if (MainActivity.imageLoader != null) MainActivity.imageLoader.displayImage(imageUrls[0], photo, null);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Property Details");
        actionBar.setHomeAction(new ActionBarItem(this, null, R.drawable.back_white, "back"));
        actionBar.setBackVisible(false);
        // the save item must stay the first one: SaveClickListener switches child 0 to the active star
        saveAction = new PropertyDetailsAction(this, this, null, MapHelper.savedListingIds.indexOf(listingId) >= 0 ? R.drawable.star_active : R.drawable.star_white);
        actionBar.addActionItem(saveAction);
        actionBar.addActionItem(new PropertyDetailsAction(this, this, null, R.drawable.toolbar_64_email));
        actionBar.addActionItem(new PropertyDetailsAction(this, this, null, R.drawable.toolbar_64_graph));
        actionBar.addActionItem(new PropertyDetailsAction(this, this, null, R.drawable.toolbar_64_moreinfo));
        actionBar.addActionItem(new PropertyDetailsAction(this, this, null, R.drawable.toolbar_64_calculator));
        actionBar.addActionItem(new PropertyDetailsAction(this, this, null, R.drawable.light_24_poll));

        // Each listing id is added to the recent list once, in first-view order.
        if (MapHelper.recentSearches.indexOf(listingId) < 0) MapHelper.recentSearches.add(listingId);
        // Starts the background view task for this listing after the screen is built.
        new ViewPropertyTask(this, listingId).execute();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ImageGallery.class);
        // The URLs go as a String[] extra under the imageUrlCsv key.
        intent.putExtra("imageUrlCsv", imageUrls);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a photo taken from the save dialog goes back to the map, which searches around its spot
        if (requestCode == 900 && resultCode == 37) {
            // Passing result 37 and the photo data up lets a caller such as PropertyListActivity
            // forward them on to the map.
            setResult(37, data);
            finish();
        }
    }
}
