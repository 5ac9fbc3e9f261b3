package com.daldevex.desktop.tables;

import java.util.List;

/**
 * A table that exports its heading and rows as Madex sequences.
 */
public interface MadexTableExportable {

    String getTableHeaderMadexString();

    List<String> getRowItemsAsMadexString();
}
