/*
 * Holds report rows supplied directly as a list, kept as a linked list of whole row objects with
 * no operation behind them. Rows enter through the constructors, setDataList, appendDataList and
 * the add methods, and each change notifies listeners through the parent's fireTableDataChanged or
 * the matching row event. An optional summary row adds one to the reported row count with no
 * backing object, and cells for it read as null.
 */
package com.daldevex.desktop.tables;

import com.daldevex.data.operations.Global;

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

public abstract class AbstractReportDataManagementTableModel<T> extends  NonOperationContextTableModel<T> implements DateMutatingTableModel<T>
{

    /**
     * Replaced by a new list on cleanUp and setDataList, so lists taken earlier from getDataList
     * no longer reflect the table.
     */
    private LinkedList<T> dataList;
    /**
     * Returned for every column; when null, String is used.
     */
    private transient Class<T> defaultClass;
    private Date startDate;
    private Date endDate;
    private boolean containSummaryRow;

 

    public AbstractReportDataManagementTableModel(List<T> dataList)
    {
        // The given list is copied.
        this.dataList = new LinkedList<T>(dataList);
    }

    public Double makeMorePrecise(Double v){
        if(v==null)
            return 0d;
      // Rounds to 12 significant digits from the decimal string, half-even; 0.30000000000000004
      // becomes 0.3. Null gives 0.
      return new BigDecimal(""+v,new MathContext(12, RoundingMode.HALF_EVEN)).doubleValue();
    }
    
     @Override
    public Map<String, List<List>> getWebDataTable() {
        //recompile every item in the table
        
    
        List<List> tableDataList = new ArrayList<>();
        
        // Reloads first, then reads every row, including any summary row; null cells become N/A,
        // and the rows go under the key data.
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
        
        Map<String, List<List>> result = new HashMap<>();
        
        result.put("data", tableDataList);
        
        return result;
    }
    
    
    public AbstractReportDataManagementTableModel(List<T> dataList, Class<T> defaultClass)
    {
        this.dataList = new LinkedList<T>(dataList);
        this.defaultClass = defaultClass;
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

    public int getActualRowCount()
    {
        // Count without the summary row; it is the bound for get, which throws past the data.
        return dataList.size();
    }

    @Override
    public String loadContextHeadingFor(int rowIndex, int columnIndex)
    {
        T item=getDataList().get(rowIndex);

        return ""+item;
    }

    public void deleteEntry(T entry)
    {
        // The index is looked up before the entry is removed, since it can no longer be found
        // afterwards.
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
        Collections.sort(dataList, comparator);
        super.fireTableDataChanged();
    }

    @Override
    public T loadValueAt(int rowIndex, int columnIndex)
    {
        try
        {
            // Each cell is the whole row object. Indexes past the data, like the summary row, give
            // null, and exceptions are logged and then give null.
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
        // Clears, swaps in a new list, notifies, then calls the cleanUpItems hook for subclasses.
        dataList.clear();
        dataList=new LinkedList<T>();
        super.fireTableDataChanged();
        cleanUpItems();
    }

    @Override
    public final void setDataList(List<T> dataList)
    {
        // Null leaves the rows unchanged but still notifies; otherwise the rows are copied into a
        // fresh list.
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
            super.fireTableRowsInserted(dataList.size()-1,dataList.size()-1);
        }
    }

    public void updateData(T data)
    {
        if (data != null)
        {
            // The row is found by equals; the stored object is not replaced.
            int i=dataList.indexOf(data);
            super.fireTableRowsUpdated(i,i);
        }

    }

    public final void appendDataList(List<T> dataList)
    {
        if (dataList != null)
        {
            // Drops duplicates within the incoming list only, keeping first-occurrence order.
            LinkedHashSet set = new LinkedHashSet(dataList);
            this.dataList.addAll(set);
            super.fireTableDataChanged();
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


    protected void cleanUpItems()
    {
    }
    /**
     * Shared by all instances; three fraction digits at most.
     */
    private static DecimalFormat df2 = new DecimalFormat("0.###");

    public String formatValue(Double d)
    {
        df2.setRoundingMode(RoundingMode.DOWN);

        // Whole values print without a fraction; others are truncated to three digits, so 1.23456
        // gives 1.234 and 2.0 gives 2.
        return d % 1 == 0 ? "" + d.longValue() : df2.format(d);
    }
}
