/*
 * Fragment base that keeps its vo2 listeners in insertion order and drops duplicate adds.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class ListenerFragment extends androidx.fragment.app.n {
   public final LinkedHashSet listeners;

   public ListenerFragment() {
      this.listeners = new LinkedHashSet();
   }

   public void addListener(vo2 listener) {
      this.listeners.add(listener);
   }
}
