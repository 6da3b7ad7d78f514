/*
 * A titled group of ConfigElem entries, which ConfigData fills through the public elems list.
 */
package com.zalvedor.thewatchingdead;

import java.util.ArrayList;
import java.util.List;

public class ConfigGroup {
    public String title;
    public List<ConfigElem> elems;

    ConfigGroup(String title) {
        this.title = title;
        elems = new ArrayList<>();
    }
}
