package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.zalvodex.remaxpros.CameraActivity;
import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.MapViewActivity;
import com.zalvodex.remaxpros.SearchForm;

import propertylist.PropertyListActivity;

/**
 * Action-bar button: the drawable is its id, the name selects what a tap (performAction) does.
 */
public final class ActionBarItem extends BaseListItem {
	private final Activity activity;

	/** The intent argument is not used. */
	public ActionBarItem(Activity activity, Intent intent, int drawableId, String name) {
		super(drawableId, name);
		this.activity = activity;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void performAction() {
		if ("back".equals(name)) {
			activity.finish();
		}
		if (!(activity instanceof MapViewActivity)) {
			return;
		}
		MapViewActivity map = (MapViewActivity) activity;
		if ("edit".equals(name)) {
			map.startActivityForResult(new Intent(map, SearchForm.class), 12);
		} else if ("search".equals(name)) {
			// search the visible map area
			MobileServicesApi.resetPageNum();
			MainActivity.appSettings.putSetting("prop.Bounds", map.getBoundsString() + "");
			MapViewActivity.runSearch(map);
		} else if ("draw".equals(name)) {
			map.toggleDrawing();
		} else if ("list".equals(name)) {
			// for a result, so a photo taken from a listing comes back to the map (result 37)
			map.startActivityForResult(new Intent(map, PropertyListActivity.class), 10);
		} else if ("gps".equals(name)) {
			map.toggleGps();
		} else if ("snap".equals(name)) {
			map.startActivityForResult(new Intent(map, CameraActivity.class), 37);
		}
	}
}
