package com.daldevex.desktop.tables;

import javax.swing.JPanel;

/**
 * Panel a table model plots its chart on.
 */
public class TablePlotingPanel extends JPanel {
}
