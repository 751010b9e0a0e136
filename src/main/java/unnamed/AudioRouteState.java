/*
 * Holds the changeable routing choice for one fixed AudioRoute: its policy, device, route type and
 * two ids. The copy constructor duplicates every field, and the device reference is shared rather
 * than copied.
 */
package unnamed;

import android.media.AudioDeviceInfo;

public final class AudioRouteState {
    public final AudioRoute route;
    public RoutingPolicy policy;
    public AudioDeviceInfo device;
    public int routeType;
    public int preferredId;
    public int selectedId;

    public AudioRouteState(AudioRouteState other) {
        route = other.route;
        policy = other.policy;
        device = other.device;
        routeType = other.routeType;
        preferredId = other.preferredId;
        selectedId = other.selectedId;
    }

    public AudioRouteState(AudioRoute route) {
        this.route = route;
        this.policy = RoutingPolicy.DEFAULT;
        this.routeType = 0;
        // -1 marks that no preferred or selected id is set yet.
        this.preferredId = -1;
        this.selectedId = -1;
    }
}
