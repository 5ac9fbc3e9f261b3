/*
 * Holds the rows of a Swing table as a linked list of whole row objects and keeps them in step
 * with a list-reading operation. Setting an operation clears the rows and then loads them:
 * synchronously in printing state, otherwise through SimpleDataLoader. Later refreshes go through
 * the overridden fireTableDataChanged, which re-runs the operation on a worker thread and applies
 * the result on the event thread. Row edits here notify through the parent's notifier, so they do
 * not start a re-query. An optional summary row adds one to the row count without backing data.
 */
package com.daldevex.desktop.tables;

import com.daldevex.data.operations.Global;
import com.daldevex.data.operations.data.AbstractReadListOperation;
import com.daldevex.data.operations.data.DefaultListDataOperation;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public abstract class AbstractDataManagementTableModel<T> extends ContextTableModel<T> implements DateMutatingTableModel<T>
{

    /**
     * Rows in display order; cleanUp and setDataList replace this list with a new one, so lists
     * taken earlier from getDataList stop reflecting the table.
     */
    private LinkedList<T> dataList;
    /**
     * Returned by getColumnClass for every column; when null, String is used instead.
     */
    private transient Class<T> defaultClass;
    private Date startDate;
    private Date endDate;
    /**
     * When true, one extra row is reported past the last data row, and loadValueAt returns null
     * for it.
     */
    private boolean containSummaryRow;
    private AbstractReadListOperation<T> listOps;

    public AbstractDataManagementTableModel()
    {
        this.dataList=new LinkedList<T>();
    }

    public AbstractDataManagementTableModel(List<T> dataList)
    {
        // The given list is copied, so later changes to it do not reach the table.
        this.dataList = new LinkedList<T>(dataList);
    }

    public AbstractDataManagementTableModel(AbstractReadListOperation<T> listOps)
    {
        this.dataList=new LinkedList<T>();
        setOperation(listOps);
    }

    public AbstractDataManagementTableModel(AbstractReadListOperation<T> listOps, boolean printstate)
    {
        this.dataList=new LinkedList<T>();
        // Printing state must be set before setOperation so that the first load runs synchronously
        // instead of through the loader.
        setPrintingState(printstate);
        setOperation(listOps);
    }

    public AbstractDataManagementTableModel(AbstractReadListOperation<T> listOps, Class<T> defaultClass)
    {
        this.defaultClass = defaultClass;
        this.dataList=new LinkedList<T>();
        setOperation(listOps);
    }
    
    
    public Double makeMorePrecise(Double v){
        if(v==null)
            return 0d;
      // Rounds through the decimal string form to 12 significant digits, half-even, which trims
      // binary noise: 0.30000000000000004 comes back as 0.3. Null gives 0.
      return new BigDecimal(""+v,new MathContext(12, RoundingMode.HALF_EVEN)).doubleValue();
    }
    
    @Override
    public Map<String, List<List>> getWebDataTable() {
        //recompile every item in the table
        
        List<List> tableDataList = new ArrayList<>();
        
        // Reloads synchronously on the calling thread so the rows read below are current; the
        // loops also cover the summary row, and null cells become N/A.
        this.reloadModel();
        System.out.println("Rows: "+getRowCount());
        System.out.println("Columns: "+getColumnCount());
        for (int i=0; i<getRowCount(); i++)
        {
            List<String> row = new ArrayList<>();
            
            for (int j=0; j<getColumnCount(); j++)
            {
                Object value = getValueAt(i, j);
                row.add(  value == null ? "N/A" : value.toString() );
            }
           
            tableDataList.add(row);
        }
        
        // The rows are returned under the single key data.
        Map<String, List<List>> result = new HashMap<>();
        
        result.put("data", tableDataList);
        
        return result;
    }
     
    public AbstractDataManagementTableModel(List<T> dataList, Class<T> defaultClass)
    {
        this.dataList = new LinkedList<T>(dataList);
        this.defaultClass = defaultClass;
    }

    @SuppressWarnings("unchecked")
    public AbstractDataManagementTableModel(Class<T> defaultClass)
    {
        this.defaultClass = defaultClass;
        this.dataList=new LinkedList<T>();
        // Without an explicit operation, a default list operation for the class supplies the rows.
        setOperation((AbstractReadListOperation<T>)new DefaultListDataOperation(defaultClass));
    }

    @Override
    public void setDateProperties(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
    @Override
    public ContextTableModel<T> getRelatedModel() {
        return this;
    }

    public void setWhereCondition(String whereCondition)
    {
        if(getListOps()!=null)
        {
            getListOps().setWhereCondition(whereCondition);
            // Calls this class's override, so with an operation and outside printing state the
            // rows are fetched again under the new condition; without an operation nothing
            // happens.
            fireTableDataChanged();
        }
    }

    public T get(int rowIndex)
    {
        return getDataList().get(rowIndex);
    }

    public boolean isContainSummaryRow()
    {
        return containSummaryRow;
    }

    public void setContainSummaryRow(boolean containSummaryRow)
    {
        this.containSummaryRow = containSummaryRow;
    }
    @Override
    public int getRowCount()
    {
        if(containSummaryRow)
        {
            return dataList.size()+1;
        }
        else
        {
            return dataList.size();
        }
    }

    /**
     * Data rows only, excluding any summary row; get throws past this bound.
     */
    public int getActualRowCount()
    {
        return dataList.size();
    }

    @Override
    public String loadContextHeadingFor(int rowIndex, int columnIndex)
    {
        // The heading is the row object's string form; the column is not used.
        T item=getDataList().get(rowIndex);

        return ""+item;
    }

    public void deleteEntry(T entry)
    {
        // The index is taken before removal because the entry can no longer be found afterwards;
        // both lookups go by equals.
        int i=dataList.indexOf(entry);
        dataList.remove(entry);
        fireTableRowsDeleted(i,i);
    }

    public String loadItemSummary(int rowIndex, int columnIndex)
    {
        T item = getDataList().get(rowIndex);

        return "<html><p>" + item + "</p></html>";
    }

    public void sort(Comparator<? super T> comparator)
    {
        // Sorts in place and notifies through the parent, so no re-query overwrites the sorted
        // order.
        Collections.sort(dataList, comparator);
        super.fireTableDataChanged();
    }

    @Override
    public T loadValueAt(int rowIndex, int columnIndex)
    {
        try
        {
            // The column is ignored: each cell gets the whole row object. Indexes past the data,
            // such as the summary row, yield null, and exceptions are logged and also yield null.
            if (dataList.isEmpty())
            {
                return null;
            }
            else if (dataList.size() <= rowIndex)
            {
                return null;
            }

            return dataList.get(rowIndex);
        }
        catch (Exception e)
        {
            Global.log(this, e);
            return null;
        }
    }

    @Override
    public final void cleanUp()
    {
        // Clears and replaces the list, notifies without re-querying, then runs the subclass hook
        // cleanUpItems.
        dataList.clear();
        dataList=new LinkedList<T>();
        super.fireTableDataChanged();
        cleanUpItems();
    }

    @Override
    public final void setDataList(List<T> dataList)
    {
        // A null list keeps the current rows but still notifies. Rows are copied into a new list,
        // and notification goes to the parent, which keeps the background refresh from looping
        // back into another fetch.
        if(dataList!=null)
        {
            this.dataList.clear();
            this.dataList=new LinkedList<>();
            this.dataList.addAll(dataList);
        }
        super.fireTableDataChanged();
    }

    public void addFirstData(T data)
    {
        if (data != null)
        {
            dataList.addFirst(data);
            super.fireTableRowsInserted(0,0);
        }
    }

    public void addLastData(T data)
    {
        if (data != null)
        {
            dataList.addLast(data);
            // After the append, the new row sits at index size minus one.
            super.fireTableRowsInserted(dataList.size()-1,dataList.size()-1);
        }
    }

    public void updateData(T data)
    {
        if (data != null)
        {
            // Only signals that the row equal to data changed; the stored object is not replaced.
            int i=dataList.indexOf(data);
            super.fireTableRowsUpdated(i,i);
        }

    }

    public final void appendDataList(List<T> dataList)
    {
        if (dataList != null)
        {
            // Drops duplicates within the incoming list, keeping first occurrences in order; rows
            // already in the table are not checked against it.
            LinkedHashSet set = new LinkedHashSet(dataList);
            this.dataList.addAll(set);
            super.fireTableDataChanged();
        }
    }

    public final void replaceDataList(final List<T> newDataList)
    {
        if (newDataList != null)
        {
            // Deduplicated as in appendDataList, then swapped in later on the event thread;
            // callSuper notifies without starting a re-query.
            final LinkedHashSet set = new LinkedHashSet(newDataList);
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    dataList.clear();

                    dataList.addAll(set);

                    callSuper();
                }
            });
        }
    }

    @Override
    public AbstractReadListOperation<T> getListOps()
    {
        return listOps;
    }
    @Override
    public final void setOperation(AbstractReadListOperation<T> listOps)
    {

        // Rows are cleared first, so the table shows nothing until the new operation's rows are
        // loaded.
        cleanUp();

        if (isPrintingState())
        {
            this.listOps = listOps;

            // Printing state loads synchronously, so the rows exist before this method returns.
            setDataList(listOps.operate());
        }
        else
        {
            this.listOps = listOps;

            new SimpleDataLoader<>(this, listOps).execute();

        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        if (defaultClass != null)
        {
            return defaultClass;
        }
        else
        {
            return String.class;
        }
    }

    @Override
    public List<T> getCurrentItemList()
    {
        return getDataList();
    }

    public List<T> getDataList()
    {
        return dataList;
    }

    public AbstractReadListOperation<T> getCurrentOperation()
    {
        return getListOps();
    }

    protected void cleanUpItems()
    {
    }
    /**
     * Up to three fraction digits with no trailing zeros; one instance is shared by all models.
     */
    private static DecimalFormat df2 = new DecimalFormat("0.###");

    public String formatValue(Double d)
    {
        df2.setRoundingMode(RoundingMode.DOWN);

        // Whole values print as a long with no fraction. Others are cut, not rounded, to three
        // digits: 2.0 gives 2 and 1.23456 gives 1.234.
        return d % 1 == 0 ? "" + d.longValue() : df2.format(d);
    }
    
    
    
    
    @Override
    public void fireTableDataChanged() {
        // With an operation and outside printing state, rows are fetched again on a background
        // thread and handed to the model on the event thread, which notifies listeners there; the
        // thread ends once they are fetched. Otherwise listeners are notified at once.
        if (getListOps() != null && !isPrintingState()) {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    final List<T> rows = getListOps().operate();
                    
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            setDataList(rows);
                        }
                    });
                    
                }
            };
            
            
            ExecutorService loader = Executors.newSingleThreadExecutor();
            loader.submit(run);
            loader.shutdown();
        } else {
            callSuper();
        }
    }
    
    /**
     * Lets the anonymous Runnable in replaceDataList reach the parent notifier, since super inside
     * it would refer to the Runnable.
     */
    private void callSuper(){
        super.fireTableDataChanged();
    }
    
    @Override
    public final void reloadModel() {
        // Re-queries synchronously on the calling thread, unlike the background refresh; without
        // an operation it does nothing.
        if (getListOps() != null) {
            setDataList(getListOps().operate());
        }
    }
}
