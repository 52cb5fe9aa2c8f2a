/*
 * Builds five swipeable weight-chart pages that show the same weight records over date windows of
 * different lengths, each anchored on the last recorded weight. When the pager asks for a page,
 * instantiateItem inflates a layout and resets the shared calendar to the last record time. It
 * stores the shifted end and start in fields, then calls initGraphView, which places the chart
 * from getGraphView. Weights arrive in grams and are converted to kilograms or pounds depending on
 * the weight display preference.
 */
package com.zaltato.client.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltato.client.android.R;
import com.zaltato.client.android.components.MyChart;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewPageAdapterWeightGraph extends PagerAdapter {

	Context context;
	Activity activity;

	ArrayList<Weight> completeWeightList;

	Calendar dateVar;

	/**
	 * Window bounds set by each instantiateItem case just before the chart reads them; after
	 * several pages are built they hold the last page's values.
	 */
	long startDate, currentDate, lastRecordWeight;


	LayoutInflater inflater;

	public ViewPageAdapterWeightGraph(Context context, Activity activity,ArrayList<Weight> completeWeightList, Calendar dateVar, long startDate, long currentDate, long lastRecordWeight) {	
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.activity = activity;
		this.completeWeightList = completeWeightList;
		this.dateVar = dateVar;
		this.startDate = startDate;
		this.currentDate = currentDate;
		this.lastRecordWeight = lastRecordWeight;
	}

	/**
	 * Divides by 1000 and keeps one decimal, e.g. 72540 grams gives 72.54, then 725.4, rounded to
	 * 725, so 72.5 kg.
	 */
	private double convertGramsToKg(int grams) {
		double kgs = (grams / 1000f);
		return Math.round((kgs * 10))/10.0;
	}
	/**
	 * Divides by 453.592 and keeps one decimal, e.g. 72500 grams gives about 159.835, then
	 * 1598.35, rounded to 1598, so 159.8 pounds.
	 */
	private double convertGramsToPounds(int grams) {
		double pounds = (grams / 453.592f);
		return Math.round((pounds * 10))/10.0;
	}

	/**
	 * Removing existing children first keeps one chart per page.
	 */
	private void initGraphView(View view, int timePeriod) {
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutList);
		layout.removeAllViews();
		
		View graphView = getGraphView(timePeriod);
		layout.addView(graphView);
	}
	
	
	/**
	 * Metric unless the weight preference is Pounds, which is also the default when nothing is
	 * stored.
	 */
	private boolean isMetric() {
		
		String weightUnit = PreferenceHelper.getStringPreference(context, "displayPrefs", "weight", "Pounds");
		return !weightUnit.equals("Pounds");
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
	
	@Override
	public int getCount() {
		// Tied to the cases 0 to 4 in instantiateItem; a higher count adds pages that get no
		// chart.
		return 5;
	}
	
	/**
	 * Builds parallel date and weight arrays, one slot per record in list order, converting each
	 * weight to the preferred unit, and passes them with the current window and period to the
	 * chart.
	 */
	public View getGraphView(int timePeriod) {
		
		String[] datesArray = new String[completeWeightList.size()];
		double[] weightArray = new double[completeWeightList.size()];
		
		int i = 0;
		
		for (Weight weight : completeWeightList) {
			datesArray[i] = weight.recordedDate;			 
			// The preference is read again for every record.
			if(isMetric()) {
				weightArray[i] =  convertGramsToKg(weight.weightInGrams);
			}
			else {
				weightArray[i] = convertGramsToPounds(weight.weightInGrams);
			}
			
			i++;
		}
		
		MyChart mChart = new MyChart(context, datesArray, weightArray);
		return mChart.getChartView(startDate, currentDate, timePeriod);
	
	}
	

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by their own view, so a view matches only the object it was returned as.
		return arg0 == ((View) arg1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View itemView = inflater.inflate(R.layout.weight_tracking_pager_layout, null);
		
		// the first page uses chart period 0, all other pages use period 1
		switch (position) {
		case 0:     // one week
			if(completeWeightList != null) {
				// Every case resets the shared calendar to the last record first, so its shifts do
				// not build on earlier pages.
				dateVar.setTimeInMillis(lastRecordWeight);

				dateVar.add(Calendar.DAY_OF_MONTH, 1);
				currentDate = dateVar.getTimeInMillis();

				// End one day after the last record, start five days before the end, so four days
				// before the last record.
				dateVar.add(Calendar.DAY_OF_MONTH, -5);
				startDate = dateVar.getTimeInMillis();

				initGraphView(itemView, 0);
			}
			break;
		
		case 1:	   // 1 month
			if(completeWeightList != null) {
				dateVar.setTimeInMillis(lastRecordWeight);

				dateVar.add(Calendar.DAY_OF_MONTH, 7);
				currentDate = dateVar.getTimeInMillis();

				// Seven days after the last record minus thirty days puts the start 23 days before
				// it.
				dateVar.add(Calendar.DAY_OF_MONTH, -30);
				startDate = dateVar.getTimeInMillis();

				initGraphView(itemView, 1);
			}	
			break;

		case 2:	   // 3 months
			if(completeWeightList != null) {
				dateVar.setTimeInMillis(lastRecordWeight);

				dateVar.add(Calendar.DAY_OF_MONTH, 15);
				currentDate = dateVar.getTimeInMillis();

				// Start three calendar months before an end 15 days after the last record; the
				// month shift clamps days that do not exist in the target month.
				dateVar.add(Calendar.MONTH, -3);
				startDate = dateVar.getTimeInMillis();

				initGraphView(itemView, 1);
			}	
			break;

		case 3:		// 6 months
			if(completeWeightList != null) {
				dateVar.setTimeInMillis(lastRecordWeight);

				dateVar.add(Calendar.MONTH, 1);
				currentDate = dateVar.getTimeInMillis();

				// One month after the last record minus six gives a start five months before it.
				dateVar.add(Calendar.MONTH, -6);
				startDate = dateVar.getTimeInMillis();

				initGraphView(itemView, 1);
			}	
			break;
		case 4:		// 1 year
			if(completeWeightList != null) {
				dateVar.setTimeInMillis(lastRecordWeight);

				dateVar.add(Calendar.MONTH, 3);
				currentDate = dateVar.getTimeInMillis();

				// Three months after the last record minus one year gives a start nine months
				// before it.
				dateVar.add(Calendar.YEAR, -1);
				startDate = dateVar.getTimeInMillis();

				initGraphView(itemView, 1);
			}	
			break;

		default:
			break;
		}
		((ViewPager) container).addView(itemView);
		// A null list still leaves an attached page with no chart.
		return itemView;
	}
}
