// Stand-in for the SwipeRevealLayout library's ViewBinderHelper (not served by any registry): it
// keeps each row's open or closed state under the id the row is bound with, so the state follows
// the item across recycled rows, and with openOnlyOne set opening one row closes the others.
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    /** Whether opening one row closes the others. */
    private boolean openOnlyOne;

    /** Binds a (possibly recycled) row to an id and shows that id's state. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.helper = this;
        layout.key = id;
        layout.setOpened(openIds.contains(id), false);
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Opens the row bound to id. */
    public void openLayout(String id) {
        set(id, true);
    }

    public void closeLayout(String id) {
        set(id, false);
    }

    void set(String id, boolean open) {
        if (open && openOnlyOne) {
            for (String other : new ArrayList<>(openIds)) {
                if (!other.equals(id)) {
                    set(other, false);
                }
            }
        }
        if (open) {
            openIds.add(id);
        } else {
            openIds.remove(id);
        }
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.setOpened(open, true);
        }
    }
}
