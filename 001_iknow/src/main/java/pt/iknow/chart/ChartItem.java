package pt.iknow.chart;

/**
 * One value of a chart. The pie uses label and value; the bar charts take the label as the
 * series and the serie as the category.
 */
public class ChartItem {

    private String label;
    private String serie;
    private double value;

    public ChartItem(String label, double value) {
        this(label, null, value);
    }

    public ChartItem(String label, String serie, double value) {
        this.label = label;
        this.serie = serie;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getSerie() {
        return serie;
    }

    public double getValue() {
        return value;
    }

}
