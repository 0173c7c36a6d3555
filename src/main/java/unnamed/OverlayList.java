/*
 * An ArrayList of MapOverlay that adds tag replacement and cleanup. Most add methods first remove
 * an existing overlay with the same non-empty tag, then add the new one, re-sort with
 * PriorityComparator and send event 41. addAll(Collection) appends and sorts without the tag
 * check. Each removal path calls destroy() on the overlays it takes out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class OverlayList extends ArrayList {
    OverlayList(final OverlayManager overlayManager) {
        super();
    }

    private void sortOverlays() {
        Collections.sort(this, new PriorityComparator(this));
        EventTracker.sendEvent(41);
    }

    /**
     * Finds the first element whose tag equals the new overlay's tag and removes it via
     * remove(Object), which destroys it. For example, adding a second overlay tagged "route"
     * destroys the old one first. Re-adding the same instance removes and destroys it before it
     * goes back in.
     */
    private void removeByTag(final MapOverlay overlay) {
        if (overlay.tag != null && overlay.tag.length() != 0) {
            String tag = overlay.tag;
            Object found = null;
            Iterator<MapOverlay> iterator = iterator();

            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
            } while (!tag.equals(((MapOverlay) found).tag));
            MapOverlay o = (MapOverlay) found;

            if (o != null) {
                remove(o);
            }
        }
    }

    @Override
    public final void add(final int position, final Object object) {
        MapOverlay o = (MapOverlay) object;

        removeByTag(o);
        super.add(position, o);
        sortOverlays();
    }

    @Override
    public final boolean add(final Object object) {
        MapOverlay o = (MapOverlay) object;

        removeByTag(o);
        boolean r = super.add(o);
        sortOverlays();
        return r;
    }

    @Override
    public final boolean addAll(final int index, final Collection c) {
        // Tag replacement runs for each incoming overlay before any of them is inserted.
        for (Iterator i = c.iterator(); i.hasNext();) {
            removeByTag((MapOverlay) i.next());
        }

        boolean r = super.addAll(index, c);
        sortOverlays();
        return r;
    }

    @Override
    public final boolean addAll(final Collection c) {
        boolean r = super.addAll(c);
        sortOverlays();
        return r;
    }

    @Override
    public final void clear() {
        for (Iterator i = iterator(); i.hasNext();) {
            ((MapOverlay) i.next()).destroy();
        }

        super.clear();
    }

    @Override
    public final Object remove(final int ix) {
        MapOverlay o = (MapOverlay) super.remove(ix);
        o.destroy();
        return o;
    }

    @Override
    public final boolean remove(final Object o) {
        // destroy() runs before removal, whether or not super.remove finds the element.
        if (o instanceof List) {
            for (Iterator i = ((List) o).iterator(); i.hasNext();) {
                ((MapOverlay) i.next()).destroy();
            }
        } else if (o instanceof MapOverlay) {
            ((MapOverlay) o).destroy();
        }

        return super.remove(o);

    }

    @Override
    protected final void removeRange(final int fromIndex, final int toIndex) {
        // Each overlay in [fromIndex, toIndex) is destroyed before the range is dropped.
        for (int i = fromIndex; i < toIndex; i++) {
            ((MapOverlay) get(i)).destroy();
        }
        super.removeRange(fromIndex, toIndex);
    }
}
