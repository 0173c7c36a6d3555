package propertylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalvodex.remaxpros.R;

import unnamed.ActionBarItem;
import unnamed.PropertyClickListener;
import unnamed.PropertyListAdapter;
import widget.ActionBar;

/**
 * The current map results (MapHelper.resultsOverlay) as a list; a row opens its listing.
 */
public class PropertyListActivity extends Activity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Results");
        actionBar.setHomeAction(new ActionBarItem(this, null, R.drawable.back_white, "back"));
        actionBar.setBackVisible(false);

        listView = (ListView) findViewById(R.id.propertyList);
        listView.setAdapter(new PropertyListAdapter(this));
        listView.setOnItemClickListener(new PropertyClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // rows of listings just viewed show as visited
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a photo taken from a listing goes on to the map
        if (resultCode == 37) {
            setResult(37, data);
            finish();
        }
    }
}
