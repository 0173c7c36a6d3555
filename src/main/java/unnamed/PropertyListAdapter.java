/*
 * Adapter that shows the items of MapHelper.resultsOverlay as list rows. Count, items, ids and
 * enabled state are read from the overlay on every call, so the list reflects whatever it holds at
 * that moment. getView inflates a property_row for each position and fills the MLS number,
 * address, rooms, price, broker, shortened remarks and an index or visited status. It also tags
 * the row with the MLS number for PropertyClickListener and starts a large-photo load into the row
 * image.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.PropertyItem;
import com.zalvodex.remaxpros.R;

public final class PropertyListAdapter extends BaseAdapter {
  private LayoutInflater inflater = null;
  private String board = "";

  public PropertyListAdapter(Context context) {
    // The board is read once, so a later change to MapHelper.agentRegion does not reach an
    // existing adapter.
    this.board = MapHelper.agentRegion;
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final int getCount() {
    return MapHelper.resultsOverlay.getItemCount();
  }

  @Override
  public final Object getItem(int position) {
    return MapHelper.resultsOverlay.getItemAt(position);
  }

  @Override
  public final long getItemId(int position) {
    // The id is the item's own index, not its list position.
    return MapHelper.resultsOverlay.getItemAt(position).getIndex();
  }

  @Override
  public final boolean isEnabled(int position) {
    // Rows for inactive items are disabled, so ListView delivers no clicks for them.
    return MapHelper.resultsOverlay.getItemAt(position).isActive();
  }

  @Override
  public final View getView(int index, View convertView, ViewGroup parent) {
    PropertyItem item = MapHelper.resultsOverlay.getItemAt(index);
    // convertView is not used: every call inflates a new row with no parent attached.
    RelativeLayout row = (RelativeLayout)this.inflater.inflate(R.layout.property_row, null);
    ImageView photo = (ImageView)row.findViewById(R.id.list_image);
    TextView mlsNum = (TextView)row.findViewById(R.id.mlsNum);
    TextView address = (TextView)row.findViewById(R.id.addr);
    TextView details = (TextView)row.findViewById(R.id.details);
    TextView details2 = (TextView)row.findViewById(R.id.details2);
    TextView remarks = (TextView)row.findViewById(R.id.remarks);
    TextView status = (TextView)row.findViewById(R.id.status);
	row.setTag(item.getMlsNumber());
	mlsNum.setText(" MLS# " + item.getMlsNumber());
	address.setText(item.getAddress() + "");
	details.setText("Beds: " + item.getBedrooms() + "\t Baths: " + item.getBathrooms() + " " + item.getPrice());
	details2.setText("Broker: " + item.getBroker());
	String viewText = item.getRemarks();
	// Remarks longer than 40 characters keep the first 37 plus "..."; for example, 50 characters
	// become 37 + 3 = 40. getRemarks must not return null.
	remarks.setText(viewText.length() > 40?viewText.substring(0, 37) + "...":viewText + "");
	// A row layout without a status view skips this part.
	if(status != null) {
	   status.setText(item.getIndex() + "");
	   // An MLS number found in MapHelper.recentSearches gets a VISITED: prefix in front of the
	   // index.
	   if(MapHelper.recentSearches.indexOf(item.getMlsNumber()) >= 0) {
	      status.setText("VISITED:" + item.getIndex());
	   }
	}

	row.setPadding(3, 3, 3, 3);
	MainActivity.imageLoader.displayImage("http://photos.example/GetPhoto.aspx?Board=" + this.board + "&PhotoNumber=A&Size=Large&LN=" + item.getMlsNumber(), photo, null);
	return row;
  }

  @Override
  public final boolean isEmpty() {
    // A null resultsOverlay counts as empty here.
    return MapHelper.resultsOverlay == null || MapHelper.resultsOverlay.getItemCount() <= 0;
  }
}
