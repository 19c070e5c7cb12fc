package com.kbeanie.multipicker.a.a;

import java.util.List;

public interface b_2 {
    /**
     * Receives the resulting list, whose elements are b.b_2 objects.
     */
    void a(List<com.kbeanie.multipicker.a.b.b_2> files);
}
