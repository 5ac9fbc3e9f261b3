package com.daldevex.desktop.tables;

import com.daldevex.data.operations.Global;
import com.daldevex.data.operations.data.AbstractReadListOperation;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Runs a read operation off the event thread and, when it is done, hands the rows to the model on
 * the event thread.
 *
 * @param <T> type of the items shown in the table
 */
public class SimpleDataLoader<T> extends SwingWorker<List<T>, Void> {

    private final ContextTableModel<T> model;
    private final AbstractReadListOperation<T> listOps;

    public SimpleDataLoader(ContextTableModel<T> model, AbstractReadListOperation<T> listOps) {
        this.model = model;
        this.listOps = listOps;
    }

    @Override
    protected List<T> doInBackground() {
        return listOps.operate();
    }

    @Override
    protected void done() {
        try {
            model.setDataList(get());
        } catch (Exception e) {
            Global.log(this, e);
        }
    }
}
