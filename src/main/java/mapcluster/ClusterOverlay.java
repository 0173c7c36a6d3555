package mapcluster;

import java.util.List;

import unnamed.MapOverlay;
import unnamed.MarkerCluster;
import unnamed.PropertyOverlay;

/**
 * Map overlay of one marker cluster.
 */
public class ClusterOverlay extends MapOverlay {
    private final MarkerCluster cluster;

    public ClusterOverlay(Object marker, MarkerCluster cluster, List<PropertyOverlay> children, float scale) {
        this.cluster = cluster;
    }

    /**
     * True while the cluster's anchor lies in the manager's view bounds.
     */
    public boolean isVisible() {
        return cluster.overlaps(cluster.manager.getViewBounds());
    }
}
