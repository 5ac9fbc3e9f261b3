/*
 * Stand-in for the maker's data library class of this name, which is not to be had: a small
 * working replacement with only the members the tables library calls.
 */
package com.daldevex.data.madex;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of text items written as one string: the items in order, split by '|', with '|' and
 * '\' inside an item escaped by '\', so each item's boundaries survive.
 */
public class MadexSeq {

    private final List<String> items;

    public MadexSeq(int size) {
        items = new ArrayList<>(size);
    }

    public void add(String item) {
        items.add(item.replace("\\", "\\\\").replace("|", "\\|"));
    }

    @Override
    public String toString() {
        return String.join("|", items);
    }
}
