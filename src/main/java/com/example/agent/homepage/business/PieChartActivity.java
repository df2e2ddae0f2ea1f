/*
 * Draws a pie chart from intent extras: the proportions in "proportion", the matching labels in
 * "type" and the title in "name". onCreate finds the views, reads the extras and sets the title,
 * then configures the chart. getPieData drops zero values and labels the remaining slices by
 * index. An empty proportion array hides the chart and shows the empty view.
 */
package com.example.agent.homepage.business;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

public class PieChartActivity extends MyBaseActivity {
	private PieChart  pieChart;
	private String name;
	private TextView text1;
	private TextView text2;
	private float[] yy;
	ArrayList<String> xValues;
	View v,empty_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pie_chart);
		findUI();
		xValues = new ArrayList<>();
		setData();
		titleView();
		initPieChart();
	}
	private void setData() {
		// yy and xValues are paired by index, so "type" must hold at least as many labels as
		// "proportion" has values.
		yy = getIntent().getFloatArrayExtra("proportion");
		xValues = getIntent().getStringArrayListExtra("type");
		name = getIntent().getStringExtra("name");
		// When "proportion" is absent, yy is null: the chart stays visible but gets no data in
		// initPieChart.
		if(yy != null) {
			if(yy.length == 0) {
				empty_view.setVisibility(View.VISIBLE);
				pieChart.setVisibility(View.GONE);
			}
		}
	}
	
	private void findUI() {
		pieChart = (PieChart) findViewById(R.id.pieChart);
		empty_view = findViewById(R.id.empty_view);
	}
	
	
	private void initPieChart() {
		// 设置是否保持状态  
		pieChart.setHasTransientState(true);
		// 设置显示镂空 
		pieChart.setHoleRadius(30f);
		// 设置pieChart透明圆环的半径  
		pieChart.setTransparentCircleRadius(0f);
		// The later call wins, so the hole radius ends up 0 even though the hole is enabled below.
		pieChart.setHoleRadius(0f);
	    // 是否显示文字  
	    pieChart.setDrawCenterText(true);
	    // 设置是否显示圆圈  
	    pieChart.setDrawHoleEnabled(true);
	    // 设置饼图从从哪个角度开始计算的  
	    pieChart.setRotationAngle(90);
		// 设置是否允许饼图能自由转动  
	    pieChart.setRotationEnabled(true);
	    // 是否显示百分比  
	    pieChart.setUsePercentValues(true);
	    // 设置是否点击选择
	    pieChart.setTouchEnabled(true);
	    // 设置图表下描述文字  
		pieChart.setDescription("");
	    // 设置文字大小  
		if(yy != null) {
			// With percent values on, slices show each share of the total, so the input need not
			// sum to 1. Example: {2, 6} shows 25% and 75%.
			PieData mData = getPieData(yy.length);
			 int textSize = 8;  
			 mData.setValueTextSize(textSize);
			 pieChart.setData(mData);
		}
		
	    Legend mLegend = pieChart.getLegend();  //获得标题对象  
	    mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);  
	    mLegend.setForm(Legend.LegendForm.SQUARE);  
	    mLegend.setXEntrySpace(2f);  
	    mLegend.setYEntrySpace(2f);  
	    // 设置文字超出图表是否自动换行  
	    mLegend.setWordWrapEnabled(true);
	    // 显示数据
	    pieChart.animateXY(1000, 1000);
	    pieChart.invalidate();
	}
	
	
	private PieData getPieData(int count) {
        ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Both loops skip the same zero entries, so entry n is labelled by names.get(n).
			if(yy[i] != 0)
				names.add(xValues.get(i));
		}
		// Each entry's x index is yAxis.size(), so indices stay 0..n-1 with no gaps after zeros
		// are skipped. Example: yy {0.5, 0, 0.5} with labels {A, B, C} gives entries at 0 and 1
		// labelled A and C.
		ArrayList<Entry> yAxis = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			if(yy[i] != 0)
				yAxis.add(new Entry(yy[i], yAxis.size()));
		}
		PieDataSet pieDataSet = new PieDataSet(yAxis, "");
		pieDataSet.setSliceSpace(0f);

		// Nineteen colours are set; the chart reuses them in turn when there are more slices.
		ArrayList<Integer> colors = new ArrayList<Integer>();

		colors.add(Color.rgb(244, 161, 100));
		colors.add(Color.rgb(87, 255, 191));
		colors.add(Color.rgb(254, 224, 90));
		colors.add(Color.rgb(240, 58, 63));
		colors.add(Color.rgb(147, 111, 255));
		colors.add(Color.rgb(255, 255, 199));
		colors.add(Color.rgb(90, 159, 229));
		colors.add(Color.rgb(100, 230, 95));
		colors.add(Color.rgb(33, 255, 255));
		colors.add(Color.rgb(249, 110, 176));
		colors.add(Color.rgb(192, 168, 250));
		colors.add(Color.rgb(166, 134, 54));
		colors.add(Color.rgb(217, 221, 228));
		colors.add(Color.rgb(99, 106, 192));
		colors.add(Color.rgb(144, 161, 100));
		colors.add(Color.rgb(187, 255, 191));
		colors.add(Color.rgb(154, 224, 90));
		colors.add(Color.rgb(140, 58, 63));
		colors.add(Color.rgb(247, 111, 255));
		pieDataSet.setColors(colors);

		// 饼图Highlight当前批次数据，就是设置选中某一项时的变化
		float space = (getResources().getDisplayMetrics().densityDpi / 160f) * 5;
		// 5 dp converted to pixels. Example: densityDpi 480 gives 480/160*5 = 15 px of shift for a
		// selected slice.
		pieDataSet.setSelectionShift(space);
		// PieData pairs names.get(n) with the entry at x index n.
		PieData pieData = new PieData(names, pieDataSet);
		return pieData;
	}

	/**
	 * A view with id image_back closes the screen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
		
	}
	
	/**
	 * Must run after setData, which reads name from the intent.
	 */
	private void titleView() {
		View titleView = findViewById(R.id.title_layout);
		text1 = (TextView) titleView.findViewById(R.id.title_name);
		text2 = (TextView) titleView.findViewById(R.id.title_name2);
		text1.setText(name);
		text2.setVisibility(View.GONE);
	}
}
