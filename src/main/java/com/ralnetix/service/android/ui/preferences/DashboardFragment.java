/*
 * Shows a dashboard built from the request summary held by the application's data manager: a
 * top-types list, a fixed five-process breakdown, an SLA dial and a top-requestors list. loadData
 * fills all four sections from one summary. Each populate method clears its container first, so
 * calling it again replaces the rows rather than appending. A swipe refresh calls loadDashboard,
 * which runs DashboardSyncTask with this fragment as its ResultCallback, and onResult then reloads
 * the views or shows an error toast. cancelLoading runs on pause and on every result.
 */
package com.ralnetix.service.android.ui.preferences;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DialRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import android.app.Application;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.RequestSummary;
import com.ralnetix.service.android.task.DashboardSyncTask;
import com.ralnetix.service.android.task.ResultCallback;
import com.ralnetix.service.android.ui.refresh.ScrollRefreshFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dashboard View Fragment
 */
public class DashboardFragment extends ScrollRefreshFragment implements ResultCallback
{
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflateLayout(R.layout.dashboard);

		rootLayout = (LinearLayout)view.findViewById(R.id.dashboardLayout);

		// Shows whatever summary the data manager holds right away, before any sync has run.
		loadData();

		setRefreshListener(new DashboardRefreshListener(this));

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Cancels a running sync task and stops the refresh indicator when the fragment leaves the
		// foreground.
		cancelLoading();
	}

	@Override
	public Application getApplication()
	{
		// Returns null once the fragment is detached; loadData calls getActivity() directly and
		// needs an attached activity.
		return getActivity() != null ? getActivity().getApplication() : null;
	}

	//
	// Loading data
	//

	private void loadData()
	{
		RequestSummary summary = ((Service)getActivity().getApplication()).getDataManager().getSummary();

		populateRequestsByType(summary);
		populateLast30Days(summary);
		populateSlaChart(summary);
		populateRequestors(summary);
	}

	private void populateRequestsByType(RequestSummary summary)
	{
		LinearLayout content = (LinearLayout)rootLayout.findViewById(R.id.dashboardRequestsByTypeContent);
		content.removeAllViews();

		Map<String, String> data = summary.getRequestsByTopTypes();
		List<String> entryNames = new ArrayList<String>(data.keySet());
		// At most five rows are shown, in the map's key iteration order; for example, eight types
		// give five rows and three give three.
		int size = entryNames.size() > 5 ? 5 : entryNames.size();

		for (int i = 0; i < size; i++)
		{
			String key = entryNames.get(i).toString();

			RelativeLayout entry =
				(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_entry,
					content, false);

			((TextView)entry.findViewById(R.id.dashboardAttribLabel)).setText(key);
			((TextView)entry.findViewById(R.id.dashboardAttribValue)).setText(data.get(key).toString());

			content.addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		}
	}

	private void populateLast30Days(RequestSummary summary)
	{
		// typeOrder and iconOrder are parallel: index i pairs a summary key with its icon, so both
		// arrays must keep the same length and order.
		String[] typeOrder = {"SERVICE_REQUEST_STRING", "INCIDENT_STRING", "PROBLEM_STRING", "CHANGE_STRING",
			"DEPLOYMENT_TASK_STRING"};

		int[] iconOrder = {
			R.drawable.p_r, R.drawable.p_i, R.drawable.p_p, R.drawable.p_c, R.drawable.p_d
		};

		LinearLayout content = (LinearLayout)rootLayout.findViewById(R.id.dashboardLast30DaysContent);
		content.removeAllViews();

		Map<String, Object> data = summary.getRequestTypes();

		for (int i = 0; i < typeOrder.length; i++)
		{
			String key = typeOrder[i];

			RelativeLayout entry =
				(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_process,
					content, false);

			((ImageView)entry.findViewById(R.id.dashboardProcessIcon)).setImageResource(iconOrder[i]);

			TextView percentText = (TextView)entry.findViewById(R.id.dashboardProcessPct);
			TextView numText = (TextView)entry.findViewById(R.id.dashboardProcessCount);

			// A missing key still gets a row with zero values. A present value that is not an
			// Object[] adds no row at all.
			Object dataValue = data.get(key);

			if (dataValue != null)
			{
				// Value holds {count, percentage}
				if (dataValue instanceof Object[])
				{
					numText.setText(((Object[])dataValue)[0].toString());
					percentText.setText(((Object[])dataValue)[1].toString());

					content.addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				}
			}
			else
			{
				numText.setText("0");
				percentText.setText("0.00%");

				content.addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			}
		}

		// Appends one more row with its icon and both texts INVISIBLE, so it takes up a row's
		// space but shows nothing.
		RelativeLayout entry =
			(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_process,
				content, false);

		((ImageView)entry.findViewById(R.id.dashboardProcessIcon)).setVisibility(View.INVISIBLE);
		((TextView)entry.findViewById(R.id.dashboardProcessPct)).setVisibility(View.INVISIBLE);
		((TextView)entry.findViewById(R.id.dashboardProcessCount)).setVisibility(View.INVISIBLE);

		content.addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT));
	}

	private void populateSlaChart(RequestSummary summary)
	{
		// The chart is built before the container is cleared and then repainted once it is
		// attached.
		GraphicalView chart = createSlaChart(summary);

		LinearLayout content = (LinearLayout)rootLayout.findViewById(R.id.dashboardSlaAchievementContent);
		content.removeAllViews();

		content.addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT));

		chart.repaint();
	}

	private void populateRequestors(RequestSummary summary)
	{
		LinearLayout content = (LinearLayout)rootLayout.findViewById(R.id.dashboardRequestorsContent);
		content.removeAllViews();

		Map<String, String> data = summary.getRequestsByTopOrgUnits();
		List<String> entryNames = new ArrayList<String>(data.keySet());
		int size = entryNames.size() > 5 ? 5 : entryNames.size();

		for (int i = 0; i < size; i++)
		{
			String key = entryNames.get(i).toString();

			RelativeLayout entry =
				(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_entry,
					content, false);

			((TextView)entry.findViewById(R.id.dashboardAttribLabel)).setText(key);
			((TextView)entry.findViewById(R.id.dashboardAttribValue)).setText(data.get(key).toString());

			content.addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		}
	}

	private GraphicalView createSlaChart(RequestSummary summary)
	{
		CategorySeries series = new CategorySeries("SLA Achievement");

		double sla = summary.getSuccessPercent();

		series.add(getString(R.string.dashboard_achieved), sla);

		DialRenderer renderer = new DialRenderer();
		renderer.setChartTitleTextSize(20.0F);
		renderer.setLabelsTextSize(15.0F);
		renderer.setLegendTextSize(15.0F);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setMargins(new int[] {0, 0, 0, 0});

		SimpleSeriesRenderer slaRenderer = new SimpleSeriesRenderer();
		slaRenderer.setColor(Color.GREEN);

		// Both checks run, so the last matching one wins: 85 stays green, 65 becomes yellow, 40
		// becomes red.
		if (sla < 80)
			slaRenderer.setColor(Color.YELLOW);

		if (sla < 50)
			slaRenderer.setColor(Color.RED);

		renderer.addSeriesRenderer(slaRenderer);
		renderer.a(false);
		renderer.b(false);
		renderer.d(false);
		renderer.c(false);
		renderer.setVisualTypes( new DialRenderer.Type[] { DialRenderer.Type.NEEDLE });
		// The dial runs from 0 to 100 with a major tick every 10, matching a percentage value.
		renderer.setMinValue(0.0);
		renderer.setMaxValue(100.0);
		renderer.setMajorTicksSpacing(10.0);
		renderer.f(2.0F);
		renderer.setMinorTicksSpacing(3.33333);
		renderer.e(1.0F);
		renderer.e(4);
		renderer.setAxesColor(Color.BLACK);
		renderer.e(true);
		renderer.g(4.0F);

		GraphicalView view =
			ChartFactory.getDialChartView(getActivity().getBaseContext(), series, renderer);
		// Gives the chart view a fixed id.
		view.setId(Integer.MAX_VALUE);

		return view;
	}

	//
	// Refreshable view
	//

	/**
	 * Loads the dashboard
	 */
	public void loadDashboard()
	{
		// The new task replaces the field, and onResult is called back on this fragment when the
		// task finishes.
		loadTask = new DashboardSyncTask(this);
		loadTask.execute();
	}

	@Override
	public void onResult(boolean success)
	{
		// Runs before the branch, so the refresh indicator stops and the task reference is dropped
		// on success and on failure.
		cancelLoading();

		if (success)
		{
			// Rereads the summary from the data manager and rebuilds all four sections.
			loadData();
		}
		else
		{
			String errorMessage = getString(R.string.errors_unableToLoadDashboard);

			if (errorMessage != null)
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	private void cancelLoading()
	{
		// Only clears the indicator if it is showing.
		if (isRefreshing())
			setRefreshing(false);

		if (loadTask != null)
		{
			// Cancelling with true allows a running task to be interrupted; nulling the field lets
			// a later loadDashboard start fresh.
			loadTask.cancel(true);
			loadTask = null;
		}

		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private LinearLayout      rootLayout;
	private DashboardSyncTask loadTask;
	private ProgressDialog    progressDialog;
}
