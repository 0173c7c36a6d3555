/*
 * Estimates a monthly mortgage payment from four on-screen fields and shows the partner assigned
 * in the app settings. onCreate binds the views, fills the amount from the "totalcost" intent
 * extra, sets the down payment to 20% of it and sets a 30-year term at 3.000%. calculateEstimate
 * then parses all four fields and writes the result to the estimate view. Clicks on the rate and
 * term fields open choice dialogs, and clicks or focus changes on the two inputs recompute the
 * estimate. onResume recomputes and reloads the partner section from MainActivity.appSettings each
 * time the screen returns to the front.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.MortgageCalcUpdater;
import unnamed.RateChoiceListener;
import unnamed.LoanLengthChoiceListener;
import unnamed.SponsorInfoTask;
import unnamed.ActionBarItem;

import widget.ActionBar;

public class MortgageCalcActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener
{
	private ActionBar actionBar;
	
	private TextView estimateView;
	private TextView loanLengthView;
	public static TextView getLoanLengthView(MortgageCalcActivity activity) {
		return activity.loanLengthView;
	}
	
	private TextView interestView;
	public static TextView getInterestView(MortgageCalcActivity activity) {
		return activity.interestView;
	}
	
	public static double passThroughDouble(MortgageCalcActivity activity, double value) {
		return value;
	}
	
	public static int passThroughInt(MortgageCalcActivity activity, int value) {
		return value;
	}
	
	private EditText amountInput;
	private EditText downPaymentInput;
	
	
	private LinearLayout partnerInfoLayout;
	private ImageView partnerPhotoView;
	private TextView partnerNameView;
	private TextView partnerPhoneView;
	private TextView partnerEmailView;
	private TextView legalDisclaimerView;
	
	/**
	 * runOnUiThread runs the updater at once when called on the UI thread and otherwise queues it
	 * there, so this can be called from a background thread; a failure is logged rather than
	 * thrown.
	 */
	public final void updateOnUiThread()
	{
		try {
			runOnUiThread(new MortgageCalcUpdater(this));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ERROR","e.String: " + e.toString());
		}
	}
	
	/**
	 * Fills the partner section from the Sponsor settings. The section is hidden only when the
	 * trimmed full name is under 2 characters and the email is under 5; for example, both name
	 * settings empty give " ", which trims to length 0. Any exception is logged and leaves the
	 * views as far as they had been set.
	 */
	public final void loadPartnerInfo()
	{
		try
		{
			String sponsorFullName = MainActivity.appSettings.getSetting("Sponsor.FirstName") + " " + MainActivity.appSettings.getSetting("Sponsor.LastName");
			sponsorFullName = sponsorFullName.trim();
			String sponsorEmail = MainActivity.appSettings.getSetting("Sponsor.Email");
			if(sponsorFullName.length() < 2 && sponsorEmail.length() < 5)
			{
				// no partner assigned: hide the partner section
				Log.d("PARTNER_NOT_FOUND","AGENT DOESN'T HAVE A PARTNER ASSIGNED");
				partnerInfoLayout.setVisibility(View.GONE);
				} else {
					partnerInfoLayout.setVisibility(View.VISIBLE);
							
					partnerNameView.setText(sponsorFullName);
					partnerPhoneView.setText(MainActivity.appSettings.getSetting("Sponsor.cellPhone"));
					partnerEmailView.setText(sponsorEmail);
	
					String legalDisclaimerTxt = MainActivity.appSettings.getSettingOrDefault("Sponsor.requiredDisplay","-");
					Log.w("LEGAL MSG PRE DE-HTML", legalDisclaimerTxt);
					// Html.fromHtml turns the markup into styled text and toString drops the
					// styling, so tags and entities do not appear in the disclaimer view.
					legalDisclaimerTxt = Html.fromHtml(legalDisclaimerTxt).toString();
					Log.w("LEGAL MSG POST DE-HTML",legalDisclaimerTxt);
						
					legalDisclaimerView.setText(legalDisclaimerTxt);
					
					partnerPhoneView.setText(MainActivity.appSettings.getSetting("Sponsor.cellPhone"));
					
					String imgURL = "";
					// A photo setting of 5 characters or fewer counts as no photo and hides the
					// image view.
					if (MainActivity.appSettings.getSetting("Sponsor.Photo").length() > 5)
					{
						imgURL = MainActivity.appSettings.getSetting("Sponsor.Photo");
						// relative photo paths are resolved against the photo host
						if(imgURL.indexOf("://") < 0)
						{
							// A relative path such as img/a.jpg first gets a leading slash, giving
							// /img/a.jpg, so joining it to the host yields exactly one separator;
							// values containing :// are used as they are.
							if(!imgURL.startsWith("/")) {
								imgURL = "/" + imgURL;
							}
							imgURL = "http://www.listing-media.example" + imgURL;
						}
						
						MainActivity.imageLoader.displayImage(imgURL, partnerPhotoView, null);
					} else {
						partnerPhotoView.setVisibility(View.GONE);
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ERR",e.toString());
		}
	}
	
	/**
	 * Applies the annuity formula payment = P * r / (1 - 1 / (1 + r)^n). The rate text loses its
	 * percent sign and is divided by 1200 to get a monthly fraction. Prefixing "0" before parsing
	 * makes an empty field read as 0. Example: amount 250,000 less 50,000 down gives P = 200000,
	 * 3.000% gives r = 0.0025, 30 years gives n = 360, (1.0025)^360 is about 2.4568, and the
	 * payment is about 843.21. The same currency string is shown and returned.
	 */
	public final String calculateEstimate()
	{
		Double monthlyRate = Double.parseDouble("0"+interestView.getText().toString().replaceAll("[%]", "")) / 1200;
		// Takes the first two characters, so "30 Years" gives 30 and 360 months; term text shorter
		// than two characters makes substring throw.
		int months = Integer.parseInt("0" + loanLengthView.getText().toString().substring(0,2).trim()) * 12;

		Double principal = Double.parseDouble("0"+amountInput.getText().toString().replaceAll("\\$", "").replaceAll(",","").trim() ); 
		Double downPayment = Double.parseDouble("0"+downPaymentInput.getText().toString().replaceAll("\\$", "").replaceAll(",","").trim() ); 
		// A down payment of 1 or less is ignored, so the whole amount is financed.
		if(downPayment > 1) 
		{
			principal = principal - downPayment;
		}
		
		Double monthlyPayment = 0D;
		Double compoundFactor = 1D;
		// Multiplies by (1 + r) once per month to build (1 + r)^n; for 360 months that is 360
		// multiplications.
		for(int i=0; i < months; i++)
		{
			compoundFactor = compoundFactor * (monthlyRate + 1);
		}
		
		monthlyPayment = principal * monthlyRate / (1- (1/compoundFactor) );
		
		// getCurrencyInstance uses the device's default locale, so the symbol and separators
		// follow that locale.
		estimateView.setText("Estimate: " + NumberFormat.getCurrencyInstance().format(monthlyPayment));
		
		return NumberFormat.getCurrencyInstance().format(monthlyPayment);
	}
	
	// * onClickHandler * sets the values of the textbox for LoanLength and InterestRate
	@Override 
	public void onClick(View v) 
	{
		// The two input fields also arrive here; they match neither branch and only recompute. Any
		// exception from parsing or from the dialogs is logged, not thrown.
		try
		{
			if(v.getId() == interestView.getId())
			{
				String[] choices = {"2.750%","2.875%","3.000%","3.125%","3.250%","3.375%","3.500%","3.625%","3.750%","3.875%","4.000%","4.125%","4.250%",
						"4.375%","4.500%","4.625%","4.750%","4.875%","5.000%","5.125%","5.250%","5.375%","5.500%","5.625%","5.750%","5.875%","6.000%","6.125%",
						"6.250%","6.375%","6.500%","6.625%","6.750%","6.875%","7.000%","7.125%","7.250%","7.375%","7.500%","7.625%","7.750%","7.875%","8.000%",
						"8.125%","8.250%","8.375%","8.500%","8.625%","8.750%","8.875%","9.000%","9.125%","9.250%","9.375%","9.500%","9.625%","9.750%","9.875%",
						"10.000%"};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle("Annual % Rate");
			    
			    // show() returns before the user picks, so the calculateEstimate call below still
			    // sees the old rate or term.
			    builder.setItems(choices, new RateChoiceListener(this, choices)).show(); 
			} else if(v.getId() == loanLengthView.getId()) {
				final String[] choices = {"10 years","15 years","30 years","40 years","50 years"};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle("Loan duration");
			    
			    builder.setItems(choices, new LoanLengthChoiceListener(this, choices)).show(); 			
			}
			
			calculateEstimate();
			
		} catch (Exception e) {
			Log.e("ERR_MTG","Error calculating the mortgage rate");
			e.printStackTrace();
		}
	}

	  /** Called when the activity is first created. */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mortgage);
		
		new SponsorInfoTask(this).execute();
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Mortgage Calculator");
		actionBar.setHomeAction(new ActionBarItem(this,null,R.drawable.back_white,"back"));
		
		actionBar.setBackVisible(false);
		
		partnerInfoLayout = (LinearLayout) findViewById(R.id.partnerInfo);
		partnerPhotoView = (ImageView) findViewById(R.id.partnerPhoto);
		partnerNameView = (TextView) findViewById(R.id.partnerName);
		partnerPhoneView = (TextView) findViewById(R.id.partnerPhone);
		partnerEmailView = (TextView) findViewById(R.id.partnerEmail);
		legalDisclaimerView = (TextView) findViewById(R.id.partnerLegalDisclaimer);
		
	    amountInput = (EditText) findViewById(R.id.txtAmount);
	    downPaymentInput = (EditText) findViewById(R.id.txtDownPayment);
	    loanLengthView = (TextView) findViewById(R.id.txtLoanLength);
	    interestView = (TextView) findViewById(R.id.txtInterest);
	    estimateView = (TextView) findViewById(R.id.mortestimate);
		
		amountInput.setOnClickListener(this);
		downPaymentInput.setOnClickListener(this);
		amountInput.setOnFocusChangeListener(this);
		downPaymentInput.setOnFocusChangeListener(this);
		loanLengthView.setOnClickListener(this);
		interestView.setOnClickListener(this);
	
		// The defaults follow the formats calculateEstimate parses: a two-digit year count first,
		// and a percent sign that it strips.
		loanLengthView.setText("30 Years");
		interestView.setText("3.000%");
		
		
		Intent i = getIntent();
		String totalCost = i.getStringExtra("totalcost");
		amountInput.setText(totalCost);
		
		
		// Requires the "totalcost" extra to be a whole number once $ and commas are removed, such
		// as "$250,000" giving 250000; a missing extra or one with a decimal part makes parseInt
		// throw and onCreate fails.
		int numericTotalCost = Integer.parseInt(amountInput.getText().toString().replaceAll("\\$", "").replaceAll(",","").trim());
		Log.d("MTG_CALC","Amount: " + numericTotalCost);
		
		// Two fixed decimals with grouping: 250000 * 0.2 gives "50,000.00", in US form whatever the
		// device's locale, since calculateEstimate reads it back by dropping the commas.
		NumberFormat defaultNumberFormatter = NumberFormat.getInstance(Locale.US);
		defaultNumberFormatter.setMinimumFractionDigits(2);
		defaultNumberFormatter.setMaximumFractionDigits(2);
		defaultNumberFormatter.setMinimumIntegerDigits(1);
		defaultNumberFormatter.setMaximumIntegerDigits(10);
		defaultNumberFormatter.setGroupingUsed(true);
		// default down payment is 20% of the total cost
		String formattedPayment = defaultNumberFormatter.format(numericTotalCost * 0.2);
		
		downPaymentInput.setText(formattedPayment);		
		
		// Shows an estimate from the defaults at once; onResume, which follows onCreate, computes
		// it again.
		calculateEstimate();		
	}

	  
	//method to handle when the focus of an editview changes
	@Override
	public void onFocusChange(View view, boolean hasFocus) 
	{
		try {
			// Runs both when focus is gained and when it is lost, so leaving an input after
			// editing it updates the estimate.
			calculateEstimate();
		} catch (Exception e) {
			Log.e("ERR_MTG","Error calculating the mortgage rate");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Both run on every return to the front, so changed settings and edited fields are picked
		// up.
		calculateEstimate();
		loadPartnerInfo();
	}
}
