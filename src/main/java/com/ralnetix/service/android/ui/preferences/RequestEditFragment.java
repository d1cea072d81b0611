/*
 * Lets the user add a note to a request, optionally move it to another state, and send the change
 * through RequestApplyTask. onCreate looks up the request named by the "targetRequest" argument.
 * onCreateView shows either approval radio buttons or a next-state spinner, depending on the
 * request's approval status, and fills the state and template spinners. The save menu item (1009)
 * runs submitNote, which validates the input, shows a blocking progress dialog and starts the
 * task. onResult reports the outcome, and cancelUpdate tears down the task and dialog, also on
 * pause.
 */
package com.ralnetix.service.android.ui.preferences;

import android.app.Application;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.TextPatterns;
import com.ralnetix.service.android.model.HtmlEntry;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.model.RequestState;
import com.ralnetix.service.android.task.RequestApplyTask;
import com.ralnetix.service.android.task.ResultCallback;
import com.ralnetix.service.android.ui.RequestContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Request Edit Fragment
 */
public class RequestEditFragment extends Fragment implements ResultCallback
{
	/**
	 * Compiled once and reused by every submit.
	 */
	private static final Pattern ltPattern = Pattern.compile("<");
	private static final Pattern gtPattern = Pattern.compile(">");

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);

		setHasOptionsMenu(true);

		Bundle target = getArguments();
		// Requires arguments carrying a "targetRequest" id; every later method reads the request
		// field fetched from it.
		String targetId = target.getString("targetRequest");

		this.request = ((Service)getActivity().getApplication()).getDataManager().getRequest(targetId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		// Inflated without a parent; this ScrollView is both the returned view and the root that
		// every later findViewById searches.
		scrollView = (ScrollView)getActivity().getLayoutInflater().inflate(R.layout.request_edit, null);

		TableRow approvalRow = (TableRow)scrollView.findViewById(R.id.requestEditApprovalRow);
		TableRow statusRow   = (TableRow)scrollView.findViewById(R.id.requestEditStatusRow);
		TableRow templateRow = (TableRow)scrollView.findViewById(R.id.requestEditTemplateRow);

		// submitNote checks the same isStatusApproval flag, so the control read at submit time is
		// always the visible one.
		if (request.isStatusApproval())
		{
			statusRow.setVisibility(View.GONE);
			approvalRow.setVisibility(View.VISIBLE);
		}
		else
		{
			statusRow.setVisibility(View.VISIBLE);
			approvalRow.setVisibility(View.GONE);
		}

		// The template row shows only when the request has at least one extra detail.
		if (request.getExtraDetails() == null || request.getExtraDetails().size() <= 0)
			templateRow.setVisibility(View.GONE);
		else
			templateRow.setVisibility(View.VISIBLE);

		// Both spinners are filled even when their row is hidden.
		loadNextStates();
		loadTemplates();

		return scrollView;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		cancelUpdate();
	}

	@Override
	public Application getApplication()
	{
		return getActivity() != null ? getActivity().getApplication() : null;
	}

	//
	// On-screen content
	//

	private void submitNote()
	{
		EditText noteView = (EditText)scrollView.findViewById(R.id.requestEditNoteText);
		String note = noteView.getText().toString();

		// A note of only whitespace counts as empty, and the method returns before any dialog is
		// shown.
		if (note == null || note.trim().length() == 0)
		{
			String messageText = getString(R.string.requestEdit_noContent, request.getRequestId());
			Toast.makeText(getActivity(), messageText, Toast.LENGTH_LONG).show();
			return;
		}

		String dialogTitle = getString(R.string.requestEdit_updating);
		String dialogText  = getString(R.string.requestEdit_updatingRequest, request.getRequestId());

		// The dialog cannot be dismissed by the user; it stays until cancelUpdate runs or the time
		// text fails to parse.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(dialogTitle);
		progressDialog.setMessage(dialogText);
		progressDialog.setIcon(R.drawable.app_icon_rounded);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Need to escape < and > only, then replace newlines with <br/>'s
		String escapedMessage = ltPattern.matcher(note).replaceAll("&lt;");
		escapedMessage = gtPattern.matcher(escapedMessage).replaceAll("&gt;");

		// Escaping runs before the newline replacement so the inserted <br/> tags stay intact.
		// Only < and > are escaped, so "a<b & c" becomes "a&lt;b & c".
	
		escapedMessage = TextPatterns.newlinePattern.matcher(escapedMessage).replaceAll("<br/>");

		// Stays null in approval mode if neither radio button is checked, and is then passed to
		// the task as null.
		RequestState nextState = null;

		if (request.isStatusApproval())
		{
			RadioGroup approveAction = (RadioGroup)scrollView.findViewById(R.id.requestEditApprovalAction);

			if (R.id.requestEditApprove == approveAction.getCheckedRadioButtonId())
				nextState = request.getApproveAction();
			else if (R.id.requestEditReject == approveAction.getCheckedRadioButtonId())
				nextState = request.getRejectAction();
		}
		else
		{
			Spinner stateSpin = (Spinner)scrollView.findViewById(R.id.requestEditNextStateSpinner);
			// Index 0 is the current state, so leaving the spinner untouched submits the request's
			// present state.
			SpinnerEntry selItem = (SpinnerEntry)stateSpin.getSelectedItem();

			nextState = selItem.getItem();
		}

		EditText timeView = (EditText)scrollView.findViewById(R.id.requestEditNoteTimeText);
		String timeText = timeView.getText().toString();
		// An empty time means 0, and a comma decimal separator is accepted. Text that is no number
		// closes the dialog and is reported instead of being sent.
		BigDecimal time;
		try
		{
			// For example, " 1,5 " becomes 1.5, an empty field becomes 0, and "abc" throws.
			time = timeText != null && timeText.trim().length() > 0 ?
				new BigDecimal(timeText.trim().replace(',', '.')) : BigDecimal.ZERO;
		}
		catch (NumberFormatException ex)
		{
			// Dismissed directly because updateTask is not created yet, and cancelUpdate only
			// dismisses the dialog when a task exists.
			progressDialog.dismiss();
			progressDialog = null;
			Toast.makeText(getActivity(), getString(R.string.requestEdit_invalidTime, request.getRequestId()), Toast.LENGTH_LONG).show();
			return;
		}

		CheckBox privateView = (CheckBox)scrollView.findViewById(R.id.requestEditPrivateCheckbox);
		boolean isPrivate = privateView.isChecked();

		// The request id goes to execute, while the state, escaped note, time and private flag go
		// to the constructor; the task reports back through onResult.
		updateTask = new RequestApplyTask(this, nextState, escapedMessage, time, isPrivate);
		updateTask.execute(request.getRequestId());
	}

	private void loadNextStates()
	{
		Spinner stateSpin = (Spinner)scrollView.findViewById(R.id.requestEditNextStateSpinner);

		Map<String, RequestState> data = request.getNextStates();
		List<String> entryNames = new ArrayList<String>(data.keySet());
		// One extra slot holds the current state at index 0. For example, 3 next states give 4
		// options.
		SpinnerEntry[] spinnerOptions = new SpinnerEntry[data.size() + 1];

		// The current state is rebuilt from the request's status id and name.
		spinnerOptions[0] = new SpinnerEntry(this, new RequestState(request.getStatusId(), request.getStatus()));

		// Options after index 0 follow the map's key iteration order.
		for (int i = 0; i < data.size(); i++)
		{
			RequestState item = data.get(entryNames.get(i));
			spinnerOptions[i + 1] = new SpinnerEntry(this, item);
		}

		ArrayAdapter<SpinnerEntry> adapter = new ArrayAdapter<SpinnerEntry>(
			getActivity(), android.R.layout.simple_spinner_item, spinnerOptions);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpin.setAdapter(adapter);
	}

	private void loadTemplates()
	{
		Spinner templateSpin = (Spinner)scrollView.findViewById(R.id.requestEditTemplateSpinner);

		Map<String, HtmlEntry> data = request.getExtraDetails();
		// No extra details give the prompt entry alone; the template row is hidden then.
		if (data == null)
			data = new HashMap<String, HtmlEntry>();
		List<String> entryNames = new ArrayList<String>(data.keySet());
		FilterSpinnerItem[] spinnerOptions = new FilterSpinnerItem[data.size() + 1];

		// Index 0 is a prompt entry with id "-1". Selections go to FilterSelectionListener.
		spinnerOptions[0] =
			new FilterSpinnerItem(this, new HtmlEntry("-1", getString(R.string.requestEdit_selectTemplate)));
		for (int i = 0; i < data.size(); i++)
		{
			HtmlEntry item = data.get(entryNames.get(i));
			spinnerOptions[i + 1] = new FilterSpinnerItem(this, item);
		}

		ArrayAdapter<FilterSpinnerItem> adapter = new ArrayAdapter<FilterSpinnerItem>(
			getActivity(), android.R.layout.simple_spinner_item, spinnerOptions);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		templateSpin.setAdapter(adapter);
		templateSpin.setOnItemSelectedListener(new FilterSelectionListener(this));
	}

	//
	// Options Menu
	//

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Only 1009 is handled in this fragment; the other ids fall through onOptionsItemSelected
		// as false.
		menu.add(Menu.NONE, 1009, Menu.NONE, R.string.misc_save).setIcon(R.drawable.ic_action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1004, Menu.NONE, R.string.misc_notes).setIcon(R.drawable.ic_action_view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1005, Menu.NONE,  R.string.misc_details).setIcon(R.drawable.ic_action_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 1006, Menu.NONE,  R.string.misc_location).setIcon(R.drawable.ic_action_place).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returning false lets the activity or other fragments handle the item.
		if (item != null && 1009 == item.getItemId())
		{
			submitNote();
			return true;
		}
		else
		{
			return false;
		}
	}

	//
	// ResultCallback implementation
	//

	@Override
	public void onResult(boolean success)
	{
		String errorMessage = null;

		if (success)
		{
			// The hosting activity must implement RequestContainer, or this cast fails.
			RequestContainer container = (RequestContainer)getActivity();
			container.onRequestUpdated();
		}
		else if (!request.isEditable() && (!request.isApprovable() || request.hasUserVoted()))
		{
			errorMessage = getString(R.string.errors_noLongerEditable, request.getRequestId());
		}
		else
		{
			// Read before cancelUpdate, which nulls updateTask.
			String reason = updateTask.getState();

			if (reason != null)
				errorMessage = getString(R.string.errors_unableToUpdateRequest, request.getRequestId(), reason);
			else
				errorMessage = getString(R.string.errors_unknownError, request.getRequestId());
		}

		// Runs after the message is built and on success too, so the dialog closes in every case.
		cancelUpdate();

		if (errorMessage != null)
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	private void cancelUpdate()
	{
		// The dialog is dismissed here only when a task exists.
		if (updateTask != null)
		{
			updateTask.cancel(true);
			updateTask = null;

			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private Request           request;
    ScrollView		          scrollView;
    private RequestApplyTask  updateTask;
    private ProgressDialog    progressDialog;
}
