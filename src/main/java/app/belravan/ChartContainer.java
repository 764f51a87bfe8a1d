/*
 * Contract for a swipeable chart: initialise at a date, redraw, report position.
 */
package app.belravan;

import java.util.Calendar;

public interface ChartContainer {

    public void initChart(Calendar initDate);

    public void updateChart();

    public void setOnChartPosition(OnChartPosition listener);
}
