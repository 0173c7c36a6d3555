/*
 * Runs the search-criteria screen: a column of rows for property type, price range, minimum beds
 * and baths, square footage (or year built), sort order, maximum results, alert frequency and MLS
 * listing ids, plus an open-houses checkbox. Tapping a row opens an AlertDialog, and its listener
 * class is handed this activity and the options it showed. onResume reloads each criterion from
 * MainActivity.appSettings into the public fields and the row labels, and onPause flushes pending
 * settings updates. Done builds the search URL through MobileServicesApi, puts it in the launching
 * intent, passes that intent to MapHelper and returns it as the result. initViews must run before
 * any view is used, so onCreate and onResume both call it.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import unnamed.MobileServicesApi;
import unnamed.PropTypeClickListener;
import unnamed.ListingIdsClickListener;
import unnamed.CancelDialogListener;
import unnamed.SummaryResponseHandler;
import unnamed.SearchResultsNotifier;
import unnamed.PriceRangeClickListener;
import unnamed.BedsClickListener;
import unnamed.BathsClickListener;
import unnamed.SqftClickListener;
import unnamed.SortClickListener;
import unnamed.MaxRecordsClickListener;
import unnamed.CloseDialogListener;
import unnamed.CreateAlertClickListener;
import unnamed.MapEventListener;
import unnamed.OptionPicker;
import unnamed.PriceOptionAdapter;
import unnamed.MapHelper;

public class SearchForm extends Activity implements View.OnClickListener, MapEventListener {

    private Button doneButton;
    private TextView propTypeText;
    private TextView priceText;
    private TextView bedsText;
    private TextView bathsText;
    private TextView sqftText;
    private TextView sortText;
    private TextView maxRecordsText;
    private TextView alertText;
    private TextView mlsText;
    private CheckBox openHousesCheck;
    private TextView statusBar;
    private LinearLayout propTypeRow;
    private LinearLayout priceRow;
    private LinearLayout bedsRow;
    private LinearLayout bathsRow;
    private LinearLayout sqftRow;
    private LinearLayout sortRow;
    private LinearLayout maxRecordsRow;
    private LinearLayout alertRow;
    private LinearLayout mlsRow;
    private LinearLayout emailAlertRow = null;
    private LinearLayout openHouseRow = null;
    private TextView sqftLabel;
    /**
     * The public criteria fields hold form values as display strings, such as "$150,000" for
     * priceMin. onResume overwrites them from settings, and buildSearchUrlWithOpenHouses reads
     * them when Done is pressed, when a count is requested and on pause.
     */
    public String propType = "";
    public String priceMin;
    public String priceMax;
    public String bedsMin = "1";
    public String bathsMin;
    public String sqftMin;
    public String sortKey = "";
    public String listingIds;
    public String maxRecords = "30";
    /**
     * Each row pairs a sort key (index 0) with its label (index 1). onResume restores the label by
     * matching the stored sortKey against the keys. The sort dialog lists the same labels in the
     * same order, so dialog position i matches row i.
     */
    public final String[][] sortOptions = {
            {"Price.Desc", "Price High-Low"},
            {"Price.Asc", "Price Low-High"},
            {"Beds.Desc", "Beds High-Low"},
            {"Beds.Asc", "Beds Low-High"},
            {"Baths.Desc", "Baths High-Low"},
            {"Baths.Asc", "Baths Low-High"},
            {"SqFt.Desc", "SqFt High-Low"},
            {"SqFt.Asc", "SqFt Low-High"},
            {"ListDate.Desc", "List Date Newer->Older"},
            {"ListDate.Asc", "List Date Older->Newer"},
            {"Address.Desc", "Address Z->A"},
            {"Address.Asc", "Address A->Z"},
            {"Street.Desc", "Street Name Z->A"},
            {"Street.Asc", "Street Name A->Z"},
    };
    /**
     * -1 means the id has not been read yet; onCreate parses it from R.string.appid only when it
     * is still negative.
     */
    private int appId = -1;
    /**
     * initViews, and the square-footage row click for some MLS codes, assign this list to
     * sqftOptions. The square-footage row then offers years instead of sizes.
     */
    private String[] yearOptions = {"Ignore", "1960+", "1970+", "1980+", "1990+", "2000+", "2003+", "2006+", "2009+",};
    private String[] sqftOptions = {"Ignore", "500+", "1000+", "1500+", "2000+", "2500+", "3000+", "3500+", "4000+",};
    /**
     * Stays empty until initViews reads the Agent.MLS setting, or Original.MLS when Agent.MLS is
     * unset.
     */
    private String mlsCode = "";

    /**
     * Both fields are replaced with a freshly inflated layout each time the MLS row is tapped;
     * getMlsInput exposes the latest input box.
     */
    private View dialogView;
    private EditText mlsInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_form);
        // Integer.parseInt throws NumberFormatException if the resource is not an integer, and
        // nothing in onCreate catches it.
        if (appId < 0)
            appId = Integer.parseInt(getString(R.string.appid));
        initViews();
    }

    /**
     * Looks up every view only on the first call, then reattaches this activity as click listener
     * and reapplies the per-app customizations. This makes repeated calls from onResume harmless.
     */
    private void initViews() {
        try {
            // A null openHouseRow marks that the findViewById lookups have not run yet for this
            // instance.
            if (openHouseRow == null) {
                openHouseRow = (LinearLayout) findViewById(R.id.rowOpenHouse);
                emailAlertRow = (LinearLayout) findViewById(R.id.rowEmailAlert);
                doneButton = (Button) findViewById(R.id.btnDone);
                statusBar = (TextView) findViewById(R.id.txtStatusBar);
                propTypeText = (TextView) findViewById(R.id.proptype1);
                priceText = (TextView) findViewById(R.id.propprice1);
                bedsText = (TextView) findViewById(R.id.propbeds1);
                bathsText = (TextView) findViewById(R.id.propbaths1);
                sqftText = (TextView) findViewById(R.id.propsqft1);
                mlsText = (TextView) findViewById(R.id.propmls1);
                sortText = (TextView) findViewById(R.id.propsort1);
                maxRecordsText = (TextView) findViewById(R.id.propmaxres1);
                alertText = (TextView) findViewById(R.id.propalert1);
                sqftLabel = (TextView) findViewById(R.id.lblSqFt);
                openHousesCheck = (CheckBox) findViewById(R.id.chkOpenHouses);

                propTypeRow = (LinearLayout) findViewById(R.id.rowPropType);
                priceRow = (LinearLayout) findViewById(R.id.rowPrice);
                bedsRow = (LinearLayout) findViewById(R.id.defpropbeds);
                bathsRow = (LinearLayout) findViewById(R.id.defpropbaths);
                sqftRow = (LinearLayout) findViewById(R.id.defpropsqft);
                mlsRow = (LinearLayout) findViewById(R.id.defpropmls);

                sortRow = (LinearLayout) findViewById(R.id.defpropsort);
                maxRecordsRow = (LinearLayout) findViewById(R.id.defpropmaxres);
                // Resolves the same view id as emailAlertRow, so alertRow and emailAlertRow refer
                // to the same row.
                alertRow = (LinearLayout) findViewById(R.id.rowEmailAlert);
            }

            propTypeRow.setOnClickListener(this);
            priceRow.setOnClickListener(this);
            bedsRow.setOnClickListener(this);
            bathsRow.setOnClickListener(this);
            sqftRow.setOnClickListener(this);
            mlsRow.setOnClickListener(this);
            sortRow.setOnClickListener(this);
            maxRecordsRow.setOnClickListener(this);
            alertRow.setOnClickListener(this);
            openHousesCheck.setOnClickListener(this);

            // Hidden by default; the customization block below shows it again for qualifying apps.
            openHouseRow.setVisibility(View.GONE);
            doneButton.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SEARCH_FORM", e.toString());
        }

        /** Re-apply the MLS Customizations for this particular app */
        try {
            mlsCode = MainActivity.appSettings.getSettingOrDefault("Agent.MLS", MainActivity.appSettings.getSettingOrDefault("Original.MLS", ""));

            // Parsed into a local variable, so the conditions below use this value rather than the
            // field.
            int appId = Integer.parseInt(getString(R.string.appid));
            Log.d("CUSTOMIZER", "applyMlsCustomizations: MLS: " + mlsCode + "  appID: " + appId);

            // A substring test: any MLS code containing "SIB" shows the row, as do app ids 5, 17,
            // 15 and 7. The alert row background is opaque white when the row is shown and light
            // gray otherwise.
            if (appId == 5 || appId == 17 || appId == 15 || appId == 7 || mlsCode.contains("SIB")) {
                openHouseRow.setVisibility(View.VISIBLE);
                emailAlertRow.setBackgroundColor(0xFFFFFFFF);
            } else {
                openHouseRow.setVisibility(View.GONE);
                emailAlertRow.setBackgroundColor(0xFFDEDEDE);
            }

            // Exact matches on MRS, LON or SIB, or app id 5 or 17, relabel the row and switch its
            // options to yearOptions. TRB changes only the label and keeps the square-footage
            // options.
            if ("MRS".equals(mlsCode) || "LON".equals(mlsCode) || appId == 5 || "SIB".equals(mlsCode) || appId == 17) {
                sqftLabel.setText("Year Built");
                sqftOptions = this.yearOptions;
            } else if ("TRB".equals(mlsCode)) {
                sqftLabel.setText("Style");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SEARCH_FORM", e.toString());
        }
    }

    @Override
    public void onClick(View v) {

        // Each branch compares the clicked view's id with one row's id. The branches up to the
        // sort row are separate ifs; from the max-results row onward they form an else-if chain.
        if (v.getId() == doneButton.getId()) {
            // The launching intent is reused as the result. On success it carries "searchurl"; on
            // an exception it carries only "ERROR". The MapHelper flags are set in both cases.
            Intent data = getIntent();
            // Resets the API's page counter before the new URL is built.
            MobileServicesApi.resetPageNum();
            try {
                // Concatenating "" with sortKey turns a null sortKey into the literal text "null"
                // in the argument.
                String searchUrl = MobileServicesApi.buildSearchUrlWithOpenHouses(SearchForm.this, propType, bedsMin, bathsMin, sqftMin, priceMin, priceMax, maxRecords, "" + sortKey, listingIds);
                data.putExtra("searchurl", searchUrl);
            } catch (Exception e) {
                data.putExtra("ERROR", "E:" + e.toString());
                e.printStackTrace();
            }
            // Sets static state on MapHelper before the result is delivered, so it applies even
            // when URL building failed.
            MapHelper.pendingIntent = data;
            MapHelper.mapEnabled = true;

            setResult(RESULT_OK, data);
            finish();
        }

        if (v.getId() == propTypeRow.getId()) {
            String[] optionsArray = {"All", "Single Family", "Condo", "Land"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Property Type");

            builder
                    .setItems(optionsArray
                            , new PropTypeClickListener(this, optionsArray)
                    ).show();

        }

        // Builds two wheel pickers side by side, each with weight 0.5 so they split the width
        // evenly. Both share one adapter, do not wrap around at the ends, and are told apart by
        // their "from" and "to" tags.
        if (v.getId() == priceRow.getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Price");
            LinearLayout.LayoutParams fromParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams toParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fromParams.weight = .5f;
            toParams.weight = .5f;
            final OptionPicker priceFromLayout = new OptionPicker(this);
            final OptionPicker priceToLayout = new OptionPicker(this);
            // The labels step by $5,000 up to $400,000, by $10,000 up to $600,000, then by $25,000
            // up to $2,000,000, and coarser after that up to "$8,000,000+".
            String[] optionsArray = {"$0", "$5,000", "$10,000", "$15,000", "$20,000", "$25,000", "$30,000", "$35,000", "$40,000"
                                         , "$45,000", "$50,000", "$55,000", "$60,000", "$65,000", "$70,000", "$75,000", "$80,000", "$85,000", "$90,000", "$95,000"
                                         , "$100,000", "$105,000", "$110,000", "$115,000", "$120,000", "$125,000", "$130,000", "$135,000", "$140,000", "$145,000"
                                         , "$150,000", "$155,000", "$160,000", "$165,000", "$170,000", "$175,000", "$180,000", "$185,000", "$190,000", "$195,000"
                                         , "$200,000", "$205,000", "$210,000", "$215,000", "$220,000", "$225,000", "$230,000", "$235,000", "$240,000", "$245,000"
                                         , "$250,000", "$255,000", "$260,000", "$265,000", "$270,000", "$275,000", "$280,000", "$285,000", "$290,000", "$295,000"
                                         , "$300,000", "$305,000", "$310,000", "$315,000", "$320,000", "$325,000", "$330,000", "$335,000", "$340,000", "$345,000"
                                         , "$350,000", "$355,000", "$360,000", "$365,000", "$370,000", "$375,000", "$380,000", "$385,000", "$390,000", "$395,000"
                                         , "$400,000", "$410,000", "$420,000", "$430,000", "$440,000", "$450,000", "$460,000", "$470,000", "$480,000", "$490,000"
                                         , "$500,000", "$510,000", "$520,000", "$530,000", "$540,000", "$550,000", "$560,000", "$570,000", "$580,000", "$590,000"
                                         , "$600,000", "$625,000", "$650,000", "$675,000", "$700,000", "$725,000", "$750,000", "$775,000", "$800,000", "$825,000"
                                         , "$850,000", "$875,000", "$900,000", "$925,000", "$950,000", "$975,000", "$1,000,000", "$1,025,000", "$1,050,000", "$1,075,000"
                                         , "$1,100,000", "$1,125,000", "$1,150,000", "$1,175,000", "$1,200,000", "$1,225,000", "$1,250,000", "$1,275,000", "$1,300,000", "$1,325,000"
                                         , "$1,350,000", "$1,375,000", "$1,400,000", "$1,425,000", "$1,450,000", "$1,475,000", "$1,500,000", "$1,525,000", "$1,550,000", "$1,575,000"
                                         , "$1,600,000", "$1,625,000", "$1,650,000", "$1,675,000", "$1,700,000", "$1,725,000", "$1,750,000", "$1,775,000", "$1,800,000", "$1,825,000"
                                         , "$1,850,000", "$1,875,000", "$1,900,000", "$1,925,000", "$1,950,000", "$1,975,000", "$2,000,000", "$2,200,000", "$2,400,000", "$2,600,000"
                                         , "$2,800,000", "$3,000,000", "$3,500,000", "$4,000,000", "$4,500,000", "$5,000,000", "$6,000,000", "$7,000,000", "$8,000,000+"};
            // This list exists only for the indexOf lookups that preselect the stored prices.
            List<String> priceList = new ArrayList<String>(optionsArray.length);
            for (String s : optionsArray){
                priceList.add(s);
            }

            final PriceOptionAdapter<CharSequence> adapter = new PriceOptionAdapter<CharSequence>(this, optionsArray);

            priceFromLayout.setAdapter(adapter);
            priceToLayout.setAdapter(adapter);
            priceToLayout.setCyclic(false);
            priceFromLayout.setCyclic(false);
            priceToLayout.setTag("to");
            priceFromLayout.setTag("from");

            // A picker is preselected only when the stored text exactly matches a label.
            // "$150,000" is at index 30 because 150000 / 5000 = 30, while "$152,000" matches
            // nothing and leaves the picker at its default.
            if (priceList.indexOf(priceMin) >= 0) {
                priceFromLayout.setCurrentItem(priceList.indexOf(priceMin));
            }
            if (priceList.indexOf(priceMax) >= 0) {
                priceToLayout.setCurrentItem(priceList.indexOf(priceMax));
            }

            // The Done listener receives both pickers and the labels so it can read the chosen
            // positions.
            builder.setPositiveButton("Done", new PriceRangeClickListener(this, priceFromLayout, optionsArray, priceToLayout));

            LinearLayout mainLayout = new LinearLayout(this);

            mainLayout.addView(priceFromLayout, fromParams);
            mainLayout.addView(priceToLayout, toParams);
            builder.setView(mainLayout);
            builder.show();
        }

        if (v.getId() == bedsRow.getId()) {
            // "Ignore" sits at position 0, followed by the counts 1 to 8.
            String[] optionsArray = {"Ignore", "1", "2", "3", "4", "5", "6", "7", "8",};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Minimum Beds");
            builder
                    .setItems(optionsArray
                            , new BedsClickListener(this, optionsArray)
                    ).show();
        }

        if (v.getId() == bathsRow.getId()) {
            String[] optionsArray = {"Ignore", "1", "2", "3", "4", "5", "6", "7", "8",};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Minimum Baths");
            builder
                    .setItems(optionsArray
                            , new BathsClickListener(this, optionsArray)
                    ).show();
        }

        // sqftOptions may already hold yearOptions from initViews. This branch checks the MLS code
        // and the appId field again and sets the dialog title to match.
        if (v.getId() == sqftRow.getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if ("MRS".equals(mlsCode) || "LON".equals(mlsCode) || "SIB".equals(mlsCode) || appId == 17) {
                sqftLabel.setText("Year Built");
                this.sqftOptions = this.yearOptions;
                builder.setTitle("Year Built");
            } else {
                builder.setTitle("Min. Square Feet");
            }
            builder
                    .setItems(
                            sqftOptions
                            , new SqftClickListener(this, this.sqftOptions)
                    ).show();
        }

        // Same labels and order as the second column of sortOptions.
        if (v.getId() == sortRow.getId()) {
            String[] optionsArray = {"Price High-Low", "Price Low-High", "Beds High-Low"
                    , "Beds Low-High", "Baths High-Low", "Baths Low-High", "SqFt High-Low", "SqFt Low-High", "List Date Newer->Older", "List Date Older->Newer", "Address Z->A", "Address A->Z", "Street Name Z->A", "Street Name A->Z"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Sort By");
            builder
                    .setItems(
                            optionsArray
                            , new SortClickListener(this)
                    ).show();
        }

        if (v.getId() == maxRecordsRow.getId()) {
            String[] optionsArray = {"10", "20", "30", "40", "50", "60"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Max results");
            builder
                    .setItems(
                            optionsArray
                            , new MaxRecordsClickListener(this, optionsArray)
                    ).show();
        } else if (v.getId() == openHousesCheck.getId()) {
            // Stores "1" or "0" and immediately requests a fresh result count so the status
            // reflects the change.
            if (openHousesCheck.isChecked()) {
                MainActivity.appSettings.putSetting("prop.OpenHouses", "1");
            } else {
                MainActivity.appSettings.putSetting("prop.OpenHouses", "0");
            }
            requestSearchCount();
            Log.i("OpenHouses Set", "" + MainActivity.appSettings.getSetting("prop.OpenHouses"));
        } else if (v.getId() == alertRow.getId()) {
            // Offers four frequencies; the Cancel button is handled by CloseDialogListener.
            String[] optionsArray = {"Not Set", "Daily", "Weekly", "Monthly"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert Frequency");
            builder
                    .setNegativeButton("Cancel", new CloseDialogListener(this));
            builder.setItems(optionsArray, new CreateAlertClickListener(this, optionsArray)).show();

        } else if (v.getId() == mlsRow.getId()) {
            // A new layout is inflated on each tap and kept in fields, so getMlsInput returns the
            // box from the most recent dialog.
            dialogView = getLayoutInflater().inflate(R.layout.searchmls, null);
            mlsInput = (EditText) dialogView.findViewById(R.id.mlstxt);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle("Find MLS #'s (e.g: 012345, 678901)")
                    .setView(dialogView)

                    .setPositiveButton("Save",new ListingIdsClickListener(this));

            builder.setNegativeButton("Cancel", new CancelDialogListener(this));
            builder.create();
            builder.show();

        }


    }// end onClick


    /**
     * Stores the form's values and asks only for a result count by rewriting the search URL Done
     * would send. For example "a=Search&b"
     * becomes "a=SearchCount&b". If the URL lacks "=Search&", it is sent unchanged.
     * SummaryResponseHandler handles the reply.
     */
    public final void requestSearchCount() {
        String searchUrl = MobileServicesApi.buildSearchUrlWithOpenHouses(SearchForm.this, propType, bedsMin, bathsMin, sqftMin, priceMin, priceMax, maxRecords, "" + sortKey, listingIds);
        MobileServicesApi.getAsync(this, searchUrl.replace("=Search&", "=SearchCount&"), null, new SummaryResponseHandler(this));

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * initViews runs first so the views exist before the restored values are written into them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initViews();
        try {

            // The settings cache is reloaded only when it holds fewer than 10 entries.
            if(MainActivity.appSettings.cachedSettings.size() < 10){
                MainActivity.appSettings.loadCache();
            }

            // Without stored values the defaults apply, for example a price range of $150,000 to
            // $500,000 and a single space for sortKey and listingIds.
            propType = MainActivity.appSettings.getSettingOrDefault("prop.propType", "");
            bedsMin = MainActivity.appSettings.getSettingOrDefault("prop.bedsMin", "1");
            bathsMin = MainActivity.appSettings.getSettingOrDefault("prop.bathsMin", "1");
            sqftMin = MainActivity.appSettings.getSettingOrDefault("prop.SqftMin", "");
            priceMin = MainActivity.appSettings.getSettingOrDefault("prop.PriceMin", "$150,000");
            priceMax = MainActivity.appSettings.getSettingOrDefault("prop.PriceMax", "$500,000");
            maxRecords = MainActivity.appSettings.getSettingOrDefault("prop.MaxRecs", "30");
            sortKey = MainActivity.appSettings.getSettingOrDefault("prop.SortKey", " ");
            listingIds = MainActivity.appSettings.getSettingOrDefault("prop.listingIds", " ");

            propTypeText.setText(propType);

            // Only texts shorter than 3 characters are shown. "3" is displayed, while "Ignore" (6
            // characters) leaves the row's previous text.
            if(bedsMin.length() < 3){
                bedsText.setText(bedsMin);
            }
            if(bathsMin.length() < 3){
                bathsText.setText(bathsMin);
            }

            // Skips only the literal text "null"; any other value, including the empty default, is
            // displayed.
            if (!"null".equals(sqftMin)) {
                sqftText.setText(sqftMin);
            }
            if ("1".equals(MainActivity.appSettings.getSetting("prop.OpenHouses"))) {
                openHousesCheck.setChecked(true);
            } else {
                openHousesCheck.setChecked(false);
            }
            mlsText.setText(listingIds);

            // When both prices are shorter than 3 characters, for example both empty, a fixed
            // range label is shown. Otherwise the stored range is shown unless priceMin contains
            // "null".
            if(priceMin.length() < 3  && priceMax.length() < 3){
                priceText.setText("$250,000 - $500,000");
            }else if(!priceMin.contains("null")){
                priceText.setText(priceMin + " - " + priceMax);
            }

            // Lengths are measured after trimming, so "30" is shown and longer texts are not.
            if (maxRecords.trim().length() <= 3) {
                maxRecordsText.setText(maxRecords);
            }

            // The default single space is too short and skips the lookup. The first key starting
            // with sortKey wins: "Price" would select "Price High-Low" because the loop stops at
            // the first hit.
            if (sortKey.length() >= 3) {
                for (String[] row : sortOptions) {
                    if (row[0].startsWith(sortKey)) {
                        Log.v("PREVIOUS_VAL_RESTORED", sortKey + "\t\t" + row[1]);
                        sortText.setText(row[1]);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Log.e("ERR_restoreFormValues", "ERROR: " + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        try {
            // The URL is built from the current fields and its return value is not kept. Pending
            // settings updates are then flushed, all before super.onPause.
            MobileServicesApi.buildSearchUrlWithOpenHouses(SearchForm.this, propType, bedsMin, bathsMin, sqftMin, priceMin, priceMax, maxRecords, "" + sortKey, listingIds);
            MainActivity.appSettings.flushPendingUpdates();
        } catch (Exception e) {
            Log.e("SEARCH_FORM", e.toString());
            e.printStackTrace();
        }
        super.onPause();

    }





    /**
     * MapEventListener callback that has no effect on this screen.
     */
    @Override
    public final void onPositionChanged(int newPos, int maxPos) {
    }

    /**
     * Exceptions are caught here, for instance when statusBar was never found because initViews
     * failed.
     */
    public final void setStatus(String msg) {
        try {
            Log.w("StatusBar.SetMsg", msg);
            statusBar.setText(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a SearchResultsNotifier to the UI thread, so callers may invoke this from a background
     * thread.
     */
    public final void updateCounts(int currentCount, int globalCount) {
        runOnUiThread(new SearchResultsNotifier(this, currentCount, globalCount));
    }

    /**
     * The listener argument is ignored.
     */
    @Override
    public final void setListener(MapEventListener listener) {
        // do nothing...
    }

    /**
     * Static accessor that returns the form's private view or value for code outside this class;
     * the ones below follow the same pattern.
     */
    public static TextView getAlertText(SearchForm searchForm) {
        return searchForm.alertText;
    }

    public static TextView getBathsText(SearchForm searchForm) {
        return searchForm.bathsText;
    }

    public static TextView getBedsText(SearchForm searchForm) {
        return searchForm.bedsText;
    }

    public static Button getDoneButton(SearchForm searchForm) {
        return null;
    }

    /**
     * Looks the button up on every call; findViewById returns null if the current layout has no
     * such id.
     */
    public static Button getViewAllButton(SearchForm searchForm) {
        return (Button) searchForm.findViewById(R.id.btnViewAll);
    }

    public static TextView getMaxRecordsText(SearchForm searchForm) {
        return searchForm.maxRecordsText;
    }

    public static TextView getMlsText(SearchForm searchForm) {
        return searchForm.mlsText;
    }

    /**
     * Returns the input box from the most recently opened MLS dialog, or null before that dialog
     * has been opened.
     */
    public static EditText getMlsInput(SearchForm searchForm) {
        return searchForm.mlsInput;
    }

    /**
     * Empty until initViews has read the MLS setting.
     */
    public static String getMlsCode(SearchForm searchForm) {
        return searchForm.mlsCode;
    }

    public static TextView getPriceText(SearchForm searchForm) {
        return searchForm.priceText;
    }

    public static TextView getPropTypeText(SearchForm searchForm) {
        return searchForm.propTypeText;
    }

    public static TextView getSortText(SearchForm searchForm) {
        return searchForm.sortText;
    }

    public static TextView getSqftText(SearchForm searchForm) {
        return searchForm.sqftText;
    }
}
