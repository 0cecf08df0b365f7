/*
 * Accepts file names ending in .cq; getTileIds uses it to list label tile files in a layer
 * directory.
 */
package com.galmelor.pointer.lib.layers;

import java.io.File;
import java.io.FilenameFilter;

class CqFileFilter implements FilenameFilter {
    final BaseLayer layer;

    CqFileFilter(BaseLayer l) {
        layer = l;
    }

    @Override
    public boolean accept(File file, String s) {
        return s.endsWith(".cq");
    }
}
