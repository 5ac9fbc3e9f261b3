package com.daldevex.desktop.tables.display;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The content of a printed report: its titles and headings, its body rows, its footer and its
 * paging.
 */
public interface BasicReportViewContentProvider {

    URL getDocumentTemplate();

    String getTableReportSummary();

    String getTableHeadingTitle();

    String getEmbedImageCloudURL();

    String getReportAbout();

    /**
     * Called before a report is made from this content.
     */
    void initializeParams(Map<String, Object> params);

    Integer getReportBodyRowCount();

    Map<Integer, String> getReportBodyHeaderMap();

    Map<Integer, String> getReportBodyRowMap(int currentRow);

    Map<String, String> getReportFooterHeaderMap();

    Map<String, List<String>> getReportFooterBodyMap();

    String getReportMajorHeading();

    String getReportSubHeading();

    String getReportTitle();

    int getTotalRowsPerPage();

    File getModelChartFile();

    int getPagingPlotAdjust(int currentPage);

    int getFirstPageDisplaceShift();
}
