/*
 * Keeps a listener holder per view in a view tag and, when a view leaves its containers, calls
 * each listener of every view the iterator from n9.x yields. The holder is made on first use and
 * reused afterwards.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public abstract class PoolingContainers {

    public static final void notifyDetachedFromContainers(View view) {
        c64 it = n9.x(new ma(view, null, 4));
        while (it.hasNext()) {
            ArrayList listeners = getOrCreateContainerHolder((View) it.next()).a;
            // Counts down from h78.C(listeners) to 0, so listeners are called in reverse list
            // order.
            for (int i = h78.C(listeners); -1 < i; i--) {
                ((r55) listeners.get(i)).a.e();
            }
        }
    }

    public static final gf3 getOrCreateContainerHolder(View view) {
        int pooling_container_listener_holder_tag = hm3.pooling_container_listener_holder_tag;
        gf3 holder = (gf3) view.getTag(pooling_container_listener_holder_tag);
        // The holder is made lazily and stored under the tag, so later calls for the same view get
        // the same instance.
        if (holder == null) {
            holder = new gf3();
            view.setTag(pooling_container_listener_holder_tag, holder);
        }
        return holder;
    }

    public static final int IS_POOLING_CONTAINER_TAG = hm3.is_pooling_container_tag;

    public static final int POOLING_LISTENER_TAG = hm3.pooling_container_listener_holder_tag;
}
