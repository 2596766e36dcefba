/*
 * Holds a title and the chart items in the order they were added. getChartItems returns a new
 * array each call, so reordering or replacing its entries does not change the stored list,
 * although the items are the same objects. The currency flag is stored only here, apart from
 * AbstractChart's own flag of that name.
 */
package pt.iknow.chart;

import java.util.ArrayList;

public class ChartData {

    private String title;
    private ArrayList<ChartItem> chartItems;
    private boolean _bCurrencyValues = false;

    public ChartData() {
        this(null);
    }

    public ChartData(String title) {
        chartItems = new ArrayList<ChartItem>();
        setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String label) {
        title = label;
    }

    public void addChartItem(ChartItem item) {
        chartItems.add(item);
    }

    public void addChartItem(String label, double value) {
        chartItems.add(new ChartItem(label, value));
    }
    public void addChartItem(String label, String serie, double value) {
        chartItems.add(new ChartItem(label, serie,value));
    }
    public ChartItem[] getChartItems() {
        return chartItems.toArray(new ChartItem[chartItems.size()]);
    }

    public boolean isCurrencyValues() {
        return _bCurrencyValues;
    }

    public void setCurrencyValues(boolean currencyValues) {
        _bCurrencyValues = currencyValues;
    }

}
